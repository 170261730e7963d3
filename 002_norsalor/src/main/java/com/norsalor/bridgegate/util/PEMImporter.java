/*
 * Loads PEM-encoded X.509 certificates and RSA private keys into the Java KeyStore whose path and
 * password come from the BridgeGateController singleton. Text is read line by line, and the base64
 * between BEGIN and END markers is decoded to DER. PKCS#1 key bodies are wrapped into PKCS#8
 * first, and the standard certificate and key factories turn the DER into objects. Each of the two
 * public import methods loads the keystore, adds entries and writes it back to the same path. The
 * file must therefore exist and open with the configured password.
 */
package com.norsalor.bridgegate.util;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

public class PEMImporter {

     /**
     * Add the raw key and cert into a Java KeyStore
     * @throws Exception 
     */
   
    public static void addKeyAndBodytoJKS(File privateKeyPem, File certificatePem, String password, String alias, File certChain) throws Exception {
    	
		// The first certificate of the PEM file becomes the alias's trusted entry, and the whole
		// array becomes the chain of the key entry.
		X509Certificate[] certs = createCertificates(certificatePem);
		Certificate cert = certs[0];
		String jksPath = BridgeGateController.getInstance().X509PathToKeyStore;
		String pwd = BridgeGateController.getInstance().X509KeyStorePass;
		// The store is read completely and its input stream closed before any entry changes,
		// because the same path is overwritten at the end.
		KeyStore keystore =  KeyStore.getInstance("jks");
		FileInputStream in = new FileInputStream(jksPath);
		
		keystore.load(in,pwd.toCharArray());
		in.close();
		
		keystore.setCertificateEntry(alias, cert);
		
		if(null != privateKeyPem && privateKeyPem.length() > 0) {
			 PrivateKey key = createPrivateKey(privateKeyPem);
			 // The key entry is protected by the caller's password, while the store itself is
			 // saved with the configured keystore password. The key entry takes over the alias
			 // just given the certificate entry above.
			 keystore.setKeyEntry(alias,key, password.toCharArray(),certs);
		}
		
		if(null != certChain && certChain.length() > 0) {
			X509Certificate[] certList = createCertificates(certChain);
			// Chain certificates are stored under aliases "1", "2", and so on in file order, so
			// every import that has a chain writes to those same aliases.
			int i = 1;
			for(X509Certificate cer: certList) {                       
                keystore.setCertificateEntry(String.valueOf(i), cer); 
                i += 1;
            }
		}
		
		// Nothing reaches disk until this point, so if any earlier step throws, the keystore file
		// stays as it was.
		FileOutputStream out = new FileOutputStream(jksPath);	
		keystore.store(out,pwd.toCharArray());
		out.close();
		

	}
    
    
    public static void addCertKeyAndChainSet(File privateKeyPem, String password, String alias) throws Exception{
    	
    	Map<String,Object> certsAndKeys = null;
    	try {
    		// The exception is logged and rethrown, so an encrypted PEM file aborts the import
    		// before the keystore is opened.
    		certsAndKeys = createCertOrKey(privateKeyPem);
    	}catch (BridgeGateException bge) {
    		Log.debug(PEMImporter.class, () -> " addCertKeyAndChainSet() " + bge.getMessage(),bge);
    		throw bge;
    	}
    	
    	if(certsAndKeys != null) {
    		
    		X509Certificate[] certsList = (X509Certificate[]) certsAndKeys.get("certs");
    		PrivateKey[] keys = (PrivateKey[]) certsAndKeys.get("keys");
    		
    		// A file that holds keys but no certificate returns here without touching the
    		// keystore.
    		if(certsList.length < 1) {
    			return;
    		}

    		Certificate cert = certsList[0];
    		String jksPath = BridgeGateController.getInstance().X509PathToKeyStore;
    		String pwd = BridgeGateController.getInstance().X509KeyStorePass;
    		KeyStore keystore =  KeyStore.getInstance("jks");
    		FileInputStream in = new FileInputStream(jksPath);
    		
    		keystore.load(in,pwd.toCharArray());
    		in.close();
    		
    		keystore.setCertificateEntry(alias, cert);
    		
    		if(null != certsList && certsList.length > 1) {
    			// Certificates after the first are stored under numeric aliases matching their
    			// array position; for example, the third certificate in the file is stored as "2".
    			for(int i =1; i < certsList.length;i++) {                      
                    keystore.setCertificateEntry(String.valueOf(i), certsList[i]); 
    			}
    		}
    		
    		// Every key is written under the same alias with the full certificate list as its
    		// chain, so when the file holds several keys only the last one remains.
    		for(PrivateKey key: keys) {
    			keystore.setKeyEntry(alias,key, password.toCharArray(),certsList);
    		}
			
			FileOutputStream out = new FileOutputStream(jksPath);	
			
			keystore.store(out,pwd.toCharArray());
			out.close();
    	}
    	
    	
    	
    }
    /**
     * Detect the RSA key spec from a PEM file, and return the java PrivateKey 
     * object
     * @throws Exception 
     */
    private static PrivateKey createPrivateKey(File privateKeyPem) throws Exception {
        
		// The first line must be a PKCS#1 or PKCS#8 private key header; anything else, including
		// an empty file, is rejected before any decoding.
		BufferedReader r = new BufferedReader(new FileReader(privateKeyPem));

		String s = r.readLine();
		if (s == null || !(s.contains("BEGIN RSA PRIVATE KEY") || s.contains("BEGIN PRIVATE KEY"))) {
			r.close();
			throw new IllegalArgumentException("No PRIVATE KEY found");
		}
		
		boolean pkcs1 = s.contains("BEGIN RSA PRIVATE KEY");
		
		// skip the BEGIN header line
		s = "";
		StringBuilder b = new StringBuilder();
		// Starting from an empty string keeps the header out of the buffer. Body lines are joined
		// without separators until an END line, or until end of file if none appears.
		while (s != null) {
			if (s.contains("END RSA PRIVATE KEY") || s.contains("END PRIVATE KEY")) 
				break;
			b.append(s);
			s = r.readLine();
		}
		
		r.close();
		
		String hexString = b.toString();
		
		// A PKCS#1 "RSA PRIVATE KEY" body is wrapped into a PKCS#8 structure before decoding.
		byte[] bytes = DatatypeConverter.parseBase64Binary(hexString);
		if (pkcs1) {
			bytes = wrapPkcs1InPkcs8(bytes);
		}
		return generatePrivateKeyFromDER(bytes);
	}
    
