/*
 * Names each setting and the fixed property key WelrevikConfiguration uses to store and read it,
 * whether the value came from welrevik.properties, a setter or an override map.
 */
package com.welrevik.ciphercore.config;

public enum ConfigurationParameter {
    MODE("welrevik.mode"),
    API_URL("welrevik.apiUrl"),
    /**
     * Its key also yields the environment variable WELREVIK_APPSECRET, which replaces any file
     * value.
     */
    APP_SECRET("welrevik.appSecret"),
    SECURE_PREFIX("welrevik.securePrefix"),
    SECURE_SEARCH_PREFIX("welrevik.secureSearchPrefix"),
    BIND_ROW("welrevik.bindRow"),
    ALLOW_NULLS("welrevik.allowNullsInSecureFields"),
    MIGRATION_POLICY("welrevik.cipherdb.migrationPolicy"),
    MIGRATION_LIMIT("welrevik.cipherdb.migrationLimit"),
    SECURITY_PARTITION("welrevik.cipherdb.securityPartition"),
    AS_ROLE("welrevik.cipherdb.asRole"),
    REPORT_EVENT_EVERY_X_BYTES("welrevik.cipherstor.reportEventEveryXBytes"),
    FIPS_MODE("welrevik.fipsMode");
    
    private String configurationKey;

    private ConfigurationParameter(String configurationKey) {
        this.configurationKey = configurationKey;
    }

    public String getConfigurationKey() {
        return configurationKey;
    }
}
