/*
 * Base for API clients that hold a shared RestClient, AppSecret and agent type.
 * initWithConfiguration fills these from configuration. The no-argument constructor leaves them
 * null until it is called.
 */
package com.welrevik.ciphercore.services.welrevik.api;

import com.welrevik.ciphercore.config.WelrevikConfiguration;
import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.services.ConfigurableClient;
import com.welrevik.ciphercore.services.RestClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public abstract class ClientImpl implements ConfigurableClient {
	
	protected RestClient restClient;
	protected AppSecret appSecret;
	protected String agentType;
	
    public ClientImpl() {}

	public ClientImpl(RestClient restClient, AppSecret appSecret, String agentType) {
		this.restClient = restClient;
		this.appSecret = appSecret;
		this.agentType = agentType;
	}
	
	@Override
	public boolean initWithConfiguration(WelrevikConfiguration configuration, Map<?,?> overrideProperties, String agentType) {
		URI endpointUri = null;
		try {
			String endpointString = configuration.getApiUrl();
			endpointUri = new URI(endpointString);
			if (!"https".equals(endpointUri.getScheme())) {
				// Thrown inside the try so that the same catch wraps it along with the parse
				// errors.
				throw new URISyntaxException(endpointString, "Must be a valid URI starting with https://");
			}
		} catch (URISyntaxException e) {
			throw new CipherCoreException("problem with endpoint URI", e);
		}
		// Set before the secret is parsed, so a bad secret still leaves restClient and agentType
		// replaced.
		restClient = new RestClient(endpointUri);
		this.agentType = agentType;
		try {
			// A missing secret becomes an IllegalArgumentException, which the catch below rewraps
			// together with the decode and validation failures.
			String myAppSecret = WelrevikConfiguration.getAppSecret(overrideProperties)
					.orElseThrow(() -> new IllegalArgumentException("missing appSecret"));
			appSecret = AppSecret.deserialize(myAppSecret);
			// Success returns true and every failure throws, so false is never returned.
			return true;
		} catch (Exception e) {
			throw new CipherCoreException("Unable to parse the welrevik.appSecret found inside your application's welrevik.properties "
					+ "file. Please double check that you have correctly copy-pasted the field from https://my.welrevik.com.", e);
		}
	}
}
