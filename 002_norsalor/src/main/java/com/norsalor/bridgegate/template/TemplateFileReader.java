package com.norsalor.bridgegate.template;

import com.google.common.cache.CacheLoader;
import com.norsalor.bridgegate.BridgeGateController;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Loads the bytes of a template file for the template cache; a relative name is taken from the
 * account root, as the inbound template parser reads it.
 */
public class TemplateFileReader extends CacheLoader<String, byte[]> {
	@Override
	public byte[] load(String templateFile) throws IOException {
		// resolve returns an absolute templateFile unchanged; only relative names land under the
		// account root.
		Path path = Paths.get(BridgeGateController.getInstance().getAccountRootDir()).resolve(templateFile);
		// A directory or missing path both fail with FileNotFoundException naming the template as
		// given.
		if (!Files.isRegularFile(path)) {
			throw new FileNotFoundException(templateFile);
		}
		return Files.readAllBytes(path);
	}
}
