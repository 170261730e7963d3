package com.norsalor.bridgegate;

import java.nio.charset.Charset;

/**
 * A piece of outbound data queued for writing, with the charset to encode it in and the file
 * it goes to. A buffer holding SENDEACHRELATION_SENDNOW + "_" + sequence is a marker telling the
 * writer to send the relation with that sequence now.
 */
public class DataBuffer {
	/** Marker text; it holds no "_" so the sequence is the second "_"-separated field. */
	public static final String SENDEACHRELATION_SENDNOW = "SENDEACHRELATIONSENDNOW";

	private final StringBuffer data;
	private final String charset;
	private String fileName;

	public DataBuffer(StringBuffer data, String charset) {
		// A null buffer becomes an empty one, so length, isEmpty and getBytes never meet null.
		this.data = data == null ? new StringBuffer() : data;
		this.charset = charset;
	}

	public StringBuffer getData() { return data; }
	public String getCharset() { return charset; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public int length() { return data.length(); }
	public boolean isEmpty() { return data.length() == 0; }

	/** The data encoded in the buffer's charset (the platform default when none is set). */
	public byte[] getBytes() {
		// An empty charset name counts as none, since Charset.forName would throw for it.
		return charset == null || charset.isEmpty() ? data.toString().getBytes() : data.toString().getBytes(Charset.forName(charset));
	}

	public boolean isDataBufferSendNowToken() {
		// Only a marker at the very start counts; the same text later in the data is ordinary
		// content.
		return data.indexOf(SENDEACHRELATION_SENDNOW + "_") == 0;
	}
}
