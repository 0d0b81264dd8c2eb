/*
 * Serializes a header, with a trailing byte after it, and reads it back. The check covers the
 * fields, the stream position, the bound AAD and IV, and the copy constructor's new IV; a wrong
 * magic block must give null.
 */
package com.welrevik.ciphercore.headers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class CipherHeaderTest {

	@Test
	void roundTripReadsExactlyTheHeader() throws Exception {
		CipherHeader header = new CipherHeader(true);
		header.setToken(ByteBuffer.wrap(new byte[32]));
		header.setCompressed(true);
		header.setSecPartId("partition");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		header.serializeWithMagicHeader(out);
		// This byte after the header must still be unread once deserialization returns, showing
		// the reader stops exactly at the header's end.
		out.write(42);

		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		CipherHeader read = CipherHeader.deserializeWithMagicHeader(in);
		assertEquals(42, in.read());
		assertEquals("partition", read.getSecPartId().toString());
		assertTrue(read.isCompressed());
		// With bindRow the AAD is drawn at construction, so it must survive the round trip
		// unchanged.
		assertEquals(header.getAAD(), read.getAAD());
		assertEquals(header.getIV(), read.getIV());
		assertEquals(12, read.getIV().array().length);

		CipherHeader copy = new CipherHeader(read);
		assertEquals(read.getAAD(), copy.getAAD());
		// The copy keeps the AAD but must carry a newly drawn IV.
		assertNotEquals(read.getIV(), copy.getIV());
	}

	@Test
	void wrongMagicBlockGivesNull() throws Exception {
		// The first four bytes differ from the magic block.
		assertNull(CipherHeader.deserializeWithMagicHeader(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5})));
	}
}
