/*
 * Moves files between the workflow and a remote server over plain FTP, FTPS or SFTP, choosing the
 * transport on each call from the SSL and SSH attributes. A read lists the remote directory and
 * skips entries already in the session's processed-file set for this item. It downloads the first
 * remaining file to a local proxy file, deletes it remotely unless told not to, and publishes the
 * file's details as session variables. A write uploads the data stream under FILENAME. The FTP
 * connection and the SFTP session are cached in transient fields and reused while open.
 * closeConnection keeps them in batch mode unless forced, and a read force-closes once no files
 * remain.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.connection.FTPConnection;
import com.norsalor.bridgegate.connection.SSLFTPConnection;
import com.norsalor.bridgegate.connection.SSLSessionReuseFTPConnection;
import com.norsalor.bridgegate.data.Either;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

/**
 * Gets files from and puts files on a remote FTP server (FTPS when SSL is "TRUE", with the
 * connection strategy SSL_STRATEGY and SSL session reuse when SSL_SESSION_REUSE is "TRUE"; SFTP
 * when SSH is "TRUE", logging in with the password or the private key file KEY).
 * Reading takes one file per call: the first file under FILE_LOCATION matching FILENAMEMASK that
 * this item has not picked up yet; it is deleted on the server unless DELETE is "FALSE". Writing
 * puts the data as FILENAME into FILE_LOCATION. With BATCH_MODE "TRUE" the connection stays open
 * between files.
 */
public class FTPAdapter extends AdapterBase implements IAdapter {
	private static final long serialVersionUID = 1L;

	/**
	 * Exactly the variables readDataFromAdapter sets; OUT_VARS lists those writeDataToAdapter
	 * sets.
	 */
	private static final List<String> IN_VARS = Arrays.asList("DATA_FOUND", "DATA_SIZE", "FILENAME", "FILE_LOCATION",
			"FILE_DATE", "REMAINING_FILES");
	private static final List<String> OUT_VARS = Arrays.asList("DATA_SIZE", "FILENAME", "FILE_LOCATION");

	/**
	 * Transient, so a deserialized or fresh adapter holds null here and open() or openSftp()
	 * builds a new connection on first use.
	 */
	private transient FTPConnection connection;
	private transient Sftp sftp;

	@Override
	public String getAdapterType() {
		return "FTP";
	}

	/**
	 * The raw attribute value goes in untrimmed and may be null, so callers such as location() and
	 * readDataFromAdapter check for blank themselves.
	 */
	private String attr(String name) {
		return expandWithSessionVars(wfItem.getId(), (String) attributeMap.get(name), name);
	}

	private boolean isBatch() {
		return "TRUE".equalsIgnoreCase((String) attributeMap.get("BATCH_MODE"));
	}

	/** An open connection configured from the adapter attributes. */
	private FTPConnection open() throws Exception {
		// In batch mode a still-open connection is returned as is, without being configured again
		// from the attributes.
		if (connection != null && connection.isOpen()) {
			return connection;
		}
		FTPConnection conn;
		if ("TRUE".equalsIgnoreCase((String) attributeMap.get("SSL"))) {
			// Both FTPS variants get the strategy from SSL_STRATEGY; SSL_SESSION_REUSE only
			// decides which class is built.
			conn = "TRUE".equalsIgnoreCase((String) attributeMap.get("SSL_SESSION_REUSE")) ? new SSLSessionReuseFTPConnection() : new SSLFTPConnection();
			conn.setConnectionStrategy(attr("SSL_STRATEGY"));
			conn.setSsl("TRUE");
		} else {
			conn = new FTPConnection();
		}
		conn.setAdapter(this);
		conn.setWorkFlowItem(wfItem);
		conn.setId(wfItem.getId());
		conn.setHost(FileUtil.trimCRLFWhiteSpace(attr("CONNECTIONSTRING")));
		conn.setUser(attr("USERNAME"));
		conn.setPassword(attr("PASSWORD"));
		conn.setAccount(attr("ACCOUNT"));
		// PASSIVE_MODE and ASCII are passed as stored, without session-variable expansion.
		conn.setPasv((String) attributeMap.get("PASSIVE_MODE"));
		conn.setAscii((String) attributeMap.get("ASCII"));
		conn.setDir(location());
		conn.setFileMask(attr("FILENAMEMASK"));
		conn.createClient();
		conn.connect();
		// The field is set only after connect returns, so a failed connect does not replace the
		// cached connection.
		connection = conn;
		return conn;
	}

