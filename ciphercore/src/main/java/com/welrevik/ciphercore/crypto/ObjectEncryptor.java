package com.welrevik.ciphercore.crypto;

import com.welrevik.Opt;
import com.welrevik.Secure;
import com.welrevik.ciphercore.config.WelrevikConfiguration;
import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.headers.CipherHeader;
import com.welrevik.ciphercore.headers.CipherSuiteEnum;
import com.welrevik.ciphercore.keymanagement.ReadKey;
import com.welrevik.ciphercore.keymanagement.ReadKeyResponse;
import com.welrevik.ciphercore.services.spi.SilentCloseable;
import com.welrevik.ciphercore.utility.MaskUtil;
import com.welrevik.commons.WelrevikMessages;
import com.welrevik.commons.crypto.CryptoConstants;
import com.welrevik.commons.utility.ClassUtil;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.xml.bind.DatatypeConverter;

/**
 * High level wrapper for encrypting and decrypting objects
 */
public class ObjectEncryptor implements SilentCloseable, WelrevikDefaultConstants, WelrevikMessages, CryptoConstants {

	private final CipherCoreEncryptor coreEncryptor;
	private final String asRole;
	private static final String PRODUCT_NAME = "CipherCore";

	// region constructors

	/**
	 * 
	 * @param securityPartition A partition allows for encryptors to access only select data
	 * @param asRole The role used for restrict access to decryption
	 * @param overrideProperties The property overrides
	 * @param agentType The agent type
	 */
	public ObjectEncryptor(String securityPartition, String asRole, Map<?, ?> overrideProperties, String agentType) {
		coreEncryptor = new CipherCoreEncryptor(securityPartition, asRole, overrideProperties, agentType);
		this.asRole = asRole;
	}

	/**
	 *
	 * @param securityPartition A partition allows for encryptors to access only select data
	 * @param asRole The role used for restrict access to decryption
	 * @param agentType The agent type
	 */
	public ObjectEncryptor(String securityPartition, String asRole, String agentType) {
		this(securityPartition, asRole, null, agentType);
	}

	/**
	 *
	 * @param overrideProperties The property overrides
	 * @param agentType The agent type
	 */
	public ObjectEncryptor(Map<?, ?> overrideProperties, String agentType) {
		// The partition and the role are both taken from the override properties.
		this(WelrevikConfiguration.getSecurityPartition(overrideProperties), 
				WelrevikConfiguration.getAsRole(overrideProperties), 
				overrideProperties, 
				agentType);
	}
	
	public ObjectEncryptor() {
		// This uses an empty security partition and the role "default".
		this(DEFAULT_SEC_PART_ID, DEFAULT_ROLE_ID, PRODUCT_NAME);
	}
	// endregion constructors

	/**
	 * 
	 * @param clearPropertyValue The property to be encrypted
	 * @param header The generated header
	 * @return The encrypted output object
	 * @throws GeneralSecurityException if a security exception occurs
	 * @throws IOException if IO exceptions occur
	 */
	public EncryptorResult<Object, Object> encryptPropertyValueWithHeader(Object clearPropertyValue, CipherHeader header) throws GeneralSecurityException, IOException {
		// don't encrypt null values
		if(clearPropertyValue == null) {
			// A null value yields an all-null result with no header and no key response. Callers
			// must check the key response for null before using it.
			return new EncryptorResult<>(null, null, null, null);
		}
		
		// convert right types to bytes
		byte[] plainBytes = null;
		if(clearPropertyValue instanceof String) {
			String plainString = (String)clearPropertyValue;
			// Strings are encoded as UTF-8 here, and decryption decodes with UTF-8 to restore the
			// same text.
			plainBytes = plainString.getBytes(StandardCharsets.UTF_8);
		} else if(clearPropertyValue instanceof byte[]) {
			plainBytes = (byte[])clearPropertyValue;
		} else {
			throw new CipherCoreException("Secure data not supported for type: " + clearPropertyValue.getClass() + ". "
					+ "Please report this use-case to Examplesoft. Please contact support@vendor.example");
		}

		// use underlying encryptor
		EncryptorResult<byte[], byte[]> bytesResult = this.coreEncryptor.encryptBytesWithHeader(plainBytes, header, false);
		byte[] encryptedBytes = bytesResult.getOutputObject();

		// convert bytes to encrypted property value
		Object encryptedProperty = null;
		if(clearPropertyValue instanceof String) {
			// Encrypted strings are stored as Base64 so the ciphertext fits back into a String
			// field. Decryption reverses this with parseBase64Binary and then UTF-8.
			encryptedProperty = DatatypeConverter.printBase64Binary(encryptedBytes);
		} else if(clearPropertyValue instanceof byte[]) {
			encryptedProperty = encryptedBytes;
		}
		
		// package results
		return new EncryptorResult<>(clearPropertyValue, encryptedProperty, 
				bytesResult.getHeader(), bytesResult.getKeyResponse());
	}

