package com.welrevik.commons.crypto;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * The stream AESUtil encrypts through: the wrapped stream passed through the cipher as it is read.
 */
public class WelrevikCipherInputStream extends CipherInputStream {

	public WelrevikCipherInputStream(InputStream in, Cipher cipher) {
		super(in, cipher);
	}
}
