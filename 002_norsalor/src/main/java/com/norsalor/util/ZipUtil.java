package com.norsalor.util;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.compressor.ZipCompressor;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	private String zEntryFilePath;

	/**
	 * Returns the name of the last entry processed, or "" when the zip has no entries; failures on
	 * single entries do not stop the loop.
	 */
	public String deflateZipFile(String fileName, String location) throws IOException {
		String retVal = "";
		ZipFile zip = new ZipFile(fileName);
		Enumeration<? extends ZipEntry> list = zip.entries();
		while (list.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) list.nextElement();
			retVal = entry.getName();
			Log.debug(this.getClass(), LocalizedText.getLocalizedString("FRG_PROCESSING_") + entry.getName());
			performExtraction(zip, entry.getName(), location);
		}
		zip.close();
		return retVal;
	}

	private void performExtraction(ZipFile zip, String entryName) {
		performExtraction(zip, entryName, null);
	}

	// extracts the entry into location, or into the working directory when no location is given
	public void performExtraction(ZipFile zip, String entryName, String location) {
		try {
			ZipEntry entry = zip.getEntry(entryName);
			Log.debug(this.getClass(), entryName + LocalizedText.getLocalizedString("_FRG_OPENED_") + entry);
			if (entry != null) {
				File baseDir;
				File target;
				if ((location == null || location.isEmpty())) {
					baseDir = new File(".");
					target = new File(entry.getName());
				} else {
					baseDir = new File(location);
					target = new File(location + "/" + entry.getName());
				}
				// Both paths are resolved canonically first, so an entry name such as ../x or an
				// absolute path that leads outside the base throws here.
				if (!isInsideDirectory(baseDir, target)) {
					throw new IOException("entry is outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					return;
				}
				InputStream entryStream = zip.getInputStream(entry);
				Log.debug(this.getClass(), LocalizedText.getLocalizedString("FRG_AFTER_GET_IN_STREAM_") + entry);
				try {
					target.getAbsoluteFile().getParentFile().mkdirs();
					FileOutputStream file = new FileOutputStream(target);
					try {
						byte[] buffer = new byte[1024];
						int bytesRead = 0;
						while ((bytesRead = entryStream.read(buffer)) != -1) {
							file.write(buffer, 0, bytesRead);
						}
						Log.debug(this.getClass(), entry.getName() + LocalizedText.getLocalizedString("_FRG_EXTRACTED"));
					}
					finally {
						file.close();
					}
				}
				finally {
					entryStream.close();
				}
			} else {
				Log.debug(this.getClass(), entryName + LocalizedText.getLocalizedString("_FRG_NOT_FOUND"));
			}
		}
		catch (Exception ex) {
			// Every failure, including an entry outside the base folder, is only logged, so
			// deflateZipFile carries on with the next entry.
			Log.debug(this.getClass(), LocalizedText.getLocalizedString("ZIP_UTIL_EXCEPTION_") + ex.getMessage());
		}
	}

	/**
	 * The base path gets a trailing separator so that a base of /data/out does not accept
	 * /data/outside/x; a target equal to the base itself is rejected too.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * @param pathToZipFile
	 * @return List<String>, <b>empty</b> list if no files
	 * @throws IOException
	 */
	public static List<String> getFilesInZip(String pathToZipFile) throws IOException {
		List<String> list = new ArrayList<String>();
		ZipFile zf = null;
		try {
			String zipEntryFilePath;
			zf = new ZipFile(pathToZipFile);
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) entries.nextElement();
				zipEntryFilePath = zipEntry.getName();
				// Names containing '$' are skipped, which leaves out nested classes;
				// "com/a/B.class" becomes "com.a.B", with 6 being the length of ".class".
				if (zipEntryFilePath.endsWith(".class") && zipEntryFilePath.indexOf("$") == -1) {
					zipEntryFilePath = zipEntryFilePath.replaceAll("/", ".");
					// remove the .class file extension
					list.add(zipEntryFilePath.substring(0, zipEntryFilePath.length() - 6));
				}

			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			Log.error(ZipUtil.class, " getFilesInZip() pathToZipFile=" + pathToZipFile + " error:" + ioe.getMessage());
		}
		finally {

			if (zf != null) {
				try {
					zf.close();
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}

		}

		return list;
	}

	public boolean doesFileExistInZip(String pathToZipFile, String fileToSearchFor) throws IOException {
		return doesFileExistInZip(pathToZipFile, fileToSearchFor, false);
	}

	/**
	 * The first matching entry wins; its full path is kept for getZipEntryPath, and a search with
	 * no match leaves the earlier value in place.
	 */
	public boolean doesFileExistInZip(String pathToZipFile, String fileToSearchFor, boolean useMakePathConsistant)
			throws IOException {

		boolean doesFileExist = false;
		char charToLookFor = '/';

		ZipFile zf = new ZipFile(pathToZipFile);
		Enumeration<? extends ZipEntry> entries = zf.entries();

		while (entries.hasMoreElements()) {
			ZipEntry ze = (ZipEntry) entries.nextElement();
			String zipEntryFilePath = ze.getName();
			String zipEntryFileName = getFileNameFromEntry(zipEntryFilePath);

			// A directory entry such as "a/" reduces to "/" and then to "", so it can only match
			// an empty search name.
			if (zipEntryFileName.charAt(0) == charToLookFor) {
				zipEntryFileName = zipEntryFileName.substring(1, zipEntryFileName.length());
			}

			if (useMakePathConsistant) {
				zipEntryFileName = FileUtil.makePathConsistant(zipEntryFileName);
			}

			if (fileToSearchFor.equals(zipEntryFileName)) {
				doesFileExist = true;
				this.setZipEntryPath(zipEntryFilePath);
				zf.close();
				return doesFileExist;
			}
		}

		zf.close();
		return doesFileExist;
	}

	private void setZipEntryPath(String zipEntry) {
		this.zEntryFilePath = zipEntry;
	}

	public String getZipEntryPath() {
		return zEntryFilePath;
	}

	/**
	 * Returns the text from the last '/' inclusive: "a/b/c.txt" gives "/c.txt", and a name with no
	 * '/' is returned whole. Callers strip the leading '/'.
	 */
	public String getFileNameFromEntry(String zipEntryFilePath) {
		char charToLookFor = '/';
		String retVal = zipEntryFilePath;

		int length = zipEntryFilePath.length();

		for (int i = length - 1; i >= 0; i--) {
			if (zipEntryFilePath.charAt(i) == charToLookFor) {
				retVal = zipEntryFilePath.substring(i, length);
				return retVal; // no need to keep looking
			}
		}

		return retVal;
	}

	/**
	 * Keys are source file paths and values are entry names. Entries are written in HashMap order,
	 * and a missing source file aborts the whole call after the partial zip is closed.
	 */
	public DataStream createZipFile(String zipName, HashMap<?, ?> files) throws IOException {
		int length;
		Iterator<?> keyIterator = null;
		Object key = null, value = null;
		String fileName = null, newFileName = null;

		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipName))) {
			Log.debug(this.getClass(), zipName + LocalizedText.getLocalizedString("_FRG_CREATED_"));
			byte[] buffer = new byte[1024];

			keyIterator = files.keySet().iterator();
			while (keyIterator.hasNext()) {
				key = keyIterator.next();
				value = files.get(key);
				fileName = key.toString();
				newFileName = value.toString();
				try (FileInputStream file = new FileInputStream(fileName)) {
					ZipEntry entry = new ZipEntry(newFileName);
					// Two keys mapping to the same entry name make putNextEntry throw, since
					// ZipOutputStream refuses duplicate entries.
					zip.putNextEntry(entry);
					Log.debug(this.getClass(), entry.getName() + LocalizedText.getLocalizedString("_FRG_ADDED"));
					while ((length = file.read(buffer)) != -1) {
						zip.write(buffer, 0, length);
					}
				}
			}
		}
		return (new DataStream(new File(zipName)));
	}

	/**
	 * Checks any dated zip files in the <b>dataHistory</b> folder for <b>fileName</b>
	 * and if so extract it from the zip and return it as a HashMap
	 * that contains two key-value entries, one for the path of the zip file
	 * containing the <b>fileName</b> and<br/>
	 * the other the with the <b>fileName</b> as a String
	 *
	 * @param fileName   String the path of the file to extract from a zip if it exists
	 * @param prefix     int integer length prefix of file name
	 * @param maxLength  long maximum length to return
	 * @param charset    Charset character set of file
	 * @return Map<String,String> or null if the <b>fileName</b>was not found
	 */
	public static Map<String, String> getFileFromZippedHistory(String fileName, int prefix, long maxLength,
			Charset charset) {

		Map<String, String> retMap = null;

		fileName = FileUtil.prefixFile(fileName, prefix);
		fileName = FileUtil.makePathConsistant(fileName);


		BridgeGateController bgc = BridgeGateController.getInstance();
		String historyDir = bgc.getDataHistoryRootDir();

		String[] fileNameSplits = fileName.split("/");

		// The parent directory of the file is expected to be named yyyyMMdd, so a path ending in
		// /yyyyMMdd/name yields that folder's date; a path with no '/' throws here.
		String archiveDateStr = fileNameSplits[fileNameSplits.length - 2]; // -2
		// to
		// adjust
		// for
		// the
		// file
		// name
		Date archiveDate = DateUtil.createDate(archiveDateStr, "yyyyMMdd");

		Calendar archiveCal = Calendar.getInstance();
		archiveCal.setTime(archiveDate);
		// look ahead the data retention period with a "5" appended to it,
		// so at least 5 days are searched even when the period is 0
		int period = Integer.parseInt(bgc.getDataRetentionPeriod() + "5");
		archiveCal.add(Calendar.DATE, period);

		ArrayList<File> allZipsList = FileUtil.getFileListing(new File(historyDir));

		for (File aZipFile : allZipsList) {

			try {
				// Zip names are expected to end in _yyyyMMdd.zip, so the date is the text after
				// the last '_'; a name that does not parse makes createDate fail, and the outer
				// catch skips that file.
				String[] zipFileNameSplits = aZipFile.getAbsolutePath().split("_");
				// bridgeGate-dataHistory-NA_yyyyMMdd.zip

				String zipFileDateStr = zipFileNameSplits[zipFileNameSplits.length - 1];
				if ( zipFileDateStr.endsWith(".zip") ) {
					zipFileDateStr = zipFileDateStr.substring(0, zipFileDateStr.indexOf(".zip"));
				}//if

				Date zipFileDate = DateUtil.createDate(zipFileDateStr, "yyyyMMdd");

				// The range is inclusive at both ends: zips dated on the archive day or on the
				// last look-ahead day are searched too.
				if ((zipFileDate.before(archiveDate) == false) && (zipFileDate.after(archiveCal.getTime()) == false)) {
					// then the zip file is in the date range for if the data
					// can exist in the zip file
					String fileAsString = null;
					try {
						fileAsString = getFileAsStringFromZip(aZipFile.getAbsolutePath(),
								fileNameSplits[fileNameSplits.length - 1], true, maxLength, charset);
					}
					catch (Throwable th) {

						// Any failure of the plain read, including a missing or unreadable zip,
						// falls back to the password read when a password is set.
						String dataHistoryZipPwd = bgc.getDataHistoryZipPwd();

						if ((dataHistoryZipPwd != null) && (fileName != null) && (fileName.isEmpty() == false)) {
							// then try again but use password this time
							ZipCompressor zipCompressor = new ZipCompressor();
							fileAsString = zipCompressor.getFileAsString(aZipFile.getAbsolutePath(), fileName, dataHistoryZipPwd);
						}
					}//try

					// Empty content counts as not found, so the search moves on to the next zip in
					// listing order; the first zip with content wins.
					if ((fileAsString != null) && (fileAsString.isEmpty() == false)) {
						retMap = new HashMap<String, String>(2);
						retMap.put("FILE", fileAsString);
						retMap.put("ZIP_FILE_PATH", aZipFile.getAbsolutePath());
						break;
					}//if
				}//if
			}
			catch (Throwable th) {
				th.printStackTrace();
			}//try
		}


		return retMap;
	}

	/**
	 * @param pathToZipFile
	 * @param fileToSearchFor
	 * @param useMakePathConsistant
	 * @return String, an <b>empty</b> String if the <b>fileToSearchFor</b> is not found
	 * @throws IOException
	 */
	public static String getFileAsStringFromZip(String pathToZipFile, String fileToSearchFor,
			boolean useMakePathConsistant, long maxLength, Charset charset) throws IOException {

		String retVal = "";

		ZipUtil zu = new ZipUtil();
		char charToLookFor = '/';


		ZipFile zf = new ZipFile(pathToZipFile);
		try {
			String zipEntryFilePath;
			Enumeration<? extends ZipEntry> entries = zf.entries();
			String zipEntryFileName;
			boolean foundit = false;

			while (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) entries.nextElement();

				zipEntryFilePath = ze.getName();
				zipEntryFileName = zu.getFileNameFromEntry(zipEntryFilePath);

				if (zipEntryFileName.charAt(0) == charToLookFor) {
					zipEntryFileName = zipEntryFileName.substring(1, zipEntryFileName.length());
				}

				String compareZipEntryFileName = zipEntryFileName;
				if (useMakePathConsistant) {
					compareZipEntryFileName = FileUtil.makePathConsistant(compareZipEntryFileName);
				}

				if (fileToSearchFor.equals(compareZipEntryFileName)) {

					byte[] bytes = null;
					InputStream entryInputStream = null;
					ZipEntry entry = null;
					try {
						entry = zf.getEntry(zipEntryFilePath);
						Log.debug(ZipUtil.class,
								zipEntryFileName + LocalizedText.getLocalizedString("_FRG_OPENED_") + entry);
						if (entry != null) {
							entryInputStream = zf.getInputStream(entry);
							if (entryInputStream != null) {
								bytes = FileUtil.readStreamAsBytes(entryInputStream, maxLength);
								// Empty entry content leaves foundit false, so a later entry with
								// the same bare name can still be tried.
								if ((bytes != null) && (bytes.length > 0)) {
									retVal = new String(bytes, charset);
									foundit = true;
								}
							}//if( entryInputStream )
							Log.debug(ZipUtil.class,
									LocalizedText.getLocalizedString("FRG_AFTER_GET_IN_STREAM_") + entry);
						} else {
							Log.debug(ZipUtil.class, zipEntryFileName + LocalizedText.getLocalizedString("_FRG_NOT_FOUND"));
						}
					}
					catch (Exception ex) {
						Log.debug(ZipUtil.class, LocalizedText.getLocalizedString("ZIP_UTIL_EXCEPTION_") + ex.getMessage());
						throw ex;
					}
					finally {
						if (entryInputStream != null) {
							entryInputStream.close();
						}
					}

					if (foundit) {
						// stop searching, we are done
						break;
					}


				}// if

			}// while
		}
		catch (Exception ex) {
			Log.debug(ZipUtil.class, LocalizedText.getLocalizedString("ZIP_UTIL_EXCEPTION_") + ex.getMessage());
			throw ex;
		}
		finally {
			if (zf != null) {
				zf.close();
			}
		}

		return retVal;
	}

	/**
	 * Checks any dated zip files in the <b>dataHistory</b> folder for <b>fileName</b>
	 * and if so extract it from the zip and return it as a byte[]
	 *
	 * @param file File the absolute path of the file to extract from a zip if it exists
	 * @return byte[] extracted file or null if the <b>fileName</b>was not found
	 */
	public static byte[] getFileAsBytesFromZippedHistory(File file) {

		byte[] retVal = null;

		String fileName = file.getAbsolutePath();
		fileName = FileUtil.makePathConsistant(fileName);


		BridgeGateController bgc = BridgeGateController.getInstance();
		String historyDir = bgc.getDataHistoryRootDir();

		String[] fileNameSplits = fileName.split("/");

		// Same rule as the string variant: the parent directory of the file must be named
		// yyyyMMdd.
		String archiveDateStr = fileNameSplits[fileNameSplits.length - 2]; // -2
		// to
		// adjust
		// for
		// the
		// file
		// name
		Date archiveDate = DateUtil.createDate(archiveDateStr, "yyyyMMdd");

		Calendar archiveCal = Calendar.getInstance();
		archiveCal.setTime(archiveDate);
		// look ahead the data retention period with a "5" appended to it,
		// so at least 5 days are searched even when the period is 0
		int period = Integer.parseInt(bgc.getDataRetentionPeriod() + "5");
		archiveCal.add(Calendar.DATE, period);

		ArrayList<File> allZipsList = FileUtil.getFileListing(new File(historyDir));

		for (File aZipFile : allZipsList) {

			try {
				// Unlike the string variant, the date here is the second-to-last '_' segment,
				// parsed as yy-MM-dd, so the two methods expect differently named zips.
				String[] zipFileNameSplits = aZipFile.getAbsolutePath().split("_");

				String zipFileDateStr = zipFileNameSplits[zipFileNameSplits.length - 2];

				Date zipFileDate = DateUtil.createDate(zipFileDateStr, "yy-MM-dd");

				if ((zipFileDate.before(archiveDate) == false) && (zipFileDate.after(archiveCal.getTime()) == false)) {
					// then the zip file is in the date range for if the data
					// can exist in the zip file
					try {
						retVal = getFileAsBytesFromZip(aZipFile.getAbsolutePath(), fileNameSplits[fileNameSplits.length - 1], true);
					}
					catch (Throwable th) {

						String dataHistoryZipPwd = bgc.getDataHistoryZipPwd();

						if ((dataHistoryZipPwd != null) && (fileName != null) && (fileName.isEmpty() == false)) {
							// then try again but use password this time
							ZipCompressor zipCompressor = new ZipCompressor();
							retVal = zipCompressor.getFileAsBytes(aZipFile.getAbsolutePath(), fileName, dataHistoryZipPwd);
						}
					}//try

					// A null or empty result keeps the search going; retVal may still hold an
					// empty array from the last zip tried.
					if ((retVal != null) && (retVal.length > 0)) {
						break;
					}
				}
			}
			catch (Throwable th) {
				th.printStackTrace();
			}//try
		}


		return retVal;
	}

	/**
	 * @param pathToZipFile
	 * @param fileToSearchFor
	 * @param useMakePathConsistant
	 * @return byte[], null if the <b>fileToSearchFor</b> is not found
	 * @throws IOException
	 */
	public static byte[] getFileAsBytesFromZip(String pathToZipFile, String fileToSearchFor, boolean useMakePathConsistant) throws IOException {

		byte[] retVal = null;

		ZipUtil zu = new ZipUtil();
		char charToLookFor = '/';


		ZipFile zf = new ZipFile(pathToZipFile);
		try {
			String zipEntryFilePath;
			Enumeration<? extends ZipEntry> entries = zf.entries();
			String zipEntryFileName;
			boolean foundit = false;

			while (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) entries.nextElement();

				zipEntryFilePath = ze.getName();
				zipEntryFileName = zu.getFileNameFromEntry(zipEntryFilePath);

				if (zipEntryFileName.charAt(0) == charToLookFor) {
					zipEntryFileName = zipEntryFileName.substring(1, zipEntryFileName.length());
				}

				String compareZipEntryFileName = zipEntryFileName;
				if (useMakePathConsistant) {
					compareZipEntryFileName = FileUtil.makePathConsistant(compareZipEntryFileName);
				}

				if (fileToSearchFor.equals(compareZipEntryFileName)) {

					InputStream entryInputStream = null;
					ZipEntry entry = null;
					try {
						entry = zf.getEntry(zipEntryFilePath);
						Log.debug(ZipUtil.class,
								zipEntryFileName + LocalizedText.getLocalizedString("_FRG_OPENED_") + entry);
						if (entry != null) {
							entryInputStream = zf.getInputStream(entry);
							if (entryInputStream != null) {
								retVal = FileUtil.readStreamAsBytes(entryInputStream, -1);
								if ((retVal != null) && (retVal.length > 0)) {
									foundit = true;
								}
							}//if( entryInputStream )
							Log.debug(ZipUtil.class,
									LocalizedText.getLocalizedString("FRG_AFTER_GET_IN_STREAM_") + entry);
						} else {
							Log.debug(ZipUtil.class, zipEntryFileName + LocalizedText.getLocalizedString("_FRG_NOT_FOUND"));
						}
					}
					catch (Exception ex) {
						Log.debug(ZipUtil.class, LocalizedText.getLocalizedString("ZIP_UTIL_EXCEPTION_") + ex.getMessage());
						throw ex;
					}
					finally {
						if (entryInputStream != null) {
							entryInputStream.close();
						}
					}


					if (foundit) {
						// stop searching, we are done
						break;
					}


				}

			}// while
		}
		catch (Exception ex) {
			Log.debug(ZipUtil.class, LocalizedText.getLocalizedString("ZIP_UTIL_EXCEPTION_") + ex.getMessage());
			throw ex;
		}
		finally {
			if (zf != null) {
				zf.close();
			}
		}

		return retVal;
	}

	/**
	 * @param  data - String
	 * @return compressed data
	 *
	 */
	public static byte[] compressZLib(String data) {
		byte[] input = null;
		try {
			input = (data != null) ? data.getBytes("UTF-8") : null;
		}
		catch (UnsupportedEncodingException e) {
			Log.error(ZipUtil.class, " compressZLib() Exception getting bytes: " , e);
		}

		return compressZLib(input);
	} // compressZLib( data )

	/**
	 * @param  data - byte[]
	 * @return compressed data
	 *
	 */
	public static byte[] compressZLib(byte[] data) {
		byte[] output = null;
		// Null input gives null output; an empty array still gives a valid compressed empty
		// stream.
		if( data != null ) {
			Log.debug(ZipUtil.class, "Original: "+ (data != null ? ( data.length / 1024 + " Kb") : " 0Kb") );
			Deflater deflater = null;
			try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length)){
				deflater = new Deflater();
				deflater.setLevel(Deflater.DEFAULT_COMPRESSION);
				deflater.setInput(data);
				// finish() must come before the loop, otherwise finished() never turns true and
				// deflate keeps returning 0.
				deflater.finish();
				byte[] buffer = new byte[1024];
				while ((!deflater.finished())) {
					int count = deflater.deflate(buffer); // number of compressed bytes written to buffer
					outputStream.write(buffer, 0, count);
				} // while
				output = outputStream.toByteArray();
				Log.debug(ZipUtil.class, "Compressed: "+ (output != null ? ( output.length / 1024 + " Kb") : " 0Kb") );
			}
			catch (Throwable th) {
				Log.error(ZipUtil.class, " compressZLib() Throwable compressing data: " , th);
			}
			finally {
				if( deflater != null ) {
					// end() frees the native zlib memory held outside the Java heap.
					deflater.end();
				}
			}
		} // if
		return output;
	} // compressZLib

	/**
	 * @param  data - String
	 * @return compressed data formatted to compress in the same way as mysql compress
	 *
	 */
	public static byte[] compressMySQL(String data) {
		byte[] input = null;
		try {
			input = (data != null) ? data.getBytes("UTF-8") : null;
		}
		catch (UnsupportedEncodingException e) {
			Log.error(ZipUtil.class, " compressMySQL() Exception getting bytes: " , e);
		}

		return compressMySQL(input);
	} // compressMySQL( data )

	/**
	 * Compresses data in the layout of mysql compress(): the uncompressed length
	 * as 4 little-endian bytes followed by the zlib compressed data.
	 *
	 * @param  data - byte[]
	 * @return compressed data
	 */
	public static byte[] compressMySQL(byte[] data) {
		byte[] result = null;
		if( data != null ) {
			// needed to support mySQLs compress([blob] data) function
			byte[] lengthBeforeCompression = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array();

			try (ByteArrayOutputStream resultStream = new ByteArrayOutputStream(data.length)) {
				resultStream.write(lengthBeforeCompression);
				// If compressZLib returns null this write throws, and the catch makes the whole
				// result null.
				resultStream.write(compressZLib(data));
				result = resultStream.toByteArray();
			}
			catch (Exception e) {
				Log.error(ZipUtil.class, " compressMySQL() Exception compressing data: " , e);
			}
		}
		return result;
	}

	/**
	 * @param  data - byte[]
	 * @return decompressed data
	 */
	public static byte[] decompressZLib(byte[] data) {
		byte[] output = null;
		if( data != null ) {
			Log.debug(ZipUtil.class, "Original: "+ ( data != null ? ( data.length / 1024 + " Kb") : " 0Kb") );
			Inflater inflater = null;
			try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length)){
				inflater = new Inflater();
				inflater.setInput(data);
				byte[] buffer = new byte[1024];
				while ((!inflater.finished())) {
					try {
						int count = inflater.inflate(buffer);
						outputStream.write(buffer, 0, count);
						// truncated or dictionary-bound input can make no further progress
						if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
							break;
						}
					}
					catch( DataFormatException dfe) {
						Log.error(ZipUtil.class, " compressZLib() Error calling inflate(buffer): " + dfe.getMessage() + " origial data=" +
								data);
						// On corrupt input the bytes inflated so far are still returned.
						break;
					}
				} // while
				output = outputStream.toByteArray();
				Log.debug(ZipUtil.class, "DeCompressed: "+ (output != null ? ( output.length / 1024 + " Kb") : " 0Kb"));
			}
			catch( Exception e) {
				Log.error(ZipUtil.class, " compressZLib() Exception decompressing data: " , e);
			}
			finally {
				if( inflater != null ) {
					inflater.end();
				}
			}
		} // if
		return output;
	} // decompressZLib

	/**
	 *
	 * @param input byte[] compressed data
	 * @return String representation of uncompressed data from
	 */
	public static String decompressZLibAsString(byte[] input) {
		String result = null;
		try {
			// Empty input is treated like null and yields null instead of an empty string.
			result = (input != null && input.length > 0) ? new String(decompressZLib(input), "UTF-8") : null;
		}
		catch (UnsupportedEncodingException e) {
			Log.error(ZipUtil.class, " decompressZLibAsString() Exception getting bytes: " , e);
		}
		return result;
	}

	/**
	 *
	 * @param input byte[] compressed data using same algorithm as mysql compress([mediumblob] data)
	 * @return decompressed data
	 */
	public static byte[] decompressSQL(byte[] input) {
		byte[] data = null;
		try {
			// Drops the 4-byte length header written by compressMySQL; input shorter than 4 bytes,
			// or null, is logged and ends as a null result.
			data = Arrays.copyOfRange(input, 4, input.length);
		}
		catch( Exception e ) {
			Log.error(ZipUtil.class, " decompressSQL() Exception copying array: " , e);
		}

		return decompressZLib(data);
	}

	/**
	 *
	 * @param input byte[] compressed data using same algorithm as mysql compress([mediumblob] data)
	 * @return String representation of uncompressed data
	 */
	public static String decompressSQLAsString(byte[] input) {
		String result = null;
		try {
			result = (input != null && input.length > 0) ? new String(decompressSQL(input), "UTF-8") : null;
		}
		catch (UnsupportedEncodingException e) {
			Log.error(ZipUtil.class, " decompressSQLAsString() Exception getting bytes: " , e);
		}
		return result;
	}
}
