package com.norsalor.bridgegate.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class WorkflowCancelEventTest {

	@Test
	void cancelsTheNamedTransactionsOnly() {
		WorkflowCancelEvent one = new WorkflowCancelEvent("T1", "admin");
		assertEquals(WorkflowEvent.KILL_WORKFLOW, one.getType());
		assertTrue(one.isCancelled("T1"));
		assertFalse(one.isCancelled("T2"));
		assertFalse(one.isCancelled(null));
		WorkflowCancelEvent many = new WorkflowCancelEvent(new HashSet<String>(Arrays.asList("T2", "T3")), "admin");
		assertTrue(many.isCancelled("T3"));
		assertFalse(many.isCancelled("T1"));
	}
}
