/*
 * Decrypts a magic-framed secure message with an out-of-band AES key. decrypt parses the protobuf,
 * gets the content key by trying the given key on each OobAes256Gcm recipient entry, and then
 * decrypts the payload with that content key. The payload is decompressed when the Compressed
 * attribute is set. symmetricEncryptor does the AES decryption for both steps and accepts only the
 * two AES-256-GCM algorithm values.
 */
package com.welrevik.ciphercore.securedataformat;

import com.welrevik.ciphercore.securedataformat.SecureMessage.Algorithm;
import com.welrevik.ciphercore.securedataformat.SecureMessage.EncryptedMessage;
import com.welrevik.ciphercore.securedataformat.SecureMessage.PayloadAttributes;
import com.welrevik.ciphercore.securedataformat.SecureMessage.RecipientKeyInfo;
import com.welrevik.ciphercore.utility.AESUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;

public interface SecureMessageEncryptor {

    /**
     * Given an OobAes key, decrypt a SecureMessage
     */
    public static byte[] decrypt(byte[] encrypted, byte[] oobAesKey) throws IOException, GeneralSecurityException {
        EncryptedMessage encMsg = EncryptedMessageSerializer.deserializeBytes(encrypted);
        // Failing here gives a clear error instead of a null dereference further down.
        if (encMsg == null) {
            throw new IOException("not a secure message: the magic block doesn't match");
        }

        byte[] contentAesKey = null;
        // If oobAesKey is null, the content key stays null and symmetricEncryptor rejects it with
        // IllegalArgumentException.
        if (oobAesKey != null) {
            contentAesKey = decryptGetContentKeyOob(encMsg, oobAesKey);
        }
        // Only the payload step can decompress; the recipient key step always passes false.
        boolean compressed = PayloadAttributesUtil.hasPayloadAttribute(encMsg.getPayloadAttribs(), PayloadAttributes.Compressed);
        return SecureMessageEncryptor.symmetricEncryptor(contentAesKey, encMsg.getEncryptedData().toByteArray(), encMsg.getContentEncryptionAlgorithm().getAlgorithm(), compressed);
    }

    /**
     * Only an IOException is treated as belonging to another recipient. A GeneralSecurityException
     * from AESUtil propagates at once and ends the search.
     */
    public static byte[] decryptGetContentKeyOob(EncryptedMessage encMsg, byte[] oobAesKey) throws GeneralSecurityException, IOException {
        byte[] contentAesKey = null;
        IOException failure = null;
        // Every OobAes256Gcm recipient is decrypted in turn and the last one that opens wins. An
        // entry this key can't open belongs to another recipient and is skipped; if none opens,
        // that failure is thrown. If there is no such recipient, null is returned.
        for(RecipientKeyInfo recipientKeyInfo:encMsg.getRecipientKeyInfosList()){
            if (Algorithm.OobAes256Gcm.equals(recipientKeyInfo.getKeyEncryptionAlgorithm().getAlgorithm())) {
                try {
                    contentAesKey = SecureMessageEncryptor.symmetricEncryptor(oobAesKey, recipientKeyInfo.getEncryptedKey().toByteArray(), recipientKeyInfo.getKeyEncryptionAlgorithm().getAlgorithm(), false);
                } catch (IOException e) {
                    failure = e;
                }
            }
        }
        // Only the last IOException seen is kept, and it is thrown only when no entry opened.
        if (contentAesKey == null && failure != null) {
            throw failure;
        }
        return contentAesKey;
    }

    /**
     * Rejects a null key and any algorithm other than Aes256Gcm or OobAes256Gcm with
     * IllegalArgumentException before any decryption, and otherwise returns the plaintext from
     * AESUtil.
     */
    public static byte[] symmetricEncryptor(byte[] encryptionKey, byte[] inputData, Algorithm contentEncAlgo, boolean compressed) throws GeneralSecurityException, IOException {
        if (null == encryptionKey) {
            throw new IllegalArgumentException("encryptionKey");
        }
        if (!Algorithm.Aes256Gcm.equals(contentEncAlgo) && !Algorithm.OobAes256Gcm.equals(contentEncAlgo)) {
            throw new IllegalArgumentException(contentEncAlgo + " is currently unsupported for content encryption. Use Aes256Gcm.");
        }
        // In this AESUtil overload the data argument comes before the key.
        return AESUtil.decryptBytes(inputData, encryptionKey, compressed);
    }

}
