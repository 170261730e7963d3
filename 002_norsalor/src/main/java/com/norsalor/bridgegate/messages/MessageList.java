package com.norsalor.bridgegate.messages;

import java.io.Serializable;

/**
 * An ordered list of status or error messages of a workflow item. Iterating it while messages are
 * added or removed is safe.
 */
public interface MessageList extends Iterable<String>, Serializable {

	void addMessage(String message);

	/**
	 * Returns whether a message was removed.
	 */
	boolean remove(String message);

	boolean contains(String message);

	void clear();

	boolean isEmpty();

	int size();

	/** @return the most recently added message, or null when there is none */
	String getLastMessage();

	/** @return an independent list holding the same messages */
	MessageList copy();
}
