/*
 * Feeds one listener-received JMS message into a workflow run. The read takes the file named by
 * the session's file name override, wraps it as the run's data and clears the override, recording
 * QUEUE_OR_TOPIC_NAME, DATA_SIZE and DATA_FOUND as workflow item variables. Sending, commit,
 * rollback and finalize do nothing here. The session-variable methods translate these three names
 * between their core and localized forms and pass any other name through.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The GetData side of a JMS listener service: JMSManager listens on the queue or topic, stores
 * each message in a file and starts the workflow with it; this adapter reads that file.
 */
public class BridgeGateJMSAdapter extends AdapterBase implements IAdapter {
	private static final long serialVersionUID = 1L;

	/**
	 * These are the core names of the variables the read sets; the localization methods below map
	 * only these.
	 */
	private static final List<String> SESSION_VARS = Arrays.asList("DATA_FOUND", "DATA_SIZE", "QUEUE_OR_TOPIC_NAME");
	/**
	 * The inbound settings are copied on each request, so a caller gets a list it can change
	 * without touching this fixed-size one.
	 */
	private static final List<String> KEYS = Arrays.asList("QUEUE_OR_TOPIC_NAME", "DESTINATION_TYPE");

	@Override
	public String getAdapterType() {
		return "BridgeGateJMS";
	}

	@Override
	public boolean isServiceSupported() {
		return true;
	}

	/**
	 * Both getters hand the raw setting and the adapter's ID to expandWithSessionVars.
	 */
	public String getQueueOrTopicName() {
		String id = (String) getAdapterAttributeMap().get("ID");
		return expandWithSessionVars(id, (String) getAdapterAttributeMap().get("QUEUE_OR_TOPIC_NAME"), "QUEUE_OR_TOPIC_NAME");
	}

	public String getDestinationType() {
		String id = (String) getAdapterAttributeMap().get("ID");
		return expandWithSessionVars(id, (String) getAdapterAttributeMap().get("DESTINATION_TYPE"), "DESTINATION_TYPE");
	}

	/** The message stored by the listener (the session's file name override). */
	@Override
	public DataStream readDataFromAdapter() throws Exception {
		String id = wfItem.getId();
		// The name is recorded before the file is read, so it is set even when no file was handed
		// over.
		wfSession.addWfItemVar(id, "QUEUE_OR_TOPIC_NAME", getQueueOrTopicName());
		DataStream data = null;
		long size = 0;
		try {
			// Without an override, data stays null and size stays 0, so the run sees DATA_FOUND as
			// FALSE.
			if (wfSession.getFileNameOverride() != null) {
				File file = new File(wfSession.getFileNameOverride().toString());
				data = new DataStream(file);
				// The size comes from the file on disk; an empty file still yields a stream but
				// gives DATA_FOUND as FALSE.
				size = file.length();
			}
		} finally {
			// The override is cleared in finally, even when opening the file throws, so a later
			// read in the same session does not pick up this file again.
			wfSession.setFileNameOverride(null);
		}
		// Each run carries exactly one message, so no further data is ever reported.
		setHasMoreData(false);
		wfSession.addWfItemVar(id, "DATA_SIZE", "" + size);
		wfSession.addWfItemVar(id, "DATA_FOUND", size > 0 ? "TRUE" : "FALSE");
		return data;
	}

	@Override
	public boolean writeDataToAdapter(DataStream dataStream) {
		// Nothing is sent; the data is ignored.
		return true;
	}

	@Override
	public void closeDataCollector(boolean forceClose) {
		// the message file is kept with the transaction data
	}

	@Override
	public boolean commit() { return false; }

	@Override
	public boolean rollback() { return false; }

	@Override
	public boolean finalizeAction() { return false; }

	@Override
	public ArrayList<String> getInboundSpecificKeys() { return new ArrayList<String>(KEYS); }

	@Override
	public ArrayList<String> getOutboundSpecificKeys() { return new ArrayList<String>(); }

	@Override
	public HashMap<String, String> getDefaultSessionVarValues() {
		// QUEUE_OR_TOPIC_NAME has no default because every read sets it.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("DATA_FOUND", "FALSE");
		map.put("DATA_SIZE", "0");
		return map;
	}

	@Override
	public ArrayList<String> getInboundLocalizedSessionVars() {
		ArrayList<String> list = new ArrayList<String>();
		for (String var : SESSION_VARS) {
			list.add(LocalizedText.getLocalizedString(var));
		}
		return list;
	}

	@Override
	public ArrayList<String> getOutboundLocalizedSessionVars() { return new ArrayList<String>(); }

	@Override
	public String getInboundCoreSessionVar(String varName) {
		// This is a reverse lookup that compares the name with each localized form in turn; an
		// unknown name comes back as given.
		for (String var : SESSION_VARS) {
			if (LocalizedText.getLocalizedString(var).equals(varName)) {
				return var;
			}
		}
		return varName;
	}

	@Override
	public String getOutboundCoreSessionVar(String varName) { return varName; }

	@Override
	public String getInboundLocalizedSessionVar(String varName) {
		// Names outside SESSION_VARS pass through unchanged.
		return SESSION_VARS.contains(varName) ? LocalizedText.getLocalizedString(varName) : varName;
	}

	@Override
	public String getOutboundLocalizedSessionVar(String varName) { return varName; }
}
