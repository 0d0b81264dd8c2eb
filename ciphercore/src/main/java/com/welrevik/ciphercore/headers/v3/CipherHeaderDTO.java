package com.welrevik.ciphercore.headers.v3;

import org.apache.avro.specific.AvroGenerated;

/**
 * Avro record for a cipher header; field order in SCHEMA$ fixes the indexes used by get, put and
 * the Builder's flag array (0 Token through 7 DekInfo), so reordering schema fields silently
 * remaps every index below.
 */
@AvroGenerated
public class CipherHeaderDTO extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {

	private static final long serialVersionUID = 3882564963238199257L;

	/**
	 * Token, AAD and DekInfo are unions with null and default to null; SecPartId, SecPartVer, IV
	 * and CellAttributes have no default, so a Builder that never sets them fails in build().
	 * CipherSuite defaults to 2 when unset.
	 */
	public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser()
			.parse("{\"type\":\"record\",\"name\":\"CipherHeaderDTO\",\"namespace\":\"com.crypteron.ciphercore.headers.v3\","
					+ "\"fields\":[{\"name\":\"Token\",\"type\":[\"null\",\"bytes\"],\"default\":null},"
					+ "{\"name\":\"SecPartId\",\"type\":\"string\"},{\"name\":\"SecPartVer\",\"type\":\"int\"}," +
					"{\"name\":\"CipherSuite\",\"type\":\"int\",\"default\":2}," +
					"{\"name\":\"IV\",\"type\":\"bytes\"},{\"name\":\"AAD\",\"type\":[\"null\",\"bytes\"],\"default\":null},"
					+ "{\"name\":\"CellAttributes\",\"type\":\"int\"}," +
					"{\"name\":\"DekInfo\",\"type\":[\"null\",{\"type\":\"record\",\"name\":\"DekInfoDto\",\"fields\":["
					+ "{\"name\":\"DekCipherSuite\",\"type\":\"int\"},{\"name\":\"DekIV\",\"type\":[\"null\",\"bytes\"],\"default\":null},"
					+ "{\"name\":\"DekEnc\",\"type\":[\"null\",\"bytes\"],\"default\":null}]}]}"
					+
					"]}");

	public static org.apache.avro.Schema getClassSchema() {
		return SCHEMA$;
	}

	@Deprecated
	public java.nio.ByteBuffer Token;
	@Deprecated
	public java.lang.CharSequence SecPartId;
	@Deprecated
	public int SecPartVer;
	@Deprecated
	public int CipherSuite;
	@Deprecated
	public java.nio.ByteBuffer IV;
	@Deprecated
	public java.nio.ByteBuffer AAD;
	@Deprecated
	public int CellAttributes;
	@Deprecated
	public DekInfoDto DekInfo;

	public CipherHeaderDTO() {
	}

	/**
	 * Boxed Integer parameters are unboxed into int fields, so passing null for SecPartVer,
	 * CipherSuite or CellAttributes throws NullPointerException.
	 */
	public CipherHeaderDTO(java.nio.ByteBuffer Token, java.lang.CharSequence SecPartId, Integer SecPartVer,
			Integer CipherSuite,
			java.nio.ByteBuffer IV, java.nio.ByteBuffer AAD, Integer CellAttributes,
			DekInfoDto DekInfo) {
		this.Token = Token;
		this.SecPartId = SecPartId;
		this.SecPartVer = SecPartVer;
		this.CipherSuite = CipherSuite;
		this.IV = IV;
		this.AAD = AAD;
		this.CellAttributes = CellAttributes;
		this.DekInfo = DekInfo;
	}

	public org.apache.avro.Schema getSchema() {
		return SCHEMA$;
	}

	// Used by DatumWriter. Applications should not call.
	public java.lang.Object get(int field$) {
		// Case numbers must match the schema field positions; the writer reads fields by position,
		// not by name.
		switch (field$) {
		case 0:
			return Token;
		case 1:
			return SecPartId;
		case 2:
			return SecPartVer;
		case 3:
			return CipherSuite;
		case 4:
			return IV;
		case 5:
			return AAD;
		case 6:
			return CellAttributes;
		case 7:
			return DekInfo;
		default:
			throw new org.apache.avro.AvroRuntimeException("Bad index");
		}
	}

