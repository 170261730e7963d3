package com.norsalor.bridgegate.atomic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of file writes that become visible together: each file is written to a work copy, and
 * commit moves every copy onto its target; rollback throws the copies away.
 */
public class Transaction {
	private final TransactionManager manager;
	/**
	 * Target file to work copy; insertion order fixes the order in which commit moves the files.
	 */
	private final Map<File, File> pending = new LinkedHashMap<File, File>();
	private boolean open = true;

	Transaction(TransactionManager manager) {
		this.manager = manager;
	}

	/** A stream to the work copy of the file; the file itself changes only on commit. */
	public synchronized OutputStream openOutputStream(File file) throws TransactionException {
		checkOpen();
		try {
			// Opening the same file again reuses its work copy; the new stream truncates it, so
			// only the last write counts.
			File work = pending.get(file);
			if (work == null) {
				work = File.createTempFile("trx", ".tmp", manager.getWorkDir());
				pending.put(file, work);
			}
			return new FileOutputStream(work);
		} catch (IOException e) {
			throw new TransactionException("Cannot open " + file + " in the transaction", e);
		}
	}

	public synchronized void commit() throws InconsistentStateException, TransactionException {
		checkOpen();
		// Closed before the moves start, so after a failed commit rollback returns at once and
		// commit throws.
		open = false;
		try {
			for (Map.Entry<File, File> e : pending.entrySet()) {
				File target = e.getKey();
				if (target.getParentFile() != null) {
					target.getParentFile().mkdirs();
				}
				Files.move(e.getValue().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new InconsistentStateException("Commit failed part way", e);
		} finally {
			// Runs on failure too, so the manager no longer lists the transaction either way.
			pending.clear();
			manager.finished(this);
		}
	}

	public synchronized void rollback() {
		// Rolling back a closed transaction, including one already committed, does nothing.
		if (!open) {
			return;
		}
		open = false;
		for (File work : pending.values()) {
			work.delete();
		}
		pending.clear();
		manager.finished(this);
	}

	public synchronized boolean isOpen() {
		return open;
	}

	private void checkOpen() throws TransactionException {
		if (!open) {
			throw new TransactionException("The transaction is closed");
		}
	}
}
