package com.norsalor.crypto;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class PGP {

	public static String pgpSoftwareLocation = "/bridgegate/PGP/pgp.exe";
	public static String tempDir="";
	
	private static List<String> extensions=Lists.newArrayList(".pgp",".asc");
	
	public PGP(WFSession sess) {
		super();
	}
	
	/**
	 * Encrypts a given data file using a public key.
	 *
	 * @param fileName File which needs to be encrypted.
	 * @param receiverUserId Receivers User Id.
	 * @param param Not used.
	 * @return File Returns encrypted file.
	 * @throws Exception
	 */
	public File encrypt(String fileName, String receiverUserId,String param,StringBuffer logBuffer,StringBuffer errBuffer)
	throws Exception {
	 return encrypt(fileName,receiverUserId,param,logBuffer,errBuffer, null,null);
	}

	/**
	 * Encrypts a given data file using a public key.
	 *
	 * @param fileName File which needs to be encrypted.
	 * @param receiverUserId Receivers User Id.
	 * @param param Not used.
	 * @param additionalParams Extra command line arguments for the PGP utility, may be empty.
	 * @param filenameWithinEnc Name under which the file is stored within the encrypted file, may be empty.
	 * @return File Returns encrypted file.
	 * @throws Exception
	 */
	public File encrypt(String fileName, String receiverUserId,String param,StringBuffer logBuffer,StringBuffer errBuffer, String additionalParams,String filenameWithinEnc)
		throws Exception {
			
		Process p=null;
		try {
			Runtime r = Runtime.getRuntime();
			if(!new File(pgpSoftwareLocation).exists())
				throw new CryptoException(LocalizedText.encodeKey("ERR_PGP_UTILITY_NOT_FOUND_AT") + " : "+pgpSoftwareLocation);
			String encryptedFileName = fileName;
			File filenameWithinEncFile=null;
			if(filenameWithinEnc!=null && !filenameWithinEnc.isEmpty()){				
				try {
					File file=new File(fileName);
					//copy under the new name into a folder of its own, so that no file beside the original is overwritten
					filenameWithinEncFile=new File(Files.createTempDirectory(file.getAbsoluteFile().getParentFile().toPath(), "pgp").toFile(),
							new File(filenameWithinEnc).getName());
					DataStream tempds = new DataStream(file);
					tempds.copyFile(filenameWithinEncFile.getCanonicalPath(),BridgeGateController.getDefaultEncoding());
					// If the copy fails or comes out empty, the error is only printed and the
					// original file name is encrypted instead.
					if(filenameWithinEncFile.exists() && filenameWithinEncFile.length()>0)
						fileName=filenameWithinEncFile.getCanonicalPath();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// This string is only for logging. The process runs from cmd, where additionalParams
			// is split on whitespace, so a single argument cannot contain spaces.
			String pgm = pgpSoftwareLocation + " +batchmode"+
			(Strings.isNullOrEmpty(additionalParams) ? "" : " "+additionalParams)+
			" -e " + fileName+
			TextUtil.quote(receiverUserId, BridgeGateController.isWindows());
			List<String> cmd = Lists.newArrayList(pgpSoftwareLocation, "+batchmode");
			if(!Strings.isNullOrEmpty(additionalParams)){
				StringTokenizer st = new StringTokenizer(additionalParams);
				while(st.hasMoreTokens())
					cmd.add(st.nextToken());
			}
			cmd.add("-e");
			cmd.add(fileName);
			cmd.add(receiverUserId);
		
			logBuffer.append(LocalizedText.encodeKey("FRG_ENCRYPT_CMD_") + pgm + "<br>\n");
			Log.debug(this.getClass(),LocalizedText.getLocalizedString("FRG_ENCRYPT_CMD_") + pgm);
			p = r.exec(cmd.toArray(new String[cmd.size()]));
			
			
			Reader stdOutRdr = new BufferedReader(new InputStreamReader(p.getInputStream()));
			Reader stdErrtRdr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			// standard error is read alongside standard output, so that neither pipe fills and blocks the utility
			Thread errReader = readInto(stdErrtRdr, errBuffer);
			int ch;
			while ((ch = stdOutRdr.read()) != -1) {
				logBuffer.append((char)ch);
				// A passphrase prompt means the utility is waiting for interactive input. Throwing
				// stops the read, and the finally block destroys the process.
				if(logBuffer.indexOf("Enter pass phrase")>0)
					throw new CryptoException(LocalizedText.encodeKey("ERR_UNABLE_ENCRYPT_") + logBuffer.toString());
			}
			stdOutRdr.close();
			errReader.join();
			if(errBuffer.indexOf("Enter pass phrase")>0)
				throw new CryptoException(LocalizedText.encodeKey("ERR_UNABLE_ENCRYPT_") + errBuffer.toString());
			stdErrtRdr.close();
			//an untrusted public key cannot be used for encryption
			if(logBuffer.indexOf("public key is not certified")!=-1)
				throw new CryptoException(LocalizedText.encodeKey("ERR_PUBLIC_KEY_UNTRUSTED"));
			
			
		try {
			// The temporary copy is removed whether or not encryption produced output. If deletion
			// fails now, it is retried when the JVM exits.
			if(filenameWithinEncFile!=null){
				//the output written beside the copy takes the name passed in
				for(String extension:extensions)
					new File(filenameWithinEncFile.getPath() + extension).renameTo(new File(encryptedFileName + extension));
				if(filenameWithinEncFile.exists() && !filenameWithinEncFile.delete())
					filenameWithinEncFile.deleteOnExit();
				if(!filenameWithinEncFile.getParentFile().delete())
					filenameWithinEncFile.getParentFile().deleteOnExit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
			File encryptedFile=null;
			for(String extension:extensions){
				// The output is looked up under the name passed in, not the renamed copy, trying
				// each entry of extensions in list order; the first existing file wins, so ".pgp"
				// takes priority over ".asc".
				encryptedFile = new File(encryptedFileName + extension);
				if(encryptedFile!=null && encryptedFile.exists())
					break;
			}
			if(encryptedFile==null || !encryptedFile.exists())
				throw new CryptoException(LocalizedText.encodeKey("ERR_UNABLE_ENCRYPT_"));
														
			return encryptedFile;
		} finally {
			// Destroying the process here ensures that no utility process is left running after an
			// exception.
			if(p!=null)
				p.destroy();
		}	
	}
	

	/**
	 * Decrypts a given data file.
	 *
	 * @param fileName File which needs to be decrypted
	 * @param receiverPassPhrase Passphrase for the encrypted file
	 * @param param Not used.
	 * @return File returns decrypted file
	 * @throws Exception
	 */
	public File decrypt(String fileName, String receiverPassPhrase,String param,StringBuffer logBuffer,StringBuffer errBuffer) throws Exception {
		Log.debug(this.getClass(),LocalizedText.getLocalizedString("FRG_EXE_PGP"));
		File file=null;
		// A file without a ".pgp" or ".PGP" suffix is renamed to add ".pgp". Stripping the
		// four-character suffix then gives the output name, for example "data.txt" becomes
		// "data.txt.pgp", which decrypts to "data.txt".
		if (fileName.endsWith(".pgp") || fileName.endsWith(".PGP")){
			//ok
		}
		else
		{
			file=new File(fileName);
			file.renameTo(new File(fileName +".pgp"));
			fileName = fileName + ".pgp";
		}
		String decFile = fileName.substring(0, fileName.length() - ".pgp".length());
		//here fileName is the encrypted file name, decFile is the decrypted file name
		if(!new File(pgpSoftwareLocation).exists())
			throw new CryptoException(LocalizedText.encodeKey("ERR_PGP_UTILITY_NOT_FOUND_AT") + " : "+pgpSoftwareLocation);
		String[] pgm = new String[] { pgpSoftwareLocation, fileName };
		// The passphrase goes to the utility on its standard input, which PGPPASSFD names as the
		// descriptor to read it from, so it does not show on the command line.
		String pgmDisp = pgpSoftwareLocation + " "+fileName;
		logBuffer.append(LocalizedText.encodeKey("FRG_DECRYPT_CMD_") + pgmDisp + "<br>\n");
		ProcessBuilder pb = new ProcessBuilder(pgm);
		pb.environment().put("PGPPASSFD", "0");
		Process p = pb.start();
		try (OutputStream in = p.getOutputStream()) {
			in.write((receiverPassPhrase + "\n").getBytes());
		}
		// Output is read only after this fixed five-second pause, and only the bytes already
		// available at that point are collected for the checks below.
		Thread.sleep(5000);
		InputStream stdOut = p.getInputStream();
		StringBuffer s=new StringBuffer();
		while ( stdOut.available() > 0) 
		{
	      int c = stdOut.read();
	      s.append((char)c);
		}
		logBuffer.append(s);
		InputStream stdErr = p.getErrorStream();
		while ( stdErr.available() > 0) 
		{
	      int c = stdErr.read();
	      errBuffer.append((char)c);
		}
		// What the utility writes to standard error after that is read on, so that it does not
		// block on a full pipe while it is waited on.
		Thread errReader = readInto(new InputStreamReader(stdErr), errBuffer);
		
		// With no output captured, the process is waited on. Output lacking "Plaintext filename"
		// is treated as a stalled utility, and the process is killed.
		if(s.length() ==0 ) {
			p.waitFor();
		} else if(s.toString().indexOf("Plaintext filename")== -1){
			logBuffer.append("<br>\n" + LocalizedText.encodeKey("ERR_KILL_PGP_PROCESS"));
			p.destroy();
		}
		
		if(s.toString().indexOf("not a PGP file")>0)
			throw new CryptoException(LocalizedText.encodeKey("ERR_PGP_FILE"));
		
		errReader.join();
		if(p.waitFor() != 0)
			throw new CryptoException(LocalizedText.encodeKey("ERR_UNABLE_DECRYPT_") + s.toString());
		
		// The encrypted input, including any renamed copy, is deleted once decryption succeeds.
		if(new File(fileName).exists())
			new File(fileName).delete();
		p.destroy();
		return new File(decFile);
	}
	
	/**
	 * Starts a thread that appends what the reader gives to the buffer until the stream ends
	 * or is closed.
	 */
	private static Thread readInto(Reader rdr, StringBuffer buffer) {
		Thread reader = new Thread(() -> {
			try {
				int ch;
				while ((ch = rdr.read()) != -1)
					buffer.append((char)ch);
			} catch (IOException ex) {
				// the stream is closed when the process is destroyed
			}
		});
		reader.start();
		return reader;
	}

	/**
	 * Add an extension manually
	 * @param extension
	 */
	public static void addExtensions(String extension){
		// The extensions list is static, so an addition affects every instance. New entries go
		// after the defaults and are tried last.
		if(!extensions.contains(extension))
			extensions.add(extension);
	}

}
