/*
 * Checks that the client refuses to run without a licence file. It starts BridgeGateClient in a
 * separate java process from a new, empty bin folder, waits up to 120 seconds, and looks for the
 * missing-licence message in the combined output. Ldtr.check in the test's own JVM must then throw
 * SecurityException as well.
 */
package com.norsalor.bridgegate.client;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.security.Ldtr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BridgeGateClientLicenceTest {

	@Test
	void withNoLicenceTheCheckRefuses(@TempDir File dir) throws Exception {
		// the regression runner calls System.exit, so it runs in its own JVM, from a folder whose ../conf has no licence
		File bin = new File(dir, "bin");
		bin.mkdirs();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), BridgeGateClient.class.getName(), "acct", "grp", "wf")
				.directory(bin).redirectErrorStream(true).start();
		// redirectErrorStream merged stderr into stdout, so the exception text is read from one
		// stream. The wait is checked first, so a hung process fails the test rather than blocking
		// the read.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(out.contains("SecurityException: No valid license: Missing ../conf/bridgegate.lic"), out);

		assertThrows(SecurityException.class, Ldtr::check);
	}
}
