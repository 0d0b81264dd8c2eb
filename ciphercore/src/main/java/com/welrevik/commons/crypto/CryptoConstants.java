/*
 * Fixed names and sizes for AES in GCM mode, with a 256-bit key, a 96-bit IV, a 128-bit block and
 * a 128-bit tag. Each byte size is its bit size divided by eight, so 256 gives 32, 96 gives 12 and
 * 128 gives 16.
 */
package com.welrevik.commons.crypto;

public interface CryptoConstants {
	public static final int BITS_PER_BYTE = 8;
	
	public static final String KEY_ALGORITHM_NAME = "AES";
	public static final String CIPHER_TRANSFORM = "AES/GCM/NoPadding";
	
	public static final int KEY_SIZE_BITS = 256;
	public static final int KEY_SIZE_BYTES = KEY_SIZE_BITS/BITS_PER_BYTE;

	public static final int IV_SIZE_BITS = 96;
	public static final int IV_SIZE_BYTES = IV_SIZE_BITS/BITS_PER_BYTE;
	
	public static final int AES_BLOCK_SIZE_BITS = 128;
	public static final int AES_BLOCK_SIZE_BYTES = AES_BLOCK_SIZE_BITS/BITS_PER_BYTE;

	public static final int TAG_SIZE_BITS = 128;
	public static final int TAG_SIZE_BYTES = TAG_SIZE_BITS/BITS_PER_BYTE;
}
