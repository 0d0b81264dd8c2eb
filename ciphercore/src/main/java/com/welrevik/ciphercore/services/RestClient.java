/*
 * Sends HMAC-signed HTTP requests to one endpoint and retries them on failure. Each attempt builds
 * a fresh connection and sets the Date and Accept headers. It then draws a nonce and signs the
 * method, date, nonce, app id, URL and body with the app secret key. The signature goes into the
 * Authorization header before the body is written. The connector, random source and date formatter
 * are fixed at construction and shared by every call.
 */
package com.welrevik.ciphercore.services;

import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.utility.HmacUtil;
import com.welrevik.commons.utility.URLUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestClient {

    private static final Logger LOG = LoggerFactory.getLogger(RestClient.class);
	private final HttpURLConnector connector;
	private final SecureRandom random;
	private final HttpDateFormatter dateFormatter;
	
	public RestClient(URI endpointUri) {
		this.connector = new HttpURLConnector(endpointUri);
		this.random = new SecureRandom();
		this.dateFormatter = new HttpDateFormatter();
	}
	
	/**
	 * Takes the connector, nonce source and date formatter from the caller instead of building
	 * them from an endpoint URI.
	 */
	public RestClient(HttpURLConnector connector, SecureRandom random, HttpDateFormatter dateFormatter) {
		this.connector = connector;
		this.random = random;
		this.dateFormatter = dateFormatter;
	}
	
	/**
	 * Returns a connection whose response code is already known to be 2xx or 3xx; the caller reads
	 * the response body from it.
	 */
	public HttpURLConnection makeBinaryHttpRequest(
            final String method, final URI requestUri, final int appId, 
            final String requestMediaType, final String responseAcceptedMediaType, 
            final byte[] appSecretKey, final byte[] bodyBytes) throws IOException {
		return buildCryperonAuthRequestWithRetry(method, requestUri, appId, appSecretKey, requestMediaType,
				responseAcceptedMediaType, bodyBytes);
	}
	
	private HttpURLConnection buildCryperonAuthRequestWithRetry(final String method, final URI requestUri, 
            final int appId, final byte[] appSecretKey, final String requestMediaType, 
             final String responseAcceptedMediaType, byte[] bodyBytes) throws IOException {
		// retry with growing delays; client errors (4xx) fail immediately
		int[] retryBackoffMs = { 100, 200, 500, 1000, 5000 };
		HttpURLConnection connection = null;
		for (int i = 0; i < retryBackoffMs.length; i++) {
			try {
				connection = buildCryperonAuthRequest(method,
						requestUri,
						appId,
						appSecretKey,
						requestMediaType,
						responseAcceptedMediaType,
						bodyBytes);
				// Any 2xx or 3xx counts as success. Codes below 200, codes from 500 up and I/O
				// errors fall through to another attempt, and each attempt gets a new date, nonce
				// and signature.
				if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 400) {
					return connection;
				}
				if (connection.getResponseCode() >= 400 && connection.getResponseCode() < 500) {
					// CipherCoreException is unchecked and is not an IOException, so the catch
					// below does not take it and a 4xx ends the loop at once.
					throw new CipherCoreException(String.format("Error code %s. %s",
							connection.getResponseCode(),
							connection.getResponseMessage()));
				}
			} catch (IOException e) {
				LOG.warn("error making request attempt", e);
			}
			LOG.warn("Unable to connect to api server on attempt #{}, Details: {}",
					i + 1,
					connection != null ? connection.getResponseMessage() : "");
			try {
				// The delay follows every failed attempt, the last one too, so five failures wait
				// 100+200+500+1000+5000 = 6800 ms before the method gives up.
				Thread.sleep(retryBackoffMs[i]);
			} catch (InterruptedException e) {
				LOG.error("error while waiting between request attempts", e);
			}
		}
		URL requestUrl = connector.getUrlForUri(requestUri);
		// Only the scheme and host go into the message; the path, port and query are dropped.
		String apiServer = String.format("%s://%s", requestUrl.getProtocol(), requestUrl.getHost());
		throw new CipherCoreException(String.format("Unable to connect to api server(%s). Make sure you have network connectivity.",
				apiServer));
	}
	
	private HttpURLConnection buildCryperonAuthRequest(
            final String method, final URI requestUri, final int appId, 
            final byte[] appSecretKey, final String requestMediaType, 
            final String responseAcceptedMediaType, final byte[] bodyBytes) throws IOException {
		// Both come from the same URI, so the URL that is signed names the same resource the
		// connection opens.
		final URL requestUrl = connector.getUrlForUri(requestUri);
		final HttpURLConnection connection = connector.connectionForUri(requestUri);
		connection.setRequestMethod(method);
		connection.setDoOutput(true);
		if (requestMediaType != null) {
			connection.setRequestProperty(ApiConstants.REQUEST_TYPE_HEADER_NAME, requestMediaType);
		}
		connection.setRequestProperty(ApiConstants.RESPONSE_TYPE_HEADER_NAME, responseAcceptedMediaType);
		// The date is read once and used for both the header and the signature, so the two always
		// match.
		String dateString = dateFormatter.getCurrentDate();
		connection.setRequestProperty(ApiConstants.TIMESTAMP_HEADER_NAME, dateString);
		// generate random nonce
		byte[] nonce = new byte[ApiConstants.NONCE_SIZE_BYTES];
		// A fresh nonce per attempt gives each attempt its own signed bytes, even when the method,
		// date, URI and body repeat.
		random.nextBytes(nonce);
		// calculate signature below
		final WelrevikAuthHttpHeader authHeader = new WelrevikAuthHttpHeader(appId, nonce);
		final URL strippedUrl = URLUtil.strippedURLForUrl(requestUrl);
		// The signature covers the URL as returned by URLUtil.strippedURLForUrl, not requestUrl
		// itself.
		final byte[] allSecFieldsBytes = ApiAuthHelper.concatProtectedFields(method, dateString, nonce, appId, strippedUrl.toString(), bodyBytes);
		LOG.debug("allSecFieldsBytes: {}", DatatypeConverter.printBase64Binary(allSecFieldsBytes));
		byte[] signature = HmacUtil.computeHmacSignature(appSecretKey, allSecFieldsBytes);
		authHeader.setSignature(signature);
		// Request headers must be set before connect(); once connected, HttpURLConnection rejects
		// changes to them.
		connection.setRequestProperty(ApiConstants.AUTHORIZATION_HEADER_NAME, authHeader.packToAuthorizationHeader());
		connection.connect();
		// A null body opens no output stream, so nothing is written.
		if (bodyBytes != null) {
		    // Send request
		    try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
		        wr.write(bodyBytes);
		    }
		}
		return connection;
	}
}
