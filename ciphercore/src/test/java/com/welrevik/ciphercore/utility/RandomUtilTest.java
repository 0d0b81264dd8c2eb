/*
 * Each RandomUtil sample must match its expected pattern, and randomString must return the
 * requested length.
 */
package com.welrevik.ciphercore.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RandomUtilTest {

	@Test
	void samplesHaveTheirFormats() {
		assertTrue(RandomUtil.randomCC().matches("\\d{4}-\\d{4}-\\d{4}-\\d{4}"));
		assertTrue(RandomUtil.randomSSN().matches("\\d{3}-\\d{2}-\\d{4}"));
		assertTrue(RandomUtil.randomPIN().matches("(Alpha|Bravo|Charlie|Echo)-\\d{4}"));
		assertEquals(6, RandomUtil.randomString(6).length());
	}
}
