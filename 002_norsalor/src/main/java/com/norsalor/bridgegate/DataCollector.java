package com.norsalor.bridgegate;

import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.charset.OI_CharsetProvider;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The inbound data of a translation (a stream, or a database connection) with the data handler
 * that reads it for its data type. Conditions can look at the start of the data
 * (getHeaderAndBuffer) without using it up; EDI delimiters are found in the ISA segment.
 */
public class DataCollector {
	/** Most bytes looked at when peeking at the start of the data. */
	static final int HEADER_SIZE = 1024 * 1024;

	IDataHandler dataHandler;
	Connection connection;
	boolean lineDelimLocated = false;

	private BufferedInputStream stream;
	private String charsetName;
	private CustomCharMapping customCharMapping;
	private long size;
	private String dataType;
	private Map attribs = new HashMap();
	private WFSession wfSession;
	private String wfItemId;
	private String lineDelimiter;
	private String recordDelimiter;
	private String header;
	private boolean closed = false;

	public DataCollector(InputStream in, String charsetName, CustomCharMapping customCharMapping) {
		// Wrapping gives mark/reset support, which header() needs to peek at the data without
		// using it up.
		this.stream = in instanceof BufferedInputStream ? (BufferedInputStream) in : new BufferedInputStream(in);
		this.charsetName = charsetName;
		this.customCharMapping = customCharMapping;
	}

	public DataCollector(Connection connection) {
		this.connection = connection;
		this.dataType = "DATABASE";
	}

	/** Picks the data handler for the type; the handler of the same type is kept. */
	public void initDataType(String type) {
		// A handler of the same type is kept, so data it has already read or buffered is not lost.
		if (dataHandler != null && type != null && type.equals(dataType)) {
			return;
		}
		dataType = type;
		if ("DATABASE".equals(type)) {
			dataHandler = new DatabaseDataHandler(connection);
		} else if ("XML".equals(type)) {
			dataHandler = new XMLDataHandler(stream, charsetName, customCharMapping);
		} else if ("JSON".equals(type)) {
			dataHandler = new StreamingDataHandler(stream, charsetName, customCharMapping);
		} else if ("EDI X12".equals(type) || "EDI".equals(type)) {
			// Runs before the handler is made; header() marks and resets, so the X12 handler still
			// gets the stream from its first byte.
			getLineDelimiterFromHeaderAndBuffer();
			dataHandler = new X12DataHandler(stream, charsetName, customCharMapping);
		} else if ("EXCEL".equals(type)) {
			dataHandler = new XLSDataHandler(stream);
		} else if ("BYTEDELIMITED".equals(type)) {
			dataHandler = new ByteDataHandler(stream, charsetName, customCharMapping);
		} else {
			dataHandler = new DataHandlerBase(stream, charsetName, customCharMapping);
		}
		// Settings given before the handler existed are passed on here; the setters pass on later
		// changes.
		dataHandler.setDataCollector(this);
		if (wfSession != null) {
			dataHandler.setWFSession(wfSession);
		}
		if (wfItemId != null) {
			dataHandler.setWfItemId(wfItemId);
		}
		dataHandler.setAttribs(attribs);
	}

	public void initDataType(String type, Map attribs, WFSession wfSession) {
		setAttribs(attribs);
		setWFSession(wfSession);
		initDataType(type);
	}

	/** The handler for the data type, made with the plain handler when no type was set. */
	public IDataHandler getDataHandler() {
		// With no type set, initDataType(null) falls through to the plain DataHandlerBase.
		if (dataHandler == null) {
			initDataType(dataType);
		}
		return dataHandler;
	}

	public void collect() throws Exception {
		getDataHandler().collect();
	}

	/** The next record up to the delimiter, or null at the end. */
	public Object getNext(String delimiter) throws Exception {
		return getDataHandler().getNext(delimiter);
	}

	/** The next record by the translation's fixed line length, else by its line delimiter. */
	public Object getNext(TranslatorInfo translatorInfo) throws Exception {
		if (translatorInfo.getLineLength() > 0) {
			return getDataHandler().getNext(translatorInfo.getLineLength());
		}
		return getDataHandler().getNext(translatorInfo.getLineDelimiter());
	}

	/** The start of the data as text, read once without using up the stream. */
	private synchronized String header() {
		if (header == null) {
			// Set before reading, so a failed read leaves an empty header and is never retried.
			header = "";
			if (stream != null) {
				try {
					// The mark limit equals the buffer size, so reset stays valid after reading up
					// to HEADER_SIZE bytes.
					stream.mark(HEADER_SIZE);
					byte[] buf = new byte[HEADER_SIZE];
					int n = 0;
					int r;
					// read may return fewer bytes than asked, so loop until the buffer is full or
					// the stream ends.
					while (n < buf.length && (r = stream.read(buf, n, buf.length - n)) > 0) {
						n += r;
					}
					stream.reset();
					CharsetDecoder decoder = OI_CharsetProvider.forName(charsetName == null ? "UTF-8" : charsetName).newDecoder();
					// Replacing bad bytes keeps a multibyte character cut at the 1 MB limit from
					// failing the whole decode.
					decoder.onMalformedInput(CodingErrorAction.REPLACE);
					decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
					header = decoder.decode(ByteBuffer.wrap(buf, 0, n)).toString();
				} catch (IOException e) {
					Log.debug(getClass(), "Could not read the start of the data: " + e.getMessage());
				}
			}
		}
		return header;
	}

