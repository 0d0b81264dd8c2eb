/*
 * A licence whose validity period ended in the past must make checkValidity throw
 * CipherCoreException.
 */
package com.welrevik.ciphercore.license;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrevik.ciphercore.errorhandling.CipherCoreException;

import org.junit.jupiter.api.Test;

class LicenseUtilTest {

	@Test
	void expiredLicenseIsRefused() {
		License license = new License();
		license.Validity = new Validity();
		license.Validity.StartTime = "2015-01-01T00:00:00Z";
		license.Validity.ExpiryTime = "2016-01-01T00:00:00";
		assertThrows(CipherCoreException.class, () -> LicenseUtil.checkValidity(license));
	}
}