	// Used by DatumReader. Applications should not call.
	@SuppressWarnings(value = "unchecked")
	public void put(int field$, java.lang.Object value$) {
		// Integer casts unbox into int fields, so a null for indexes 2, 3 or 6 throws
		// NullPointerException; those schema fields are non-nullable ints.
		switch (field$) {
		case 0:
			Token = (java.nio.ByteBuffer) value$;
			break;
		case 1:
			SecPartId = (java.lang.CharSequence) value$;
			break;
		case 2:
			SecPartVer = (Integer) value$;
			break;
		case 3:
			CipherSuite = (Integer) value$;
			break;
		case 4:
			IV = (java.nio.ByteBuffer) value$;
			break;
		case 5:
			AAD = (java.nio.ByteBuffer) value$;
			break;
		case 6:
			CellAttributes = (Integer) value$;
			break;
		case 7:
			DekInfo = (DekInfoDto) value$;
			break;
		default:
			throw new org.apache.avro.AvroRuntimeException("Bad index");
		}
	}

	public java.nio.ByteBuffer getToken() {
		return Token;
	}

	public void setToken(java.nio.ByteBuffer value) {
		this.Token = value;
	}

	public java.lang.CharSequence getSecPartId() {
		return SecPartId;
	}

	public void setSecPartId(java.lang.CharSequence value) {
		this.SecPartId = value;
	}

	/**
	 * Returns a boxed copy of the primitive; never null.
	 */
	public Integer getSecPartVer() {
		return SecPartVer;
	}

	/**
	 * Unboxes; null throws NullPointerException.
	 */
	public void setSecPartVer(Integer value) {
		this.SecPartVer = value;
	}

	public Integer getCipherSuite() {
		return CipherSuite;
	}

	public void setCipherSuite(Integer value) {
		this.CipherSuite = value;
	}

	public java.nio.ByteBuffer getIV() {
		return IV;
	}

	public void setIV(java.nio.ByteBuffer value) {
		this.IV = value;
	}

	public java.nio.ByteBuffer getAAD() {
		return AAD;
	}

	public void setAAD(java.nio.ByteBuffer value) {
		this.AAD = value;
	}

	public Integer getCellAttributes() {
		return CellAttributes;
	}

	public void setCellAttributes(Integer value) {
		this.CellAttributes = value;
	}

	public DekInfoDto getDekInfo() {
		return DekInfo;
	}

	public void setDekInfo(DekInfoDto value) {
		this.DekInfo = value;
	}

	/** Creates a new CipherHeaderDTO RecordBuilder */
	public static com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder newBuilder() {
		return new com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder();
	}

	/**
	 * Creates a new CipherHeaderDTO RecordBuilder by copying an existing Builder
	 */
	public static com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder newBuilder(
			com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder other) {
		return new com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder(other);
	}

	/**
	 * Creates a new CipherHeaderDTO RecordBuilder by copying an existing
	 * CipherHeaderDTO instance
	 */
	public static com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder newBuilder(
			com.welrevik.ciphercore.headers.v3.CipherHeaderDTO other) {
		return new com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder(other);
	}

