package com.welrevik;

import com.welrevik.ciphercore.crypto.WelrevikObjectProperty;
import com.welrevik.ciphercore.crypto.ObjectEncryptor;
import com.welrevik.ciphercore.crypto.WelrevikDefaultConstants;

import java.util.Collection;

/**
 * Encrypts a collection of properties. Also provides Encrypt/Decrypt of Java POJO Objects.
 */
public interface CipherObject {

    /**
     * Passed to every ObjectEncryptor as the product name, so all calls through this interface
     * share one identifier.
     */
    static final String PRODUCT_NAME = "CipherObject";
//<editor-fold desc="default security partition default role">
    /**
     * @param object Seals the provided object and creates encrypted output object.
     *               The sealed object can be unsealed using {@link #unseal(Object)} with the correct welrevik context.
     * @return the sealed object (encrypted output).
     */
    static <T> T seal(T object) {
        // Uses an empty security partition and the "default" role; unseal must use the same pair
        // to match.
        return seal(object, WelrevikDefaultConstants.DEFAULT_SEC_PART_ID, WelrevikDefaultConstants.DEFAULT_ROLE_ID);
    }

    /**
     * @param collection provides a collection of WelrevikObjectProperty
     * @return a collection of encrypted object properties
     */
    static Collection<WelrevikObjectProperty> seal(Collection<WelrevikObjectProperty> collection) {
        return seal(collection, WelrevikDefaultConstants.DEFAULT_SEC_PART_ID, WelrevikDefaultConstants.DEFAULT_ROLE_ID);
    }

    /**
     * unseals the object.
     *
     * @param object the object with sealed fields.
     * @return the object with unsealed fields.
     */
    static <T> T unseal(T object) {
        return unseal(object, WelrevikDefaultConstants.DEFAULT_SEC_PART_ID, WelrevikDefaultConstants.DEFAULT_ROLE_ID);
    }

    /**
     * @param collection the collection of sealed object properties.
     * @return the collection of unsealed properties.
     */
    static Collection<WelrevikObjectProperty> unseal(Collection<WelrevikObjectProperty> collection) {
        // Same defaults as the sealing overloads: empty partition and "default" role.
        return unseal(collection, WelrevikDefaultConstants.DEFAULT_SEC_PART_ID, WelrevikDefaultConstants.DEFAULT_ROLE_ID);
    }
//</editor-fold>

//<editor-fold desc="security partition and role">
    /**
     * @param object         Seals the provided object and creates encrypted output object.
     *                       The sealed object can be unsealed using {@link #unseal(Object)} with the correct welrevik context.
     * @param securityPartition optionally provide security partition or specify ""
     * @param asRole         the role to use for encryption
     * @return the sealed object (encrypted output).
     */
    static <T> T seal(T object, String securityPartition, String asRole) {

        // Each call builds and closes its own ObjectEncryptor, so no encryptor state is shared
        // between calls.
        try (ObjectEncryptor objectEncryptor = new ObjectEncryptor(securityPartition, asRole, PRODUCT_NAME)) {
            objectEncryptor.encryptObject(object);
        }
        // The object is sealed in place: the returned reference is the same instance passed in,
        // not a copy.
        return object;
    }

    /**
     * @param collection         provide a collection of {@link WelrevikObjectProperty}.
     * @param securityPartition  optionally provide security partition or specify ""
     * @param asRole             the role to use for encryption
     * @return a collection of encrypted object properties.
     */
    static Collection<WelrevikObjectProperty> seal(Collection<WelrevikObjectProperty> collection, String securityPartition, String asRole)
    {
        try (ObjectEncryptor objectEncryptor = new ObjectEncryptor(securityPartition, asRole, PRODUCT_NAME)) {
            // Unlike the object overload, the result here is whatever encryptProperties returns, which
            // may be a different collection from the one passed in.
            return objectEncryptor.encryptProperties(collection);
        }
    }

    /**
     * unseals the object
     *
     * @param object      the object to unseal
     * @param securityPartition optionally provide security partition or specify ""
     * @param asRole      the role to use for decryption
     * @return the object with unsealed fields
     */
    static <T> T unseal(T object, String securityPartition, String asRole) {
        try (ObjectEncryptor objectEncryptor = new ObjectEncryptor(securityPartition, asRole, PRODUCT_NAME)) {
            objectEncryptor.decryptObject(object);
        }
        // Fields are unsealed in place on the given instance, which is then returned.
        return object;
    }

    /**
     * @param collection        the collection of sealed object properties.
     * @param securityPartition optionally provide security partition or specify ""
     * @param asRole            the role to use for decryption
     * @return the collection of unsealed properties.
     */
    static Collection<WelrevikObjectProperty> unseal(Collection<WelrevikObjectProperty> collection, String securityPartition, String asRole) {
        try (ObjectEncryptor objectEncryptor = new ObjectEncryptor(securityPartition, asRole, PRODUCT_NAME)) {
            // The returned collection comes from decryptProperties and is not necessarily the input
            // collection.
            return objectEncryptor.decryptProperties(collection);
        }
    }

//</editor-fold>
}
