/*
 * Run modes; getMode accepts only these exact, case-sensitive names.
 */
package com.welrevik.ciphercore.config;

public enum WelrevikMode {
	Enterprise, Cloud
}
