/*
 * Decrypts the license text with an RSA private key, using OAEP padding from the provider
 * registered as "BC", and hands the clear text to AbstractLicense for parsing and host binding.
 * The constructor stores the key before calling loadDataNew, because loadDataNew calls
 * decipherLicense, which needs the key.
 */
package com.norsalor.bridgegate.security;

import com.google.common.io.BaseEncoding;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.security.PrivateKey;

import javax.crypto.Cipher;

/**
 * License whose key string is decrypted with an RSA private key.
 *
 */
public class AsymmetricLicense extends AbstractLicense {

	private PrivateKey ourPK;

	public AsymmetricLicense(String licenseKeyString, PrivateKey myPrivKey) throws InvalidLicenseException, IOException {
		super(licenseKeyString);
		ourPK = myPrivKey;
		loadDataNew();
	}

	/**
	 * Always returns an empty string here, unlike AbstractLicense, which reads it from the parsed
	 * license.
	 */
	@Override
	public String getLicenseInfo() {
		// asymmetric enc
		return "";
	}

	@Override
	protected String decipherLicense(String origLicense) throws InvalidLicenseException {
		String retval = "";
		try {

			Cipher cipher = null;
			try{
				cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "BC");
			}catch(Throwable e){
				throw new InvalidLicenseException("Unable to locate Cipher Provider.  Specific system message (if any):" + e.getMessage());
			}

			cipher.init(Cipher.DECRYPT_MODE, this.ourPK);

			// remove line breaks from the base64 license text
			byte[] ciphertext = BaseEncoding.base64().decode(origLicense.replaceAll("\\n", ""));

			// Attempt to decrypt the cipherText
			byte[] cleartext = cipher.doFinal(ciphertext);

			// Converts the decrypted bytes to text with the platform default charset.
			retval = new String(cleartext);
		} catch (Exception e) {
			Log.debug(this.getClass(), e);
			// Bad base64, a wrong key or a padding failure all end up here, wrapped with the cause
			// attached.
			throw new InvalidLicenseException("Decryption of license key failed.  Specific system message (if any):" + e.getMessage(), e);
		}
		return retval;
	}

}
