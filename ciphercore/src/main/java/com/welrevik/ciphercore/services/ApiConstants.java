/*
 * Shared names and numbers for signed API requests: header names, the auth scheme, the HMAC
 * algorithm, the nonce size, key-version markers and the key cache lifetime.
 */
package com.welrevik.ciphercore.services;

import com.welrevik.commons.FundamentalConstants;

public interface ApiConstants extends FundamentalConstants {
	
	String REQUEST_TYPE_HEADER_NAME = "Content-Type";
	String RESPONSE_TYPE_HEADER_NAME = "Accept";
	String AUTHORIZATION_HEADER_NAME = "Authorization";
	String AUTH_SCHEME = "WELREVIK";
	String TIMESTAMP_HEADER_NAME = "Date";
	String HASH_ALGORITHM = "HmacSHA256";
	
	int NONCE_SIZE_BYTES = 16;
	
	int SEC_VERSION = 2;
	int ALL_KEYS_VERSION = 2147483647;
	int LATEST_KEY_VERSION = 2147483646;
	
	// reserved secPart versions
	int RESERVED_SEC_PART_COUNT = 20;
	/**
	 * With 20 reserved, this is 2147483627, so the reserved range runs from 2147483628 to
	 * 2147483647 and holds TOKENIZATION_KEY_VERSION, LATEST_KEY_VERSION and ALL_KEYS_VERSION.
	 */
	int MAX_SEC_PART_VERSION = Integer.MAX_VALUE - RESERVED_SEC_PART_COUNT;
	int TOKENIZATION_KEY_VERSION = Integer.MAX_VALUE - RESERVED_SEC_PART_COUNT + 1;
	
	String SYSTEM_RESERVED_ID = "__sys";
	
	int KEY_CACHE_EXPIRE_MINUTES = 30;
	
}