	/**
	 * RecordBuilder for CipherHeaderDTO instances.
	 */
	public static class Builder
			extends org.apache.avro.specific.SpecificRecordBuilderBase<CipherHeaderDTO>
			implements org.apache.avro.data.RecordBuilder<CipherHeaderDTO> {

		/**
		 * Primitive fields cannot show "unset", so fieldSetFlags tracks which values were set; a 0
		 * here may just mean never set.
		 */
		private java.nio.ByteBuffer Token;
		private java.lang.CharSequence SecPartId;
		private int SecPartVer;
		private int CipherSuite;
		private java.nio.ByteBuffer IV;
		private java.nio.ByteBuffer AAD;
		private int CellAttributes;
		private DekInfoDto DekInfo;
		/**
		 * At most one of DekInfo and DekInfoBuilder is in use; when the builder is present,
		 * build() uses it and ignores DekInfo.
		 */
		private DekInfoDto.Builder DekInfoBuilder;

		/** Creates a new Builder */
		private Builder() {
			super(com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.SCHEMA$);
		}

		/** Creates a Builder by copying an existing Builder */
		private Builder(com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder other) {
			// The super copy brings the set flags; each field is then deep-copied so the two
			// builders share no mutable buffers.
			super(other);
			if (isValidValue(fields()[0], other.Token)) {
				this.Token = data().deepCopy(fields()[0].schema(), other.Token);
				fieldSetFlags()[0] = true;
			}
			if (isValidValue(fields()[1], other.SecPartId)) {
				this.SecPartId = data().deepCopy(fields()[1].schema(), other.SecPartId);
				fieldSetFlags()[1] = true;
			}
			if (isValidValue(fields()[2], other.SecPartVer)) {
				this.SecPartVer = data().deepCopy(fields()[2].schema(), other.SecPartVer);
				fieldSetFlags()[2] = true;
			}
			if (isValidValue(fields()[3], other.CipherSuite)) {
				this.CipherSuite = data().deepCopy(fields()[3].schema(), other.CipherSuite);
				fieldSetFlags()[3] = true;
			}
			if (isValidValue(fields()[4], other.IV)) {
				this.IV = data().deepCopy(fields()[4].schema(), other.IV);
				fieldSetFlags()[4] = true;
			}
			if (isValidValue(fields()[5], other.AAD)) {
				this.AAD = data().deepCopy(fields()[5].schema(), other.AAD);
				fieldSetFlags()[5] = true;
			}
			if (isValidValue(fields()[6], other.CellAttributes)) {
				this.CellAttributes = data().deepCopy(fields()[6].schema(), other.CellAttributes);
				fieldSetFlags()[6] = true;
			}
			if (isValidValue(fields()[7], other.DekInfo)) {
				this.DekInfo = data().deepCopy(fields()[7].schema(), other.DekInfo);
				fieldSetFlags()[7] = true;
			}
			// The nested builder is copied separately so edits through either parent do not reach
			// the other.
			if (other.hasDekInfoBuilder()) {
				this.DekInfoBuilder = DekInfoDto.newBuilder(other.getDekInfoBuilder());
			}
		}

		/** Creates a Builder by copying an existing CipherHeaderDTO instance */
		private Builder(com.welrevik.ciphercore.headers.v3.CipherHeaderDTO other) {
			super(com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.SCHEMA$);
			if (isValidValue(fields()[0], other.Token)) {
				this.Token = data().deepCopy(fields()[0].schema(), other.Token);
				fieldSetFlags()[0] = true;
			}
			if (isValidValue(fields()[1], other.SecPartId)) {
				this.SecPartId = data().deepCopy(fields()[1].schema(), other.SecPartId);
				fieldSetFlags()[1] = true;
			}
			if (isValidValue(fields()[2], other.SecPartVer)) {
				this.SecPartVer = data().deepCopy(fields()[2].schema(), other.SecPartVer);
				fieldSetFlags()[2] = true;
			}
			if (isValidValue(fields()[3], other.CipherSuite)) {
				this.CipherSuite = data().deepCopy(fields()[3].schema(), other.CipherSuite);
				fieldSetFlags()[3] = true;
			}
			if (isValidValue(fields()[4], other.IV)) {
				this.IV = data().deepCopy(fields()[4].schema(), other.IV);
				fieldSetFlags()[4] = true;
			}
			if (isValidValue(fields()[5], other.AAD)) {
				this.AAD = data().deepCopy(fields()[5].schema(), other.AAD);
				fieldSetFlags()[5] = true;
			}
			if (isValidValue(fields()[6], other.CellAttributes)) {
				this.CellAttributes = data().deepCopy(fields()[6].schema(), other.CellAttributes);
				fieldSetFlags()[6] = true;
			}
			if (isValidValue(fields()[7], other.DekInfo)) {
				this.DekInfo = data().deepCopy(fields()[7].schema(), other.DekInfo);
				fieldSetFlags()[7] = true;
			}
			// A plain record has no nested builder; DekInfo alone carries the value.
			this.DekInfoBuilder = null;
		}

		/** Gets the value of the 'Token' field */
		public java.nio.ByteBuffer getToken() {
			return Token;
		}

		/** Sets the value of the 'Token' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder setToken(java.nio.ByteBuffer value) {
			validate(fields()[0], value);
			this.Token = value;
			fieldSetFlags()[0] = true;
			return this;
		}

		/** Checks whether the 'Token' field has been set */
		public boolean hasToken() {
			return fieldSetFlags()[0];
		}

		/** Clears the value of the 'Token' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder clearToken() {
			Token = null;
			fieldSetFlags()[0] = false;
			return this;
		}

		/** Gets the value of the 'SecPartId' field */
		public java.lang.CharSequence getSecPartId() {
			return SecPartId;
		}

		/** Sets the value of the 'SecPartId' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder setSecPartId(java.lang.CharSequence value) {
			validate(fields()[1], value);
			this.SecPartId = value;
			fieldSetFlags()[1] = true;
			return this;
		}

		/** Checks whether the 'SecPartId' field has been set */
		public boolean hasSecPartId() {
			return fieldSetFlags()[1];
		}

		/** Clears the value of the 'SecPartId' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder clearSecPartId() {
			SecPartId = null;
			fieldSetFlags()[1] = false;
			return this;
		}

		/** Gets the value of the 'SecPartVer' field */
		public Integer getSecPartVer() {
			return SecPartVer;
		}

		/** Sets the value of the 'SecPartVer' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder setSecPartVer(int value) {
			validate(fields()[2], value);
			this.SecPartVer = value;
			fieldSetFlags()[2] = true;
			return this;
		}

		/** Checks whether the 'SecPartVer' field has been set */
		public boolean hasSecPartVer() {
			return fieldSetFlags()[2];
		}

		/** Clears the value of the 'SecPartVer' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder clearSecPartVer() {
			// The int value stays as is; only the flag drops, so build() falls back to the schema
			// default, and this field has none.
			fieldSetFlags()[2] = false;
			return this;
		}

		/** Gets the value of the 'CipherSuite' field */
		public Integer getCipherSuite() {
			return CipherSuite;
		}

		/** Sets the value of the 'CipherSuite' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder setCipherSuite(int value) {
			validate(fields()[3], value);
			this.CipherSuite = value;
			fieldSetFlags()[3] = true;
			return this;
		}

		/** Checks whether the 'CipherSuite' field has been set */
		public boolean hasCipherSuite() {
			return fieldSetFlags()[3];
		}

		/** Clears the value of the 'CipherSuite' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder clearCipherSuite() {
			// After clearing, build() uses the schema default of 2 rather than the stale value.
			fieldSetFlags()[3] = false;
			return this;
		}

		/** Gets the value of the 'IV' field */
		public java.nio.ByteBuffer getIV() {
			return IV;
		}

		/** Sets the value of the 'IV' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder setIV(java.nio.ByteBuffer value) {
			validate(fields()[4], value);
			this.IV = value;
			fieldSetFlags()[4] = true;
			return this;
		}

		/** Checks whether the 'IV' field has been set */
		public boolean hasIV() {
			return fieldSetFlags()[4];
		}

		/** Clears the value of the 'IV' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder clearIV() {
			IV = null;
			fieldSetFlags()[4] = false;
			return this;
		}

		/** Gets the value of the 'AAD' field */
		public java.nio.ByteBuffer getAAD() {
			return AAD;
		}

		/** Sets the value of the 'AAD' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder setAAD(java.nio.ByteBuffer value) {
			validate(fields()[5], value);
			this.AAD = value;
			fieldSetFlags()[5] = true;
			return this;
		}

		/** Checks whether the 'AAD' field has been set */
		public boolean hasAAD() {
			return fieldSetFlags()[5];
		}

		/** Clears the value of the 'AAD' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder clearAAD() {
			AAD = null;
			fieldSetFlags()[5] = false;
			return this;
		}

		/** Gets the value of the 'CellAttributes' field */
		public Integer getCellAttributes() {
			return CellAttributes;
		}

		/** Sets the value of the 'CellAttributes' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder setCellAttributes(int value) {
			validate(fields()[6], value);
			this.CellAttributes = value;
			fieldSetFlags()[6] = true;
			return this;
		}

		/** Checks whether the 'CellAttributes' field has been set */
		public boolean hasCellAttributes() {
			return fieldSetFlags()[6];
		}

		/** Clears the value of the 'CellAttributes' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder clearCellAttributes() {
			// No schema default exists for CellAttributes, so build() fails after this unless it
			// is set again.
			fieldSetFlags()[6] = false;
			return this;
		}

		/**
		 * Gets the value of the 'DekInfo' field
		 */
		public DekInfoDto getDekInfo() {
			return DekInfo;
		}

		/**
		 * Sets the value of the 'DekInfo' field
		 */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder setDekInfo(
				DekInfoDto value) {
			validate(fields()[7], value);
			// Drops any active nested builder so build() uses the value just given instead of it.
			this.DekInfoBuilder = null;
			this.DekInfo = value;
			fieldSetFlags()[7] = true;
			return this;
		}

		/**
		 * Checks whether the 'DekInfo' field has been set
		 */
		public boolean hasDekInfo() {
			return fieldSetFlags()[7];
		}

		/**
		 * Gets the Builder instance for the 'DekInfo' field and creates one if
		 * it doesn't exist yet.
		 */
		public DekInfoDto.Builder getDekInfoBuilder() {
			// Created lazily from the current DekInfo if set, so edits start from that value; else
			// it starts empty.
			if (DekInfoBuilder == null) {
				if (hasDekInfo()) {
					setDekInfoBuilder(DekInfoDto.newBuilder(DekInfo));
				} else {
					setDekInfoBuilder(DekInfoDto.newBuilder());
				}
			}
			return DekInfoBuilder;
		}

		/** Sets the Builder instance for the 'DekInfo' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder setDekInfoBuilder(
				DekInfoDto.Builder value) {
			// Clearing first resets DekInfo and its flag, so build() takes its value from this
			// builder alone.
			clearDekInfo();
			DekInfoBuilder = value;
			return this;
		}

		/** Checks whether the 'DekInfo' field has an active Builder instance */
		public boolean hasDekInfoBuilder() {
			return DekInfoBuilder != null;
		}

		/** Clears the value of the 'DekInfo' field */
		public com.welrevik.ciphercore.headers.v3.CipherHeaderDTO.Builder clearDekInfo() {
			DekInfo = null;
			DekInfoBuilder = null;
			fieldSetFlags()[7] = false;
			return this;
		}

		@Override
		public CipherHeaderDTO build() {
			// defaultValue throws for fields with no default, such as SecPartId or IV; that and
			// unboxing of a null default both end up wrapped as AvroRuntimeException.
			try {
				CipherHeaderDTO record = new CipherHeaderDTO();
				record.Token = fieldSetFlags()[0] ? this.Token
						: (java.nio.ByteBuffer) defaultValue(fields()[0]);
				record.SecPartId = fieldSetFlags()[1] ? this.SecPartId
						: (java.lang.CharSequence) defaultValue(fields()[1]);
				record.SecPartVer = fieldSetFlags()[2] ? this.SecPartVer
						: (Integer) defaultValue(fields()[2]);
				record.CipherSuite = fieldSetFlags()[3] ? this.CipherSuite
						: (Integer) defaultValue(fields()[3]);
				record.IV = fieldSetFlags()[4] ? this.IV
						: (java.nio.ByteBuffer) defaultValue(fields()[4]);
				record.AAD = fieldSetFlags()[5] ? this.AAD
						: (java.nio.ByteBuffer) defaultValue(fields()[5]);
				record.CellAttributes = fieldSetFlags()[6] ? this.CellAttributes
						: (Integer) defaultValue(fields()[6]);
				// A nested builder takes priority over a directly set DekInfo.
				if (DekInfoBuilder != null) {
					record.DekInfo = DekInfoBuilder.build();
				} else {
					record.DekInfo = fieldSetFlags()[7] ? this.DekInfo
							: (DekInfoDto) defaultValue(fields()[7]);
				}
				return record;
			} catch (Exception e) {
				throw new org.apache.avro.AvroRuntimeException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static final org.apache.avro.io.DatumWriter WRITER$ = (org.apache.avro.io.DatumWriter) new org.apache.avro.specific.SpecificDatumWriter(
			SCHEMA$);

	@Override
	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
		// Java serialization is routed through Avro binary encoding with SCHEMA$, so the stream
		// holds Avro bytes rather than Java object data.
		WRITER$.write(this, org.apache.avro.specific.SpecificData.getEncoder(out));
	}

	@SuppressWarnings("unchecked")
	private static final org.apache.avro.io.DatumReader READER$ = (org.apache.avro.io.DatumReader) new org.apache.avro.specific.SpecificDatumReader(
			SCHEMA$);

	@Override
	public void readExternal(java.io.ObjectInput in) throws java.io.IOException {
		// Reads into this instance in place, overwriting every field from the stream.
		READER$.read(this, org.apache.avro.specific.SpecificData.getDecoder(in));
	}

}
