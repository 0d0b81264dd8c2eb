/*
 * Fetches a signed license from the licenses endpoint and keeps it in a static field shared by all
 * instances. loadSignedLicense fetches again only when no license is held or
 * LicenseUtil.needsNewLicense says so.
 */
package com.welrevik.ciphercore.services.welrevik.api;

import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.license.License;
import com.welrevik.ciphercore.license.LicenseUtil;
import com.welrevik.ciphercore.services.RestClient;
import com.welrevik.ciphercore.services.spi.LicenseClient;
import com.welrevik.commons.utility.VersionUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseClientImpl extends ClientImpl implements LicenseClient {
	
	private static final Logger LOG = LoggerFactory.getLogger(LicenseClientImpl.class);
	/**
	 * The placeholders are the client version, agent type, host name and CPU count, inserted
	 * without URL encoding.
	 */
	private static final String LICENSE_URI_FORMAT = "/v2/client/licenses?cv=%s&cp=java&at=%s&host=%s&cpus=%s&dcs=0";
	private static License cachedLicense = null;
	
	public LicenseClientImpl() {}
	
	public LicenseClientImpl(RestClient restClient, AppSecret appSecret, String agentType) {
		super(restClient, appSecret, agentType);
	}
	
	protected License loadSignedLicenseFromClient() {
		License license = null;
		try {
			String host = InetAddress.getLocalHost().getHostName();
			int cpus = Runtime.getRuntime().availableProcessors();
			String licenseEndpoint = String.format(LICENSE_URI_FORMAT, VersionUtil.getVersion(), agentType, host, cpus);
			// A host name with characters that a URI does not allow makes this throw, and the
			// failure is reported as "error getting license".
			URI licenseUri = new URI(licenseEndpoint);
			// A GET with a null request media type sends no Content-Type header, and the null body
			// writes nothing.
			HttpURLConnection connection = restClient.makeBinaryHttpRequest("GET",
					licenseUri,
					appSecret.getAppId(),
					null,
					"application/x-welrevik-secjson",
					appSecret.getAppSecretKey(),
					null);
			LOG.debug("LicenseResponse - Code: {} Message: {}",
					connection.getResponseCode(),
					connection.getResponseMessage());
			// Only 200 is accepted; any other code that RestClient lets through, such as a 3xx,
			// throws with the response message.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				license = LicenseUtil.deserialize(connection.getInputStream(), appSecret.getAppSecretKey());
			} else {
				throw new CipherCoreException(connection.getResponseMessage());
			}
		} catch (InvalidKeyException e) {
			throw new CipherCoreException("You need to install the Unlimited Strength Jurisdiction Policy JAR files available from "
					+ "http://www.oracle.com/technetwork/java/javase/downloads/jce8-download-2133166.html.", e);
		} catch (URISyntaxException | GeneralSecurityException | IOException e) {
			throw new CipherCoreException("error getting license", e);
		}
		return license;
	}
	
	@Override
	public synchronized License loadSignedLicense() {
		if (cachedLicense == null || LicenseUtil.needsNewLicense(cachedLicense)) {
			cachedLicense = loadSignedLicenseFromClient();
		}
		return cachedLicense;
	}
}
