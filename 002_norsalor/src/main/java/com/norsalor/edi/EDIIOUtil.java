package com.norsalor.edi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * @noextend This class is not intended to be subclassed by clients.
 */
public final class EDIIOUtil {
	/**
	 * Private constructor; this class only holds static file and stream helpers.
	 */
	private EDIIOUtil() {
	}

	/**
	 * Copies the file in 100000-byte chunks, overwriting the target, and closes both streams.
	 */
	public static void copy(String from, String to) throws IOException {
		int buffSize = 100000;
		byte[] buffer = new byte[buffSize];
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			int amountRead = -1;
			while (true) {
				// Buffer is local to this call, so the lock never contends.
				synchronized (buffer) {
					if ((amountRead = in.read(buffer)) != -1) {
						out.write(buffer, 0, amountRead);
					} else {
						break;
					}
				}
			}
		} finally {
			// Input is closed first; if that close throws, the output is not closed.
			if (in != null) {
				in.close();
			}

			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Opens the file from the given file path name and returns the open file as
	 * a buffered input stream object.
	 * 
	 * @param sFilePathName
	 *            the file path name
	 * @return the open file as an input stream object
	 * @throws FileNotFoundException
	 *             the file cannot be opened
	 */
	public static InputStream toInputStream(String sFilePathName) throws FileNotFoundException {
		return new BufferedInputStream(new FileInputStream(sFilePathName));
	}

	/**
	 * Writes one byte at a time through a buffer; the caller keeps ownership of in and must close
	 * it.
	 */
	public static void write(InputStream in, String sFilePathName) throws IOException {
		OutputStream out = null;
		try {
			// If opening the target fails, out is still null and nothing is closed.
			FileOutputStream fOut = new FileOutputStream(sFilePathName);
			out = new BufferedOutputStream(fOut);

			int data = 0;
			while ((data = in.read()) != -1) {
				out.write(data);
			}
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Returns an input stream object as an byte array object.
	 * 
	 * @param in
	 *            the input stream object
	 * @return the input stream object as an byte array object
	 * @throws IOException
	 *             cannot convert input stream to byte arrays
	 */
	public static byte[] toByteArray(InputStream in) throws IOException {
		// Reads until the stream ends in chunks of 2048 bytes; the stream is not closed here.
		int buffSize = 2048;
		byte[] buffer = new byte[buffSize];
		int bytesRead = -1;
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// The loop also stops if read returns 0, which the contract allows only for a zero-length
		// buffer.
		while ((bytesRead = in.read(buffer)) > 0) {
			content.write(buffer, 0, bytesRead);
		}
		return content.toByteArray();
	}

	/**
	 * Reads the input stream object and returns it as a string input.
	 * 
	 * @param in
	 *            the input stream object
	 * @return the stream object as a string input
	 * @throws IOException
	 */
	public static String toString(InputStream in) throws IOException {
		// Decodes with the platform default charset, so non-ASCII bytes can vary between machines.
		return new String(toByteArray(in));
	}

	/**
	 * Convenience method.
	 * 
	 * @see #toString(InputStream)
	 */
	public static String toString(String sFilePathName) throws IOException {
		// The stream opened here is closed before returning.
		InputStream in = toInputStream(sFilePathName);
		try {
			return toString(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Opens the input stream in the given file, and returns the open file as a
	 * buffered reader object. Note that this class is primarily used for input
	 * streams that contains characters or text.
	 * 
	 * @param in
	 *            the input stream object
	 * @return the input stream object as a buffered reader object
	 */
	public static BufferedReader toBufferedReader(InputStream in) {
		// Uses the platform default charset; the caller must close the reader, which closes the
		// stream.
		InputStreamReader inReader = new InputStreamReader(in);
		return new BufferedReader(inReader);
	}

	/**
	 * Convenience method
	 * 
	 * @see #toBufferedReader(InputStream)
	 * 
	 * @throws FileNotFoundException
	 */
	public static BufferedReader toBufferedReader(String sFilePathName) throws FileNotFoundException {
		InputStream in = toInputStream(sFilePathName);
		return toBufferedReader(in);
	}
}
