/*
 * Builds a client controller and a test-workflow session, then an IF list that is already
 * complete. Its only record of the condition result is a status message saying TRUE. Running
 * evaluateConditions and execute again must take TRUE from that message, so its else list reports
 * that it was not executed.
 */
package com.norsalor.bridgegate.workflow;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

/**
 * An IF step of a test workflow run again after it completed.
 */
class ItemListTest {

	@Test
	void aCompletedIfWithNoStoredResultTakesTheConditionResultFromItsStatus() throws Exception {
		BridgeGateController.serverMode = "C";
		SystemManager.clusterType = ClusterType.STANDALONE;
		try (InputStream bgXml = getClass().getResourceAsStream("/translate/bridgegate.xml")) {
			BridgeGateController.newClientInstance(bgXml);
		}
		WFSession session = new WFSession();
		session.setTestWorkflow(true);
		session.setWorkflow(new Workflow());
		session.setTransaction(new Transaction("1"));
		ItemList ifList = new ItemList();
		ifList.setId("5");
		ElseItemList elseList = new ElseItemList();
		ifList.setElseItemList(elseList);
		ifList.setStatus(IWorkflowStatus.STATUS_COMPLETE);
		// The key is encoded with LocalizedText.encodeKey, and if1 TRUE follows it as the result
		// text.
		ifList.appendStatusMessage(LocalizedText.encodeKey("COND_RET_TRUE_FOR_") + " if1 TRUE");
		ifList.evaluateConditions(session);
		ifList.execute(session);
		assertTrue(elseList.getStatusMessagesFormatted("").contains("MSG_WFITEM_NOT_EXECUTED"), elseList.getStatusMessagesFormatted(""));
	}
}
