/*
 * Holds the app id, nonce and signature that make up the Authorization header value and packs them
 * into one string.
 */
package com.welrevik.ciphercore.services;

import javax.xml.bind.DatatypeConverter;

public class WelrevikAuthHttpHeader {
	
	private final int appId;
	private final byte[] nonce;
	/**
	 * Not final, because it is filled in after construction, once the signed bytes are known.
	 */
	private byte[] signature;
	
	public WelrevikAuthHttpHeader(int appId, byte[] nonce) {
		this.appId = appId;
		this.nonce = nonce;
	}
	
	public byte[] getSignature() {
		return signature;
	}
	
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
	
	public int getAppId() {
		return appId;
	}
	
	public byte[] getNonce() {
		return nonce;
	}
	
	/**
	 * The signature must be set before this is called; the value has the form "WELREVIK
	 * <appId>:<base64 nonce>:<base64 signature>".
	 */
	public String packToAuthorizationHeader() {
		
		// A 16-byte nonce encodes to 24 base64 characters that end in ==.
		final String nonceBase64String = DatatypeConverter.printBase64Binary(nonce);
		final String signatureBase64String = DatatypeConverter.printBase64Binary(signature);
		return String.format("%s %d:%s:%s", ApiConstants.AUTH_SCHEME, appId, nonceBase64String, signatureBase64String);
	}
	
}
