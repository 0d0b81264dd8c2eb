package com.welrevik.commons.utility;

/**
 * Hears how many bytes IOUtil.copy has copied since it started.
 */
@FunctionalInterface
public interface IOEventListener {
	void bytesTransferred(long bytesTransferredSinceStart);
}
