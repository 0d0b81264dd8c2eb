/*
 * Holds the process-wide settings as one Properties instance, created lazily the first time
 * getInstance touches the holder class. Construction loads the welrevik.properties resource when
 * present. It then lets the WELREVIK_APPSECRET environment variable replace the app secret and
 * fills in security partition and role defaults; that order makes the environment win over the
 * file and makes defaults apply only to absent keys. Static getters parse typed values with
 * fallbacks, and setters change the shared instance for every caller. Three getters can layer a
 * caller's map over the stored values.
 */
package com.welrevik.ciphercore.config;

import com.welrevik.ciphercore.crypto.WelrevikDefaultConstants;
import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.commons.utility.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

public class WelrevikConfiguration extends Properties implements WelrevikDefaultConstants {

    private static final long serialVersionUID = -4977506199354966375L;
    
    private static final String CONFIG_RESOURCE = "welrevik.properties";
    /**
     * Set when reading the resource fails so later getInstance calls rethrow it; cleared at the
     * end of a successful construction.
     */
    private static CipherCoreException CONFIG_ERROR;

    /**
     * The JVM initialises this nested class on first access to INSTANCE, which makes creation lazy
     * and run once without explicit locking.
     */
    private static class ConfigHolder {
        private static final WelrevikConfiguration INSTANCE = new WelrevikConfiguration();
    }

    /**
     * Gets configuration from "welrevik.properties" file if it is present,
     * then applies the environment app secret and default parameters
     */
    private WelrevikConfiguration() {
        // During the holder's own initialisation INSTANCE still reads null, so this only stops a
        // second construction, such as a reflective one, after the singleton exists.
        if (ConfigHolder.INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }

        try (InputStream in = ResourceUtil.getResourceAsStream(getClass(), CONFIG_RESOURCE)) {
            // A missing resource is not an error; the instance then holds only the environment
            // secret and the defaults.
            if (in != null) {
                super.load(in);
            }
        } catch (IOException e) {
            CONFIG_ERROR = new CipherCoreException(String.format("Unable to read %s", CONFIG_RESOURCE), e);
            // Thrown from the holder's static initialiser, the first failure reaches the caller
            // wrapped in ExceptionInInitializerError; later calls stop at the CONFIG_ERROR check
            // in getInstance.
            throw CONFIG_ERROR;
        }

        overrideAppSecretFromEnvironmentIfSet();
        setDefaultParameters();

        CONFIG_ERROR = null;
    }

    public static WelrevikConfiguration getInstance() {
        // This check must come first because, after a failed initialisation, touching the holder
        // again would raise NoClassDefFoundError instead of the stored error.
        if (CONFIG_ERROR != null) {
            throw CONFIG_ERROR;
        }

        return ConfigHolder.INSTANCE;
    }
    
    private void overrideAppSecretFromEnvironmentIfSet() {
    	// environment variable name is the key in upper case with dots replaced by underscores
    	String appSecretVariable = ConfigurationParameter.APP_SECRET.getConfigurationKey().toUpperCase().replace(".", "_");
    	String environmentAppSecret = System.getenv(appSecretVariable);
    	if (environmentAppSecret != null) {
    		setConfiguration(ConfigurationParameter.APP_SECRET, environmentAppSecret);
    	}
    }

    private void setDefaultParameters() {
    	ensureParameterWithDefault(ConfigurationParameter.SECURITY_PARTITION, DEFAULT_SEC_PART_ID);
    	ensureParameterWithDefault(ConfigurationParameter.AS_ROLE, DEFAULT_ROLE_ID);
    }

	private void ensureParameterWithDefault(ConfigurationParameter parameter, String defaultValue) {
		// Only absent keys get the default, so a value from the file or the environment is kept,
		// even an empty one.
		if (!getConfiguration(parameter).isPresent()) {
			setConfiguration(parameter, defaultValue);
		}
	}

    private static Properties getMergedProperties(Map<?, ?> propertiesToMerge) {
        Properties mergedProperties = new Properties();
        // Stored settings go in first and the caller's entries second, so an override wins on the
        // same key; a null map leaves a plain copy of the stored values.
        mergedProperties.putAll(WelrevikConfiguration.getInstance());
        if (propertiesToMerge != null) {
        	mergedProperties.putAll(propertiesToMerge);
		}
        
        return mergedProperties;
    }
    
	private static Optional<String> getValueFromMergedProperties(ConfigurationParameter parameter,
			Map<?, ?> propertiesToMerge) {

		// Properties.getProperty ignores non-String values, so an override mapped to, say, an
		// Integer reads as absent and the caller's fallback applies.
		String value = getMergedProperties(propertiesToMerge).getProperty(parameter.getConfigurationKey());
		return Optional.ofNullable(value);
	}

    public Optional<String> getConfiguration(ConfigurationParameter parameter) {
        String configurationKey = parameter.getConfigurationKey();
        // Absent keys give an empty Optional rather than null; the defaults chain of Properties is
        // consulted too, but the implicit no-argument super constructor sets none.
        return Optional.ofNullable(super.getProperty(configurationKey));
    }

    public String getConfiguration(ConfigurationParameter parameter, String defaultValue) {
    	return getConfiguration(parameter).orElse(defaultValue);
	}

    /**
     * Returns the previous value for the key, or null when there was none.
     */
    public synchronized Object setConfiguration(ConfigurationParameter parameter, String value) {
        String configurationKey = parameter.getConfigurationKey();
        return super.setProperty(configurationKey, value);
    }

