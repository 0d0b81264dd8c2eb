/*
 * Stand-in for the vendor's key and licence service, for tests and the example. The real service
 * cannot be had here, so this one answers the two requests ciphercore makes, over HTTPS on
 * localhost, with the same signing and sealing: POST /v1/client/keys hands out keys that live in
 * memory only, and GET /v2/client/licenses is always refused with 403, since no licence is ever
 * granted by the stand-in.
 *
 * Settings (system properties, read by start()):
 *   welrevik.stub.port      port to listen on, default 8443; 0 picks any free port
 *   welrevik.stub.dir       folder for the key store and trust store, default
 *                           ${java.io.tmpdir}/welrevik-stub
 *   welrevik.stub.maskRoles comma-separated roles whose key ACL entry allows masking
 * The environment variable WELREVIK_APPSECRET, when set, is the app secret to accept; otherwise a
 * fresh one is made at each start.
 */
package com.welrevik.stub;

import com.welrevik.ciphercore.keymanagement.ReadKey;
import com.welrevik.ciphercore.securedataformat.SecureMessage.Algorithm;
import com.welrevik.ciphercore.securedataformat.SecureMessage.AlgorithmIdentifier;
import com.welrevik.ciphercore.securedataformat.SecureMessage.EncryptedMessage;
import com.welrevik.ciphercore.securedataformat.SecureMessage.PayloadAttributes;
import com.welrevik.ciphercore.securedataformat.SecureMessage.RecipientKeyInfo;
import com.welrevik.ciphercore.services.ApiConstants;
import com.welrevik.ciphercore.services.welrevik.api.AppSecret;
import com.welrevik.ciphercore.utility.AESUtil;
import com.welrevik.ciphercore.utility.HmacUtil;
import com.welrevik.commons.utility.URLUtil;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyServiceStub implements AutoCloseable {

	private static final Logger LOG = LoggerFactory.getLogger(KeyServiceStub.class);

	public static final String PORT_PROPERTY = "welrevik.stub.port";
	public static final String DIR_PROPERTY = "welrevik.stub.dir";
	public static final String MASK_ROLES_PROPERTY = "welrevik.stub.maskRoles";
	public static final String APP_SECRET_VARIABLE = "WELREVIK_APPSECRET";
	public static final int DEFAULT_PORT = 8443;
	/** Fixed password of the key store and the trust store; the JDK's usual default. */
	public static final String TRUST_STORE_PASSWORD = "changeit";

	private static final String KEY_PATH = "/v1/client/keys";
	private static final String LICENSE_PATH = "/v2/client/licenses";
	/** Same 4 magic bytes that SecureMessageSerializer expects before the delimited message. */
	private static final byte[] MAGIC_BLOCK = new byte[] { 12, -37, 85, -79 };
	/**
	 * Folders whose certificate this JVM already made. A JVM caches its default trust store at
	 * first use, so a second stand-in in the same JVM must keep serving the same certificate.
	 */
	private static final Set<Path> CERTIFICATES_MADE = ConcurrentHashMap.newKeySet();

	private final SecureRandom random = new SecureRandom();
	private final AppSecret appSecret;
	private final Set<String> maskRoles;
	private final Path trustStore;
	private final HttpsServer server;
	private final ExecutorService executor;
	/** Keys by partition and version, made on first use. */
	private final Map<String, byte[]> keys = new ConcurrentHashMap<>();
	/** Latest version per partition; a partition not in the map is at version 1. */
	private final Map<String, Integer> latestVersions = new ConcurrentHashMap<>();

	private KeyServiceStub(int port, Path dir, AppSecret appSecret, Set<String> maskRoles)
			throws IOException, GeneralSecurityException {
		this.appSecret = appSecret;
		this.maskRoles = maskRoles;
		this.trustStore = dir.resolve(StubCertificate.TRUST_STORE_FILE).toAbsolutePath();
		if (CERTIFICATES_MADE.add(dir.toAbsolutePath())) {
			StubCertificate.generate(dir, TRUST_STORE_PASSWORD);
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(dir.resolve(StubCertificate.KEY_STORE_FILE))) {
			keyStore.load(in, TRUST_STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, TRUST_STORE_PASSWORD.toCharArray());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, random);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext(KEY_PATH, this::handleKeys);
		server.createContext(LICENSE_PATH, this::handleLicenses);
		executor = Executors.newFixedThreadPool(4, runnable -> {
			Thread thread = new Thread(runnable, "key-service-stub");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.start();
	}

	/**
	 * Starts a stand-in with the settings described at the top of this file.
	 */
	public static KeyServiceStub start() throws IOException, GeneralSecurityException {
		int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
		Path dir = Path.of(System.getProperty(DIR_PROPERTY, System.getProperty("java.io.tmpdir") + "/welrevik-stub"));
		Set<String> maskRoles = Arrays.stream(System.getProperty(MASK_ROLES_PROPERTY, "").split(","))
				.map(String::trim).filter(role -> !role.isEmpty()).collect(Collectors.toSet());
		String secretFromEnvironment = System.getenv(APP_SECRET_VARIABLE);
		AppSecret appSecret;
		if (secretFromEnvironment != null && !secretFromEnvironment.isBlank()) {
			appSecret = AppSecret.deserialize(secretFromEnvironment.trim());
		} else {
			SecureRandom random = new SecureRandom();
			byte[] secretKey = new byte[32];
			random.nextBytes(secretKey);
			appSecret = new AppSecret((short) 1, secretKey, 1 + random.nextInt(Integer.MAX_VALUE - 1));
		}
		return new KeyServiceStub(port, dir, appSecret, maskRoles);
	}

	public String getUrl() {
		return "https://localhost:" + server.getAddress().getPort();
	}

	/** The serialized app secret that clients must be configured with. */
	public String getAppSecret() {
		return appSecret.serialize();
	}

	public String getTrustStore() {
		return trustStore.toString();
	}

	public String getTrustStorePassword() {
		return TRUST_STORE_PASSWORD;
	}

	/**
	 * Makes the partition's next version its latest, as a roll-over in the vendor's dashboard
	 * would. Older versions can still be read.
	 */
	public void rollOver(String secPartId) {
		latestVersions.merge(secPartId, 2, (latest, ignored) -> latest + 1);
	}

	@Override
	public void close() {
		server.stop(0);
		executor.shutdownNow();
	}

	private int latestVersion(String secPartId) {
		return latestVersions.getOrDefault(secPartId, 1);
	}

	private ReadKey.KeyEntity keyEntity(String secPartId, int version, String roleId) {
		byte[] key = keys.computeIfAbsent(secPartId + '\u0000' + version, ignored -> randomBytes(32));
		int events = maskRoles.contains(roleId) ? ReadKey.AccessControlEvents.AllowMask.getNumber() : 0;
		ReadKey.AccessControlEntry entry = ReadKey.AccessControlEntry.newBuilder()
				.setRoleId(roleId).setAccessControlEvents(events).build();
		return ReadKey.KeyEntity.newBuilder().setSecPartId(secPartId).setSecPartVer(version)
				.setKeyBytes(ByteString.copyFrom(key))
				.setACL(ReadKey.AccessControlList.newBuilder().addEntries(entry)).build();
	}

	private void handleKeys(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (!isSignedByAppSecret(exchange, body)) {
				LOG.info("key request refused: bad app id or signature");
				exchange.sendResponseHeaders(401, -1);
				return;
			}
			ReadKey.ReadKeyRequest request;
			try {
				request = ReadKey.ReadKeyRequest.parseFrom(body);
			} catch (InvalidProtocolBufferException e) {
				exchange.sendResponseHeaders(400, -1);
				return;
			}
			String secPartId = request.getSecPartId();
			String roleId = request.getForRoleId();
			int version = request.getSecPartVer();
			int latest = latestVersion(secPartId);
			int status = 200;
			ReadKey.ReadKeyResponseDto.Builder dto = ReadKey.ReadKeyResponseDto.newBuilder();
			if (ApiConstants.SYSTEM_RESERVED_ID.equals(secPartId) && version == ApiConstants.TOKENIZATION_KEY_VERSION) {
				// the token key: always this exact version, one key for the stand-in's lifetime
				dto.setKeyEntity(keyEntity(secPartId, version, roleId));
			} else if (request.getIntents() == 1) {
				// write: the partition's latest key, whatever version was asked for
				dto.setKeyEntity(keyEntity(secPartId, latest, roleId));
			} else if (request.getIntents() == 2) {
				// read: exactly the version asked for, which must exist
				if (version < 1 || version > latest) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				dto.setKeyEntity(keyEntity(secPartId, version, roleId));
				if (version < latest && request.getAttemptKeyMigration()) {
					// 301 without a Location header, so the client reads the body as it is
					status = 301;
					dto.setLatestKeyMigrate(keyEntity(secPartId, latest, roleId));
				}
			} else {
				exchange.sendResponseHeaders(400, -1);
				return;
			}
			LOG.info("key request partition='{}' version={} intents={} role='{}' -> {} (version {})",
					secPartId, version, request.getIntents(), roleId, status, dto.getKeyEntity().getSecPartVer());
			byte[] sealed = seal(dto.build().toByteArray());
			exchange.getResponseHeaders().set("Content-Type", "application/x-welrevik-secmsg");
			exchange.sendResponseHeaders(status, sealed.length);
			exchange.getResponseBody().write(sealed);
		} catch (IOException | RuntimeException e) {
			LOG.warn("key request failed", e);
			throw e;
		} catch (GeneralSecurityException e) {
			LOG.warn("key request failed", e);
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/**
	 * The stand-in grants no licence, ever: every licence request is refused.
	 */
	private void handleLicenses(HttpExchange exchange) throws IOException {
		try {
			exchange.getRequestBody().readAllBytes();
			LOG.info("licence request refused: the stand-in grants no licence");
			exchange.sendResponseHeaders(403, -1);
		} finally {
			exchange.close();
		}
	}

	/**
	 * Checks "WELREVIK appId:base64(nonce):base64(signature)" the way RestClient signs it: HMAC-SHA256
	 * with the app secret key over method, Date header, nonce, app id (4 bytes big-endian), the
	 * request URL without its port, and the body, joined with nothing in between.
	 */
	private boolean isSignedByAppSecret(HttpExchange exchange, byte[] body) {
		String authorization = exchange.getRequestHeaders().getFirst(ApiConstants.AUTHORIZATION_HEADER_NAME);
		String date = exchange.getRequestHeaders().getFirst(ApiConstants.TIMESTAMP_HEADER_NAME);
		String scheme = ApiConstants.AUTH_SCHEME + " ";
		if (authorization == null || date == null || !authorization.startsWith(scheme)) {
			return false;
		}
		String[] fields = authorization.substring(scheme.length()).split(":", -1);
		if (fields.length != 3) {
			return false;
		}
		try {
			int appId = Integer.parseInt(fields[0]);
			byte[] nonce = Base64.getDecoder().decode(fields[1]);
			byte[] signature = Base64.getDecoder().decode(fields[2]);
			if (appId != appSecret.getAppId()) {
				return false;
			}
			String host = exchange.getRequestHeaders().getFirst("Host");
			URI requestUri = URI.create("https://" + (host == null ? "localhost" : host) + exchange.getRequestURI());
			String signedUrl = URLUtil.strippedURLForUrl(requestUri.toURL()).toString();
			ByteArrayOutputStream fieldsBytes = new ByteArrayOutputStream();
			fieldsBytes.writeBytes(exchange.getRequestMethod().getBytes(StandardCharsets.UTF_8));
			fieldsBytes.writeBytes(date.getBytes(StandardCharsets.UTF_8));
			fieldsBytes.writeBytes(nonce);
			fieldsBytes.writeBytes(ByteBuffer.allocate(4).putInt(appId).array());
			fieldsBytes.writeBytes(signedUrl.getBytes(StandardCharsets.UTF_8));
			fieldsBytes.writeBytes(body);
			byte[] expected = HmacUtil.computeHmacSignature(appSecret.getAppSecretKey(), fieldsBytes.toByteArray());
			return MessageDigest.isEqual(expected, signature);
		} catch (IllegalArgumentException | IOException e) {
			return false;
		}
	}

	/**
	 * Seals bytes as the SecureMessage that SecureMessageEncryptor.decrypt opens with the app
	 * secret key: a random content key encrypts the data, and the app secret key encrypts the
	 * content key.
	 */
	private byte[] seal(byte[] plain) throws GeneralSecurityException, IOException {
		byte[] contentKey = randomBytes(32);
		RecipientKeyInfo recipient = RecipientKeyInfo.newBuilder()
				.setKeyEncryptionAlgorithm(AlgorithmIdentifier.newBuilder().setAlgorithm(Algorithm.OobAes256Gcm))
				.setEncryptedKey(ByteString.copyFrom(encryptWithIv(appSecret.getAppSecretKey(), contentKey)))
				.build();
		EncryptedMessage message = EncryptedMessage.newBuilder()
				.addRecipientKeyInfos(recipient)
				.setContentEncryptionAlgorithm(AlgorithmIdentifier.newBuilder().setAlgorithm(Algorithm.Aes256Gcm))
				.setPayloadAttribs(PayloadAttributes.NoPayloadAttributes)
				.setEncryptedData(ByteString.copyFrom(encryptWithIv(contentKey, plain)))
				.build();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(MAGIC_BLOCK);
		message.writeDelimitedTo(out);
		return out.toByteArray();
	}

	/** AES-256-GCM without AAD; the result is the 12-byte IV followed by the ciphertext. */
	private byte[] encryptWithIv(byte[] key, byte[] plain) throws GeneralSecurityException, IOException {
		byte[] iv = randomBytes(12);
		byte[] cipherText = AESUtil.encryptBytes(key, iv, null, plain, false);
		byte[] result = Arrays.copyOf(iv, iv.length + cipherText.length);
		System.arraycopy(cipherText, 0, result, iv.length, cipherText.length);
		return result;
	}

	private byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Starts the stand-in and runs until the JVM is stopped.
	 */
	public static void main(String[] args) throws Exception {
		KeyServiceStub stub = start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::close));
		System.out.println("Key service stand-in (no licence is ever granted) listening on " + stub.getUrl());
		System.out.println("App secret:   export " + APP_SECRET_VARIABLE + "='" + stub.getAppSecret() + "'");
		System.out.println("Trust store:  " + stub.getTrustStore() + " (password " + stub.getTrustStorePassword() + ")");
		System.out.println("Clients run with: -Djavax.net.ssl.trustStore=" + stub.getTrustStore()
				+ " -Djavax.net.ssl.trustStorePassword=" + stub.getTrustStorePassword());
		System.out.println("Stop with Ctrl-C.");
		Thread.currentThread().join();
	}
}
