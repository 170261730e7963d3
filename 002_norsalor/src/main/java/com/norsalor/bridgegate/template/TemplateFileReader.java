package com.norsalor.bridgegate.template;

import com.google.common.cache.CacheLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Loads the bytes of a template file for the template cache.
 */
public class TemplateFileReader extends CacheLoader<String, byte[]> {
	@Override
	public byte[] load(String templateFile) throws IOException {
		Path path = Paths.get(templateFile);
		if (!Files.isRegularFile(path)) {
			throw new FileNotFoundException(templateFile);
		}
		return Files.readAllBytes(path);
	}
}
