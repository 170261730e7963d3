/*
 * Carries the WS-Security settings of a web service adapter. The user and password are fixed at
 * construction, while the policy, keystore and key settings can be read from attributes and then
 * changed through setters.
 */
package com.norsalor.bridgegate.adapter.webservices;

import java.util.Map;

/**
 * WS-Security (Rampart) credentials: user, policy, the keystore and the aliases of the signing
 * key (KEY_ALIAS) and of the partner's encryption certificate (USER_CERT_ALIAS).
 */
public class RampartCredentials extends Credentials {
	private static final long serialVersionUID = 1L;

	private final String userName;
	private final String password;
	/**
	 * Not final, unlike the user and password, so the setters below can replace these values after
	 * construction.
	 */
	private String policy;
	private String keyStore;
	private String keyStoreType;
	private String keyStorePassword;
	private String privateKeyAlias;
	private String privateKeyPassword;
	private String userCertAlias;

	/**
	 * Built this way, only the user and password are set; every other setting stays null until its
	 * setter is called.
	 */
	public RampartCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Each setting comes from its own attribute key: POLICY, KEYSTORE, KEYSTORE_TYPE,
	 * KEYSTORE_PWD, KEY_ALIAS, PRIVATE_KEY_PWD and USER_CERT_ALIAS. A missing key or a null map
	 * leaves that setting null.
	 */
	public RampartCredentials(Map<String, String> attributes) {
		this(value(attributes, "USERNAME"), value(attributes, "PASSWORD"));
		policy = value(attributes, "POLICY");
		keyStore = value(attributes, "KEYSTORE");
		keyStoreType = value(attributes, "KEYSTORE_TYPE");
		keyStorePassword = value(attributes, "KEYSTORE_PWD");
		privateKeyAlias = value(attributes, "KEY_ALIAS");
		privateKeyPassword = value(attributes, "PRIVATE_KEY_PWD");
		userCertAlias = value(attributes, "USER_CERT_ALIAS");
	}

	public String getUserName() { return userName; }
	public String getPassword() { return password; }
	public String getPolicy() { return policy; }
	public void setPolicy(String policy) { this.policy = policy; }
	public String getKeyStore() { return keyStore; }
	public void setKeyStore(String keyStore) { this.keyStore = keyStore; }
	public String getKeyStoreType() { return keyStoreType; }
	public void setKeyStoreType(String keyStoreType) { this.keyStoreType = keyStoreType; }
	public String getKeyStorePassword() { return keyStorePassword; }
	public void setKeyStorePassword(String keyStorePassword) { this.keyStorePassword = keyStorePassword; }
	public String getPrivateKeyAlias() { return privateKeyAlias; }
	public void setPrivateKeyAlias(String privateKeyAlias) { this.privateKeyAlias = privateKeyAlias; }
	public String getPrivateKeyPassword() { return privateKeyPassword; }
	public void setPrivateKeyPassword(String privateKeyPassword) { this.privateKeyPassword = privateKeyPassword; }
	public String getUserCertAlias() { return userCertAlias; }
	public void setUserCertAlias(String userCertAlias) { this.userCertAlias = userCertAlias; }
}
