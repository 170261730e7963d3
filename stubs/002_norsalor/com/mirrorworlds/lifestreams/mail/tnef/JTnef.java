// Stand-in for the third-party TNEF reader of this name, which no package registry serves.
// Reading is handed on to Apache POI's HMEF (poi-scratchpad).
package com.mirrorworlds.lifestreams.mail.tnef;

import org.apache.poi.hmef.HMEFMessage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JTnef {
	/** Reads a TNEF (winmail.dat) file. */
	public static TnefMessage createTnefMessage(String fileName) throws IOException {
		try (InputStream in = new FileInputStream(fileName)) {
			return new TnefMessage(new HMEFMessage(in));
		}
	}
}
