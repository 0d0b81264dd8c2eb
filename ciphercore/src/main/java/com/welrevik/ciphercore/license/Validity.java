/*
 * Keeps a license's start and expiry as ISO date strings and turns each into an Instant through
 * DateUtil every time it is read.
 */
package com.welrevik.ciphercore.license;

import com.welrevik.ciphercore.utility.DateUtil;

import java.time.Instant;

public class Validity {

    public String StartTime;
    public String ExpiryTime;

    public Instant getStartInstant() {
        return DateUtil.parseIsoDate(StartTime);
    }

    public Instant getExpiryTime() {
        return DateUtil.parseIsoDate(ExpiryTime);
    }
}
