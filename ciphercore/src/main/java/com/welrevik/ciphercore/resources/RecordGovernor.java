/*
 * Throttles record processing to the licensed records-per-second rate and blocks callers until the
 * token bucket holds enough tokens.
 */
package com.welrevik.ciphercore.resources;

import com.welrevik.ciphercore.license.LicenseFileUtil;
import com.welrevik.ciphercore.services.spi.LicenseClient;

import java.util.Optional;

public class RecordGovernor {
    private static final long DEFAULT_RPS = 5L;
    private final Optional<LicenseClient> licenseClient;
    private final TokenBucket tokenBucket;

    public RecordGovernor(Optional<LicenseClient> licenseClient) {
        this.licenseClient = licenseClient;
        // The rate falls back to 5 when there is no client or the license has no matching entry or
        // RecsPS feature.
        long recordsPerSecond = this.licenseClient.map(LicenseClient::loadSignedLicense).flatMap(LicenseFileUtil::rpsForLicense).orElse(DEFAULT_RPS);
        // token bucket w/ burst & bucket size of <recordsPerSecond> tokens added at the same rate of <recordsPerSecond>/s
        tokenBucket = new TokenBucket(recordsPerSecond, recordsPerSecond);
    }

    /**
     * The bucket size equals the rate, so with a rate of 100, a request for 150 records throws
     * IllegalArgumentException.
     */
    public void proceedAfterConsuming(long records) {
        tokenBucket.proceedAfterConsuming(records);
    }
}
