package com.norsalor.bridgegate.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.services.ServiceInstall;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scheduler as the master member's checkScheduler starts it (startBridgeGateScheduler on the
 * member it picks), with the schedules of the accounts folder.
 */
class SchedulerJobTest {

	@Test
	void aGroupScheduleRunsItsWorkflowWhenDue(@TempDir Path in) throws Exception {
		Files.copy(ServiceInstall.resource("/translate/people.csv"), in.resolve("people.csv"));
		// The every-minute schedule fires within a minute, well inside awaitFile's 240 seconds.
		// The input was copied first so that the first run finds it.
		Path out = ServiceInstall.start("ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"" + in + "\" FILENAMEMASK=\"*.csv\" ENCODING=\"UTF-8\"",
				"<SCHEDULING><SCHEDULE NAME=\"everyMinute\" INTERVAL_UNIT=\"MINUTE\" INTERVAL_QTY=\"1\" ENABLED=\"TRUE\"/></SCHEDULING>");
		ServiceInstall.startSchedulerAsTheMasterDoes();

		assertEquals("Oslo|Ann\nRome|Bob\n", ServiceInstall.awaitFile(out.resolve("people.txt")));
	}
}
