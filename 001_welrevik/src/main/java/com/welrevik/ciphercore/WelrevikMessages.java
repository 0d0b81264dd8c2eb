package com.welrevik.ciphercore;

/**
 * Holds message text only; the private constructor keeps it from being instantiated.
 */
public class WelrevikMessages {
	public static final String CONTACT_WELREVIK_SUPPORT = "Please contact support@examplecorp.example";
	public static final String UNSUPPORTED_OPERATION = "Please report this use-case to Examplecorp.";
	
	private WelrevikMessages() {}

}