    /**
     * Patches the two-byte values at indices 2–3 and 24–25 (high byte, then low byte) and prepends
     * the prefix to the PKCS#1 body. For a 1190-byte body the first value is 1190 + 26 - 4 = 1212,
     * stored as 0x04 0xBC, and the second is 1190, stored as 0x04 0xA6.
     */
    private static byte[] wrapPkcs1InPkcs8(byte[] pkcs1) {
		byte[] header = {0x30, (byte) 0x82, 0, 0, 0x02, 0x01, 0x00, 0x30, 0x0D, 0x06, 0x09,
				0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00,
				0x04, (byte) 0x82, 0, 0};
		int total = pkcs1.length + header.length - 4;
		header[2] = (byte) (total >> 8);
		header[3] = (byte) total;
		header[24] = (byte) (pkcs1.length >> 8);
		header[25] = (byte) pkcs1.length;
		byte[] result = new byte[header.length + pkcs1.length];
		System.arraycopy(header, 0, result, 0, header.length);
		System.arraycopy(pkcs1, 0, result, header.length, pkcs1.length);
		return result;
	}
    
    
    /**
     * Reads all certificates and private keys from a PEM file.
     * @param certificatePem
     * @return map with the certificates under "certs" and the keys under "keys"
     * @throws Exception
     */
    public static Map<String,Object> createCertOrKey(File certificatePem) throws Exception {
		
    	// Scans the whole file once, so certificates and keys may appear in any order and number,
    	// and text outside the marker blocks is ignored. Both arrays are always present in the
    	// returned map, possibly empty.
    	List<X509Certificate> certsList = new ArrayList<X509Certificate>();
		List<PrivateKey> keys = new ArrayList<PrivateKey>();
		
		Map<String,Object> certsAndKeys = new HashMap<String,Object>();
		
		BufferedReader r = new BufferedReader(new FileReader(certificatePem));

		String s = r.readLine();
		
		StringBuilder b = new StringBuilder();
		while (s != null) {
			
			// Any line containing "ENCRYPTED", such as an encrypted-key header, stops the scan
			// with a BridgeGateException.
			if(s.contains("ENCRYPTED")) {
				throw new BridgeGateException("BridgeGate does not support loading Encrypted Keys. Please decrypt they key and reload");
			}
			
			if (s.contains("BEGIN CERTIFICATE")) {
				while(s != null) {
					if (s.contains("END CERTIFICATE")) {
						String hexString = b.toString();
						byte[] bytes = DatatypeConverter.parseBase64Binary(hexString);
						X509Certificate cert = generateCertificateFromDER(bytes);
						certsList.add(cert);
						// A fresh buffer for each block keeps one body from running into the next.
						b = new StringBuilder();
						break;
					}
					// Marker lines start with dashes and are left out, so only base64 body lines
					// are collected.
					if(!s.startsWith("----")){
						b.append(s);
					}
					s = r.readLine();
				}
				
			}
			
			// After a certificate block, s still holds that block's END line, which cannot match a
			// key header. The outer readLine below then moves past it.
			if (s.contains("BEGIN RSA PRIVATE KEY") || s.contains("BEGIN PRIVATE KEY")) {
				
				boolean pkcs1 = s.contains("BEGIN RSA PRIVATE KEY");
				// The header line is consumed here, so only body lines reach the buffer. Decoding
				// then follows the same PKCS#1 or PKCS#8 path as createPrivateKey.
				s = r.readLine();
				
				while (s != null) {
					if (s.contains("END RSA PRIVATE KEY") || s.contains("END PRIVATE KEY")) 
						break;
					b.append(s);
					s = r.readLine();
				}
				
				String hexString = b.toString();
				byte[] bytes = DatatypeConverter.parseBase64Binary(hexString);
				if (pkcs1) {
					bytes = wrapPkcs1InPkcs8(bytes);
				}
				PrivateKey key = generatePrivateKeyFromDER(bytes);
				keys.add(key);
				
				b = new StringBuilder();
				
			}
			
			s = r.readLine();
		}
		
		certsAndKeys.put("certs", certsList.toArray(new X509Certificate[certsList.size()]));
		certsAndKeys.put("keys", keys.toArray(new PrivateKey[keys.size()]));

		return certsAndKeys;
		
	}
	
