/*
 * Product names a license entry may carry; the license lookup here matches CipherDb and Any.
 */
package com.welrevik.ciphercore.license;

public interface ProductNames {
    String NONE = "None";
    String CIPHER_DB = "CipherDb";
    String CIPHER_STOR = "CipherStor";
    String DUAL_AUTH = "DualAuth";
    String CIPHER_KEYMAND = "CipherKeymand";
    String ANY = "Any";
}
