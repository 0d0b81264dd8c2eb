/*
 * Shared default values: the partition and role an encryptor gets when built from just two
 * clients, plus defaults for service mode, field prefixes, row binding, nulls, migration, event
 * reporting and FIPS mode.
 */
package com.welrevik.ciphercore.crypto;

import com.welrevik.ciphercore.config.WelrevikMode;
import com.welrevik.ciphercore.config.MigrationPolicy;

/**
 * Contains some set of useful default constants that are used
 * in multiple classes in the package.
 *
 */
public interface WelrevikDefaultConstants {

	/**
	 * The two-client CipherCoreEncryptor constructor uses this as its partition, so decryptStream
	 * rejects headers from any other partition.
	 */
	static final String DEFAULT_SEC_PART_ID = "";
	static final String DEFAULT_ROLE_ID = "default";
	static final int DEFAULT_SEC_PART_VER = 1;

	static final String DEFAULT_API_URL = "https://api.vendor.example";

	static final WelrevikMode DEFAULT_MODE = WelrevikMode.Cloud;

	static final String DEFAULT_SECURE_PREFIX = "secure";
	static final String DEFAULT_SECURE_SEARCH_PREFIX = "secureSearch";

	static final boolean DEFAULT_BIND_ROW = false;
	static final boolean DEFAULT_ALLOW_NULLS = false;

	/**
	 * ReadOld is neither MigrateOnWrite nor NoOld, so key requests ask for no migration and
	 * older-version data still decrypts.
	 */
	static final MigrationPolicy DEFAULT_MIGRATION_POLICY = MigrationPolicy.ReadOld;
	static final int DEFAULT_MIGRATION_LIMIT = 20;

	static final int DEFAULT_REPORT_EVENT_EVERY_X_BYTES = 0;

	static final boolean DEFAULT_FIPS_MODE = false;
}
