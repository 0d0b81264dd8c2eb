/*
 * App credentials made of a version, a secret key and an app id, carried as base64 text over a
 * Protostuff binary encoding. serialize and deserialize(String) are inverses of each other. Only
 * the String path checks the key length, through validate.
 */
package com.welrevik.ciphercore.services.welrevik.api;

import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.commons.crypto.CryptoConstants;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.Schema;
import io.protostuff.Tag;
import io.protostuff.runtime.RuntimeSchema;

import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

public final class AppSecret implements CryptoConstants {
	
	@Tag(1)
	private short version;
	
	@Tag(2)
	private byte[] appSecretKey;
	
	@Tag(3)
	private int appId;
	
	public AppSecret(short version, byte[] appSecretKey, int appId) {
		this.version = version;
		this.appSecretKey = appSecretKey;
		this.appId = appId;
	}
	
	public short getVersion() {
		return version;
	}
	
	public void setVersion(short version) {
		this.version = version;
	}
	
	public byte[] getAppSecretKey() {
		return appSecretKey;
	}
	
	public void setAppSecretKey(byte[] appSecretKey) {
		this.appSecretKey = appSecretKey;
	}
	
	public int getAppId() {
		return appId;
	}
	
	public void setAppId(int appId) {
		this.appId = appId;
	}
	
	/**
	 * Fields missing from the input keep the values newMessage gave them, and no length check
	 * happens on this path.
	 */
	public static AppSecret deserialize(byte[] serializedAppSecret) {
		Schema<AppSecret> appSecretSchema = RuntimeSchema.getSchema(AppSecret.class);
		AppSecret appSecret = appSecretSchema.newMessage();
		ProtostuffIOUtil.mergeFrom(serializedAppSecret, appSecret, appSecretSchema);
		return appSecret;
	}
	
	public static AppSecret deserialize(String appSecretStr) throws CipherCoreException {
		byte[] serializedAppSecret = DatatypeConverter.parseBase64Binary(appSecretStr);
		AppSecret appSecret = deserialize(serializedAppSecret);
		// Runs after decoding, so a key of the wrong length fails here with a message that gives
		// both lengths.
		appSecret.validate();
		return appSecret;
	}
	
	public byte[] serializeToArray() {
		Schema<AppSecret> appSecretSchema = RuntimeSchema.getSchema(AppSecret.class);
		// A new LinkedBuffer is allocated on each call, so calls share no buffer.
		return ProtostuffIOUtil.toByteArray(this, appSecretSchema, LinkedBuffer.allocate());
	}
	
	public String serialize() {
		byte[] serializedAppSecret = serializeToArray();
		return DatatypeConverter.printBase64Binary(serializedAppSecret);
	}
	
	public void validate() throws CipherCoreException {
		// KEY_SIZE_BYTES comes from CryptoConstants. Only the key's length is checked, not the
		// version or the app id.
		if (appSecretKey.length != KEY_SIZE_BYTES) {
			String errorMessage = String.format("AppSecretKey should be %d bytes long, encountered %d bytes",
					KEY_SIZE_BYTES,
					appSecretKey.length);
			throw new CipherCoreException(errorMessage);
		}
	}
	
	/**
	 * Uses the same three fields as equals, with Arrays.hashCode for the key, so equal secrets
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + appId;
		result = prime * result + Arrays.hashCode(appSecretKey);
		result = prime * result + version;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		AppSecret other = (AppSecret) obj;
		if (appId != other.appId) return false;
		// Arrays.equals compares the key contents; == on the arrays would compare only references.
		if (!Arrays.equals(appSecretKey, other.appSecretKey)) return false;
		if (version != other.version) return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "AppSecret [version=" + version + ", appSecretKey=" + DatatypeConverter.printBase64Binary(appSecretKey) + ", appId=" + appId + "]";
	}
	
}