	/**
	 * An unset or blank FILE_LOCATION becomes ".", the server's current directory. Later code
	 * builds remote paths as dir + "/" + name, so "." gives "./name".
	 */
	private String location() {
		String dir = attr("FILE_LOCATION");
		if (dir == null || dir.trim().isEmpty()) {
			return ".";
		}
		return FileUtil.trimCRLFWhiteSpace(FileUtil.makePathConsistant(dir));
	}

	private boolean isSsh() {
		return "TRUE".equalsIgnoreCase((String) attributeMap.get("SSH"));
	}

	/** An open SFTP session configured from the adapter attributes (KEY is a private key file). */
	private Sftp openSftp() throws Exception {
		// A new session is built when none is cached or its channel is no longer connected.
		if (sftp == null || !sftp.channel.isConnected()) {
			sftp = new Sftp(FileUtil.trimCRLFWhiteSpace(attr("CONNECTIONSTRING")), attr("USERNAME"), attr("PASSWORD"), attr("KEY"), attr("KEY_PASSWORD"));
		}
		return sftp;
	}

	/**
	 * Unless force is true, batch mode keeps both connections open. Otherwise each is closed and
	 * its field cleared, so the next call opens afresh. A failed FTP disconnect is only appended
	 * to the item's status.
	 */
	private void closeConnection(boolean force) {
		if (sftp != null && (force || !isBatch())) {
			sftp.close();
			sftp = null;
		}
		if (connection != null && (force || !isBatch())) {
			try {
				connection.disconnect();
			} catch (Exception e) {
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_DISCONNECTING") + " " + e.getMessage());
			}
			connection = null;
		}
	}

