package com.norsalor.bridgegate.importUtils.dr.sef;

import com.norsalor.bridgegate.importUtils.dr.RepositoryException;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content of an SEF (Standard Exchange Format) file, by section: each section starts with a
 * line such as ".SETS" or ".SEGS", and its lines follow until the next section. Lines of the
 * definition sections have the form ID=definition.
 */
public class SEF {

	private final Map<String, List<String>> sections = new LinkedHashMap<String, List<String>>();

	public SEF(String path) throws RepositoryException {
		// ISO-8859-1 maps every byte to a character, so decoding never fails on unexpected bytes.
		try (BufferedReader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.ISO_8859_1)) {
			List<String> current = null;
			String line;
			while ((line = in.readLine()) != null) {
				// Any line starting with "." begins a section. The name is the text before the
				// first space, trimmed and upper-cased, so ".TEXT,SETS x" is stored as
				// ".TEXT,SETS".
				if (line.startsWith(".")) {
					int end = line.indexOf(' ');
					// A section header that appears twice appends to the list already made for it.
					current = sections.computeIfAbsent((end > 0 ? line.substring(0, end) : line).trim().toUpperCase(), k -> new ArrayList<String>());
				} else if (current != null && !line.trim().isEmpty()) {
					current.add(line);
				}
			}
		} catch (IOException e) {
			throw new RepositoryException("Cannot read SEF file " + path + ": " + e.getMessage());
		}
	}

	/** @return the lines of a section (for example ".SETS"), empty when the file has none */
	public List<String> getSection(String name) {
		// Names are matched in upper case. A missing section gives a new empty list, so adding to
		// it leaves the file content unchanged.
		List<String> lines = sections.get(name.toUpperCase());
		return lines != null ? lines : new ArrayList<String>();
	}

	/** @return the definitions of a section by id, in file order */
	public Map<String, String> getDefinitions(String section) {
		Map<String, String> defs = new LinkedHashMap<String, String>();
		for (String line : getSection(section)) {
			int eq = line.indexOf('=');
			// Lines without "=", or with "=" as the first character, are skipped. A repeated id
			// keeps its first position and its last value.
			if (eq > 0) {
				defs.put(line.substring(0, eq).trim(), line.substring(eq + 1));
			}
		}
		return defs;
	}

	/** @return the transaction set the file defines (the first of .SETS, for example "810"), or "" */
	public String getDocumentType() {
		// The map keeps file order, so this is the first id listed under .SETS.
		for (String id : getDefinitions(".SETS").keySet()) {
			return id;
		}
		return "";
	}
}
