/*
 * Holds one DekInfoDto Avro record, made of an int cipher suite number and two optional byte
 * buffers, and moves it between Java fields and Avro binary form. The schema parsed into SCHEMA$
 * fixes field positions 0 to 2. get and put use those positions when Avro datum writers and
 * readers walk the record, and the Builder uses them to index its per-field set flags. The Builder
 * collects values, tracks which were set, and in build fills each unset field from the schema
 * default. writeExternal and readExternal send Java object serialization through the shared static
 * writer and reader.
 */
package com.welrevik.ciphercore.headers.v3;

import org.apache.avro.specific.AvroGenerated;

@AvroGenerated
public class DekInfoDto extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord{
    
	private static final long serialVersionUID = 6982288421299800078L;

	/**
	 * Field order here is the contract for every numeric index in get, put and the Builder, so
	 * reordering fields means updating all three together. DekIV and DekEnc are unions with null
	 * and default to null, while DekCipherSuite is a plain int with no default.
	 */
	public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"DekInfoDto\",\"namespace\":\"com.crypteron.ciphercore.headers.v3\",\"fields\":[" +
    		"{\"name\":\"DekCipherSuite\",\"type\":\"int\"},{\"name\":\"DekIV\",\"type\":[\"null\",\"bytes\"],\"default\":null},"
    		+ "{\"name\":\"DekEnc\",\"type\":[\"null\",\"bytes\"],\"default\":null}]}");
    
    public static org.apache.avro.Schema getClassSchema() {
		return SCHEMA$;
	}
    
    @Deprecated public int DekCipherSuite;
    @Deprecated public java.nio.ByteBuffer DekIV;
    @Deprecated public java.nio.ByteBuffer DekEnc;

    
    public DekInfoDto() {}


    /**
     * DekCipherSuite is unboxed into an int, so passing null throws a NullPointerException.
     */
    public DekInfoDto(Integer DekCipherSuite, java.nio.ByteBuffer DekIV, java.nio.ByteBuffer DekEnc) {
		this.DekCipherSuite = DekCipherSuite;
		this.DekIV = DekIV;
		this.DekEnc = DekEnc;
	}

	@Override
	public org.apache.avro.Schema getSchema() {
		return SCHEMA$;
	}
	
	// Used by DatumWriter.  Applications should not call.
    public java.lang.Object get(int field$) {
	  // Index 0 boxes the primitive, so a record built with the no-argument constructor returns 0
	  // there, not null.
	  switch (field$) {
	  case 0: return DekCipherSuite;
	  case 1: return DekIV;
	  case 2: return DekEnc;
	  default: throw new org.apache.avro.AvroRuntimeException("Bad index");
	  }
    }
    
    @SuppressWarnings(value="unchecked")
	  // Used by DatumReader. Applications should not call. 
    public void put(int field$, java.lang.Object value$) {
    	  // Index 0 needs a non-null Integer because the cast unboxes it, while indexes 1 and 2
    	  // accept null as their unions allow.
    	  switch (field$) {
    	  case 0: DekCipherSuite = (Integer)value$; break;
    	  case 1: DekIV = (java.nio.ByteBuffer)value$; break;
    	  case 2: DekEnc = (java.nio.ByteBuffer)value$; break;
    	  default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    	  }
    }

    public Integer getDekCipherSuite() {
		return DekCipherSuite;
	}

	public void setDekCipherSuite(Integer dekCipherSuite) {
		DekCipherSuite = dekCipherSuite;
	}

	public java.nio.ByteBuffer getDekIV() {
		return DekIV;
	}

	public void setDekIV(java.nio.ByteBuffer dekIV) {
		DekIV = dekIV;
	}

	public java.nio.ByteBuffer getDekEnc() {
		return DekEnc;
	}

	public void setDekEnc(java.nio.ByteBuffer dekEnc) {
		DekEnc = dekEnc;
	}
	
	/** Creates a new DekInfoDto RecordBuilder */
    public static DekInfoDto.Builder newBuilder() {
      return new DekInfoDto.Builder();
    }
    
    /** Creates a new Builder by copying an existing Builder */
    public static DekInfoDto.Builder newBuilder(DekInfoDto.Builder other) {
        return new DekInfoDto.Builder(other);
      }
    
    /** Creates a new Builder by copying an existing DekInfoDto instance */
    public static DekInfoDto.Builder newBuilder(DekInfoDto other) {
        return new DekInfoDto.Builder(other);
      }
    
    
    /**
     * RecordBuilder for DekInfoDto instances.
     */
    public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<DekInfoDto> implements org.apache.avro.data.RecordBuilder<DekInfoDto> {

      private int DekCipherSuite;
      private java.nio.ByteBuffer DekIV;
      private java.nio.ByteBuffer DekEnc;


      /** Creates a new Builder */
      private Builder() {
        super(DekInfoDto.SCHEMA$);
      }
      
      /** Creates a Builder by copying an existing Builder */
      private Builder(DekInfoDto.Builder other) {
        super(other);
         // super(other) has already copied the other builder's set flags, and each check then
         // copies only values valid for their schema, deep copying them so the two builders do not
         // share buffers.
         if (isValidValue(fields()[0], other.DekCipherSuite)) {
              this.DekCipherSuite = data().deepCopy(fields()[0].schema(), other.DekCipherSuite);
              fieldSetFlags()[0] = true;
            }
         if (isValidValue(fields()[1], other.DekIV)) {
              this.DekIV = data().deepCopy(fields()[1].schema(), other.DekIV);
              fieldSetFlags()[1] = true;
            }
         if (isValidValue(fields()[2], other.DekEnc)) {
             this.DekEnc = data().deepCopy(fields()[2].schema(), other.DekEnc);
             fieldSetFlags()[2] = true;
         }
      }
      
      /** Creates a Builder by copying an existing DekInfoDto instance */
      private Builder(DekInfoDto other) {
            super(DekInfoDto.SCHEMA$);
        
         // isValidValue accepts null for the two nullable fields, and the boxed int is never null,
         // so all three flags end up set: a record with DekIV null still yields a builder whose
         // hasDekIV is true, holding null.
         if (isValidValue(fields()[0], other.DekCipherSuite)) {
              this.DekCipherSuite = data().deepCopy(fields()[0].schema(), other.DekCipherSuite);
              fieldSetFlags()[0] = true;
            }
         if (isValidValue(fields()[1], other.DekIV)) {
              this.DekIV = data().deepCopy(fields()[1].schema(), other.DekIV);
              fieldSetFlags()[1] = true;
            }
         if (isValidValue(fields()[2], other.DekEnc)) {
             this.DekEnc = data().deepCopy(fields()[2].schema(), other.DekEnc);
             fieldSetFlags()[2] = true;
         }
     }
      
      

      /** Gets the value of the 'DekCipherSuite' field */
      public Integer getDekCipherSuite() {
        return DekCipherSuite;
      }
      
      /** Sets the value of the 'DekCipherSuite' field */
      public DekInfoDto.Builder setDekCipherSuite(int value) {
        // validate rejects a value the field schema does not accept before anything is stored, so
        // the field and its flag stay unchanged on failure.
        validate(fields()[0], value);
        this.DekCipherSuite = value;
        fieldSetFlags()[0] = true;
        return this; 
      }
      
      /** Checks whether the 'DekCipherSuite' field has been set */
      public boolean hasDekCipherSuite() {
        return fieldSetFlags()[0];
      }
      
      
      /** Clears the value of the 'DekCipherSuite' field */
      public DekInfoDto.Builder clearDekCipherSuite() {
        // The int keeps its old value because a primitive cannot be nulled. Only the flag matters,
        // since build reads the field only when the flag is true.
        fieldSetFlags()[0] = false;
        return this;
      }
      

      /** Gets the value of the 'DekIV' field */
      public java.nio.ByteBuffer getDekIV() {
        return DekIV;
      }
      
      /** Sets the value of the 'DekIV' field */
      public DekInfoDto.Builder setDekIV(java.nio.ByteBuffer value) {
        validate(fields()[1], value);
        this.DekIV = value;
        fieldSetFlags()[1] = true;
        return this; 
      }
      
      /** Checks whether the 'DekIV' field has been set */
      public boolean hasDekIV() {
        return fieldSetFlags()[1];
      }
      
      
      /** Clears the value of the 'DekIV' field */
      public DekInfoDto.Builder clearDekIV() {
        // Nulling the buffer and dropping the flag makes build fall back to the schema default,
        // which is null here.
        DekIV = null;
        fieldSetFlags()[1] = false;
        return this;
      }
      

      /** Gets the value of the 'DekEnc' field */
      public java.nio.ByteBuffer getDekEnc() {
        return DekEnc;
      }
      
      /** Sets the value of the 'DekEnc' field */
      public DekInfoDto.Builder setDekEnc(java.nio.ByteBuffer value) {
        validate(fields()[2], value);
        this.DekEnc = value;
        fieldSetFlags()[2] = true;
        return this; 
      }
      
      /** Checks whether the 'DekEnc' field has been set */
      public boolean hasDekEnc() {
        return fieldSetFlags()[2];
      }
      
      
      /** Clears the value of the 'DekEnc' field */
      public DekInfoDto.Builder clearDekEnc() {
        DekEnc = null;
        fieldSetFlags()[2] = false;
        return this;
      }
     @Override
      public DekInfoDto build() {
        try {
        	DekInfoDto record = new DekInfoDto();
          // DekCipherSuite has no schema default, so building without setting it makes
          // defaultValue fail, and the catch below rethrows that as AvroRuntimeException. The two
          // buffers default to null when unset.
          record.DekCipherSuite = fieldSetFlags()[0] ? this.DekCipherSuite : (Integer) defaultValue(fields()[0]);
          record.DekIV = fieldSetFlags()[1] ? this.DekIV : (java.nio.ByteBuffer) defaultValue(fields()[1]);
          record.DekEnc = fieldSetFlags()[2] ? this.DekEnc : (java.nio.ByteBuffer) defaultValue(fields()[2]);
          return record;
        } catch (Exception e) {
          throw new org.apache.avro.AvroRuntimeException(e);
        }
      }
    }
    
    /**
     * WRITER$ and READER$ are declared after SCHEMA$ so static initialization parses the schema
     * before they use it. One static instance of each is shared by all records.
     */
    @SuppressWarnings("unchecked")
	  private static final org.apache.avro.io.DatumWriter WRITER$ = (org.apache.avro.io.DatumWriter)new org.apache.avro.specific.SpecificDatumWriter(SCHEMA$);
    
    @Override
	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
		// Encodes this record in Avro binary form straight onto the Java object stream, in SCHEMA$
		// field order.
		WRITER$.write(this, org.apache.avro.specific.SpecificData.getEncoder(out));
    }
    
    @SuppressWarnings("unchecked")
    private static final org.apache.avro.io.DatumReader READER$ = (org.apache.avro.io.DatumReader)new org.apache.avro.specific.SpecificDatumReader(SCHEMA$);
    
    @Override 
	public void readExternal(java.io.ObjectInput in) throws java.io.IOException {
        // Decodes into this instance in place using SCHEMA$, so the stream must hold data written
        // with the same field order.
        READER$.read(this, org.apache.avro.specific.SpecificData.getDecoder(in));
    }
}
