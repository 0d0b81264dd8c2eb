package com.welrevik.ciphercore.crypto;

import java.util.EventListener;

/**
 * Simple event listener that gets number of bytes
 *
 */
@FunctionalInterface
public interface CipherCoreEncryptorEventListener extends EventListener {

	/**
	 * Gives number of bytes transferred since invoking the CipherCoreEncryptor operation.
	 * @param bytesTransferredSinceStart number of bytes transferred since the start
	 */
	void bytesTransferred(long bytesTransferredSinceStart);
}
