package com.welrevik.ciphercore.crypto;

import com.welrevik.ciphercore.headers.CipherHeader;
import com.welrevik.ciphercore.keymanagement.ReadKeyResponse;

/**
 * The input and output of one encryption or decryption, with the header and key response used.
 * Read-migrated marks data that was read under an older key of its partition.
 */
public class EncryptorResult<I, O> {

	private final I inputObject;
	private final O outputObject;
	private final CipherHeader header;
	private final ReadKeyResponse keyResponse;
	private boolean readMigrated;

	public EncryptorResult(I inputObject, O outputObject, CipherHeader header, ReadKeyResponse keyResponse) {
		this.inputObject = inputObject;
		this.outputObject = outputObject;
		this.header = header;
		this.keyResponse = keyResponse;
	}

	/**
	 * Carries the read-migrated flag of the inner result this one was built from.
	 */
	public EncryptorResult(I inputObject, O outputObject, CipherHeader header, EncryptorResult<?, ?> innerResult,
			ReadKeyResponse keyResponse) {
		this(inputObject, outputObject, header, keyResponse);
		this.readMigrated = innerResult.isReadMigrated();
	}

	public I getInputObject() {
		return inputObject;
	}

	public O getOutputObject() {
		return outputObject;
	}

	public CipherHeader getHeader() {
		return header;
	}

	public ReadKeyResponse getKeyResponse() {
		return keyResponse;
	}

	public boolean isReadMigrated() {
		return readMigrated;
	}

	public void setReadMigrated(boolean readMigrated) {
		this.readMigrated = readMigrated;
	}
}
