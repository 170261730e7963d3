package com.norsalor.as2.app;

import com.norsalor.as2.BridgeGateAS2Exception;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

/**
 * Reads console commands, one a line, from a stream and writes their answers to another. "exit"
 * ends the processor; "help" or "?" lists the commands. With no console input the processor
 * idles until terminate is called.
 */
public class StreamCommandProcessor {
	private final BufferedReader in;
	private final PrintStream out;
	private final CommandRegistry commands = new CommandRegistry();
	private volatile boolean terminated = false;
	/**
	 * Set once readLine has returned null, after which the input is never read again.
	 */
	private boolean inputClosed = false;

	public StreamCommandProcessor(InputStream in, OutputStream out) {
		this.in = new BufferedReader(new InputStreamReader(in));
		// A PrintStream is used as given. Any other stream is wrapped with autoflush.
		this.out = out instanceof PrintStream ? (PrintStream) out : new PrintStream(out, true);
	}

	public void init() {
		out.println("Type help for the list of commands.");
	}

	public void deInit() throws BridgeGateAS2Exception {
		out.println("Command processor stopped.");
		out.flush();
	}

	public void addCommands(CommandRegistry registry) {
		if (registry != null) {
			for (Map.Entry<String, CommandRegistry.Command> e : registry.getCommands().entrySet()) {
				commands.register(e.getKey(), e.getValue());
			}
		}
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void terminate() {
		terminated = true;
	}

	/**
	 * Runs the next command line if one has been typed, else waits a moment, so that terminate
	 * from another thread is seen.
	 */
	public void processCommand() throws IOException {
		// ready() keeps this call from blocking, so a loop calling it still sees terminate from
		// another thread.
		String line = !inputClosed && in.ready() ? readLineOrNull() : null;
		if (line == null) {
			try {
				// The pause keeps an idle caller loop from spinning.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// An interrupt ends the processor the same way exit does.
				terminate();
			}
			return;
		}
		// Trimming first keeps leading blanks from making an empty first word. "  refresh now "
		// splits to ["refresh", "now"], and a blank line gives [""], which is skipped.
		String[] words = line.trim().split("\\s+");
		String name = words[0];
		if (name.isEmpty()) {
			return;
		}
		// Checked before the lookup, so a registered command named exit never runs.
		if ("exit".equalsIgnoreCase(name)) {
			terminate();
		} else if ("help".equalsIgnoreCase(name) || "?".equals(name)) {
			out.println("exit - stops the server");
			for (Map.Entry<String, CommandRegistry.Command> e : commands.getCommands().entrySet()) {
				out.println(e.getKey() + " - " + e.getValue().getDescription());
			}
		} else {
			CommandRegistry.Command c = commands.getCommand(name);
			if (c == null) {
				out.println("Unknown command: " + name);
			} else {
				try {
					// The name is dropped, so "partnerships a b" passes ["a", "b"].
					out.println(c.execute(Arrays.copyOfRange(words, 1, words.length)));
				} catch (Exception e) {
					// A failing command prints its message and processing goes on.
					out.println("Error: " + e.getMessage());
				}
			}
		}
		out.flush();
	}

	private String readLineOrNull() throws IOException {
		String line = in.readLine();
		if (line == null) {
			inputClosed = true;
		}
		return line;
	}
}
