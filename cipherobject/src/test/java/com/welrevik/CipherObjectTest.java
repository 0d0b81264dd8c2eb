package com.welrevik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrevik.ciphercore.config.ConfigurationParameter;
import com.welrevik.ciphercore.crypto.ObjectEncryptor;
import com.welrevik.ciphercore.crypto.WelrevikObjectProperty;
import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.stub.KeyServiceStub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.junit.jupiter.api.Test;

class CipherObjectTest {

	static final KeyServiceStub STUB = StandIn.STUB;

	static class Customer {
		@Secure
		String name = "Ada Lovelace";
		@Secure(mask = "4#")
		String card = "4111111111111111";
		byte[] securePhoto = "photo".getBytes(StandardCharsets.UTF_8);
		String city = "London";
	}

	static class Blob {
		@Secure(mask = "*2")
		byte[] data = {1, 2, 3};
	}

	@Test
	void sealsAndUnsealsSecureFieldsOnly() {
		Customer customer = CipherObject.seal(new Customer());
		assertNotEquals("Ada Lovelace", customer.name);
		DatatypeConverter.parseBase64Binary(customer.card);
		assertFalse(Arrays.equals("photo".getBytes(StandardCharsets.UTF_8), customer.securePhoto));
		assertEquals("London", customer.city);
		CipherObject.unseal(customer);
		assertEquals("Ada Lovelace", customer.name);
		assertEquals("4111111111111111", customer.card);
		assertEquals("photo", new String(customer.securePhoto, StandardCharsets.UTF_8));

		Customer inPartition = CipherObject.seal(new Customer(), "partition-a", "clerk");
		assertEquals("Ada Lovelace", CipherObject.unseal(inPartition, "partition-a", "clerk").name);
		try (ObjectEncryptor encryptor = new ObjectEncryptor()) {
			Customer other = new Customer();
			encryptor.encryptObject(other);
			encryptor.decryptObject(other);
			assertEquals("4111111111111111", other.card);
		}
	}

	@Test
	void nullsAndOtherPartitionsAreRefused() {
		Customer empty = new Customer();
		empty.name = null;
		assertThrows(CipherCoreException.class, () -> CipherObject.seal(empty));
		StandIn.set(ConfigurationParameter.ALLOW_NULLS, "true");
		try {
			CipherObject.seal(empty);
			assertNull(CipherObject.unseal(empty).name);
			TokenAndSearchTest.Payment payment = new TokenAndSearchTest.Payment();
			payment.card = null;
			assertNull(CipherObject.unseal(CipherObject.seal(payment)).card);
		} finally {
			StandIn.set(ConfigurationParameter.ALLOW_NULLS, "false");
		}

		Customer sealed = CipherObject.seal(new Customer(), "partition-b", "default");
		assertThrows(CipherCoreException.class, () -> CipherObject.unseal(sealed));
	}

	@Test
	void sealsAndUnsealsPropertyCollections() {
		WelrevikObjectProperty secret = new WelrevikObjectProperty();
		secret.setName("secret");
		secret.setSecure(true);
		secret.setValue("value");
		WelrevikObjectProperty plain = new WelrevikObjectProperty();
		plain.setName("plain");
		plain.setValue("visible");
		Collection<WelrevikObjectProperty> sealed = CipherObject.seal(List.of(secret, plain));
		List<Object> sealedValues = new ArrayList<>();
		sealed.forEach(property -> sealedValues.add(property.getValue()));
		assertNotEquals("value", sealedValues.get(0));
		assertEquals("visible", sealedValues.get(1));
		assertEquals("value", CipherObject.unseal(sealed).iterator().next().getValue());
	}

	@Test
	void maskingRoleUnsealsMaskedAndMayNotSeal() {
		Customer customer = CipherObject.seal(new Customer());
		CipherObject.unseal(customer, "", "masked");
		assertEquals("4111############", customer.card);
		assertEquals("********lace", customer.name);
		assertThrows(CipherCoreException.class, () -> CipherObject.seal(new Customer(), "", "masked"));
		Blob blob = CipherObject.seal(new Blob());
		assertThrows(CipherCoreException.class, () -> CipherObject.unseal(blob));
	}

	@Test
	void boundRowRefusesFieldFromAnotherSealing() {
		StandIn.set(ConfigurationParameter.BIND_ROW, "true");
		try {
			Customer first = CipherObject.seal(new Customer());
			Customer second = CipherObject.seal(new Customer());
			first.card = second.card;
			assertThrows(CipherCoreException.class, () -> CipherObject.unseal(first));
			assertEquals("Ada Lovelace", CipherObject.unseal(second).name);
		} finally {
			StandIn.set(ConfigurationParameter.BIND_ROW, "false");
		}
	}

	@Test
	void overrideMapsChoosePartitionRoleAndAppSecret() {
		Map<String, String> overrides = Map.of(ConfigurationParameter.SECURITY_PARTITION.getConfigurationKey(), "tenant",
				ConfigurationParameter.AS_ROLE.getConfigurationKey(), "clerk");
		Customer customer = new Customer();
		try (ObjectEncryptor encryptor = new ObjectEncryptor(overrides, "test")) {
			encryptor.encryptObject(customer);
		}
		assertEquals("Ada Lovelace", CipherObject.unseal(customer, "tenant", "clerk").name);

		// the key just fetched for tenant and clerk is not handed on from the cache
		Map<String, String> wrongSecret = Map.of(ConfigurationParameter.SECURITY_PARTITION.getConfigurationKey(), "tenant",
				ConfigurationParameter.AS_ROLE.getConfigurationKey(), "clerk",
				ConfigurationParameter.APP_SECRET.getConfigurationKey(), "CAESIAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAGJIh");
		RuntimeException refused = assertThrows(RuntimeException.class, () -> {
			try (ObjectEncryptor encryptor = new ObjectEncryptor(wrongSecret, "test")) {
				encryptor.encryptObject(new Customer());
			}
		});
		assertTrue(refused.getCause().getMessage().contains("401"), refused::toString);
	}
}
