/*
 * Holds one portal user's login, rights, account links and FTP settings as plain fields that
 * callers fill in. Only two methods have logic: one picks the FTP start directory to use, where a
 * non-empty group setting wins over the user's own, and the other checks a right by exact string
 * membership. Each list getter returns the field itself, not a copy, so changes to the returned
 * list change the user.
 */
package com.norsalor.bridgegate.accountMgt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A portal user: login, rights, the accounts it may use and its FTP settings. A user in a group
 * takes the group's FTP start directory when the group sets one.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userName;
	private String password;
	private String defaultAccount;
	/**
	 * There is no plain getter; this value is read only through
	 * getFtpStartDirectoryWithGroupSetting.
	 */
	private String ftpStartDirectory;
	/**
	 * An empty string counts as unset. For example, a group value "" with an own value "/in" gives
	 * "/in".
	 */
	private String groupFtpStartDirectory;
	private List<String> ftpDirs = new ArrayList<String>();
	private boolean ftpPermission;
	private String ipAddressAction;
	/**
	 * setRights may store null here; hasRight then answers false instead of throwing.
	 */
	private List<String> rights = new ArrayList<String>();
	private ArrayList<String> accountNames = new ArrayList<String>();
	private ArrayList<String> accountIDs = new ArrayList<String>();

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getDefaultAccount() { return defaultAccount; }
	public void setDefaultAccount(String defaultAccount) { this.defaultAccount = defaultAccount; }
	public void setFtpStartDirectory(String dir) { this.ftpStartDirectory = dir; }
	public void setGroupFtpStartDirectory(String dir) { this.groupFtpStartDirectory = dir; }
	public List<String> getFtpDirs() { return ftpDirs; }
	public void setFtpDirs(List<String> ftpDirs) { this.ftpDirs = ftpDirs; }
	public boolean isFTPPermission() { return ftpPermission; }
	public void setFTPPermission(boolean ftpPermission) { this.ftpPermission = ftpPermission; }
	public String getIpAddressAction() { return ipAddressAction; }
	public void setIpAddressAction(String ip) { this.ipAddressAction = ip; }
	public void setRights(List<String> rights) { this.rights = rights; }
	public ArrayList<String> getAccountNames() { return accountNames; }
	public void setAccountNames(ArrayList<String> names) { this.accountNames = names; }
	public ArrayList<String> getAccountIDs() { return accountIDs; }
	public void setAccountIDs(ArrayList<String> ids) { this.accountIDs = ids; }

	/** The group's FTP start directory when set, else the user's own. */
	public String getFtpStartDirectoryWithGroupSetting() {
		// Null and empty both fall through to the user's own directory, which may itself be null.
		return groupFtpStartDirectory != null && !groupFtpStartDirectory.isEmpty() ? groupFtpStartDirectory : ftpStartDirectory;
	}

	public boolean hasRight(String right) {
		// The match is exact and case-sensitive, since List.contains compares with String.equals.
		return rights != null && rights.contains(right);
	}

	@Override
	public String toString() {
		// This is null for a user whose name was never set.
		return userName;
	}
}
