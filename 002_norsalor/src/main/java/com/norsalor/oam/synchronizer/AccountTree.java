/*
 * Builds a snapshot of every account on local disk and reconciles it with another member's
 * snapshot. The constructor walks account directories and then their group directories, filling
 * Account and ComGroup objects with file stats. Every Account and ComGroup it creates, and every
 * directory scan it makes, share this tree's one error list. synchronize merges shared accounts,
 * adds remote-only ones, and mails the system administrator when that shared list holds any
 * entries.
 */
package com.norsalor.oam.synchronizer;

import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountTree
		implements	Serializable {

	private static final long	serialVersionUID	= 20130815L;
	private List<Account>		accounts			= new ArrayList<>();
	/**
	 * Shared with every Account and ComGroup built here, so errors recorded anywhere below land in
	 * this one list.
	 */
	private ArrayList<String>	errorFileList		= new ArrayList<>();

	/**
	 * A null top-level listing leaves the tree with no accounts. An account whose group listing is
	 * null keeps an empty XML list and no groups.
	 */
	public AccountTree() {

		String[] accountNames = FileUtil.getDirectoryListing("",
				1,
				"DIRECTORY");
		if (accountNames != null) {
			accounts = new ArrayList<>();
			errorFileList = new ArrayList<>();
			for (String accountName : accountNames) {
				String thisAccountName = accountName.toLowerCase();
				Account account = new Account(thisAccountName, "",
						errorFileList);
				accounts.add(account);

				String[] thisComGroups = FileUtil.getDirectoryListing(
						thisAccountName, 1,
						"DIRECTORY");
				if (thisComGroups != null) {
					ArrayList<FileStats> workflowXMLList = new ArrayList<>();
					for (String comGroupName : thisComGroups) {
						String thisComGroupName = comGroupName.toLowerCase();
						ComGroup comGroup = new ComGroup(thisComGroupName,
								thisAccountName, errorFileList);
						account.addComGroup(comGroup);

						String wfGroupDir = thisAccountName + File.separator
								+ thisComGroupName;
						// XML files lying directly in each group folder are pooled into one
						// account-level list, set once after all groups are read.
						workflowXMLList.addAll(FileUtil
								.getFileStatsForDirectory(wfGroupDir,
										".xml",
										errorFileList));

						// Each group gets four lists: inbound and outbound templates, plugin class
						// files, and schedules, each scanned from its own subfolder.
						List<FileStats> thisInbounds = FileUtil
								.getFileStatsForDirectory(wfGroupDir
										+ File.separator
										+ "inbound_templates",
										".xml",
										errorFileList);
						comGroup.setInbounds(thisInbounds);

						List<FileStats> thisOutbounds =
								FileUtil.getFileStatsForDirectory(wfGroupDir
										+ "/"
										+ "outbound_templates",
										".xml",
										errorFileList);
						comGroup.setOutbounds(thisOutbounds);

						List<FileStats> thisPlugins = FileUtil
								.getFileStatsForDirectory(wfGroupDir
										+ "/"
										+ "plugin",
										".class",
										errorFileList);
						comGroup.setPlugins(thisPlugins);

						List<FileStats> thisSchedules = FileUtil
								.getFileStatsForDirectory(wfGroupDir
										+ "/"
										+ ScheduleTemplateMaintenance.SCHEDULES_FOLDER,
										".xml",
										errorFileList);
						comGroup.setSchedules(thisSchedules);
					}
					account.setComGroupXMLList(workflowXMLList);
				}
			}
		}
	}

	/**
	 * Adds the given object itself to the tree and writes its files.
	 */
	public void addNewAccount(Account acct, Member remoteMember) {
		accounts.add(acct);
		acct.writeToFile(remoteMember);
	}

	/**
	 * Removes the first name match ignoring case, then deletes the account's files even if no
	 * entry matched.
	 */
	public void deleteAccount(Account acct) {
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).getName()
					.equalsIgnoreCase(acct.getName())) {
				accounts.remove(i);
				break;
			}
		}
		acct.delete();
	}

	public Account getAccount(int i) {
		return accounts.get(i);
	}

	/**
	 * Case-sensitive match; stored names are lower-case, so a mixed-case name returns null.
	 */
	public Account getAccount(String name) {
		for(Account acct : accounts) {
			if(acct.getName().equals(name)) {
				return acct;
			}
		}
		return null;
	}

	public List<Account> getAccountList() {
		return accounts;
	}

	public int getNumberOfAccounts() {
		return accounts.size();
	}

	public int getAccountIndex(String acctName) {
		for (int i = 0; i < accounts.size(); i++) {
			if (acctName.equals(accounts.get(i).getName())) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Shared accounts synchronize in place. Local-only accounts are left alone, and remote-only
	 * accounts are added.
	 */
	public void synchronize(AccountTree remoteAcctTree, Member remoteMember) {
		for (Account localAcct : accounts) {
			Account remoteAccount = remoteAcctTree.getAccount(localAcct.getName());
			if(remoteAccount == null) {
				continue;
			}
			localAcct.synchronize(remoteAccount, remoteMember);
		}
		for(Account remoteAcct : remoteAcctTree.getAccountList()) {
			Account localAcct = getAccount(remoteAcct.getName());
			if(localAcct==null) {
				// Adds the remote Account object itself, not a copy, and writes its files.
				addNewAccount(remoteAcct, remoteMember);
			}
		}
		// The email is sent on every call that finds the shared list non-empty.
		if(this.errorFileList != null
				&& !this.errorFileList.isEmpty()) {
			sendSysAdminEmail();
		}
	}
			
	/**
	 * For errors a and b the body reads: heading, blank line, tab a, tab b, blank line, the
	 * read-only message, blank line, the support line.
	 */
	private void sendSysAdminEmail() {

		StringBuffer body = new StringBuffer();
		body.append(LocalizedText
				.getLocalizedString("ERR_CANT_SYNCH_FOLLOW_FILES_OR_DIRS")
				+ "\n");
		for(int i=0; i<this.errorFileList.size(); i++){
			body.append("\n" + "\t"
					+ this.errorFileList.get(i));
		}
		body.append("\n" + "\n"
				+ LocalizedText.getLocalizedString("MSG_READ_ONLY_CHNG_TO_WRITE"));
		body.append("\n" + "\n"
				+ LocalizedText.getLocalizedString("OI_SUPPORT"));

		BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("ERR_SYNCH"), 
															body.toString());
		Log.debug(getClass(), LocalizedText.getLocalizedString("MSG_EMAIL_SENT_TO_ADMIN"));
	}

}
