/*
 * Lets library code report failures with a message, and in the second form a cause, without
 * callers having to declare them.
 */
package com.welrevik.ciphercore.errorhandling;

/**
 * The library's unchecked error.
 */
public class CipherCoreException extends RuntimeException {
	private static final long serialVersionUID = 2870236391560236522L;

	public CipherCoreException(String message) {
		super(message);
	}

	public CipherCoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
