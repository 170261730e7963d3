/*
 * Starts a server install, writes a starter workflow beside people in acct/grp, starts the
 * services and the scheduler, then waits for people's translated output.
 */
package com.norsalor.bridgegate.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.db.TestServerInstall;
import com.norsalor.bridgegate.services.ServiceInstall;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A dynamic schedule: a group schedule runs the workflow starter, whose SCHEDULE_WORKFLOW step
 * stores a schedule that runs the workflow people two minutes later.
 */
class DynamicScheduleJobTest {

	@Test
	void aScheduleStoredByAScheduleWorkflowStepRunsItsWorkflowWhenDue(@TempDir Path in) throws Exception {
		// The input is placed before anything starts, so the people run that the stored schedule
		// triggers finds it in the watched folder.
		Files.copy(ServiceInstall.resource("/translate/people.csv"), in.resolve("people.csv"));
		Path group = TestServerInstall.start().resolve("accounts/acct/grp");
		Files.createDirectories(group);
		Files.write(group.resolve("starter.xml"), ("<WORKFLOW_DEFINITION><WORKFLOW ID=\"1\" NAME=\"starter\" MAX_CONCURRENT_WF_THREADS=\"1\""
				+ " MAX_THREADS=\"5\" WORKFLOW_STATE=\"ENABLED\" TRANSACTION_LOGGING_LEVEL=\"0\">"
				+ "<WF_ITEM ACTION=\"SCHEDULE_WORKFLOW\" ID=\"2\" NAME=\"later\" ENABLED=\"TRUE\" WF_GROUP=\"grp\" WF_NAME=\"people\" DELAY_MINUTES=\"2\"/>"
				+ "</WORKFLOW><SCHEDULING><SCHEDULE NAME=\"once\" INTERVAL_UNIT=\"ONCE\" ENABLED=\"TRUE\"/></SCHEDULING></WORKFLOW_DEFINITION>")
				.getBytes(StandardCharsets.UTF_8));
		// ServiceInstall writes people.xml into this same group folder and reloads the workflow
		// group map after starter.xml is already there.
		Path out = ServiceInstall.start("ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"" + in + "\" FILENAMEMASK=\"*.csv\" ENCODING=\"UTF-8\"");
		ServiceInstall.startSchedulerAsTheMasterDoes();

		// awaitFile polls for up to 240 seconds, longer than the two-minute delay.
		assertEquals("Oslo|Ann\nRome|Bob\n", ServiceInstall.awaitFile(out.resolve("people.txt")));
	}
}
