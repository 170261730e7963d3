package com.norsalor.as2.processor;

import com.norsalor.as2.BridgeGateAS2Exception;
import com.norsalor.as2.Session;

import java.util.Map;

/**
 * A module of the AS2 processor, set up from the attributes of its module element in config.xml;
 * it takes the actions (such as "send") it says it can handle.
 */
public interface ProcessorModule {
	/**
	 * The action under which the polling module hands over files and the sender module accepts
	 * them.
	 */
	String ACTION_SEND = "send";

	void init(Session session, Map<String, String> parameters) throws BridgeGateAS2Exception;

	/**
	 * DefaultProcessor calls handle on every module whose canHandle returns true for the same
	 * arguments.
	 */
	boolean canHandle(String action, Object msg, Map<String, Object> options);

	void handle(String action, Object msg, Map<String, Object> options) throws BridgeGateAS2Exception;
}
