package com.norsalor.oam;

/**
 * Data that can be archived in the background by the {@code ArchiveableDataManager}.
 */
public interface IArchiveable {
	/**
	 * Runs in the background and returns nothing, so the implementation has to report its own
	 * failures.
	 */
	void archiveData();
}
