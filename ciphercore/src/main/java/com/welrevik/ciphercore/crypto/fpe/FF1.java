/*
 * Encrypts or decrypts a numeral string with a ten-round FF1 Feistel network. cipher checks the
 * tweak length and every numeral, then splits the string into a left half of n/2 numerals and a
 * right half holding the rest. Each round adds or subtracts a keyed value modulo radix^m; that
 * value comes from roundOutput, fed by the fixed block P and the per-round block Q. Decryption
 * reuses AES in encrypt mode and runs the rounds backwards.
 */
package com.welrevik.ciphercore.crypto.fpe;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * FF1 format-preserving encryption of NIST SP 800-38G over AES: a ten-round Feistel network on
 * numeral strings of the given radix, keyed by an AES key and a tweak of up to maxTlen bytes.
 */
public class FF1 {

	private static final int ROUNDS = 10;
	private static final int BLOCK_SIZE = 16;

	private final int radix;
	private final int maxTlen;

	public FF1(int radix, int maxTlen) {
		if (radix < 2 || radix > 65536) {
			throw new IllegalArgumentException("radix " + radix + " must be within 2 and 65536");
		}
		this.radix = radix;
		this.maxTlen = maxTlen;
	}

	public int[] encrypt(SecretKey key, byte[] tweak, int[] numerals) throws GeneralSecurityException {
		return cipher(key, tweak, numerals, true);
	}

	public int[] decrypt(SecretKey key, byte[] tweak, int[] numerals) throws GeneralSecurityException {
		return cipher(key, tweak, numerals, false);
	}

	private int[] cipher(SecretKey key, byte[] tweak, int[] numerals, boolean encrypt) throws GeneralSecurityException {
		if (tweak.length > maxTlen) {
			throw new IllegalArgumentException("tweak length " + tweak.length + " exceeds " + maxTlen);
		}
		for (int numeral : numerals) {
			if (numeral < 0 || numeral >= radix) {
				throw new IllegalArgumentException("numeral " + numeral + " is not within radix " + radix);
			}
		}
		// Decryption also initialises AES for encryption, since AES serves only as the round
		// function and a Feistel round is undone by subtraction.
		Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, key);

		int n = numerals.length;
		int u = n / 2;
		int v = n - u;
		int[] a = Arrays.copyOfRange(numerals, 0, u);
		int[] b = Arrays.copyOfRange(numerals, u, n);
		BigInteger bigRadix = BigInteger.valueOf(radix);
		// bytesB is the byte length of radix^v - 1, and d rounds it up to a multiple of four plus
		// four; for radix 10 and n 10, v is 5 and 99999 needs 17 bits, so bytesB is 3 and d is 8.
		int bytesB = (bigRadix.pow(v).subtract(BigInteger.ONE).bitLength() + 7) / 8;
		int d = 4 * ((bytesB + 3) / 4) + 4;

		byte[] p = new byte[BLOCK_SIZE];
		p[0] = 1;
		p[1] = 2;
		p[2] = 1;
		// P is sixteen bytes: 1, 2, 1, the radix in three bytes, the round count, u mod 256, n in
		// four bytes and the tweak length in four bytes.
		System.arraycopy(toBytes(BigInteger.valueOf(radix), 3), 0, p, 3, 3);
		p[6] = 10;
		p[7] = (byte) (u % 256);
		System.arraycopy(toBytes(BigInteger.valueOf(n), 4), 0, p, 8, 4);
		System.arraycopy(toBytes(BigInteger.valueOf(tweak.length), 4), 0, p, 12, 4);

		// zeroPad makes Q a whole number of blocks; an empty tweak with bytesB 3 gives
		// floorMod(-4, 16) = 12 and a 16-byte Q.
		int zeroPad = Math.floorMod(-tweak.length - bytesB - 1, BLOCK_SIZE);
		byte[] q = new byte[tweak.length + zeroPad + 1 + bytesB];
		System.arraycopy(tweak, 0, q, 0, tweak.length);

