/*
 * Migration policies; getMigrationPolicy requires the configured text to match a name exactly.
 */
package com.welrevik.ciphercore.config;

public enum MigrationPolicy {
	NoOld,
	ReadOld,
	MigrateOnWrite
}
