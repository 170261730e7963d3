/*
 * Holds one trading partnership as plain maps: a name, free-form attributes, and sender and
 * receiver ids keyed by names such as as2_id or x509_alias_signing. The getters return the maps
 * themselves, so a caller that changes a returned map changes the partnership.
 * LibPartnershipFactory.toLib copies these maps into an as2-lib partnership and drops null keys
 * and values.
 */
package com.norsalor.as2.partner;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An AS2 trading partnership: its name, the ids of sender and receiver (such as as2_id) and its
 * settings as attributes.
 */
public class Partnership implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private Map<String, String> attributes = new HashMap<String, String>();
	private Map<String, String> senderIDs = new HashMap<String, String>();
	private Map<String, String> receiverIDs = new HashMap<String, String>();

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAttribute(String key) { return attributes.get(key); }
	public void setAttribute(String key, String value) { attributes.put(key, value); }
	public Map<String, String> getAttributes() { return attributes; }
	public String getSenderID(String key) { return senderIDs.get(key); }
	public Map<String, String> getSenderIDs() { return senderIDs; }
	/**
	 * Replaces the map itself; after a null here, getSenderID throws NullPointerException.
	 */
	public void setSenderIDs(Map<String, String> ids) { this.senderIDs = ids; }
	public String getReceiverID(String key) { return receiverIDs.get(key); }
	public Map<String, String> getReceiverIDs() { return receiverIDs; }
	public void setReceiverIDs(Map<String, String> ids) { this.receiverIDs = ids; }

	@Override
	public String toString() {
		// Shows the name and both id maps but not the attributes.
		return "Partnership " + name + " senders " + senderIDs + " receivers " + receiverIDs;
	}
}
