/*
 * Splits each fixed-length record into its fields by 1-based begin and end positions, and passes
 * each extracted string to processParsedValue along with the relation map. For every field,
 * parseRecord first calls setupDecoder, which caches one CharsetDecoder in the decoder field and
 * rebuilds it only when the source or destination charset changes. Binary field types are copied
 * byte for byte, and text fields are decoded. Read problems are logged as translation errors on
 * the work item's status container, and parsing then goes on with the next field.
 */
package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.charset.CustomizableCoder;
import com.norsalor.charset.OI_CharsetProvider;
import com.norsalor.util.GeneralUtil;

import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Iterator;

class FixedLengthParser extends Parser {
	/**
	 * Shared across fields and records, and replaced only by setupDecoder; lastDecoderName and
	 * lastDestCharsetName record the charset pair it was built for.
	 */
	private CharsetDecoder decoder;
	private String lastDecoderName = "";
	private String lastDestCharsetName = "";

	public CharsetDecoder getDecoder() {
		return decoder;
	}

	public void setDecoder(CharsetDecoder decoder) {
		this.decoder = decoder;
	}

	public String getLastDecoderName() {
		return lastDecoderName;
	}

	public void setLastDecoderName(String lastDecoderName) {
		this.lastDecoderName = lastDecoderName;
	}

	public String getLastDestCharsetName() {
		return lastDestCharsetName;
	}

	public void setLastDestCharsetName(String lastDestCharsetName) {
		this.lastDestCharsetName = lastDestCharsetName;
	}

