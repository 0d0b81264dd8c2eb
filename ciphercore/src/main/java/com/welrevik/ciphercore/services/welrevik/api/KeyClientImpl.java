/*
 * Fetches key material from the keys endpoint and caches the responses. fetchKey looks in a static
 * cache keyed by app id, secret key bytes and request. On a miss, fetchKeyFromClient posts the
 * serialized request through RestClient, then decrypts the reply with the app secret key. It then
 * parses the result into a ReadKeyResponse.
 */
package com.welrevik.ciphercore.services.welrevik.api;

import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.keymanagement.ReadKey;
import com.welrevik.ciphercore.keymanagement.ReadKeyResponse;
import com.welrevik.ciphercore.securedataformat.SecureMessageEncryptor;
import com.welrevik.ciphercore.services.ApiConstants;
import com.welrevik.ciphercore.services.RestClient;
import com.welrevik.ciphercore.services.spi.KeyClient;
import com.welrevik.commons.utility.ByteUtil;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyClientImpl extends ClientImpl implements KeyClient {
    
    private static final Logger LOG = LoggerFactory.getLogger(KeyClient.class);
    private static final String KEY_URI = "/v1/client/keys";
    /**
     * The cache is static, so every instance shares it; entries are keyed by app id, app secret
     * key and request, so one app secret is never served another's keys. Entries expire 30
     * minutes after they are written.
     */
    private static final Cache<List<Object>, ReadKeyResponse> cachedKeyResponses;
    static {
    	// Expiry counts from the write, not the last read, so even a frequently used entry is
    	// fetched again every 30 minutes.
    	cachedKeyResponses = CacheBuilder
    			.newBuilder()
    			.expireAfterWrite(ApiConstants.KEY_CACHE_EXPIRE_MINUTES, TimeUnit.MINUTES)
    			.build();
    }
    
    public KeyClientImpl() {
    }
    
    public KeyClientImpl(RestClient restClient, AppSecret appSecret, String agentType) {
    	super(restClient, appSecret, agentType);
    }
    
    /**
     * Either returns a non-null response or throws; it never returns null.
     */
    private ReadKeyResponse fetchKeyFromClient(ReadKey.ReadKeyRequest keyRequest) {
    	ReadKeyResponse keyResponse = null;
    	try {
    		ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
    		keyRequest.writeTo(bodyStream);
    		URI keyUri = new URI(KEY_URI);
    		HttpURLConnection connection = restClient.makeBinaryHttpRequest("POST",
    				keyUri,
    				appSecret.getAppId(),
    				"application/x-welrevik-protobuf",
    				"application/x-welrevik-secmsg",
    				appSecret.getAppSecretKey(),
    				bodyStream.toByteArray());
    		LOG.debug("ReadKeyResponse - Code: {} Message: {}",
    				connection.getResponseCode(),
    				connection.getResponseMessage());
    		// RestClient already limits responses to 2xx and 3xx, but only 200 and 301 are read
    		// here, so a 204 or 302 throws below.
    		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
    			byte[] encryptedResponse = ByteUtil.toByteArray(connection.getInputStream());
    			// The reply is decrypted with the app secret key before it is parsed.
    			byte[] decryptedResponse = SecureMessageEncryptor.decrypt(encryptedResponse, appSecret.getAppSecretKey());
    			ReadKey.ReadKeyResponseDto rkrDto = ReadKey.ReadKeyResponseDto.parseFrom(decryptedResponse);
    			keyResponse = new ReadKeyResponse(rkrDto, connection.getResponseCode(), connection.getResponseMessage());
    		} else {
    			throw new CipherCoreException(String.format("Bad response for key request - Code: %s Message: %s",
    					connection.getResponseCode(),
    					connection.getResponseMessage()));
    		}
    	} catch (URISyntaxException | GeneralSecurityException | IOException e) {
    		// Checked failures are wrapped here; a CipherCoreException from RestClient is
    		// unchecked and passes through unchanged.
    		throw new CipherCoreException("error fetching key", e);
    	}
    	return keyResponse;
    }
    
    @Override
    public Optional<ReadKeyResponse> fetchKey(ReadKey.ReadKeyRequest keyRequest) {
    	ReadKeyResponse keyResponse;
    	try {
			// ByteBuffer.wrap gives the key content-based equals and hashCode, while a bare byte[]
			// compares by reference, so equal keys held in different arrays would not match. The
			// request's own equals and hashCode decide when two requests share an entry.
			// Concurrent callers with the same key wait for a single load.
			keyResponse = cachedKeyResponses.get(Arrays.asList(appSecret.getAppId(),
					ByteBuffer.wrap(appSecret.getAppSecretKey()), keyRequest), () -> fetchKeyFromClient(keyRequest));
		} catch (ExecutionException e) {
			throw new CipherCoreException("unable to fetch key", e);
		}
    	// Guava's cache never stores null and the loader never returns it, so this Optional is
    	// never empty.
    	return Optional.ofNullable(keyResponse);
    }

	@Override
	public void close() {
		// cleanUp only runs pending maintenance, such as dropping expired entries. Live entries
		// stay, and because the cache is static they go on serving other instances.
		cachedKeyResponses.cleanUp();
	}
}
