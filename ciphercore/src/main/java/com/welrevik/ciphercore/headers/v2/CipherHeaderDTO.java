package com.welrevik.ciphercore.headers.v2;

import org.apache.avro.specific.AvroGenerated;

/**
 * Avro record holding the per-cell cipher header: security partition id and version, suite, IV,
 * optional AAD and attribute bits.
 */
@AvroGenerated
public class CipherHeaderDTO extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
    /** Serial version */
    private static final long serialVersionUID = -5860303080653673761L;
    /**
     * Field order in this schema fixes the indexes 0 to 5 used by get, put and the Builder;
     * reordering fields breaks all three and changes the wire layout.
     */
    public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"CipherHeaderDTO\",\"namespace\":\"com.crypteron.ciphercore.headers.v2\",\"fields\":[{\"name\":\"SecPartId\",\"type\":\"string\"},{\"name\":\"SecPartVer\",\"type\":\"int\"},{\"name\":\"CipherSuite\",\"type\":\"int\",\"default\":2},{\"name\":\"IV\",\"type\":\"bytes\"},{\"name\":\"AAD\",\"type\":[\"null\",\"bytes\"]},{\"name\":\"CellAttributes\",\"type\":\"int\"}]}");
    public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
    @Deprecated public java.lang.CharSequence SecPartId;
    @Deprecated public int SecPartVer;
    /**
     * Primitive int, so a null Integer passed to the constructor or setter throws on unboxing.
     */
    @Deprecated public int CipherSuite;
    @Deprecated public java.nio.ByteBuffer IV;
    /**
     * The only nullable field: the schema declares it as a union of null and bytes.
     */
    @Deprecated public java.nio.ByteBuffer AAD;
    /**
     * Bit mask built from HeaderCellAttributes values.
     */
    @Deprecated public int CellAttributes;

    /**
     * Default constructor.
     */
    public CipherHeaderDTO() {}

    /**
     * All-args constructor.
     */
    public CipherHeaderDTO(java.lang.CharSequence SecPartId, java.lang.Integer SecPartVer, java.lang.Integer CipherSuite, java.nio.ByteBuffer IV, java.nio.ByteBuffer AAD, java.lang.Integer CellAttributes) {
        this.SecPartId = SecPartId;
        // Unboxing here throws NullPointerException if any Integer argument is null.
        this.SecPartVer = SecPartVer;
        this.CipherSuite = CipherSuite;
        this.IV = IV;
        this.AAD = AAD;
        this.CellAttributes = CellAttributes;
    }

    public org.apache.avro.Schema getSchema() { return SCHEMA$; }
    // Used by DatumWriter.  Applications should not call.
    public java.lang.Object get(int field$) {
        // Index must match the schema field position; anything outside 0 to 5 is rejected.
        switch (field$) {
            case 0: return SecPartId;
            case 1: return SecPartVer;
            case 2: return CipherSuite;
            case 3: return IV;
            case 4: return AAD;
            case 5: return CellAttributes;
            default: throw new org.apache.avro.AvroRuntimeException("Bad index");
        }
    }
    // Used by DatumReader.  Applications should not call.
    public void put(int field$, java.lang.Object value$) {
        // Casts assume the reader supplies the schema types; an int field given null fails on
        // unboxing.
        switch (field$) {
            // The decoder may hand back an Avro Utf8 rather than a String, so callers should not
            // cast this to String.
            case 0: SecPartId = (java.lang.CharSequence)value$; break;
            case 1: SecPartVer = (java.lang.Integer)value$; break;
            case 2: CipherSuite = (java.lang.Integer)value$; break;
            // Buffers are stored as given, so a caller reading position or limit shares that state
            // with the record.
            case 3: IV = (java.nio.ByteBuffer)value$; break;
            case 4: AAD = (java.nio.ByteBuffer)value$; break;
            case 5: CellAttributes = (java.lang.Integer)value$; break;
            default: throw new org.apache.avro.AvroRuntimeException("Bad index");
        }
    }

    /**
     * Gets the value of the 'SecPartId' field.
     */
    public java.lang.CharSequence getSecPartId() {
        return SecPartId;
    }

    /**
     * Sets the value of the 'SecPartId' field.
     * @param value the value to set.
     */
    public void setSecPartId(java.lang.CharSequence value) {
        this.SecPartId = value;
    }

    /**
     * Gets the value of the 'SecPartVer' field.
     */
    public java.lang.Integer getSecPartVer() {
        return SecPartVer;
    }

    /**
     * Sets the value of the 'SecPartVer' field.
     * @param value the value to set.
     */
    public void setSecPartVer(java.lang.Integer value) {
        this.SecPartVer = value;
    }

    /**
     * Gets the value of the 'CipherSuite' field.
     */
    public java.lang.Integer getCipherSuite() {
        return CipherSuite;
    }

    /**
     * Sets the value of the 'CipherSuite' field.
     * @param value the value to set.
     */
    public void setCipherSuite(java.lang.Integer value) {
        this.CipherSuite = value;
    }

    /**
     * Gets the value of the 'IV' field.
     */
    public java.nio.ByteBuffer getIV() {
        return IV;
    }

    /**
     * Sets the value of the 'IV' field.
     * @param value the value to set.
     */
    public void setIV(java.nio.ByteBuffer value) {
        this.IV = value;
    }

    /**
     * Gets the value of the 'AAD' field.
     */
    public java.nio.ByteBuffer getAAD() {
        return AAD;
    }

    /**
     * Sets the value of the 'AAD' field.
     * @param value the value to set.
     */
    public void setAAD(java.nio.ByteBuffer value) {
        this.AAD = value;
    }

    /**
     * Gets the value of the 'CellAttributes' field.
     */
    public java.lang.Integer getCellAttributes() {
        return CellAttributes;
    }

    /**
     * Sets the value of the 'CellAttributes' field.
     * @param value the value to set.
     */
    public void setCellAttributes(java.lang.Integer value) {
        this.CellAttributes = value;
    }

    /** Creates a new CipherHeaderDTO RecordBuilder */
    public static com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder newBuilder() {
        return new com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder();
    }

    /** Creates a new CipherHeaderDTO RecordBuilder by copying an existing Builder */
    public static com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder newBuilder(com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder other) {
        return new com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder(other);
    }

    /** Creates a new CipherHeaderDTO RecordBuilder by copying an existing CipherHeaderDTO instance */
    public static com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder newBuilder(com.welrevik.ciphercore.headers.v2.CipherHeaderDTO other) {
        return new com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder(other);
    }

    /**
     * RecordBuilder for CipherHeaderDTO instances.
     */
    public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<CipherHeaderDTO>
            implements org.apache.avro.data.RecordBuilder<CipherHeaderDTO> {

        private java.lang.CharSequence SecPartId;
        private int SecPartVer;
        private int CipherSuite;
        private java.nio.ByteBuffer IV;
        private java.nio.ByteBuffer AAD;
        private int CellAttributes;

        /** Creates a new Builder */
        private Builder() {
            super(com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.SCHEMA$);
        }

        /** Creates a Builder by copying an existing Builder */
        private Builder(com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder other) {
            super(other);
            // isValidValue rejects null for non-nullable fields, so an unset string or bytes field
            // in the source stays unset here.
            if (isValidValue(fields()[0], other.SecPartId)) {
                // Deep copy keeps the new builder from sharing mutable buffers with the source
                // builder.
                this.SecPartId = data().deepCopy(fields()[0].schema(), other.SecPartId);
                fieldSetFlags()[0] = true;
            }
            if (isValidValue(fields()[1], other.SecPartVer)) {
                this.SecPartVer = data().deepCopy(fields()[1].schema(), other.SecPartVer);
                fieldSetFlags()[1] = true;
            }
            if (isValidValue(fields()[2], other.CipherSuite)) {
                // Int values copy by value; the flag is what records that the field was set.
                this.CipherSuite = data().deepCopy(fields()[2].schema(), other.CipherSuite);
                fieldSetFlags()[2] = true;
            }
            if (isValidValue(fields()[3], other.IV)) {
                this.IV = data().deepCopy(fields()[3].schema(), other.IV);
                fieldSetFlags()[3] = true;
            }
            if (isValidValue(fields()[4], other.AAD)) {
                this.AAD = data().deepCopy(fields()[4].schema(), other.AAD);
                fieldSetFlags()[4] = true;
            }
            if (isValidValue(fields()[5], other.CellAttributes)) {
                this.CellAttributes = data().deepCopy(fields()[5].schema(), other.CellAttributes);
                fieldSetFlags()[5] = true;
            }
        }

        /** Creates a Builder by copying an existing CipherHeaderDTO instance */
        private Builder(com.welrevik.ciphercore.headers.v2.CipherHeaderDTO other) {
            super(com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.SCHEMA$);
            // Copying from a record marks every valid field as set, so build() will not fall back
            // to defaults for them.
            if (isValidValue(fields()[0], other.SecPartId)) {
                this.SecPartId = data().deepCopy(fields()[0].schema(), other.SecPartId);
                fieldSetFlags()[0] = true;
            }
            if (isValidValue(fields()[1], other.SecPartVer)) {
                this.SecPartVer = data().deepCopy(fields()[1].schema(), other.SecPartVer);
                fieldSetFlags()[1] = true;
            }
            if (isValidValue(fields()[2], other.CipherSuite)) {
                this.CipherSuite = data().deepCopy(fields()[2].schema(), other.CipherSuite);
                fieldSetFlags()[2] = true;
            }
            if (isValidValue(fields()[3], other.IV)) {
                this.IV = data().deepCopy(fields()[3].schema(), other.IV);
                fieldSetFlags()[3] = true;
            }
            if (isValidValue(fields()[4], other.AAD)) {
                this.AAD = data().deepCopy(fields()[4].schema(), other.AAD);
                fieldSetFlags()[4] = true;
            }
            if (isValidValue(fields()[5], other.CellAttributes)) {
                this.CellAttributes = data().deepCopy(fields()[5].schema(), other.CellAttributes);
                fieldSetFlags()[5] = true;
            }
        }

        /** Gets the value of the 'SecPartId' field */
        public java.lang.CharSequence getSecPartId() {
            return SecPartId;
        }

        /** Sets the value of the 'SecPartId' field */
        public com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder setSecPartId(java.lang.CharSequence value) {
            // validate throws if a null is given for a field whose schema does not allow null.
            validate(fields()[0], value);
            this.SecPartId = value;
            fieldSetFlags()[0] = true;
            return this;
        }

        /** Checks whether the 'SecPartId' field has been set */
        public boolean hasSecPartId() {
            return fieldSetFlags()[0];
        }

        /** Clears the value of the 'SecPartId' field */
        public com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder clearSecPartId() {
            // Clearing only resets the flag for int fields below; their old value stays but
            // build() ignores it.
            SecPartId = null;
            fieldSetFlags()[0] = false;
            return this;
        }

        /** Gets the value of the 'SecPartVer' field */
        public java.lang.Integer getSecPartVer() {
            return SecPartVer;
        }

        /** Sets the value of the 'SecPartVer' field */
        public com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder setSecPartVer(int value) {
            validate(fields()[1], value);
            this.SecPartVer = value;
            fieldSetFlags()[1] = true;
            return this;
        }

        /** Checks whether the 'SecPartVer' field has been set */
        public boolean hasSecPartVer() {
            return fieldSetFlags()[1];
        }

        /** Clears the value of the 'SecPartVer' field */
        public com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder clearSecPartVer() {
            // The int keeps its value; only the flag decides whether build() uses it.
            fieldSetFlags()[1] = false;
            return this;
        }

        /** Gets the value of the 'CipherSuite' field */
        public java.lang.Integer getCipherSuite() {
            return CipherSuite;
        }

        /** Sets the value of the 'CipherSuite' field */
        public com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder setCipherSuite(int value) {
            validate(fields()[2], value);
            this.CipherSuite = value;
            fieldSetFlags()[2] = true;
            return this;
        }

        /** Checks whether the 'CipherSuite' field has been set */
        public boolean hasCipherSuite() {
            return fieldSetFlags()[2];
        }

        /** Clears the value of the 'CipherSuite' field */
        public com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder clearCipherSuite() {
            fieldSetFlags()[2] = false;
            return this;
        }

        /** Gets the value of the 'IV' field */
        public java.nio.ByteBuffer getIV() {
            return IV;
        }

        /** Sets the value of the 'IV' field */
        public com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder setIV(java.nio.ByteBuffer value) {
            validate(fields()[3], value);
            this.IV = value;
            fieldSetFlags()[3] = true;
            return this;
        }

        /** Checks whether the 'IV' field has been set */
        public boolean hasIV() {
            return fieldSetFlags()[3];
        }

        /** Clears the value of the 'IV' field */
        public com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder clearIV() {
            IV = null;
            fieldSetFlags()[3] = false;
            return this;
        }

        /** Gets the value of the 'AAD' field */
        public java.nio.ByteBuffer getAAD() {
            return AAD;
        }

        /** Sets the value of the 'AAD' field */
        public com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder setAAD(java.nio.ByteBuffer value) {
            // AAD accepts null because its schema is a union with null.
            validate(fields()[4], value);
            this.AAD = value;
            fieldSetFlags()[4] = true;
            return this;
        }

        /** Checks whether the 'AAD' field has been set */
        public boolean hasAAD() {
            return fieldSetFlags()[4];
        }

        /** Clears the value of the 'AAD' field */
        public com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder clearAAD() {
            AAD = null;
            fieldSetFlags()[4] = false;
            return this;
        }

        /** Gets the value of the 'CellAttributes' field */
        public java.lang.Integer getCellAttributes() {
            return CellAttributes;
        }

        /** Sets the value of the 'CellAttributes' field */
        public com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder setCellAttributes(int value) {
            validate(fields()[5], value);
            this.CellAttributes = value;
            fieldSetFlags()[5] = true;
            return this;
        }

        /** Checks whether the 'CellAttributes' field has been set */
        public boolean hasCellAttributes() {
            return fieldSetFlags()[5];
        }

        /** Clears the value of the 'CellAttributes' field */
        public com.welrevik.ciphercore.headers.v2.CipherHeaderDTO.Builder clearCellAttributes() {
            fieldSetFlags()[5] = false;
            return this;
        }

        /**
         * Fields never set take the schema default; only CipherSuite has one (2), so building
         * without setting the other required fields throws.
         */
        @Override
        public CipherHeaderDTO build() {
            try {
                CipherHeaderDTO record = new CipherHeaderDTO();
                record.SecPartId = fieldSetFlags()[0] ? this.SecPartId : (java.lang.CharSequence) defaultValue(fields()[0]);
                record.SecPartVer = fieldSetFlags()[1] ? this.SecPartVer : (java.lang.Integer) defaultValue(fields()[1]);
                // Example: a builder with only SecPartId, SecPartVer, IV, AAD and CellAttributes
                // set yields CipherSuite 2.
                record.CipherSuite = fieldSetFlags()[2] ? this.CipherSuite : (java.lang.Integer) defaultValue(fields()[2]);
                record.IV = fieldSetFlags()[3] ? this.IV : (java.nio.ByteBuffer) defaultValue(fields()[3]);
                // AAD has no declared default either, so it must be set, even to null, before
                // build().
                record.AAD = fieldSetFlags()[4] ? this.AAD : (java.nio.ByteBuffer) defaultValue(fields()[4]);
                record.CellAttributes = fieldSetFlags()[5] ? this.CellAttributes : (java.lang.Integer) defaultValue(fields()[5]);
                return record;
            } catch (Exception e) {
                // Wraps the missing-default error so build() throws only unchecked exceptions.
                throw new org.apache.avro.AvroRuntimeException(e);
            }
        }
    }

    /**
     * Shared static writer and reader; both are tied to SCHEMA$ and used by Java serialization
     * hooks below.
     */
    private static final org.apache.avro.io.DatumWriter
            WRITER$ = new org.apache.avro.specific.SpecificDatumWriter(SCHEMA$);

    public void writeExternal(java.io.ObjectOutput out)
            throws java.io.IOException {
        // Encodes the record in Avro binary form straight onto the object stream.
        WRITER$.write(this, org.apache.avro.specific.SpecificData.getEncoder(out));
    }

    private static final org.apache.avro.io.DatumReader
            READER$ = new org.apache.avro.specific.SpecificDatumReader(SCHEMA$);

    public void readExternal(java.io.ObjectInput in)
            throws java.io.IOException {
        // Decodes into this instance in place, overwriting every field in schema order.
        READER$.read(this, org.apache.avro.specific.SpecificData.getDecoder(in));
    }

}
