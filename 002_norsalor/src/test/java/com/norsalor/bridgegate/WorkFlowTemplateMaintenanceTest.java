/*
 * Checks that WorkFlowTemplateMaintenance turns workflow XML into Workflow objects, with a client
 * controller built from the bridgegate.xml resource before each test. One test reads a definition
 * from text for a given group; the other reads a 2.7-format group file from disk.
 */
package com.norsalor.bridgegate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.workflow.Workflow;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkFlowTemplateMaintenanceTest {

	@BeforeEach
	void clientInstance() throws Exception {
		// The resource stream is closed once the controller is built from it.
		try (InputStream bgXml = getClass().getResourceAsStream("/translate/bridgegate.xml")) {
			BridgeGateController.newClientInstance(bgXml);
		}
	}

	@Test
	void aWorkflowReadFromItsXmlTextHasItsNameAndItsStepsInTheGroupsAccount() throws Exception {
		WorkflowGroup group = new WorkflowGroup();
		group.setAccountName("acct");
		group.setName("grp");
		Workflow wf = new WorkFlowTemplateMaintenance().readTemplate("<WORKFLOW_DEFINITION><WORKFLOW ID=\"1\" NAME=\"people\">"
				+ "<WF_ITEM ACTION=\"SEND_DATA\" ID=\"4\" OUTBOUND_ID=\"10\"><OUTBOUND ADAPTER_TYPE=\"FILE\" ID=\"10\" TEMPLATE=\"people_out.xml\""
				+ " TEMPLATE_LOCATION=\"acct/grp/outbound_templates\"/></WF_ITEM></WORKFLOW></WORKFLOW_DEFINITION>", group);
		assertEquals("people", wf.getName());
		// Outbound 10 takes its account name from the group passed in, acct.
		assertEquals("acct", ((OutboundTemplate) wf.getOutboundMap().get("10")).getAccountName());
	}

	@Test
	void aWorkflowReadFromA27GroupFileHasItsSteps(@TempDir File dir) throws Exception {
		File group = new File(dir, "grp.xml");
		Files.writeString(group.toPath(), "<WORKFLOW_GROUP><PARTNER NAME=\"grp\" ACCOUNT=\"acct\"/>"
				+ "<WORKFLOW ID=\"1\" NAME=\"people\"><WF_ITEM ACTION=\"COMMENT\" ID=\"2\"/></WORKFLOW></WORKFLOW_GROUP>");
		// The workflow map is keyed by the workflow's NAME, and its one WF_ITEM yields a single
		// item.
		Workflow wf = new WorkFlowTemplateMaintenance().read2_7Template(group.getPath()).getWorkFlowMap().get("people");
		assertEquals(1, wf.getItemList().size());
	}
}
