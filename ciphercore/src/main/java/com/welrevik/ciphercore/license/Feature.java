/*
 * Plain data holder pairing a license feature name with its value, both as strings.
 */
package com.welrevik.ciphercore.license;

public class Feature {
    public String Feature;
    public String Value;
}