	/**
	 * 
	 * @param clearPropertyValue The property to be encrypted
	 * @return The encrypted output object
	 * @throws GeneralSecurityException if a security exception occurs
	 * @throws IOException if IO exceptions occur
	 */
	public EncryptorResult<Object, Object> encryptPropertyValue(Object clearPropertyValue) throws GeneralSecurityException, IOException {
		return this.encryptPropertyValueWithHeader(clearPropertyValue, null);
	}

	/**
	 *
	 * @param encryptedPropertyValue The property to be decrypted
	 * @return The decrypted output object
	 * @throws GeneralSecurityException if a security exception occurs
	 * @throws IOException if IO exceptions occur
	 */
	public EncryptorResult<Object, Object> decryptPropertyValue(Object encryptedPropertyValue) throws GeneralSecurityException, IOException {
		// don't decrypt null properties
		if(encryptedPropertyValue == null) {
			return new EncryptorResult<>(null, null, null, null);
		}

		// convert right types to bytes
		byte[] encryptedBytes = null;
		if(encryptedPropertyValue instanceof String) {
			String encryptedString = (String)encryptedPropertyValue;
			encryptedBytes = DatatypeConverter.parseBase64Binary(encryptedString);
		} else if(encryptedPropertyValue instanceof byte[]) {
			encryptedBytes = (byte[])encryptedPropertyValue;
		} else {
			throw new CipherCoreException("Secure data not supported for type: " + encryptedPropertyValue.getClass() + ". "
					+ "Please report this use-case to Examplesoft. Please contact support@vendor.example");
		}

		// use underlying encryptor
		EncryptorResult<byte[], byte[]> bytesResult = this.coreEncryptor.decryptBytesWithHeader(encryptedBytes);
		byte[] plainBytes = bytesResult.getOutputObject();

		// convert bytes to plaintext property value
		Object clearProperty = null;
		if(encryptedPropertyValue instanceof String) {
			clearProperty = new String(plainBytes, StandardCharsets.UTF_8);
		} else if(encryptedPropertyValue instanceof byte[]) {
			clearProperty = plainBytes;
		}

		// package results
		return new EncryptorResult<>(encryptedPropertyValue, clearProperty, 
				bytesResult.getHeader(), bytesResult ,bytesResult.getKeyResponse());
	}

	/**
	 *
	 * @param property The property containing the data to tokenize
	 * @param keyBytes The parameterized key used for performing the tokenization
	 * @return The encrypted token
	 * @throws GeneralSecurityException if a security exception occurs
	 */
	private Object getEncryptedTokenForPropertyAndKey(WelrevikObjectProperty property, byte[] keyBytes) throws GeneralSecurityException {
		Object value = property.getValue();

		// The prefix is applied only to string tokens. BigInteger tokens never carry one.
		String prefix = property.getPrefix() != null ? property.getPrefix() : "";
		if(value instanceof String) {
			String tokenized = FormatPreservingEncryption.encryptPrintableAsciiStringWithKey((String)value, keyBytes);
			return prefix + tokenized;
		} else if(value instanceof BigInteger) {
			// A BigInteger is tokenized as an integer and comes back as a number, not as text.
			return FormatPreservingEncryption.encryptIntegerWithKey((BigInteger)value, keyBytes);
		} else {
			throw new CipherCoreException("Tokenization not supported for type: " + value.getClass() + ". "
					+ "Please report this use-case to Examplesoft. Please contact support@vendor.example");
		}
	}

