/*
 * Manages the server's Java keystore and its backups: it lists keystore entries, imports and
 * exports certificates in several formats, creates, replaces and restores the keystore file,
 * checks passwords, and emails a report of expiring certificates. Every operation reads the
 * keystore path and password from the shared BridgeGateController instance. Methods that change
 * the keystore first copy it into a "backup" folder beside it with backupJks, and restoreJKS and
 * loadBackupKeystores read from that folder. Some changes go through the Java KeyStore API in
 * process, and others run keytool or openssl through runCommand. Methods that switch to another
 * keystore file call reloadBgXMl, which repoints the controller and the X509_KEYSTORE
 * configuration node.
 */
package com.norsalor.bridgegate.util;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.KeyStoreProperties;
import com.norsalor.bridgegate.RestoreKeystoreProperties;
import com.norsalor.bridgegate.util.commandline.CommandLineRunner;
import com.norsalor.bridgegate.util.commandline.CommandLineSpecification;
import com.norsalor.bridgegate.util.commandline.CommandLineStatus;
import com.norsalor.email.Email;
import com.norsalor.email.EmailClient;
import com.norsalor.email.EmailResponse;
import com.norsalor.email.EmailWriter;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Only static methods; the shared state lives in BridgeGateController, so every call works against
 * whatever keystore path and password the controller holds at that moment.
 */
public class CertMgrUtil {
	
	
	
	/**
	 * Builds one KeyStoreProperties per alias in the configured JKS file; a missing file yields an
	 * empty list rather than an error, so callers such as checkCertExpiry see no entries.
	 */
	public static List<KeyStoreProperties> loadKeyStore() throws Exception {
		
		List<KeyStoreProperties> keyStoreList = new ArrayList<>();
		// The path is trimmed before use at the File call below, but the raw value is what
		// backupJks and the other methods receive.
		String jks = BridgeGateController.getInstance().X509PathToKeyStore;
		String pwd = BridgeGateController.getInstance().X509KeyStorePass;
		
        // The type is fixed to JKS here, while validateKSPassword and validateBackupKSPassword
        // load with the platform default type.
        KeyStore ks = KeyStore.getInstance("jks");
        File jksFile = new File(jks.trim());
        if (!jksFile.exists()) {
        	return keyStoreList;
        }
        FileInputStream in = new FileInputStream(jksFile);
        ks.load(in, pwd.toCharArray());
        in.close();

        // Aliases are visited in the order the KeyStore enumeration gives, which is the order of
        // the returned list.
        for (java.util.Enumeration< ? > aliases = ks.aliases(); aliases.hasMoreElements();) {
            KeyStoreProperties kp = new KeyStoreProperties();
        	String keyAlias = (String) aliases.nextElement();

            //collect the attributes of the certificate
            Certificate cert = ks.getCertificate(keyAlias);
            String type = cert.getType();
            PublicKey pub = cert.getPublicKey();
            String algo = pub.getAlgorithm();
            // An alias is either a key entry or a certificate entry, so at most one of these two
            // flags is true for it.
            boolean isPrivateKey = ks.isKeyEntry(keyAlias);
            boolean isTrustedCertificate = ks.isCertificateEntry(keyAlias);
            
            kp.setKeyAlias(keyAlias);
            kp.setType(type);
            kp.setPublicAlgorithm(algo);
            kp.setTrustedCertificates(isTrustedCertificate);
            kp.setPrivateKey(isPrivateKey);
            
            // Subject, issuer, signature algorithm and validity dates are filled only for X.509
            // certificates; other certificate types leave those fields unset.
            if (cert instanceof X509Certificate) {
                X509Certificate x509cert = (X509Certificate) cert;
                Principal principal = x509cert.getSubjectDN();
                String subjectDn = principal.getName();
                kp.setSubjectDN(subjectDn);

                principal = x509cert.getIssuerDN();
                String issuerDn = principal.getName();
                kp.setIssuerDN(issuerDn);

                String x509sigAlgName = x509cert.getSigAlgName();
                kp.setCertificateSignatureAlgorithm(x509sigAlgName);

                Date from = x509cert.getNotBefore();
                kp.setFromDate(from);
                Date to = x509cert.getNotAfter();
                kp.setToDate(to);
            }
            
            // Each entry is added whether or not it is X.509, so the list has exactly one element
            // per alias.
            keyStoreList.add(kp);
        }
        
        
		return keyStoreList;
		
	}
	
	/**
	 * The "FILE" request parameter carries the alias to delete, not a file name.
	 */
	public static void deleteJks(Map<String, String> requestParams) throws Exception {
		
		String aliasName = requestParams.get("FILE");
		
		String jksPath = BridgeGateController.getInstance().X509PathToKeyStore;
		String pwd = BridgeGateController.getInstance().X509KeyStorePass;
		
		// The backup runs before the delete so a removed entry can be brought back with
		// restoreJKS.
		backupJks(jksPath);
		deleteCert(aliasName, jksPath, pwd);
		
	}
	
	/**
	 * Copies the keystore into a "backup" subfolder of its own directory, creating that folder on
	 * first use.
	 */
	public static void backupJks(String jksPath) throws IOException {
		
		// For a keystore at /data/store.jks the folder is /data/backup.
		String tempFolderPath = new File(jksPath).getParent()+File.separatorChar+"backup";
		
		StringBuffer tempFilePath = new StringBuffer();
		
		if (!new File(tempFolderPath).exists()) {
			new File(tempFolderPath).mkdirs();
		}
		
		// Timestamp pattern used as the backup suffix, for example store.jks becomes
		// store.jks_yyyy_MM_dd_HHmmss.
		SimpleDateFormat statusFormatter = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
		String jksExtension = FilenameUtils.getExtension(new File(jksPath).getName());
		
		String bkpFilePath = null;
		// Extensions longer than three characters get no timestamp: /data/store.keystore is copied
		// to /data/backup/store.keystore and replaces any earlier copy of that name, while
		// store.jks (extension length 3) or a file with no extension gets a new timestamped copy
		// each time.
		if(jksExtension.length() > 3) {
			bkpFilePath = tempFolderPath + File.separator + new File(jksPath).getName();
		}else {
			bkpFilePath = tempFolderPath + File.separator + new File(jksPath).getName() + "_" + statusFormatter.format(new Date());
		}
		// FileUtils.copyFile throws IOException if the source is missing, so callers must make
		// sure the keystore exists or guard the call, as replaceJks does.
		FileUtils.copyFile(new File(jksPath), new File(bkpFilePath));
	}
	
