/*
 * Holds one fixed default endpoint URI shared as a static constant.
 */
package com.welrevik.ciphercore.services.welrevik.api;

public class WelrevikApiConstants {

    /**
     * Private, so the class cannot be instantiated.
     */
    private WelrevikApiConstants(){}

    public static final String DEFAULT_ENDPOINT_URI = "https://api.vendor.example";

}
