/*
 * Reads a license whose first four bytes must match a fixed header and parses the rest as a V2
 * license message. A byte array is wrapped in a stream and goes through the same path.
 */
package com.welrevik.ciphercore.license;

import com.welrevik.ciphercore.license.LicenseFile.LicenseFileV2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public interface LicenseFileSerializer {
    byte[] MAGIC_BLOCK_PROTO_BUF_V2 = {0x0C, (byte) 0xDB, 0x1F, (byte) 0xB2};

    static LicenseFileV2 deserializeStream(InputStream serializedStream) throws IOException {
        final LicenseFileV2 deserializedLicense;
        byte[] headerBytes = new byte[MAGIC_BLOCK_PROTO_BUF_V2.length];
        serializedStream.read(headerBytes, 0, MAGIC_BLOCK_PROTO_BUF_V2.length);
        // A header that does not match gives null instead of an exception, so callers must check
        // for null.
        if(Arrays.equals(headerBytes, MAGIC_BLOCK_PROTO_BUF_V2)) {
            // The header bytes have already been read, so parsing starts at the message body.
            deserializedLicense = LicenseFileV2.parseFrom(serializedStream);
        } else {
            deserializedLicense = null;
        }
        return deserializedLicense;
    }
    static LicenseFileV2 deserializeBytes(byte[] serialized) throws IOException {
        ByteArrayInputStream serializedStream = new ByteArrayInputStream(serialized);
        return deserializeStream(serializedStream);
    }
}
