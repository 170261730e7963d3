/*
 * The counter methods and the workflow key list are guarded by the object's lock, while the plain
 * descriptive setters and getters are not. The connection count and the connection start time are
 * updated by separate calls. The message and byte totals are BigInteger sums that clearStats
 * resets without touching the connection count or the keys.
 */
package com.norsalor.bridgegate.bam;

import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.workflow.WorkflowKey;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Statistics of one listening socket port of a server: its state, open connections, messages
 * and bytes received, and the workflows it starts.
 */
public class ConnectionStats implements Serializable {
	private static final long serialVersionUID = 1L;

	private String portKey;
	private String listeningPort;
	private String server;
	private String status;
	private String statusDescr;
	private String statusDescrOverride;
	private String eventMessage;
	private boolean onPrimary;
	private boolean listening;
	private boolean connectionKeepalive;
	private int connectionCount;
	private long connectionStartTime;
	private long listeningStartTime;
	private long lastReceivedTime;
	/**
	 * BigInteger is immutable, so each add replaces the field; both totals start at zero and never
	 * become null.
	 */
	private BigInteger messageCount = BigInteger.ZERO;
	private BigInteger dataSize = BigInteger.ZERO;
	private String lastClientIp;
	private String lastClientPort;
	/**
	 * Duplicates are allowed, and removeWfKey removes one equal entry per call.
	 */
	private final List<WorkflowKey> wfKeys = new ArrayList<WorkflowKey>();

	/** The key of the workflow a socket service starts. */
	public static WorkflowKey createWfKeyFmSvc(Service svc) {
		// Builds the key from the service's account, workflow group, workflow name and containing
		// workflow, in that order.
		return new WorkflowKey(svc.getAccountName(), svc.getWFGroup(), svc.getWFName(), svc.getContainingWorkflow());
	}

	public synchronized void startConnection() {
		// The count is tested before it changes, so this must run before incrementConnectionCount
		// for the first connection to stamp the time. While the count is above zero, later calls
		// keep the earlier time.
		if (connectionCount == 0) {
			connectionStartTime = System.currentTimeMillis();
		}
	}

	public synchronized void stopConnection() {
		// Clears the start time whatever the count is.
		connectionStartTime = 0;
	}

	public synchronized void incrementConnectionCount() {
		connectionCount++;
	}

	/** Never goes below zero. */
	public synchronized void decrementConnectionCount() {
		if (connectionCount > 0) {
			connectionCount--;
		}
	}

	public synchronized void startListening() {
		listening = true;
		listeningStartTime = System.currentTimeMillis();
	}

	public synchronized void stopListening() {
		listening = false;
	}

	public synchronized void addMesssageCount(BigInteger count) {
		// A null count is ignored rather than added.
		if (count != null) {
			messageCount = messageCount.add(count);
		}
	}

	public synchronized void addDataSize(BigInteger size) {
		if (size != null) {
			dataSize = dataSize.add(size);
		}
	}

	/** Starts counting messages and bytes again; the port's state is kept. */
	public synchronized void clearStats() {
		messageCount = BigInteger.ZERO;
		dataSize = BigInteger.ZERO;
		// Also zeroes lastReceivedTime; the connection count and the workflow keys are left as
		// they are.
		lastReceivedTime = 0;
	}

	/** Takes the keep-alive flag and the client address from an event's data. */
	public synchronized void updateStats(Map<String, Serializable> data) {
		if (data == null) {
			return;
		}
		Serializable keepAlive = data.get("IS_KEEP_ALIVE");
		if (keepAlive != null) {
			// Goes through String.valueOf and then parseBoolean: Boolean.TRUE or "TRUE" give true,
			// and any other value, such as "yes", gives false.
			connectionKeepalive = Boolean.parseBoolean(String.valueOf(keepAlive));
		}
		// The client port is read only when a client IP is present.
		if (data.get("CLIENT_IP") != null) {
			lastClientIp = String.valueOf(data.get("CLIENT_IP"));
			lastClientPort = String.valueOf(data.get("CLIENT_PORT"));
		}
	}

	public synchronized void addWfKey(WorkflowKey key) { wfKeys.add(key); }
	public synchronized void removeWfKey(WorkflowKey key) { wfKeys.remove(key); }
	/**
	 * Returns a copy, so callers can iterate it while keys are added or removed.
	 */
	public synchronized List<WorkflowKey> getWfKeys() { return new ArrayList<WorkflowKey>(wfKeys); }

	/** The account of the first workflow the port starts, or null. */
	public synchronized String getAccount() {
		// The first key in order of adding decides: keys added for accounts A and then B give A.
		return wfKeys.isEmpty() ? null : wfKeys.get(0).getAccountName();
	}

	public String getPortKey() { return portKey; }
	public void setPortKey(String portKey) { this.portKey = portKey; }
	public String getListeningPort() { return listeningPort; }
	public void setListeningPort(String listeningPort) { this.listeningPort = listeningPort; }
	public String getServer() { return server; }
	public void setServer(String server) { this.server = server; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	/** The override description when one is set, else the status description. */
	public String getStatusDescr() { return statusDescrOverride != null ? statusDescrOverride : statusDescr; }
	public void setStatusDescr(String statusDescr) { this.statusDescr = statusDescr; }
	public void setStatusDescrOverride(String s) { this.statusDescrOverride = s; }
	public String getEventMessage() { return eventMessage; }
	public void setEventMessage(String eventMessage) { this.eventMessage = eventMessage; }
	public boolean isOnPrimary() { return onPrimary; }
	public void setOnPrimary(boolean onPrimary) { this.onPrimary = onPrimary; }
	public boolean isListening() { return listening; }
	public boolean isConnectionKeepalive() { return connectionKeepalive; }
	public synchronized int getConnectionCount() { return connectionCount; }
	public long getConnectionStartTime() { return connectionStartTime; }
	public long getListeningStartTime() { return listeningStartTime; }
	public long getLastReceivedTime() { return lastReceivedTime; }
	public void setLastReceivedTime(long t) { this.lastReceivedTime = t; }
	public synchronized BigInteger getMessageCount() { return messageCount; }
	public synchronized BigInteger getDataSize() { return dataSize; }
	public String getLastClientIp() { return lastClientIp; }
	public String getLastClientPort() { return lastClientPort; }
}
