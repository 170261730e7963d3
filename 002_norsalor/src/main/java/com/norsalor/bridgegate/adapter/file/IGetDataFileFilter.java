package com.norsalor.bridgegate.adapter.file;

import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;
import java.util.List;

/**
 * A plugin (FILE_FILTER_PLUGIN) that chooses which of the files a File adapter found are read.
 */
public interface IGetDataFileFilter {

	/**
	 * Gives the plugin the workflow session it runs in.
	 */
	void setWfSession(WFSession wfSession);

	/** The files to read, from those found in fileLocation. */
	List<File> filter(String fileLocation, List<File> files);
}
