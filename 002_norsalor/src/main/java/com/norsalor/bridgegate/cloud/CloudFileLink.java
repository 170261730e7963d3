/*
 * Holds one share link as a serializable bean: the link itself, its own copy of the target file's
 * details (fileID, owner, account, folder, name, size), a status, and two flags for what to remove
 * once the file is downloaded. It has no logic of its own. Every field is set and read through its
 * accessors; strings start null and both flags start false until set.
 */
package com.norsalor.bridgegate.cloud;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A shared download link to a cloud file, with what happens to the file and the link on download.
 */
public class CloudFileLink implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * linkID identifies the link record, link holds the link text, and fileID refers back to the
	 * shared CloudFile.
	 */
	private String linkID;
	private String link;
	private String fileID;
	/**
	 * user and actionUser are stored side by side; the bean never fills one from the other.
	 */
	private String user;
	private String actionUser;
	private String account;
	private String directory;
	private String filename;
	private String size;
	private Timestamp createTime;
	/**
	 * Status is free text; no set of allowed values is enforced here.
	 */
	private String status;
	/**
	 * The two delete flags are independent: either, both or neither may be set.
	 */
	private boolean deleteFileOnDownload;
	private boolean deleteLinkOnDownload;

	public String getLinkID() { return linkID; }
	public void setLinkID(String linkID) { this.linkID = linkID; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
	public String getFileID() { return fileID; }
	public void setFileID(String fileID) { this.fileID = fileID; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getActionUser() { return actionUser; }
	public void setActionUser(String actionUser) { this.actionUser = actionUser; }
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
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public boolean isDeleteFileOnDownload() { return deleteFileOnDownload; }
	public void setDeleteFileOnDownload(boolean deleteFileOnDownload) { this.deleteFileOnDownload = deleteFileOnDownload; }
	public boolean isDeleteLinkOnDownload() { return deleteLinkOnDownload; }
	public void setDeleteLinkOnDownload(boolean deleteLinkOnDownload) { this.deleteLinkOnDownload = deleteLinkOnDownload; }
}