	/**
	 * 
	 * @param plaintextProperty The property containing the data to tokenize
	 * @return The encrypted token
	 * @throws GeneralSecurityException if a security exception occurs
	 */
	private Object getEncryptedTokenForProperty(WelrevikObjectProperty plaintextProperty) throws GeneralSecurityException {
		Object value = plaintextProperty.getValue();

		// When several opts bits are set, the checks run in a fixed order: reversible (2) wins
		// over authenticable (4), which wins over non-authenticable (8).
		if(this.useReversibleTokenization(plaintextProperty)) {
			byte[] tokenKeyBytes = this.coreEncryptor.getTokenKeyBytes();
			return getEncryptedTokenForPropertyAndKey(plaintextProperty, tokenKeyBytes);
		} else if(this.useIrreversibleAuthenticableTokenization(plaintextProperty)) {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");

			// get SHA-256 of value which is also 32 bytes (256 bits) to be used with FPE
			byte[] valueBytes = null;
			if(value instanceof String) {
				valueBytes = ((String)value).getBytes(StandardCharsets.UTF_8);
			} else if(value instanceof BigInteger) {
				valueBytes = ((BigInteger)value).toByteArray();
			}
			// The SHA-256 of the value becomes the 32-byte key, so equal values always give equal
			// tokens. A candidate value can be checked by tokenizing it again, but the token
			// cannot be decrypted.
			byte[] valueHashBytes = digest.digest(valueBytes);

			return getEncryptedTokenForPropertyAndKey(plaintextProperty, valueHashBytes);
		} else if(this.useIrreversibleNonAuthenticableTokenization(plaintextProperty)) {
			// random data used as keyForTokenization
			byte[] randomKeyBytes = new byte[KEY_SIZE_BYTES];
			// A fresh random key is made for each call and never stored. Equal values give
			// different tokens, and no token can be reversed or matched.
			SecureRandom random = new SecureRandom();
			random.nextBytes(randomKeyBytes);

			return getEncryptedTokenForPropertyAndKey(plaintextProperty, randomKeyBytes);
		} else {
			throw new CipherCoreException("couldn't get token for object property: " + plaintextProperty.getName() + ". "
					+ "Please report this use-case to Examplesoft. Please contact support@vendor.example");
		}
	}

	/**
	 *
	 * @param plaintextProperty The property containing the data to be encrypted
	 * @param bindWith The header to bind with
	 * @return The encrypted object
	 */
	private Object encryptPropertyValueBindingTo(WelrevikObjectProperty plaintextProperty, CipherHeader bindWith) {
		// Each property gets its own copy of the shared header. Without the copy, switching the
		// cipher suite for a search field would carry over to every later property bound to the
		// same header.
		CipherHeader header = new CipherHeader(bindWith);
		Object value = plaintextProperty.getValue();

		// fail if null and we do not allow null values
		if(!WelrevikConfiguration.getAllowNulls() && value == null) {
			throw new CipherCoreException("attempting to set null secure field while not allowing nulls");
		}
		
		// set cipherSuiteEnum to tokenhmacsha256 if we use search tokenization
		if(useSearchTokenization(plaintextProperty)) {
			header.setCipherSuiteEnum(CipherSuiteEnum.AESGCM_TOKENHMACSHA256);
		}

		try {
			// handle tokenization case (a null value is left null below, as it is untokenized)
			if(this.useTokenization(plaintextProperty) && value != null) {
				return getEncryptedTokenForProperty(plaintextProperty);
			}
			
			// handle non tokenization_case
			EncryptorResult<Object, Object> encryptPropertyResult = this.encryptPropertyValueWithHeader(value, header);

			// fail if we are writing masked data (null values carry no key response)
			if(encryptPropertyResult.getKeyResponse() != null && useMasking(encryptPropertyResult.getKeyResponse())) {
				throw new CipherCoreException("attempting to write masked data");
			}

			return encryptPropertyResult.getOutputObject();
		} catch (IOException | GeneralSecurityException e) {
			// Checked crypto and IO errors are wrapped so that encryptProperties throws no checked
			// exceptions.
			throw new CipherCoreException("error occured during encryption", e);
		}
	}