	@Override
	protected void parseRecord(com.norsalor.bridgegate.Record record, Object oRecord, Relation relation) throws BridgeGateParseException {
		// A byte array is used as is, while a String is encoded with the inbound encoding, or with
		// the platform default if that fails.
		byte[] bRecord = null;
		if (oRecord instanceof byte[] )
			bRecord = (byte[]) oRecord;
		else if (oRecord instanceof String) {
			try {
				bRecord = ((String) oRecord).getBytes(getInboundEncoding()); 
			} catch (Exception ee) {
				bRecord = ((String) oRecord).getBytes();
			}
		} 

		// The running byte count grows by the whole record length, whatever fields are defined.
		setByteCount(getByteCount() + bRecord.length);
		int begin = 0;
		int end = 0;
		int  byteLen = bRecord.length;
		for (Iterator fmItr = record.getFieldList().iterator(); 
    	     fmItr.hasNext();) {
    	    Field field = (Field) fmItr.next();
    	    // Runs before the FILLER check, so a field's encoding override can still switch the
    	    // cached decoder.
    	    setupDecoder (field);
    	    String fieldType = field.getFieldType(); 
    	    if (fieldType != "FILLER") {
    	    	begin = field.getBegin();
    	        begin--; // conversion from 1 to 0 based index
    	        // end is used as an exclusive 0-based end, so begin 3 and end 5 read indices 2 to
    	        // 4, which is three bytes.
    	        end = field.getEnd();
    	        // A field with no end is reported with its description and record type, and skips
    	        // processParsedValue too.
    	        if (end == 0 || end == -1) {// no end given, flag it and skip the field
    	        	DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_FIELD_MISSING_LENGTH"));   
    	        	dt.setNextPlaceHolder(field.getDescr());    
    	        	dt.setNextPlaceHolder(record.getRecordType());
    	        	getWfSession().getStatusContainer(getWfItemId()).addTranslationError(dt.getText());
    	            continue;
    	        }
    	        String value = null;
    	        if (fieldType == "CONSTANT") {
    	        	value = field.getValue();
    	        }
    	        else if (byteLen >= end) {
    	            try {
    	            	if ( "BIT_FLAG" == field.getFieldType() ||
    	            		 "ZONED_INT" == field.getFieldType() ||
    	            		 "PACKED_INT" == field.getFieldType()) {
    	                	// Binary types keep each byte as a char from 0 to 255 with no charset
    	                	// decoding, so packed or zoned digits reach processParsedValue
    	                	// unchanged.
    	                	char[] charBuff = new char[end-begin];
    	                	int j = begin;
    	                	for( int i = 0; i < end-begin; i++) {
    	                		charBuff[i] = (char)(0xff & bRecord[j]);
    	                		++j;
    	                	}
    	                	value = String.valueOf(charBuff);
    	            	}
    	            	else {
    	            		// Single-byte fields come back padded to two bytes; see wrapBytes.
    	            		ByteBuffer fieldBytes = wrapBytes(begin, end, bRecord);
    	                    value = getDecoder().decode(fieldBytes).toString();
    	            		int lastIdx = value.length()-1;
    	            		// Malformed input is replaced, so a trailing U+FFFD may mean the field
    	            		// cut a multi-byte character in half. Decoding one more byte tells
    	            		// which: if that position then decodes cleanly, the split is reported
    	            		// and the partial character is dropped.
    	            		if (lastIdx != -1 && value.charAt(lastIdx) == (char) 0xFFFD && byteLen > end) {
    	            			fieldBytes = ByteBuffer.wrap(bRecord, begin, end+1-begin);
    	            			String valueExt = decoder.decode(fieldBytes).toString();
    	            			if (valueExt.charAt(lastIdx) != (char) 0xFFFD)
    	            				{getWfSession().getStatusContainer(getWfItemId()).addTranslationError(LocalizedText.encodeKey("ERR_PARSE_SPLIT_CHAR_")+ field.getDescr());
    	            				value = value.substring(0,lastIdx);
    	            			}
    	            		} else if ( end-begin == 1 && value.getBytes().length == 2 && value.charAt(1) == 0) {
    	            			value = String.valueOf(value.charAt(0));
    	            		}
    	            		// Only the field's first byte and the inbound encoding are checked,
    	            		// not any override.
    	            		checkKanjiOnly(bRecord[begin], field, getInboundEncoding());
    	            	}    
    	            } catch (Exception e) {
    	            	// The exception message is appended to the error key when present; the
    	            	// field's value stays null or partial.
    	            	String msg = "";
    	            	if (e.getMessage() != null && e.getMessage().length() > 0)
    	            		msg = e.getMessage();
    	            	getWfSession().getStatusContainer(getWfItemId()).addTranslationError(LocalizedText.encodeKey("ERR_READ_PARSE_DATA_")+msg);
    	            } 
    	       } else if (byteLen > begin && begin > -1){
           		try {
	                if ( "BIT_FLAG" == field.getFieldType() ||
	                	 "ZONED_INT" == field.getFieldType() ||
	               		 "PACKED_INT" == field.getFieldType()) {
	                	char[] charBuff = new char[byteLen-begin];
	                	int j = begin;
	                	for( int i = 0; i < byteLen-begin; i++) {
	                		charBuff[i] = (char)(0xff & bRecord[j]);
	                		++j;
	                	}
	                	value = String.valueOf(charBuff);
	               	}
	               	else {
	               		ByteBuffer fieldBytes = ByteBuffer.wrap(bRecord, begin, byteLen-begin);
	               		value = decoder.decode(fieldBytes).toString();
	               		checkKanjiOnly(bRecord[begin], field, getInboundEncoding());
	               	}
	            } catch (Exception e) {
	     	            	String msg = "";
	     	            	if (e.getMessage() != null && e.getMessage().length() > 0)
	     	            		msg = e.getMessage();
	     	            	getWfSession().getStatusContainer(getWfItemId()).addTranslationError(LocalizedText.encodeKey("ERR_READ_PARSE_DATA_")+msg);
	            }
    	       }
    	        // value may still be null here, for instance when the field begins past the end of
    	        // the record.
    	        value = processParsedValue(record.getRecordType(), field, value, relation.getRelationMap(), 0);
    	    }
	    }
	}

