/*
 * Tests payload attribute flags with a bit mask.
 */
package com.welrevik.ciphercore.securedataformat;

import com.welrevik.ciphercore.securedataformat.SecureMessage.PayloadAttributes;

interface PayloadAttributesUtil {

    public static boolean hasPayloadAttribute(PayloadAttributes payloadAttribs, PayloadAttributes payloadAttribute) {
        // This is true only when every bit of the wanted attribute is set, so 3 & 2 == 2 matches
        // while 1 & 2 does not; an attribute numbered 0 always matches.
        return (payloadAttribs.getNumber() & payloadAttribute.getNumber()) == payloadAttribute.getNumber();
    }

}
