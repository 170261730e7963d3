package com.norsalor.bridgegate;

import java.io.Serializable;
import java.util.Date;

/**
 * A backed-up keystore file that can be restored: its name, creation date and size text.
 */
public class RestoreKeystoreProperties implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fileName;
	/**
	 * The Date is stored as given, so changes to that object show here.
	 */
	private Date date;
	/**
	 * Size text exactly as set, not a byte count.
	 */
	private String size;

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
}