	// Selects the decoder for the field, honouring field encoding overrides.
	protected void setupDecoder(Field field) throws BridgeGateParseException {

		// The source charset defaults to the inbound encoding and the destination to the work
		// item's outbound encoding.
		String srcCharsetName = getInboundEncoding();
		String destCharsetName = getTranslator().getWfItem().getOutboundEncoding();
		String encodingOverride = field.getEncodingOverride();

		// PACKED_INT and ZONED_INT in the override slot are not charset names, so they leave the
		// source charset alone.
		if (DataFormatter.hasData(encodingOverride) && !"PACKED_INT".equals(encodingOverride) && !"ZONED_INT".equals(encodingOverride)) {
			try {
				srcCharsetName = GeneralUtil.getCanonicalCharsetName(encodingOverride);
			} catch (Exception e) {
				throw new BridgeGateParseException(LocalizedText.encodeKey("ERR_ENCODING_OVERRIDE") + " "
						+ encodingOverride);
			}
		}

        boolean sjisIn = "OI-Shift_JIS".equals(srcCharsetName);
        
        String ccmName = getTranslator().getWfItem().getCustomCharMappingName();
		boolean hasCCM = ccmName != null && !ccmName.equalsIgnoreCase("false");

		// Only Shift_JIS input or an active custom mapping looks up a per-field output encoding. A
		// mapping name of "false", in any case, counts as no mapping.
		if (sjisIn || hasCCM) {
			// we'll have to check the translatorinfo to see
			// if this field has an out encoding override
			getTranslator().getTranslatorInfo().getOutFieldEncoding(field);
			// The lookup's return value is ignored, and the field's out encoding is read after it.
			if (field.getOutFieldEncoding() != null) {
				if (sjisIn) {
					srcCharsetName = Translate.mangleSJIS(field.getOutFieldEncoding());
				}

				if (hasCCM) {
					destCharsetName = field.getOutFieldEncoding();
				}
			}
		}

		// The decoder is rebuilt when none exists yet, when the source name differs, or when both
		// destination names are set and differ.
		if (decoder == null || !lastDecoderName.equals(srcCharsetName)
				|| (lastDestCharsetName != null && destCharsetName != null && !lastDestCharsetName
						.equals(destCharsetName))) {

			try {
				decoder = OI_CharsetProvider.forName(srcCharsetName).newDecoder();
			} catch (Exception e) {
				throw new BridgeGateParseException (LocalizedText.encodeKey("ERR_ENCODING_DECODER")+ " " + srcCharsetName);
			}

			lastDecoderName = srcCharsetName;
			lastDestCharsetName = destCharsetName;
			// Replacing bad input instead of throwing is what lets parseRecord detect split
			// characters by U+FFFD.
			decoder.onMalformedInput(CodingErrorAction.REPLACE);
			decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
			if (decoder instanceof CustomizableCoder) {
				// Customizable decoders get the mapping for this exact source and destination
				// pair.
				CustomCharMapping ccm = getTranslator().getWfItem().getCustomCharMapping(srcCharsetName, destCharsetName);
				((CustomizableCoder) decoder).setCustomCharMapping(ccm);
			}
		}
	}

	protected ByteBuffer wrapBytes(int begin, int end, byte[] bRecord)
			throws Exception {
		// Copies bytes begin to end minus 1 into a new array. A one-byte field gets a two-byte
		// array: begin 4 and end 5 yield bytes[4] followed by 0.
		int tempBytesLen = end - begin;
		int count = 0;

		if (tempBytesLen == 1)
			tempBytesLen++;

		byte[] tempBytes = new byte[tempBytesLen];

		for (int bPos = begin;bPos < end; bPos++) {
			tempBytes[count++] = bRecord[bPos];
		}

		return ByteBuffer.wrap(tempBytes);
	}

	// Flags kanji-only fields whose first byte is not the expected shift-out byte
	protected void checkKanjiOnly(byte testByte, Field field, String encoding) {
		// IBM-KANJI_NO-MIX fields must start with 0x0E, the shift-out byte, and JEF-KANJI fields
		// with 0x28. Other encodings are never flagged.
		if( ("IBM-KANJI_NO-MIX".equals(encoding) && testByte != 0x0E)  ||
			("JEF-KANJI".equals(encoding) && testByte != 0x28) ) {
			getWfSession().getStatusContainer(getWfItemId()).addTranslationError(LocalizedText.encodeKey("ERR_KANJI_NO_SO_")+ field.getDescr());
		}
	}
}
