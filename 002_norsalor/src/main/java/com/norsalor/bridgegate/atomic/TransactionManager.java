package com.norsalor.bridgegate.atomic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts file transactions on the files below a data directory, keeping work copies in a work
 * directory. Closing rolls back the transactions still open.
 */
public class TransactionManager {
	private final File dataDir;
	private final File workDir;
	private final List<Transaction> open = new ArrayList<Transaction>();

	public TransactionManager(File dataDir, File workDir) throws IOException, InconsistentStateException {
		this.dataDir = dataDir;
		this.workDir = workDir;
		// An existing directory is reused; if it cannot be created, construction fails.
		if (!workDir.isDirectory() && !workDir.mkdirs()) {
			throw new IOException("Cannot create the work directory " + workDir);
		}
	}

	public File getDataDir() {
		return dataDir;
	}

	File getWorkDir() {
		return workDir;
	}

	public synchronized Transaction createTransaction() {
		Transaction t = new Transaction(this);
		open.add(t);
		return t;
	}

	synchronized void finished(Transaction t) {
		open.remove(t);
	}

	/**
	 * Works on a snapshot because each rollback calls finished, which removes from open; the
	 * rollbacks run outside the lock.
	 */
	public void close() throws InconsistentStateException {
		List<Transaction> copy;
		synchronized (this) {
			copy = new ArrayList<Transaction>(open);
		}
		for (Transaction t : copy) {
			t.rollback();
		}
	}
}
