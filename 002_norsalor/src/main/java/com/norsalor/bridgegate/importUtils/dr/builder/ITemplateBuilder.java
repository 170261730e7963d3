package com.norsalor.bridgegate.importUtils.dr.builder;

import com.norsalor.bridgegate.importUtils.dr.RepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Builds a template (from a standards repository, an SEF file or sample data) and saves it under
 * the account root.
 */
public interface ITemplateBuilder {
	/**
	 * Creates the empty template file (the location is relative to the account root) and makes
	 * it the file the template is saved to.
	 */
	File createFile(String location, String fileName) throws IOException;

	/**
	 * Returns a raw Map, so its keys and values are untyped and callers must cast them.
	 */
	Map setTemplateHeader(String location, String fileName);

	void createTemplate(String location, String fileName) throws RepositoryException, IOException;

	List<String> getErrors();

	List<String> getWarnings();

	boolean isTemplateCreated();
}
