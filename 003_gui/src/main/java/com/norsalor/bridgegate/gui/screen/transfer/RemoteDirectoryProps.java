package com.norsalor.bridgegate.gui.screen.transfer;

/**
 * One file of a server folder as listed in the transfer screen: name, revision, the user and date
 * of the last change, and who holds its lock ("null" when nobody does).
 */
public class RemoteDirectoryProps {

	private String fileName;
	private String fileRevisionId;
	private String fileUserNames;
	/**
	 * This holds the lock holder as text. An unlocked file holds the string "null", so compare
	 * with equals rather than testing for a null reference.
	 */
	private String fileLocks;
	/**
	 * Dates are kept as listed strings, and nothing is parsed or checked here.
	 */
	private String fileDates;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileRevisionId() {
		return fileRevisionId;
	}

	public void setFileRevisionId(String fileRevisionId) {
		this.fileRevisionId = fileRevisionId;
	}

	public String getFileUserNames() {
		return fileUserNames;
	}

	public void setFileUserNames(String fileUserNames) {
		this.fileUserNames = fileUserNames;
	}

	public String getFileLocks() {
		return fileLocks;
	}

	public void setFileLocks(String fileLocks) {
		this.fileLocks = fileLocks;
	}

	public String getFileDates() {
		return fileDates;
	}

	public void setFileDates(String fileDates) {
		this.fileDates = fileDates;
	}
}
