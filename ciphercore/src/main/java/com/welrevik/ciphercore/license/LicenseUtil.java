/*
 * Decrypts a license blob and checks whether a license is present and still in date. deserialize
 * reads a cipher header checked against a magic prefix, unwraps the data key with the app master
 * key, then decrypts the rest of the stream with that data key and maps the plaintext JSON to a
 * License. needsNewLicense, isExpired and checkValidity judge a license against the current clock,
 * and treat a missing license or missing validity as expired.
 */
package com.welrevik.ciphercore.license;

import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.headers.CipherHeader;
import com.welrevik.ciphercore.headers.DekInfo;
import com.welrevik.ciphercore.utility.AESUtil;
import com.welrevik.commons.utility.ByteUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.time.Instant;

public interface LicenseUtil {
    public static boolean needsNewLicense(License cachedLicense) {
        if (cachedLicense == null)
            return true;
        return isExpired(cachedLicense);
    }

    public static boolean isExpired(License lic) {
        if (lic == null || lic.Validity == null)
            return true;
        // The expiry string is parsed again on each call, and the comparison uses the current
        // clock.
        return Instant.now().isAfter(lic.Validity.getExpiryTime());
    }

    public static void checkValidity(License lic) {
        if(lic == null) {
            throw new CipherCoreException("Missing license");
        }
        // The null check on Validity protects the message below, which reads the raw StartTime and
        // ExpiryTime strings.
        if(LicenseUtil.isExpired(lic) && lic.Validity != null) {
            throw new CipherCoreException(String.format("Your license has expired. License is valid from %s to %s but it is %s right now. Please contact sales@licensing.example for an updated license.", lic.Validity.StartTime, lic.Validity.ExpiryTime, Instant.now()));
        }
    }

    public static License deserialize(InputStream serializedStream, byte[] appMasterKeyBytes) throws IOException, GeneralSecurityException {
        CipherHeader ch = CipherHeader.deserializeWithMagicHeader(serializedStream);
        // Everything after the header is taken as license ciphertext, so the header read must
        // leave the stream just past the header.
        byte[] cipherBytes = ByteUtil.toByteArray(serializedStream);
        // Decrypt the DEK
        DekInfo dekInfo  = ch.getDekInfo();
        // The data key is stored encrypted in the header with its own IV and is unwrapped before
        // the body can be read.
        byte[] dekBytes = AESUtil.decryptBytes(appMasterKeyBytes, dekInfo.getDekIV().array(),null, dekInfo.getDekEnc().array(), false);
        byte[] licenseBytes = AESUtil.decryptBytes(dekBytes, ch.getIV().array(), null, cipherBytes, false);
        ObjectMapper om = new ObjectMapper();
        // Jackson maps JSON keys onto the public fields by their exact capitalised names, such as
        // Version and LicenseId.
        return om.readValue(licenseBytes, 0, licenseBytes.length, License.class);
    }
}
