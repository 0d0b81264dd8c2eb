package com.welrevik.ciphercore.resources;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TokenBucketTest {

	@Test
	void blocksUntilTokensRefill() {
		TokenBucket bucket = new TokenBucket(1, 20);
		long start = System.nanoTime();
		for (int i = 0; i < 5; i++) {
			bucket.proceedAfterConsuming(1);
		}
		assertTrue((System.nanoTime() - start) / 1_000_000 >= 200);
		assertThrows(IllegalArgumentException.class, () -> bucket.proceedAfterConsuming(2));
	}
}
