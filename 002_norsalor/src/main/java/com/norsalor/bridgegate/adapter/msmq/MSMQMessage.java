package com.norsalor.bridgegate.adapter.msmq;

import com.norsalor.bridgegate.BridgeGateException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jinterop.dcom.core.JIArray;
import org.jinterop.dcom.core.JIFlags;
import org.jinterop.dcom.core.JIUnsignedByte;
import org.jinterop.dcom.core.JIUnsignedFactory;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

/**
 * An MSMQ message (MSMQMessage automation object): a new one to send, or one received. Its
 * properties are exchanged under the adapter's names (LABEL, BODY, ACK, PRIORITY ...); BODY is
 * bytes.
 */
public class MSMQMessage extends MSMQDispatch {
	/** Adapter name to MSMQ property name. */
	private static final Map<String, String> PROPERTIES = new LinkedHashMap<String, String>();
	static {
		// Keys are upper case, because lookups upper-case the given name.
		PROPERTIES.put("LABEL", "Label");
		PROPERTIES.put("BODY", "body");
		PROPERTIES.put("ACK", "Ack");
		PROPERTIES.put("APPSPECIFIC", "AppSpecific");
		PROPERTIES.put("ARRIVEDTIME", "ArrivedTime");
		PROPERTIES.put("AUTHLEVEL", "AuthLevel");
		PROPERTIES.put("DELIVERY", "Delivery");
		PROPERTIES.put("EXTENSION", "Extension");
		PROPERTIES.put("JOURNAL", "Journal");
		PROPERTIES.put("MAXTIMETOREACHQUEUE", "MaxTimeToReachQueue");
		PROPERTIES.put("MAXTIMETORECEIVE", "MaxTimeToReceive");
		PROPERTIES.put("MSGCLASS", "Class");
		PROPERTIES.put("PRIORITY", "Priority");
		PROPERTIES.put("PRIVLEVEL", "PrivLevel");
		PROPERTIES.put("SENTTIME", "SentTime");
		PROPERTIES.put("SIGNATURE", "Signature");
		PROPERTIES.put("TRACE", "Trace");
	}
	/** Read-only properties set by MSMQ. */
	private static final Set<String> READ_ONLY = java.util.Collections.unmodifiableSet(
			new java.util.HashSet<String>(java.util.Arrays.asList("ARRIVEDTIME", "SENTTIME", "MSGCLASS", "SIGNATURE")));

	public MSMQMessage(String id, MSMQSessionManager sessionMgr) throws BridgeGateException {
		super(id, sessionMgr.createDispatch("MSMQ.MSMQMessage"));
	}

	MSMQMessage(String id, IJIDispatch dispatch) {
		super(id, dispatch);
	}

	/** Sets the given properties; numbers are sent as numbers. */
	public void setProperties(Map<String, String> properties) throws BridgeGateException {
		for (Map.Entry<String, String> e : properties.entrySet()) {
			// Upper-cased, so "label" and "LABEL" both match.
			String name = PROPERTIES.get(e.getKey().toUpperCase());
			// Unknown names, read-only properties and null values are skipped without error.
			if (name == null || READ_ONLY.contains(e.getKey().toUpperCase()) || e.getValue() == null) {
				continue;
			}
			try {
				// A value that parses as an int is sent as a number. For example, " 3 " is sent as
				// 3. "3.5" or "abc" are sent as text, and a LABEL of "123" goes as a number.
				put(name, new JIVariant(Integer.parseInt(e.getValue().trim())));
			} catch (NumberFormatException nfe) {
				put(name, e.getValue());
			}
		}
	}

	/** Sets the body to the text encoded in the encoding (the platform default when none). */
	public void setBody(String body, String encoding) throws BridgeGateException, UnsupportedEncodingException {
		// The platform default encoding is used when none is given. An unknown encoding name
		// throws UnsupportedEncodingException.
		byte[] bytes = encoding == null || encoding.isEmpty() ? body.getBytes() : body.getBytes(encoding);
		JIUnsignedByte[] data = new JIUnsignedByte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Masking turns the signed byte into 0 to 255. For example, -1 becomes 255.
			data[i] = (JIUnsignedByte) JIUnsignedFactory.getUnsigned(Short.valueOf((short) (bytes[i] & 0xff)),
					JIFlags.FLAG_REPRESENTATION_UNSIGNED_BYTE);
		}
		put("Body", new JIVariant(new JIArray(data, true)));
	}

	public void send(MSMQQueue queue, MSMQTransaction transaction) throws BridgeGateException {
		// Without a transaction, the parameter is left out of the Send call.
		Object txn = transaction == null ? JIVariant.OPTIONAL_PARAM() : transaction.getDispatch();
		callProc("Send", new Object[] { queue.getDispatch(), txn });
	}

	/** Clears the given properties after a send, so they do not carry over to the next one. */
	public void reset(Set<String> keys) throws BridgeGateException {
		for (String key : keys) {
			String name = PROPERTIES.get(key.toUpperCase());
			if (name != null && !READ_ONLY.contains(key.toUpperCase())) {
				// Cleared by writing an empty string.
				put(name, "");
			}
		}
	}

	/** The message's properties by adapter name; BODY is bytes. */
	public Map<String, Object> getProperties() throws BridgeGateException {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, String> e : PROPERTIES.entrySet()) {
			// EXTENSION is never returned.
			if (!"EXTENSION".equals(e.getKey())) {
				map.put(e.getKey(), getProperty(e.getValue()));
			}
		}
		return map;
	}

	public boolean hasBody() throws BridgeGateException {
		Object body = getProperty("body");
		// A body that is missing, empty or not a byte array counts as no body.
		return body instanceof byte[] && ((byte[]) body).length > 0;
	}
}
