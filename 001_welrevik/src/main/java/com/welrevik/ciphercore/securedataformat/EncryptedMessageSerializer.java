package com.welrevik.ciphercore.securedataformat;

import com.welrevik.ciphercore.securedataformat.SecureMessage.EncryptedMessage;

import java.io.IOException;

/**
 * Typed wrappers around SecureMessageSerializer for EncryptedMessage.
 */
interface EncryptedMessageSerializer {

    public static byte[] serializeToBytes(EncryptedMessage secureMessage) throws IOException {
        byte[] serializedMessage = SecureMessageSerializer.serializeToBytes(secureMessage);
        return serializedMessage;
    }

    public static EncryptedMessage deserializeBytes(byte[] serialized) throws IOException {
        // The cast throws NullPointerException-free null when the magic header doesn't match,
        // because deserializeBytes then returns null.
        EncryptedMessage deserializedMessage = (EncryptedMessage) SecureMessageSerializer.deserializeBytes(serialized, EncryptedMessage.getDefaultInstance());
        return deserializedMessage;
    }
}
