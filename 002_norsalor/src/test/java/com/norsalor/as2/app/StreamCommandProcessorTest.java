/*
 * Feeds StreamCommandProcessor three lines from an in-memory stream. A registered command runs
 * with its arguments even when typed in another case. An unknown one is reported, and exit
 * terminates the processor.
 */
package com.norsalor.as2.app;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StreamCommandProcessorTest {
	@Test
	void runsRegisteredCommandsAndStopsOnExit() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamCommandProcessor cmd = new StreamCommandProcessor(
				new ByteArrayInputStream("ECHO a b\nnope\nexit\n".getBytes(StandardCharsets.UTF_8)), out);
		CommandRegistry reg = new CommandRegistry();
		reg.register("echo", new CommandRegistry.Command() {
			public String getDescription() { return "echo"; }
			public String execute(String[] p) { return String.join("+", p); }
		});
		cmd.addCommands(reg);
		// One processCommand call per input line, and the processor must still be live before each
		// one, so only the third line, exit, ends it.
		for (int i = 0; i < 3; i++) {
			assertFalse(cmd.isTerminated());
			cmd.processCommand();
		}
		assertTrue(cmd.isTerminated());
		String text = out.toString("UTF-8");
		assertTrue(text.contains("a+b"));
		assertTrue(text.contains("Unknown command: nope"));
	}
}
