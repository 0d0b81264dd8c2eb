package com.welrevik;

import com.welrevik.ciphercore.config.ConfigurationParameter;
import com.welrevik.ciphercore.config.WelrevikConfiguration;
import com.welrevik.stub.KeyServiceStub;

/**
 * One in-process stand-in key service per test JVM, as KeyClientImpl caches keys for all
 * instances. The library trusts its certificate and is pointed at its port; the app secret comes
 * from WELREVIK_APPSECRET, which the build sets for both.
 */
final class StandIn {

	static final KeyServiceStub STUB = start();

	private StandIn() {}

	private static KeyServiceStub start() {
		System.setProperty(KeyServiceStub.PORT_PROPERTY, "0");
		System.setProperty(KeyServiceStub.DIR_PROPERTY, "target/welrevik-stub");
		System.setProperty(KeyServiceStub.MASK_ROLES_PROPERTY, "masked");
		try {
			KeyServiceStub stub = KeyServiceStub.start();
			System.setProperty("javax.net.ssl.trustStore", stub.getTrustStore());
			System.setProperty("javax.net.ssl.trustStorePassword", stub.getTrustStorePassword());
			WelrevikConfiguration.getInstance().setConfiguration(ConfigurationParameter.API_URL, stub.getUrl());
			return stub;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(ConfigurationParameter parameter, String value) {
		WelrevikConfiguration.getInstance().setConfiguration(parameter, value);
	}
}
