package com.norsalor.bridgegate.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FILE service as runFull starts it (RealTimeManager on the server's cluster): a file that
 * arrives in the folder of the service's GetData runs the service's workflow.
 */
class FileServiceJobTest {

	@Test
	void aFileArrivingInTheWatchedFolderIsTranslatedByTheServiceWorkflow(@TempDir Path in) throws Exception {
		Path out = ServiceInstall.start("ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"" + in + "\" FILENAMEMASK=\"*.csv\" ENCODING=\"UTF-8\"");
		// The listener starts before the file is copied in, so the file arrives as a new one in
		// the watched folder.
		RealTimeManager.startInstance();

		Files.copy(ServiceInstall.resource("/translate/people.csv"), in.resolve("people.csv"));

		assertEquals("Oslo|Ann\nRome|Bob\n", ServiceInstall.awaitFile(out.resolve("people.txt")));
	}
}
