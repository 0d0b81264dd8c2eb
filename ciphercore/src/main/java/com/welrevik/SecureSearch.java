/*
 * Derives searchable forms of plaintext: a fixed-length header prefix and single-value search
 * tokens. getPrefix streams the value into an ObjectEncryptor for token bytes, wraps them in a
 * CipherHeader and keeps the first bytes of its serialized form. The String overload adds UTF-8
 * encoding and Base64 output. The getSearchToken methods all route through
 * getSearchTokenForValueAndOpts, which encrypts a one-element property list with the chosen Opt
 * flag and returns the first resulting value. Each call builds and closes its own encryptor, so no
 * state is shared between calls.
 */
package com.welrevik;

import com.welrevik.ciphercore.crypto.WelrevikObjectProperty;
import com.welrevik.ciphercore.crypto.ObjectEncryptor;
import com.welrevik.ciphercore.headers.CipherHeader;
import com.welrevik.commons.crypto.CryptoConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;

import javax.xml.bind.DatatypeConverter;

public class SecureSearch implements CryptoConstants {
    /**
     * Base64 turns every 3 bytes into 4 characters, so a byte count divisible by 3 encodes with no
     * padding and its text is exactly the start of the full header's encoding.
     */
    private static  int PREFIX_DIVISIBLE_BY = 3;

    public static byte[] getPrefix(byte[] value) throws IOException {
        // 34 minus 34 % 3 gives 33 bytes, which Base64 encodes as 44 characters.
        int searchPrefixSize = 34;
        // * it needs to be divisible by PREFIX_DIVISIBLE_BY so the base64 form
        // of the prefix has no padding characters.
            searchPrefixSize -= searchPrefixSize % PREFIX_DIVISIBLE_BY;
        CipherHeader header = new CipherHeader();
        InputStream valueStream = new ByteArrayInputStream(value);
        byte[] tokenBytes = tokenBytesForValueStream(valueStream);
        header.setToken(ByteBuffer.wrap(tokenBytes));
        ByteArrayOutputStream headerStream = new ByteArrayOutputStream(searchPrefixSize);
        header.serializeWithMagicHeader(headerStream);
        byte[] headerBytes = headerStream.toByteArray();
        // Keeps only the leading bytes; if the serialized header were shorter, copyOfRange would
        // pad the rest with zero bytes.
        return Arrays.copyOfRange(headerBytes, 0, searchPrefixSize);
    }

    public static String getPrefix(String value) throws IOException {
        byte[] valueBytes = value.getBytes(StandardCharsets.UTF_8);
        byte[] tokenPrefixBytes = getPrefix(valueBytes);
        return DatatypeConverter.printBase64Binary(tokenPrefixBytes);
    }

    /**
     * Get search token for the given plaintext value.
     * 
     * @param value string of plaintext data
     * @return search token string
     */
    public static String getSearchToken(String value) {
        return (String) getSearchTokenForValueAndOpts(value, Opt.TOKEN);
    }

    /**
     * Get search token for the given plaintext value.
     * 
     * @param value numeric plaintext value
     * @return search token as a BigInteger
     */
    public static BigInteger getSearchToken(BigInteger value) {
        // The cast assumes the encrypted value comes back as a BigInteger; any other type raises
        // ClassCastException.
        return (BigInteger) getSearchTokenForValueAndOpts(value, Opt.TOKEN);
    }

    /**
     * Get irreversible, authenticated search token for the given plaintext value.
     * Similar to {@link #getSearchToken(String)} but uses the irreversible,
     * authenticated token option.
     * 
     * @param value string of plaintext data
     * @return search token string
     */
    public static String getSearchTokenIrrAuth(String value) {
        return (String) getSearchTokenForValueAndOpts(value, Opt.TOKEN_IRR_AUTH);
    }

    /**
     * Get irreversible, authenticated search token for the given plaintext value.
     * Similar to {@link #getSearchToken(BigInteger)} but uses the irreversible,
     * authenticated token option.
     * 
     * @param value numeric plaintext value
     * @return search token as a BigInteger
     */
    public static BigInteger getSearchTokenIrrAuth(BigInteger value) {
        return (BigInteger) getSearchTokenForValueAndOpts(value, Opt.TOKEN_IRR_AUTH);
    }

    private static byte[] tokenBytesForValueStream(InputStream plainStream) {
        // try-with-resources closes the encryptor even when tokenBytesForStream throws.
        try (ObjectEncryptor encryptor = new ObjectEncryptor()) {
            return encryptor.tokenBytesForStream(plainStream);
        }
    }

    private static Object getSearchTokenForValueAndOpts(Object value, int opts) {
        WelrevikObjectProperty plaintextProperty = new WelrevikObjectProperty();
        plaintextProperty.setSecure(true);
        plaintextProperty.setName("");
        plaintextProperty.setValue(value);
        plaintextProperty.setOpts(opts);
        Collection<WelrevikObjectProperty> encryptedProperties;
        try (ObjectEncryptor encryptor = new ObjectEncryptor()) {
            encryptedProperties = encryptor.encryptProperties(Arrays.asList(plaintextProperty));
        }
        // Returns the value of the first element only; with the one-property input that is the
        // token, and an empty result falls through to null.
        for (WelrevikObjectProperty encryptedProperty : encryptedProperties) {
            return encryptedProperty.getValue();
        }
        return null;
    }
}