		for (int step = 0; step < ROUNDS; step++) {
			int round = encrypt ? step : ROUNDS - 1 - step;
			q[tweak.length + zeroPad] = (byte) round;
			// After the swaps, decryption's A holds the half that encryption fed in as B, so both
			// directions give the round function the same input.
			System.arraycopy(toBytes(num(encrypt ? b : a), bytesB), 0, q, q.length - bytesB, bytesB);
			BigInteger y = new BigInteger(1, roundOutput(aes, p, q, d));
			int m = round % 2 == 0 ? u : v;
			BigInteger modulus = bigRadix.pow(m);
			if (encrypt) {
				int[] c = str(num(a).add(y).mod(modulus), m);
				a = b;
				b = c;
			} else {
				int[] c = str(num(b).subtract(y).mod(modulus), m);
				b = a;
				a = c;
			}
		}
		int[] result = Arrays.copyOf(a, n);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * S of the standard: the first d bytes of R = PRF(P || Q) followed by CIPH(R xor [j]^16).
	 */
	private static byte[] roundOutput(Cipher aes, byte[] p, byte[] q, int d) throws GeneralSecurityException {
		byte[] r = new byte[BLOCK_SIZE];
		byte[] pq = new byte[p.length + q.length];
		System.arraycopy(p, 0, pq, 0, p.length);
		System.arraycopy(q, 0, pq, p.length, q.length);
		// This is a CBC-MAC with a zero start over P || Q; the loop reads whole blocks, which
		// zeroPad guarantees.
		for (int offset = 0; offset < pq.length; offset += BLOCK_SIZE) {
			for (int i = 0; i < BLOCK_SIZE; i++) {
				r[i] ^= pq[offset + i];
			}
			r = aes.doFinal(r);
		}
		// When d exceeds 16, blocks is ceil(d/16) and each extra block j is the encryption of R
		// xor j.
		int blocks = (d + BLOCK_SIZE - 1) / BLOCK_SIZE;
		byte[] s = new byte[blocks * BLOCK_SIZE];
		System.arraycopy(r, 0, s, 0, BLOCK_SIZE);
		for (int j = 1; j < blocks; j++) {
			byte[] counter = toBytes(BigInteger.valueOf(j), BLOCK_SIZE);
			for (int i = 0; i < BLOCK_SIZE; i++) {
				counter[i] ^= r[i];
			}
			System.arraycopy(aes.doFinal(counter), 0, s, j * BLOCK_SIZE, BLOCK_SIZE);
		}
		return Arrays.copyOf(s, d);
	}

	private BigInteger num(int[] numerals) {
		BigInteger value = BigInteger.ZERO;
		BigInteger bigRadix = BigInteger.valueOf(radix);
		for (int numeral : numerals) {
			value = value.multiply(bigRadix).add(BigInteger.valueOf(numeral));
		}
		return value;
	}

	private int[] str(BigInteger value, int length) {
		int[] numerals = new int[length];
		BigInteger bigRadix = BigInteger.valueOf(radix);
		// Fills from the right, so a small value keeps its leading zeros; 7 in radix 10 at length
		// 3 becomes 0, 0, 7.
		for (int i = length - 1; i >= 0; i--) {
			BigInteger[] quotientAndRemainder = value.divideAndRemainder(bigRadix);
			numerals[i] = quotientAndRemainder[1].intValue();
			value = quotientAndRemainder[0];
		}
		return numerals;
	}

	/**
	 * The value as exactly length big-endian bytes.
	 */
	private static byte[] toBytes(BigInteger value, int length) {
		byte[] bytes = value.toByteArray();
		byte[] result = new byte[length];
		// toByteArray may add a sign byte or return fewer bytes than asked for, so the low bytes
		// are copied right-aligned; 255 at length 1 becomes the single byte 0xff.
		int count = Math.min(bytes.length, length);
		System.arraycopy(bytes, bytes.length - count, result, length - count, count);
		return result;
	}
}
