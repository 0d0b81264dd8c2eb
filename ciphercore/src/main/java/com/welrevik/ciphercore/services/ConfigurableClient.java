/*
 * A single-method contract for clients that set themselves up from configuration, override
 * properties and an agent type.
 */
package com.welrevik.ciphercore.services;

import com.welrevik.ciphercore.config.WelrevikConfiguration;

import java.util.Map;

@FunctionalInterface
public interface ConfigurableClient {
	boolean initWithConfiguration(WelrevikConfiguration configuration,
			Map<?, ?> overrideProperties,
			String agentType);
}
