package com.welrevik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrevik.stub.KeyServiceStub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TokenAndSearchTest {

	static final KeyServiceStub STUB = StandIn.STUB;

	static class Payment {
		@Secure(opts = Opt.TOKEN, prefix = "tok_")
		String card = "4111-1111-1111-1111";
		@Secure(opts = Opt.TOKEN)
		BigInteger account = new BigInteger("12345678901234");
		@Secure(opts = Opt.TOKEN_IRR_AUTH)
		String email = "ada@example.org";
		@Secure(opts = Opt.TOKEN_IRR_NONAUTH)
		String nonce = "same value";
	}

	static class Person {
		@Secure(opts = Opt.SEARCH)
		String lastName = "Lovelace";
		byte[] secureSearchCode = "A-17".getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void tokensKeepFormatAndReversibleOnesTurnBack() {
		Payment payment = CipherObject.seal(new Payment());
		assertTrue(payment.card.startsWith("tok_"));
		assertEquals(4 + 19, payment.card.length());
		assertNotEquals("4111-1111-1111-1111", payment.card.substring(4));
		assertEquals(14, payment.account.toString().length());
		String emailToken = payment.email;
		assertEquals(emailToken, CipherObject.seal(new Payment()).email);
		assertNotEquals(payment.nonce, CipherObject.seal(new Payment()).nonce);

		CipherObject.unseal(payment);
		assertEquals("4111-1111-1111-1111", payment.card);
		assertEquals(new BigInteger("12345678901234"), payment.account);
		assertEquals(emailToken, payment.email);
	}

	@Test
	void searchTokensAndPrefixesMatchSealedFields() throws Exception {
		Payment payment = CipherObject.seal(new Payment());
		assertEquals("tok_" + SecureSearch.getSearchToken("4111-1111-1111-1111"), payment.card);
		assertEquals(payment.account, SecureSearch.getSearchToken(new BigInteger("12345678901234")));
		assertEquals(payment.email, SecureSearch.getSearchTokenIrrAuth("ada@example.org"));

		Person person = CipherObject.seal(new Person());
		assertTrue(person.lastName.startsWith(SecureSearch.getPrefix("Lovelace")));
		assertTrue(!person.lastName.startsWith(SecureSearch.getPrefix("Byron")));
		byte[] prefix = SecureSearch.getPrefix("A-17".getBytes(StandardCharsets.UTF_8));
		assertArrayEquals(prefix, Arrays.copyOf(person.secureSearchCode, prefix.length));
		assertEquals("Lovelace", CipherObject.unseal(person).lastName);
	}
}
