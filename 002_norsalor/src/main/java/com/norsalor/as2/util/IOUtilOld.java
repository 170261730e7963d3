package com.norsalor.as2.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the AS2 server.
 */
public final class IOUtilOld {
	private static final String ILLEGAL = "\\/:*?\"<>|";

	private IOUtilOld() {
	}

	/**
	 * The name with every character not allowed in file names (\ / : * ? " < > | and control
	 * characters) replaced by the replacement, or removed when it is null.
	 */
	public static String cleanFilename(String name, String replacement) {
		StringBuilder sb = new StringBuilder(name.length());
		for (char c : name.toCharArray()) {
			// Characters below 0x20 (tab, newline, ...) are replaced too. Example: ("a:b", "_")
			// gives "a_b", and ("a:b", null) gives "ab".
			if (ILLEGAL.indexOf(c) >= 0 || c < 0x20) {
				if (replacement != null) {
					sb.append(replacement);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Copies the stream to the end and returns the byte count; the description names the copy in errors. */
	public static long copy(InputStream in, OutputStream out, String description) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		int n;
		try {
			// The loop ends when read returns -1 at the end of the stream. Neither stream is
			// closed here.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				total += n;
			}
		} catch (IOException e) {
			// The cause is kept, so the stack of the original failure stays available.
			throw new IOException("Copy failed (" + description + "): " + e.getMessage(), e);
		}
		return total;
	}
}
