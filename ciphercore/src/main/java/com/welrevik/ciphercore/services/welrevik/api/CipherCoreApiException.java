/*
 * Unchecked exception for the cipher core API that carries only a message string.
 */
package com.welrevik.ciphercore.services.welrevik.api;

public class CipherCoreApiException extends RuntimeException {
	private static final long serialVersionUID = -7286718881114486267L;

	public CipherCoreApiException(String message) {
		super(message);
	}
}
