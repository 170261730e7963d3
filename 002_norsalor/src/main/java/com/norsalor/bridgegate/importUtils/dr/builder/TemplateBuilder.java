package com.norsalor.bridgegate.importUtils.dr.builder;

import com.norsalor.bridgegate.BridgeGateController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Base of the inbound and outbound template builders: the version and message type the template
 * is built for, and its file below the account root.
 */
public abstract class TemplateBuilder implements ITemplateBuilder {
	protected String version;
	protected String type;

	protected TemplateBuilder(String version, String type) {
		this.version = version;
		this.type = type;
	}

	/** Creates the file below the account root anew (empty) and saves the template to it. */
	@Override
	public File createFile(String location, String fileName) throws IOException {
		// A null or empty location puts the file directly in the account root. Location "maps"
		// with name "a.xml" gives "maps/a.xml".
		String relative = location == null || location.isEmpty() ? fileName : location + "/" + fileName;
		File file = new File(BridgeGateController.getInstance().getAccountRootDir(), relative);
		// Missing parent directories are made before the file is created.
		Files.createDirectories(file.getParentFile().toPath());
		// Deleting first means the template starts empty. Files.createFile would fail on a file
		// that already exists.
		Files.deleteIfExists(file.toPath());
		Files.createFile(file.toPath());
		// setFileName gets the relative path, not the absolute file.
		setFileName(relative);
		return file;
	}

	/** Makes the file (relative to the account root) the one the template is saved to. */
	protected abstract void setFileName(String relative);

	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	/** The number with at least two digits ("01" for 1). */
	protected static String formatTwoDigit(int i) {
		// Pads with zeros to at least two characters: 7 gives "07", 123 stays "123", and -1 gives
		// "-1".
		return String.format("%02d", i);
	}
}
