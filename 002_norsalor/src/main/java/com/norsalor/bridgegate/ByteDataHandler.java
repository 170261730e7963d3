package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.charset.OI_CharsetProvider;
import com.norsalor.util.GeneralUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Reads delimited or fixed-length byte records from a stream through a growable buffer;
 * bufferPointer marks the next unread byte and bufferLimit the end of valid data.
 */
public class ByteDataHandler extends DataHandlerBase implements Serializable, IDataHandler {
	private static final long serialVersionUID = 1L;
	private static final byte[] EMPTY_BYTES = new byte[0];
	protected byte[] inputBuffer;
	protected int bufferLimit;
	protected int markedBufferLimit;
	protected byte[] markedInputBuffer;

	protected ByteDataHandler() {
		super();
	};

	public ByteDataHandler(BufferedInputStream stream, String _charsetName, CustomCharMapping ccm) {
		super(stream, _charsetName, ccm);
		inputBuffer = new byte[bufferSize];
		boolean marked = false;
		try {
			Charset charset = OI_CharsetProvider.forName(charsetName);
			if (charset.name().equals("UTF-16")) {
				// Java needs an endian-specific name for UTF-16, so read the first two bytes
				// looking for a byte order mark: FF FE means little-endian, anything else
				// is treated as big-endian.
				inputStream.mark(2);
				marked = true;
				int bomTest0 = inputStream.read();
				int bomTest1 = inputStream.read();
				if (bomTest0 == 0xff && bomTest1 == 0xfe) {
					charsetName = "UTF-16LE";

				} else {
					charsetName = "UTF-16BE";
				}
			}
		} catch (IOException e) {
		} finally {
			// The mark is released after the BOM probe, so the BOM bytes stay in the stream and
			// are returned with the first record.
			if (marked) {
				try {
					inputStream.reset();
					inputStream.mark(0);
				} catch (IOException e) {
				}
			}
		}
	}

	private void bufferData() throws Exception {
		if (endOfStream) {
			return;
		}
		int spaceLeft = inputBuffer.length - bufferLimit;
		// When fewer than bufferSize bytes of free space remain, unread bytes are compacted to the
		// front of a new array sized validBytes + bufferSize, so there is always room for one full
		// read.
		if (spaceLeft < bufferSize) {
			byte[] oldBuffer = inputBuffer;
			int validBytes = bufferLimit - bufferPointer;
			inputBuffer = new byte[validBytes + bufferSize];
			System.arraycopy(oldBuffer, bufferPointer, inputBuffer, 0, validBytes);
			bufferPointer = 0;
			bufferLimit = validBytes;
		}
		int bytesRead;
		int available = -1;
		if (inputStream != null)
			available = inputStream.available();
		if (available > 0) {
			// the previous remaining size is only recorded once
			if ((getChildThread() != null) && (getPrevBufferDataRemaining() == -1))
			{
				setPrevBufferDataRemaining(inputStream.available());
				getChildThread().setPrevBufferDataRemaining(inputStream.available());
			}

			if (getChildThread() != null) {
				setBufferDataRemaining(inputStream.available());
				getChildThread().setBufferDataRemaining(inputStream.available());
			}

		}

		bytesRead = inputStream.read(inputBuffer, bufferLimit, bufferSize);
		if (bytesRead == -1) {
			endOfStream = true;
			return;
		}

		bufferLimit = bufferLimit + bytesRead;
	}

