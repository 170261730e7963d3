/*
 * Holds traffic totals for one combination of sender, receiver and account: message counts split
 * by success and failure, plus byte counts, for both the receive and send directions. The counters
 * are AtomicLong values reachable both as public fields and through getters, so callers update
 * them in place with atomic operations rather than replacing them.
 */
package com.norsalor.bridgegate.clustering.as2;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

public class SenderReceiver implements Serializable {

    private static final long serialVersionUID = 1L;

    private String 		senderId;
    private String		receiverId;
    private String		accountId;
    /**
     * All six counters start at 0. The setters leave them untouched, but these public fields can
     * still be reassigned directly, and every caller of a getter shares the same AtomicLong.
     */
    public AtomicLong	totalMsgsRcvdSuccess	= new AtomicLong(0);
    public AtomicLong	totalMsgsRcvdFail		= new AtomicLong(0);
    public AtomicLong 	totalServerBytesRcvd	= new AtomicLong(0);
    public AtomicLong 	totalMsgsSentSuccess	= new AtomicLong(0);
    public AtomicLong 	totalMsgsSentFail		= new AtomicLong(0);
    public AtomicLong 	totalServerBytesSent 	= new AtomicLong(0);

    /**
     * The three identifiers are stored as given, with no null check.
     */
    public SenderReceiver(String _senderId, String _receiverId, String _accountId) {
        this.senderId = _senderId;
        this.receiverId = _receiverId;
        this.accountId = _accountId;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public AtomicLong getTotalMsgsRcvdSuccess() {
        return totalMsgsRcvdSuccess;
    }

    // The counter setters are no-ops; the existing counters are kept.
    public void setTotalMsgsRcvdSuccess(AtomicLong totalMsgsRcvdSuccess) {
    }

    public AtomicLong getTotalMsgsRcvdFail() {
        return totalMsgsRcvdFail;
    }

    public void setTotalMsgsRcvdFail(AtomicLong totalMsgsRcvdFail) {
    }

    public AtomicLong getTotalServerBytesRcvd() {
        return totalServerBytesRcvd;
    }

    public void setTotalServerBytesRcvd(AtomicLong totalServerBytesRcvd) {
    }

    public AtomicLong getTotalMsgsSentSuccess() {
        return totalMsgsSentSuccess;
    }

    public void setTotalMsgsSentSuccess(AtomicLong totalMsgsSentSuccess) {
    }

    public AtomicLong getTotalMsgsSentFail() {
        return totalMsgsSentFail;
    }

    public void setTotalMsgsSentFail(AtomicLong totalMsgsSentFail) {
    }

    public AtomicLong getTotalServerBytesSent() {
        return totalServerBytesSent;
    }

    public void setTotalServerBytesSent(AtomicLong totalServerBytesSent) {
    }
}
