/*
 * Checks FF1 against a known sample and FormatPreservingEncryption's string and integer entry
 * points. Inputs it refuses must throw CipherCoreException, and integer tokens must keep their
 * digit count and decrypt back to the plain value.
 */
package com.welrevik.ciphercore.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrevik.ciphercore.crypto.fpe.FF1;
import com.welrevik.ciphercore.errorhandling.CipherCoreException;

import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.junit.jupiter.api.Test;

class FormatPreservingEncryptionTest {

	private static final byte[] KEY = new byte[32];

	@Test
	void ff1GivesNistSample1() throws Exception {
		SecretKeySpec key = new SecretKeySpec(DatatypeConverter.parseHexBinary("2B96DC16D895EAC5D16AA9E46EF442DD"), "AES");
		int[] plain = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
		// The sample uses an empty tweak and radix 10; the expected cipher numerals are the
		// published result for this key and plain string.
		int[] cipher = new FF1(10, 1024).encrypt(key, new byte[0], plain);
		assertArrayEquals(new int[] {2, 4, 3, 3, 4, 7, 7, 4, 8, 4}, cipher);
		// Decryption with the same key and tweak must give the original numerals back.
		assertArrayEquals(plain, new FF1(10, 1024).decrypt(key, new byte[0], cipher));
	}

	@Test
	void refusesValuesTooShortTooLongOrNotPrintableAscii() {
		// Each case must throw: a one-character string, a 4097-character string, a tab, a
		// non-ASCII letter, and the one-digit integer 7.
		assertThrows(CipherCoreException.class, () -> FormatPreservingEncryption.encryptPrintableAsciiStringWithKey("a", KEY));
		char[] tooLong = new char[4097];
		Arrays.fill(tooLong, 'a');
		assertThrows(CipherCoreException.class, () -> FormatPreservingEncryption.encryptPrintableAsciiStringWithKey(new String(tooLong), KEY));
		assertThrows(CipherCoreException.class, () -> FormatPreservingEncryption.encryptPrintableAsciiStringWithKey("tab\there", KEY));
		assertThrows(CipherCoreException.class, () -> FormatPreservingEncryption.encryptPrintableAsciiStringWithKey("caf\u00e9", KEY));
		assertThrows(CipherCoreException.class, () -> FormatPreservingEncryption.encryptIntegerWithKey(BigInteger.valueOf(7), KEY));
	}

	@Test
	void integerTokensKeepTheirDigitCountAndTurnBack() throws Exception {
		// a token with a leading zero would lose a digit in the BigInteger
		for (int value = 10; value < 300; value++) {
			// Values 10 to 299 cover both two- and three-digit inputs.
			BigInteger plain = BigInteger.valueOf(value);
			BigInteger token = FormatPreservingEncryption.encryptIntegerWithKey(plain, KEY);
			assertEquals(plain.toString().length(), token.toString().length());
			assertEquals(plain, FormatPreservingEncryption.decryptIntegerWithKey(token, KEY));
		}
	}
}
