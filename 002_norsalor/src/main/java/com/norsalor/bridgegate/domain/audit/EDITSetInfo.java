package com.norsalor.bridgegate.domain.audit;

import java.io.Serializable;

/**
 * What the acknowledgement of one EDI transaction set (ST/SE) reports: the control numbers of the
 * set and of its functional group, its identifier code and version/release, the acknowledgement
 * code (A, E, R) and the error code.
 */
public class EDITSetInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts null and is filled only through the setters. Nothing here checks that
	 * ackCode is A, E or R, or that the control numbers are consistent.
	 */
	private String fGrpControlNum;
	private String tSetControlNum;
	private String identCode;
	private String versionRelease;
	private String ackCode;
	private String errCode;

	/**
	 * JavaBeans introspection names these properties FGrpControlNum and TSetControlNum, not after
	 * the fields, because the two letters after get are both capitals.
	 */
	public String getFGrpControlNum() { return fGrpControlNum; }
	public void setFGrpControlNum(String fGrpControlNum) { this.fGrpControlNum = fGrpControlNum; }
	public String getTSetControlNum() { return tSetControlNum; }
	public void setTSetControlNum(String tSetControlNum) { this.tSetControlNum = tSetControlNum; }
	public String getIdentCode() { return identCode; }
	public void setIdentCode(String identCode) { this.identCode = identCode; }
	public String getVersionRelease() { return versionRelease; }
	public void setVersionRelease(String versionRelease) { this.versionRelease = versionRelease; }
	public String getAckCode() { return ackCode; }
	public void setAckCode(String ackCode) { this.ackCode = ackCode; }
	public String getErrCode() { return errCode; }
	public void setErrCode(String errCode) { this.errCode = errCode; }
}
