package com.welrevik.ciphercore.crypto;

import com.welrevik.ciphercore.crypto.fpe.FF1;
import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.utility.AESUtil;
import com.welrevik.commons.crypto.CryptoConstants;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.crypto.SecretKey;

public interface FormatPreservingEncryption extends CryptoConstants {
	// For encrypting integers, we assume plaintext is always an integer, though it
	// may be represented as a string:
	public static final int FIRST_INTEGER_ASCII_CODE = '0';
	public static final int INTEGER_RADIX = 10;

	// For encrypting printable ASCII strings
	public static final int FIRST_PRINTABLE_ASCII_CODE = 32;
	public static final int LAST_PRINTABLE_ASCII_CODE = 126;
	/**
	 * 126 - 32 + 1 = 95 symbols, so space maps to 0 and '~' maps to 94.
	 */
	public static final int ASCII_RADIX = LAST_PRINTABLE_ASCII_CODE - FIRST_PRINTABLE_ASCII_CODE + 1;

	// maximum tweak length passed to FF1
	int MAX_T_LEN = 1024;

	// Single empty tweak shared by all operations
	public static final byte[] T = new byte[] {};

	/**
	 * Lengths from 2 to 4096 inclusive are accepted. For integers this means 10 is the smallest
	 * magnitude allowed, as the sign is not counted.
	 */
	static void checkLength(final int length) throws GeneralSecurityException {
		if (length < 2) {
			throw new CipherCoreException("length " + length + " is too short, minimum supported length is " + 2);
		}
		if (length > 4096) {
			throw new CipherCoreException("length " + length + " exceeds max supported length " + 4096);
		}
	}

	static BigInteger encryptIntegerWithKey(final BigInteger plainNumber, final byte[] keyBytes)
			throws GeneralSecurityException {
		// plainNumber may be larger than int/long, so it is handled as its decimal digits; a minus
		// sign is kept out of them and put back on the token
		final int[] plaintextArray = plainNumber.abs().toString(INTEGER_RADIX).chars()
				.map(el -> el - FIRST_INTEGER_ASCII_CODE).toArray();
		checkLength(plaintextArray.length);

		// A new FF1 instance is built for each call. Nothing is shared between calls except the
		// constant tweak.
		final FF1 ff1 = new FF1(INTEGER_RADIX, MAX_T_LEN);

		final SecretKey key = AESUtil.getKey(keyBytes);

		int[] ciphertextArray = ff1.encrypt(key, T, plaintextArray);
		// A leading zero would be lost in the BigInteger, so encrypt again until there is none;
		// decryption walks back the same cycle.
		while (ciphertextArray[0] == 0) {
			ciphertextArray = ff1.encrypt(key, T, ciphertextArray);
		}

		final char[] cipherChars = Arrays.stream(ciphertextArray)
				.mapToObj(el -> Character.toString((char) (el + FIRST_INTEGER_ASCII_CODE))) // digit to string
				.collect(Collectors.joining()) // concatenate the string
				.toCharArray(); // convert the concatenated string to character array

		final BigInteger cipherBigInt = new BigInteger(new String(cipherChars)).multiply(BigInteger.valueOf(plainNumber.signum())); // convert string to big integer

		return cipherBigInt;
	}

	static BigInteger decryptIntegerWithKey(final BigInteger cipherNumber, final byte[] keyBytes)
			throws GeneralSecurityException {
		final int[] ciphertextArray = cipherNumber.abs().toString(INTEGER_RADIX).chars()
				.map(el -> el - FIRST_INTEGER_ASCII_CODE).toArray();
		checkLength(ciphertextArray.length);

		final FF1 ff1 = new FF1(INTEGER_RADIX, MAX_T_LEN);

		final SecretKey key = AESUtil.getKey(keyBytes);

		int[] plaintextArray = ff1.decrypt(key, T, ciphertextArray);
		while (plaintextArray[0] == 0) {
			plaintextArray = ff1.decrypt(key, T, plaintextArray);
		}

		final char[] plainChars = Arrays.stream(plaintextArray)
				.mapToObj(el -> Character.toString((char) (el + FIRST_INTEGER_ASCII_CODE))) // digit to string
				.collect(Collectors.joining()) // concatenate the string
				.toCharArray(); // convert the concatenated string to character array

		final BigInteger plainBigInt = new BigInteger(new String(plainChars)).multiply(BigInteger.valueOf(cipherNumber.signum())); // convert string to big integer

		return plainBigInt;
	}

