/*
 * Avro protocol definition for cell headers; PROTOCOL declares the single record CipherHeaderDTO
 * with six fields and no messages, where CipherSuite defaults to 2 and AAD is a null-or-bytes
 * union.
 */
package com.welrevik.ciphercore.headers.v2;

import org.apache.avro.specific.AvroGenerated;

@AvroGenerated
public interface Headers {
    public static final org.apache.avro.Protocol PROTOCOL = org.apache.avro.Protocol.parse("{\"protocol\":\"Headers\",\"namespace\":\"com.welrevik.ciphercore.headers.v2\",\"doc\":\"* Exampleco's CipherDb Cell headers\",\"types\":[{\"type\":\"record\",\"name\":\"CipherHeaderDTO\",\"fields\":[{\"name\":\"SecPartId\",\"type\":\"string\"},{\"name\":\"SecPartVer\",\"type\":\"int\"},{\"name\":\"CipherSuite\",\"type\":\"int\",\"default\":2},{\"name\":\"IV\",\"type\":\"bytes\"},{\"name\":\"AAD\",\"type\":[\"null\",\"bytes\"]},{\"name\":\"CellAttributes\",\"type\":\"int\"}]}],\"messages\":{}}");
    /**
     * Callback shares the same parsed PROTOCOL object instead of parsing the string again.
     */
    public interface Callback extends Headers {
        public static final org.apache.avro.Protocol PROTOCOL = com.welrevik.ciphercore.headers.v2.Headers.PROTOCOL;
    }
}
