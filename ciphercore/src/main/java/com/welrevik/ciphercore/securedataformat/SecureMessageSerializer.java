/*
 * Frames protobuf messages as a four-byte magic block followed by a length-delimited message body,
 * and reverses that framing. Serialization writes the magic block and then calls writeDelimitedTo.
 * Deserialization reads four bytes and compares them with the magic block. Only on a match does it
 * parse one delimited message with the parser of the supplied default instance; otherwise it
 * returns null. The byte-array methods wrap the stream methods.
 */
package com.welrevik.ciphercore.securedataformat;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

interface SecureMessageSerializer {

    // Hex: 0c db 55 b1
    public static final byte[] MAGIC_BLOCK_PROTO_BUF = new byte[]{12, -37, 85, -79};

    public static ByteArrayOutputStream serializeToByteStream(GeneratedMessage secureMessage) throws IOException {
        ByteArrayOutputStream serializedStream = new ByteArrayOutputStream();
        // Write MagicBlock
        serializedStream.write(MAGIC_BLOCK_PROTO_BUF);
        // Write SecureMessage
        secureMessage.writeDelimitedTo(serializedStream);
        return serializedStream;
    }

    public static byte[] serializeToBytes(GeneratedMessage secureMessage) throws IOException {
        ByteArrayOutputStream serializedStream = serializeToByteStream(secureMessage);
        return serializedStream.toByteArray();
    }

    public static GeneratedMessage deserializeStream(InputStream serializedStream, GeneratedMessage defaultMessage) throws IOException {
        GeneratedMessage deserializedMessage = null;
        byte[] headerBytes = new byte[MAGIC_BLOCK_PROTO_BUF.length];
        // If the input has fewer than four bytes, headerBytes keeps trailing zeros. Those can
        // never equal the magic block, whose last byte is nonzero, so the result is null.
        serializedStream.read(headerBytes, 0, MAGIC_BLOCK_PROTO_BUF.length);
        if (Arrays.equals(headerBytes, MAGIC_BLOCK_PROTO_BUF)) {
            Parser<? extends GeneratedMessage> parser = defaultMessage.getParserForType();
            // The parser reads a varint length and then that many bytes, and returns null if the
            // stream ends before the length.
            deserializedMessage = parser.parseDelimitedFrom(serializedStream);
        }
        return deserializedMessage;
    }

    public static GeneratedMessage deserializeBytes(byte[] serialized, GeneratedMessage defaultMessage) throws IOException {
        ByteArrayInputStream serializedStream = new ByteArrayInputStream(serialized);
        return deserializeStream(serializedStream, defaultMessage);
    }

}
