/*
 * Stand-in for the vendor's key and licence service, for tests and the example. This helper makes
 * the self-signed localhost certificate the stand-in serves, using the JDK's own keytool, and a
 * trust store holding that certificate for the clients to trust.
 */
package com.welrevik.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class StubCertificate {

	static final String ALIAS = "localhost";
	static final String KEY_STORE_FILE = "stub-keystore.p12";
	static final String TRUST_STORE_FILE = "stub-truststore.p12";
	private static final String CERTIFICATE_FILE = "stub-certificate.pem";

	private StubCertificate() {}

	/**
	 * Writes a fresh PKCS12 key store (private key and certificate for localhost, SAN
	 * dns:localhost,ip:127.0.0.1) and a PKCS12 trust store with the certificate alone into dir;
	 * both are protected by password. Earlier files of the same names are replaced.
	 */
	static void generate(Path dir, String password) throws IOException {
		Files.createDirectories(dir);
		Path keyStore = dir.resolve(KEY_STORE_FILE);
		Path trustStore = dir.resolve(TRUST_STORE_FILE);
		Path certificate = dir.resolve(CERTIFICATE_FILE);
		Files.deleteIfExists(keyStore);
		Files.deleteIfExists(trustStore);
		Files.deleteIfExists(certificate);
		keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
				"-keystore", keyStore.toString(), "-storetype", "PKCS12",
				"-storepass", password, "-keypass", password);
		keytool("-exportcert", "-rfc", "-alias", ALIAS, "-file", certificate.toString(),
				"-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", password);
		// A PKCS12 store is only read as trusted certificates when they were imported as such;
		// the key pair entry of the key store itself would not be trusted.
		keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", certificate.toString(),
				"-keystore", trustStore.toString(), "-storetype", "PKCS12", "-storepass", password);
	}

	private static void keytool(String... args) throws IOException {
		List<String> command = new ArrayList<>();
		command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().close();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (process.waitFor() != 0) {
				throw new IOException("keytool " + args[0] + " failed: " + output.trim());
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("interrupted while waiting for keytool", e);
		}
	}
}
