/*
 * Encrypts and decrypts byte arrays and streams with AES in GCM mode, optionally gzip-compressing
 * the plaintext first. Every key-based method builds a Cipher through getCipher from the key, IV
 * and optional AAD, then hands it to the Cipher-based overload. The byte-array methods wrap their
 * input in a ByteArrayInputStream and drain the resulting stream. Encryption compresses before
 * encrypting and decryption unzips after decrypting, so the compressed flag must match on both
 * sides.
 */
package com.welrevik.ciphercore.utility;

import com.welrevik.ciphercore.io.GzipCompressingInputStream;
import com.welrevik.commons.crypto.WelrevikCipherInputStream;
import com.welrevik.commons.crypto.CryptoConstants;
import com.welrevik.commons.utility.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface AESUtil extends CryptoConstants {
    Logger LOG = LoggerFactory.getLogger(AESUtil.class);

    /**
     * Encrypt stream with specified key in AES/GCM
     *
     * @param key will create temporary SecretKey
     * @param iv  use if sending streaming
     * @param aad may be null or length 0;
     */
    static InputStream encryptStream(
            byte[] key,
            byte[] iv,
            ByteBuffer aad,
            final InputStream plaintextStream,
            boolean compressed
    ) throws GeneralSecurityException, IOException {
        final Cipher encryptCipher = getCipher(CipherOpMode.ENCRYPTION, key, iv, aad);
        return encryptStream(encryptCipher, plaintextStream, compressed);
    }

    /**
     * @param encryptCipher shared Cipher used for encryption
     */
    static InputStream encryptStream(final Cipher encryptCipher, final InputStream plaintextStream, boolean compressed) throws GeneralSecurityException, IOException {
        InputStream sourceStream = plaintextStream;

        // Compression is applied to the plaintext, before the cipher, because the encrypted output
        // would not compress.
        if (compressed) {
            sourceStream = new GzipCompressingInputStream(plaintextStream);
        }

        return new WelrevikCipherInputStream(sourceStream, encryptCipher);
    }

    /**
     * Encrypt bytes with specified key in AES/GCM
     *
     * @param key        will create temporary SecretKey
     * @param iv         use if sending streaming
     * @param aad        may be null or length 0;
     * @param plaintext  cleartext of cipher text to return
     * @param compressed set true to compress the plaintext before encryption
     */
    static byte[] encryptBytes(byte[] key, byte[] iv, byte[] aad, byte[] plaintext, boolean compressed) throws GeneralSecurityException, IOException {
        final Cipher encryptCipher = getCipher(CipherOpMode.ENCRYPTION, key, iv, aad == null ? null : ByteBuffer.wrap(aad));
        return encryptBytes(encryptCipher, plaintext, compressed);
    }

    /**
     * Encrypt bytes using provided cipher
     */
    static byte[] encryptBytes(final Cipher encryptCipher, final byte[] plaintext, boolean compressed) throws GeneralSecurityException, IOException {
        final InputStream plaintextStream = new ByteArrayInputStream(plaintext);
        final InputStream cipherStream = encryptStream(encryptCipher, plaintextStream, compressed);
        // Reads the cipher stream to its end, so the whole ciphertext, including what the cipher
        // emits at finalisation, is held in memory.
        return ByteUtil.toByteArray(cipherStream);
    }

    static InputStream decryptStream(
            byte[] key,
            byte[] iv,
            ByteBuffer aad,
            final InputStream cipherStream,
            boolean compressed
    ) throws GeneralSecurityException, IOException {
        Cipher decryptCipher = getCipher(CipherOpMode.DECRYPTION, key, iv, aad);
        return decryptStream(decryptCipher, cipherStream, compressed);
    }

    static InputStream decryptStream(final Cipher decryptCipher, final InputStream cipherStream, boolean compressed) throws GeneralSecurityException, IOException {
        CipherInputStream cipherInputStream = new CipherInputStream(cipherStream, decryptCipher);

        // The GZIPInputStream reads from the decrypting stream, reversing the encrypt order; if
        // compressed is true but the plaintext was not gzipped, its constructor throws an
        // IOException on the missing gzip header.
        if (compressed) {
            return new GZIPInputStream(cipherInputStream);
        }

        return cipherInputStream;
    }

    /**
     * Reads the 12-byte IV from the head of the stream, then decrypts the rest.
     */
    static InputStream decryptStream(final InputStream cipherStream, byte[] aesKey, boolean compressed) throws IOException, GeneralSecurityException {
        // The IV length is fixed at 12 bytes, so the stream must begin with exactly 12 IV bytes
        // followed by the GCM ciphertext.
        final byte[] iv = new byte[IV_SIZE_BYTES];
        new DataInputStream(cipherStream).readFully(iv);
        // An empty AAD buffer is passed, so data encrypted with non-empty AAD fails authentication
        // through this path.
        return decryptStream(aesKey, iv, ByteBuffer.allocate(0), cipherStream, compressed);
    }

    /**
     * Decrypt byte array in AES mode
     *
     * @param key        will create temporary SecretKey
     * @param iv         use if sending streaming
     * @param aad        may be null or length 0;
     * @param cipherText cipher text
     * @param compressed set true if serialized object was compressed before encryption
     */
    static byte[] decryptBytes(byte[] key, byte[] iv, byte[] aad, byte[] cipherText, boolean compressed) throws GeneralSecurityException, IOException {
        InputStream cipherStream = new ByteArrayInputStream(cipherText);
        InputStream plaintextStream = decryptStream(key, iv, aad == null ? null : ByteBuffer.wrap(aad), cipherStream, compressed);
        return ByteUtil.toByteArray(plaintextStream);
    }

    static byte[] decryptBytes(final Cipher decryptCipher, final byte[] cipherText, boolean compressed) throws GeneralSecurityException, IOException {
        final InputStream cipherStream = new ByteArrayInputStream(cipherText);
        final InputStream plaintextStream = decryptStream(decryptCipher, cipherStream, compressed);
        return ByteUtil.toByteArray(plaintextStream);
    }

    /**
     * Expects the layout read by the three-argument decryptStream: a 12-byte IV followed by the
     * ciphertext, all in cipherBytes.
     */
    static byte[] decryptBytes(byte[] cipherBytes, byte[] aesKey, boolean compressed) throws GeneralSecurityException, IOException {
        InputStream cipherStream = new ByteArrayInputStream(cipherBytes);
        InputStream plaintextStream = decryptStream(cipherStream, aesKey, compressed);
        return ByteUtil.toByteArray(plaintextStream);
    }

    /**
     * The key length picks the AES variant: 16, 24 or 32 bytes give AES-128, -192 or -256, and any
     * other length makes Cipher.init fail.
     */
    static SecretKey getKey(byte[] key) {
        return new SecretKeySpec(key, KEY_ALGORITHM_NAME);
    }

    static AlgorithmParameterSpec getAlgorithmParameters(byte[] iv) {
        // 128 is the GCM authentication tag length in bits, so decryption expects a 16-byte tag at
        // the end of the ciphertext.
        return new GCMParameterSpec(TAG_SIZE_BITS, iv);
    }

    enum CipherOpMode {
        ENCRYPTION,
        DECRYPTION
    }

    static Cipher getCipher(CipherOpMode cipherOpMode, byte[] key, byte[] iv, ByteBuffer aad) throws GeneralSecurityException {
        // Initialising with a GCMParameterSpec only succeeds when CIPHER_TRANSFORM names a GCM
        // transformation.
        final Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORM);
        final int opMode;

        switch (cipherOpMode) {
            case ENCRYPTION:
                opMode = Cipher.ENCRYPT_MODE;
                break;
            case DECRYPTION:
                opMode = Cipher.DECRYPT_MODE;
                break;
            default:
                // Guards against any constant added to CipherOpMode that has no case here.
                throw new UnsupportedOperationException(
                        "CipherOpMode " + cipherOpMode + " not supported!"
                );
        }

        cipher.init(opMode, getKey(key), getAlgorithmParameters(iv));

        // AAD must be supplied after init and before any data, which is why it is added here
        // rather than in the stream methods. updateAAD consumes the buffer by moving its position
        // to its limit, so a ByteBuffer passed in is empty afterwards.
        if (aad != null) {
            cipher.updateAAD(aad);
        }

        return cipher;
    }

}
