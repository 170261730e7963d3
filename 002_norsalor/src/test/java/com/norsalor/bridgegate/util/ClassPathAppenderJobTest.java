/*
 * Writes a jar holding one resource into the ext folder of a temporary root and confirms the
 * system class loader cannot find that resource yet. It then creates a client controller from the
 * bundled bridgegate.xml, points BRIDGEGATE_ROOT at the root and calls addClassPath, after which
 * the resource must resolve.
 */
package com.norsalor.bridgegate.util;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norsalor.bridgegate.BridgeGateController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's start adds the jars in BRIDGEGATE_ROOT/ext to the application class loader. */
class ClassPathAppenderJobTest {

	@Test
	void jarsInExtAreLoadableAfterAddClassPath(@TempDir File root) throws Exception {
		File ext = new File(root, "ext");
		ext.mkdirs();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(ext, "extra.jar")))) {
			jar.putNextEntry(new JarEntry("extjob/marker.txt"));
			jar.write("ext".getBytes());
		}
		// This is checked before the call, so finding the resource afterwards shows that
		// addClassPath added the jar.
		assertNull(ClassLoader.getSystemResource("extjob/marker.txt"));

		// getInstance needs a controller to exist, so one is created here in client mode from the
		// test resource's configuration.
		BridgeGateController.serverMode = "C";
		try (InputStream bgXml = Files.newInputStream(Paths.get(getClass().getResource("/translate/bridgegate.xml").toURI()))) {
			BridgeGateController.newClientInstance(bgXml);
		}
		// The property is set after the controller exists and before addClassPath, which finds the
		// ext folder under it.
		System.setProperty("BRIDGEGATE_ROOT", root.getPath());
		BridgeGateController.getInstance().addClassPath();

		assertNotNull(ClassLoader.getSystemResource("extjob/marker.txt"));
	}
}
