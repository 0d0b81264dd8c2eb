/*
 * Computes an HMAC-SHA256 signature, a 32-byte array, over a message with a given key, creating a
 * fresh Mac on every call so no state is shared between callers.
 */
package com.welrevik.ciphercore.utility;

import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.services.ApiConstants;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public interface HmacUtil extends ApiConstants {

    static byte[] computeHmacSignature(byte[] hmacKey, byte[] messageBytes) {
        byte[] signature = null;

        try {
            // A null or empty key makes SecretKeySpec throw IllegalArgumentException, which the
            // catch below does not wrap.
            SecretKeySpec key = new SecretKeySpec(hmacKey, HASH_ALGORITHM);
            Mac mac = Mac.getInstance(HASH_ALGORITHM);
            mac.init(key);
            signature = mac.doFinal(messageBytes);
        } catch (InvalidKeyException | NoSuchAlgorithmException | IllegalStateException x) {
            throw new CipherCoreException("unable to compute HMAC", x);
        }

        return signature;
    }
}
