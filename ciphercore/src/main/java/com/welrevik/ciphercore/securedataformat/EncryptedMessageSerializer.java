package com.welrevik.ciphercore.securedataformat;

import com.welrevik.ciphercore.securedataformat.SecureMessage.EncryptedMessage;

import java.io.IOException;

/**
 * Typed wrappers around SecureMessageSerializer for EncryptedMessage.
 */
interface EncryptedMessageSerializer {

    public static byte[] serializeToBytes(EncryptedMessage secureMessage) throws IOException {
        return SecureMessageSerializer.serializeToBytes(secureMessage);
    }

    public static EncryptedMessage deserializeBytes(byte[] serialized) throws IOException {
        // A magic header that doesn't match makes deserializeBytes return null, which the cast
        // passes on.
        return (EncryptedMessage) SecureMessageSerializer.deserializeBytes(serialized, EncryptedMessage.getDefaultInstance());
    }
}
