/*
 * Holds one payload that may sit in memory as a byte stream or string buffer, on disk as a file
 * known by a File or by a location and name pair, in the serialization byte array, or behind a
 * DataCollector, and offers reads, copies, renames and moves over whichever store holds it. Most
 * readers try the stores in a fixed order: byte stream first, then string buffer, then file, which
 * is rebuilt lazily from location and name. The File, buffer, collector and byte stream are
 * transient, so a serialized instance keeps only its name, type, encoding, flag and attribute
 * fields plus the serialization byte array.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public class DataStream implements Serializable {

	private final static long serialVersionUID = 2L;

	/**
	 * Cached handle for the on-disk payload; it may be null while fileLocation and fileName still
	 * name a file, in which case getFile, getDataStreamSize and getDataCollector rebuild it as
	 * location + "/" + name.
	 */
	private transient File file = null;
	/**
	 * Starts as an empty buffer rather than null, so the "empty buffer" test in getDataCollector's
	 * file branch passes for a default instance.
	 */
	private transient StringBuffer stringBuffer = new StringBuffer();
	private transient DataCollector dataCollector = null;
	private String fileLocation = "";
	private String fileName = "";
	private String dataType = "";
	public static int OUTBOUND_BUFFER_SIZE = 5120000;

	/**
	 * isArchiveTempFile overwrites this with false whenever the collector reports the DATABASE
	 * data type.
	 */
	private boolean archiveTempFile = false;
	private transient ByteArrayOutputStream mStream;

	//we want the datastream to remember the encoding for the data
	//so we will have a seperate getter and setter here.
	private String encoding = null;

	/**
	 * Only read when a DATABASE collector is reopened, as the argument to DBPool.getConnection.
	 */
	private Map<String, Object> attributeMap = null;

	private String isXmlFileCheckResult = null;

	/**
	 * copyFile reads this after a non-empty byte stream and before the string buffer; clone copies
	 * it and delete clears it.
	 */
	private byte[] dataForSerialization = null; //For Serialization of dataStream

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public DataStream() {
		super();
	}

	/**
	 * setFile also derives fileLocation and fileName from the given file.
	 */
	public DataStream(File mFile) {
		super();
		this.setFile(mFile);
	}

	public DataStream(ByteArrayOutputStream mStream) {
		super();
		this.mStream = mStream;
	}

	public DataStream(StringBuffer strBuff){
		super();
		stringBuffer = strBuff;
	}

	public DataStream(DataCollector dc, Map<String, Object> _attributeMap) {
		super();
		dataCollector = dc;
		attributeMap = _attributeMap;
	}

	/**
	 * Drops only the cached File, so location and name survive and getFile can rebuild the handle;
	 * the buffer and byte stream are left untouched.
	 */
	public void close() {
		file = null;
		if (dataCollector != null) {
			dataCollector.close();
		}
	}

	/**
	 * close runs first so this instance's collector is closed before the fields are replaced. The
	 * buffer and byte stream are shared by reference, and ds.getMStream creates an empty stream in
	 * ds when it had none. Encoding, data type, collector and attributes are not copied.
	 */
	public void setDataStream(DataStream ds) throws Exception {
		this.close();
		file = ds.getFile();
		fileName = FileUtil.makePathConsistant(ds.getFileName());
		fileLocation = FileUtil.makePathConsistant(ds.getFileLocation());
		this.setMStream(ds.getMStream());
		this.setStringBuffer(ds.getStringBuffer());
	}

	public void setFileLocation(String loc) {
		fileLocation = loc;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dc) {
		this.dataType = dc;
	}

	/**
	 * A live File takes precedence over the stored name.
	 */
	public String getFileName() {
		if (this.file == null) {
			return fileName;
		}
		return this.file.getName();
	}

	public void setFileName(String nm) {
		fileName = nm;
	}

	public void setFile(File fl) {
		this.file = fl;
		// A null file resets both location and name to empty strings.
		this.fileLocation = fl != null ? fl.getParent() : "";
		this.fileName = fl != null ? fl.getName() : "";
	}

	/**
	 * getFile(true, false) ignores in-memory data and skips the existence check, so the target
	 * File is built from location and name even when it does not exist yet.
	 */
	public void write(StringBuffer header, StringBuffer body, StringBuffer trailer, boolean append, String encoding) throws Exception {
		File dir = new File(getFileLocation());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		StringBuffer stuffToWriteToFile = new StringBuffer();
		stuffToWriteToFile.append(header.toString());
		stuffToWriteToFile.append(body.toString());
		stuffToWriteToFile.append(trailer.toString());

		UnicodeSupport.outToFile(getFile(true, false), stuffToWriteToFile, encoding);

		// The written file's name and location are recorded and the handle is dropped, so later
		// calls rebuild it from these fields.
		this.fileName = file.getName();
		this.fileLocation = file.getParent();
		file = null;
	}

	public String getFileLocation() throws Exception {
		// The stored location is refreshed from the live File, so a File set through dirtyAddFile
		// overrides it.
		if (this.file != null) {
			this.fileLocation = file.getParent();
		}
		return this.fileLocation;
	}

	public String getFileAbsolutePath() throws Exception {
		if (this.file != null) {
			return this.file.getAbsolutePath();
		}
		// getFile(true) ignores in-memory data but still returns null for a location-built file
		// that does not exist.
		return this.getFile(true).getAbsolutePath();
	}

	public File getFile() {
		return getFile(false);
	}

	public File getFile(boolean forceFileCheck) {
		return getFile(forceFileCheck, true);
	}

	/**
	 * With forceFileCheck false, a non-empty buffer or byte stream hides the file: for a buffer
	 * holding "abc", null comes back even when a location is set. The File built from location and
	 * name stays cached in the field even when null is returned for a missing file, so the next
	 * call skips the existence test and returns it.
	 */
	public File getFile(boolean forceFileCheck, boolean ifExists) {
		if (!forceFileCheck && (
				(stringBuffer != null && stringBuffer.length() > 0) ||
				(mStream != null && mStream.size() > 0)
		)) {
			return null;
		}
		if (file == null && this.fileLocation.length() > 0) {
			file = new File(this.fileLocation + "/" + this.fileName);
			if (!file.exists() && ifExists) {
				return null;
			}
		}

		return file;
	}

	/**
	 * The unit depends on the store: bytes for the byte stream and the file, chars for the buffer.
	 * The first non-empty store wins, and a File built from location and name is cached as a side
	 * effect.
	 */
	public long getDataStreamSize() {
		if (mStream != null && mStream.size() > 0) {
			return mStream.size();
		} else if (stringBuffer != null && stringBuffer.length() > 0) {
			return stringBuffer.length();
		} else if (file != null && file.length() > 0) {
			return file.length();
		} else if (file == null && this.fileLocation != null && this.fileLocation.length() > 0) {
			file = new File(this.fileLocation + "/" + this.fileName);
			if (file != null && file.length() > 0) {
				return file.length();
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	public String getAsString(String encoding) throws java.io.IOException, BridgeGateException {
		// -1 means no size limit.
		return getAsString(encoding, -1);
	}

	public String getAsString(String encoding, long maxSize) throws java.io.IOException, BridgeGateException {
		String asString = "";

		// A maxSize of 100 against a 5000-byte file sets truncation. If the size lookup throws,
		// truncation stays off and the whole content is read.
		boolean truncateString = Boolean.FALSE;
		//If any exception, default value for truncateString is false.
		try {
			//If maxSize = -1, we have to convert complete DataStream as String
			if (maxSize != -1 && maxSize < getDataStreamSize()) {
				truncateString  = Boolean.TRUE;
			}
		} catch (Exception ex) {
		}
		if (!truncateString) {
			// An empty byte stream is still chosen when no other store has data, which yields "".
			// Its bytes are decoded with the platform default charset, not the encoding argument.
			if (mStream != null && (mStream.size() > 0 || getDataStreamSize() == 0)) {
				asString = mStream.toString();
			} else if (stringBuffer != null && stringBuffer.length() > 0) {
				asString = stringBuffer.toString();
			} else if (file != null && file.length() > 0){
				try {
					//UTF-8 is read directly through NIO.
					if (encoding.equalsIgnoreCase("UTF-8") || encoding.equalsIgnoreCase("UTF8")) {
						try {
							// For UTF-8 the NIO read comes first, and any failure falls back to
							// UnicodeSupport with the same encoding name.
							asString = Files.readString(Path.of(file.getAbsolutePath()), StandardCharsets.UTF_8);
						} catch (Exception x1) {
							//default to the encoding based approach.
							asString = UnicodeSupport.readFromFile(file, encoding).toString();
						}
					} else {
						asString = UnicodeSupport.readFromFile(file, encoding).toString();
					}
				} catch (java.io.FileNotFoundException fnfe) {
					asString = "";
					Log.debug(this.getClass(), " getAsString() defaulting to \"\" due to:" + fnfe.getMessage());
				}
			} else {
				asString = "";
				Log.debug(this.getClass(), " getAsString() defaulting to \"\" due to: file is null or empty");
			}
		} else { //Truncate string, i.e. framework has passed maxSize of string
			// getTruncatedString returns "" on any error.
			asString = getTruncatedString(encoding, maxSize);
		}
		return asString;
	}

	/**
	 * Reads up to maxSize chars with a single read call on the reader from getAsBufferedReader;
	 * maxSize is cast to int. Errors are logged and "" is returned.
	 */
	public String getTruncatedString(String encoding, long maxSize){
		String retVal = "";
		try {
			StringBuffer resultsBF = new StringBuffer();
			BufferedReader in = this.getAsBufferedReader(encoding);
			//Use a char [] to reduce the memory allocation for consolidating lines in the file.
			char[] inChar = new char[(int) maxSize];
			int size = in.read(inChar);
			resultsBF.append(inChar, 0, size);
			in.close();
			retVal = resultsBF.toString();
		} catch (Exception ex) {
			Log.error(this.getClass(),
					" getTruncatedString() error getting dataStream as truncated String. ", ex);
		}
		return retVal;
	}

	/**
	 * Uses the same store order as getAsString. In-memory data is decoded with the platform
	 * default charset, and the encoding argument applies only to the file.
	 */
	public BufferedReader getAsBufferedReader(String encoding) throws java.io.IOException, BridgeGateException {
		if (mStream != null && (mStream.size() > 0 || getDataStreamSize() == 0)) {
			return new BufferedReader(new StringReader(mStream.toString()));
		} else if (stringBuffer != null && stringBuffer.length() > 0) {
			return new BufferedReader(new StringReader(stringBuffer.toString()));
		} else {
			try {
				// The file is forced without an existence check, so a missing file raises
				// FileNotFoundException, which becomes an empty reader.
				return UnicodeSupport.createBufferedReader(getFile(true, false), encoding);
			} catch (java.io.FileNotFoundException fnfe) {
				Log.debug(this.getClass(), " getAsBufferedReader() defaulting to \"\" due to:" + fnfe.getMessage());
				return new BufferedReader(new StringReader(""));
			}
		}
	}

	/**
	 * The buffer is encoded with the platform default charset. For a file,
	 * getDataFromFileAsByteArray returns null when the file is missing or a read fails.
	 */
	public byte[] getAsByteArray() throws java.io.IOException, BridgeGateException {
		if (mStream != null && (mStream.size() > 0 || getDataStreamSize() == 0)) {
			return mStream.toByteArray();
		} else if (stringBuffer != null && stringBuffer.length() > 0) {
			return stringBuffer.toString().getBytes();
		} else {
			try {
				return getDataFromFileAsByteArray(getFile(true, false));
			} catch (java.io.FileNotFoundException fnfe) {
				Log.debug(this.getClass(), " getAsByteArray() defaulting to \"\" due to:" + fnfe.getMessage());
				return "".getBytes();
			}
		}
	}

	public InputStream getAsInputStream() throws java.io.IOException, BridgeGateException {
		ByteArrayInputStream bais = null;
		try {
			// A null byte array or any failure leaves bais null, so callers must handle a null
			// stream.
			bais = new ByteArrayInputStream(getAsByteArray());
		} catch (Throwable th) {
			//no channel plugin may return ds with no content. thats okay we just give watever we have
			Log.debug(this.getClass(), " getAsInputStream() no data returning null InputStream. " + th.getMessage());
		}
		return bais;
	}

	/**
	 * Returns a fresh stream holding a copy of getAsByteArray; clone uses it to give the copy its
	 * own byte stream. Failures are printed, and the possibly empty stream is still returned.
	 */
	public OutputStream getAsOutputStream() throws java.io.IOException, BridgeGateException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(getAsByteArray());
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return baos;
	}

	public DataCollector getDataCollector (String charsetName, CustomCharMapping ccm) throws java.io.IOException, BridgeGateException {
		// An open collector is reused only while no file is cached; in every other case it is
		// closed and a new one is built.
		if (dataCollector != null && file == null && !dataCollector.isClosed()) {
			return dataCollector;
		}

		if (dataCollector != null && !dataCollector.isClosed()) {
			dataCollector.close();
		}

		// A DATABASE collector reopens through DBPool using attributeMap, and a connection failure
		// becomes a BridgeGateException with the localized message.
		if (dataCollector != null && "DATABASE".equals(dataCollector.getDataType()) && attributeMap != null) {
			try {
				dataCollector = new DataCollector(DBPool.getConnection(attributeMap));
			} catch (Exception e) {
				throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_ACCESS_INPUT_DATA_") + e.toString());
			}
		} else if (mStream != null && (mStream.size() > 0 || getDataStreamSize() == 0)) {
			dataCollector = new DataCollector(new ByteArrayInputStream(mStream.toByteArray()), charsetName, ccm);
			dataCollector.setSize(mStream.size());
		}else if (stringBuffer != null && stringBuffer.length() > 0) {
			dataCollector = new DataCollector(new ByteArrayInputStream(stringBuffer.toString().getBytes(charsetName)), charsetName, ccm);
			// The size is the buffer's char count, not its encoded byte count: "é" in UTF-8 is 2
			// bytes but is sized 1.
			dataCollector.setSize(stringBuffer.length());
		} else if (file != null || (stringBuffer != null && stringBuffer.length() == 0 && fileLocation != null && fileLocation.length() > 0)) {
			if (file == null) {
				file = new File(fileLocation + "/" + fileName);
			}
			dataCollector = new DataCollector(new FileInputStream(file), charsetName, ccm);
			dataCollector.setSize(file.length());
		} else {
			throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_ACCESS_INPUT_DATA_"));
		}
		return dataCollector;
	}

    /**
     * Reports whether some source exists without opening it; an empty but non-null collector, or a
     * bare location, counts as present.
     */
    public boolean checkDataCollector() throws BridgeGateException{
    	if(dataCollector != null){
    		return true;
    	} else if(file != null || (fileLocation != null && fileLocation.length() > 0) ||
    			(stringBuffer != null && stringBuffer.length() > 0) || (mStream != null && mStream.size() > 0)){
    		return true;
    	} else {
    		return false;
    	}
    }

	public void copyFile(String newFileName, String encoding) throws Exception {
		copyFile(newFileName, false, encoding);
	}

	public void copyFile(String newFileName, boolean append, String encoding) throws Exception {
		copyFile(newFileName, append, encoding, false);
	}

	/**
	 * The source order here differs from the readers: byte stream, then serialization bytes, then
	 * string buffer, then file. size must equal the source's byte count, because the channel loop
	 * stops on it.
	 */
	public void copyFile(String newFileName, boolean append, String encoding, boolean isAS2) throws Exception {
    	FileChannel dstChannel = null;
    	FileOutputStream os = null;
		InputStream io = null;
		java.nio.channels.ReadableByteChannel srcChannel = null;
		FileOutputStream fos = null;
		long size = 0;
		try {
			if (mStream != null && (mStream.size() > 0 || getDataStreamSize() == 0)) {
				io = new ByteArrayInputStream(mStream.toByteArray());
				size = mStream.size();
			} else if (dataForSerialization != null && dataForSerialization.length > 0) {
				io = new ByteArrayInputStream(dataForSerialization);
				size = dataForSerialization.length;
			}else if(stringBuffer != null && stringBuffer.length() > 0) {
				// The encoding is resolved from the argument, then the stream's own encoding, then
				// the controller default. ENCODING_BYTES selects the platform default charset.
				if (encoding == null) {
					encoding = (this.getEncoding() != null) ? this.getEncoding() : BridgeGateController.getDefaultEncoding();
				}
				if ("ENCODING_BYTES".equalsIgnoreCase(encoding)) {
					io = new ByteArrayInputStream(stringBuffer.toString().getBytes());
				} else {
					io = new ByteArrayInputStream(stringBuffer.toString().getBytes(encoding));
				}
				//size in bytes of the encoded content
				size = io.available();
			} else if (file != null) {
				// A file copied onto its own path is skipped without writing.
				if (!this.isOkToCopy(newFileName)) {
					Log.debug(this.getClass(), "Current File and new file name are same, no need to copy.");
					return;
				}
				io = new FileInputStream(file);
				size = file.length();
			}
		} catch (Exception e) {
			Log.warn(this.getClass(), " copyFile() error getting InputStream from DataStream Object: " + e.getMessage());
			throw e;
		}

		// The stream holds nothing copyable, so no destination file is created.
		if (io == null) {
			Log.warn(this.getClass(), "No input was found cannot proceed to copy / write destination data file");
			return;
		}

		//warn when an AS2 copy has no data
		if (isAS2 && size == 0) { //size is in bytes ; 1024 bytes is a KB ; 1048576 is a MB
			Log.warn(this.getClass(), "copyFile() for AS2 to " + newFileName + " data size=" + size);
		}

		try {
			FileUtil.checkDirectoryPath(newFileName);
		    // Append mode streams in 1 MB blocks until read returns -1, without using size.
		    if(append) {
		    	byte[] bytes = new byte[1024*1024];
				int byteCount;
			    os = new FileOutputStream(newFileName, append);
				while ((byteCount = io.read(bytes, 0, bytes.length)) > -1) {
				    os.write(bytes, 0, byteCount);
				}
		    } else { //channel transfer in 32 mb chunks
				try {
					srcChannel = Channels.newChannel(io);
					fos = new FileOutputStream(newFileName);
					dstChannel = fos.getChannel();
					long position = 0;
					long chunk = 1024 * 1024 * 32; //32 mb chunks
					// With size 0 the loop never runs, leaving an empty destination file created
					// by the FileOutputStream. A 100 MB source needs four full 32 MB transfers.
					while (position < size) {
						position += dstChannel.transferFrom(srcChannel, position, chunk);
					}
				} catch (IOException ioe) {
					if (ioe instanceof FileNotFoundException) {
						Log.warn(this.getClass(), " copyFile() unable to use Channels trying FileOutputStream write. error: " + ioe.getMessage());
					} else {
						Log.debug(this.getClass(), " copyFile() java.io.IOException: Not enough storage is available to use Channels trying FileOutputStream write. ");
					}
					//last resort try
					try {
						byte[] bytes = new byte[1024 * 1024];
						int byteCount;
						os = new FileOutputStream(newFileName);
						while ((byteCount = io.read(bytes, 0, bytes.length)) > -1) {
							os.write(bytes, 0, byteCount);
						}
					} catch (IOException ioe2) {
						if (ioe2 instanceof FileNotFoundException) {
							Log.warn(this.getClass(), " copyFile() java.io.IOException: FileOutputStream write failed, Please check directory and file permission. error:" + ioe2.getMessage());
						}
						throw ioe2;
					}
				}
		    }

		} finally {
			// Every stream and channel that was opened is closed here, whichever branch ran.
			io.close();
			if (os != null) {
				os.close();
				os = null;
			}
			if (fos != null) {
				fos.close();
				fos = null;
			}
			if (srcChannel != null) {
				if (srcChannel.isOpen()) {
					srcChannel.close();
				}
				srcChannel = null;
			}
			if (dstChannel != null) {
				if (dstChannel.isOpen()) {
					dstChannel.close();
				}
				dstChannel = null;
			}
		}
	}

	/**
	 * Compares Path objects without resolving them to canonical form. getFile() is null while
	 * in-memory data exists, and an invalid path is logged and still allows the copy.
	 */
	public boolean isOkToCopy(String newFileName) throws Exception {
		boolean okToCopy = true;
		try {
			if (this.getFile() != null && newFileName != null &&
					this.getFile().toPath().equals(new File(newFileName).toPath())) {
				okToCopy = false;
			}
		} catch (InvalidPathException ipe) {
			//ok won't be false but we did log
			Log.debug(this.getClass(), " isOkToCopy() exception comparing paths: ", ipe);
		}
		return okToCopy;
	}

	/**
	 * getFile() is null while in-memory data exists, so only file-backed streams are renamed.
	 */
	public boolean renameExt(String newExt) throws Exception {
		if (getFile() == null) {
			Log.debug(this.getClass(), "return false on getFile()");
			return false;
		}

		// The last three characters of the name are replaced: "in.DAT" with "tmp" becomes
		// "in.tmp".
		String TfileName = this.fileName.substring(0, this.fileName.length() - 3) + newExt;
		boolean renB = false;

		Log.debug(getClass(), "Renaming .DAT file to: "+TfileName);
		File newFile = new File(this.fileLocation + "/" + TfileName);
		// Three attempts are made in turn: renameTo, then Files.move replacing any existing
		// target, then copy and delete. Success is judged by the target existing afterwards.
		renB = this.file.renameTo(newFile);

		if (renB){
			Log.debug(this.getClass(), "Success rename");
			this.fileName = TfileName;
			this.file = new File(this.fileLocation + "/" + this.fileName);
		}
		else{
			Log.debug(this.getClass(), "Failed to rename...");
			Log.debug(this.getClass(),"Does a file  exist?: "+this.file.exists());
			Log.debug(this.getClass(),"Does a tmp already exist?: "+newFile.exists());
			Log.debug(this.getClass(),"Try Files.move");
			Path newpath = null;
			try {
				newpath = Files.move(this.file.toPath(),newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				Log.error(this.getClass(),"DataStream.renameExt Exception",e);
				Log.debug(this.getClass(), "Try Copy/Delete");
				Files.copy(this.file.toPath(),newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				this.file.delete();
			}

			// After the copy/delete path newpath is null, so existence is checked on the target
			// File.
			renB = Files.exists(newpath != null ? newpath : newFile.toPath());
			Log.debug(this.getClass(),"Did Files.move work: "+renB);
			if (renB){
				Log.debug(this.getClass(), "FilesMove success rename");
				this.fileName = TfileName;
				this.file = new File(this.fileLocation + "/" + this.fileName);
			}
		}
		return renB;
	}

	/**
	 * The new extension is inserted before the old one: "data.xml" with "xml" and "bak" becomes
	 * "data.bak.xml". Names shorter than oldExt return false.
	 */
	public boolean renameExt(String oldExt, String newExt) throws Exception {
		if (getFile() == null || this.fileName.length() < oldExt.length()) {
			return false;
		}
		String TfileName = this.getFile().getName();
		TfileName = this.fileName.substring(0, this.fileName.length() - oldExt.length()) + newExt + "." + oldExt;
		boolean renB = this.file.renameTo(new File(this.fileLocation + "/" + TfileName));
		if (renB) {
			this.fileName = TfileName;
			this.file = new File(this.fileLocation + "/" + this.fileName);
		}
		return renB;
	}

	/**
	 * In-memory data is first written to the target path. A pure file is renamed, with a
	 * copy/delete fallback when the target cannot be read afterwards.
	 */
	public boolean moveFile(String newLocation, String newFileName) throws Exception {
		Log.debug(this.getClass(), " moveFile() to " + newLocation + "/" + newFileName);
		File dFile = new File(newLocation);
		boolean returnB = false;
		if (!dFile.exists()) dFile.mkdirs();
		// A byte stream is written raw; a buffer goes through FileWriter, which uses the platform
		// default charset for the string returned by getAsString.
		if (this.getFile() == null && ((stringBuffer != null && stringBuffer.length() > 0) || (mStream != null && mStream.size() > 0))) {
			Log.debug(this.getClass(), " moveFile() write AsString to new file at " + newLocation + "/" + newFileName);
			file = new File(newLocation + "/" + newFileName);
			if (mStream != null && mStream.size() > 0) {
				try (FileOutputStream fos = new FileOutputStream(file)) {
					this.mStream.writeTo(fos);
				}
			} else {
				FileWriter fos = new FileWriter(file);
				try {
					fos.write(this.getAsString(encoding));
				} finally {
					try {
						if(fos != null) {
							fos.close();
							fos = null;
						}
					} catch (Exception e){
						Log.error(this.getClass(), e);
					}
				}
			}
			returnB = true;
		} else if (file != null && dataCollector != null) {
			//close the DataCollector before moving the file.
			dataCollector.close();
		}

		// getFile() stays null while the buffer or byte stream holds data, so after materializing
		// such data this branch is skipped and returnB keeps its true from the write.
		if (this.getFile() != null) {
			Log.debug(this.getClass(), " moveFile() trying file.renameTo() from " + this.getFile().getCanonicalFile() + " to new file at " + newLocation + "/" + newFileName);
			// The canonical path is captured before renameTo, so a symbolic link can later be
			// replaced by its target for the copy.
			File canonicalFile = this.getFile().getCanonicalFile();
			returnB = this.getFile().renameTo(new File(newLocation + "/" + newFileName));
			//renameTo may fail for symbolic links. Try copy and delete...
			if(!returnB) {
				//check if file is symbolic link
				Log.debug(getClass(), " moveFile() Check if file is symbolic link.");
				File tmpfile = new File(newLocation + "/" + newFileName);
				FileInputStream is = null;
				boolean canRead = true;
				//1st test if we can Read the file at the new path, it should exist if move is okay so if it is not it is probably a link not moved properly.
				try {
					is = new FileInputStream(tmpfile);
					is.read();
				} catch (Exception e) {
					canRead = false;
				} finally {
					if (is != null) {
						is.close();
						is = null;
					}
				}
				//2nd test if the move was a failure or it was a symbolic link left behind by the move.
				if (!canRead) {
					Log.debug(getClass(), " moveFile() try copy/delete.");
					try {
						// The unreadable target is removed, the link's target is copied to the new
						// path, and deleting the original path decides returnB.
						tmpfile.delete();
						tmpfile = file;
						this.setFile(canonicalFile);
						copyFile(newLocation + "/" + newFileName, null); //null encoding falls back to the stream's or the default encoding
						returnB = tmpfile.delete();
					} catch (Exception e) {
						Log.debug(getClass(), " moveFile() copy/delete failed " + e.getMessage());
						returnB = false;
					}
				}
			}
		} else if ("ENCODING_BYTES".equalsIgnoreCase(encoding)) {
			Log.debug(this.getClass(), " moveFile() write mStream to new file at " + newLocation + "/" + newFileName);
			//the old fashion way with bytes
			FileOutputStream os = null;
			InputStream io = null;
			try {
				if (mStream != null && mStream.size() > 0){
					io = new ByteArrayInputStream(mStream.toByteArray());
					byte[] bytes = new byte[1024*1024];
					int byteCount;
					os = new FileOutputStream(newLocation + "/" + newFileName);
					while ((byteCount = io.read(bytes, 0, bytes.length)) > -1) {
						os.write(bytes, 0, byteCount);
					}
					returnB = true;
				}
			} catch (Exception e) {
				Log.debug(this.getClass(), " moveFile() write mStream failed " + e.getMessage());
				returnB = false;
			} finally {
				if (io != null) {
					io.close();
					io = null;
				}
				if (os != null) {
					os.close();
					os = null;
				}
			}
		}
		Log.debug(this.getClass(), " moveFile() success=" + returnB);

		//if is UNC file and not null clean up the list
		if (returnB) {
			// For a UNC path (leading double backslash) the parent directory is listed once, and
			// any error is printed and ignored.
			if ((this.file != null) && (this.file.getAbsolutePath()).startsWith("\\\\")) {
				try {
					if (this.file != null && this.file.getParentFile() != null){
						this.file.getParentFile().list();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.file = new File(newLocation + "/" + newFileName);
		}
		// Location and name take the new values even when the move failed.
		this.fileLocation = newLocation;
		this.fileName = newFileName;

		return returnB;
	}

	/**
	 * Describes location and name, not content; a default instance prints "/".
	 */
	public String toString(){
		return this.fileLocation + "/" + this.fileName;
	}

	/**
	 * @return Returns the archiveTempFile.
	 */
	public boolean isArchiveTempFile() {
		// A database collector forces the flag off and stores that in the field, so it stays off.
		if (this.dataCollector != null && "DATABASE".equals(this.dataCollector.getDataType())) {
			this.archiveTempFile = false;
		}
		return archiveTempFile;
	}
	/**
	 * @param archiveTempFile The archiveTempFile to set.
	 */
	public void setArchiveTempFile(boolean archiveTempFile) {
		this.archiveTempFile = archiveTempFile;
	}

	/**
	 * Drops the handle without clearing location and name, so getFile can rebuild it from them.
	 */
	public void dirtyRemoveFile() {
		this.file = null;
	}

	public void dirtyAddFile(File f) {
		this.file = f;
	}

	/**
	 * Creates an empty stream on first access. An empty stream still leaves hasMStream false but
	 * wins the readers' "nothing else has data" case.
	 */
	public ByteArrayOutputStream getMStream() {
		if (this.mStream == null) {
			this.mStream = new ByteArrayOutputStream();
		}
		return this.mStream;
	}

	public void dirtyRemoveMStream() {
		this.mStream = null;
	}

	public void setMStream(ByteArrayOutputStream mStream) {
		this.mStream = mStream;
	}

	/**
	 * The file is deleted only when getFile() returns it, which it does not while the buffer holds
	 * data; the buffer itself is not cleared.
	 */
	public void delete() {
		//bothway delete for safe cleanup
		setMStream(null);
		if(this.getFile() != null) {
			this.getFile().delete();
			this.setFile(null);
		}
		setDataForSerialization(null);
	}

	/**
	 * Equality rests on location and name only. A non-DataStream argument fails the cast, which is
	 * caught and yields false.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;

		if (o == null)
			return false;

		try {
			DataStream that = (DataStream)o;

			if (fileLocation != null ? !fileLocation.equals(that.fileLocation) : that.fileLocation != null)
				return false;
			if (fileName != null ? fileName.equals(that.fileName) : that.fileName == null)
				return true;
			else return false;
		} catch (Throwable t) { return false; }
	}

	/**
	 * Hashes the same two fields equals compares, so equal instances share a hash.
	 */
	public int hashCode() {
		int result;
		result = (fileLocation != null ? fileLocation.hashCode() : 0);
		result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
		return result;
	}

	// Returns the contents of the file in a byte array.
	public static byte[] getDataFromFileAsByteArray(File file) throws IOException {
		if (file.exists()){
		    InputStream is = null;
		    try {
				is = new FileInputStream(file);

				// Get the size of the file
				long length = file.length();
				byte[] bytes = new byte[(int)length];

				// Read in the bytes
				int offset = 0;
				int numRead = 0;
				// Loops because a single read may fill only part of the array, and stops at end of
				// stream.
				while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
					offset += numRead;
				}

				// Ensure all the bytes have been read in
				if (offset < bytes.length) {
					throw new IOException(LocalizedText.encodeKey("ERR_READ_FILE_") + file.getName());
				}
				return bytes;
		    } catch (Exception e) {
				com.norsalor.util.log.Log.exception(DataStream.class, e);
			} finally {
				if (is != null) {
					is.close();
					is = null;
				}
		    }
		}
		return null;
	}

	public StringBuffer getStringBuffer() {
		return stringBuffer;
	}

	public void setStringBuffer(StringBuffer stringBuffer) {
		this.stringBuffer = stringBuffer;
	}

	public String getIsXmlFileCheckResult() {
		return isXmlFileCheckResult;
	}

	public void setIsXmlFileCheckResult(String isXmlFileCheckResult) {
		this.isXmlFileCheckResult = isXmlFileCheckResult;
	}

	/**
	 * Copies the first non-empty store: the byte stream and serialization bytes are duplicated,
	 * and the buffer is copied into a new StringBuffer. Otherwise the same File reference is
	 * shared. The collector, attributes and data type are not copied.
	 */
	public DataStream clone() {
		DataStream retVal = new DataStream();
		if (mStream != null && mStream.size() > 0) {
			try {
				retVal.setMStream((ByteArrayOutputStream)this.getAsOutputStream());
			} catch (Exception e) {
				;
			}
		} else if (stringBuffer != null && stringBuffer.length() > 0) {
			retVal.setStringBuffer(new StringBuffer(stringBuffer));
		} else if(dataForSerialization != null && dataForSerialization.length > 0) {
			retVal.setDataForSerialization(dataForSerialization.clone());
		} else {
			File tempfile = null;
            if (file == null && this.fileLocation.length() > 0) {
            	tempfile = new File(this.fileLocation + "/" + this.fileName);
            	if (!tempfile.exists()) {
                	tempfile = null;
            	}
            } else if (file != null) {
            	tempfile = new File(file.getPath() + "/" + file.getName());
            }
            retVal.setFile(file);
		}

		retVal.setEncoding(this.getEncoding());
		retVal.setArchiveTempFile(this.isArchiveTempFile());
		try {
			// Location and name are set after setFile, so they override what setFile derived from
			// a possibly null file.
			retVal.setFileLocation(this.getFileLocation());
		} catch (Exception e) {
			;
		}
		retVal.setFileName(this.getFileName());
		retVal.setIsXmlFileCheckResult(this.getIsXmlFileCheckResult());
		return retVal;
	}

	/**
	 * True only for a non-null stream with at least one byte.
	 */
	public boolean hasMStream() {
		return this.mStream != null && this.mStream.size() > 0;
	}

	public byte[] getDataForSerialization() {
		return dataForSerialization;
	}

	public void setDataForSerialization(byte[] dataForSerialization) {
		this.dataForSerialization = dataForSerialization;
	}

}
