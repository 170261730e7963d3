/*
 * Sets up a client controller from an empty configuration and asks the handler for the workflow
 * results of two files, one inside the data archive root and one beside it. The quoted text
 * expected for the archived file must appear in the reply, and the text expected for the outside
 * file must not.
 */
package com.norsalor.bridgegate.workbenchRequest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.BridgeGateController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Workbench's requests to its embedded server, as the test-by-workflow page sends them.
 */
class WorkbenchRequestHandlerTest {

	@Test
	void workflowResultsAreReadFromTheDataArchiveOnly(@TempDir File dir) throws Exception {
		BridgeGateController.serverMode = "C";
		BridgeGateController.newClientInstance(new ByteArrayInputStream("<BRIDGEGATE/>".getBytes(StandardCharsets.UTF_8)));
		File result = new File(dir, "archive/1.ACCT.WF.10.1.1.TRANSLATED.DAT");
		File other = new File(dir, "people.csv");
		result.getParentFile().mkdirs();
		Files.writeString(result.toPath(), "Ann");
		Files.writeString(other.toPath(), "Bob");
		// The archive and temp roots both point at the archive folder, so people.csv in its parent
		// lies outside both.
		BridgeGateController.getInstance().setDataArchiveRootDir(result.getParent());
		BridgeGateController.getInstance().setDataTempRootDir(result.getParent());
		assertEquals(List.of(true, false), List.of(results(result).contains("\"QW5u\""), results(other).contains("\"Qm9i\"")));
	}

	private static String results(File location) throws Exception {
		// Each call builds a mutable request map with action get_workflow_results, user nobody and
		// the file's path.
		return new WorkbenchRequestHandler().handleRequest(new HashMap<>(Map.of("action", "get_workflow_results", "user", "nobody", "location", location.getPath())));
	}
}
