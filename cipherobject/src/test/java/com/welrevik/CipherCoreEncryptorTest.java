/*
 * Runs CipherCoreEncryptor and ObjectEncryptor against the key service stub. One test round-trips
 * streams and bytes and checks progress reports. Another checks how data sealed under a
 * rolled-over key reads under two migration policies. A third checks that a refused licence stops
 * construction.
 */
package com.welrevik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrevik.ciphercore.config.ConfigurationParameter;
import com.welrevik.ciphercore.config.WelrevikConfiguration;
import com.welrevik.ciphercore.crypto.CipherCoreEncryptor;
import com.welrevik.ciphercore.crypto.EncryptorResult;
import com.welrevik.ciphercore.crypto.ObjectEncryptor;
import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.services.welrevik.api.KeyClientImpl;
import com.welrevik.ciphercore.services.welrevik.api.LicenseClientImpl;
import com.welrevik.stub.KeyServiceStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class CipherCoreEncryptorTest {

	static final KeyServiceStub STUB = StandIn.STUB;

	static class Note {
		String secureText = "written before the roll-over";
	}

	@Test
	void streamsAndBytesRoundTripAndReportProgress() throws Exception {
		byte[] plain = new byte[300_000];
		new Random(1).nextBytes(plain);
		List<Long> reported = new ArrayList<>();
		try (CipherCoreEncryptor encryptor = new CipherCoreEncryptor("", "default", "test")) {
			encryptor.addEventListener(reported::add);
			ByteArrayOutputStream sealed = new ByteArrayOutputStream();
			// A null header with compression on is passed for the stream encryption.
			encryptor.encryptStreamWithHeader(new ByteArrayInputStream(plain), null, sealed, true);
			ByteArrayOutputStream opened = new ByteArrayOutputStream();
			// Clearing the list leaves only the reports made while decrypting.
			reported.clear();
			encryptor.decryptStream(new ByteArrayInputStream(sealed.toByteArray()), opened);
			assertArrayEquals(plain, opened.toByteArray());
			// welrevik.properties on the test classpath asks for a report every 65536 bytes
			long previous = 0;
			// Every report except the final one must come at least 65536 bytes after the previous
			// report, and the final report must equal the full length.
			for (long total : reported.subList(0, reported.size() - 1)) {
				assertTrue(total - previous >= 65536, reported::toString);
				previous = total;
			}
			assertEquals(plain.length, reported.get(reported.size() - 1));
			// 300,000 bytes hold four whole 65536-byte steps, so at least four reports are
			// expected.
			assertTrue(reported.size() >= 4, reported::toString);

			EncryptorResult<byte[], byte[]> first = encryptor.encryptBytesWithHeader(plain, null, false);
			assertArrayEquals(plain, encryptor.decryptBytesWithHeader(first.getOutputObject()).getOutputObject());
			// a reused header gives its parameters, but a new IV and the compression asked for
			EncryptorResult<byte[], byte[]> again = encryptor.encryptBytesWithHeader(plain, first.getHeader(), true);
			assertNotEquals(first.getHeader().getIV(), again.getHeader().getIV());
			assertArrayEquals(plain, encryptor.decryptBytesWithHeader(again.getOutputObject()).getOutputObject());
		}
	}

	@Test
	void olderKeyReadsAsMigratedOrIsRefusedUnderNoOld() {
		Note note = new Note();
		try (ObjectEncryptor encryptor = new ObjectEncryptor("rolled", "default", "test")) {
			// encryptObject replaces secureText in place with its sealed form.
			encryptor.encryptObject(note);
			// After the roll-over, the note's key is an older version of its partition.
			STUB.rollOver("rolled");
			StandIn.set(ConfigurationParameter.MIGRATION_POLICY, "MigrateOnWrite");
			// The sealed text is kept so the second decryption can start from it again.
			String sealed = note.secureText;
			// Under MigrateOnWrite the older key still decrypts, and the result must be flagged as
			// read-migrated.
			assertTrue(encryptor.decryptObject(note).isReadMigrated());
			assertEquals("written before the roll-over", note.secureText);

			// decryptObject put the plain text back into the note, so the sealed text is restored
			// before the NoOld check.
			note.secureText = sealed;
			StandIn.set(ConfigurationParameter.MIGRATION_POLICY, "NoOld");
			assertThrows(CipherCoreException.class, () -> encryptor.decryptObject(note));
		} finally {
			// The policy is reset even when an assertion fails, so later tests read data under
			// ReadOld.
			StandIn.set(ConfigurationParameter.MIGRATION_POLICY, "ReadOld");
		}
	}

	@Test
	void standInRefusesEveryLicence() {
		LicenseClientImpl licenseClient = new LicenseClientImpl();
		licenseClient.initWithConfiguration(WelrevikConfiguration.getInstance(), null, "test");
		CipherCoreException refused = assertThrows(CipherCoreException.class,
				() -> new CipherCoreEncryptor(licenseClient, new KeyClientImpl()));
		// The license client's refusal must surface from the encryptor constructor as a
		// CipherCoreException whose message carries the 403 status.
		assertTrue(refused.getMessage().contains("403"), refused::getMessage);
	}
}
