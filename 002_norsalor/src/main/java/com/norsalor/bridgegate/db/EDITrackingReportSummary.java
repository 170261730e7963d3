/*
 * Plain data holder for one row of an EDI tracking summary. It keeps a transaction type, a
 * direction, and counts of transactions, files, accepted acknowledgements, all acknowledgements
 * and rejected acknowledgements.
 */
package com.norsalor.bridgegate.db;

public class EDITrackingReportSummary extends TrackingReportSummary {
	private String transType = "";
	private String direction = "";
	/**
	 * The counts start at zero and the strings start empty, so a summary made with the no-argument
	 * constructor never returns null.
	 */
	private int transCount = 0, fileCount = 0, ackAccptCount = 0, ackCount = 0, ackReject = 0;
	
	
	public EDITrackingReportSummary() {
		super();
	}
	
	/**
	 * Sets every value at once. The arguments are stored exactly as passed.
	 */
	public EDITrackingReportSummary(String _transType, String _direction,
						  int _transCount, int _fileCount,
						  int _ackAccptCount, int _ackCount,
						  int _ackReject) {
		this.transType = _transType;
		this.direction = _direction;
		this.transCount = _transCount;
		this.fileCount = _fileCount;
		this.ackAccptCount = _ackAccptCount;
		this.ackCount = _ackCount;
		this.ackReject = _ackReject;
		
	}
	
	public String getTransType() {
		return transType;
	}
	
	public void setTransType( String transType ) {
		this.transType = transType;
	}
	
	public String getDirection() {
		return direction;
	}
	
	public void setDirection( String direction ) {
		this.direction = direction;
	}
	
	public int getTransCount() {
		return transCount;
	}
	
	public void setTransCount( int transCount ) {
		this.transCount = transCount;
	}
	
	public int getFileCount() {
		return fileCount;
	}
	
	public void setFileCount( int fileCount ) {
		this.fileCount = fileCount;
	}
	
	public int getAckAccptCount() {
		return ackAccptCount;
	}
	
	public void setAckAccptCount( int ackAccptCount ) {
		this.ackAccptCount = ackAccptCount;
	}
	
	public int getAckCount() {
		return ackCount;
	}
	
	public void setAckCount( int ackCount ) {
		this.ackCount = ackCount;
	}
	
	public int getAckReject() {
		return ackReject;
	}
	
	public void setAckReject( int ackReject ) {
		this.ackReject = ackReject;
	}
	
	
	
}
