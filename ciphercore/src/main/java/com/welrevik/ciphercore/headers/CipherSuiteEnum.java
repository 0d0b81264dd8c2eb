package com.welrevik.ciphercore.headers;

/**
 * Cipher suites a CipherHeader names by id; AESGCM is the default CipherSuite of the v3 schema.
 */
public enum CipherSuiteEnum {

	AESGCM(2),
	TOKENHMACSHA256(3),
	AESGCM_TOKENHMACSHA256(4);

	private final int id;

	CipherSuiteEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	/**
	 * Returns null for an id that no suite has.
	 */
	public static CipherSuiteEnum fromId(int id) {
		for (CipherSuiteEnum suite : values()) {
			if (suite.id == id) {
				return suite;
			}
		}
		return null;
	}
}
