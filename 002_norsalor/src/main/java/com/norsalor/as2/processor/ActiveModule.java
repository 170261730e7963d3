package com.norsalor.as2.processor;

import com.norsalor.as2.BridgeGateAS2Exception;

/** A processor module that runs on its own (a listener or poller) between start and stop. */
public interface ActiveModule extends ProcessorModule {
	void start() throws BridgeGateAS2Exception;

	void stop() throws BridgeGateAS2Exception;

	/**
	 * DefaultProcessor starts only modules for which this is false and stops only those for which
	 * it is true.
	 */
	boolean isRunning();
}
