/*
 * Cell attribute masks: NONE is zero and each other value is one bit, so masks combine by OR.
 */
package com.welrevik.ciphercore.headers;

public enum HeaderCellAttributes {

    NONE(0x00),
    COMPRESSED(0x01),
    SHARED(0x80),
    MAX(0x1000);

    private int mask;

    HeaderCellAttributes(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return this.mask;
    }


}
