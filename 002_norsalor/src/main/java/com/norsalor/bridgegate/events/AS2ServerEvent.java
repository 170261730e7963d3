/*
 * An event record for AS2 processing that carries an int type code, detail text and a timestamp
 * from BridgeGateEvent, plus an optional AS2 message, an MDN and a topic. The type codes are
 * single-bit constants. The two static maps translate between a code, written as a decimal string,
 * and its constant name, and toString uses them for readable output. JSON conversion goes through
 * AS2ServerEventSerializer and AS2ServerEventDeserializer, which handle only the base fields, so
 * the message, the MDN and the topic are not carried in the JSON form.
 */
package com.norsalor.bridgegate.events;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.norsalor.as2.message.AS2Message;
import com.norsalor.as2.message.AS2MessageMDN;
import com.norsalor.as2.message.Message;
import com.norsalor.as2.message.MessageMDN;
import com.norsalor.as2.util.IUpdateable;

import java.util.Date;
import java.util.HashMap;
import java.util.Optional;

@JsonSerialize(using=AS2ServerEventSerializer.class)
@JsonDeserialize(using=AS2ServerEventDeserializer.class)
public class AS2ServerEvent extends BridgeGateEvent implements IUpdateable
{

	private static final long serialVersionUID = 1L;

    /**
     * Each constant below has exactly one bit set. For example 0x2000 is 8192, the decimal key
     * typesByCode uses for AS2_MESSAGE_SEND_SUCCESS.
     */
    public static final int SIGNED_DATA = 0x2;
    public static final int ENCRYPTED_DATA = 0x4;
    public static final int COMPRESSED_DATA = 0x8;

    public static final int VERIFIED_SIGNATURE = 0x10;
    public static final int DECRYPTED_DATA = 0x20;
    public static final int DECOMPRESSED_DATA = 0x40;

    public static final int UNABLE_TO_SIGN_DATA = 0x80;
    public static final int UNABLE_TO_ENCRYPT_DATA = 0x100;
    public static final int UNABLE_TO_COMPRESS_DATA = 0x200;

    public static final int UNABLE_TO_VERIFY_SIGNATURE = 0x400;
    public static final int UNABLE_TO_DECRYPT_DATA = 0x800;
    public static final int UNABLE_TO_DECOMPRESS_DATA = 0x1000;

    public static final int AS2_MESSAGE_SEND_SUCCESS = 0x2000;
    public static final int AS2_MESSAGE_SEND_FAIL = 0x4000;
    public static final int AS2_MESSAGE_RECEIVE_SUCCESS = 0x8000;
    public static final int AS2_MESSAGE_RECEIVE_FAIL = 0x10000;
    public static final int INBOX_NOTIFICATION = 0x20000;
    public static final int RESERVED2 = 0x40000;
    public static final int CREATE_DYNAMIC_PDC = 0x80000;

    public static final int DECRYPTION_NOT_REQUIRED = 0x100000;
    public static final int DECOMPRESSION_NOT_REQUIRED = 0x200000;
    public static final int VERIFY_SIGNATURE_NOT_REQUIRED = 0x400000;
    public static final int ENCRYPTION_NOT_REQUIRED = 0x800000;
    public static final int COMPRESSION_NOT_REQUIRED = 0x1000000;
    public static final int SIGNATURE_NOT_REQUIRED = 0x2000000;

    public static final int AS2_MDN_IS_REQUESTED = 0x4000000;
    public static final int AS2_NO_MDN_IS_REQUESTED = 0x8000000;
    public static final int AS2_UNABLE_TO_SEND_MDN = 0x10000000;
    public static final int AS2_MDN_SENT = 0x20000000;
    public static final int AS2_MDN_RECEIVED = 0x40000000;
    /**
     * 0x80000000 falls on the int sign bit, so its value is Integer.MIN_VALUE, and both lookup
     * maps hold it as -2147483648.
     */
    public static final int AS2_MDN_VERIFIED_SIGNATURE = 0x80000000;
    public static final int AS2_MISSING_PARTNERSHIP = 0x1;
    /**
     * AS2_STATS_UPDATE has the same value as RESERVED2, 262144, so an event of either type is
     * named AS2_STATS_UPDATE by typesByCode.
     */
    public static final int AS2_STATS_UPDATE = 0x40000;
    
