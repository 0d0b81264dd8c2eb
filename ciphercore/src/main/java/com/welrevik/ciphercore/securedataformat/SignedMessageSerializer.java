/*
 * Frames SignedMessage protobufs in the shared magic-block format and reads them back, passing
 * both directions to SecureMessageSerializer.
 */
package com.welrevik.ciphercore.securedataformat;

import com.welrevik.ciphercore.securedataformat.SecureMessage.SignedMessage;

import java.io.IOException;

public interface SignedMessageSerializer {

    public static byte[] serializeToBytes(SignedMessage secureMessage) throws IOException {
        byte[] serializedMessage = SecureMessageSerializer.serializeToBytes(secureMessage);
        return serializedMessage;
    }

    public static SignedMessage deserializeBytes(byte[] serialized) throws IOException {
        // A magic-block mismatch gives null, and the cast lets null through, so callers must check
        // for it.
        SignedMessage deserializedMessage = (SignedMessage) SecureMessageSerializer.deserializeBytes(serialized, SignedMessage.getDefaultInstance());
        return deserializedMessage;
    }
}
