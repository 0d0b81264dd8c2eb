/*
 * Service-provider contract for a client that supplies a signed License once configured.
 */
package com.welrevik.ciphercore.services.spi;

import com.welrevik.ciphercore.license.License;
import com.welrevik.ciphercore.services.ConfigurableClient;

public interface LicenseClient extends ConfigurableClient {
    License loadSignedLicense();
}
