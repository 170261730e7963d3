package com.norsalor.bridgegate;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

/**
 * Name, folder, time and size of a file found by an adapter or listener. toString gives the full
 * path, which is also the key of processed-file maps. systemTime is the creation time in epoch
 * seconds, used to age processed entries out.
 */
public class FileProperties implements Serializable {
	/**
	 * Bump only when a change to the fields should make older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to when the object is built, in whole epoch seconds; for example, 90500 ms gives 90
	 * s.
	 */
	public long systemTime = System.currentTimeMillis() / 1000L;
	private String fileName;
	private String filePath;
	private Date fileTime;
	private long fileSize;
	private String description;
	private String ipAddress;

	public FileProperties() {
	}

	public FileProperties(String fileName, String filePath, Date fileTime, long fileSize) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileTime = fileTime;
		this.fileSize = fileSize;
	}

	/** With the time the file was seen (systemTime, epoch seconds) given by the caller. */
	public FileProperties(String fileName, String filePath, Date fileTime, long fileSize, long systemTime) {
		this(fileName, filePath, fileTime, fileSize);
		this.systemTime = systemTime;
	}

	/** Properties of the file at the given path; time and size stay unset when it can't be read. */
	public static FileProperties getFilePropertiesFromPath(Path path) {
		Path parent = path.getParent();
		// A path with no parent gets "" as its folder, so toString gives just the name;
		// String.valueOf turns a missing file name into the text "null" instead of throwing.
		FileProperties fp = new FileProperties(String.valueOf(path.getFileName()), parent == null ? "" : parent.toString(), null, 0);
		try {
			// If reading the time fails, the size is never read and stays 0. If only the size
			// fails, the time stays set.
			fp.setFileTime(new Date(Files.getLastModifiedTime(path).toMillis()));
			fp.fileSize = Files.size(path);
		} catch (IOException e) {
			// the name and folder are still usable as a key
		}
		return fp;
	}

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public Date getFileTime() { return fileTime; }
	public void setFileTime(Date fileTime) { this.fileTime = fileTime; }
	public long getFileSize() { return fileSize; }
	public String getFileSizeAsString() { return String.valueOf(fileSize); }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getIpAddress() { return ipAddress; }
	public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }

	/** The folder and the name joined by "/" (just the name when there is no folder). */
	@Override
	public String toString() {
		if (filePath == null || filePath.isEmpty()) {
			return fileName;
		}
		// A folder that already ends in either separator gets no second one; for example, "in/"
		// and "a.txt" give "in/a.txt".
		if (filePath.endsWith("/") || filePath.endsWith("\\")) {
			return filePath + fileName;
		}
		// "/" is used even for folders written with backslashes; for example, "in" and "a.txt"
		// give "in/a.txt".
		return filePath + "/" + fileName;
	}
}
