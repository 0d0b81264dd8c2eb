package com.welrevik.ciphercore.crypto;

import com.welrevik.ciphercore.config.WelrevikConfiguration;
import com.welrevik.ciphercore.config.MigrationPolicy;
import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.headers.CipherHeader;
import com.welrevik.ciphercore.headers.CipherSuiteEnum;
import com.welrevik.ciphercore.keymanagement.ReadKey;
import com.welrevik.ciphercore.keymanagement.ReadKeyResponse;
import com.welrevik.ciphercore.license.License;
import com.welrevik.ciphercore.license.LicenseUtil;
import com.welrevik.ciphercore.services.ApiConstants;
import com.welrevik.ciphercore.services.spi.ClientLoader;
import com.welrevik.ciphercore.services.spi.KeyClient;
import com.welrevik.ciphercore.services.spi.LicenseClient;
import com.welrevik.ciphercore.services.spi.SilentCloseable;
import com.welrevik.ciphercore.utility.AESUtil;
import com.welrevik.ciphercore.utility.HmacUtil;
import com.welrevik.commons.WelrevikMessages;
import com.welrevik.commons.utility.ByteUtil;
import com.welrevik.commons.utility.IOEventListener;
import com.welrevik.commons.utility.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Provides encryption and decryption of streams and byte arrays using data
 * encryption keys fetched from the key client, and HMAC search tokens for
 * searchable cipher suites.
 * <p>
 * Every key request is built from the security partition, its version and the
 * role this encryptor was created with.
 * <p>
 * Listeners registered via the
 * {@link #addEventListener(CipherCoreEncryptorEventListener)} method are told
 * the number of bytes processed while data is copied.
 *
 */
public class CipherCoreEncryptor
	implements SilentCloseable, WelrevikDefaultConstants, ApiConstants, WelrevikMessages {

	private final LicenseClient licenseClient;
	private final License license;
	private final KeyClient keyClient;
	private final String securityPartition;
	private final String asRole;

	private final Set<CipherCoreEncryptorEventListener> eventListeners = new HashSet<>();

	public CipherCoreEncryptor(Optional<LicenseClient> licenseClient, Optional<KeyClient> keyClient,
			String securityPartition, String asRole) {
		// Both clients are required. An empty Optional fails construction here, before any license
		// work is done.
		this.licenseClient = licenseClient.orElseThrow(() -> new CipherCoreException("missing license client"));
		this.keyClient = keyClient.orElseThrow(() -> new CipherCoreException("missing key client"));
		this.securityPartition = securityPartition;
		this.asRole = asRole;
		// The license is loaded and checked once, here. If it fails the check, no encryptor is
		// created, and later calls never re-check it.
		license = this.licenseClient.loadSignedLicense();
		LicenseUtil.checkValidity(license);
	}

	/**
	 * Constructs an {@link CipherCoreEncryptor} from configuration. Look at
	 * {@link #licenseClientFromConfig} and {@link #keyClientFromConfig} for how
	 * the clients are loaded.
	 *
	 * @param securityPartition Security partition within data protection keys are bound to
	 * @param asRole Role within which the data protection operations are performed
	 * @param agentType type of agent the clients are loaded for
	 */
	public CipherCoreEncryptor(String securityPartition, String asRole, String agentType) {
		// A null override map is passed on to ClientLoader, which then uses the configuration as
		// it is.
		this(licenseClientFromConfig(null, agentType), keyClientFromConfig(null, agentType),
			securityPartition, asRole);
	}

	/**
	 * Constructs an {@link CipherCoreEncryptor} from configuration with
	 * overridden properties. Look at {@link #licenseClientFromConfig} and
	 * {@link #keyClientFromConfig} for how the clients are loaded.
	 *
	 * @param securityPartition Security partition within data protection keys are bound to
	 * @param asRole Role within which the data protection operations are performed
	 * @param overrideProperties properties that should override values from the config file
	 * @param agentType type of agent the clients are loaded for
	 */
	public CipherCoreEncryptor(String securityPartition, String asRole, Map<?,?> overrideProperties, String agentType) {
		this(licenseClientFromConfig(overrideProperties, agentType), keyClientFromConfig(overrideProperties,
			agentType), securityPartition, asRole);
	}

	public CipherCoreEncryptor(LicenseClient licenseClient, KeyClient keyClient) {
		// Optional.of throws NullPointerException on a null client, so a null argument fails here
		// instead of through the "missing" CipherCoreException.
		this(Optional.of(licenseClient), Optional.of(keyClient),
			WelrevikDefaultConstants.DEFAULT_SEC_PART_ID,
			WelrevikDefaultConstants.DEFAULT_ROLE_ID);
	}

	/**
	 * May return an empty Optional. The Optional-taking constructor turns that into a
	 * CipherCoreException.
	 */
	public static Optional<LicenseClient> licenseClientFromConfig(Map<?,?> overrideProperties, String agentType) {
		return ClientLoader.licenseClientWithConfigurationAndOverrides(
			WelrevikConfiguration.getInstance(), overrideProperties, agentType);
	}

	public static Optional<KeyClient> keyClientFromConfig(Map<?,?> overrideProperties, String agentType) {
		return ClientLoader.keyClientWithConfigurationAndOverrides(
			WelrevikConfiguration.getInstance(), overrideProperties, agentType);
	}

	private ReadKey.ReadKeyRequest keyRequestWithVersionIntentsPartitionAndRole(int version, int intents, String secPartId, String asRole) {
		// The migration policy is read from configuration on every request, so a change takes
		// effect on the next key fetch.
		final MigrationPolicy migrationPolicy = WelrevikConfiguration.getMigrationPolicy();
		ReadKey.ReadKeyRequest.Builder keyRequestBuilder = ReadKey.ReadKeyRequest.newBuilder().setSecPartId(secPartId).setForRoleId(asRole)
				.setSecPartVer(version).setIntents(intents);
		// Only MigrateOnWrite and NoOld ask the key service to attempt migration. Every other
		// policy leaves the flag unset.
		if (migrationPolicy == MigrationPolicy.MigrateOnWrite ||
				migrationPolicy == MigrationPolicy.NoOld) {
			keyRequestBuilder.setAttemptKeyMigration(true);
		}
		return keyRequestBuilder.build();
	}

	private ReadKey.ReadKeyRequest keyRequestWithVersionAndIntents(int version, int intents) {
		return keyRequestWithVersionIntentsPartitionAndRole(version, intents, securityPartition, asRole);
	}

	private ReadKeyResponse responseForKeyRequest(ReadKey.ReadKeyRequest keyRequest) {
		// An empty fetch result always becomes an exception, so callers never see a missing
		// response.
		return keyClient.fetchKey(keyRequest).orElseThrow(() -> new CipherCoreException("no response for your key request"));
	}

	public void addEventListener(CipherCoreEncryptorEventListener eventListener) {
		// The HashSet keeps a listener only once however often it is added. There is no way to
		// remove one.
		eventListeners.add(eventListener);
	}

	/**
	 * Encrypts a given input stream and writes into the output stream. If a header
	 * is supplied, it will be reused for encryption. If no header is supplied, a
	 * new one is created.
	 * <p>
	 * Note that the output stream will always contain a cipher header prepended to
	 * the encrypted data. This header is always required for decryption.
	 *
	 * @param plainStream
	 *            data to be encrypted
	 * @param reuseHeader
	 *            existing header that provides encryption parameters
	 * @param cipherStream
	 *            stream to store encrypted data
	 * @param compressed if data should be compressed
	 * @return result of the encryption operation
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public EncryptorResult<InputStream, OutputStream> encryptStreamWithHeader(InputStream plainStream,
			CipherHeader reuseHeader, OutputStream cipherStream, boolean compressed)
					throws GeneralSecurityException, IOException {

		// A supplied header is copied with a new IV, as AES-GCM must never see one IV twice under
		// a key. The copy's partition id, version and token are overwritten below; the caller's
		// header stays as it was.
		CipherHeader header = reuseHeader == null ? null : new CipherHeader(reuseHeader);
		// check if we need to generate a new header
		if (header==null) {
			// Row binding is only set on a newly built header. A reused header keeps its AAD.
			boolean bindRow = WelrevikConfiguration.getBindRow();
			header = new CipherHeader(bindRow);
		}
		header.setCompressed(compressed);

		// get the data encryption key from the key agent (intent 1 = write)
		ReadKey.ReadKeyRequest keyRequest = keyRequestWithVersionAndIntents(
				header.getSecPartVer(), 1);
		final ReadKeyResponse keyResponse = responseForKeyRequest(keyRequest);
		ReadKey.KeyEntity key = keyResponse.getKeyEntity();

		// fill the CipherHeader with the data returned from key agent
		// so that it can be our tracking record to enable future decryption of this data
		header.setSecPartId(key.getSecPartId());
		// The header records the partition and version the key service returned, which may differ
		// from the version requested. Decryption later asks for exactly this version.
		header.setSecPartVer(key.getSecPartVer());

		// The token is computed before the header is written because the token is stored in the
		// header. tokenBytesForStream rewinds the stream, so encryption below still reads it from
		// the start.
		if (header.getCipherSuiteEnum() == CipherSuiteEnum.TOKENHMACSHA256 ||
			header.getCipherSuiteEnum() == CipherSuiteEnum.AESGCM_TOKENHMACSHA256) {
			// Generate a search token for the stream
			byte[] tokenBytes = tokenBytesForStream(plainStream);
			if (tokenBytes == null) {
				// tokenBytesForStream signals every failure with null, including a stream without
				// mark support, so all of them end up here.
				throw new CipherCoreException("Unable to get search token. Please contact support@vendor.example");
			}
			header.setToken(ByteBuffer.wrap(tokenBytes));
		}

		// The header goes out before any ciphertext. decryptStream reads it back first and takes
		// the IV, AAD, version and compression flag from it.
		header.serializeWithMagicHeader(cipherStream);

		// get raw bytes of the encryption key
		byte[] dataEncryptionKey = key.getKeyBytes().toByteArray();

		// encrypt the stream with the data encryption key
		InputStream encryptedStream = AESUtil.encryptStream(dataEncryptionKey, header.getIV().array(),
				header.getAAD(), plainStream, compressed);

		// custom method to manually copy bytes from input stream to output stream
		doCopy(encryptedStream, cipherStream);

		// The result holds the same stream objects the caller passed in, not copies.
		return new EncryptorResult<InputStream, OutputStream>(plainStream, cipherStream,
				header, keyResponse);
	}

	// Internal method to get the key used for computing search tokens
	protected byte[] getTokenKeyBytes() {
		// Token keys live in the system partition "__sys" for the system role at a reserved
		// version; intent 1 (write) is requested
		ReadKey.ReadKeyRequest tokenKeyRequest = keyRequestWithVersionIntentsPartitionAndRole(TOKENIZATION_KEY_VERSION,
				1, SYSTEM_RESERVED_ID, SYSTEM_RESERVED_ID);
		// The token key is asked of the key client on every call; KeyClientImpl caches it.
		final ReadKeyResponse tokenKeyResponse = responseForKeyRequest(tokenKeyRequest);
		ReadKey.KeyEntity tokenKey = tokenKeyResponse.getKeyEntity();
		// get raw bytes of the token key
		return tokenKey.getKeyBytes().toByteArray();
	}

	/**
	 * Generates a search token for this stream
	 *
	 * @param plainStream the stream to search for
	 * @return the token bytes for the supplied stream, or null if it could not be computed
	 */
	public byte[] tokenBytesForStream(InputStream plainStream) {
		byte[] tokenBytes = null;
		try {
			// Hashing reads the whole stream, so it must be rewindable. ByteArrayInputStream
			// supports mark, so the byte-array path always passes this check.
			if (!plainStream.markSupported()) {
				throw new CipherCoreException("Can't get token when input doesn't support mark");
			}
			// The whole stream is read below, and available() may count only part of it, so the
			// mark is kept without a limit and reset still works after the last byte.
			plainStream.mark(Integer.MAX_VALUE);
			// get the search token key
			final byte[] tokenKeyBytes = getTokenKeyBytes();
			// get the search token bytes
			byte[] plainBytes = ByteUtil.toByteArray(plainStream);
			tokenBytes = HmacUtil.computeHmacSignature(tokenKeyBytes, plainBytes);
			// Rewinding lets the caller read the full plaintext again after hashing.
			plainStream.reset();
		} catch (Exception e) {
			// Every failure is swallowed and null is returned. A reset is still tried so the
			// caller's stream is left at its start. Only a failing reset escapes, as a
			// CipherCoreException.
			if (plainStream.markSupported()) {
				try {
					plainStream.reset();
				} catch (IOException ioe) {
					throw new CipherCoreException("Improperly specified input stream and unable to reset input stream", ioe);
				}
			}
		}
		return tokenBytes;
	}

	/**
	 * Encrypts a given byte array. If a header is supplied, it will be reused for
	 * encryption. If no header is supplied, a new one is created.
	 * <p>
	 * Note that the output will always contain a cipher header prepended to
	 * the encrypted data. This header is always required for decryption.
	 *
	 * @param plainBytes
	 *            data to be encrypted
	 * @param header
	 *            existing header that provides encryption parameters
	 * @param compressed if data should be compressed
	 * @return result of the encryption operation
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public EncryptorResult<byte[], byte[]> encryptBytesWithHeader(
			byte[] plainBytes, CipherHeader header, boolean compressed)
					throws GeneralSecurityException, IOException {

		// Byte arrays are wrapped as streams so the stream path does all the work. The in-memory
		// input supports mark, which token suites need.
		ByteArrayInputStream plainStream = new ByteArrayInputStream(plainBytes);
		ByteArrayOutputStream cipherStream = new ByteArrayOutputStream();

		EncryptorResult<InputStream, OutputStream> streamResult =
				encryptStreamWithHeader(plainStream, header, cipherStream, compressed);

		// The header in the result is the one encryption actually used, including any fields the
		// key service filled in.
		return new EncryptorResult<>(plainBytes, cipherStream.toByteArray(),
				streamResult.getHeader(), streamResult.getKeyResponse());
	}

	/**
	 * Decrypts a given input stream to an output stream. The input must be
	 * encrypted data previously stored with a CipherHeader. If the key response
	 * reports a migrated key, the result is marked as read-migrated.
	 * <p>
	 * Note that the CipherHeader on the input stream will always be used for
	 * decryption. This is different from encryption where a CipherHeader on an
	 * input stream will be reused for encryption.
	 *
	 * @param cipherStream
	 *            data to be decrypted
	 * @param plainStream
	 *            stream to store decrypted data
	 * @return result of the decryption operation
	 * @throws GeneralSecurityException
	 * @throws IOException
	 * @throws CipherCoreException
	 */
	public EncryptorResult<InputStream, OutputStream> decryptStream(
		InputStream cipherStream, OutputStream plainStream)
			throws GeneralSecurityException, IOException {

		// The header is read first, which leaves cipherStream positioned at the start of the
		// ciphertext.
		CipherHeader header = CipherHeader.deserializeWithMagicHeader(cipherStream);
		if (header == null) { throw new IllegalArgumentException("header"); }

		// The partition is checked before any key is requested, so data from another partition
		// never causes a key fetch.
		if (! header.getSecPartId().toString().equals(securityPartition)) {
			// The security partition the record is encrypted with does not match the current
			// cipher database security partition
			final String wrongSecPartMessage = String.format(
				"Incorrect security partition, cannot decrypt data. Encrypted data is in %s partition but current context is in %s partition",
				header.getSecPartId(), securityPartition);
			throw new CipherCoreException(wrongSecPartMessage);
		}

		// get the data decryption key from the key agent (intent 2 = read)
		ReadKey.ReadKeyRequest keyRequest = keyRequestWithVersionAndIntents(
				header.getSecPartVer(), 2);
		final ReadKeyResponse keyResponse = responseForKeyRequest(keyRequest);
		ReadKey.KeyEntity key = keyResponse.getKeyEntity();

		// A response without a key is reported using the service's own details text.
		if (key == null) {
			throw new CipherCoreException(keyResponse.getDetails());
		}

		// Status 301 marks a key from an older partition version. Under NoOld such data is refused
		// even though its key was returned.
		if (keyResponse.getStatus() == HttpURLConnection.HTTP_MOVED_PERM &&
				WelrevikConfiguration.getMigrationPolicy() == MigrationPolicy.NoOld) {
			throw new CipherCoreException(String.format("CipherDB migration policy is "
					+ "\"NoOld\" and encountered data protected by older security partition version=\"%s\". "
					+ "The latest security partition version=\"%s\" for security partition id "
					+ "\"%s\". This typically happens when your security officer has rolled over "
					+ "the encryption keys for the security partition from the Vendor Dashboard, "
					+ "your application is configured to not trust older keys yet your application "
					+ "encounters data protected by older encryption keys. Please review the CipherDB "
					+ "configuration in your application's META-INF/persistence.xml file. Contact "
					+ "support@vendor.example if the problem persists.",
					key.getSecPartVer(), keyResponse.getLatestKeyMigrate().getSecPartVer(),
					keyResponse.getLatestKeyMigrate().getSecPartId()));
		}

		// get raw bytes of the decryption key
		byte[] dataDecryptionKey = key.getKeyBytes().toByteArray();

		// decrypt the stream with the data decryption key
		InputStream decryptedStream = AESUtil.decryptStream(dataDecryptionKey, header.getIV().array(),
				header.getAAD(), cipherStream, header.isCompressed());

		// custom method to manually copy bytes from input stream to output stream
		doCopy(decryptedStream, plainStream);

		EncryptorResult<InputStream, OutputStream> result = new EncryptorResult<>(
			decryptedStream, plainStream, header, keyResponse);

		// Under other policies, 301 data is still decrypted and the result is flagged, so callers
		// can choose to re-encrypt it.
		if (keyResponse.getStatus()==HttpURLConnection.HTTP_MOVED_PERM) {
			result.setReadMigrated(true);
		}

		return result;
	}

	/**
	 * Does a stream copy from an input stream to an output stream, notifying the
	 * registered listeners of the bytes transferred during the copy.
	 *
	 * @param from
	 *            stream to copy from
	 * @param to
	 *            stream to copy to
	 * @throws IOException
	 */
	private void doCopy(InputStream from, OutputStream to) throws IOException {
		// transfer bytes from the input stream to the output stream
		IOEventListener eventListener = (long bytesDone) -> {
			// Listeners receive a running total since the copy started, not per-chunk counts.
			eventListeners.forEach(l -> l.bytesTransferred(bytesDone));
		};
		// The report interval is read from configuration on every copy.
		int reportEveryXBytes = WelrevikConfiguration.getReportEventEveryXBytes();
		IOUtil.copy(from, to, eventListener, reportEveryXBytes);
	}

	/**
	 * Decrypts a given byte array. The input must be encrypted data previously
	 * stored with a CipherHeader.
	 * <p>
	 * Note that the CipherHeader on the input will always be used for
	 * decryption. This is different from encryption where a CipherHeader on an
	 * input stream will be reused for encryption.
	 *
	 * @param cipherBytes
	 *            data to be decrypted
	 * @return result of the decryption operation
	 * @throws GeneralSecurityException
	 * @throws IOException
	 * @throws CipherCoreException
	 */
	public EncryptorResult<byte[], byte[]> decryptBytesWithHeader(
			byte[] cipherBytes) throws GeneralSecurityException, IOException {

		ByteArrayInputStream cipherStream = new ByteArrayInputStream(cipherBytes);
		ByteArrayOutputStream plainStream = new ByteArrayOutputStream();

		EncryptorResult<InputStream, OutputStream> streamResult =
				decryptStream(cipherStream, plainStream);

		// Unlike the encrypt path, the stream result itself is also passed into the byte result.
		return new EncryptorResult<>(cipherBytes, plainStream.toByteArray(),
				streamResult.getHeader(), streamResult, streamResult.getKeyResponse());
	}

	@Override
	public void close() {
		// Only the key client is closed. The license client is not released here.
		keyClient.close();
	}

}
