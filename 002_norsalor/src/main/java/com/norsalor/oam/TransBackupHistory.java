/*
 * A serializable bean for one backup history row; fields are set and read only through the plain
 * accessors below, unchecked.
 */
package com.norsalor.oam;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of bg_backup_history: a transaction backup file and what happened to it.
 */
public class TransBackupHistory implements Serializable {
	/**
	 * Objects serialized under one value fail to deserialize into a class with another, so keep
	 * this fixed while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive fields default to 0 and false, so an unset id, count or flag reads as zero or
	 * false, never null.
	 */
	private long id;
	private String fileName;
	private String transIdStart;
	private String transIdEnd;
	private int totalTransactions;
	private Date transactionDate;
	private int transactionDay;
	private boolean dataPurged;
	private boolean showData;
	/**
	 * Held as plain text rather than the enum; compare it with a BackUpStatus getStatus() text,
	 * not the constant itself.
	 */
	private String status;
	private String restoredBy;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getTransIdStart() { return transIdStart; }
	public void setTransIdStart(String transIdStart) { this.transIdStart = transIdStart; }
	public String getTransIdEnd() { return transIdEnd; }
	public void setTransIdEnd(String transIdEnd) { this.transIdEnd = transIdEnd; }
	public int getTotalTransactions() { return totalTransactions; }
	public void setTotalTransactions(int totalTransactions) { this.totalTransactions = totalTransactions; }
	public Date getTransactionDate() { return transactionDate; }
	/**
	 * The same Date object is stored and returned, so changing it after setting also changes this
	 * record.
	 */
	public void setTransactionDate(Date transactionDate) { this.transactionDate = transactionDate; }
	public int getTransactionDay() { return transactionDay; }
	public void setTransactionDay(int transactionDay) { this.transactionDay = transactionDay; }
	public boolean isDataPurged() { return dataPurged; }
	public void setDataPurged(boolean dataPurged) { this.dataPurged = dataPurged; }
	public boolean isShowData() { return showData; }
	public void setShowData(boolean showData) { this.showData = showData; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getRestoredBy() { return restoredBy; }
	public void setRestoredBy(String restoredBy) { this.restoredBy = restoredBy; }
}
