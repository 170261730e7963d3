/*
 * Carries one cloud file record as a serializable bean with getters and setters and no logic;
 * every field starts null until a caller sets it.
 */
package com.norsalor.bridgegate.cloud;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A file kept in the cloud (FTP) store: its id, owner, account, folder, name, size and creation time.
 */
public class CloudFile implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * CloudFileLink keeps a field of the same name, which is how a link refers to one of these
	 * files.
	 */
	private String fileID;
	private String user;
	private String account;
	private String directory;
	private String filename;
	/**
	 * The size is held as text, not a number, so code that sums or compares sizes must parse it
	 * first.
	 */
	private String size;
	/**
	 * A java.sql.Timestamp, so the creation time keeps sub-second precision and maps directly to a
	 * JDBC column.
	 */
	private Timestamp createTime;

	public String getFileID() { return fileID; }
	public void setFileID(String fileID) { this.fileID = fileID; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	public String getDirectory() { return directory; }
	public void setDirectory(String directory) { this.directory = directory; }
	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public Timestamp getCreateTime() { return createTime; }
	public void setCreateTime(Timestamp createTime) { this.createTime = createTime; }
}