	/**
	 * 
	 * @param plaintextProperties The plaintext properties
	 * @return The encrypted properties
	 */
	public Collection<WelrevikObjectProperty> encryptProperties(Collection<WelrevikObjectProperty> plaintextProperties) {
		// setup row binding if we need to
		boolean bindRow = WelrevikConfiguration.getBindRow();
		// One header is built per call and shared by all secure properties. With row binding on,
		// every field of the object is then encrypted against the same header, and decryption
		// checks for that.
		CipherHeader bindWith = new CipherHeader(bindRow);

		Collection<WelrevikObjectProperty> encryptedProperties = new ArrayList<>();
		for(WelrevikObjectProperty plaintextProperty : plaintextProperties) {
			if(plaintextProperty.isSecure()) {
				WelrevikObjectProperty encryptedProperty = new WelrevikObjectProperty();
				encryptedProperty.setSecure(true);
				encryptedProperty.setName(plaintextProperty.getName());
				encryptedProperty.setOpts(plaintextProperty.getOpts());
				encryptedProperty.setMask(plaintextProperty.getMask());
				encryptedProperty.setPrefix(plaintextProperty.getPrefix());

				Object encryptedValue = encryptPropertyValueBindingTo(plaintextProperty, bindWith);
				encryptedProperty.setValue(encryptedValue);
				
				encryptedProperties.add(encryptedProperty);
			} else {	
				// Non-secure properties are passed through as the same instance, while secure ones
				// are copied into new objects.
				encryptedProperties.add(plaintextProperty);
			}
		}
		
		return encryptedProperties;
	}

	/**
	 * 
	 * @param object The object whose values are to be encrypted in place
	 */
	public void encryptObject(Object object) {
		// get plaintext properties from the object's fields
		Collection<WelrevikObjectProperty> plaintextProperties = objectToProperties(object);
		
		// encrypt plaintext properties
		Collection<WelrevikObjectProperty> encryptedProperties = encryptProperties(plaintextProperties);
		
		try {
			// set encrypted properties on object
			updateObjectValuesFromProperties(object, encryptedProperties);
		} catch (IllegalArgumentException | SecurityException | NoSuchFieldException | IllegalAccessException e) {
			// The object may already be partly updated when a reflection error is raised here.
			throw new CipherCoreException("error occured with reflection on object", e);
		}
	}

	/**
	 *
	 * @param encryptedProperty The property to decrypt
	 * @param allAADs The existing aads
	 * @param encryptorResults The output encryption results
	 * @return The decrypted value
	 */
	private Object decryptPropertyWithAads(WelrevikObjectProperty encryptedProperty, Set<ByteBuffer> allAADs, Collection<EncryptorResult<Object, Object>> encryptorResults) {
		Object value = encryptedProperty.getValue();
		
		try {
			// handle tokenization case (a null token was sealed as null and opens as null below)
			if(this.useReversibleTokenization(encryptedProperty) && value != null) {
				byte[] tokenKeyBytes = this.coreEncryptor.getTokenKeyBytes();

				if(value instanceof String) {
					String stringValue = (String)value;
					String prefix = encryptedProperty.getPrefix() != null ? encryptedProperty.getPrefix() : "";
					// An empty or absent prefix matches every string. The prefix is removed before
					// the rest is handed to format-preserving decryption.
					if(!stringValue.startsWith(prefix)) {
						throw new CipherCoreException("Wrong prefix for tokenized value: \"" + stringValue + "\"");
					}
					return FormatPreservingEncryption.decryptPrintableAsciiStringWithKey(stringValue.substring(prefix.length()), tokenKeyBytes);
				} else if(value instanceof BigInteger) {
					return FormatPreservingEncryption.decryptIntegerWithKey((BigInteger)value, tokenKeyBytes);
				} else {
					throw new CipherCoreException("Tokenization not supported for type: " + value.getClass() + ". "
							+ "Please report this use-case to Examplesoft. Please contact support@vendor.example");
				}
				
				// handle hashing case
			} else if(this.useIrreversibleAuthenticableTokenization(encryptedProperty) || this.useIrreversibleNonAuthenticableTokenization(encryptedProperty)) {
				// Irreversible tokens cannot be turned back, so the stored token is returned as it
				// is.
				return value;

				// handle non tokenization_case
			} else {
				EncryptorResult<Object, Object> decryptPropertyResult = this.decryptPropertyValue(value);

				// check aad depending on configuration flags
				CipherHeader header = decryptPropertyResult.getHeader();

				// row binding check
				boolean bindRow = WelrevikConfiguration.getBindRow();
				// A null header skips the row binding check, and so does having row binding turned
				// off at decrypt time.
				if(bindRow && header != null) {
					// get aad
					ByteBuffer currentAAD = header.getAAD();

					// add aad to aads set
					allAADs.add(currentAAD);
					// A second distinct AAD means this field was encrypted with a different header
					// than an earlier field of the same object. The fields therefore did not come
					// from one encryption of the row.
					if(allAADs.size() > 1) {
						throw new CipherCoreException("row binding check failed");
					}
				}

				// collect the result
				encryptorResults.add(decryptPropertyResult);

				Object outputObject = decryptPropertyResult.getOutputObject();
				// check if we are masking a string
				if(outputObject instanceof String && useMasking(decryptPropertyResult.getKeyResponse())) {
					String outputString = (String)outputObject;
					return MaskUtil.maskString(outputString, getMask(encryptedProperty));
				} else if(outputObject instanceof byte[] && hasCustomMask(encryptedProperty)) {
					throw new CipherCoreException("Masking not supported on byte arrays");
				} else {
					return outputObject;
				}
			}
		} catch (IOException | GeneralSecurityException e) {
			throw new CipherCoreException("error occured during decryption", e);
		}
	}

