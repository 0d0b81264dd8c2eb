/*
 * Mutable holder for a cipher-suite id and two byte buffers; the suite is kept as a raw int and
 * the enum accessors convert through CipherSuiteEnum, so the int and enum setters write the same
 * field.
 */
package com.welrevik.ciphercore.headers;

import java.nio.ByteBuffer;

public class DekInfo {

    private int dekCipherSuite;
    private ByteBuffer dekIV;
    private ByteBuffer dekEnc;

    public DekInfo(){}

    public int getDekCipherSuite() {
        return dekCipherSuite;
    }

    public void setDekCipherSuite(int dekCipherSuite) {
        this.dekCipherSuite = dekCipherSuite;
    }

    public ByteBuffer getDekIV() {
        return this.dekIV;
    }

    public void setDekIV(ByteBuffer dekIV) {
        this.dekIV = dekIV;
    }

    public ByteBuffer getDekEnc() {
        return this.dekEnc;
    }

    public void setDekEnc(ByteBuffer data) {
        this.dekEnc = data;
    }

    public CipherSuiteEnum getDekCipherSuiteEnum() {
        return CipherSuiteEnum.fromId(this.dekCipherSuite);
    }

    /**
     * A null argument throws NullPointerException, since getId is called on it.
     */
    public void setDekCipherSuiteEnum(CipherSuiteEnum cipherSuiteEnum) {
        this.dekCipherSuite = cipherSuiteEnum.getId();
    }



}
