package com.norsalor.as2.util;

import java.io.File;

/**
 * Watches one file and tells its listener (event 1) when it was changed since the last check.
 */
public class FileMonitor {
	/** Event id passed to the listener when the file changed. */
	public static final int EVENT_MODIFIED = 1;

	/** Receives the changes of a monitored file. */
	public interface Listener {
		void handle(FileMonitor monitor, File file, int eventID);
	}

	private final File file;
	private final Listener listener;
	private long lastModified;

	public FileMonitor(File file, Listener listener) {
		this.file = file;
		this.listener = listener;
		// Starts from the current time, so the state at construction is not reported as a change.
		this.lastModified = file.lastModified();
	}

	public File getFile() {
		return file;
	}

	/** Calls the listener when the file's modification time changed. */
	public void check() {
		long now = file.lastModified();
		// Any difference counts, including an older time or 0 once the file is gone.
		if (now != lastModified) {
			// Updated before the listener runs, so a listener that throws does not get the same
			// change reported again.
			lastModified = now;
			listener.handle(this, file, EVENT_MODIFIED);
		}
	}
}
