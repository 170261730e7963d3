package com.norsalor.bridgegate.importUtils.dr.builder.in;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.importUtils.dr.builder.ITemplateBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Base of the builders of inbound templates: the template being built, with the version and
 * message type it is built for.
 */
public abstract class InTemplateBuilder implements ITemplateBuilder {
	protected InboundTemplateMaintenance itMaint = new InboundTemplateMaintenance();
	protected String version;
	protected String type;

	protected InTemplateBuilder(String version, String type) {
		this.version = version;
		this.type = type;
	}

	/** Creates the file below the account root anew (empty) and saves the template to it. */
	@Override
	public File createFile(String location, String fileName) throws IOException {
		String relative = location == null || location.isEmpty() ? fileName : location + "/" + fileName;
		File file = new File(BridgeGateController.getInstance().getAccountRootDir(), relative);
		Files.createDirectories(file.getParentFile().toPath());
		Files.deleteIfExists(file.toPath());
		Files.createFile(file.toPath());
		itMaint.setFileName(relative);
		return file;
	}

	public InboundTemplateMaintenance getInboundTemplateMaintenance() {
		return itMaint;
	}

	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	/** The number with at least two digits ("01" for 1). */
	protected static String formatTwoDigit(int i) {
		return String.format("%02d", i);
	}
}