	/**
	 * The recordNumber-th record (from 1; 0 counts as 1) at the start of the data, split by the
	 * delimiter; null when the data has fewer records within the part looked at.
	 */
	public String getHeaderAndBuffer(String delimiter, long recordNumber) {
		String data = header();
		// Example: delimiter "\n", data "a\nb\nc", recordNumber 2 skips one delimiter and returns
		// "b".
		long wanted = Math.max(1, recordNumber);
		int start = 0;
		for (long i = 1; i < wanted; i++) {
			int idx = data.indexOf(delimiter, start);
			if (idx < 0) {
				return null;
			}
			start = idx + delimiter.length();
		}
		// A trailing delimiter leaves start at the end, so no empty last record is returned.
		if (start >= data.length()) {
			return null;
		}
		int end = data.indexOf(delimiter, start);
		return end < 0 ? data.substring(start) : data.substring(start, end);
	}

	/** The recordNumber-th record of fixed length (from 1; 0 counts as 1); null past the end. */
	public String getHeaderAndBuffer(int length, long recordNumber) {
		String data = header();
		// Example: length 80, recordNumber 3 starts at 160; the last record may be shorter than
		// length.
		long start = (Math.max(1, recordNumber) - 1) * length;
		if (start >= data.length()) {
			return null;
		}
		return data.substring((int) start, (int) Math.min(data.length(), start + length));
	}

	/**
	 * The delimiters of EDI X12 data from its ISA segment: LINEDELIMITER is the segment
	 * terminator (with a following line break) and %RECORD_DELIMITER% the element separator.
	 * Empty when the data does not start with an ISA segment.
	 */
	public HashMap getLineDelimiterFromHeaderAndBuffer() {
		HashMap<String, String> map = new HashMap<String, String>();
		String data = header();
		// Finds the first "ISA" anywhere in the header, not only at its start.
		int isa = data.indexOf("ISA");
		// The ISA segment has a fixed length: element separator at offset 3, component separator
		// at 104, segment terminator at 105.
		if (isa >= 0 && data.length() > isa + 105) {
			String seg = data.substring(isa);
			char elementSep = seg.charAt(3);
			String terminator = String.valueOf(seg.charAt(105));
			// A CR, LF or CRLF right after the terminator joins it, so split records carry no line
			// break.
			if (seg.length() > 106 && (seg.charAt(106) == '\r' || seg.charAt(106) == '\n')) {
				terminator += seg.charAt(106);
				if (seg.charAt(106) == '\r' && seg.length() > 107 && seg.charAt(107) == '\n') {
					terminator += '\n';
				}
			}
			lineDelimiter = terminator;
			recordDelimiter = String.valueOf(elementSep);
			lineDelimLocated = true;
			map.put("LINEDELIMITER", lineDelimiter);
			map.put("%RECORD_DELIMITER%", recordDelimiter);
			map.put("COMPONENT_DELIMITER", String.valueOf(seg.charAt(104)));
		}
		return map;
	}

	public boolean isLineDelimLocated() {
		return lineDelimLocated;
	}

	/** The located line delimiter, else the LINEDELIMITER attribute. */
	public String getLineDelimiter() {
		// Until ISA delimiters are found, the LINEDELIMITER attribute is used.
		return lineDelimLocated ? lineDelimiter : (String) attribs.get("LINEDELIMITER");
	}

	public String getRecordDelimiter() {
		return recordDelimiter;
	}

	/** Closes the handler, the stream and the connection. */
	public void close() {
		if (closed) {
			return;
		}
		// Set first, so a second call does nothing even if closing the handler throws.
		closed = true;
		if (dataHandler != null) {
			dataHandler.close();
		}
		try {
			if (stream != null) {
				stream.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (IOException | SQLException e) {
			Log.debug(getClass(), "Error closing the data: " + e.getMessage());
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public long getSize() { return size; }
	public void setSize(long size) { this.size = size; }
	public String getDataType() { return dataType; }
	public void setDataType(String dataType) { this.dataType = dataType; }
	public Map getAttribs() { return attribs; }

	public void setAttribs(Map attribs) {
		// Null becomes an empty map, so the lookup in getLineDelimiter never meets null.
		this.attribs = attribs == null ? new HashMap() : attribs;
		if (dataHandler != null) {
			dataHandler.setAttribs(this.attribs);
		}
	}

	public void setWFSession(WFSession wfSession) {
		this.wfSession = wfSession;
		if (dataHandler != null) {
			dataHandler.setWFSession(wfSession);
		}
	}

	public void setWfItemId(String wfItemId) {
		this.wfItemId = wfItemId;
		if (dataHandler != null) {
			dataHandler.setWfItemId(wfItemId);
		}
	}
}