	protected Object getNext(byte[] delimiter) throws Exception {
		if (endOfStream && bufferPointer >= bufferLimit)
			return null;
		ArrayList<byte[]> delimiterList = new ArrayList<byte[]>();
		if (delimiter == null)
			delimiter = EMPTY_BYTES;
		delimiterList.add(delimiter);
		// A CRLF delimiter also accepts a lone CR, so records ending in either are split.
		if (delimiter.length == 2 && delimiter[0] == (byte) '\r' && delimiter[1] == (byte) '\n') // check to see if
																									// delim is "CRLF",
																									// and if so, check
																									// for \r too.
			delimiterList.add("\r".getBytes());
		byte[] nextRec = null;
		try {
			do {
				// If buffer not filled yet, try to fill it and check again.
				if (newPointer == -1)
					bufferData();

				byte[] delim = EMPTY_BYTES;
				// If there is another occurrence of the delimiter, copy the
				// data from current pointer to the next delimiter position
				// or copy from current pointer to the end of the buffer.

				newPointer = -1;
				int maxDelimLength = 0;
				boolean hasReBuffered = false;
				for (int delimIndex = 0; delimIndex < delimiterList.size(); delimIndex++) {
					delim = delimiterList.get(delimIndex);
					if (delim.length > 0) {// ignore delimiter with length 0 - there's no delimiter, so entire buffer is
											// data
						if (maxDelimLength < delim.length)
							maxDelimLength = delim.length;
						newPointer = GeneralUtil.byteIndexOf(inputBuffer, bufferLimit, delim, delim.length,
								bufferPointer);
						if (newPointer > -1) {
							// A match closer than the longest delimiter to bufferLimit might be a
							// prefix of a longer delimiter or continue across the read boundary,
							// so the buffer is refilled once and every delimiter is searched
							// again.
							if (bufferLimit - newPointer < maxDelimLength && !hasReBuffered) // if the match is at the
																								// end of the buffer,
																								// rebuffer and try
																								// again to make sure
																								// we get the right
																								// match
							{
								bufferData();
								hasReBuffered = true;
								newPointer = -1;
								// Set to -1 so the loop increment restarts the search at the first
								// delimiter.
								delimIndex = -1;
								continue;
							}
							break; // found a delimiter
						}
					}
				}
				if (newPointer > -1) {
					delimiterfound = true;
					int nextRecLen = newPointer - bufferPointer;
					nextRec = new byte[nextRecLen];
					System.arraycopy(inputBuffer, bufferPointer, nextRec, 0, nextRecLen);
					// Skips the matched delimiter; delim holds whichever delimiter matched, so CR
					// alone advances by one byte and CRLF by two.
					bufferPointer = newPointer + delim.length;
					break;
				} else if (endOfStream) {
					// end of file is reached, copy remaining buffer. This may result in a record
					// having no length if bufferPointer == bufferLimit.
					int nextRecLen = bufferLimit - bufferPointer;
					nextRec = new byte[nextRecLen];
					System.arraycopy(inputBuffer, bufferPointer, nextRec, 0, nextRecLen);
					bufferPointer = bufferLimit;
					break;
				}
				// continue if we didn't find delimiter and we haven't reached end of file.
			} while (true);
		} catch (Exception e) {
			throw new BridgeGateException(LocalizedText.encodeKey("READ_DATA_STREAM_EXCEPTION_") + e.getMessage());
		}

		// An empty tail at end of stream means no more records, not an empty record.
		if (nextRec != null && nextRec.length == 0 && endOfStream)
			nextRec = null;

		// delimiterfound is never reset here, so this only fails when no delimiter has been seen
		// since it was last cleared and there was data.
		if (!delimiterfound && delimiter.length > 0 && bufferLimit > 0) {
			throw new BridgeGateException(LocalizedText.encodeKey("DELIMITER_")
					+ GeneralUtil.getBytesInHex(delimiter) + " " + LocalizedText.encodeKey("ERR_NOT_FOUND_IN_DATA"));
		}

		return nextRec;
	}

	@Override
	public Object getNext(String lineDelimiter) throws Exception {
		byte[] byteDelim = EMPTY_BYTES;
		if (lineDelimiter != null) {
			if (lineDelimiter.equals("CRLF")) {
				lineDelimiter = "\r\n";
			} else if (lineDelimiter.equals("CR")) {
				lineDelimiter = "\r";
			}
			// The delimiter is encoded in the stream's charset so it matches multibyte encodings
			// such as UTF-16.
			byteDelim = lineDelimiter.getBytes(charsetName);
		}
		return getNext(byteDelim);
	}

	public Object getNextByHexDelim(String lineDelimiter) throws Exception {
		if (lineDelimiter.startsWith("0x") || lineDelimiter.startsWith("0X"))
			lineDelimiter = lineDelimiter.substring(2);
		// Two hex digits per byte, for example "0x0D0A" gives {13, 10}; an odd trailing digit is
		// ignored.
		byte[] byteDelim = new byte[lineDelimiter.length() / 2];
		String hexDigits;
		for (int i = 0, j = 0; i < byteDelim.length; i++, j = j + 2) {
			hexDigits = lineDelimiter.substring(j, j + 2);
			byteDelim[i] = (byte) (Integer.parseInt(hexDigits, 16) & 0xff);
		}
		return getNext(byteDelim);
	}
	
	@Override
	public Object getNext(int lineLength) throws Exception {
		if (endOfStream && bufferPointer >= bufferLimit)
			return null;
		// Keeps filling until a whole record is buffered; at end of stream the last record may be
		// shorter than lineLength.
		while (bufferLimit - bufferPointer < lineLength) {
			bufferData();
			if (endOfStream)
				break;
		}
		if (endOfStream && bufferPointer >= bufferLimit)
			return null;

		int nextRecLen = Math.min(lineLength, (bufferLimit - bufferPointer));
		byte[] nextRec = new byte[nextRecLen];
		System.arraycopy(inputBuffer, bufferPointer, nextRec, 0, nextRecLen);
		bufferPointer += nextRecLen;
		return nextRec;
	}

	@Override
	public void mark() {
		if (inputStream != null) {
			// Mark limit is effectively unbounded so reset works however far reading proceeds.
			inputStream.mark(Integer.MAX_VALUE);
		}
		markedBufferPointer = bufferPointer;
		markedBufferLimit = bufferLimit;
		// The buffer is cloned because bufferData may compact or replace it after the mark.
		markedInputBuffer = inputBuffer.clone();
	}

	@Override
	public void reset() throws IOException {
		if (markedInputBuffer != null) {
			this.bufferPointer = markedBufferPointer;
			this.bufferLimit = markedBufferLimit;
			this.inputBuffer = markedInputBuffer;
			// The mark is single-use; a second reset without a new mark does nothing.
			this.markedInputBuffer = null;
			if (inputStream != null) {
				inputStream.reset();
				inputStream.mark(0);
				this.endOfStream = false;
			}
		}
	}

	public String getField(String elementName, String attribName) throws Exception {
		// not supported for raw byte data
		return null;
	}
}
