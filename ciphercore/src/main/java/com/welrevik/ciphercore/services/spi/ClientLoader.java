/*
 * Finds and initialises a service-provider implementation of a client interface. The generic
 * method walks every implementation that ServiceLoader discovers for the requested type. It asks
 * each one to initialise itself with the shared configuration, optional overrides and agent type,
 * and returns the first that reports it is ready. The four key and license methods only fix the
 * type argument, and the variants without overrides pass null for the override map.
 */
package com.welrevik.ciphercore.services.spi;

import com.welrevik.ciphercore.config.WelrevikConfiguration;
import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.services.ConfigurableClient;

import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

public interface ClientLoader {

    /**
     * Result is the first ready client, an empty Optional when none is ready and none threw, or
     * the last CipherCoreException thrown when none is ready. Example: providers A (returns
     * false), B (throws) and C (ready) yield C; if A throws and B returns false, A's exception is
     * thrown. Exceptions other than CipherCoreException are not caught, so they end the search at
     * once.
     */
    static <T extends ConfigurableClient> Optional<T> clientWithConfigurationTypeAndOverrides(
            final WelrevikConfiguration configuration,
            final Class<T> klass,
            final Map<?, ?> overrideProperties,
            final String agentType
    ) {
        CipherCoreException bubbleIfNotFound = null;
        // ServiceLoader instantiates each provider lazily as the loop advances, so providers after
        // the first ready one are never created.
        for (final T client : ServiceLoader.load(klass)) {

            try {
                final boolean ready = client.initWithConfiguration(configuration, overrideProperties, agentType);
                if (!ready)
                // some clients may not be configured to service our needs for many reasons;
                    // try the next one we find instead of returning here
                    continue;

                return Optional.of(client);

            } catch (final CipherCoreException ex) {

                // A misconfigured client may throw an exception; remember it and keep
                // looking, so that a correctly configured implementation later in the
                // result set is still found. The exception is only rethrown if no
                // client ends up ready.
                bubbleIfNotFound = ex;
            }

        }

        // we found no ready instances yet but did encounter exceptions:
        if (bubbleIfNotFound != null) {
            // Only the most recent failure survives here, because each catch overwrote the one
            // before.
            throw bubbleIfNotFound;
        }
        // no service clients ready and no service clients reported any errors
        // during their configuration/init.
        return Optional.empty();
    }

    static Optional<KeyClient> keyClientWithConfiguration(final WelrevikConfiguration configuration, final String agentType) {
        return clientWithConfigurationTypeAndOverrides(configuration, KeyClient.class, null, agentType);
    }

    static Optional<KeyClient> keyClientWithConfigurationAndOverrides(
            final WelrevikConfiguration configuration,
            final Map<?, ?> overrideProperties,
            final String agentType
    ) {
        return clientWithConfigurationTypeAndOverrides(configuration, KeyClient.class, overrideProperties, agentType);
    }


    static Optional<LicenseClient> licenseClientWithConfiguration(final WelrevikConfiguration configuration, final String agentType) {
        return clientWithConfigurationTypeAndOverrides(configuration, LicenseClient.class, null, agentType);
    }

    static Optional<LicenseClient> licenseClientWithConfigurationAndOverrides(
            final WelrevikConfiguration configuration,
            final Map<?, ?> overrideProperties,
            final String agentType
    ) {
        return clientWithConfigurationTypeAndOverrides(configuration, LicenseClient.class, overrideProperties, agentType);
    }
}
