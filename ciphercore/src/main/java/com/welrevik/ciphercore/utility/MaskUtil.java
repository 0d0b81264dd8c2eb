/*
 * Masks a string using a short pattern made of one non-digit mask character and a count of
 * characters left visible; which side the character is on decides whether the visible part is the
 * end or the start.
 */
package com.welrevik.ciphercore.utility;

import com.welrevik.ciphercore.errorhandling.CipherCoreException;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface MaskUtil {

    static String maskString(String value, String mask) {
        final Matcher startMask = Pattern.compile("^(\\D)(\\d+)$").matcher(mask);
        final Matcher endMask = Pattern.compile("^(\\d+)(\\D)$").matcher(mask);

        String notMaskedCharacters;
        String maskCharacters;
        String maskCharacter;
        int notMasked;
        int maskCount;

        // Mask character first, e.g. "*4": mask all but the last 4 characters
        if (startMask.matches()) {
            maskCharacter = startMask.group(1).substring(0, 1);
            notMasked = Integer.parseInt(startMask.group(2));
            // Example: "1234567890" with "*4" gives maskCount 6 and "******7890"; a value shorter
            // than the count gives maskCount 0 and is returned unchanged.
            maskCount = Math.max(0, value.length() - notMasked);
            maskCharacters = String.join("", Collections.nCopies(maskCount, maskCharacter));
            notMaskedCharacters = value.substring(maskCount);
            return maskCharacters.concat(notMaskedCharacters);
        }

        // Count first, e.g. "4*": mask all but the first 4 characters
        if (endMask.matches()) {
            // min keeps the substring in range: "ab" with "4#" stays "ab", while "1234567890" with
            // "4#" gives "1234######".
            notMasked = Math.min(value.length(), Integer.parseInt(endMask.group(1)));
            maskCharacter = endMask.group(2).substring(0, 1);
            maskCount = Math.max(0, value.length() - notMasked);
            notMaskedCharacters = value.substring(0, notMasked);
            maskCharacters = String.join("", Collections.nCopies(maskCount, maskCharacter));
            return notMaskedCharacters.concat(maskCharacters);
        }

        // Masks with more than one mask character or none, such as "**4" or "12", match neither
        // pattern and end up here.
        throw new CipherCoreException(String.format("Invalid mask: %s", mask));
    }
}
