package com.welrevik;

import com.welrevik.ciphercore.config.WelrevikConfiguration;
import com.welrevik.ciphercore.license.License;
import com.welrevik.ciphercore.license.Validity;
import com.welrevik.ciphercore.services.spi.LicenseClient;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;

/**
 * Lets the tests begin behind the licence check: an unexpired licence, for the tests alone.
 */
public class TestLicenseClient implements LicenseClient {

	@Override
	public boolean initWithConfiguration(WelrevikConfiguration configuration, Map<?, ?> overrideProperties, String agentType) {
		return true;
	}

	@Override
	public License loadSignedLicense() {
		License license = new License();
		license.Validity = new Validity();
		license.Validity.StartTime = Instant.now().minus(Duration.ofDays(1)).toString();
		license.Validity.ExpiryTime = Instant.now().plus(Duration.ofDays(1)).toString();
		return license;
	}
}
