/*
 * Encrypts or decrypts the file behind a DataStream with the scheme named by type, compared
 * case-insensitively: PGP, GPG, JCE or TecSec, the last handled by CKM. A null type, or any other
 * name, returns the stream unchanged. Each branch passes a file path to the matching crypto class
 * and wraps the file it returns in a new DataStream, which the caller must use in place of the one
 * it passed in. Apart from TecSec decryption, failures are rethrown as BridgeGateException whose
 * text begins with an encoded decrypt or encrypt error key. The workflow session goes to PGP, GPG
 * and CKM, but not to JCE.
 */
package com.norsalor.bridgegate.security;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.crypto.CKM;
import com.norsalor.crypto.GPG;
import com.norsalor.crypto.JCE;
import com.norsalor.crypto.PGP;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;

public class BGSecurityManager {

	/**
	 * The constructor always overwrites this default; null is allowed and turns both encrypt and
	 * decrypt into no-ops.
	 */
	private String type = "";
	WFSession wfSession = null;
	
	public BGSecurityManager( String type, WFSession sess) {
		this.type = type;
		this.wfSession = sess;
	}

	/**
	 * key is required by every scheme; UserIDKey is used only by TecSec, and logBuffer and
	 * errBuffer only by PGP and GPG.
	 */
	public DataStream decrypt(String key,DataStream dataStream,String UserIDKey,StringBuffer logBuffer,StringBuffer errBuffer) throws Exception {
		if (this.type == null) {
			return dataStream;
		}
		
		if (this.type.equalsIgnoreCase("PGP")) { // PGP technology

			File file = null;
			// This check sits outside the try, so its exception carries only the passphrase key
			// and is not rewrapped.
			if (key == null || key.length() == 0) {
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_UNABLE_DECRYPT_NO_PASSPHRASE"));
			}

			try {
				PGP pgp = new PGP(this.wfSession);
				// The input stream is closed before its file is read by path, whether or not
				// decryption then succeeds.
				dataStream.close();
				file = pgp.decrypt(dataStream.getFileAbsolutePath(), key,"",logBuffer,errBuffer);
				dataStream = new DataStream(file);
			} catch (Exception e) {
				// For example, a cause message "bad passphrase" yields the ERR_DECRYPT_DATA_ key
				// followed by "bad passphrase"; a null message, or the literal text "null", gets
				// the ERR_BG_SYS key instead.
				String exMsg = e.getMessage();
				String bgeMsg = LocalizedText.encodeKey("ERR_DECRYPT_DATA_");
				if (exMsg != null && !exMsg.equals("null")){
					bgeMsg += exMsg;
				} else {
					bgeMsg += LocalizedText.encodeKey("ERR_BG_SYS");
				}
				throw new BridgeGateException(bgeMsg,e);
			}
		} else if (this.type.equalsIgnoreCase("GPG")) {

			File file = null;
			if (key == null || key.length() == 0) {
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_UNABLE_DECRYPT_NO_PASSPHRASE"));
			}

			try {
				GPG gpg = new GPG(this.wfSession);
				dataStream.close();
				file = gpg.decrypt(dataStream.getFileAbsolutePath(), key,"",logBuffer,errBuffer);
				dataStream = new DataStream(file);
			} catch (Exception e) {
				String exMsg = e.getMessage();
				String bgeMsg = LocalizedText.encodeKey("ERR_DECRYPT_DATA_");
				if (exMsg != null && !exMsg.equals("null")){
					bgeMsg += exMsg;
				} else {
					bgeMsg += LocalizedText.encodeKey("ERR_BG_SYS");
				}
				throw new BridgeGateException(bgeMsg,e);
			}
		} else if (this.type.equalsIgnoreCase("JCE")) { // JCE technology

			File file = null;
			if (key == null || key.length() == 0) {
				// Unlike PGP and GPG, JCE and TecSec report a missing key rather than a missing
				// passphrase.
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_UNABLE_DECRYPT_NO_KEY"));
			}

			try {
				JCE jce = new JCE();
				dataStream.close();
				String fileName = dataStream.getFileName();
				// The move result is only logged; decryption continues from location plus name
				// even when the move fails.
				boolean moved = dataStream.moveFile(dataStream.getFileLocation(),fileName);
				if (!moved) {
	        		Log.debug(getClass()," Failed dataStream.movedFile: " + dataStream.getFileLocation() + " / " + fileName);
	        	} else {
	        		Log.debug(getClass()," Success dataStream.movedFile: " + dataStream.getFileLocation() + " / " + fileName);
	        	}
				// Builds the path from location and name instead of getFileAbsolutePath.
				file = jce.decrypt(dataStream.getFileLocation() + "/" + fileName, key,null);
				dataStream = new DataStream(file);
			} catch (Exception e) {
				String exMsg = e.getMessage();
				String bgeMsg = LocalizedText.encodeKey("ERR_DECRYPT_DATA_");
				if (exMsg != null && !exMsg.equals("null")){
					bgeMsg += exMsg;
				} else {
					bgeMsg += LocalizedText.encodeKey("ERR_BG_SYS");
				}
				throw new BridgeGateException(bgeMsg,e);
			}
		} else if (this.type.equalsIgnoreCase("TecSec")) { // Tecsec technology
			// This branch has no try, so CKM exceptions reach the caller unwrapped.
			File file = null;
			if (key == null || key.length() == 0) { throw new BridgeGateException(LocalizedText.encodeKey("ERR_UNABLE_DECRYPT_NO_KEY")); }
			CKM ckm = new CKM(this.wfSession);
			Log.debug(getClass(),LocalizedText.getLocalizedString("FRG_GETDATALOC") + dataStream.getFileLocation());
			Log.debug(getClass(),LocalizedText.getLocalizedString("FRG_GETFILENAME") + dataStream.getFileName());
			dataStream.close();
			// TecSec needs both the user id key and the key.
			file = ckm.decrypt(dataStream.getFileLocation() + "/" + dataStream.getFileName(), UserIDKey, key);
			Log.debug(getClass(),LocalizedText.getLocalizedString("_FILE_") + file.toString());
			dataStream = new DataStream(file);
			Log.debug(getClass(),LocalizedText.getLocalizedString("FRG_GETDATALOC") + dataStream.getFileLocation());
			Log.debug(getClass(),LocalizedText.getLocalizedString("FRG_GETFILENAME") + dataStream.getFileName());
			Log.debug(getClass(),LocalizedText.getLocalizedString("FRG_GETFILELOC") + dataStream.getFileLocation());
			Log.debug(getClass(),LocalizedText.getLocalizedString("FRG_GETABSOLPATH") + file.getAbsolutePath());
			Log.debug(getClass(),LocalizedText.getLocalizedString("USERIDKEY") + UserIDKey);
		}
		return dataStream;
	}

