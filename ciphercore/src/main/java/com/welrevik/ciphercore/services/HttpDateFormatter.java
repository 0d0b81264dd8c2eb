/*
 * Formats the current instant for the Date header that RestClient signs.
 */
package com.welrevik.ciphercore.services;

import com.welrevik.ciphercore.utility.DateUtil;

import java.time.Instant;

public class HttpDateFormatter {
	
	public String getCurrentDate() {
		return DateUtil.formatHttpDate(Instant.now());
	}
}
