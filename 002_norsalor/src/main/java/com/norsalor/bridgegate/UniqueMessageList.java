package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Error messages kept once each, in first-seen order, with how often each occurred and the
 * values reported with it. While a group is set, the group's header message goes in before the
 * first message of that group.
 */
public class UniqueMessageList implements Serializable, Cloneable {
	/**
	 * Bump when the serialized fields change; the group fields are serialized too.
	 */
	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, Integer> counts = new LinkedHashMap<String, Integer>();
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	private String groupKey;
	private String groupHdr;
	private String lastGroupKey;

	public synchronized void putMessage(String message) {
		putMessage(message, null);
	}

	/** Adds the message (or counts it again); the value is added to its list of values. */
	public synchronized void putMessage(String message, String value) {
		// The header goes in once per change of group key: setGroup with the same key again adds
		// nothing, and only clearGroup lets the same key's header in again.
		if (groupKey != null && !groupKey.equals(lastGroupKey)) {
			lastGroupKey = groupKey;
			if (groupHdr != null) {
				// A header seen before keeps its first position and is only counted again.
				counts.merge(groupHdr, 1, Integer::sum);
			}
		}
		counts.merge(message, 1, Integer::sum);
		if (value != null) {
			// Values join in arrival order: "a" then "b" gives "a, b".
			values.merge(message, value, (a, b) -> a + ", " + b);
		}
	}

	public synchronized boolean contains(String message) {
		return counts.containsKey(message);
	}

	public synchronized int size() {
		return counts.size();
	}

	public synchronized void setGroup(String groupKey, String groupHdr) {
		this.groupKey = groupKey;
		this.groupHdr = groupHdr;
	}

	public synchronized void clearGroup() {
		groupKey = null;
		groupHdr = null;
		lastGroupKey = null;
	}

	/** The messages; one seen more than once ends with its count of occurrences, values follow. */
	public synchronized ArrayList<String> getStatusMessages() {
		ArrayList<String> list = new ArrayList<String>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			String msg = e.getKey();
			if (e.getValue() > 1) {
				// A message seen 3 times gets " (3 " plus the encoded OCCURRENCES key and ")"; a
				// message seen once is left as it is.
				msg += " (" + e.getValue() + " " + LocalizedText.encodeKey("OCCURRENCES") + ")";
			}
			if (values.containsKey(e.getKey())) {
				msg += LocalizedText.encodeKey("VALUE_") + "(" + values.get(e.getKey()) + ")";
			}
			list.add(msg);
		}
		return list;
	}

	/** The messages with every non-ASCII character written as a \\uXXXX escape. */
	public synchronized ArrayList<String> getStatusMessagesEncoded() {
		ArrayList<String> list = new ArrayList<String>();
		for (String msg : getStatusMessages()) {
			list.add(escape(msg));
		}
		return list;
	}

	/** Replaces the content with already escaped messages, each counted once. */
	public synchronized void setMessageEncodedFromArrayList(ArrayList list) {
		counts.clear();
		values.clear();
		for (Object o : list) {
			// Counts and values from before are lost, and equal strings in the list fold into one
			// entry.
			counts.put(String.valueOf(o), 1);
		}
	}

	public synchronized UniqueMessageList copy() {
		return (UniqueMessageList) clone();
	}

	@Override
	public synchronized Object clone() {
		try {
			UniqueMessageList c = (UniqueMessageList) super.clone();
			// The maps are copied so the copy and the original count apart; the group fields are
			// strings, so sharing them is harmless.
			c.counts = new LinkedHashMap<String, Integer>(counts);
			c.values = new LinkedHashMap<String, String>(values);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c > 0x7f) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public synchronized String toString() {
		return counts.keySet().toString();
	}
}
