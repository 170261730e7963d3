/*
 * Keeps messages in a copy-on-write list: each add, remove or clear copies the array, while reads
 * and iterators see a fixed snapshot without locking. Membership and removal use String equals.
 */
package com.norsalor.bridgegate.messages;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link MessageList} that keeps every message in arrival order, duplicates included. Iterators
 * work on a snapshot, so messages may be removed while iterating.
 */
public class GenericMessageList implements MessageList {
	private static final long serialVersionUID = 1L;

	private final CopyOnWriteArrayList<String> messages = new CopyOnWriteArrayList<String>();

	@Override
	public void addMessage(String message) {
		messages.add(message);
	}

	@Override
	public boolean remove(String message) {
		// Only the first equal message is removed; later duplicates stay.
		return messages.remove(message);
	}

	@Override
	public boolean contains(String message) {
		return messages.contains(message);
	}

	@Override
	public void clear() {
		messages.clear();
	}

	@Override
	public boolean isEmpty() {
		return messages.isEmpty();
	}

	@Override
	public int size() {
		return messages.size();
	}

	@Override
	public String getLastMessage() {
		// A single array snapshot prevents a clear between the length check and the read from
		// causing an index error.
		Object[] snapshot = messages.toArray();
		return snapshot.length == 0 ? null : (String) snapshot[snapshot.length - 1];
	}

	@Override
	public MessageList copy() {
		GenericMessageList copy = new GenericMessageList();
		// The copy has its own list, so later adds or removals on either side don't affect the
		// other.
		copy.messages.addAll(messages);
		return copy;
	}

	@Override
	public Iterator<String> iterator() {
		return messages.iterator();
	}

	@Override
	public String toString() {
		return messages.toString();
	}
}
