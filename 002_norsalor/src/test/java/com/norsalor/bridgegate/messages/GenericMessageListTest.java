/*
 * Checks that a message list starts with no last message, lets messages be removed during a
 * for-each loop, and gives a copy that later removals leave alone.
 */
package com.norsalor.bridgegate.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GenericMessageListTest {

	@Test
	void messagesCanBeRemovedWhileIteratingAndCopiesAreIndependent() {
		MessageList list = new GenericMessageList();
		assertNull(list.getLastMessage());
		list.addMessage("ERR_A one");
		list.addMessage("keep");
		list.addMessage("ERR_A two");
		// Taken before the removals, so it must still hold all three messages.
		MessageList copy = list.copy();
		for (String m : list) {
			if (m.startsWith("ERR_A")) {
				list.remove(m);
			}
		}
		List<String> left = new ArrayList<>();
		list.forEach(left::add);
		assertEquals(List.of("keep"), left);
		assertEquals(3, copy.size());
		assertEquals("ERR_A two", copy.getLastMessage());
	}
}
