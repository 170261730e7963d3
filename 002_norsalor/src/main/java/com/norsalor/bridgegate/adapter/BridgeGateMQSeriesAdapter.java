package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.mq.MQEngine;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The GetData side of an MQ Series listener service: the listener (MQSeriesWorker) reads a
 * message, hands its data, headers and engine to this adapter and starts the workflow; the
 * adapter gives that data to the workflow and commits or rolls back the read when the message
 * was read in a transaction. A SendData sends to the queue as the MQ Series adapter does.
 */
public class BridgeGateMQSeriesAdapter extends MQAdapter {
	private static final long serialVersionUID = 1L;
	public static final String BRIDGEGATEMQSERIES = "BridgeGateMQSeries".intern();

	/**
	 * Not serialized, so a deserialized adapter has no engine and its commit and rollback then do
	 * nothing on the queue.
	 */
	private transient MQEngine engine;
	private DataStream inboundDataStream;
	private Map<String, Object> headerValues = new HashMap<String, Object>();
	private boolean transactional = false;

	@Override
	public String getAdapterType() {
		return BRIDGEGATEMQSERIES;
	}

	@Override
	public boolean isServiceSupported() {
		return true;
	}

	public String getQueueOrTopicName() {
		String id = (String) getAdapterAttributeMap().get("ID");
		return expandWithSessionVars(id, (String) getAdapterAttributeMap().get("QUEUE_OR_TOPIC_NAME"), "QUEUE_OR_TOPIC_NAME");
	}

	/** The connection a listener uses: queue manager, host, port, channel and cipher. */
	public String getUniqueSvcKey(HashMap<String, Object> attributes) {
		StringBuilder sb = new StringBuilder();
		// Values join in this fixed order, each followed by '|', with missing ones empty: only
		// HOST_NAME "h" and PORT "1414" give "||h|1414|||||".
		for (String key : new String[] { "PREDEFINED", "CONNECTION_FACTORY_LOOKUP", "HOST_NAME", "PORT", "CHANNEL", "CIPHER",
				"TRANSACTIONAL", "MESSAGE_SELECTOR" }) {
			Object v = attributes == null ? null : attributes.get(key);
			sb.append(v == null ? "" : v.toString()).append('|');
		}
		return sb.toString();
	}

	public void setEngine(MQEngine engine) { this.engine = engine; }
	public MQEngine getEngine() { return engine; }
	public Map<String, Object> getHeaderValues() { return headerValues; }
	/**
	 * Null becomes an empty map, so getHeaderValues never returns null.
	 */
	public void setHeaderValues(Map<String, Object> headerValues) { this.headerValues = headerValues == null ? new HashMap<String, Object>() : headerValues; }
	public DataStream getInboundDataStream() { return inboundDataStream; }
	public void setInboundDataStream(DataStream inboundDataStream) { this.inboundDataStream = inboundDataStream; }

	@Override
	public boolean isTransactional() { return transactional; }
	public void setTransactional(boolean transactional) { this.transactional = transactional; }

	public boolean isAutoCommit() {
		// Only the exact string "TRUE" turns auto-commit on.
		return "TRUE".equals(getAdapterAttributeMap().get("MQ_AUTOCOMMIT"));
	}

	/** The message the listener received (or the file overriding it), with its header values. */
	@Override
	public DataStream readDataFromAdapter() throws Exception {
		String id = wfItem.getId();
		// Set to 0 first, so it stays 0 if anything fails before the real size is known.
		wfSession.addWfItemVar(id, "DATA_SIZE", "0");
		// The listener leaves its own adapter under the item id; its message, engine, headers and
		// transaction flag are taken over when it is another instance.
		BridgeGateMQSeriesAdapter received = (BridgeGateMQSeriesAdapter) wfSession.getSyncAdapterMap().get(id);
		if (received != null && received != this) {
			inboundDataStream = received.getInboundDataStream();
			engine = received.getEngine();
			headerValues = received.getHeaderValues();
			transactional = received.isTransactional();
		}
		wfSession.addWfItemVar(id, "QUEUE_OR_TOPIC_NAME", getQueueOrTopicName());
		if (engine != null) {
			// The engine must point at this adapter before it adds the header values to the
			// session.
			engine.setAdapter(this);
			engine.addValuesToSession(headerValues);
		}
		DataStream data = inboundDataStream;
		try {
			// A file override replaces the listener's data, but the read is still committed or
			// registered as below.
			if (wfSession.getFileNameOverride() != null) {
				data = new DataStream(new File(wfSession.getFileNameOverride().toString()));
			}
			long size = data == null ? 0 : data.getDataStreamSize();
			wfSession.addWfItemVar(id, "DATA_SIZE", "" + size);
			wfSession.addWfItemVar(id, "DATA_FOUND", size > 0 ? "TRUE" : "FALSE");
			// An auto-commit read commits at once; otherwise the adapter is registered under the
			// item id, to be committed or rolled back later.
			if (transactional) {
				if (isAutoCommit()) {
					commit();
				} else {
					wfSession.getAdaptersToCommit().put(id, this);
				}
			}
		} finally {
			// Cleared even when reading fails, so a later read cannot pick up the same file.
			wfSession.setFileNameOverride(null);
		}
		return data;
	}

	/** Sends the data to the queue the settings name, as the MQ Series adapter does. */
	@Override
	public boolean writeDataToAdapter(DataStream dataStream) throws Exception {
		return super.writeDataToAdapter(dataStream);
	}

	@Override
	public boolean commit() {
		try {
			// Returns true only when the engine call throws; the registration is then kept, since
			// removal is skipped.
			if (engine != null && transactional) {
				engine.setAdapter(this);
				engine.commit();
			}
			// Removed even when nothing was transactional.
			wfSession.getAdaptersToCommit().remove(wfItem.getId());
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	@Override
	public boolean rollback() {
		try {
			// Same error rule as commit: true only when the engine throws.
			if (engine != null && transactional) {
				engine.setAdapter(this);
				engine.rollback();
			}
			wfSession.getAdaptersToCommit().remove(wfItem.getId());
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	@Override
	public boolean finalizeAction() {
		// Commits any pending read and returns its error flag; the status message is added
		// whatever the commit's outcome.
		boolean isError = commit();
		EncodeableMessage encMsg = new EncodeableMessage("MQ_TXN_COMMIT_ACTION_ITEM_NOT_EXECUTED");
		encMsg.addArgument(wfItem.getName());
		wfItem.getStatusContainer().addStatusMessage(LocalizedText.encodeMessage(encMsg));
		return isError;
	}
}