    public Optional<Boolean> getBooleanConfiguration(ConfigurationParameter parameter) {
    	Optional<String> configurationString = getConfiguration(parameter);
    	// parseBoolean yields true only for "true" in any letter case; "yes" or "1" read as false,
    	// not as missing.
    	return configurationString.map(Boolean::parseBoolean);
	}

    public Boolean getBooleanConfiguration(ConfigurationParameter parameter, boolean defaultValue) {
    	return getBooleanConfiguration(parameter).orElse(defaultValue);
	}

    public synchronized Object setBooleanConfiguration(ConfigurationParameter parameter, boolean value) {
    	String configurationString = Boolean.toString(value);
    	return setConfiguration(parameter, configurationString);
	}

    public int getIntConfiguration(ConfigurationParameter parameter, int defaultValue) {
		// A non-numeric value such as "20x" makes parseInt throw NumberFormatException instead of
		// falling back to the default.
		return getConfiguration(parameter).map(Integer::parseInt).orElse(defaultValue);
	}

    public static boolean getBindRow() {
    	return getInstance().getBooleanConfiguration(ConfigurationParameter.BIND_ROW, DEFAULT_BIND_ROW);
	}

    public static void setBindRow(boolean bindRow) {
    	getInstance().setBooleanConfiguration(ConfigurationParameter.BIND_ROW, bindRow);
	}

    public static boolean getAllowNulls() {
    	return getInstance().getBooleanConfiguration(ConfigurationParameter.ALLOW_NULLS, DEFAULT_ALLOW_NULLS);
    }

    public static MigrationPolicy getMigrationPolicy() {
    	Optional<String> migrationPolicyString = getInstance().getConfiguration(ConfigurationParameter.MIGRATION_POLICY);
		// valueOf matches constant names exactly, so "ReadOld" works while "readold" throws
		// IllegalArgumentException; only an absent key gives the inherited default.
		return migrationPolicyString.map(MigrationPolicy::valueOf).orElse(DEFAULT_MIGRATION_POLICY);
	}

    public static int getMigrationLimit() {
    	// Unset means a limit of 20.
    	return getInstance().getIntConfiguration(ConfigurationParameter.MIGRATION_LIMIT, DEFAULT_MIGRATION_LIMIT);
	}
    
    public String getApiUrl() {
    	Optional<String> apiUrlString = getInstance().getConfiguration(ConfigurationParameter.API_URL);
    	return apiUrlString.orElse(DEFAULT_API_URL);
    }

    public static WelrevikMode getMode() {
    	Optional<String> modeString = getInstance().getConfiguration(ConfigurationParameter.MODE);
		// Same exact-name rule as the migration policy: only "Enterprise" or "Cloud" parse.
		return modeString.map(WelrevikMode::valueOf).orElse(DEFAULT_MODE);
    }
    
    public static Optional<String> getAppSecret() {
    	return getInstance().getConfiguration(ConfigurationParameter.APP_SECRET);
    }
    
	public static Optional<String> getAppSecret(Map<?, ?> overrideProperties) {
    	// Unlike getAppSecret(), entries in overrideProperties take precedence over the stored
    	// secret.
    	return getValueFromMergedProperties(ConfigurationParameter.APP_SECRET, overrideProperties);
    }
    
    public static void setAppSecret(String appSecret) {
    	getInstance().setConfiguration(ConfigurationParameter.APP_SECRET, appSecret);
	}
    
    public static String getSecurePrefix() {
    	return getInstance().getConfiguration(ConfigurationParameter.SECURE_PREFIX).orElse(DEFAULT_SECURE_PREFIX);
	}
    
    public static String getSecureSearchPrefix() {
    	return getInstance().getConfiguration(ConfigurationParameter.SECURE_SEARCH_PREFIX).orElse(DEFAULT_SECURE_SEARCH_PREFIX);
	}

    // Security partition may be overridden by the given properties
    public static String getSecurityPartition(Map<?, ?> overrideProperties) {
    	return getValueFromMergedProperties(ConfigurationParameter.SECURITY_PARTITION, overrideProperties).orElse(DEFAULT_SEC_PART_ID);
    }
    
    public static void setSecurityPartition(String securityPartition) {
    	getInstance().setConfiguration(ConfigurationParameter.SECURITY_PARTITION, securityPartition);
	}
    
    // AsRole may be overridden by the given properties
    public static String getAsRole(Map<?, ?> overrideProperties) {
    	return getValueFromMergedProperties(ConfigurationParameter.AS_ROLE, overrideProperties).orElse(DEFAULT_ROLE_ID);
    }

    public static void setAsRole(String asRole) {
    	getInstance().setConfiguration(ConfigurationParameter.AS_ROLE, asRole);
	}

    public static int getReportEventEveryXBytes() {
    	// Zero is returned when nothing is configured.
    	return getInstance().getIntConfiguration(ConfigurationParameter.REPORT_EVENT_EVERY_X_BYTES, DEFAULT_REPORT_EVENT_EVERY_X_BYTES);
    }

    public static void setReportEventEveryXBytes(int reportEventEveryXBytes) {
    	// Stored as a decimal string so getIntConfiguration can parse it back.
    	getInstance().setConfiguration(ConfigurationParameter.REPORT_EVENT_EVERY_X_BYTES, Integer.toString(reportEventEveryXBytes));
	}
    
    public static boolean getFipsMode() {
    	// FIPS mode stays off unless the value parses as true.
    	return getInstance().getBooleanConfiguration(ConfigurationParameter.FIPS_MODE, DEFAULT_FIPS_MODE);
    }
}