	/**
	 * Removes one alias with keytool; -noprompt keeps keytool from waiting for confirmation on
	 * standard input.
	 */
	private static void deleteCert(String aliasName, String jksPath, String pwd) throws Exception {
		
		try {

			List<String> commandList = new ArrayList<String>();
			commandList.add("keytool");
			commandList.add("-delete");
			commandList.add("-noprompt");
			commandList.add("-alias");
			commandList.add(aliasName);
			commandList.add("-keystore");
			commandList.add(jksPath);
			commandList.add("-storepass");
			commandList.add(pwd);

			CommandLineStatus results = CertMgrUtil.runCommand(commandList.toArray(new String[0]));
			// A failure is raised only when the exit code is positive and keytool wrote error
			// lines; a positive exit code with no error output returns normally.
			if (results != null && results.getResult() > 0 && results.getErrorMessages() != null && !results.getErrorMessages().isEmpty()) {
				throw new BridgeGateException("Error deleting cert: " + String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			}

			return;

		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Swaps in another keystore file: it backs up the current one, checks the new file's password,
	 * deletes the current file, copies the new file into the same directory under its own name and
	 * repoints the configuration there.
	 */
	public static void replaceJks(File oldKeystoreFile, char[] oldKeystorePassword)
			throws Exception {		
		String jksPath = null;
		try {
			BridgeGateController bg = BridgeGateController.getInstance();
			jksPath = bg.X509PathToKeyStore;
			// The backup is skipped when no keystore exists yet, because backupJks would fail on a
			// missing source.
			if(new File(jksPath).exists()) {
				backupJks(jksPath);
			}
			// The password check runs before the delete, so a wrong password throws while the
			// current keystore is still in place.
			validateKeyStorePassword(oldKeystoreFile, oldKeystorePassword);
			// The current file is removed even when the incoming file keeps the same name, which
			// the copy below then recreates.
			new File(jksPath).delete();
			
			// Example: configured /data/store.jks and uploaded /tmp/new.p12 give /data/new.p12 as
			// the new keystore path.
			String newFileWithPath = new File(jksPath).getParent() + File.separator + oldKeystoreFile.getName();
			FileUtils.copyFile(oldKeystoreFile, new File(newFileWithPath));
			// reloadBgXMl leaves the controller holding the encrypted password, so the plain
			// password must be set again afterwards, as the next statement does.
			reloadBgXMl(oldKeystorePassword, newFileWithPath);
			
			//Reset keystore password to updated password
			BridgeGateController.getInstance().setX509KeyStorePass(new String(oldKeystorePassword));
		}catch(Throwable e) {
			throw e;
		}		
	}

	/**
	 * Points the controller and the X509_KEYSTORE configuration node at the given keystore file and password.
	 */
	public static void reloadBgXMl(char[] oldKeystorePassword, String newFileWithPath) {
		// Normalises separators to the running OS so the path stored in the configuration matches
		// the platform.
		newFileWithPath = FilenameUtils.separatorsToSystem(newFileWithPath);
		BridgeGateController bg = BridgeGateController.getInstance();
		bg.setKeystore(newFileWithPath);
		String password = new String(oldKeystorePassword);
		
		//need to set encrypted password
		bg.setX509KeyStorePass(bg.encrypt(password));
		// Each attribute goes into its own single-entry map, and the list is handed to
		// updateBgDocNodeAttribute for the X509_KEYSTORE node.
		List<Map<String,String>> attributesMap = new ArrayList<Map<String,String>>(); 				
		Map<String,String> keyStoreName = new HashMap<String,String>(); 			
		keyStoreName.put("PATH_TO_KEYSTORE", newFileWithPath); 			
		attributesMap.add(keyStoreName);
		// The configuration value carries an "ENC" prefix before the encrypted text, unlike the
		// value given to the controller above.
		String encrypted = "ENC" + bg.encrypt(password);
		Map<String,String> keyStorePwd = new HashMap<String,String>(); 			
		keyStorePwd.put("KEYSTORE_PWD", encrypted); 			
		attributesMap.add(keyStorePwd);
		BridgeGateController.updateBgDocNodeAttribute("X509_KEYSTORE", attributesMap);
	}

	/**
	 * Succeeds only if the file loads with the given password; any failure is printed and rethrown
	 * to the caller.
	 */
	private static void validateKeyStorePassword(File oldKeystoreFile, char[] oldKeystorePassword) throws Exception {
		try {
			FileInputStream is = new FileInputStream(oldKeystoreFile);
			// The platform default keystore type is used, so the file must be of that type for the
			// load to succeed.
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			keystore.load(is, oldKeystorePassword);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Merges the certificates of another JKS file into the configured keystore after backing it
	 * up.
	 */
	public static void addJKStoKeyStore(File oldKeystoreFile, char[] oldKeystorePassword)
			throws Exception {
		
	    try {
			String jksPath = BridgeGateController.getInstance().X509PathToKeyStore;
			//Backup existing JKS file
			backupJks(jksPath);
			// The source is loaded only to enumerate its aliases; its entries are copied one by
			// one through addToKeyStore.
			KeyStore oldKeystore = KeyStore.getInstance("jks");
			FileInputStream in = new FileInputStream(oldKeystoreFile);
			oldKeystore.load(in, oldKeystorePassword);
			in.close();			
			// Only getCertificate is read for each alias, so a key entry contributes its leading
			// certificate as a trusted certificate entry and its private key is not carried over.
			for (java.util.Enumeration<?> aliases = oldKeystore.aliases(); aliases.hasMoreElements();) {
				String keyAlias = (String) aliases.nextElement();
				Certificate cert = oldKeystore.getCertificate(keyAlias);
				// Each call reloads and rewrites the whole keystore file, so n aliases cause n
				// full read-write cycles.
				addToKeyStore(keyAlias, cert);
			}
		}catch(Throwable e) {
			throw e;
		}
	}

	/**
	 * Loads the configured keystore, adds or replaces one trusted certificate entry and writes the
	 * file back; every failure is wrapped in a RuntimeException.
	 */
	private static void addToKeyStore(String alias, Certificate cert) {
		
		try {

			String jksPath = BridgeGateController.getInstance().X509PathToKeyStore;
			String pwd = BridgeGateController.getInstance().X509KeyStorePass;
			
			// Reading the file afresh on each call means the entry is added on top of whatever the
			// previous call stored.
			KeyStore keystore = KeyStore.getInstance("jks");
			FileInputStream in = new FileInputStream(jksPath);
			keystore.load(in, pwd.toCharArray());
			in.close();
			// A blank alias adds nothing, but the keystore is still stored again unchanged.
			if (StringUtils.isNotBlank(alias)) {
				keystore.setCertificateEntry(alias, cert);
			}
			
			// The output stream truncates the file before store writes it, so the in-memory copy
			// loaded above is the only source of the entries at that moment.
			FileOutputStream out = new FileOutputStream(jksPath);
			keystore.store(out, pwd.toCharArray());
			out.close();
			
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes the first line of a file in place by shifting every later byte towards the start and
	 * truncating the tail.
	 */
	public static void removeFirstLine(String fileName) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
		// The write position starts at 0 and the read position just after the first line
		// terminator.
		long writePosition = raf.getFilePointer();
		raf.readLine();
		// Now the input pointer is on the 2nd line
		long readPosition = raf.getFilePointer();

		// Example: a file "ab\ncd\n" has readPosition 3 after readLine; the loop reads "cd\n" (3
		// bytes), writes it at 0, and setLength(3) leaves "cd\n".
		byte[] buff = new byte[1024];
		int n;
		// Each chunk is copied from the read position to the write position; the gap between them
		// stays equal to the length of the removed line.
		while (-1 != (n = raf.read(buff))) {
			raf.seek(writePosition);
			raf.write(buff, 0, n);
			readPosition += n;
			writePosition += n;
			raf.seek(readPosition);
		}
		// Truncates the leftover bytes, which are exactly the removed line's length.
		raf.setLength(writePosition);
		raf.close();
	}

	/**
	 * Adds every X.509 certificate found in a file to the keystore, the first under the given
	 * alias and later ones under numbered aliases.
	 */
	public static void uploadCertToKeystore(String alias, String filePath) throws Exception {
		
		boolean supressErrors = false;
		
		try {
			
			// PKCS#7 bundles (.p7b, .p7c, any case) are first turned into a certificate file with
			// openssl, and that output replaces the input path.
			if(FilenameUtils.getExtension(filePath).equalsIgnoreCase("p7b") || FilenameUtils.getExtension(filePath).equalsIgnoreCase("p7c")) {
				Map<String, String> params = new HashMap<>();
				params.put("inputFilePath", filePath);
				// The converted file is always named generatedCert.cer in the input file's
				// directory, so a later conversion in the same directory overwrites it.
				String opFile = new File(filePath).getParent() + File.separator+ "generatedCert.cer";
				params.put("outputFilePath", opFile);
				uploadP7BToKeystore(params);
				// If openssl produced no output the original bundle path is kept and parsed
				// directly.
				if(new File(opFile).exists()) {
					// Called twice, so the first two lines of the whole generated file are dropped
					// before it is parsed.
					removeFirstLine(opFile);
					removeFirstLine(opFile);
					filePath = opFile;
					// From here on, any exception is printed and swallowed instead of being thrown
					// to the caller.
					supressErrors = true;
				}
			}	
			
			String jksPath = BridgeGateController.getInstance().X509PathToKeyStore;
			//Create temp folder for backup
			backupJks(jksPath);			
			
			
			// Separator normalisation happens only after the optional conversion, so it also
			// applies to the generated file path.
			filePath = FilenameUtils.separatorsToSystem(filePath);

			FileInputStream fis = new FileInputStream(new File(filePath));
			BufferedInputStream bis = new BufferedInputStream(fis);

			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			// The first certificate is stored under the alias itself and each further one under the
			// alias with its number appended (alias_1, alias_2, ...), so every certificate is kept.
			int count = 0;
			// Example: a file holding three certificates with alias "web" stores web, web_1 and
			// web_2; the loop ends when the buffered stream reports nothing left.
			while (bis.available() > 0) {
				Certificate cert = cf.generateCertificate(bis);
				addToKeyStore(count == 0 ? alias : alias + "_" + count, cert);
				count++;
			}

		}catch (Exception e) {
			e.printStackTrace();
			// Errors before conversion, or on files that were not converted, are always thrown.
			if (!supressErrors) {
				throw e;
			}
		}
	}
	
	/**
	 * Runs openssl pkcs7 -print_certs to write the certificates of inputFilePath into
	 * outputFilePath; nothing is written to the keystore here.
	 */
	public static void uploadP7BToKeystore(Map<String, String> inputs) throws Exception {
		
		try {
			
			String dstPassword = BridgeGateController.getInstance().X509KeyStorePass;
			
			String inputFilePath = inputs.get("inputFilePath");
			String outputFilePath = inputs.get("outputFilePath");
			
			// The keystore password is read and given a fixed default when blank, but it is not
			// passed to the openssl command.
			if(StringUtils.isBlank(dstPassword)) {
				dstPassword = "changeit";
			}
			
			List<String> commandList = new ArrayList<String>();
			// Must be called first, since it puts the executable at the head of the argument list.
			addOpenSSLpath(commandList);
			commandList.add("pkcs7");
			commandList.add("-print_certs");
			commandList.add("-in");
			commandList.add(inputFilePath);
			commandList.add("-out");
			commandList.add(outputFilePath);
			
			// The same positive-exit-plus-error-output test as the keytool commands decides
			// whether a BridgeGateException is thrown.
			CommandLineStatus results = CertMgrUtil.runCommand(commandList.toArray(new String[0]));
			if (results != null && results.getResult() > 0 && results.getErrorMessages() != null && !results.getErrorMessages().isEmpty()) {
				throw new BridgeGateException("Error uploading cert: " + String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			}
			
			
			return;

			
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Picks the openssl executable: on Windows a bundled copy under the root directory's
	 * utils/openssl folder when present, otherwise plain "openssl" found through the system path.
	 */
	private static void addOpenSSLpath(List<String> commandList) {
		// Non-Windows systems always rely on the system path.
		if(SystemUtils.IS_OS_WINDOWS) {
			String openSslPath = BridgeGateController.getRootDir() + File.separator + "utils" + File.separator + "openssl" + File.separator + "openssl.exe";
			if(new File(openSslPath).exists()) {
				commandList.add(openSslPath);
			}else {
				commandList.add("openssl");
			}
		}else {
			commandList.add("openssl");
		}
	}

	/**
	 * Generates a new JKS keystore with a fresh RSA key pair through keytool, then backs up the
	 * current keystore and switches the configuration to the new file; returns false without any
	 * change when keytool exits with a positive code.
	 */
	public static boolean createJKSKeystore(CreateJKSData createJKSData) throws IOException, InterruptedException {
		
		String fileName = createJKSData.getFileLocation();
		String pwd = createJKSData.getPassword();
		String keyAlias = createJKSData.getKeyAlias();
		String country = createJKSData.getCountry();
		String state = createJKSData.getState();
		String city = createJKSData.getCity();
		String orgName = createJKSData.getCompany();
		String orgUnitName = createJKSData.getUnit();
		String commonName = createJKSData.getCommon();
		
		
		
		// each value is passed as its own argument so spaces in the DN or paths stay intact
		String[] fullCommand = { SystemUtils.IS_OS_WINDOWS ? "keytool.exe" : "keytool", "-genkey", "-alias", keyAlias,
							"-keyalg", "RSA", "-validity", "2922", "-storetype", "JKS",
				  			"-keystore", fileName,
				  			"-dname", "CN="+commonName+", OU="+orgUnitName+", O="+orgName+", L="+city+", ST="+state+", C="+country,
				  			"-keypass", pwd, "-storepass", pwd };
		
		
		
		// The -validity value of 2922 days in the command above is roughly eight years.
		int exitCode = 0;
		
		// The argument array is run directly with no shell, so values with spaces in the
		// distinguished name or paths reach keytool intact.
		Process p = Runtime.getRuntime().exec(fullCommand);
		p.waitFor();
		exitCode = p.exitValue();
		
		
		
		// Only a positive exit code counts as failure; zero lets the switch go ahead.
		if(exitCode > 0) {
			return false;
		}
		//this method is to reload the data into Bg XML		
		String jksPath = BridgeGateController.getInstance().X509PathToKeyStore;
		//Create backup						
		backupJks(jksPath);
		reloadBgXMl(pwd.toCharArray(), fileName);
		//Reset keystore password to updated password
		BridgeGateController.getInstance().setX509KeyStorePass(pwd);
		// The process has already finished at this point, so destroy only releases its handle.
		p.destroy();
		return true;
	}

	/**
	 * Restores a backup by name: the file from the backup folder overwrites the configured
	 * keystore path and is also copied beside it under its own name, which becomes the new
	 * keystore path.
	 */
	public static void restoreJKS(String fileName) throws Exception {
		String jksPath = BridgeGateController.getInstance().X509PathToKeyStore;
		// fileName comes from the caller, so the resolved path is checked below before anything is
		// deleted.
		String tempFolderPath = new File(jksPath).getParent()+File.separator+"backup"+File.separator+fileName;
		File restoredFile = new File(tempFolderPath);
		File backupFolder = new File(new File(jksPath).getParent()+File.separator+"backup");
		// Nothing happens, and no error is raised, when the backup does not exist or resolves
		// outside the backup folder, for example "../store.jks".
		if(restoredFile.exists() && isInsideFolder(backupFolder, restoredFile)) {
			new File(jksPath).delete();
			
			// Overwrites the configured path with the backup contents.
			FileUtils.copyFile(restoredFile, new File(jksPath));
			
			// Example: configured /data/store.jks and backup store.jks_stamp give
			// /data/store.jks_stamp as the new path.
			String newFilePath = new File(jksPath).getParent() + File.separator + restoredFile.getName();
			FileUtils.copyFileToDirectory(restoredFile, new File(newFilePath).getParentFile());
						
			// Only the controller's keystore path changes here; the configuration node and the
			// password are left as they are.
			BridgeGateController.getInstance().setKeystore(newFilePath);
		}
		
	}

	/**
	 * Returns false for any failure to open or load the configured keystore, including a missing
	 * file, not only for a wrong password.
	 */
	public static boolean validateKSPassword() throws Exception {
		
		boolean validPassword = true;
		
		try {
			String jksPath = BridgeGateController.getInstance().X509PathToKeyStore;
			FileInputStream is = new FileInputStream(new File(jksPath));
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			String password = BridgeGateController.getInstance().X509KeyStorePass;
			keystore.load(is, password.toCharArray());
		}
		catch (Exception e) {
			validPassword = false;
		}
		return validPassword;
	}

	/**
	 * Lists the files of the backup folder with their name, creation time and formatted size for a
	 * restore screen.
	 */
	public static List<RestoreKeystoreProperties> loadBackupKeystores() throws IOException {
		String jks = BridgeGateController.getInstance().X509PathToKeyStore;
		String tempFolderPath = new File(jks).getParent()+File.separator+"backup";
		// listFiles returns null when the folder does not exist, which leads to an empty list.
		File[] fileList = new File(tempFolderPath).listFiles();
		List<RestoreKeystoreProperties> propsList = new ArrayList<>();
		List<File> filesList = new ArrayList<>();
		if(null != fileList && fileList.length > 0) {
			filesList.addAll(Arrays.asList(fileList));
		}
		
		if(null != filesList && filesList.size() > 0) {
			for(File file: filesList) {
				Path filePath = file.toPath();
				BasicFileAttributes attrs = Files.readAttributes(filePath, BasicFileAttributes.class);
				RestoreKeystoreProperties rp = new RestoreKeystoreProperties();
				rp.setFileName(file.getName());
				// Creation time comes from the file system attributes; for timestamped backups
				// this is when the copy was made, not the time in the file name.
				Date creationDate = new Date(attrs.creationTime().to(TimeUnit.MILLISECONDS));
				rp.setDate(creationDate);
				// The size string is built by TextUtil.formatSizeString from the byte count.
				rp.setSize(TextUtil.formatSizeString(attrs.size(), false));
				propsList.add(rp);
			}
		}
		
		return propsList;
		
	}

	/**
	 * Imports PEM material through PEMImporter and reports failure only through an "exception"
	 * entry in the returned map; an empty map means the import succeeded.
	 */
	public static Map<String,Object> updatePEMAndPrivateKey(Map<String,String> requestParams) throws Exception {
		
		Map<String,Object> updateStatus = new HashMap<>();
		
		// The presence of the "multipleEntries" key alone selects the combined-file path, whatever
		// its value.
		if(requestParams.containsKey("multipleEntries")) {
			String pwd = BridgeGateController.getInstance().X509KeyStorePass;
			String alias = requestParams.get("alias");
			File entriesFile = new File(requestParams.get("inputFilePath"));		
			try {
				// The combined file is imported with the keystore password as held by the
				// controller.
				PEMImporter.addCertKeyAndChainSet(entriesFile, pwd, alias);
			} catch(Exception e) {
				updateStatus.put("exception", e.getMessage());
			}
		}else {
			String privateKeyPem = requestParams.get("certPrivateKey");
			String certificatePem = requestParams.get("certificateBody");
			String password = requestParams.get("password");
			String alias = requestParams.get("alias");
			
			// The private key file is optional; a missing certPrivateKey parameter passes null to
			// the importer.
			File keyFile = null != privateKeyPem ? new File(privateKeyPem) : null;
					
			// The chain file is used only when the "certificateChain" key is present.
			File certChain = requestParams.containsKey("certificateChain") ? new File(requestParams.get("certificateChain")) : null;
					
			try {
				PEMImporter.addKeyAndBodytoJKS(keyFile, new File(certificatePem), password, alias, certChain);
				
			}catch(Exception e) {
				updateStatus.put("exception", e.getMessage());
			}
		}
		
		return updateStatus;
	}

	/**
	 * Exports one certificate by alias into a downloadtemp folder beside the keystore, reads it
	 * back as bytes and deletes the temporary file.
	 */
	public static byte[] downloadJks(Map<String,String> requestParams) throws IOException {
		
		String aliasName = requestParams.get("FILE");
		
		String jksPath = BridgeGateController.getInstance().X509PathToKeyStore;
		String pwd = BridgeGateController.getInstance().X509KeyStorePass;
		
		String tempFolderPath = new File(jksPath).getParent()+File.separator+"downloadtemp";
		// The alias doubles as the temporary file name, so it is checked to stay inside
		// downloadtemp before any folder is created or file written.
		String tempFilePath = tempFolderPath+File.separator+aliasName;
		
		// An alias such as "../store.jks" resolves outside downloadtemp and is rejected with an
		// IOException.
		if (!isInsideFolder(new File(tempFolderPath), new File(tempFilePath))) {
			throw new IOException("Invalid certificate alias: " + aliasName);
		}
		
		if (!new File(tempFolderPath).exists()) {							
			new File(tempFolderPath).mkdirs();
		}
		// exportCert swallows its own errors, so a failed export shows up only as a missing file.
		exportCert(aliasName, jksPath, pwd, tempFilePath);
		byte[] byteArr = null;		
		File tempFile = new File(tempFilePath);
		try {
			// When the export produced nothing, the method returns null instead of throwing.
			if(tempFile.exists()) {
				byteArr = Files.readAllBytes(tempFile.toPath());
			}
		}finally {
			try {
				// If immediate deletion fails, the file is scheduled for removal when the JVM
				// exits.
				if (tempFile != null && !tempFile.delete()) {
					tempFile.deleteOnExit();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}
		
		return byteArr;
	}
	
	/**
	 * Imports every entry of a PKCS#12 file into the configured JKS keystore with keytool
	 * -importkeystore.
	 */
	public static void addPFXorPC12ToJks(Map<String, String> inputs) throws Exception {

		try {
			String srcPassword = inputs.get("srcStorePass");
			String dstPassword = BridgeGateController.getInstance().X509KeyStorePass;

			String srcKs = inputs.get("srcKs");
			String dstKs = BridgeGateController.getInstance().X509PathToKeyStore;

			// Blank source or destination passwords are replaced by a fixed default before
			// building the command.
			if (StringUtils.isBlank(srcPassword)) {
				srcPassword = "changeit";
			}

			if (StringUtils.isBlank(dstPassword)) {
				dstPassword = "changeit";
			}

			List<String> commandList = new ArrayList<String>();
			commandList.add("keytool");
			commandList.add("-noprompt");
			commandList.add("-importkeystore");
			commandList.add("-srckeystore");
			commandList.add(srcKs);
			commandList.add("-srcstorepass");
			commandList.add(srcPassword);
			commandList.add("-srcstoretype");
			commandList.add("pkcs12");
			commandList.add("-destkeystore");
			commandList.add(dstKs);
			commandList.add("-deststorepass");
			commandList.add(dstPassword);
			// Imported private keys receive the destination store password as their key password.
			commandList.add("-destkeypass");
			commandList.add(dstPassword);
			commandList.add("-deststoretype");
			commandList.add("JKS");

			// Errors raise a BridgeGateException, which the catch below prints and rethrows.
			CommandLineStatus results = CertMgrUtil.runCommand(commandList.toArray(new String[0]));
			if (results != null && results.getResult() > 0 && results.getErrorMessages() != null && !results.getErrorMessages().isEmpty()) {
				throw new BridgeGateException("Error importing cert: " + String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			}

			return;

		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Imports a single certificate file under the given alias with keytool -importcert; keytool
	 * reads the file's encoding itself.
	 */
	public static void uploadCerOrDerToKS(Map<String, String> inputs) throws Exception {
		
		try {
			
			String dstPassword = BridgeGateController.getInstance().X509KeyStorePass;
			
			String inputFilePath = inputs.get("inputFilePath");
			String alias = inputs.get("alias");
			
			String dstKs = BridgeGateController.getInstance().X509PathToKeyStore;
			
			if(StringUtils.isBlank(dstPassword)) {
				dstPassword = "changeit";
			}
			
			List<String> commandList = new ArrayList<String>();
			commandList.add("keytool");
			commandList.add("-noprompt");
			commandList.add("-importcert");
			commandList.add("-file");
			commandList.add(inputFilePath);
			commandList.add("-keystore");
			commandList.add(dstKs);
			commandList.add("-storepass");
			commandList.add(dstPassword);
			// The key password argument is set to the store password, matching the other import
			// commands.
			commandList.add("-keypass");
			commandList.add(dstPassword);
			commandList.add("-alias");
			commandList.add(alias);
			
			CommandLineStatus results = CertMgrUtil.runCommand(commandList.toArray(new String[0]));
			if (results != null && results.getResult() > 0 && results.getErrorMessages() != null && !results.getErrorMessages().isEmpty()) {
				throw new BridgeGateException("Error uploading cert: " + String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			}
			
			return;
			
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Resolves both paths canonically, so "..", "." and symbolic links are followed before
	 * comparison.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// getCanonicalFile works on paths that do not exist yet, which lets downloadJks check a
		// file it has still to create.
		Path base = folder.getCanonicalFile().toPath();
		Path target = file.getCanonicalFile().toPath();
		// The folder itself does not count as inside, so a name that resolves to the folder, such
		// as ".", is rejected.
		return target.startsWith(base) && !target.equals(base);
	}

	/**
	 * Wraps a command in a CommandLineSpecification and runs it through CommandLineRunner; every
	 * keytool and openssl call in this class except createJKSKeystore goes through here.
	 */
	private static CommandLineStatus runCommand(String[] cmd) {
		
		CommandLineSpecification specs = new CommandLineSpecification();
		specs.setCmd(cmd);
		// 120000 ms gives each external command two minutes.
		specs.setTimeOut(120000l);
		// Output is decoded with the JVM's default charset.
		specs.setEncoding(Charset.defaultCharset().displayName());
		return new CommandLineRunner().run (specs);
		
	}

	/**
	 * Combines a certificate file and its key file into a PKCS#12 file named op.p12 in the
	 * certificate's directory, protected with the keystore password.
	 */
	public static void generatePc12(Map<String, String> inputs) throws Exception {
		
		try {
			
			String dstPassword = BridgeGateController.getInstance().X509KeyStorePass;
			
			String crtFilePath = inputs.get("crtFilePath");
			String keyFilePath = inputs.get("keyFilePath");
			
			// uploadCrtCpmOrKey builds the same op.p12 path from crtFilePath, so both methods must
			// keep this naming in step.
			String opFilePath = new File(crtFilePath).getParent() + File.separator + "op.p12";
			
			String certName = inputs.get("alias");
			
			if(StringUtils.isBlank(dstPassword)) {
				dstPassword = "changeit";
			}
			
			List<String> commandList = new ArrayList<String>();
			addOpenSSLpath(commandList);
			commandList.add("pkcs12");
			commandList.add("-export");
			
			commandList.add("-name");
			commandList.add(certName);
			
			commandList.add("-in");
			commandList.add(crtFilePath);
			commandList.add("-inkey");
			commandList.add(keyFilePath);
			commandList.add("-out");
			commandList.add(opFilePath);
			commandList.add("-password");
			// openssl takes the password as "pass:" followed by the text.
			commandList.add("pass:" + dstPassword);
			
			
			CommandLineStatus results = CertMgrUtil.runCommand(commandList.toArray(new String[0]));
			if (results != null && results.getResult() > 0 && results.getErrorMessages() != null && !results.getErrorMessages().isEmpty()) {
				throw new BridgeGateException("Error uploading cert: " + String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			}
			
			
			return;
			
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * Turns a certificate and key pair into a PKCS#12 file through generatePc12 and then imports
	 * it into the configured keystore under the given alias.
	 */
	public static void uploadCrtCpmOrKey(Map<String, String> inputs) throws Exception {
		
		try {
			
			// Must run first, since the import below reads the op.p12 file it writes.
			generatePc12(inputs);
			
			// The source password is set to the keystore password because generatePc12 protected
			// op.p12 with that same password, including the fixed default when it is blank.
			String srcPassword = null;			
			String dstPassword = BridgeGateController.getInstance().X509KeyStorePass;
			
			if(StringUtils.isBlank(srcPassword)) {
				srcPassword = dstPassword;
			}
			
			String inputFilePath = inputs.get("crtFilePath");
			
			// Same directory and name that generatePc12 used for its output.
			String p12FilePath = new File(inputFilePath).getParent() + File.separator + "op.p12";
			
			String alias = inputs.get("alias");
			
			String dstKs = BridgeGateController.getInstance().X509PathToKeyStore;
			
			if(StringUtils.isBlank(dstPassword)) {
				dstPassword = "changeit";
			}
			if(StringUtils.isBlank(srcPassword)) {
				srcPassword = "changeit";
			}
			
			List<String> commandList = new ArrayList<String>();
			commandList.add("keytool");
			commandList.add("-noprompt");		
			commandList.add("-importkeystore");
			
			commandList.add("-srckeystore");	
			commandList.add(p12FilePath);
			commandList.add("-srcstoretype");	
			commandList.add("PKCS12");
			commandList.add("-srcstorepass");	
			commandList.add(srcPassword);
			
			commandList.add("-destkeystore");
			commandList.add(dstKs);
			commandList.add("-deststorepass");
			commandList.add(dstPassword);
			commandList.add("-destkeypass");	
			commandList.add(dstPassword);
			
			commandList.add("-alias");
			commandList.add(alias);
			
			
			CommandLineStatus results = CertMgrUtil.runCommand(commandList.toArray(new String[0]));
			if (results != null && results.getResult() > 0 && results.getErrorMessages() != null && !results.getErrorMessages().isEmpty()) {
				throw new BridgeGateException("Error uploading keystore: " + String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			}
			
			return;
			
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * Copies every entry from one keystore file to another with keytool, leaving store types to
	 * keytool's defaults; failures are printed and not passed to the caller.
	 */
	public static void copyCertsKStoKS(String srcKs, String srcPassword, String dstKs, String dstPassword) {
		
		try {			
			if (StringUtils.isBlank(srcPassword)) {
				srcPassword = "changeit";
			}
			if (StringUtils.isBlank(dstPassword)) {
				dstPassword = "changeit";
			}

			// Blank passwords have already been replaced with the fixed default at this point.
			List<String> commandList = new ArrayList<String>();
			commandList.add("keytool");
			commandList.add("-noprompt");
			commandList.add("-importkeystore");
			commandList.add("-srckeystore");
			commandList.add(srcKs);
			commandList.add("-srcstorepass");
			commandList.add(srcPassword);
			commandList.add("-destkeystore");
			commandList.add(dstKs);
			commandList.add("-deststorepass");
			commandList.add(dstPassword);
			commandList.add("-destkeypass");
			commandList.add(dstPassword);

			CommandLineStatus results = CertMgrUtil.runCommand(commandList.toArray(new String[0]));
			if (results != null && results.getResult() > 0 && results.getErrorMessages() != null && !results.getErrorMessages().isEmpty()) {
				throw new BridgeGateException("Error import keystore: " + String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			}

		}catch(Exception e) {
			// Both BridgeGateException and launch errors end here, so callers cannot tell success
			// from failure.
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one certificate to tempFilePath with keytool -export; errors are only printed, and
	 * downloadJks detects a failure by the missing output file.
	 */
	private static void exportCert(String aliasName, String jksPath, String pwd, String tempFilePath) {
		
		try {			
			
			List<String> commandList = new ArrayList<String>();
			commandList.add("keytool");			
			commandList.add("-export");
			commandList.add("-noprompt");
			commandList.add("-alias");
			commandList.add(aliasName);
			commandList.add("-file");
			commandList.add(tempFilePath);
			commandList.add("-keystore");
			commandList.add(jksPath);
			commandList.add("-storepass");
			commandList.add(pwd);

			CommandLineStatus results = CertMgrUtil.runCommand(commandList.toArray(new String[0]));
			// The same positive-exit-plus-error-output test decides whether a failure is raised
			// and then printed.
			if (results != null && results.getResult() > 0 && results.getErrorMessages() != null && !results.getErrorMessages().isEmpty()) {
				throw new BridgeGateException("Error exporting cert: " + String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			}

		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Validate p12 file and collect its aliases.
	 */
	public static Map<String,Object> validatePK12File(String filePath, String updatedPassword) {
		
		// Starts true and turns false on any failure in the outer block, whose exception message
		// is returned alongside.
		boolean validPassword=true;
		
		String exception = null;
		
		List<String> keyAliases = new ArrayList<>();
		
		try {
		    // Asks explicitly for the SunJSSE provider's PKCS#12 implementation.
		    KeyStore ks = KeyStore.getInstance("pkcs12", "SunJSSE");
		    
		    InputStream is = new FileInputStream(filePath);
		    ks.load(is,updatedPassword.toCharArray());
		    
		    // A file with no entries makes nextElement throw, so it is reported as an invalid
		    // password.
		    String alias = ks.aliases().nextElement();
		    // Reading the first entry's key with the same password also checks that the key
		    // password matches the store password.
		    ks.getKey(alias, updatedPassword.toCharArray());

		    try {
		        // Alias listing failures are only printed; they do not change validPassword.
		        Enumeration aliases = ks.aliases();
		        while (aliases.hasMoreElements()) {
		            try {
		            	String keyAlias = (String) aliases.nextElement();
			    		if (keyAlias != null && keyAlias.length() > 0) {
			    			keyAliases.add(keyAlias);
			    		}
		            }catch (Exception ex) {
		            	ex.printStackTrace();
		            }		            
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    } 
		    
		} catch (Exception e) {
			// Any failure above, from a missing file to a wrong password, is reported the same
			// way.
			validPassword=false;
			exception = e.getMessage();
		}
		
		
		Map<String,Object> validateKS = new HashMap<>();
		validateKS.put("validPassword", validPassword);
		validateKS.put("keyAliases", keyAliases);
		validateKS.put("exception", exception);
		
		return validateKS;
	}
	
	/**
	 * Applies the same checks as validatePK12File to a PKCS#12 file and returns the same three map
	 * keys.
	 */
	public static Map<String,Object> validatePEMandCERFile(String filePath, String updatedPassword, String alias) {
		
		boolean validPassword=true;
		
		String exception = null;
		
		List<String> keyAliases = new ArrayList<>();
		
		try {
		    KeyStore ks = KeyStore.getInstance("pkcs12", "SunJSSE");
		    
		    InputStream is = new FileInputStream(filePath);
		    ks.load(is,updatedPassword.toCharArray());
		    
		    // The alias argument is replaced by the first alias in the file before the key check.
		    alias = ks.aliases().nextElement();
		    ks.getKey(alias, updatedPassword.toCharArray());

		    try {
		        Enumeration aliases = ks.aliases();
		        while (aliases.hasMoreElements()) {
		            try {
		            	String keyAlias = (String) aliases.nextElement();
			    		if (keyAlias != null && keyAlias.length() > 0) {
			    			keyAliases.add(keyAlias);
			    		}
		            }catch (Exception ex) {
		            	ex.printStackTrace();
		            }		            
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    } 
		    
		} catch (Exception e) {
			validPassword=false;
			exception = e.getMessage();
		}
		
		
		Map<String,Object> validateKS = new HashMap<>();
		validateKS.put("validPassword", validPassword);
		validateKS.put("keyAliases", keyAliases);
		validateKS.put("exception", exception);
		
		return validateKS;
	}
	
	/**
	 * Loads only the key file as PKCS#12 with the key password; success means the file opened and
	 * has at least one alias.
	 */
	public static Map<String,Object> validateCRTandKEY(String alias, String fileNameForKey, String updatedPasswordForKey, String fileNameForCrt, String updatedPasswordForCrt) {
		
		boolean validPassword=true;
		
		String exception = null;
		
		try {
		    // Same provider as the other PKCS#12 checks.
		    KeyStore ks = KeyStore.getInstance("pkcs12", "SunJSSE");
		    
		    InputStream is = new FileInputStream(fileNameForKey);
		    
		    ks.load(is,updatedPasswordForKey.toCharArray());
		    
		    // An empty store makes nextElement throw, which marks the result as invalid.
		    alias = ks.aliases().nextElement();
		} catch (Exception e) {
			validPassword=false;
			exception = e.getMessage();
		}
		
		
		Map<String,Object> validateKS = new HashMap<>();
		validateKS.put("validPassword", validPassword);
		validateKS.put("exception", exception);
		
		return validateKS;
	}
	
	/**
	 * Checks a password against a named file in the backup folder and reports the result with the
	 * exception text.
	 */
	public static Map<String,Object> validateBackupKSPassword(String fileName, String updatedPassword) {
		
		boolean validPassword = true;		
		String exception = null;
		
		try {
			String jks = BridgeGateController.getInstance().X509PathToKeyStore;
			String jksPath = new File(jks).getParent()+File.separator+"backup"+File.separator+fileName;
			
			// Rejects names that resolve outside the backup folder before opening any file.
			if (!isInsideFolder(new File(new File(jks).getParent()+File.separator+"backup"), new File(jksPath))) {
				throw new IOException("Invalid backup file name: " + fileName);
			}
			
			FileInputStream is = new FileInputStream(new File(jksPath));
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			// A null password means the current keystore password, decrypted from the controller's
			// stored value, is tried.
			if(null == updatedPassword) {
				updatedPassword = BridgeGateController.getInstance().X509KeyStorePass;
				updatedPassword = BridgeGateController.getInstance().decrypt(updatedPassword);
			}
			keystore.load(is, updatedPassword.toCharArray());
		}
		catch (Exception e) {
			validPassword = false;
			exception = e.getLocalizedMessage();
		}
		
		Map<String,Object> validateKS = new HashMap<>();
		validateKS.put("validPassword", validPassword);
		validateKS.put("exception", exception);
		
		return validateKS;
	}
	
	
	
	/**
	 * Builds a report of certificates that have expired or expire within the configured notice
	 * period and emails it to the system administrator; returns true only when the mail call
	 * answers "200".
	 */
	public static boolean checkCertExpiry() {
		
		boolean checked = false;
		
		try {
			
			BridgeGateController bg = BridgeGateController.getInstance();
						
			// Number of days of notice that expiredOrExpiring uses as its window.
			int days = bg.expiryDaysNotice;
			
			List<KeyStoreProperties> kspList = CertMgrUtil.loadKeyStore();
			List<KeyStoreProperties> expiredOrExpiring = null;
			try {
			if (kspList != null) {
				// Keeps entries whose expiredOrExpiring(days) result is non-null.
				expiredOrExpiring = kspList.stream()
						.filter(s -> null != s.expiredOrExpiring(days))
						.collect(Collectors.toList());
			}
			}catch(Exception e){
				Log.debug(CertMgrUtil.class, () -> "checkCertExpiry() 1 error: " + e.getMessage(), e);
			}
			
			StringBuilder certEmailMsg = new StringBuilder();
			try {
			if (expiredOrExpiring != null && !expiredOrExpiring.isEmpty()) {
				StringBuilder certEmailRows = new StringBuilder();
				for(KeyStoreProperties ksp : expiredOrExpiring) {
					try {
					if (ksp != null) {
						// Rows use the no-argument expiredOrExpiring, and an entry is listed only
						// when that result is non-empty.
						String expiration = ksp.expiredOrExpiring();
						if (!TextUtil.isNullOrEmpty(expiration)) {
							certEmailRows.append(ksp.getKeyAlias());
							String dateStr = ksp.getFromToString();
							certEmailRows.append("     Valid " + dateStr);
							certEmailRows.append("\r\n");
						}
					}
					}catch(Exception e) {
						Log.debug(CertMgrUtil.class, () -> "checkCertExpiry() 2 error: " + e.getMessage(), e);
					}
				}
				// With no rows, no message is built and no email is sent, so the method returns
				// false.
				if (certEmailRows != null && !certEmailRows.isEmpty()) {
					bg = BridgeGateController.getInstance();
					
					certEmailMsg.append("BridgeGate certificates expiring report for " + bg.getHostName() + " - " + bg.getInstance().getIpAddress());
					certEmailMsg.append("\r\n").append("\r\n");
					certEmailMsg.append("The following certificates have expired or will expire within " + days + " days:");
					certEmailMsg.append("\r\n");
					certEmailMsg.append("The report provides - Key Alias  and  Cert Valid Dates.");
					certEmailMsg.append("\r\n").append("\r\n");
					certEmailMsg.append(certEmailRows);
				}
			}
			}catch(Exception e) {
				Log.debug(CertMgrUtil.class, () -> "checkCertExpiry() 3 error: " + e.getMessage(), e);
			}
			
			// Each stage has its own catch that only logs at debug level, so any failure ends with
			// false rather than an exception.
			if (certEmailMsg != null && !certEmailMsg.isEmpty()) {
				try {
					bg = BridgeGateController.getInstance();
					String subject = "BridgeGate certificates expiring report for " + BridgeGateController.getHostName() + " - " + bg.getInstance().getIpAddress();
					String to = bg.getSysAdminEmail();
					String result = sendEmail(subject, certEmailMsg.toString(), to);
					// The report counts as sent only for the exact "200" result from sendEmail.
					if ("200".equalsIgnoreCase(result)) {
						checked = true;
					}
					Log.info(CertMgrUtil.class, "checkCertExpiry() - BridgeGate certificates expiring report sent - sendEmail() result = " + result);
				} catch (Exception e) {
					Log.debug(CertMgrUtil.class, () -> "checkCertExpiry() sendEmail error: " + e.getMessage(), e);
				}
			}
		}catch(Exception e) {
			Log.debug(CertMgrUtil.class, () -> "checkCertExpiry() 5 error: " + e.getMessage(), e);
		}		
		return checked;		
	}
	
	/**
	 * Sends a plain-text mail through the controller's SMTP settings and returns "200" on success
	 * or "500" otherwise, including when no recipient is given.
	 */
	private static String sendEmail(String subject, String body, String to) {
		
		// Default result when the recipient is blank or any step fails.
		String result = "500";
		
		try {
			
			// A null or empty recipient skips sending entirely.
			if(to != null && !to.isEmpty()) {
			
				EmailClient email = new EmailClient();
				EmailWriter emailOut = email.getWriter();
				Email emailModel = new Email();
				emailModel.setCharsetName("UTF-8");
				
				emailModel.setMailServer(BridgeGateController.getInstance().getSMTPServer());
				
				String from = BridgeGateController.getInstance().getSysAdminEmail();
				
				try {
					// The two replacements end with every separator as a comma; example "a;b,"
					// becomes "a;b;", then "a,b,", and the trailing comma is cut to give "a,b".
					if (from != null && from.contains(",")) {
						from = GeneralUtil.replace(from, ",", ";");
					}
					if (from != null && !from.isEmpty()) {
						if (from.indexOf(";") != -1) {
							from = GeneralUtil.replace(from, ";", ",");
						}
						// Only one trailing comma is removed, and a one-character value is left as
						// it is.
						int length = from.length() - 1;
						if (length > 0 && from.charAt(length) == ','){
							from = from.substring(0, length);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				emailModel.setMailFrom(from);
				// Authentication is turned on only when both the username and the password are
				// non-empty.
				if (BridgeGateController.sysAdminUsername != null && BridgeGateController.sysAdminPassword != null 
						&& BridgeGateController.sysAdminPassword.length() > 0 && BridgeGateController.sysAdminUsername.length() > 0) {
					emailModel.setUsername(BridgeGateController.sysAdminUsername);
					emailModel.setPassword(BridgeGateController.sysAdminPassword);
					emailModel.setAuthRequired(true);
				} else {
					emailModel.setAuthRequired(false);
				}
				// SSL and TLS are set only when enabled, otherwise the Email model keeps its own
				// defaults.
				if (BridgeGateController.sysAdminSSL) {
					emailModel.setUseSsl(BridgeGateController.sysAdminSSL);
				}
				if (BridgeGateController.sysAdminTLS) {
					emailModel.setUseTls(BridgeGateController.sysAdminTLS);
				}
				emailModel.setSubject(subject);
		        emailModel.setBody(body);
		        
		        emailModel.setMailTo(to);
		        emailModel.setHtmlContent(false);
		        
	            emailOut.sendEmail(emailModel);
	            EmailResponse emailResponse = emailOut.getResponse();
				// Any other return code leaves the result at "500".
				if ("200".equalsIgnoreCase(emailResponse.getReturnCode())) {
					result = "200";
				}
			}
			
		} catch (Exception e) {
			Log.error(BridgeGateController.class, e.getMessage(), e);
		}
		return result;
	}

}
