package com.norsalor.bridgegate.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.db.TestServerInstall;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * QOSManager and IncompleteWFManager re-run the transactions the database holds as queued or as
 * incomplete: here the transaction of a FILE service run, without its last step and output.
 */
class ReprocessJobTest {

	@TempDir
	static Path in;
	private static Path out;

	@BeforeAll
	static void runTheWorkflowOnce() throws Exception {
		out = ServiceInstall.start("ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"" + in + "\" FILENAMEMASK=\"*.csv\" ENCODING=\"UTF-8\"");
		RealTimeManager.startInstance();
		Files.copy(ServiceInstall.resource("/translate/people.csv"), in.resolve("people.csv"));
		assertEquals("Oslo|Ann\nRome|Bob\n", ServiceInstall.awaitFile(out.resolve("people.txt")));
	}

	@Test
	void theQOSManagerRunsAQueuedTransactionAgain() throws Exception {
		// No call follows: the QOSManager, started with the install, picks the transaction up by
		// itself.
		setStatusAndRemoveOutput(6);

		assertEquals("Oslo|Ann\nRome|Bob\n", ServiceInstall.awaitFile(out.resolve("people.txt")));
	}

	@Test
	void theIncompleteWorkflowManagerRunFromItsMainRunsAnIncompleteTransactionAgain() throws Exception {
		setStatusAndRemoveOutput(5);

		// Unlike the QOSManager, this re-run is started by calling main directly.
		IncompleteWFManager.main(new String[0]);

		assertEquals("Oslo|Ann\nRome|Bob\n", ServiceInstall.awaitFile(out.resolve("people.txt")));
	}

	private static void setStatusAndRemoveOutput(int status) throws Exception {
		// The first output is deleted so awaitFile only sees the re-run's file. Files.delete
		// throws if it is already gone.
		Files.delete(out.resolve("people.txt"));
		// as if the server had stopped before the SendData step (item 4) began
		try (Connection conn = TestServerInstall.connect();
				PreparedStatement ps = conn.prepareStatement("UPDATE bg_transaction SET STATUS_XREF=?, NEXT_QUE_TIME=NULL");
				PreparedStatement item = conn.prepareStatement("DELETE FROM bg_workflow_item WHERE XML_ID=4")) {
			// The update has no WHERE clause, so it sets every transaction row in the table.
			ps.setInt(1, status);
			ps.executeUpdate();
			item.executeUpdate();
		}
	}
}
