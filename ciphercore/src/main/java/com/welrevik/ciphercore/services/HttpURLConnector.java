/*
 * Resolves request URIs against one fixed endpoint and opens HTTP connections to the results.
 */
package com.welrevik.ciphercore.services;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class HttpURLConnector {
	
	private final URI endpointUri;
	
	public HttpURLConnector(URI endpointUri) {
		this.endpointUri = endpointUri;
	}

	public HttpURLConnection connectionForUri(URI requestUri) throws IOException {
		URL requestUrl = getUrlForUri(requestUri);
		return (HttpURLConnection) requestUrl.openConnection();
	}
	
	public URL getUrlForUri(URI requestUri) throws MalformedURLException {
		return endpointUri.resolve(requestUri).toURL();
	}
	
}
