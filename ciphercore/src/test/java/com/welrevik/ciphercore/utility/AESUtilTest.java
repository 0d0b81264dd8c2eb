/*
 * A compressed AES round trip must return the plain bytes and shrink highly repetitive input.
 */
package com.welrevik.ciphercore.utility;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AESUtilTest {

	@Test
	void compressedRoundTrip() throws Exception {
		byte[] key = new byte[32];
		byte[] iv = new byte[12];
		byte[] aad = {1, 2, 3};
		byte[] plain = new byte[100_000];
		Arrays.fill(plain, (byte) 'x');
		byte[] cipher = AESUtil.encryptBytes(key, iv, aad, plain, true);
		// 100,000 identical bytes must seal to under 10,000, which shows compression was applied
		// before encryption.
		assertTrue(cipher.length < plain.length / 10);
		assertArrayEquals(plain, AESUtil.decryptBytes(key, iv, aad, cipher, true));
	}
}