	/**
	 * 
	 * @param encryptedProperties The properties to be decrypted
	 * @param fieldResults The fieldResults output
	 * @return The decrypted properties
	 */
	private Collection<WelrevikObjectProperty> decryptPropertiesWithResults(Collection<WelrevikObjectProperty> encryptedProperties, Collection<EncryptorResult<Object, Object>> fieldResults) {
		// The set is shared across all properties of one object. ByteBuffer compares by its
		// remaining content, so fields written with the same AAD collapse to a single entry.
		Set<ByteBuffer> allAADs = new ConcurrentSkipListSet<>();

		Collection<WelrevikObjectProperty> decryptedProperties = new ArrayList<>();
		for(WelrevikObjectProperty encryptedProperty : encryptedProperties) {
			if(encryptedProperty.isSecure()) {
				WelrevikObjectProperty decryptedProperty = new WelrevikObjectProperty();
				decryptedProperty.setSecure(true);
				decryptedProperty.setName(encryptedProperty.getName());
				decryptedProperty.setOpts(encryptedProperty.getOpts());
				decryptedProperty.setMask(encryptedProperty.getMask());
				decryptedProperty.setPrefix(encryptedProperty.getPrefix());

				Object decryptedValue = decryptPropertyWithAads(encryptedProperty, allAADs, fieldResults);
				decryptedProperty.setValue(decryptedValue);

				decryptedProperties.add(decryptedProperty);
			} else {	
				decryptedProperties.add(encryptedProperty);
			}
		}		

		return decryptedProperties;
	}

	/**
	 *
	 * @param encryptedProperties The properties to be decrypted
	 * @return The decrypted properties
	 */
	public Collection<WelrevikObjectProperty> decryptProperties(Collection<WelrevikObjectProperty> encryptedProperties) {
		// Per-field results are gathered here only to satisfy the shared routine, and are not
		// returned.
		Collection<EncryptorResult<Object, Object>> fieldResults = new ConcurrentLinkedQueue<>();

		return decryptPropertiesWithResults(encryptedProperties, fieldResults);
	}

