/*
 * Rebuilds a URL without its port and fragment, keeping the scheme, user info, host, path and
 * query.
 */
package com.welrevik.commons.utility;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class URLUtil {

	private URLUtil() {}
	
	public static URL strippedURLForUrl(URL url) throws MalformedURLException {
		URL strippedUrl = url;
		
		try {
			URI uri = url.toURI();
			URI strippedUri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), -1, uri.getPath(), uri.getQuery(), null);
			strippedUrl = strippedUri.toURL();
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
		
		return strippedUrl;
	}
}