    /**
     * These public fields are written by setMessage and setMdn, or directly, and neither of them
     * appears in the JSON form.
     */
    public AS2Message as2Message;
    public MessageMDN mdn;
    public String topic;
    
    public AS2ServerEvent() {}
    
    public AS2ServerEvent(int type, String detail, Date timestamp) {
        super(type,detail,timestamp);
    }
    
    /**
     * The parameter is already a MessageMDN, so only null fails the instanceof check, and a null
     * argument leaves the current mdn in place. Otherwise the value kept is what cloneForEvent
     * returns after the cast to AS2MessageMDN.
     */
    public void setMdn(MessageMDN _mdn) {
        if (_mdn instanceof MessageMDN) {
            this.mdn = ((AS2MessageMDN)_mdn).cloneForEvent();
        }
    }
    
    public MessageMDN getMdn() {
        return this.mdn;
    }
    
    /**
     * Accepts any Message but stores only an AS2Message, as the value its cloneForEvent returns.
     * Any other type, or null, leaves as2Message unchanged.
     */
    public void setMessage(Message ms) {
        if (ms instanceof AS2Message) {
            this.as2Message = ((AS2Message)ms).cloneForEvent();
        }
    }
    
    public AS2Message getMessage() {
        return this.as2Message;
    }
    
    /**
     * Returns an empty string when no message has been set or its HTML string is null.
     */
    public String getDetails() {
        return Optional.ofNullable(this.as2Message).map(m -> m.toHTMLString()).orElse("");
    }
    
    /**
     * Renders code/name-detail-timestamp | DATA: [map]. For example, type 8192 starts with
     * 8192/AS2_MESSAGE_SEND_SUCCESS, while a code with no entry in typesByCode prints its name as
     * null.
     */
    public String toString() {
        return super.type + "/" + typesByCode.get(""+super.type) + "-" + super.detail + "-" + super.timestamp + " | DATA: [" + super.dataMap.toString() + "]";
    }
    
    /**
     * Builds a string from the partnership's as2_id sender and receiver IDs, each with a leading
     * space, such as " SenderID A ReceiverID B". It is empty when no message is set or neither ID
     * is present, and it expects a set message to have a partnership.
     */
    public String getSenderReceiverID() {
        String rStr = "";
        
        if (as2Message==null) return "";
        
        if (as2Message.getPartnership().getSenderID("as2_id")!=null) {
            rStr += " SenderID "+as2Message.getPartnership().getSenderID("as2_id");
        }
        if (as2Message.getPartnership().getReceiverID("as2_id")!=null)
            rStr += " ReceiverID "+as2Message.getPartnership().getReceiverID("as2_id");
        
        return rStr;
    }

