// Stand-in for the third-party class of this name, which no package registry serves.
// Decoding is handed on to java.util.Base64 (MIME flavour, so line breaks in the text are skipped).
package javax.commerce.util;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
	/** The bytes the base64 text stands for; text that is not base64 gives an IOException. */
	public byte[] decodeBuffer(String data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data == null ? "" : data.trim());
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
