package com.norsalor.as2.processor.receiver;

import com.norsalor.as2.BridgeGateAS2Exception;
import com.norsalor.as2.Session;
import com.norsalor.as2.XMLSession;
import com.norsalor.as2.logging.Level;
import com.norsalor.as2.logging.LogManager;
import com.norsalor.as2.processor.ActiveModule;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Watches an outbox directory (attribute outboxdir) every interval seconds and hands each file
 * found to the processor's "send" action, with the protocol and mimetype attributes as options.
 * A sent file is removed; one that fails goes to errordir. The files are sent by the threads of a
 * worker group shared by all polling modules.
 */
public class DirectoryPollingModule implements ActiveModule {
	/**
	 * Shared by all polling modules. It is created with 4 threads when the first file is queued,
	 * and created again after closeWorkerGroup.
	 */
	private static WorkerGroup workerGroup;

	private Session session;
	private Map<String, String> parameters = new HashMap<String, String>();
	private final Set<String> inProgress = ConcurrentHashMap.newKeySet();
	private ScheduledExecutorService poller;

	/** Stops the threads that send the polled files. */
	public static synchronized void closeWorkerGroup() {
		if (workerGroup != null) {
			workerGroup.close();
			workerGroup = null;
		}
	}

	private static synchronized WorkerGroup getWorkerGroup() {
		if (workerGroup == null) {
			workerGroup = new WorkerGroup(4, "DirectoryPollingModule");
			workerGroup.start();
		}
		return workerGroup;
	}

	@Override
	public void init(Session session, Map<String, String> parameters) throws BridgeGateAS2Exception {
		this.session = session;
		this.parameters = parameters == null ? new HashMap<String, String>() : parameters;
		// Checked here so that start and poll can use outboxdir without a null check.
		if (this.parameters.get("outboxdir") == null) {
			throw new BridgeGateAS2Exception("DirectoryPollingModule needs an outboxdir attribute");
		}
	}

	@Override
	public boolean canHandle(String action, Object msg, Map<String, Object> options) {
		// This module only pushes files; it takes no actions.
		return false;
	}

	@Override
	public void handle(String action, Object msg, Map<String, Object> options) throws BridgeGateAS2Exception {
		throw new BridgeGateAS2Exception("DirectoryPollingModule handles no actions");
	}

	@Override
	public synchronized void start() {
		// A second start while polling does nothing.
		if (poller != null) {
			return;
		}
		long interval = 30;
		try {
			// At least 1 second, so "0" and "-5" both give 1. A value that is not a number gives
			// 30 and a warning.
			interval = Math.max(1, Long.parseLong(parameters.getOrDefault("interval", "30").trim()));
		} catch (NumberFormatException e) {
			LogManager.getLogManager().log(Level.WARNING, "Bad polling interval, using 30 seconds: " + parameters.get("interval"));
		}
		// The result is ignored. If the directory cannot be made, listFiles returns null and each
		// poll does nothing.
		new File(parameters.get("outboxdir")).mkdirs();
		poller = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "DirectoryPollingModule " + parameters.get("outboxdir"));
			t.setDaemon(true);
			return t;
		});
		// The first poll runs at once. The delay counts from the end of the previous poll, so
		// polls never overlap.
		poller.scheduleWithFixedDelay(this::poll, 0, interval, TimeUnit.SECONDS);
	}

	@Override
	public synchronized void stop() {
		if (poller != null) {
			// Stops polling only; files already handed to the worker group are still sent.
			poller.shutdownNow();
			poller = null;
		}
	}

	@Override
	public synchronized boolean isRunning() {
		return poller != null;
	}

	/** Queues every file of the outbox that is not already being sent. */
	protected void poll() {
		// Only regular files are taken. The result is null when the path is not a directory or
		// cannot be read.
		File[] files = new File(parameters.get("outboxdir")).listFiles(File::isFile);
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Keyed by absolute path, so a file still queued or sending is not queued again by a
			// later poll.
			if (inProgress.add(f.getAbsolutePath())) {
				getWorkerGroup().addWork(() -> {
					try {
						processFile(f);
					} finally {
						// Removed even when processFile throws, so a file left in the outbox is
						// tried again on the next poll.
						inProgress.remove(f.getAbsolutePath());
					}
				});
			}
		}
	}

	/** Sends one file; on success it is removed, on failure it is moved to errordir. */
	protected void processFile(File file) {
		Map<String, Object> options = getOptions(file);
		try {
			if (!(session instanceof XMLSession)) {
				throw new BridgeGateAS2Exception("No processor to send " + file.getName());
			}
			((XMLSession) session).getProcessor().handle(ACTION_SEND, file, options);
			Files.deleteIfExists(file.toPath());
		} catch (Exception e) {
			LogManager.getLogManager().log(Level.ERROR, "Sending " + file.getAbsolutePath() + " failed: " + e.getMessage());
			// This also covers the case where no module handles the send.
			moveToErrorDir(file);
		}
	}

	/** The options the file is sent with: the module's attributes and the file name. */
	protected Map<String, Object> getOptions(File file) {
		// A copy of all the module's attributes, with the file name added; subclasses add more.
		Map<String, Object> options = new HashMap<String, Object>(parameters);
		options.put("filename", file.getName());
		return options;
	}

	private void moveToErrorDir(File file) {
		String errorDir = parameters.get("errordir");
		// With no errordir the file stays in the outbox and a later poll sends it again.
		if (errorDir == null || !file.exists()) {
			return;
		}
		try {
			File dir = new File(errorDir);
			dir.mkdirs();
			// An earlier failed file of the same name in errordir is overwritten.
			Files.move(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			LogManager.getLogManager().log(Level.ERROR, "Could not move " + file.getName() + " to " + errorDir + ": " + e.getMessage());
		}
	}
}
