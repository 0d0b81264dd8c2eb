/*
 * Holds the feature key under which a license stores its records-per-second limit.
 */
package com.welrevik.ciphercore.license;

public interface ProductFeatureNames {
    String RECORDS_PER_SECOND = "RecsPS";
}