	/**
	 * PGP and GPG ignore key and use UserIdKey, additionalParams and filenameWithinEnc; JCE uses
	 * key, and TecSec uses UserIdKey and key. Unlike decrypt, the input stream is not closed here.
	 */
	public DataStream encrypt(String key,String UserIdKey,DataStream dataStream,
			StringBuffer logBuffer,StringBuffer errBuffer,String additionalParams, String filenameWithinEnc) throws Exception {
		if (this.type == null) {
			return dataStream;
		}

		if (this.type.equalsIgnoreCase("PGP")) { // PGP technology

			try {
				PGP pgp = new PGP(this.wfSession);
				// When the data exists only in memory, it is first written to a temporary file so
				// that PGP or GPG has a path to read; that file is deleted after encrypt returns.
				boolean forceDotDatFile = checkForceDotDatFile(dataStream);

				File encryptedFile = pgp.encrypt(dataStream.getFileAbsolutePath(), UserIdKey, "", logBuffer, errBuffer, additionalParams, filenameWithinEnc );
				if (forceDotDatFile) cleanupForcedDotDatFile(dataStream);
				dataStream = new DataStream(encryptedFile);

			} catch (Exception e) {
				String exMsg = e.getMessage();
				String bgeMsg = LocalizedText.encodeKey("ERR_ENCRYPT_DATA_");
				if (exMsg != null && !exMsg.equals("null")){
					bgeMsg += exMsg;
				} else {
					bgeMsg += LocalizedText.encodeKey("ERR_BG_SYS");
				}
				throw new BridgeGateException(bgeMsg,e);
			}
		} else if (this.type.equalsIgnoreCase("GPG")) { // GPG technology

			try {
				GPG gpg = new GPG(this.wfSession);
				boolean forceDotDatFile = checkForceDotDatFile(dataStream);

				File encryptedFile = gpg.encrypt(dataStream.getFileAbsolutePath(), UserIdKey, "", logBuffer, errBuffer, additionalParams, filenameWithinEnc );
				if (forceDotDatFile) cleanupForcedDotDatFile(dataStream);
				dataStream = new DataStream(encryptedFile);

			} catch (Exception e) {
				String exMsg = e.getMessage();
				String bgeMsg = LocalizedText.encodeKey("ERR_ENCRYPT_DATA_");
				if (exMsg != null && !exMsg.equals("null")){
					bgeMsg += exMsg;
				} else {
					bgeMsg += LocalizedText.encodeKey("ERR_BG_SYS");
				}
				throw new BridgeGateException(bgeMsg,e);
			}
		} else if (this.type.equalsIgnoreCase("JCE")) { // JCE technology

			if (key == null || key.length() == 0) {
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_UNABLE_ENCRYPT_NO_KEY"));
			}
			try {
				JCE jce = new JCE();
				InputStream dataIn = null;
				File dsFile = dataStream.getFile(true);

				// no backing file: encrypt from the in-memory data
				if((dsFile == null || !(dsFile.exists())) && dataStream.getDataStreamSize() > 0) {
					dataIn = new BufferedInputStream(dataStream.getAsInputStream());
				}
				// dataIn stays null when a backing file exists or the stream is empty; JCE
				// receives both the path and dataIn.
				File encryptedFile = jce.encrypt(dataStream.getFileLocation() + "/" + dataStream.getFileName(), key,null, dataIn);

				dataStream = new DataStream(encryptedFile);

			} catch (Exception e) {
				String exMsg = e.getMessage();
				String bgeMsg = LocalizedText.encodeKey("ERR_ENCRYPT_DATA_");
				if (exMsg != null && !exMsg.equals("null")){
					bgeMsg += exMsg;
				} else {
					bgeMsg += LocalizedText.encodeKey("ERR_BG_SYS");
				}
				throw new BridgeGateException(bgeMsg,e);
			}
		} else if (this.type.equalsIgnoreCase("TecSec"))
		{
			if (key == null || key.length() == 0) {
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_UNABLE_ENCRYPT_NO_KEY"));
			}
			try {
				CKM ckm = new CKM(this.wfSession);
				File encryptedFile = ckm.encrypt(dataStream.getFileLocation() + "/" + dataStream.getFileName(), UserIdKey, key);
				dataStream = new DataStream(encryptedFile);

			} catch (Exception e) {
				// Unlike the other branches, this appends the cause's message as is, with no
				// ERR_BG_SYS fallback.
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_ENCRYPT_DATA_") + e.getMessage(),e);
			}
		}
		return dataStream;
	}

