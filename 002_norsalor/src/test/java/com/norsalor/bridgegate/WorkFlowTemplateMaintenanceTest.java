package com.norsalor.bridgegate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.workflow.Workflow;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

class WorkFlowTemplateMaintenanceTest {

	@Test
	void aWorkflowReadFromItsXmlTextHasItsNameAndItsStepsInTheGroupsAccount() throws Exception {
		try (InputStream bgXml = getClass().getResourceAsStream("/translate/bridgegate.xml")) {
			BridgeGateController.newClientInstance(bgXml);
		}
		WorkflowGroup group = new WorkflowGroup();
		group.setAccountName("acct");
		group.setName("grp");
		Workflow wf = new WorkFlowTemplateMaintenance().readTemplate("<WORKFLOW_DEFINITION><WORKFLOW ID=\"1\" NAME=\"people\">"
				+ "<WF_ITEM ACTION=\"SEND_DATA\" ID=\"4\" OUTBOUND_ID=\"10\"><OUTBOUND ADAPTER_TYPE=\"FILE\" ID=\"10\" TEMPLATE=\"people_out.xml\""
				+ " TEMPLATE_LOCATION=\"acct/grp/outbound_templates\"/></WF_ITEM></WORKFLOW></WORKFLOW_DEFINITION>", group);
		assertEquals("people", wf.getName());
		assertEquals("acct", ((OutboundTemplate) wf.getOutboundMap().get("10")).getAccountName());
	}
}
