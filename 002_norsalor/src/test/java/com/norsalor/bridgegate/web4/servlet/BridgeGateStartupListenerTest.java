/*
 * Starts BridgeGateStartupListener against a root whose conf folder holds only a minimal
 * bridgegate.xml, using a ServletContext proxy that answers null to every call. The start must
 * throw SecurityException. By then the controller already exists in server mode with that root,
 * and no thread named BridgeGateLoadBalancePolicy is running.
 */
package com.norsalor.bridgegate.web4.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.BridgeGateController;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BridgeGateStartupListenerTest {

	@Test
	void withoutALicenceTheStartIsRefusedAndNoBackgroundThreadRuns(@TempDir Path root) throws Exception {
		Files.createDirectories(root.resolve("conf"));
		Files.write(root.resolve("conf/bridgegate.xml"), "<BRIDGEGATE><BRIDGEGATE_SERVER CACHE_STRINGS=\"false\"/></BRIDGEGATE>".getBytes(StandardCharsets.UTF_8));
		// The listener takes the install root from this property. The finally block clears it so
		// later tests in the same JVM do not see this temporary root.
		System.setProperty("BRIDGEGATE_ROOT", root.toString());
		try {
			ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {ServletContext.class}, (proxy, method, args) -> null);
			BridgeGateStartupListener listener = new BridgeGateStartupListener();

			assertThrows(SecurityException.class, () -> listener.contextInitialized(new ServletContextEvent(context)));
			assertTrue(BridgeGateController.getInstance().isServerMode());
			assertEquals(root.toString(), BridgeGateController.getRootDir());
			// Finding no such thread shows that the refusal happens before that background thread
			// would start.
			assertTrue(Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> "BridgeGateLoadBalancePolicy".equals(t.getName())));
		} finally {
			System.clearProperty("BRIDGEGATE_ROOT");
		}
	}
}
