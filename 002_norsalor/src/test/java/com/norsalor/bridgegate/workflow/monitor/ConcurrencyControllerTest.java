package com.norsalor.bridgegate.workflow.monitor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The runs of one workflow as Workflow.execute counts them in and out (MAX_CONCURRENT_WF_THREADS). */
class ConcurrencyControllerTest {

	@Test
	void runsPastTheLimitAreRefusedUntilOneEnds() {
		ConcurrencyController cc = ConcurrencyController.getInstance();
		// The key is account, group and workflow, joined by U+001D.
		String key = "acct\u001dgrp\u001dwf";
		// The limit is 2. The controller is a singleton, so this key keeps its count after the
		// test ends.
		assertTrue(cc.addCnt(key, 2));
		assertTrue(cc.addCnt(key, 2));
		assertFalse(cc.addCnt(key, 2));
		cc.remCnt(key);
		assertTrue(cc.addCnt(key, 2));
		// Each key has its own count, so another workflow is not refused.
		assertTrue(cc.addCnt("acct\u001dgrp\u001dother", 2));
	}
}
