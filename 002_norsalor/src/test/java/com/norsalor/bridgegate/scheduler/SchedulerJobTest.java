/*
 * Starts a server install with a file inbound and a one-minute schedule, starts the scheduler as
 * the master member does, and waits for the translated output twice. The BAM test is ordered last
 * with Integer.MAX_VALUE because it stops and restarts the scheduler the first test left running.
 * The first test has no Order annotation, and JUnit's default order value for that is lower, so it
 * runs first.
 */
package com.norsalor.bridgegate.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.as2.Publisher;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.bam.BAMManager;
import com.norsalor.bridgegate.ejb.scheduler.IScheduler;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.services.ServiceInstall;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scheduler as the master member's checkScheduler starts it (startBridgeGateScheduler on the
 * member it picks), with the schedules of the accounts folder.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SchedulerJobTest {

	@Test
	void aGroupScheduleRunsItsWorkflowWhenDue(@TempDir Path in) throws Exception {
		Files.copy(ServiceInstall.resource("/translate/people.csv"), in.resolve("people.csv"));
		// start takes the inbound adapter attributes and the scheduling XML and returns the output
		// folder.
		Path out = ServiceInstall.start("ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"" + in + "\" FILENAMEMASK=\"*.csv\" ENCODING=\"UTF-8\"",
				"<SCHEDULING><SCHEDULE NAME=\"everyMinute\" INTERVAL_UNIT=\"MINUTE\" INTERVAL_QTY=\"1\" ENABLED=\"TRUE\"/></SCHEDULING>");
		ServiceInstall.startSchedulerAsTheMasterDoes();

		assertEquals("Oslo|Ann\nRome|Bob\n", ServiceInstall.awaitFile(out.resolve("people.txt")));
		// the next run, after which the schedule shows the run after it
		Files.delete(out.resolve("people.txt"));
		Files.copy(ServiceInstall.resource("/translate/people.csv"), in.resolve("people.csv"), StandardCopyOption.REPLACE_EXISTING);
		assertEquals("Oslo|Ann\nRome|Bob\n", ServiceInstall.awaitFile(out.resolve("people.txt")));
		// Schedules are keyed by account and group, so the first one under acct/grp must show a
		// next run time in the future.
		assertTrue(Scheduler.getInstance().getSchedules(true, true).get("acct/grp").get(0).getNextRunTime().after(Calendar.getInstance()));
	}

	/** Runs on the server the test above started: the scheduler stops on this member, then starts again. */
	@Test
	@Order(Integer.MAX_VALUE)
	void bamTakesNoAs2EventsWhileTheSchedulerIsStopped() throws Exception {
		// Stops the local scheduler of every scheduler bean this member gets for itself.
		for (IScheduler scheduler : SystemManager.getSchedulerEJB(SystemManager.getCluster().getSelf())) {
			scheduler.stopLocalBridgeGateScheduler();
		}
		assertFalse(BridgeGateLocalEventPublisher.getInstance().isEventConsumerRegistered(BAMManager.getInstance(), Publisher.GETEVENTS_TOPIC));

		// Starting the scheduler again must register BAM for the AS2 events topic.
		ServiceInstall.startSchedulerAsTheMasterDoes();
		assertTrue(BridgeGateLocalEventPublisher.getInstance().isEventConsumerRegistered(BAMManager.getInstance(), Publisher.GETEVENTS_TOPIC));
	}
}