	/**
	 * 
	 * @param object The object whose values are to be decrypted in place
	 * @return the decryption result
	 */
	public EncryptorResult<Object, Collection<EncryptorResult<Object, Object>>> decryptObject(Object object) {
		// Field results are filled in during decryption and then summarized in the returned
		// result.
		Collection<EncryptorResult<Object, Object>> fieldResults = new ConcurrentLinkedQueue<>();

		// get encrypted properties from the object's fields
		Collection<WelrevikObjectProperty> encryptedProperties = objectToProperties(object);

		// decrypt encrypted properties
		Collection<WelrevikObjectProperty> plaintextProperties = decryptPropertiesWithResults(encryptedProperties, fieldResults);
		
		try {
			// set decrypted properties on object
			updateObjectValuesFromProperties(object, plaintextProperties);
		} catch (IllegalArgumentException | SecurityException | NoSuchFieldException | IllegalAccessException e) {
			throw new CipherCoreException("error occured with reflection on object", e);
		}

		return getOverallResultFromObjectAndResults(object, fieldResults);
	}

	/**
	 *
	 * @param object The object to wrap
	 * @param fieldResults The enryption results to add to the overall result
	 * @return The newly formed result
	 */
	private EncryptorResult<Object, Collection<EncryptorResult<Object, Object>>> getOverallResultFromObjectAndResults(Object object, Collection<EncryptorResult<Object, Object>> fieldResults) {
		// create wrapper result to contain individual results
		EncryptorResult<Object, Collection<EncryptorResult<Object, Object>>> overallResult = new EncryptorResult<>(object, fieldResults, null, null);

		// check if we migrated any readkey
		for(EncryptorResult<Object, Object> encryptorResult : fieldResults) {
			// If any single field used a migrated read key, the whole object is reported as
			// read-migrated.
			if(encryptorResult.isReadMigrated()) {
				overallResult.setReadMigrated(Boolean.TRUE);
			}
		}

		return overallResult;
	}

	/**
	 * 
	 * @param plainStream The input stream to be tokenized
	 * @return The bytes of the tokenized stream
	 */
	public byte[] tokenBytesForStream(InputStream plainStream) {
		return this.coreEncryptor.tokenBytesForStream(plainStream);
	}

	@Override
	public void close() {		
		this.coreEncryptor.close();
	}
	
	/**
	 * 
	 * @param object The object whose values are to be converted
	 * @return a collection of WelrevikProperties
	 */
	private  Collection<WelrevikObjectProperty> objectToProperties(Object object) {
		Collection<WelrevikObjectProperty> properties = new ArrayList<>();
		
		// get all fields in class
		Collection<Field> allFields = ClassUtil.getAllFields(object.getClass());
		for(Field field : allFields) {
			// welrevik property
			WelrevikObjectProperty property = new WelrevikObjectProperty();
			
			// name
			property.setName(field.getName());
			
			// value
			try {
				// make private fields accessible
				field.setAccessible(true);
				// set object property value from field value
				property.setValue(field.get(object));
			} catch (IllegalArgumentException | IllegalAccessException e) {
				throw new RuntimeException("error occured with reflection on object", e);
			}

			// secure
			Secure secureAnnotation = field.getAnnotation(Secure.class);
			// The prefixes are read from the configuration again for every field.
			String securePrefix = WelrevikConfiguration.getSecurePrefix();
			String secureSearchPrefix = WelrevikConfiguration.getSecureSearchPrefix();
			// A field is secure if it carries the annotation or its name starts with either
			// configured prefix. Only annotated fields get opts, mask and prefix copied over, so
			// fields marked by name keep the property defaults.
			property.setSecure(secureAnnotation != null 
					|| field.getName().startsWith(securePrefix) 
					|| field.getName().startsWith(secureSearchPrefix));
			
			// opts and annotation overrides
			if(secureAnnotation != null) {
				property.setOpts(secureAnnotation.opts());
				property.setMask(secureAnnotation.mask());
				property.setPrefix(secureAnnotation.prefix());
			}
			
			// add property to collection
			properties.add(property);
		}
		
		return properties;
	}

