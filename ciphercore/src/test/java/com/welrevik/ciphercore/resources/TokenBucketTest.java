/*
 * Checks that proceedAfterConsuming blocks the caller when tokens run short and refuses a request
 * larger than the bucket allows. It also checks that the wait is spent sleeping, measured by the
 * thread's CPU time.
 */
package com.welrevik.ciphercore.resources;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.junit.jupiter.api.Test;

class TokenBucketTest {

	@Test
	void blocksUntilTokensRefill() {
		TokenBucket bucket = new TokenBucket(1, 20);
		long start = System.nanoTime();
		for (int i = 0; i < 5; i++) {
			bucket.proceedAfterConsuming(1);
		}
		// Five single-token takes must span at least 200 ms, and a take of 2 from this bucket must
		// throw.
		assertTrue((System.nanoTime() - start) / 1_000_000 >= 200);
		assertThrows(IllegalArgumentException.class, () -> bucket.proceedAfterConsuming(2));
	}

	@Test
	void sleepsWhenSomeButTooFewTokensAreHeld() throws Exception {
		TokenBucket bucket = new TokenBucket(10, 10);
		// The sleep lets the bucket fill before the first take.
		Thread.sleep(1000);
		bucket.proceedAfterConsuming(2);
		// 8 tokens held and 10 asked for: the 200 ms wait is slept, not spun
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		long cpuStart = threads.getCurrentThreadCpuTime();
		bucket.proceedAfterConsuming(10);
		// Under 100 ms of CPU time across the wait shows the thread slept instead of looping.
		assertTrue((threads.getCurrentThreadCpuTime() - cpuStart) / 1_000_000 < 100);
	}
}
