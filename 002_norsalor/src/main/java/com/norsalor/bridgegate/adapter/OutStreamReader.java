package com.norsalor.bridgegate.adapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Drains an output stream of a started command on its own thread, so the command never blocks
 * on a full pipe: into a file when one is given, else into text decoded with the encoding
 * (the platform default when none).
 */
public class OutStreamReader extends Thread {
	private final InputStream in;
	private final String encoding;
	private final File toFile;
	private final ByteArrayOutputStream collected = new ByteArrayOutputStream();
	private volatile Exception caughtException;

	public OutStreamReader(InputStream in, String encoding, File toFile) {
		super("OutStreamReader");
		// Daemon, so a reader blocked on a stream that never ends does not keep the JVM running.
		setDaemon(true);
		this.in = in;
		this.encoding = encoding;
		this.toFile = toFile;
	}

	@Override
	public void run() {
		// Closing the output at the end has no effect on a ByteArrayOutputStream, so the collected
		// bytes stay readable afterwards.
		try (InputStream source = in; OutputStream out = toFile != null ? new FileOutputStream(toFile) : collected) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = source.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			// The first read or write error ends the thread. The caller sees it through
			// getCaughtException.
			caughtException = e;
		}
	}

	/** The text read, or "" when the output went to a file. */
	public String getOutString() {
		// An unknown encoding name throws here, not while reading.
		Charset cs = encoding == null || encoding.isEmpty() ? Charset.defaultCharset() : Charset.forName(encoding);
		return new String(collected.toByteArray(), cs);
	}

	public Exception getCaughtException() {
		return caughtException;
	}
}
