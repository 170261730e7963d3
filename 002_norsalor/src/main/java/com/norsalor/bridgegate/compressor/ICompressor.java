package com.norsalor.bridgegate.compressor;

import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;
import java.util.HashMap;

/**
 * An archive format (ZIP, RAR, ...) a workflow can compress data into and extract it from. A
 * null or empty password means no encryption.
 */
public interface ICompressor {

	/** Copies the entries of sourceArchive into destArchiveName, renaming the entry when archiveEntryName is given. */
	boolean appendFromArchive(String destArchiveName, File sourceArchive, WFSession wfSession, IWorkflowItem wfItem, String archiveEntryName)
			throws Exception;

	/**
	 * As above, with the password for the archive.
	 */
	boolean appendFromArchive(String destArchiveName, File sourceArchive, WFSession wfSession, IWorkflowItem wfItem, String archiveEntryName,
			String password) throws Exception;

	/** @deprecated use addFiles */
	@Deprecated
	boolean addFile(String archiveName, String archiveEntryName, File inputFile, WFSession wfSession) throws Exception;

	/** Adds the files (file name to entry name) to the archive. */
	DataStream addFiles(String archiveName, HashMap<String, String> fileList, WFSession wfSession, IWorkflowItem wfItem) throws Exception;

	/**
	 * Takes a password to apply to the archive.
	 */
	DataStream addFiles(String archiveName, HashMap<String, String> fileList, WFSession wfSession, IWorkflowItem wfItem, String password)
			throws Exception;

	/** Adds the files the workflow item produced to the archive. */
	DataStream addFiles(String archiveName, WFSession wfSession, IWorkflowItem wfItem) throws Exception;

	/**
	 * Same as the previous method, adding a password.
	 */
	DataStream addFiles(String archiveName, WFSession wfSession, IWorkflowItem wfItem, String password) throws Exception;

	/** @return the paths of the files extracted below systemExtractionPath */
	String[] extract(String archiveName, String systemExtractionPath, WFSession wfSession, IWorkflowItem wfItem, IAdapter iadapter)
			throws Exception;

	/**
	 * Same as extract above, with the password to open the archive.
	 */
	String[] extract(String archiveName, String systemExtractionPath, WFSession wfSession, IWorkflowItem wfItem, IAdapter iadapter,
			String password) throws Exception;

	/**
	 * Reads one file of the archive whole, as text; getFileAsBytes gives the raw bytes.
	 */
	String getFileAsString(String archiveNamePlusExt, String fullFilePath, String password) throws Exception;

	byte[] getFileAsBytes(String archiveNamePlusExt, String fullFilePath, String password) throws Exception;

	/**
	 * Declared here so a compressor can be copied through this interface, since Object.clone is
	 * protected.
	 */
	Object clone();
}