	/**
	 * Returns true only for a non-null stream that has no existing backing file but holds data. It
	 * writes that data to location/name using the stream's encoding. If copyFile throws, the flag
	 * is already true, so true is returned and the error is only logged at debug level.
	 */
	public boolean checkForceDotDatFile(DataStream dataStream) {
		boolean forceDotDatFile = false;
		String tempFile = "";
		try {
			if (dataStream != null) {
				tempFile = dataStream.getFileLocation() + "/" + dataStream.getFileName();
				File dsFile = dataStream.getFile(true);
				if ((dsFile == null || !(dsFile.exists())) && dataStream.getDataStreamSize() > 0) {
					forceDotDatFile = true;
					dataStream.copyFile(tempFile, dataStream.getEncoding());
				}
			}
		} catch (Exception e) {
			Log.debug(getClass(), "checkForceDotDatFile() error creating temp file:" + tempFile, e);
		}

		return forceDotDatFile;
	}

	/**
	 * Deletes whatever file getFile(true) returns, so call it only after checkForceDotDatFile
	 * returned true. A failed delete is retried at JVM exit, and errors are only logged.
	 */
	public void cleanupForcedDotDatFile(DataStream dataStream) {
		String tempFile = "";
		try {
				if (dataStream != null) {
					tempFile = dataStream.getFileLocation() + "/" + dataStream.getFileName();
					File tmpDotDatFile = dataStream.getFile(true);
					if (!tmpDotDatFile.delete()) {
						tmpDotDatFile.deleteOnExit();
					}
				}
		} catch (Exception e) {
			Log.debug(getClass(),"cleanupForcedDotDatFile() error deleting temp file:" + tempFile, e);
		}
	}
}
