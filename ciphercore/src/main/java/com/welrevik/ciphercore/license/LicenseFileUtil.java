/*
 * Picks the license entry that applies to the database product and derives a records-per-second
 * limit and expiry checks from it. The rate lookup and the renewal check both depend on that
 * single entry, but the file-wide validity check looks at every entry.
 */
package com.welrevik.ciphercore.license;

import bcl.Bcl;

import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.license.LicenseFile.License;
import com.welrevik.ciphercore.license.LicenseFile.LicenseFileV2;
import com.welrevik.ciphercore.license.LicenseFile.LicensedProduct;
import com.welrevik.ciphercore.license.LicenseFile.ProductFeature;
import com.welrevik.ciphercore.utility.DateUtil;

import java.util.Date;
import java.util.Optional;

public interface LicenseFileUtil {
    static Optional<License> getCipherDbLicenseFromLicense(LicenseFileV2 license) {
        // An entry named CipherDb or Any matches. findFirst keeps list order even on a parallel
        // stream, so an Any entry listed before a CipherDb entry wins.
        return license.getLicensesList().parallelStream()
                .filter(l -> ProductNames.CIPHER_DB.equals(l.getProduct().getName()) || ProductNames.ANY.equals(l.getProduct().getName()))
                .findFirst();
    }

    static Optional<Long> rpsForLicense(LicenseFileV2 license) {
        // The result is empty when no entry matches or the entry has no RecsPS feature. A value of
        // "250" gives 250L, and a non-numeric value makes parseLong throw NumberFormatException.
        return getCipherDbLicenseFromLicense(license).map(License::getProduct).map(LicensedProduct::getFeaturesList)
                .flatMap(features -> features.parallelStream().filter(feature -> ProductFeatureNames.RECORDS_PER_SECOND.equals(feature.getFeature())).findFirst())
                .map(ProductFeature::getValue).map(Long::parseLong);
    }

    static boolean needsNewLicense(LicenseFileV2 license) {
        // No matching entry counts as needing a new license.
        return getCipherDbLicenseFromLicense(license).map(LicenseFileUtil::isExpiredLicense).orElse(true);
    }

    static boolean isExpiredLicense(License license) {
        Bcl.DateTime expiryTime = license.getValidity().getExpiryTime();

        Date expiryDate = DateUtil.bclDateToDate(expiryTime);
        // before is strict, so an expiry exactly equal to now is not yet expired.
        return expiryDate.before(new Date());
    }

    static void checkLicenseFileValid(LicenseFileV2 licenseFile) {
        // Every entry is checked whatever its product, and the first expired one stops the loop
        // with an exception.
        for (License license : licenseFile.getLicensesList()) {
            checkLicense(license);
        }
    }

    static void checkLicense(License license) {
        if(isExpiredLicense(license)) {
            Date startDate = DateUtil.bclDateToDate(license.getValidity().getStartTime());
            Date expiryDate = DateUtil.bclDateToDate(license.getValidity().getExpiryTime());
            throw new CipherCoreException(String.format("Your license has expired. License is valid from %s to %s but it is %s right now. Please contact sales@licensing.example for an updated license.", startDate, expiryDate, new Date()));
        }
    }
}
