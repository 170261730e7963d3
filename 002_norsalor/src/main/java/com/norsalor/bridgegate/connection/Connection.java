package com.norsalor.bridgegate.connection;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Base of the remote file connections: matching listed names against a query such as
 * "in/**&#47;orders/*.txt". The part after the last '/' is the file name pattern (* and ?
 * wildcards; "*.*" and "**" match every name); the named directories before it are required in
 * the path of a listed file.
 */
public abstract class Connection {
	/**
	 * Filled by parseRequiredDirectories and read by containsDirectory, so both calls must come
	 * from the same query.
	 */
	private final List<String> requiredDirectories = new ArrayList<String>();

	/** Records the directories the query requires. */
	protected void parseRequiredDirectories(String query) {
		requiredDirectories.clear();
		if (query == null) {
			return;
		}
		String q = query.replace('\\', '/');
		int slash = q.lastIndexOf('/');
		if (slash < 0) {
			return;
		}
		for (String part : q.substring(0, slash).split("/")) {
			if (!part.isEmpty() && !part.equals("**") && !part.equals(".") && !part.contains("*") && !part.contains("?")) {
				requiredDirectories.add(part);
			}
		}
	}

	/** Whether the directory path holds every directory the last parsed query requires. */
	protected boolean containsDirectory(String fullDir) {
		if (requiredDirectories.isEmpty()) {
			return true;
		}
		// Slashes go on both ends so only whole names match: "/a/orders2/" does not contain
		// "/orders/".
		String dir = "/" + (fullDir == null ? "" : fullDir.replace('\\', '/')) + "/";
		for (String required : requiredDirectories) {
			if (!dir.contains("/" + required + "/")) {
				return false;
			}
		}
		return true;
	}

	/** Whether the name matches the file name pattern of the query. */
	protected boolean matchFileDirectory(String query, String name) {
		if (name == null) {
			return false;
		}
		String q = query == null ? "" : query.replace('\\', '/');
		String pattern = q.substring(q.lastIndexOf('/') + 1);
		// A null or empty query, or one ending in '/', matches every name.
		if (pattern.isEmpty() || pattern.equals("*.*") || pattern.equals("**") || pattern.equals("*")) {
			return true;
		}
		String baseName = name.substring(name.replace('\\', '/').lastIndexOf('/') + 1);
		return toRegex(pattern).matcher(baseName).matches();
	}

	private static Pattern toRegex(String wildcard) {
		StringBuilder sb = new StringBuilder();
		for (char c : wildcard.toCharArray()) {
			if (c == '*') {
				sb.append(".*");
			} else if (c == '?') {
				sb.append('.');
			} else {
				// Quoted so characters such as '.' or '+' match literally; matching ignores case.
				sb.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
	}
}
