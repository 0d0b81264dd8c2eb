/*
 * Encrypts and decrypts single String or byte[] values, and the secure fields of an entity in
 * place through reflection. encryptOnSavingChanges and decryptOnObjectMaterialized each charge one
 * unit against the RecordGovernor. Each then hands ClassUtil the isCipherDbField filter and a
 * per-value transform that goes through encryptPropertyWithHeader or decryptProperty to the
 * CipherCoreEncryptor. Strings are encrypted as their UTF-8 bytes and stored as Base64 text, while
 * byte arrays pass through in raw form. Encryption gives one header to every field of an entity.
 * Decryption collects each field's AAD in one set and rejects the entity when row binding is on
 * and the fields carry differing AADs.
 */
package com.welrevik.ciphercore.crypto;

import com.welrevik.ciphercore.config.ConfigurationParameter;
import com.welrevik.ciphercore.config.WelrevikConfiguration;
import com.welrevik.ciphercore.headers.CipherDbHeader;
import com.welrevik.ciphercore.resources.RecordGovernor;
import com.welrevik.ciphercore.services.spi.ClientLoader;
import com.welrevik.ciphercore.services.spi.LicenseClient;
import com.welrevik.ciphercore.services.spi.SilentCloseable;
import com.welrevik.ciphercore.utility.ClassUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityEncryptor implements SilentCloseable {
	private static final Logger LOG = LoggerFactory.getLogger(EntityEncryptor.class);
	
	private final WelrevikConfiguration configuration;
	private final CipherCoreEncryptor coreEncryptor;
	private final Optional<LicenseClient> licenseClient;
	private final RecordGovernor governor;

	/**
	 * Creates an EntityEncryptor with an explicitly supplied LicenseClient,
	 * which may be null.
	 */
	public EntityEncryptor(WelrevikConfiguration configuration, LicenseClient licenseClient) {
		this.configuration = configuration;
		this.coreEncryptor = new CipherCoreEncryptor(configuration);
		this.licenseClient = Optional.ofNullable(licenseClient);
		this.governor = new RecordGovernor(this.licenseClient);
	}
	
	/**
	 * Gets the license client from the configuration through ClientLoader instead of taking one
	 * from the caller.
	 */
	public EntityEncryptor(WelrevikConfiguration configuration) {
		this.configuration = configuration;
		this.coreEncryptor = new CipherCoreEncryptor(configuration);
		this.licenseClient = ClientLoader.licenseClientWithConfiguration(configuration);
		this.governor = new RecordGovernor(licenseClient);
	}
	
	/**
	 * Null input returns an all-null result without calling the core encryptor. A String is
	 * encrypted as its UTF-8 bytes and comes back as Base64 text; for example "ab" becomes the
	 * bytes 0x61 0x62 before encryption. A byte[] input comes back as raw encrypted bytes.
	 */
	public EncryptorResult<Object, Object> encryptPropertyWithHeader(Object clearProperty, CipherDbHeader header) 
			throws GeneralSecurityException, IOException
	{
		if(clearProperty == null)
			return new EncryptorResult<Object, Object>(null, null, null);
		
		// normalize clearProperty to bytes
		byte[] plainBytes = null;
		
		if(clearProperty instanceof String) {
			String plainString = (String)clearProperty;
			plainBytes = plainString.getBytes(StandardCharsets.UTF_8);
		} else if(clearProperty instanceof byte[]) {
			plainBytes = (byte[])clearProperty;
		}
		
		//We have assumed clearProperty is a String or byte[] at this point
		EncryptorResult<byte[], byte[]> bytesResult = coreEncryptor.encryptBytesWithHeader(plainBytes, header);
		byte[] encryptedBytes = bytesResult.getOutputObject();
		
		// return in proper form
		Object encryptedProperty = null;
		
		if(clearProperty instanceof String) {
			encryptedProperty = DatatypeConverter.printBase64Binary(encryptedBytes);
		} else if(clearProperty instanceof byte[]) {
			encryptedProperty = encryptedBytes;
		}
		
		// Pairs the original input with the encrypted output and the header taken from the core
		// encryptor's result, not the header argument.
		return new EncryptorResult<Object, Object>(clearProperty, encryptedProperty, bytesResult.getHeader());
	}
	
	/**
	 * Same as encryptPropertyWithHeader with a null header.
	 */
	public EncryptorResult<Object, Object> encryptProperty(Object clearProperty) throws GeneralSecurityException, IOException {
		return encryptPropertyWithHeader(clearProperty, null);		
	}

	/**
	 * Mirrors encryption: a String input is Base64-decoded before decryption and its plaintext is
	 * rebuilt as UTF-8, while a byte[] input stays raw. The header in the result comes from
	 * decryptBytesWithHeader.
	 */
	public EncryptorResult<Object, Object> decryptProperty(Object encryptedProperty) 
			throws GeneralSecurityException, IOException 
	{
		if(encryptedProperty == null)
			return new EncryptorResult<Object, Object>(null, null, null);
		
		// normalize encryptedProperty to bytes
		byte[] encryptedBytes = null;
		
		if(encryptedProperty instanceof String) {
			String encryptedString = (String)encryptedProperty;
			encryptedBytes = DatatypeConverter.parseBase64Binary(encryptedString);
		} else if(encryptedProperty instanceof byte[]) {
			encryptedBytes = (byte[])encryptedProperty;
		}
		
		//We have assumed encryptedProperty is a String or byte[] at this point
		EncryptorResult<byte[], byte[]> bytesResult = coreEncryptor.decryptBytesWithHeader(encryptedBytes);
		byte[] plainBytes = bytesResult.getOutputObject();
		
		// return in proper form
		Object clearProperty = null;
		
		if(encryptedProperty instanceof String) {
			clearProperty = new String(plainBytes, StandardCharsets.UTF_8);
		} else if(encryptedProperty instanceof byte[]) {
			clearProperty = plainBytes;
		}
		
		return new EncryptorResult<Object, Object>(encryptedProperty, clearProperty, bytesResult.getHeader());
	}

	//Encrypt the value. This fn is passed into the transform to execute on each secure field
	private Object encryptValueWithHeader(Object value, CipherDbHeader header) {
		// A null field value is rejected only when the configuration disallows nulls; otherwise
		// null passes through and comes back as null.
		if(configuration.getAllowNulls() == false && value == null) {
			throw new NullPointerException(
				"attempting to set null secure field while not allowing nulls");
		}

		try {
			EncryptorResult<Object, Object> encryptPropertyResult = 
					encryptPropertyWithHeader(value, header);
			return encryptPropertyResult.getOutputObject();
		} catch(IOException | GeneralSecurityException e) {
			LOG.error("error occured during encryption", e);
			throw new IllegalStateException("error occured during encryption", e);
		}
	}

	public void encryptOnSavingChanges(Object entity) {
		// One unit is consumed per entity, not per field, before any reflection work starts.
		governor.proceedAfterConsuming(1L);
		try {
			boolean bindRow = configuration.getBindRow();
			// Built once per entity and passed to every matching field, so all fields of one save
			// share the same header.
			CipherDbHeader header = new CipherDbHeader(bindRow);
			
			ClassUtil.transformEntityUsingTransformAndFilter(entity,
					value -> encryptValueWithHeader(value, header),
					this::isCipherDbField);
		} 
		catch (IllegalArgumentException | IllegalAccessException | SecurityException e)
		{
			LOG.error("error occured with reflection on entity", e);
			throw new IllegalStateException("error occured with reflection on entity", e);
		}
	}

	private Object decryptValue(Object value, Set<ByteBuffer> allAADs) {
		try {
			EncryptorResult<Object, Object> decryptPropertyResult = decryptProperty(value);
			
			CipherDbHeader header = decryptPropertyResult.getHeader();
			
			// Every field that has a header adds its AAD to the one set for this entity. A second,
			// different AAD raises the set size to 2 and fails the row binding check. AADs that
			// are equal by content collapse into one entry.
			if(configuration.getBindRow() && header != null) {
				ByteBuffer currentAAD = header.getAAD();
				allAADs.add(currentAAD);
				if(allAADs.size() > 1)
					throw new RuntimeException("row binding check failed");
			}
			
			return decryptPropertyResult.getOutputObject();
		} catch(IOException | GeneralSecurityException e) {
			LOG.error("error occured during decryption", e);
			throw new IllegalStateException("error occured during decryption", e);
		}
	}
	
	public void decryptOnObjectMaterialized(Object entity) {
		governor.proceedAfterConsuming(1L);
		try {
			// A new set is made for each entity, so AADs from other entities never count toward
			// this check.
			Set<ByteBuffer> allAADs = new ConcurrentSkipListSet<>();
			
			ClassUtil.transformEntityUsingTransformAndFilter(entity, 
				value -> decryptValue(value, allAADs),
				this::isCipherDbField);
		} 		
		catch (IllegalArgumentException | IllegalAccessException | SecurityException e)
		{			
			LOG.error("error occured with reflection on entity", e);
			throw new IllegalStateException("error occured with reflection on entity", e);
		}
	}

	@Override
	public void close() {
		coreEncryptor.close();		
	}
	
	private boolean isCipherDbField(Field field) {
		boolean isCipherDbField = false;

		// The prefix is read on every call and defaults to "secure". A field matches if its name
		// starts with the prefix or it carries @Secure; for example "secureSsn" matches under the
		// default.
		String securePrefix = configuration.getConfiguration(ConfigurationParameter.SECURE_PREFIX, "secure");

		String name = field.getName();

		isCipherDbField |= name.startsWith(securePrefix);
		isCipherDbField |= field.getAnnotation(Secure.class) != null;

		return isCipherDbField;
    }
}
