package com.welrevik.ciphercore.headers;

import com.welrevik.ciphercore.crypto.WelrevikDefaultConstants;
import com.welrevik.ciphercore.headers.v3.CipherHeaderDTO;
import com.welrevik.ciphercore.headers.v3.DekInfoDto;
import com.welrevik.commons.crypto.CryptoConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.specific.SpecificDatumWriter;

/**
 * The header written before every ciphertext: a four-byte magic block followed by the Avro binary
 * form of a v3 CipherHeaderDTO. Token is the schema's first field, so headers with the same token
 * begin with the same bytes.
 */
public class CipherHeader implements WelrevikDefaultConstants, CryptoConstants {

	// Hex: 0c db 48 44
	private static final byte[] MAGIC_BLOCK_HEADER = new byte[]{12, -37, 72, 68};
	private static final SecureRandom RANDOM = new SecureRandom();

	private final CipherHeaderDTO dto;

	public CipherHeader() {
		this(false);
	}

	/**
	 * With bindRow, random AAD bytes are drawn; headers copied from this one share them.
	 */
	public CipherHeader(boolean bindRow) {
		this(new CipherHeaderDTO(null, DEFAULT_SEC_PART_ID, DEFAULT_SEC_PART_VER, CipherSuiteEnum.AESGCM.getId(),
				randomBytes(IV_SIZE_BYTES), bindRow ? randomBytes(AES_BLOCK_SIZE_BYTES) : null,
				HeaderCellAttributes.NONE.getMask(), null));
	}

	/**
	 * Copies partition, version, suite, AAD and attributes, but draws a new IV: AES-GCM must never
	 * see one IV twice under a key.
	 */
	public CipherHeader(CipherHeader other) {
		this(new CipherHeaderDTO(null, other.dto.getSecPartId(), other.dto.getSecPartVer(), other.dto.getCipherSuite(),
				randomBytes(IV_SIZE_BYTES), other.dto.getAAD() == null ? null : other.getAAD(),
				other.dto.getCellAttributes(), null));
	}

	private CipherHeader(CipherHeaderDTO dto) {
		this.dto = dto;
	}

	private static ByteBuffer randomBytes(int size) {
		byte[] bytes = new byte[size];
		RANDOM.nextBytes(bytes);
		return ByteBuffer.wrap(bytes);
	}

	/**
	 * A new buffer over a copy of the remaining bytes, so callers may consume it.
	 */
	private static ByteBuffer copyOf(ByteBuffer buffer) {
		byte[] bytes = new byte[buffer.remaining()];
		buffer.duplicate().get(bytes);
		return ByteBuffer.wrap(bytes);
	}

	public void serializeWithMagicHeader(OutputStream out) throws IOException {
		out.write(MAGIC_BLOCK_HEADER);
		BinaryEncoder encoder = EncoderFactory.get().directBinaryEncoder(out, null);
		new SpecificDatumWriter<>(CipherHeaderDTO.class).write(dto, encoder);
		encoder.flush();
	}

	/**
	 * Reads exactly the header, leaving the stream at what follows it; null when the magic block
	 * differs.
	 */
	public static CipherHeader deserializeWithMagicHeader(InputStream in) throws IOException {
		byte[] magic = in.readNBytes(MAGIC_BLOCK_HEADER.length);
		if (!Arrays.equals(magic, MAGIC_BLOCK_HEADER)) {
			return null;
		}
		return new CipherHeader(new SpecificDatumReader<>(CipherHeaderDTO.class)
				.read(null, DecoderFactory.get().directBinaryDecoder(in, null)));
	}

	public ByteBuffer getIV() {
		return copyOf(dto.getIV());
	}

	/**
	 * Every call hands out a buffer at the AAD's first byte; an empty one when there is no AAD.
	 */
	public ByteBuffer getAAD() {
		return dto.getAAD() == null ? ByteBuffer.allocate(0) : copyOf(dto.getAAD());
	}

	public CharSequence getSecPartId() {
		return dto.getSecPartId();
	}

	public void setSecPartId(CharSequence secPartId) {
		dto.setSecPartId(secPartId);
	}

	public int getSecPartVer() {
		return dto.getSecPartVer();
	}

	public void setSecPartVer(int secPartVer) {
		dto.setSecPartVer(secPartVer);
	}

	public CipherSuiteEnum getCipherSuiteEnum() {
		return CipherSuiteEnum.fromId(dto.getCipherSuite());
	}

	public void setCipherSuiteEnum(CipherSuiteEnum cipherSuiteEnum) {
		dto.setCipherSuite(cipherSuiteEnum.getId());
	}

	public void setToken(ByteBuffer token) {
		dto.setToken(token);
	}

	public boolean isCompressed() {
		return (dto.getCellAttributes() & HeaderCellAttributes.COMPRESSED.getMask()) != 0;
	}

	public void setCompressed(boolean compressed) {
		int attributes = dto.getCellAttributes();
		int mask = HeaderCellAttributes.COMPRESSED.getMask();
		dto.setCellAttributes(compressed ? attributes | mask : attributes & ~mask);
	}

	public DekInfo getDekInfo() {
		DekInfoDto dekInfoDto = dto.getDekInfo();
		if (dekInfoDto == null) {
			return null;
		}
		DekInfo dekInfo = new DekInfo();
		dekInfo.setDekCipherSuite(dekInfoDto.getDekCipherSuite());
		dekInfo.setDekIV(dekInfoDto.getDekIV());
		dekInfo.setDekEnc(dekInfoDto.getDekEnc());
		return dekInfo;
	}
}
