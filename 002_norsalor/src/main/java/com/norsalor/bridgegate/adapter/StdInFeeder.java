package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.DataStream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Feeds the data of a stream to the standard input of a started command, on its own thread,
 * and closes that input when done so the command sees the end of its data.
 */
public class StdInFeeder extends Thread {
	private final DataStream data;
	private final OutputStream stdIn;
	private volatile Exception caughtException;

	public StdInFeeder(DataStream data, OutputStream stdIn) {
		super("StdInFeeder");
		// Daemon, so a feeder blocked on a command that stops reading does not keep the JVM
		// running.
		setDaemon(true);
		this.data = data;
		this.stdIn = stdIn;
	}

	@Override
	public void run() {
		// The command's input is closed when feeding ends, even on error. This is how the command
		// sees the end of its data.
		try (OutputStream out = stdIn; InputStream in = data.getAsInputStream()) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
		} catch (Exception e) {
			// For example, the write fails if the command exits before reading all its input.
			caughtException = e;
		}
	}

	/** The error that stopped the feeding, or null. */
	public Exception getCaughtException() {
		return caughtException;
	}
}
