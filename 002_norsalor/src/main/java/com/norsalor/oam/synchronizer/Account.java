/*
 * Holds one account's snapshot for file synchronization between cluster members: its lower-cased
 * name and path, stats for the XML files in its com-group folders, and its ComGroup children.
 * synchronize matches this snapshot against another member's Account by file and group name. It
 * triggers writes for entries that compareTo ranks differently or that exist only remotely, then
 * recurses into shared groups. writeToFile pulls every listed XML from the member's file EJBs and
 * rewrites it locally before each ComGroup does the same. Failures are logged and appended to a
 * caller-supplied error list, not thrown.
 */
package com.norsalor.oam.synchronizer;

import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.ejb.file.IFile;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class Account
		implements	Serializable {

	private static final long	serialVersionUID	= 2L;
	/**
	 * Child groups; getComGroupList returns this list itself, so callers and copies share it and
	 * can change it.
	 */
	ArrayList<ComGroup>			comGroups			= new ArrayList<>();
	/**
	 * XML file stats for the whole account; AccountTree fills it with the files found directly in
	 * every one of the account's group folders.
	 */
	ArrayList<FileStats>		comGroupXMLs		= new ArrayList<>();
	/**
	 * Error sink handed in by the constructor and shared with the caller; writeToFile appends to
	 * it, so it must be non-null before a write fails.
	 */
	ArrayList<String>			errorFileList		= null;
	String						name;
	String						path;

	public Account(String n, String p, ArrayList<String>fileList) {
		name = n.toLowerCase();
		path = p.toLowerCase();
		errorFileList = fileList;
	}

	/**
	 * Shallow copy: both lists and the error list are the same objects acct holds, so a change
	 * through either Account shows in both; only name and path are lower-cased again.
	 */
	public Account(Account acct) {
		comGroups = acct.getComGroupList();
		comGroupXMLs = acct.getComGroupXMLList();
		name = acct.getName().toLowerCase();
		path = acct.getPath().toLowerCase();
		errorFileList = acct.getErrorFileList();
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Every XML entry is fetched from each file service the member exposes, so with two services
	 * each file is fetched and written twice; com groups are written once afterwards.
	 */
	public void writeToFile(Member member) {
		try {
			for (IFile remote : SystemManager.getFileEJB(member)) {
				FileStats file = null;
				for (int i = 0; i < comGroupXMLs.size(); i++) {
					file = comGroupXMLs.get(i);
					byte[] data = remote.getFileAsBinary(file.getPath(), -1);
					String relPath = file.getRelativePath();
					// With a relative path the bytes and timestamp go there under one FileUtil
					// mode flag; otherwise the full path is reused with the other flag. The
					// source's last-modified time is kept either way.
					if (relPath != null) {
						FileUtil.writeFile(data, relPath, 1);
						FileUtil.setFileLastModified(relPath, 1, file
								.getLastModified());
					} else {
						FileUtil.writeFile(data, file.getPath(), -1);
						FileUtil.setFileLastModified(file.getPath(), -1, file
								.getLastModified());
					}
				}
			}
		} catch (Exception ex) {
			// One failure ends the loop for all remaining files and services and records a single
			// entry for the whole account, the encoded ACCOUNT_ key plus the name; the com groups
			// below are still written.
			errorFileList.add(LocalizedText.encodeKey("ACCOUNT_") + name);
			Log.exception(getClass(), ex);
		} catch (Error er) {
			errorFileList.add(LocalizedText.encodeKey("ACCOUNT_") + name);
			Log.error(getClass(), er);
		}

		for (ComGroup wfGroup : comGroups) {
			wfGroup.writeToFile(member);
		}
	}

	public void addComGroup(ComGroup cg) {
		comGroups.add(cg);
	}

	/**
	 * Unlike addComGroup, this also writes the group's files at once.
	 */
	public void addNewComGroup(ComGroup newComGroup, Member member) {
		comGroups.add(newComGroup);
		newComGroup.writeToFile(member);
	}

	/**
	 * The group must be present: an absent name gives index -1, which ArrayList.remove(int)
	 * rejects with IndexOutOfBoundsException before cg.delete runs.
	 */
	public void deleteComGroup(ComGroup cg) {
		comGroups.remove(getComGroupIndex(cg.getName()));
		cg.delete();
	}

	/**
	 * Removes only the first entry whose name matches ignoring case, then deletes the argument's
	 * file whether or not an entry matched.
	 */
	public void deleteComGroupXML(FileStats cgXML) {
		for (int i = 0; i < comGroupXMLs.size(); i++) {
			if (comGroupXMLs.get(i).getName()
					.equalsIgnoreCase(cgXML.getName())) {
				comGroupXMLs.remove(i);
				break;
			}
		}
		cgXML.delete();
	}

	public ComGroup getComGroup(int i) {
		return comGroups.get(i);
	}

	public ArrayList<ComGroup> getComGroupList() {
		return comGroups;
	}

	public void setComGroupXMLList(ArrayList<FileStats> list) {
		comGroupXMLs = list;
	}

	public ArrayList<FileStats> getComGroupXMLList() {
		return comGroupXMLs;
	}

	public int getNumberOfComGroups() {
		return comGroups.size();
	}

	/**
	 * Exact, case-sensitive match on the stored lower-cased names; for groups [a, b], "b" gives 1
	 * and "c" gives -1.
	 */
	public int getComGroupIndex(String comGroupName) {
		for (int i = 0; i < comGroups.size(); i++) {
			if (comGroupName.equals(comGroups.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}
	
	public ArrayList<String>getErrorFileList(){
		return errorFileList;
	}

	/**
	 * Children are deleted before the account directory at accountRoot/path/name; any failure
	 * stops the remaining steps and is only logged.
	 */
	public void delete() {
		try {
			for (int i = 0; i < comGroups.size(); i++) {
				comGroups.get(i).delete();
			}

			for (int j = 0; j < comGroupXMLs.size(); j++) {
				comGroupXMLs.get(j).delete();
			}
			BridgeGateController bc = BridgeGateController.getInstance();
			String fileName = bc.getAccountRootDir() + "/" + path + "/" + name;
			FileUtil.deleteFile(fileName);
		} catch (Exception ex) {
			Log.exception(getClass(), ex);
		}catch (Error er){
			Log.error(getClass(), er.getMessage());
		}
	}

	/**
	 * Runs in four passes: shared XML names, remote-only XML names, shared groups, then
	 * remote-only groups. Entries present only here are kept untouched.
	 */
	public void synchronize(Account remoteAcct, Member remoteMember) {
		boolean found = false;
		ArrayList<FileStats> remoteComGroupXMLs = remoteAcct.getComGroupXMLList();
		for (int localCount = 0; localCount < comGroupXMLs.size(); localCount++) {
			FileStats localComGroupXML = comGroupXMLs.get(localCount);
			for (int remoteCount = 0; remoteCount < remoteComGroupXMLs
					.size(); remoteCount++) {
				FileStats remoteComGroupXML = remoteComGroupXMLs
						.get(remoteCount);
				if (localComGroupXML.getName().equals(
						remoteComGroupXML.getName())) {
					found = true;
					// When the local entry compares greater than the remote one, the remote entry
					// writes its template and the search for this name stops.
					if (localComGroupXML.compareTo(remoteComGroupXML) > 0) {
						remoteComGroupXML.writeTemplateToFile(remoteMember);
						break;
					}
				}
			}
		}
		for (int remoteCount = 0; remoteCount < remoteComGroupXMLs.size(); remoteCount++) {
			found = false;
			FileStats remoteComGroupXML = remoteComGroupXMLs.get(remoteCount);
			for (int localCount = 0; localCount < comGroupXMLs.size(); localCount++) {
				FileStats localComGroupXML = comGroupXMLs.get(localCount);
				if (remoteComGroupXML.getName()
						.equals(localComGroupXML.getName())) {
					found = true;
				}
			}
			// A remote XML with no local name match is copied, written and appended, so later
			// lookups here find it.
			if (!found) {
				FileStats newFS = new FileStats(remoteComGroupXML);
				newFS.writeTemplateToFile(remoteMember);
				comGroupXMLs.add(newFS);
			}
		}
		// Groups on both sides are reconciled recursively through ComGroup.synchronize.
		for (int i = 0; i < comGroups.size(); i++) {
			ComGroup localComGroup = comGroups.get(i);
			int remoteComGroupIndex = remoteAcct.getComGroupIndex(localComGroup
					.getName());
			if (remoteComGroupIndex != -1) {
				ComGroup remoteComGroup = remoteAcct
						.getComGroup(remoteComGroupIndex);
				localComGroup.synchronize(remoteComGroup, remoteMember);
			}
		}

		ArrayList<ComGroup> remoteComGroupList = remoteAcct
				.getComGroupList();
		for (int j = 0; j < remoteComGroupList.size(); j++) {
			ComGroup remoteComGroup = remoteComGroupList.get(j);
			int localComGroupIndex = getComGroupIndex(remoteComGroup.getName());
			if (localComGroupIndex == -1) {
				// Remote-only groups are copied and added through addNewComGroup, which writes all
				// their files.
				addNewComGroup(new ComGroup(remoteComGroup), remoteMember);
			}
		}
	}

	/**
	 * Logs the account, each XML entry, then each group's own report, all at debug level.
	 */
	public void report() {
		Log.debug(getClass(), LocalizedText.getLocalizedString("ACCOUNT_")
				+ name);
		for (int index = 0; index < comGroupXMLs.size(); index++) {
			Log.debug(getClass(), LocalizedText
					.getLocalizedString("COMMGROUPXML_")
					+ comGroupXMLs.get(index));
		}
		for (int i = 0; i < comGroups.size(); i++) {
			ComGroup cg = comGroups.get(i);
			cg.report();
		}
	}
}
