/*
 * Tracks one AS2 message. Its identity fields (account, AS2 id, direction, file, message id,
 * partnership) are final and set once. Status, the linked event and the display fields (sender,
 * receiver, status text, details, message time) can change later through setters. messageDetails
 * is never null, and createDtTm records when this object was built. The class updates nothing by
 * itself; callers change the status and display fields.
 */
package com.norsalor.bridgegate.clustering.as2;

import com.norsalor.bridgegate.connection.as2.AS2Constants;
import com.norsalor.bridgegate.events.AS2ServerEvent;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

/**
 * The state of one AS2 message handled by the AS2 server: who sent it, which way, its status and
 * the details taken from the message and its events.
 */
public class AS2MessageStats implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String accountId;
	private final String as2Id;
	private final AS2Constants.DIRECTION direction;
	private final String filename;
	private final String messageID;
	private final String partnership;
	/**
	 * Status is the only constructor argument that is not stored in a final field.
	 */
	private AS2Constants.MSGSTATUS status;
	private final Map<String, String> messageDetails;
	/**
	 * Read from the local clock when the object is built; the class never fills msgDateTime from
	 * it.
	 */
	private final LocalDateTime createDtTm = LocalDateTime.now();
	/**
	 * Starts null; only setEvent fills it.
	 */
	private AS2ServerEvent event;
	private String sndrID;
	private String rcvrID;
	private String statusDsply;
	private String details;
	private String msgDateTime;

	public AS2MessageStats(String accountId, String as2Id, AS2Constants.DIRECTION direction, String filename,
			String messageID, String partnership, AS2Constants.MSGSTATUS status, Map<String, String> messageDetails) {
		this.accountId = accountId;
		this.as2Id = as2Id;
		this.direction = direction;
		this.filename = filename;
		this.messageID = messageID;
		this.partnership = partnership;
		this.status = status;
		// A null map becomes an empty HashMap, so getMessageDetails never returns null. A non-null
		// map is kept by reference, so changes made through either reference show in both.
		this.messageDetails = messageDetails == null ? new HashMap<String, String>() : messageDetails;
	}

	public String getAccountId() { return accountId; }
	public String getAs2Id() { return as2Id; }
	public AS2Constants.DIRECTION getDirection() { return direction; }
	public String getFilename() { return filename; }
	public String getMessageID() { return messageID; }
	public String getPartnership() { return partnership; }
	public AS2Constants.MSGSTATUS getStatus() { return status; }
	public void setStatus(AS2Constants.MSGSTATUS status) { this.status = status; }
	/**
	 * Returns the stored map itself, not a copy, so callers can add details in place.
	 */
	public Map<String, String> getMessageDetails() { return messageDetails; }
	public LocalDateTime getCreateDtTm() { return createDtTm; }
	public AS2ServerEvent getEvent() { return event; }
	public void setEvent(AS2ServerEvent event) { this.event = event; }
	public String getSndrID() { return sndrID; }
	public void setSndrID(String sndrID) { this.sndrID = sndrID; }
	public String getRcvrID() { return rcvrID; }
	public void setRcvrID(String rcvrID) { this.rcvrID = rcvrID; }
	public String getStatusDsply() { return statusDsply; }
	public void setStatusDsply(String statusDsply) { this.statusDsply = statusDsply; }
	public String getDetails() { return details; }
	public void setDetails(String details) { this.details = details; }
	public String getMsgDateTime() { return msgDateTime; }
	public void setMsgDateTime(String msgDateTime) { this.msgDateTime = msgDateTime; }
}
