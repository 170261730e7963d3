// Stand-in for the third-party class of this name, which no package registry serves.
// Only the members the project calls: a byte array read as a closeable input stream.
package com.maverick.util;

import java.io.ByteArrayInputStream;

public class ByteArrayReader extends ByteArrayInputStream {
	public ByteArrayReader(byte[] data) {
		super(data);
	}
}