	/**
	 * Certificate decoder
	 * @param certificatePem
	 * @return
	 * @throws Exception
	 */
	public static X509Certificate[] createCertificates(File certificatePem) throws Exception {
		
		// Unlike createCertOrKey, this method requires the file to start with a certificate
		// header. Each END line completes one certificate, and the array keeps file order. A BEGIN
		// with no matching END yields no certificate for that block.
		List<X509Certificate> result = new ArrayList<X509Certificate>();
		BufferedReader r = new BufferedReader(new FileReader(certificatePem));

		String s = r.readLine();
		if (s == null || !s.contains("BEGIN CERTIFICATE")) {
			r.close();
			throw new IllegalArgumentException("No CERTIFICATE found");
		}
		
		StringBuilder b = new StringBuilder();
		while (s != null) {
			if (s.contains("END CERTIFICATE")) {
				String hexString = b.toString();
				byte[] bytes = DatatypeConverter.parseBase64Binary(hexString);
				X509Certificate cert = generateCertificateFromDER(bytes);
				result.add(cert);
				b = new StringBuilder();
			}else if(!s.startsWith("----")){
				b.append(s);
			}
			s = r.readLine();
		}
		
		r.close();
		
		return result.toArray(new X509Certificate[result.size()]);
	}
	
	private static RSAPrivateKey generatePrivateKeyFromDER(byte[] keyBytes) 
			throws InvalidKeySpecException, NoSuchAlgorithmException {
		
		// The bytes must be the PKCS#8 DER of an RSA key, which is why PKCS#1 input is wrapped
		// before it reaches this method.
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory factory = KeyFactory.getInstance("RSA");
				
		return (RSAPrivateKey) factory.generatePrivate(spec);
	}
	
	private static X509Certificate generateCertificateFromDER(byte[] certBytes) throws CertificateException {
	    CertificateFactory factory = CertificateFactory.getInstance("X.509");
		return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certBytes));
	}
	
	

	public static void main(String[] args) throws Exception {
		
		
		// Parses a fixed local file and discards the result; nothing is written to any keystore.
		createCertOrKey(new File("C:\\Users\\exampleuser\\Desktop\\KeyTest.txt"));
	}
		

}