	static String encryptPrintableAsciiStringWithKey(final String plaintextString, final byte[] keyBytes)
			throws GeneralSecurityException {
		checkLength(plaintextString.length());

		final FF1 ff1 = new FF1(ASCII_RADIX, MAX_T_LEN);

		// Convert from string to int[], mapping characters to an integer representation
		// within the range of FIRST_PRINTABLE_ASCII_CODE to LAST_PRINTABLE_ASCII_CODE
		final int[] plaintextArray = plaintextString.chars().map(el -> el - FIRST_PRINTABLE_ASCII_CODE).toArray();
		for (int el : plaintextArray) {
			// This rejects control characters below 32 and anything above 126, including non-ASCII
			// characters, before any key is used.
			if (el < 0 || el >= ASCII_RADIX) {
				throw new CipherCoreException("\"" + plaintextString + "\" contains characters other than printable ASCII");
			}
		}

		// Create a secret key from our keyBytes
		final SecretKey key = AESUtil.getKey(keyBytes);

		// Now call encrypt on our FF1 object
		final int[] ciphertextArray = ff1.encrypt(key, T, plaintextArray);

		// Convert the ciphertext array of ints to a string, mapping integer
		// representation within the range of FIRST_PRINTABLE_ASCII_CODE to
		// LAST_PRINTABLE_ASCII_CODE back to ASCII characters
		final char[] cipherChars = Arrays.stream(ciphertextArray)
				.mapToObj(el -> Character.toString((char) (el + FIRST_PRINTABLE_ASCII_CODE))) // stream of strings
				.collect(Collectors.joining()) // String
				.toCharArray(); // char[]

		return new String(cipherChars);
	}

	static String decryptPrintableAsciiStringWithKey(final String ciphertextString, final byte[] keyBytes)
			throws GeneralSecurityException {
		// Ciphertext must satisfy the same length rules as plaintext, because FF1 keeps the length
		// unchanged.
		checkLength(ciphertextString.length());

		final FF1 ff1 = new FF1(ASCII_RADIX, MAX_T_LEN);

		// Convert from string to int[], mapping characters to an integer representation
		// within the range of FIRST_PRINTABLE_ASCII_CODE to LAST_PRINTABLE_ASCII_CODE
		final int[] ciphertextArray = ciphertextString.chars().map(el -> el - FIRST_PRINTABLE_ASCII_CODE).toArray();
		// The ciphertext must use the same 95-symbol alphabet that encryption produced.
		for (int el : ciphertextArray) {
			if (el < 0 || el >= ASCII_RADIX) {
				throw new CipherCoreException("\"" + ciphertextString + "\" contains characters other than printable ASCII");
			}
		}

		// Create a secret key from our keyBytes
		final SecretKey key = AESUtil.getKey(keyBytes);

		// Now call decrypt on our FF1 object
		final int[] plaintextArray = ff1.decrypt(key, T, ciphertextArray);

		// Convert the plaintext array of ints to a string, mapping integer
		// representation within the range of FIRST_PRINTABLE_ASCII_CODE to
		// LAST_PRINTABLE_ASCII_CODE back to ASCII characters
		final char[] plaintextChars = Arrays.stream(plaintextArray)
				.mapToObj(el -> Character.toString((char) (el + FIRST_PRINTABLE_ASCII_CODE))) // stream of strings
				.collect(Collectors.joining()) // String
				.toCharArray(); // char[]

		return new String(plaintextChars);
	}
}
