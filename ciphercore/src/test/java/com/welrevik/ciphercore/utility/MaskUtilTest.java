/*
 * MaskUtil.maskString with "*4" masks all but the last four characters, and with "4#" all but the
 * first four. A value shorter than four characters is returned unchanged, while "**4" and "12"
 * throw.
 */
package com.welrevik.ciphercore.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrevik.ciphercore.errorhandling.CipherCoreException;

import org.junit.jupiter.api.Test;

class MaskUtilTest {

	@Test
	void masksAllButTheEndOrTheStartAndRefusesMalformedMasks() {
		assertEquals("******7890", MaskUtil.maskString("1234567890", "*4"));
		assertEquals("1234######", MaskUtil.maskString("1234567890", "4#"));
		assertEquals("ab", MaskUtil.maskString("ab", "*4"));
		assertThrows(CipherCoreException.class, () -> MaskUtil.maskString("1234567890", "**4"));
		assertThrows(CipherCoreException.class, () -> MaskUtil.maskString("1234567890", "12"));
	}
}
