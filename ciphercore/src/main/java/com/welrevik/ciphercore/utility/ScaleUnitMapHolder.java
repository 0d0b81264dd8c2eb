/*
 * Maps five BCL time-span scales to TimeUnit values so stored durations can be converted. Any
 * other scale has no entry, and looking it up returns null.
 */
package com.welrevik.ciphercore.utility;

import bcl.Bcl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class ScaleUnitMapHolder {
    static final Map<Bcl.DateTime.TimeSpanScale, TimeUnit> SCALE_TO_UNIT_MAP = new HashMap<>();

    static {
        SCALE_TO_UNIT_MAP.put(Bcl.DateTime.TimeSpanScale.MILLISECONDS, TimeUnit.MILLISECONDS);
        SCALE_TO_UNIT_MAP.put(Bcl.DateTime.TimeSpanScale.SECONDS, TimeUnit.SECONDS);
        SCALE_TO_UNIT_MAP.put(Bcl.DateTime.TimeSpanScale.MINUTES, TimeUnit.MINUTES);
        SCALE_TO_UNIT_MAP.put(Bcl.DateTime.TimeSpanScale.HOURS, TimeUnit.HOURS);
        SCALE_TO_UNIT_MAP.put(Bcl.DateTime.TimeSpanScale.DAYS, TimeUnit.DAYS);
    }
}