    /**
     * Keyed by the decimal string of the code because toString looks it up with ""+type. RESERVED2
     * has no entry of its own.
     */
    @JsonIgnore
    public static HashMap<String, String> typesByCode = new HashMap<String, String>();
    /**
     * Reverse of typesByCode, from constant name to code. The static block fills both maps
     * separately, so a new constant needs an entry in each.
     */
    @JsonIgnore
    public static HashMap<String, Integer> typesByDescription = new HashMap<String, Integer>();
    static {
        typesByCode.put("2","SIGNED_DATA");
        typesByCode.put("4","ENCRYPTED_DATA");
        typesByCode.put("8","COMPRESSED_DATA");
        typesByCode.put("16","VERIFIED_SIGNATURE");
        typesByCode.put("32","DECRYPTED_DATA");
        typesByCode.put("64","DECOMPRESSED_DATA");
        typesByCode.put("128","UNABLE_TO_SIGN_DATA");
        typesByCode.put("256","UNABLE_TO_ENCRYPT_DATA");
        typesByCode.put("512","UNABLE_TO_COMPRESS_DATA");
        typesByCode.put("1024","UNABLE_TO_VERIFY_SIGNATURE");
        typesByCode.put("2048","UNABLE_TO_DECRYPT_DATA");
        typesByCode.put("4096","UNABLE_TO_DECOMPRESS_DATA");
        typesByCode.put("8192","AS2_MESSAGE_SEND_SUCCESS");
        typesByCode.put("16384","AS2_MESSAGE_SEND_FAIL");
        typesByCode.put("32768","AS2_MESSAGE_RECEIVE_SUCCESS");
        typesByCode.put("65536","AS2_MESSAGE_RECEIVE_FAIL");
        typesByCode.put("524288","CREATE_DYNAMIC_PDC");
        typesByCode.put("1048576","DECRYPTION_NOT_REQUIRED");
        typesByCode.put("2097152","DECOMPRESSION_NOT_REQUIRED");
        typesByCode.put("4194304","VERIFY_SIGNATURE_NOT_REQUIRED");
        typesByCode.put("8388608","ENCRYPTION_NOT_REQUIRED");
        typesByCode.put("16777216","COMPRESSION_NOT_REQUIRED");
        typesByCode.put("33554432","SIGNATURE_NOT_REQUIRED");
        typesByCode.put("67108864","AS2_MDN_IS_REQUESTED");
        typesByCode.put("134217728","AS2_NO_MDN_IS_REQUESTED");
        typesByCode.put("268435456","AS2_UNABLE_TO_SEND_MDN");
        typesByCode.put("536870912","AS2_MDN_SENT");
        typesByCode.put("1073741824","AS2_MDN_RECEIVED");
        typesByCode.put("-2147483648","AS2_MDN_VERIFIED_SIGNATURE");
        typesByCode.put("1","AS2_MISSING_PARTNERSHIP");
        typesByCode.put("131072","INBOX_NOTIFICATION");
        typesByCode.put("262144","AS2_STATS_UPDATE");
        
        typesByDescription.put("SIGNED_DATA",2);
        typesByDescription.put("ENCRYPTED_DATA",4);
        typesByDescription.put("COMPRESSED_DATA",8);
        typesByDescription.put("VERIFIED_SIGNATURE",16);
        typesByDescription.put("DECRYPTED_DATA",32);
        typesByDescription.put("DECOMPRESSED_DATA",64);
        typesByDescription.put("UNABLE_TO_SIGN_DATA",128);
        typesByDescription.put("UNABLE_TO_ENCRYPT_DATA",256);
        typesByDescription.put("UNABLE_TO_COMPRESS_DATA",512);
        typesByDescription.put("UNABLE_TO_VERIFY_SIGNATURE",1024);
        typesByDescription.put("UNABLE_TO_DECRYPT_DATA",2048);
        typesByDescription.put("UNABLE_TO_DECOMPRESS_DATA",4096);
        typesByDescription.put("AS2_MESSAGE_SEND_SUCCESS",8192);
        typesByDescription.put("AS2_MESSAGE_SEND_FAIL",16384);
        typesByDescription.put("AS2_MESSAGE_RECEIVE_SUCCESS",32768);
        typesByDescription.put("AS2_MESSAGE_RECEIVE_FAIL",65536);
        typesByDescription.put("CREATE_DYNAMIC_PDC",524288);
        typesByDescription.put("DECRYPTION_NOT_REQUIRED",1048576);
        typesByDescription.put("DECOMPRESSION_NOT_REQUIRED",2097152);
        typesByDescription.put("VERIFY_SIGNATURE_NOT_REQUIRED",4194304);
        typesByDescription.put("ENCRYPTION_NOT_REQUIRED",8388608);
        typesByDescription.put("COMPRESSION_NOT_REQUIRED",16777216);
        typesByDescription.put("SIGNATURE_NOT_REQUIRED",33554432);
        typesByDescription.put("AS2_MDN_IS_REQUESTED",67108864);
        typesByDescription.put("AS2_NO_MDN_IS_REQUESTED",134217728);
        typesByDescription.put("AS2_UNABLE_TO_SEND_MDN",268435456);
        typesByDescription.put("AS2_MDN_SENT",536870912);
        typesByDescription.put("AS2_MDN_RECEIVED",1073741824);
        typesByDescription.put("AS2_MDN_VERIFIED_SIGNATURE",-2147483648);
        typesByDescription.put("AS2_MISSING_PARTNERSHIP",1);
        typesByDescription.put("INBOX_NOTIFICATION",131072);
        typesByDescription.put("AS2_STATS_UPDATE",262144);
    }

	/**
	 * The topic is a plain field and has no effect on toString or on the JSON form.
	 */
	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}
}