	/**
	 * 
	 * @param object The object whose values are to be updated
	 * @param properties The properties containing the values to update with
	 * @throws NoSuchFieldException if an exception occurs with reflection on the object
	 * @throws SecurityException if a security exception occurs
	 * @throws IllegalArgumentException if an illegal argument exception occurs with reflection on the object
	 * @throws IllegalAccessException if an illegal access exception occurs with reflection on the object
	 */
	private void updateObjectValuesFromProperties(Object object, Collection<WelrevikObjectProperty> properties) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
		// get all fields in class
		Collection<Field> allFields = ClassUtil.getAllFields(object.getClass());
		for(WelrevikObjectProperty property : properties) {
			// skip non secure properties
			if(!property.isSecure()) {
				continue;
			}

			for(Field field : allFields) {
				// The match is by name only. If a subclass and a superclass both declare a field
				// with this name, both fields receive the value.
				if(field.getName().equals(property.getName())) {
					field.setAccessible(true);
					field.set(object, property.getValue());
				}
			}
		}
	}

	/**
	 * 
	 * @param property The object property to check
	 * @return true if tokenization is to be used
	 */
	private boolean useSearchTokenization(WelrevikObjectProperty property) {
		boolean useTokenization = false;

		// Opts is a bit set: 1 is search, 2 is reversible, 4 is irreversible authenticable and 8
		// is irreversible non-authenticable. For example, opts 3 means search plus reversible
		// tokenization.
		useTokenization |= (property.getOpts() & Opt.SEARCH) == Opt.SEARCH;
		String secureSearchPrefix = WelrevikConfiguration.getSecureSearchPrefix();
		// A field whose name starts with the search prefix counts as search even with opts 0.
		useTokenization |= property.getName().startsWith(secureSearchPrefix);

		return useTokenization;
	}

	/**
	 * 
	 * @param response The key response to check access
	 * @return true if masking is to be used
	 */
	private boolean useMasking(ReadKeyResponse response) {
		// check if key response allows masking on agent role
		return response.getKeyEntity().getACL().getEntriesList().stream()
				.filter(ace -> 
						Objects.equals(asRole, ace.getRoleId()) 
						&& (ace.getAccessControlEvents() & ReadKey.AccessControlEvents.AllowMask.getNumber()) == ReadKey.AccessControlEvents.AllowMask.getNumber()).count()>0;
	}
	
	/**
	 * 
	 * @param property The object property to check
	 * @return true if reversible tokenization is to be used
	 */
	private boolean useReversibleTokenization(WelrevikObjectProperty property) {
		boolean useTokenization = false;

		useTokenization |= (property.getOpts() & Opt.TOKEN) == Opt.TOKEN;

		return useTokenization;
	}
	
	/**
	 * 
	 * @param property The object property to check
	 * @return true if irreversible authenticable tokenization is to be used
	 */
	private boolean useIrreversibleAuthenticableTokenization(WelrevikObjectProperty property) {
		boolean useTokenization = false;

		useTokenization |= (property.getOpts() & Opt.TOKEN_IRR_AUTH) == Opt.TOKEN_IRR_AUTH;

		return useTokenization;
	}
	
	/**
	 * 
	 * @param property The object property to check
	 * @return true if irreversible non-authenticable tokenization is to be used
	 */
	private boolean useIrreversibleNonAuthenticableTokenization(WelrevikObjectProperty property) {
		boolean useTokenization = false;

		useTokenization |= (property.getOpts() & Opt.TOKEN_IRR_NONAUTH) == Opt.TOKEN_IRR_NONAUTH;

		return useTokenization;
	}
	
	/**
	 *
	 * @param property The object property to get tokenization for
	 * @return True if any tokenization option is to be used
	 */
	private boolean useTokenization(WelrevikObjectProperty property) {
		return this.useReversibleTokenization(property) 
				|| useIrreversibleAuthenticableTokenization(property) 
				|| useIrreversibleNonAuthenticableTokenization(property);
	}

	/**
	 *
	 * @param property The object property to extract a mask for
	 * @return The mask annotation for the property
	 */
	private String getMask(WelrevikObjectProperty property) {
		// The default mask is used when the property's mask is null or empty.
		String mask = "*4";
		if(!Strings.isNullOrEmpty(property.getMask())) {
			mask = property.getMask();
		}

		return mask;
	}
	
	/**
	 *
	 * @param property The object property to check
	 * @return True if the masking annotation is not empty
	 */
	private boolean hasCustomMask(WelrevikObjectProperty property) {
		return !Strings.isNullOrEmpty(property.getMask());
	}

}