	@Override
	public DataStream readDataFromAdapter() throws Exception {
		String id = wfItem.getId();
		// Both variables are reset first, so an empty listing or an exception leaves DATA_SIZE "0"
		// and DATA_FOUND "FALSE".
		wfSession.addWfItemVar(id, "DATA_SIZE", "0");
		wfSession.addWfItemVar(id, "DATA_FOUND", "FALSE");
		String dir = location();
		String mask = attr("FILENAMEMASK");
		if (mask == null || mask.trim().isEmpty()) {
			mask = "*";
		}
		// Deleting is the default: only "FALSE" in any case keeps the remote file; unset or any
		// other value deletes it.
		boolean deleteFile = !"FALSE".equalsIgnoreCase((String) attributeMap.get("DELETE"));
		try {
			// With SSH no FTP connection is opened; from here on, conn == null selects the SFTP
			// path.
			FTPConnection conn = isSsh() ? null : open();
			// Files count as seen by their FileProperties.toString() form; entries are added to
			// and removed from this set as files are taken.
			Set processedFiles = wfSession.getProcessedFiles(wfItemId);
			ArrayList<FileProperties> remaining = new ArrayList<FileProperties>();
			for (FileProperties fp : conn == null ? openSftp().list(dir, mask) : conn.getListing(dir, mask)) {
				if (!processedFiles.contains(fp.toString())) {
					remaining.add(fp);
				}
			}
			if (remaining.isEmpty()) {
				setHasMoreData(false);
				return null;
			}
			// Example: listing a, b, c with a already processed gives next = b and remaining =
			// [c], so one file is outstanding and hasMoreData is true. b is marked processed
			// before its download.
			FileProperties next = remaining.remove(0);
			processedFiles.add(next.toString());
			setNumOfOutstandingFiles(remaining.size());
			setHasMoreData(!remaining.isEmpty());
			setFileListing(remaining);

			// A listing entry may carry its own path; when it has none, the configured directory
			// is used.
			String fileDir = next.getFilePath() == null || next.getFilePath().isEmpty() ? dir : next.getFilePath();
			File local = new File(FileUtil.getProxyFileLocation(wfSession));
			if (conn == null) {
				openSftp().channel.get(fileDir + "/" + next.getFileName(), local.getAbsolutePath());
				if (deleteFile) {
					openSftp().channel.rm(fileDir + "/" + next.getFileName());
				}
			} else {
				// A socket failure on the first try is answered with Right(true) and tried once more.
				Either<Exception, Boolean> got = conn.getFile(fileDir, next.getFileName(), next.getFileSize(), local, 0, false, next, isBatch());
				if (got.isRight() && got.getRight()) {
					got = conn.getFile(fileDir, next.getFileName(), next.getFileSize(), local, 1, false, next, isBatch());
				}
				// On a failed FTP download the file's processed mark is removed again, so a later
				// read retries it, and the exception is thrown after the finally block closes.
				if (got.isLeft()) {
					processedFiles.remove(next.toString());
					throw got.getLeft();
				}
				if (deleteFile) {
					// The delete works relative to the connection's directory, so it is switched
					// to the file's directory and then set back for the next listing.
					conn.setDir(fileDir);
					conn.deleteFile(next.getFileName(), isBatch());
					conn.setDir(dir);
				}
			}
			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_GET_") + next.getFileName() + " "
					+ LocalizedText.encodeKey("FRG_REMAIN_FILES_") + remaining.size());
			wfSession.addWfItemVar(id, "FILENAME", next.getFileName());
			wfSession.addWfItemVar(id, "FILE_LOCATION", fileDir);
			// DATA_SIZE is the downloaded local file's length in bytes, not the size from the
			// listing.
			wfSession.addWfItemVar(id, "DATA_SIZE", "" + local.length());
			wfSession.addWfItemVar(id, "FILE_DATE", next.getFileTime());
			wfSession.addWfItemVar(id, "REMAINING_FILES", "" + remaining.size());
			wfSession.addWfItemVar(id, "DATA_FOUND", "TRUE");
			wfItem.addFinalFileName(next.toString());
			dataLocation = next.getFileName();
			fileName = next.getFileName();
			return new DataStream(local);
		} finally {
			// Force-closes once no file remains, including after an empty listing. While files
			// remain, the call closes only outside batch mode.
			closeConnection(!hasMoreData());
		}
	}

	@Override
	public boolean writeDataToAdapter(DataStream dataStream) throws Exception {
		// FILENAME is required: blank or unset aborts before any connection is opened.
		String destFileName = attr("FILENAME");
		if (destFileName == null || destFileName.trim().isEmpty()) {
			throw new BridgeGateException(LocalizedText.encodeKey("ERR_FTP_SND_NO_FILE_NM"));
		}
		destFileName = FileUtil.trimCRLFWhiteSpace(destFileName);
		String dir = location();
		// These variables are set before the upload, so they hold even when the upload fails.
		wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + dataStream.getDataStreamSize());
		wfSession.addWfItemVar(wfItem.getId(), "FILENAME", destFileName);
		wfSession.addWfItemVar(wfItem.getId(), "FILE_LOCATION", dir);
		try {
			if (isSsh()) {
				// Reads from the stream's backing file when it has one, otherwise from the
				// in-memory data; the stream is closed once put returns.
				try (InputStream in = dataStream.getFile() != null ? new FileInputStream(dataStream.getFile()) : dataStream.getAsInputStream()) {
					openSftp().channel.put(in, dir + "/" + destFileName);
				}
			} else {
				open().putFile(dir, destFileName, dataStream, isBatch(), 0);
			}
			// The final name is recorded only after the upload returns without an exception.
			wfItem.addFinalFileName(dir + "/" + destFileName);
			return true;
		} finally {
			closeConnection(false);
		}
	}

	@Override
	public void closeDataCollector(boolean forceClose) {
		// The caller's forceClose decides whether a batch-mode connection survives.
		closeConnection(forceClose);
	}

	/** Files are sent and removed as they are handled; nothing is left to commit or undo. */
	@Override
	public boolean commit() {
		return false;
	}

	@Override
	public boolean rollback() {
		return false;
	}

	@Override
	public boolean finalizeAction() {
		return false;
	}

	@Override
	public ArrayList<String> getInboundSpecificKeys() {
		ArrayList<String> retVal = new ArrayList<String>();
		retVal.add("CONNECTIONSTRING");
		retVal.add("USERNAME");
		retVal.add("FILE_LOCATION");
		retVal.add("FILENAMEMASK");
		retVal.add("SSL");
		retVal.add("SSH");
		return retVal;
	}

	/**
	 * The same keys as for input, with FILENAME in place of FILENAMEMASK.
	 */
	@Override
	public ArrayList<String> getOutboundSpecificKeys() {
		ArrayList<String> retVal = new ArrayList<String>();
		retVal.add("CONNECTIONSTRING");
		retVal.add("USERNAME");
		retVal.add("FILE_LOCATION");
		retVal.add("FILENAME");
		retVal.add("SSL");
		retVal.add("SSH");
		return retVal;
	}

	@Override
	public ArrayList<String> getInboundLocalizedSessionVars() { return SessionVarNames.localized(IN_VARS); }

	@Override
	public ArrayList<String> getOutboundLocalizedSessionVars() { return SessionVarNames.localized(OUT_VARS); }

	@Override
	public String getInboundCoreSessionVar(String varName) { return SessionVarNames.core(IN_VARS, varName); }

	@Override
	public String getOutboundCoreSessionVar(String varName) { return SessionVarNames.core(OUT_VARS, varName); }

	@Override
	public String getInboundLocalizedSessionVar(String varName) { return SessionVarNames.local(IN_VARS, varName); }

	@Override
	public String getOutboundLocalizedSessionVar(String varName) { return SessionVarNames.local(OUT_VARS, varName); }

	@Override
	public HashMap<String, String> getDefaultSessionVarValues() {
		// The shared data defaults, plus REMAINING_FILES, which only this adapter sets.
		HashMap<String, String> map = SessionVarNames.dataDefaults();
		map.put("REMAINING_FILES", "0");
		return map;
	}

	/**
	 * Connects and logs in as the settings say (SFTP with SSH, FTPS with SSL) and disconnects again:
	 * the Workbench's "Test connection". Returns "OK" or the error; the steps go to the workflow item.
	 */
	public String testConnection() {
		try {
			if (isSsh()) {
				openSftp();
			} else {
				open();
			}
			return "OK";
		} catch (Exception e) {
			return e.toString();
		} finally {
			// Always force-closes, so even in batch mode the test leaves no cached connection
			// behind.
			closeConnection(true);
		}
	}

	/** An SFTP session and channel (host may carry ":port", 22 by default). */
	private static final class Sftp {
		/**
		 * Used for both the session connect and the channel connect, in milliseconds.
		 */
		private static final int TIMEOUT_MS = 30000;
		private final Session session;
		private final ChannelSftp channel;

		Sftp(String host, String user, String password, String keyFile, String keyPassword) throws Exception {
			JSch jsch = new JSch();
			// Host keys are checked against known_hosts in the user's home .ssh directory. With
			// StrictHostKeyChecking "yes", an unknown or changed host key makes the connect fail
			// instead of being added.
			jsch.setKnownHosts(new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts").getPath());
			if (keyFile != null && !keyFile.trim().isEmpty()) {
				// A blank key passphrase is passed as null.
				jsch.addIdentity(keyFile.trim(), keyPassword == null || keyPassword.isEmpty() ? null : keyPassword);
			}
			int port = 22;
			// Example: "server:2222" gives host "server" and port 2222; a non-numeric port throws
			// NumberFormatException.
			int colon = host.indexOf(':');
			if (colon >= 0) {
				port = Integer.parseInt(host.substring(colon + 1).trim());
				host = host.substring(0, colon);
			}
			session = jsch.getSession(user, host, port);
			// The password is set only when non-empty, so a key-only login relies on the identity
			// added above.
			if (password != null && !password.isEmpty()) {
				session.setPassword(password);
			}
			session.setConfig("StrictHostKeyChecking", "yes");
			session.connect(TIMEOUT_MS);
			channel = (ChannelSftp) session.openChannel("sftp");
			channel.connect(TIMEOUT_MS);
		}

		/** The regular files in dir whose names match the mask (* and ? wildcards, any case). */
		List<FileProperties> list(String dir, String mask) throws Exception {
			List<FileProperties> files = new ArrayList<FileProperties>();
			for (Object o : channel.ls(dir)) {
				ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) o;
				// isReg leaves out directories and links. The mask matches case-insensitively, so
				// "*.CSV" matches "a.csv".
				if (e.getAttrs().isReg() && FilenameUtils.wildcardMatch(e.getFilename(), mask, IOCase.INSENSITIVE)) {
					// getMTime is in seconds and is multiplied as a long, so 2,000,000,000 s
					// becomes 2,000,000,000,000 ms without int overflow.
					files.add(new FileProperties(e.getFilename(), dir, new Date(e.getAttrs().getMTime() * 1000L), e.getAttrs().getSize()));
				}
			}
			return files;
		}

		void close() {
			// The channel is disconnected before the session that carries it.
			channel.disconnect();
			session.disconnect();
		}
	}
}
