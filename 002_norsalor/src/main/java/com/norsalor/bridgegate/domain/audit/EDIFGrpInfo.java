package com.norsalor.bridgegate.domain.audit;

import java.io.Serializable;

/**
 * What the acknowledgement of one EDI functional group (GS/GE) reports: its control number and
 * functional identifier code, the application codes and version from its GS segment, the
 * acknowledgement code (A, E, P, R), the error code, and how many transaction sets it included,
 * were received and were accepted.
 */
public class EDIFGrpInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * EDIErrorContainer matches errors, transaction sets and session entries to the group by this
	 * number, so it should be set before the group is added.
	 */
	private String fGrpControlNum;
	private String identCode;
	/**
	 * Any string is taken; nothing here checks for A, E, P or R.
	 */
	private String ackCode;
	private String errCode;
	private String inboundAppSenderCode;
	private String inboundAppReceiverCode;
	private String inboundVersionIDCode;
	/**
	 * The counts default to 0 when never set, and getRelation writes them as "0".
	 */
	private long numTranSetIncl;
	private long numTranSetRcvd;
	private long numTranSetAccpt;

	public String getFGrpControlNum() { return fGrpControlNum; }
	public void setFGrpControlNum(String fGrpControlNum) { this.fGrpControlNum = fGrpControlNum; }
	public String getIdentCode() { return identCode; }
	public void setIdentCode(String identCode) { this.identCode = identCode; }
	public String getAckCode() { return ackCode; }
	public void setAckCode(String ackCode) { this.ackCode = ackCode; }
	public String getErrCode() { return errCode; }
	public void setErrCode(String errCode) { this.errCode = errCode; }
	public String getInboundAppSenderCode() { return inboundAppSenderCode; }
	public void setInboundAppSenderCode(String code) { this.inboundAppSenderCode = code; }
	public String getInboundAppReceiverCode() { return inboundAppReceiverCode; }
	public void setInboundAppReceiverCode(String code) { this.inboundAppReceiverCode = code; }
	public String getInboundVersionIDCode() { return inboundVersionIDCode; }
	public void setInboundVersionIDCode(String code) { this.inboundVersionIDCode = code; }
	public long getNumTranSetIncl() { return numTranSetIncl; }
	public void setNumTranSetIncl(long n) { this.numTranSetIncl = n; }
	public long getNumTranSetRcvd() { return numTranSetRcvd; }
	public void setNumTranSetRcvd(long n) { this.numTranSetRcvd = n; }
	public long getNumTranSetAccpt() { return numTranSetAccpt; }
	public void setNumTranSetAccpt(long n) { this.numTranSetAccpt = n; }
}
