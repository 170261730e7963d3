package com.norsalor.as2.processor;

import com.norsalor.as2.BridgeGateAS2Exception;
import com.norsalor.as2.logging.Level;
import com.norsalor.as2.logging.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the modules of the AS2 server: hands each action to every module that can handle it and
 * starts/stops the active ones.
 */
public class DefaultProcessor {
	private final List<ProcessorModule> modules = new ArrayList<ProcessorModule>();

	public synchronized void addModule(ProcessorModule module) {
		modules.add(module);
	}

	public synchronized List<ProcessorModule> getModules() {
		// Returns a copy, so the loops below run without holding the lock, and modules added
		// meanwhile do not disturb them.
		return new ArrayList<ProcessorModule>(modules);
	}

	/** An action no module handles is an error. */
	public void handle(String action, Object msg, Map<String, Object> options) throws BridgeGateAS2Exception {
		boolean handled = false;
		// Every module that can handle the action is called, in the order added, not just the
		// first. An exception from one ends the loop and skips the rest.
		for (ProcessorModule m : getModules()) {
			if (m.canHandle(action, msg, options)) {
				m.handle(action, msg, options);
				handled = true;
			}
		}
		if (!handled) {
			throw new BridgeGateAS2Exception("No module handles the action: " + action);
		}
	}

	/** Starts every active module; one that fails to start is logged and the rest still start. */
	public void startActiveModules() {
		for (ProcessorModule m : getModules()) {
			// Running modules are skipped, so calling this twice does not restart them.
			if (m instanceof ActiveModule && !((ActiveModule) m).isRunning()) {
				try {
					((ActiveModule) m).start();
				} catch (Exception e) {
					// Only the exception message is logged.
					LogManager.getLogManager().log(Level.ERROR, "Module " + m.getClass().getName() + " failed to start: " + e.getMessage());
				}
			}
		}
	}

	/** Stops every active module; the first failure is thrown once all have been asked to stop. */
	public void stopActiveModules() throws BridgeGateAS2Exception {
		BridgeGateAS2Exception failure = null;
		for (ProcessorModule m : getModules()) {
			if (m instanceof ActiveModule && ((ActiveModule) m).isRunning()) {
				try {
					((ActiveModule) m).stop();
				} catch (Exception e) {
					// Later failures are dropped; the first is thrown with its exception as cause.
					if (failure == null) {
						failure = new BridgeGateAS2Exception("Module " + m.getClass().getName() + " failed to stop", e);
					}
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}
}
