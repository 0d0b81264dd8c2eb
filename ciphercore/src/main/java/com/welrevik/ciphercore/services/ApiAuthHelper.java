/*
 * Builds the byte string that requests are signed over: the HTTP method, date, nonce, app id and
 * URI, joined in this fixed order and followed by the body.
 */
package com.welrevik.ciphercore.services;

import com.welrevik.commons.utility.ByteUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

interface ApiAuthHelper {
	static byte[] concatProtectedFields( String httpMethod, 
										 String date, 
										 byte[] nonce, 
										 int appId, 
										 String uri, 
										 byte[] bodyBytes) {
		
		byte[] httpMethodBytes = httpMethod.getBytes(StandardCharsets.UTF_8);
		byte[] dateBytes = date.getBytes(StandardCharsets.UTF_8);
		// The app id becomes four big-endian bytes, which is ByteBuffer's default order; an app id
		// of 1 gives 00 00 00 01.
		byte[] appIdBytes = ByteBuffer.allocate(4).putInt(appId).array();
		byte[] uriBytes = uri.getBytes(StandardCharsets.UTF_8);
		return ByteUtil.combine(httpMethodBytes, dateBytes, nonce, appIdBytes, uriBytes, bodyBytes);
	}
}
