package com.welrevik.commons;

/**
 * Holds message text only; classes that show it implement this interface.
 */
public interface WelrevikMessages {
	public static final String CONTACT_WELREVIK_SUPPORT = "Please contact support@examplecorp.example";
	public static final String UNSUPPORTED_OPERATION = "Please report this use-case to Examplecorp.";

}
