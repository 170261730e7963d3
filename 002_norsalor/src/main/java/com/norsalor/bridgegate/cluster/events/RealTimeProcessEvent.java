/*
 * Carries one file for real-time processing as an immutable serializable value. All six fields are
 * set once in the constructor and only read afterwards. Serializing the event also serializes the
 * CloudFileHistory it holds.
 */
package com.norsalor.bridgegate.cluster.events;

import com.norsalor.bridgegate.cloud.CloudFileHistory;

import java.io.Serializable;

/**
 * A file that arrived for real-time processing (e.g. an upload), queued on the cluster for the
 * RealTimeManager.
 */
public class RealTimeProcessEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String type;
	private final String user;
	private final String account;
	/**
	 * fileName and fullFileName are stored separately; nothing here derives one from the other.
	 */
	private final String fileName;
	private final String fullFileName;
	private final CloudFileHistory cloudFileHistory;

	public RealTimeProcessEvent(String type, String user, String account, String fileName, String fullFileName,
			CloudFileHistory cloudFileHistory) {
		this.type = type;
		this.user = user;
		this.account = account;
		this.fileName = fileName;
		this.fullFileName = fullFileName;
		this.cloudFileHistory = cloudFileHistory;
	}

	public String getType() { return type; }
	public String getUser() { return user; }
	public String getAccount() { return account; }
	public String getFileName() { return fileName; }
	public String getFullFileName() { return fullFileName; }
	public CloudFileHistory getCloudFileHistory() { return cloudFileHistory; }

	/**
	 * Joins type, account, user and full file name with colons, in that order. For example,
	 * UPLOAD, acct1, bob and /in/a.txt give UPLOAD:acct1:bob:/in/a.txt; a null field prints as
	 * null, and fileName and the history are left out.
	 */
	@Override
	public String toString() {
		return type + ":" + account + ":" + user + ":" + fullFileName;
	}
}
