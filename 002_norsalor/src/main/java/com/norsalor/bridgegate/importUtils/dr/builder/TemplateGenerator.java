package com.norsalor.bridgegate.importUtils.dr.builder;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Runs a template builder: points it at the file, writes the header, builds and saves the
 * template.
 */
public class TemplateGenerator {
	private final ITemplateBuilder builder;

	public TemplateGenerator(ITemplateBuilder builder) {
		this.builder = builder;
	}

	/** Creates location/fileName (relative to the account root) and builds the template into it. */
	public void generateTemplate(String location, String fileName) throws RepositoryException, IOException {
		// The file has to exist before its header is written, and the header before the template
		// body.
		builder.createFile(location, fileName);
		builder.setTemplateHeader(location, fileName);
		builder.createTemplate(location, fileName);
	}

	/** Builds the template into the file; a file below the account root is saved by its relative path. */
	public void generateTemplate(File templateFile) throws RepositoryException, IOException {
		// Backslashes become '/' so the root-prefix test and the split at the last slash also work
		// on Windows paths.
		String path = templateFile.getPath().replace('\\', '/');
		String root = new File(BridgeGateController.getInstance().getAccountRootDir()).getPath().replace('\\', '/');
		// The trailing "/" keeps a sibling such as "/data/acct2/t.xml" from matching root
		// "/data/acct". With root "/data/acct", "/data/acct/in/t.xml" becomes "in/t.xml".
		if (path.startsWith(root + "/")) {
			path = path.substring(root.length() + 1);
		} else if (templateFile.isAbsolute()) {
			Path rootPath = Paths.get(root).toAbsolutePath().normalize();
			Path filePath = templateFile.toPath().normalize();
			// normalize() resolves "..", so "/data/acct/../x.xml" is rejected here rather than
			// saved outside the root.
			if (!filePath.startsWith(rootPath)) {
				throw new IOException("Template file is not below the account root: " + templateFile.getPath());
			}
			path = rootPath.relativize(filePath).toString().replace('\\', '/');
		}
		int slash = path.lastIndexOf('/');
		// "in/sub/t.xml" gives location "in/sub" and name "t.xml". A bare "t.xml" has no slash and
		// gives location "".
		generateTemplate(slash < 0 ? "" : path.substring(0, slash), path.substring(slash + 1));
	}

	public List<String> getErrors() {
		return builder.getErrors();
	}

	public List<String> getWarnings() {
		return builder.getWarnings();
	}

	public boolean isTemplateCreated() {
		return builder.isTemplateCreated();
	}
}
