/*
 * Backs a two-pane transfer screen: one tree shows the account folders on local disk, the other
 * shows the listing the server returns for the account, and the actions move templates between
 * them. The tree builders read the current TransferSash from the Session attribute "CURRENT_SASH",
 * rebuild its items, restore the last selected path and apply the sash's sortBy and sortOrder.
 * Delete, mark, export and import turn the selection into account-relative paths through
 * constructPathForTreeItem and push TransferItem entries into a TransferQueue or MarkQueue. Most
 * of them then open a modal progress shell, publish it and its bar in Session, and start the
 * queue. Prompt answers (yesToAll, noToAll, cancelAll), groupId and the support-zip flags are
 * static, so they are shared by every call and must be reset after each run.
 */
package com.norsalor.bridgegate.gui.screen.transfer;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.compressor.ZipCompressor;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.DataDepot;
import com.norsalor.bridgegate.db.DataDepotField;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.CommentDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.save.SaveDialog;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.templateHistory.LocalRevisionHistory;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TransferController
{
	/**
	 * Both values are read once, when the class is first initialized, so Session must already hold
	 * "DISPLAY" and "SHELL" by then; a later change to those attributes is not seen here.
	 */
	static Display display = (Display)Session.getAttribute("DISPLAY");
	static Shell shell = (Shell)Session.getAttribute("SHELL");
	
	/**
	 * GROUP_DELIM splits a server reply into one block per workflow group, and REC_DELIM splits a
	 * block into records. Both are used with StringTokenizer, which drops empty fields between two
	 * delimiters instead of returning empty strings, so a missing record shifts every later record
	 * in that block.
	 */
	public final static String GROUP_DELIM = "\u001d";
	public final static String REC_DELIM = "\u001e";

	static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy hh:mma");
	
	/**
	 * Prompt state shared by doExport and doImport. Once yesToAll is true, later folder and group
	 * prompts in the same run are not shown and count as Yes. Both methods set all three flags
	 * back to false at their end.
	 */
	static boolean yesToAll = false;
	static boolean noToAll = false;
	
	public final static int INBOUND = 0x10;
	public final static int OUTBOUND = 0x20;
	
	/**
	 * doImport adds the label of each selected item's group (the ancestor directly under the
	 * server root), one entry per selected item, so it can hold duplicates. doSupport reads the
	 * entries and removes them as it copies each group.
	 */
	public static ArrayList serverParentList = new ArrayList();
	public static ArrayList clientParentList = new ArrayList(); 
	/**
	 * Set by doSupport just before it calls doImport, so that the import queue is started with
	 * startdownload instead of start. doImport sets it back to false after it uses it.
	 */
	public static boolean isServerDownload = false;
	/**
	 * doSupport sets these from its arguments and checks them to decide whether the server part
	 * and the client part of the support folder are built.
	 */
	public static boolean isZipServer = false;
	public static boolean isZipClient = false;
	/**
	 * Set to the current time in milliseconds at the start of each doExport and attached to every
	 * export entry of that run, so all items from one export share one id.
	 */
	public static long groupId;
	/**
	 * Only the branch of mark that handles a single selected leaf reads this flag: when true, that
	 * leaf can be locked or unlocked even if another user holds it.
	 */
	public static boolean isAdmin = false;
	
	private static ArrayList<DataDepot> deletedDataSets = new ArrayList();
	
	/**
	 * Once true, every remaining folder or group prompt in the same export or import counts as
	 * Cancel and its contents are skipped.
	 */
	static boolean cancelAll = false;
	
	/**
	 * Unlike createRemoteTree, this does not check the sash type: if the current sash is not a
	 * TransferSash, the cast throws ClassCastException.
	 */
	public static Tree getRemoteTree()
	{
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash; 
		return sash.serverTree;
	}

	public static Tree getLocalTree()
	{
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash; 
		return sash.clientTree;
	}
	
	/**
	 * Only stores the flag on the current TransferSash; nothing in this class reads it back.
	 */
	public static void setExpandAll(Boolean isExpanded) {
		
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash;
		sash.isExpandedAll = isExpanded;
	}
		
	/**
	 * Rebuilds the server tree from a fresh listing. Steps: optionally ask the server to refresh,
	 * remember the selected path, clear the tree, fetch and parse the listing, add one folder per
	 * group with four subfolders, restore the selection, and update the sort arrows. It returns at
	 * once when the current sash is not a transfer sash.
	 */
	public static void createRemoteTree(boolean sendServerRefresh)
	{
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		if (!(currentSash instanceof TransferSash))
			return;		
		TransferSash sash = (TransferSash)currentSash; 
		Tree serverTree = sash.serverTree;

		// A failed refresh request is only written to the sash log; the listing below is still
		// requested.
		if (sendServerRefresh)
		{

			try
			{
				ArrayList params = new ArrayList();

				GUIServletConnection.sendRequest("_RE_WFS", params);
			}

			catch (Exception x)
			{
				sash.append(LocalizedText.getLocalizedString("FRG_UNABLE_CONN_") + " " + x);
			}
		}
		
		// Records the text of the first selected item and then of each ancestor, deepest first.
		// For example, selecting leaf "orders" under "Inbound Templates" under group "sales" gives
		// [orders, Inbound Templates, sales, server root label]. The restore loop later walks this
		// list from its end back to index 0.
		ArrayList<String> openedItems = new ArrayList<String>();
		TreeItem[] items = serverTree.getSelection();
		TreeItem item = null;
		boolean doIt = true;
		if (items == null || items.length == 0) {
			doIt = false;
		} else {
			item = items[0];
		}
		while(doIt) {
			openedItems.add(item.getText(0));
			if (item.getParentItem() != null) {
				item = item.getParentItem();
			} else {
				doIt = false;
			}
		}
		
		// removeAll disposes every existing item, which is why the selection path has to be
		// captured as strings first.
		serverTree.removeAll();

		String userName = (String)Session.getAttribute("LOGIN_NAME");
		// The context menu is rebuilt on every refresh, using the login name read from Session.
		serverTree.setMenu(MenubarManager.getRemoteTransferMenu(serverTree, userName,false));
		
		TreeItem rootItem = new TreeItem(serverTree, SWT.NONE);
		rootItem.setText(0, LocalizedText.getLocalizedString("TIT_BG_SERV"));
		rootItem.setImage(0, ImageManager.imgComputer16);

		String permissableGroups = null;
		String groupLocks = null;
		String revisionIds = null;
		String userNames = null;
		String dates = null;
		
		try
		{
			String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
			ArrayList params = new ArrayList();
			params.add(accountName);

			// Two reply shapes are handled. If no element equals "DONE", elements 0 to 4 are the
			// group listing, the locks, the revision ids, the user names and the dates. Otherwise
			// the listing arrived in pieces: everything before the first "DONE" (except "MORE"
			// markers) is joined into the listing, and the four other fields follow the "DONE".
			List<String> portalReturnValues = (List<String>)GUIServletConnection.sendRequest("_WFG_LIST_ALL", params);
			if (portalReturnValues != null)
			{
				if (!portalReturnValues.contains("DONE")) {
					permissableGroups = portalReturnValues.get(0);
					if (portalReturnValues.size() > 1)
						groupLocks = portalReturnValues.get(1);
					
					if (portalReturnValues.size() > 2)
						revisionIds = portalReturnValues.get(2);
					
					if (portalReturnValues.size() > 3)
						userNames = portalReturnValues.get(3);
					
					if (portalReturnValues.size() > 4)
						dates = portalReturnValues.get(4);
				} else {
				
					boolean foundDone = false;
					StringBuilder permissableGroupsSB = new StringBuilder();
					
					int counter = 0;					
					// Trace for [A, MORE, B, DONE, L, R, U, D]: A and B are appended and MORE is
					// skipped. At DONE foundDone turns true and counter becomes 4. At L the
					// listing "AB" is fixed, and L, R, U and D are read from indexes 4 to 7. If
					// nothing follows "DONE", the listing stays null and the error branch below is
					// taken.
					for (String s : portalReturnValues) {
						if (!foundDone && !"DONE".equals(s)) {
							if (!"MORE".equals(s)) {
								permissableGroupsSB.append(s);
							}
						} else {
							if (foundDone) {
								permissableGroups = permissableGroupsSB.toString();
								
								if (portalReturnValues.size() > counter)
									groupLocks = portalReturnValues.get(counter);
								
								if (portalReturnValues.size() > counter + 1)
									revisionIds = portalReturnValues.get(counter + 1);
								
								if (portalReturnValues.size() > counter + 2)
									userNames = portalReturnValues.get(counter + 2);
								
								if (portalReturnValues.size() > counter + 3)
									dates = portalReturnValues.get(counter + 3);
								
								break;
							} else {
								foundDone = true;
							}
						}

						// counter always equals the index of the element being looked at, so at
						// the element after "DONE" it points to the locks field.
						counter++;
					}

				}
			}
		}

		catch (Exception x)
		{
			sash.append(LocalizedText.getLocalizedString("FRG_UNABLE_CONN_") + " " + x.getMessage());
		}
		
		// The listing and the locks are required; revision ids, user names and dates are optional.
		// When either required field is missing, the tree keeps only its root node, and the raw
		// listing (if any) is written to the log.
		if (permissableGroups == null || groupLocks == null)
		{
			sash.append(LocalizedText.getLocalizedString("FRG_UNABLE_RET_SERV_LISTING"));
			if (permissableGroups != null)
				sash.append(permissableGroups);
			return;
		}

		try
		{
			// The five fields run in parallel: the nth GROUP_DELIM block of each field belongs to
			// the nth group. Inside a block, the first record describes the group and each later
			// record describes one file, prefixed with WF/, IBT/, OBT/ or SCH/.
			StringTokenizer groupTokens = new StringTokenizer(permissableGroups, GROUP_DELIM);
			StringTokenizer groupLockTokens = new StringTokenizer(groupLocks, GROUP_DELIM);
			StringTokenizer groupRevisionIdTokens = new StringTokenizer(revisionIds != null ? revisionIds : "", GROUP_DELIM);
			StringTokenizer groupUserNameTokens = null;
			StringTokenizer groupDateTokens = null;
			
			if (userNames != null)
				groupUserNameTokens = new StringTokenizer(userNames, GROUP_DELIM);
			
			if (dates != null)
				groupDateTokens = new StringTokenizer(dates, GROUP_DELIM);
			
			int i = 0;

			while (groupTokens.hasMoreTokens())
			{
				String wfGroupStr = groupTokens.nextToken();
				// The locks field must have a block for every group. If it has fewer, nextToken
				// throws NoSuchElementException, which the outer catch turns into a log message,
				// and the remaining groups are not added.
				String locksStr = groupLockTokens.nextToken();
				// Without a revision block for this group, the block becomes "0". That one record
				// is used up by the group header, so every file of the group gets an empty
				// revision id.
				String revisionIdsStr = "0";
				if (groupRevisionIdTokens.hasMoreElements()) {
					revisionIdsStr = groupRevisionIdTokens.nextToken();
				}
				String userNamesStr = "";
				String datesStr = "";
				// When user names or dates are sent at all, they must have a block for every
				// group, because nextToken is called without a hasMoreTokens check.
				if (groupUserNameTokens != null) {
					userNamesStr = groupUserNameTokens.nextToken();
				}
				if (groupDateTokens != null) {
					datesStr = groupDateTokens.nextToken();
				}
				
				ArrayList workflows = new ArrayList();
				ArrayList wfLocks = new ArrayList();
				ArrayList wfRevisionIds = new ArrayList();
				ArrayList wfUserNames = new ArrayList();
				ArrayList wfDates = new ArrayList();
				
				ArrayList ibts = new ArrayList();
				ArrayList ibtLocks = new ArrayList();
				ArrayList ibtRevisionIds = new ArrayList();
				ArrayList ibtUserNames = new ArrayList();
				ArrayList ibtDates = new ArrayList();
				
				ArrayList obts = new ArrayList();
				ArrayList obtLocks = new ArrayList();
				ArrayList obtRevisionIds = new ArrayList();
				ArrayList obtUserNames = new ArrayList();
				ArrayList obtDates = new ArrayList();
				
				ArrayList schs = new ArrayList();
				ArrayList schLocks = new ArrayList();
				ArrayList schRevisionIds = new ArrayList();
				ArrayList schUserNames = new ArrayList();
				ArrayList schDates = new ArrayList();
					
				StringTokenizer nameTokens = new StringTokenizer(wfGroupStr, REC_DELIM);
				StringTokenizer lockTokens = new StringTokenizer(locksStr, REC_DELIM);
				StringTokenizer revisionIdTokens = new StringTokenizer(revisionIdsStr, REC_DELIM);
				StringTokenizer userNameTokens = new StringTokenizer(userNamesStr, REC_DELIM);;
				StringTokenizer dateTokens = new StringTokenizer(datesStr, REC_DELIM);;
				
				// The first record of each field belongs to the group itself. Its name becomes the
				// folder label, and the matching lock and revision records are used up so that the
				// following tokens line up with the file records.
				String wfGroupName = nameTokens.nextToken();
				lockTokens.nextToken();
				revisionIdTokens.nextToken();
				String wfGroupUserName = "";
				String wfGroupDate = ""; 
				if (userNameTokens.hasMoreElements()) {
					wfGroupUserName = userNameTokens.nextToken();
				}
				if (dateTokens.hasMoreElements()) {
					wfGroupDate = dateTokens.nextToken();
				}
				// fileLock and fileRevisionId are declared outside the loop, so a file without its
				// own record keeps the previous file's value. User name and date instead fall back
				// to "N/A" for each file.
				String fileName="";
				String fileLock = "";
				String fileRevisionId = "";
				try {
					while (nameTokens.hasMoreTokens())
					{
						fileName = nameTokens.nextToken();
						if (lockTokens.hasMoreTokens()) {
							fileLock = lockTokens.nextToken();
						}
						if (revisionIdTokens.hasMoreTokens()) {
							fileRevisionId = revisionIdTokens.nextToken();
						}
						String fileUserName = "N/A";
						String fileDate = "N/A";
						if (userNameTokens.hasMoreTokens()) {
							fileUserName = userNameTokens.nextToken();
						}
						if (dateTokens.hasMoreTokens()) {
							fileDate = dateTokens.nextToken();
						}
						// Files are sorted into one of four parallel list sets by their prefix,
						// which is removed. For example, "IBT/orders.xml" adds "orders.xml" to
						// ibts. A record with any other prefix is dropped.
						if (fileName.startsWith("WF/"))
						{
							workflows.add(fileName.substring("WF/".length()));
							wfLocks.add(fileLock);
							wfRevisionIds.add(fileRevisionId);
							wfUserNames.add(fileUserName);
							wfDates.add(fileDate);
						}
						else if (fileName.startsWith("IBT/"))
						{
							ibts.add(fileName.substring("IBT/".length()));
							ibtLocks.add(fileLock);
							ibtRevisionIds.add(fileRevisionId);
							ibtUserNames.add(fileUserName);
							ibtDates.add(fileDate);
						}
						else if (fileName.startsWith("OBT/"))
						{
							obts.add(fileName.substring("OBT/".length()));
							obtLocks.add(fileLock);
							obtRevisionIds.add(fileRevisionId);
							obtUserNames.add(fileUserName);
							obtDates.add(fileDate);
						} else if (fileName.startsWith("SCH/"))
						{
							schs.add(fileName.substring("SCH/".length()));
							schLocks.add(fileLock);
							schRevisionIds.add(fileRevisionId);
							schUserNames.add(fileUserName);
							schDates.add(fileDate);
						}
					}
				} catch (Exception x) {
					System.out.println("Unable to load template info for " + fileName);
					x.printStackTrace();
				}

				// Every group gets the same four subfolders in the same order: inbound, outbound,
				// schedules, workflows. doImport relies on this order when it reads a group's
				// children by position.
				TreeItem wfGroupItem = new TreeItem(rootItem, SWT.NONE);
				wfGroupItem.setText(0, wfGroupName);
				wfGroupItem.setImage(0, ImageManager.imgFolder16);

				traverseRemoteDirectory(wfGroupItem, ibts, ibtLocks, ibtRevisionIds, ibtUserNames, ibtDates, LocalizedText.getLocalizedString("LBL_IN_TEMPLATES"), ImageManager.imgInboundTemplate16, ImageManager.imgLock16);
				traverseRemoteDirectory(wfGroupItem, obts, obtLocks, obtRevisionIds, obtUserNames, obtDates, LocalizedText.getLocalizedString("LBL_OUT_TEMPLATES"), ImageManager.imgOutboundTemplate16, ImageManager.imgLock16);
				traverseRemoteDirectory(wfGroupItem, schs, schLocks, schRevisionIds, schUserNames, schDates, LocalizedText.getLocalizedString("LBL_SCHEDULES"), ImageManager.imgSchedule16, ImageManager.imgLock16);
				traverseRemoteDirectory(wfGroupItem, workflows, wfLocks, wfRevisionIds, wfUserNames, wfDates, LocalizedText.getLocalizedString("LBL_WORKFLOWS"), ImageManager.imgWorkflow16, ImageManager.imgLock16);
				i++;
			}
			
			// Restores the earlier selection. The recorded names are searched level by level from
			// the root down; at each level the matching child is expanded and the search goes down
			// into it, and the item at index 0 is selected again. If a name is not found, the
			// search stays on the same level. A changed lock suffix ("  [user]") prevents a match.
			items = serverTree.getItems();

			if (openedItems.isEmpty()) {
				// If nothing was selected, the path saved in Session by applyChanges is used
				// instead.
				openedItems = (ArrayList)Session.getAttribute("LAST_OPENED_SERVER_TREE_ITEMS");
			}
			
			if (null != openedItems) {
				if (items != null && items.length > 0 && openedItems.size() > 0) {
					for (int openedItemsIndex = openedItems.size() - 1; openedItemsIndex >=0 ; openedItemsIndex--) {
						String thisItem  = openedItems.get(openedItemsIndex);
						int j = 0;
						while (j < items.length) {
							TreeItem childItem = items[j];
							if (childItem.getText().equals(thisItem)) {
								items = childItem.getItems();
								childItem.setExpanded(true);
								if (openedItemsIndex == 0) {
									serverTree.setSelection(new TreeItem[] {childItem});		
								}
								break;
							} else {
								j++;
							}
							
						}
					}
				}
			}
			if (sendServerRefresh) {
				Utils.collapseTree(serverTree);
			}
		    rootItem.setExpanded(true);
			// Tree drawing is refreshed before the column sort arrows are updated.
			refreshTree(serverTree);
			changeSortImage(sash, serverTree);
		} catch (Exception e) {
			sash.append(LocalizedText.getLocalizedString("FRG_UNABLE_RET_SERV_LIST_") + " " +  e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Adds one folder node named nodeName and one leaf per file under it. The five lists must be
	 * index-aligned and of equal length, because the entry at index i of each list is combined
	 * into one RemoteDirectoryProps. The leaves are sorted before they are added.
	 */
	private static void traverseRemoteDirectory(TreeItem parentBranch, ArrayList fileNames, ArrayList fileLocks, ArrayList fileRevisionIds, ArrayList fileUserNames, ArrayList fileDates, String nodeName, Image icon, Image lockIcon) throws Exception
	{
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash; 
		Tree serverTree = sash.serverTree;
		
		TreeItem branch = new TreeItem(parentBranch, SWT.NONE);
		branch.setText(0, nodeName);
		branch.setImage(0, ImageManager.imgFolder16);

		//Traverse the leaves
		List<RemoteDirectoryProps> remoteDirProps = new ArrayList<RemoteDirectoryProps>();
		for (int i = 0; i < fileNames.size(); i++)
		{
			RemoteDirectoryProps prop = new RemoteDirectoryProps();
			prop.setFileName((String)fileNames.get(i));
			prop.setFileRevisionId((String)fileRevisionIds.get(i));
			prop.setFileUserNames((String)fileUserNames.get(i));
			prop.setFileLocks((String)fileLocks.get(i));
			prop.setFileDates((String)fileDates.get(i));
			remoteDirProps.add(prop);
		}
		remoteDirProps = handleServerTreeSorting(sash, remoteDirProps);
		for (RemoteDirectoryProps prop : remoteDirProps) {
			String fileName = prop.getFileName();
			boolean isHTML = FileUtil.isHTML(fileName);
			// For a non-HTML entry, the name must contain ".xml": the label is the part before its
			// last occurrence. Column 0 holds the name, column 1 the revision id, column 2 the
			// user and column 3 the date.
			if(!isHTML){
			
			String fileRevisionId = prop.getFileRevisionId();
			String fileUserName = prop.getFileUserNames();
			String fileDate = prop.getFileDates();
			String fileLock = prop.getFileLocks();
			
			TreeItem leaf = new TreeItem(branch, SWT.NONE);
			String leafName = fileName.substring(0, fileName.lastIndexOf(".xml"));
			leaf.setText(0, leafName);
			leaf.setText(1, fileRevisionId);
			leaf.setText(2, fileUserName);
			leaf.setText(3, fileDate);
			String isLocked = prop.getFileLocks();
			// The server sends the literal string "null" for an unlocked file. Any other value is
			// the lock holder, appended as "  [holder]" with two spaces. For example, "orders.xml"
			// held by "user1" shows as "orders  [user1]". Mark, delete and import later cut the
			// label at that suffix.
			if (isLocked.equals("null"))//Not locked
			{
				leaf.setImage(0, icon);
			} else
			{
				leaf.setImage(0, lockIcon);
				leaf.setText(0, leaf.getText() + "  [" + isLocked + "]");
			}
		} else {
			
			String fileRevisionId = prop.getFileRevisionId();
			String fileUserName = prop.getFileUserNames();
			String fileDate = prop.getFileDates();
			String fileLock = prop.getFileLocks();

			// An HTML entry keeps its full file name, leaves the revision and user columns empty,
			// shows a blank date instead of "unknown", and never gets a lock icon or lock suffix.
			TreeItem leaf = new TreeItem(branch, SWT.NONE);
			String leafName = fileName;
			leaf.setText(0, leafName);
			leaf.setText(1, "");
			leaf.setText(2, "");
			leaf.setText(3, "unknown".equalsIgnoreCase(fileDate) ? "" : fileDate);
			leaf.setImage(0, ImageManager.imgPage16);
		}
			
		}
	}
	
	/**
	 * Always sorts by file name first (descending when sortOrder is "desc"), then re-sorts by the
	 * chosen column. List.sort and Collections.sort are stable, so entries that tie on the chosen
	 * column stay in file-name order. sortBy is compared with the localized column titles.
	 */
	private static List<RemoteDirectoryProps> handleServerTreeSorting(TransferSash sash,	List<RemoteDirectoryProps> remoteDirProps) {
		remoteDirProps.sort(Comparator.comparing(RemoteDirectoryProps::getFileName, Comparator.nullsFirst(Comparator.naturalOrder())));
		if (null != sash.sortOrder && sash.sortOrder.equalsIgnoreCase("desc")) {
			remoteDirProps.sort(Comparator.comparing(RemoteDirectoryProps::getFileName, Comparator.nullsFirst(Comparator.naturalOrder())).reversed());
		}
		if (null != sash.sortBy && sash.sortBy.equalsIgnoreCase(LocalizedText.getLocalizedString("COL_REV_ID"))) {
			Collections.sort(remoteDirProps, new Comparator<RemoteDirectoryProps>() {
				public int compare(RemoteDirectoryProps r1, RemoteDirectoryProps r2)    {
					// A blank revision id counts as 0. A non-numeric one makes parseInt throw
					// NumberFormatException, which leaves the sort and reaches the catch in
					// createRemoteTree.
					Integer r1RevId = StringUtils.isNotBlank(r1.getFileRevisionId()) ? Integer.parseInt(r1.getFileRevisionId()) : 0;
					Integer r2RevId = StringUtils.isNotBlank(r2.getFileRevisionId()) ? Integer.parseInt(r2.getFileRevisionId()) : 0;
	
					if (sash.sortOrder.equalsIgnoreCase("desc")) {
						return r2RevId.compareTo(r1RevId);
					} else {
						return r1RevId.compareTo(r2RevId);
					}
				}
			});
		}
		if (null != sash.sortBy && sash.sortBy.equalsIgnoreCase(LocalizedText.getLocalizedString("COL_LAST_MODIFIED_USER"))) {
			if (null != sash.sortOrder && sash.sortOrder.equalsIgnoreCase("desc")) {
				remoteDirProps.sort(Comparator.comparing(RemoteDirectoryProps::getFileUserNames, Comparator.nullsFirst(Comparator.naturalOrder())).reversed());
			} else {
				remoteDirProps.sort(Comparator.comparing(RemoteDirectoryProps::getFileUserNames, Comparator.nullsFirst(Comparator.naturalOrder())));
			}
		}
		// Entries whose date is "unknown" are set aside and placed after all dated entries, in
		// their earlier file-name order. Dates are parsed with "MMM dd, yyyy hh:mma", the same
		// pattern traverseDirectory uses to format local HTML dates. Two entries whose dates
		// cannot be parsed compare as equal.
		if (null != sash.sortBy && sash.sortBy.equalsIgnoreCase(LocalizedText.getLocalizedString("COL_LAST_MODIFIED_DATE"))) {
			List<RemoteDirectoryProps> remoteDirPropsWithUnKnown = new ArrayList<RemoteDirectoryProps>();
			List<RemoteDirectoryProps> remoteDirPropsWithoutUnKnown = new ArrayList<RemoteDirectoryProps>();
			for(RemoteDirectoryProps prop : remoteDirProps) {
				if(prop.getFileDates().equalsIgnoreCase("unknown")){
					remoteDirPropsWithUnKnown.add(prop);
				}else {
					remoteDirPropsWithoutUnKnown.add(prop);
				}
			}
			Collections.sort(remoteDirPropsWithoutUnKnown, new Comparator<RemoteDirectoryProps>() {
				public int compare(RemoteDirectoryProps r1, RemoteDirectoryProps r2)    {
					
					String r1DateStr = r1.getFileDates();
					String r2DateStr = r2.getFileDates();
					SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mma");
					try{	
						Date r1Date =  sdf.parse(r1DateStr);
						Date r2Date =  sdf.parse(r2DateStr);
						
						if (null != sash.sortOrder && sash.sortOrder.equalsIgnoreCase("desc")) {
							return r2Date.compareTo(r1Date);
						} else {
							return r1Date.compareTo(r2Date);
						}
					}catch(ParseException e){
						return 0;
					}
				}
			});
			remoteDirProps = new ArrayList<RemoteDirectoryProps>();
			remoteDirProps.addAll(remoteDirPropsWithoutUnKnown);
			remoteDirProps.addAll(remoteDirPropsWithUnKnown);
		}
		return remoteDirProps;
	}

	/**
	 * Deletes the selected server items. With more than one item selected, doMultipleDeletion asks
	 * once and queues everything. With one item, the kind of node decides what is deleted and how
	 * the user is asked. In both cases a progress shell is opened and the queue is started, even
	 * when nothing was queued.
	 */
	public static void doDelete()
	{
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash; 
		Tree tree = sash.serverTree;
		TreeItem[] items = tree.getSelection();

		if (items.length == 0)
			return;

		String serverUrl = (String)Session.getAttribute("LOGGED_IN_SERVER");

		if (serverUrl == null || serverUrl.length() == 0)
		{
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("STAT_NOT_LOGGED_IN"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		// A server URL without the "/portal/gui" suffix gets it appended; one that already ends
		// with it is kept as is.
		if (!serverUrl.endsWith("/portal/gui"))
			serverUrl = serverUrl + "/portal/gui";

		TransferQueue queue = new TransferQueue(serverUrl);

		if (items.length > 1) {
			doMultipleDeletion(items, accountName, queue);
		}
		else {
			
		for (int i = 0; i < items.length; i++)
		{
			TreeItem item = items[i];
			// constructPathForTreeItem returns, for example, "/sales/inbound_templates/orders".
			// With the leading slash removed, this becomes "sales/inbound_templates/orders", and
			// the account name and "/" are put in front of it below.
			String path = TransferController.constructPathForTreeItem(item);			
System.out.println(i + " doDelete of TransferController pat is: " + path);
System.out.println("Constants.INBOUND_TEMPLATE_FOLDER: inbound_templates");
			if (path.startsWith("/"))
				path = path.substring(1);
			
			item = items[i];
			if (path.endsWith("inbound_templates"))
			{
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				box.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_DEL_ENTIRE_IN_TEM_FOLDER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				int result = box.open();
				if (result == SWT.YES)
				{
					String _path = accountName + "/" + path;
					// deleteFolder asks the server which files the folder holds and queues one
					// delete per file; no delete is queued for the folder itself here.
					deleteFolder(_path, ".xml", queue);
				}
			} 
			else if (path.endsWith("outbound_templates"))
			{
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				box.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_DEL_ENTIRE_OUT_TEM_FOLDER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				int result = box.open();
				if (result == SWT.YES)
				{
					String _path = accountName + "/" + path;
					deleteFolder(_path, ".xml", queue);
				}
			}
			else if (path.endsWith("schedules"))
			{
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				box.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_DEL_ENTIRE_SCH_TEM_FOLDER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				int result = box.open();
				if (result == SWT.YES)
				{
					String _path = accountName + "/" + path;
					deleteFolder(_path, ".xml", queue);
				}
			}
			else if (LocalizedText.getLocalizedString("LBL_WORKFLOWS").equals(item.getText()))
			{
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				box.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_DEL_") + " " + item.getText() + " ?");
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				int result = box.open();
				if (result == SWT.YES)
				{
					String _path = accountName + "/" + path;
					deleteFolder(_path, ".xml", queue);
				}
			}
			else //Look for the bridgegate level
			{
				// A child of the server root is a whole group. After a confirmation, every file in
				// the group folder and its three subfolders is queued for deletion, and then the
				// three subfolder paths and finally the group path are queued too.
				TreeItem parentNode = item.getParentItem();
				if (parentNode != null && parentNode.getText().equals(LocalizedText.getLocalizedString("TIT_BG_SERV")))
				{
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					DynamicText msg = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_WORKFLOW_GROUP"));
					msg.setNextPlaceHolder(path);
					box.setMessage(msg.getText());
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					int result = box.open();
					if (result == SWT.YES)
					{
						String _path1 = accountName + "/" + path;
						deleteFolder(_path1, ".xml", queue);
						
						String _path2 = accountName + "/" + path + "/outbound_templates";
						deleteFolder(_path2, ".xml", queue);

						String _path3 = accountName + "/" + path + "/inbound_templates";
						deleteFolder(_path3, ".xml", queue);

						String _path4 = accountName + "/" + path + "/schedules";
						deleteFolder(_path4, ".xml", queue);

						// 4: delete
						queue.push(new TransferItem(_path2, TransferItem.DELETE));
						queue.push(new TransferItem(_path3, TransferItem.DELETE));
						queue.push(new TransferItem(_path4, TransferItem.DELETE));
						queue.push(new TransferItem(_path1, TransferItem.DELETE));
					}
				}
				else
				{
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					box.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_DEL_") + " " + item.getText() + " ?");
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					int result = box.open();
					if (result == SWT.YES) {
						
						// A locked leaf still has its "  [holder]" suffix in the path, so the path
						// is cut there. HTML pages keep their own name, while templates get ".xml"
						// added.
						if (path.indexOf("  [") != -1) {
							path = path.substring(0, path.indexOf("  [")).trim();
						}
						if(FileUtil.isHTML(item.getText())) {
							String _path = accountName + "/" + path;
							queue.push(new TransferItem(_path, TransferItem.DELETE));
						} else {
						String _path = accountName + "/" + path + ".xml";
						queue.push(new TransferItem(_path, TransferItem.DELETE));
						}
					}

				}
			}
		}
		}
		
		
		// Builds a 300x100 modal progress shell centred on the workbench. Its shell and bar are
		// published in Session under "TRANSFER_PROGRESS_BAR_DIALOG" and "TRANSFER_PROGRESS_BAR"
		// for code outside this method. The bar's maximum is the number of queued items at this
		// point.
		Shell splashScreen = new Shell(display, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			splashScreen.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS")); //$NON-NLS-1$
		} else {
			splashScreen.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT")); //$NON-NLS-1$
		}
		
		display.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(300);
		int y = XMLEditor.getCenterYofWorkbench(100);

		splashScreen.setSize(300, 100);
		splashScreen.setLocation(x, y);
		splashScreen.setLayout(new FormLayout());
		
		Label lblMessage = new Label(splashScreen, SWT.NONE);
		lblMessage.setText(LocalizedText.getLocalizedString("LBL_DELETING_TEMPLATES")); //$NON-NLS-1$
		
		ProgressBar bar = new ProgressBar(splashScreen, SWT.SMOOTH);
		bar.setMaximum(queue.queue.size());
		
		Session.setAttribute("TRANSFER_PROGRESS_BAR_DIALOG", splashScreen); //$NON-NLS-1$		
		Session.setAttribute("TRANSFER_PROGRESS_BAR", bar); //$NON-NLS-1$ //$NON-NLS-2$
		
		FormData data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblMessage.setLayoutData(data);
		
		data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(lblMessage, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		bar.setLayoutData(data);
		
		splashScreen.open();		
				
		queue.start();		
	}

	/**
	 * Locks or unlocks the selected server items for userName, where the string "null" means
	 * unlock. The selected node decides what is marked: the server root is refused, a group marks
	 * every leaf in its four folders, a folder marks its leaves, and a leaf marks itself. A leaf
	 * locked by another user is skipped with a message, and the other leaves are still processed.
	 */
	public static void mark(String userName)
	{		
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash; 
		Tree tree = sash.serverTree;
		String actualUserName = (String)Session.getAttribute("LOGIN_NAME");
		TreeItem[] items = tree.getSelection();
		
		if (items.length == 0)
		{
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_TEM_TO_MARK"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		String serverUrl = (String)Session.getAttribute("LOGGED_IN_SERVER");

		if (serverUrl == null || serverUrl.length() == 0)
		{
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("STAT_NOT_LOGGED_IN"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		if (!serverUrl.endsWith("/portal/gui"))
			serverUrl = serverUrl + "/portal/gui";
		MarkQueue queue = new MarkQueue(serverUrl);
		for (int i = 0; i < items.length; i++)
		{			
			TreeItem item = items[i];
			if (item.getText().equals(LocalizedText.getLocalizedString("TIT_BG_SERV")))
			{
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_MARK_THIS"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;				
			}
			if (item.getParentItem() != null && item.getParentItem().getText().equals(LocalizedText.getLocalizedString("TIT_BG_SERV")))
			{
				for (int j = 0; j < item.getItems().length; j++)
				{
					TreeItem childItem = item.getItems()[j];
					{
						for (int k = 0; k < childItem.getItems().length; k++)
						{
							TreeItem grandChildItem = childItem.getItems()[k];
							if (grandChildItem.getText().indexOf("  [") != -1) {
								String itemName = grandChildItem.getText();
								// Reading the holder from "orders  [user1]": the "  [" starts at
								// index 6, so the text from index 9 is "user1]", and cutting it at
								// "]" gives "user1".
								String locker = itemName.substring(itemName.indexOf("  [") + 3);
								locker = locker.substring(0, locker.indexOf("]"));
								
								if (!locker.equals(actualUserName)) {
									MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
									box.setMessage(LocalizedText.getLocalizedString("FRG_CANT_LOCK_OR_UNLOCK_") + itemName.substring(0, itemName.indexOf("  [")) + LocalizedText.getLocalizedString("FRG_CURRENTLY_LOCKED_BY_") + locker);
									box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
									box.open();
									// continue skips only this grandchild; the remaining leaves of
									// the group are still marked.
									continue;
								}
							}
							markItem(queue, grandChildItem, userName);
						}
					}
				}
			}
			else if (item.getText().equals(LocalizedText.getLocalizedString("LBL_IN_TEMPLATES")))
			{
				for (int j = 0; j < item.getItems().length; j++)
				{
					TreeItem childItem = item.getItems()[j];
					if (childItem.getText().indexOf("  [") != -1) {
						String itemName = childItem.getText();
						String locker = itemName.substring(itemName.indexOf("  [") + 3);
						locker = locker.substring(0, locker.indexOf("]"));
						
						if (!locker.equals(actualUserName)) {
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("FRG_CANT_LOCK_OR_UNLOCK_") + itemName.substring(0, itemName.indexOf("  [")) + LocalizedText.getLocalizedString("FRG_CURRENTLY_LOCKED_BY_") + locker);
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							continue;
						}
					}
					markItem(queue, childItem, userName);
				}
			}
			else if (item.getText().equals(LocalizedText.getLocalizedString("LBL_OUT_TEMPLATES")))
			{
				for (int j = 0; j < item.getItems().length; j++)
				{
					TreeItem childItem = item.getItems()[j];
					if (childItem.getText().indexOf("  [") != -1) {
						String itemName = childItem.getText();
						String locker = itemName.substring(itemName.indexOf("  [") + 3);
						locker = locker.substring(0, locker.indexOf("]"));
						
						if (!locker.equals(actualUserName)) {
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("FRG_CANT_LOCK_OR_UNLOCK_") + itemName.substring(0, itemName.indexOf("  [")) + LocalizedText.getLocalizedString("FRG_CURRENTLY_LOCKED_BY_") + locker);
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							continue;
						}
					}
					markItem(queue, childItem, userName);
				}
			}
			else if (item.getText().equals(LocalizedText.getLocalizedString("LBL_SCHEDULES")))
			{
				for (int j = 0; j < item.getItems().length; j++)
				{
					TreeItem childItem = item.getItems()[j];
					if (childItem.getText().indexOf("  [") != -1) {
						String itemName = childItem.getText();
						String locker = itemName.substring(itemName.indexOf("  [") + 3);
						locker = locker.substring(0, locker.indexOf("]"));
						
						if (!locker.equals(actualUserName)) {
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("FRG_CANT_LOCK_OR_UNLOCK_") + itemName.substring(0, itemName.indexOf("  [")) + LocalizedText.getLocalizedString("FRG_CURRENTLY_LOCKED_BY_") + locker);
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							continue;
						}
					}
					markItem(queue, childItem, userName);
				}
			}
			else if (item.getText().equals(LocalizedText.getLocalizedString("LBL_WORKFLOWS"))) {
					for (int j = 0; j < item.getItems().length; j++)
					{
						TreeItem childItem = item.getItems()[j];
						if (childItem.getText().indexOf("  [") != -1) {
							String itemName = childItem.getText();
							String locker = itemName.substring(itemName.indexOf("  [") + 3);
							locker = locker.substring(0, locker.indexOf("]"));
							
							if (!locker.equals(actualUserName)) {
								MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
								box.setMessage(LocalizedText.getLocalizedString("FRG_CANT_LOCK_OR_UNLOCK_") + itemName.substring(0, itemName.indexOf("  [")) + LocalizedText.getLocalizedString("FRG_CURRENTLY_LOCKED_BY_") + locker);
								box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
								box.open();
								continue;
							}
						}
						markItem(queue, childItem, userName);
					}
			}
			else
			{
				// Only this single-leaf branch lets an admin override another user's lock.
				if (item.getText().indexOf("  [") != -1) {
					String itemName = item.getText();
					String locker = itemName.substring(itemName.indexOf("  [") + 3);
					locker = locker.substring(0, locker.indexOf("]"));
					
					if (!locker.equals(actualUserName) && !isAdmin) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("FRG_CANT_LOCK_OR_UNLOCK_") + itemName.substring(0, itemName.indexOf("  [")) + LocalizedText.getLocalizedString("FRG_CURRENTLY_LOCKED_BY_") + locker);
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						continue;
					}
				}
				markItem(queue, item, userName);
			}
		}

		// The queue is started even when every item was skipped and nothing was pushed.
		queue.start();
	
	}

	/**
	 * Builds "account" + path + ".xml" and queues MARK or UNMARK. For example, with account
	 * "acct1" and leaf "orders" under group "sales", the path is
	 * "acct1/sales/inbound_templates/orders.xml". Any lock suffix is cut off at "[" first. HTML
	 * items are never queued.
	 */
	private static void markItem(MarkQueue queue, TreeItem item, String userName) {
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		String path = accountName + TransferController.constructPathForTreeItem(item);
		if (path.indexOf("[") != -1) {
			path = path.substring(0,path.indexOf("[")).trim(); 
		}
		
		String fileName = item.getText() != null ? item.getText(): "";
		
		boolean isHTML = FileUtil.isHTML(fileName);
		
		if(!isHTML){
			path = path + ".xml";
				// 3: unmark, 2: mark
				if (userName.equals("null")) {
					// The literal string "null" selects UNMARK; both kinds are queued with 0L and
					// an empty string as their last two arguments.
					queue.push(new TransferItem(path, TransferItem.UNMARK, userName, 0L, ""));
				} else {
					queue.push(new TransferItem(path, TransferItem.MARK, userName, 0L, ""));
				}
		}
	}
	
	/**
	 * Builds a slash-separated path by walking from the item up to the root. The two root labels
	 * and the Workflows label add nothing; the three template folders become fixed lowercase
	 * directory names; any other label is put in front unchanged. Trace for leaf "orders  [user1]"
	 * under Inbound Templates under "sales": "/orders  [user1]", then "/inbound_templates/orders
	 * [user1]", then "/sales/inbound_templates/orders".
	 */
	public static String constructPathForTreeItem(TreeItem item)
	{
		String path = "";

		while (item != null)
		{
			String part = item.getText(0);
			if (part.equals(LocalizedText.getLocalizedString("TIT_MY_COM")))
			{
			}
			else if (part.equals(LocalizedText.getLocalizedString("TIT_BG_SERV")))
			{
			}
			else if (part.startsWith(LocalizedText.getLocalizedString("LBL_WORKFLOWS")))
			{
			}
			else if (part.equals(LocalizedText.getLocalizedString("LBL_IN_TEMPLATES"))) {
				path = "/inbound_templates" + path;
			}
			else if (part.equals(LocalizedText.getLocalizedString("LBL_OUT_TEMPLATES"))) {
				path = "/outbound_templates" + path;
			}
			else if (part.equals(LocalizedText.getLocalizedString("LBL_SCHEDULES"))) {
				path = "/schedules" + path;
			}
			else 
			{
				// The lock suffix is removed only when a plain-labelled ancestor is added in
				// front. A path for a lone leaf, or one whose only ancestors are the fixed labels,
				// keeps the suffix, which is why callers cut it off again.
				if (path.indexOf("[") != -1) {
					path = path.substring(0,path.indexOf("["));
					path = path.trim();
				}
				
				path = "/" + part + path;
			}
			item = item.getParentItem();
		}
		return path;
	}
	

	/**
	 * Builds the item's full label path, then follows it through the server tree. Each segment is
	 * matched case-insensitively as a prefix of a child label, and the local root label is
	 * skipped. A segment with no match leaves the walk at the same level. If the last matched
	 * server label has a " [holder]" suffix naming another user, an error is shown and false is
	 * returned. No match at all counts as allowed. The server tree must have at least its root
	 * item.
	 */
	private static boolean exportIsAllowed(TreeItem item) {
		String path = "";

		while (item != null) 
		{
			String part = item.getText(0);
			path = "/" + part + path; //This gets the full path.
			item = item.getParentItem();
		}
		
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash; 
		Tree serverTree = sash.serverTree;
		TreeItem[] serverItems = serverTree.getItems();
		TreeItem thisItem = serverItems[0];
		StringTokenizer tokenizer  = new StringTokenizer(path, "/");
		String serverItem="";
		while (tokenizer.hasMoreTokens()) 
		{
			String chunk = tokenizer.nextToken();
			if (chunk.equals(LocalizedText.getLocalizedString("TIT_MY_COM")))
				continue;
			
			TreeItem[] children = thisItem.getItems();
			for (int i = 0; i < children.length; i++) {
				TreeItem childItem = children[i];
				// Matching by prefix lets the local name "orders" match the server label "orders
				// [user1]", so the lock suffix is found.
				if (childItem.getText(0).toLowerCase().startsWith(chunk.toLowerCase())) {
					thisItem = childItem;
					serverItem = childItem.getText(0);
					break;
				}
			}
		}
		
		
		if (serverItem.indexOf(" [") != -1) {
			// With the two-space suffix "orders  [user1]", indexOf(" [") lands on the second
			// space, and adding 2 starts right after "[".
			String marker = serverItem.substring(serverItem.indexOf(" [") + 2);
			marker = marker.substring(0, marker.indexOf("]"));
			
			String userName = (String)Session.getAttribute("LOGIN_NAME");
			if (!marker.equals(userName)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("FRG_CANT_EXPORT_") + " " + serverItem.substring(0, serverItem.indexOf(" [")) + LocalizedText.getLocalizedString("_FRG_UNTIL_") + " " + marker + LocalizedText.getLocalizedString("_FRG_UNLOCKS_IT"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return false;
			}			
		}

		return true;
	}
	
	/**
	 * Rebuilds the local tree from the account folder. Each subdirectory becomes a group with four
	 * folders, filled by traverseDirectory, which shares one local revision-history connection
	 * that is closed in the finally block. Afterwards the earlier selection is restored, and the
	 * tree is synced with the last saved or displayed template.
	 */
	public static void createLocalTree()
	{
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		
		if (!(currentSash instanceof TransferSash)) {
			return;
		}
		
		TransferSash sash = (TransferSash)currentSash; 
		Tree clientTree = sash.clientTree;
		ArrayList<String> openedItems = new ArrayList<String>();
		TreeItem[] items = clientTree.getSelection();
		openedItems = fetchOpenedItems(items, openedItems);
		clientTree.removeAll();
		
		String userName = (String)Session.getAttribute("LOGIN_NAME");
		clientTree.setMenu(MenubarManager.getLocalTransferMenu(clientTree, userName));
		TreeItem rootItem = new TreeItem(clientTree, SWT.NONE);
		rootItem.setText(0, LocalizedText.getLocalizedString("TIT_MY_COM"));
		rootItem.setImage(0, ImageManager.imgComputer16);
		
		File[] files = null;
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		// If the account folder is missing, listFiles returns null and the tree keeps only its
		// root.
		File accountFolder = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName);
		files = accountFolder.listFiles();
		Connection hsqldbConnection = null;
		try {
			LocalRevisionHistory lrv = null;
			// A failure to open the revision history is logged and marked as a locked connection;
			// the tree is still built, without local revision ids.
			try {
				lrv = new LocalRevisionHistory(Session.getLastLoginUserName());
				hsqldbConnection = LocalRevisionHistory.getConnection();
				if (hsqldbConnection == null && LocalRevisionHistory.wasConnectionLocked) {
					sash.append(LocalizedText.getLocalizedString("ERR_HSQLDB_LOCKED"));
				}
			} catch (Exception x) {
				LocalRevisionHistory.setWasConnectionLocked(true);
				sash.append(LocalizedText.getLocalizedString("ERR_HSQLDB_LOCKED"));
				x.printStackTrace();
			}
			
			if (files != null)
			{
	
				// Groups are sorted by directory name with case-sensitive String order, which is
				// applied before the labels are lowercased.
				Arrays.sort(files, new Comparator<File>() {
				    public int compare(File f1, File f2) {
				       return f1.getName().compareTo(f2.getName());
				    }
				});
	
				for (int i=0; i<files.length; i++)
				{
					File file = files[i];
					if (file.isDirectory()) 
					{
						String wfGroupDirectory = file.getName();
						TreeItem wfGroupItem = new TreeItem(rootItem, SWT.NONE);
						wfGroupItem.setText(0, wfGroupDirectory.toLowerCase()); 
						wfGroupItem.setData(wfGroupDirectory.toLowerCase());
						wfGroupItem.setImage(0, ImageManager.imgFolder16);
						
						//Do IBTs
						traverseDirectory(wfGroupItem, new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName +  "/" + wfGroupDirectory + "/inbound_templates"), LocalizedText.getLocalizedString("LBL_IN_TEMPLATES"), ".xml", ImageManager.imgInboundTemplate16, hsqldbConnection);
						
						//Do OBTs
						traverseDirectory(wfGroupItem, new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName +  "/" + wfGroupDirectory + "/outbound_templates"), LocalizedText.getLocalizedString("LBL_OUT_TEMPLATES"), ".xml", ImageManager.imgOutboundTemplate16,hsqldbConnection);
						
						//Do Schedules
						traverseDirectory(wfGroupItem, new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName +  "/" + wfGroupDirectory + "/schedules"), LocalizedText.getLocalizedString("LBL_SCHEDULES"), ".xml", ImageManager.imgSchedule16,hsqldbConnection);

						//Do Workflows
						traverseDirectory(wfGroupItem, new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName +  "/" + wfGroupDirectory), LocalizedText.getLocalizedString("LBL_WORKFLOWS"), ".xml", ImageManager.imgWorkflow16,hsqldbConnection);
					}
				}
			}
		} finally {
			DBUtils.closeDBObjects(null, null, hsqldbConnection);
		}

		try {
			
			items = clientTree.getItems();
			if (openedItems.isEmpty()) {
				openedItems = (ArrayList)Session.getAttribute("LAST_OPENED_CLIENT_TREE_ITEMS");
			}
			
			// The same level-by-level restore as in createRemoteTree, using the path saved by
			// fetchOpenedItems or by applyChanges.
			if (items != null && items.length > 0 && null != openedItems && openedItems.size() > 0) {
				
				for (int openedItemsIndex = openedItems.size() - 1; openedItemsIndex >= 0 ; openedItemsIndex--) {
					String thisItem  = openedItems.get(openedItemsIndex);
					int j = 0;
					while (j < items.length) {
						TreeItem childItem = items[j];
						if (childItem.getText().equals(thisItem)) {
							items = childItem.getItems();
							childItem.setExpanded(true);
							if (openedItemsIndex == 0) {
								clientTree.setSelection(new TreeItem[] {childItem});		
							}
							break;
						} else {
							j++;
						}
						
					}
				}
			}
		    rootItem.setExpanded(true);
			
			refreshTree(clientTree);
			syncTransferTreeWithWorkFlowTreeClient(items);
			changeSortImage(sash, clientTree);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shown only when sortBy is set. The column whose title matches sortBy (ignoring case) gets an
	 * up arrow for "asc" and a down arrow otherwise, and every other column gets the neutral
	 * arrow.
	 */
	private static void changeSortImage(TransferSash sash, Tree clientTree) {
		if (null != sash.sortBy) {
			TreeColumn[] columns = clientTree.getColumns();
			for (TreeColumn column : columns) {
				if (column.getText().equalsIgnoreCase(sash.sortBy)) {
					if (sash.sortOrder.equalsIgnoreCase("asc")) {
						column.setImage(ImageManager.imgSortArrowUp16);
					} else {
						column.setImage(ImageManager.imgSortArrowDown16);						
					}
				} else {
					column.setImage(ImageManager.imgSortArrow16);
				}
			}
		}
	}

	/**
	 * Selects in the local tree the templates recorded in Session. The items argument is replaced
	 * by the current tree items. If no saved item matches, it falls back to the last displayed
	 * template for the last shown sash. Any error is printed and the selection is left as it is.
	 */
	public static void syncTransferTreeWithWorkFlowTreeClient(TreeItem[] items) {
		try {
			 ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
			 TransferSash sash = (TransferSash)currentSash; 
			 Tree clientTree = sash.clientTree;
			 items = clientTree.getItems();
	            TreeItem topParent = items[0];
	            TreeItem[] topChild = topParent.getItems();
	            
	           String lastSavedItems = null;
	           try {
	        	   if ((lastSavedItems == null) && (Session.getAttribute("LAST_SAVED_ITEMS") != null)) {
	        		   lastSavedItems = String.valueOf(Session.getAttribute("LAST_SAVED_ITEMS"));	        		   
	        	   }
	           } catch (Exception e) {
	        	   e.printStackTrace();
	           }
			String lastSash = "";
			if (null != Session.getAttribute("LAST_DISPLAY_SASH")) {
				lastSash = (String)Session.getAttribute("LAST_DISPLAY_SASH");	
			}
			
			boolean foundItem = false;
			if (null != lastSavedItems  && !lastSavedItems.isEmpty()) {
				// LAST_SAVED_ITEMS holds entries separated by "|", each being
				// "folder~~~account~~~group~~~template", for example "Inbound
				// Template~~~acct1~~~sales~~~orders". An entry with fewer than four parts throws
				// ArrayIndexOutOfBoundsException, which ends the sync through the outer catch.
				List<String> convertedLastSavedItems = Stream.of(lastSavedItems.split("\\|", -1)).collect(Collectors.toList());
								
				String currentAccountName = (String) Session.getAttribute("ACCOUNT_NAME");
				String itemAccount = null;
				String wfGroup = null;
				String lastSelectedTemplateFolder = null;
				String lastSelectedTemplate = null;
				for (String savedItem : convertedLastSavedItems) {
					String [] splits = savedItem.split("~~~");
					lastSelectedTemplateFolder = splits[0];
					itemAccount = splits[1];
					wfGroup = splits[2];
					lastSelectedTemplate = splits[3];
					
					if (!lastSelectedTemplateFolder.isEmpty()) {
						// The stored singular folder kind becomes the plural English label that is
						// compared with the tree text, so a match needs the folder labels to read
						// exactly that way.
						if ("Inbound Template".equals(lastSelectedTemplateFolder)) {
							lastSelectedTemplateFolder = "Inbound Templates";
						} else if ("Outbound Template".equals(lastSelectedTemplateFolder)) {
							lastSelectedTemplateFolder = "Outbound Templates";
						} else if ("Workflow".equals(lastSelectedTemplateFolder)) {
							lastSelectedTemplateFolder = "Workflows";
						} else if ("Schedule".equals(lastSelectedTemplateFolder)) {
							lastSelectedTemplateFolder = "Schedules";
						}
					}
					
					// The account name is compared ignoring case, and group, folder and template
					// must all be non-empty before the tree is searched.
					if (currentAccountName.toLowerCase().equalsIgnoreCase(itemAccount.toLowerCase()) && !wfGroup.isEmpty() && !lastSelectedTemplateFolder.isEmpty() && !lastSelectedTemplate.isEmpty()) {
		            for (int i = topChild.length - 1; i >= 0; i--)
		            {     
		                TreeItem topChildItem = topChild[i];
		                if (topChildItem.getText().equals(wfGroup)) {
		                    topChildItem.setExpanded(true);
		                    TreeItem[] branch = topChildItem.getItems();
		                    
		                    for (int j = branch.length - 1; j >= 0 ; j--) {
		                        TreeItem childBranch = branch[j];
		                        if (childBranch.getText().equals(lastSelectedTemplateFolder)) {
		                             childBranch.setExpanded(true);
		                             TreeItem[] childBranchItems = childBranch.getItems();
		                             
		                             for (int k = childBranchItems.length - 1; k >= 0; k--) {
		                                TreeItem childBranchItem = childBranchItems[k];
		                                if (childBranchItem.getText().equals(lastSelectedTemplate)) {
		                                	// The first match replaces the selection; later
		                                	// matches are appended to it with ArrayUtils.addAll,
		                                	// so several saved items can end up selected together.
		                                	if (foundItem) {	                                		
		                                		TreeItem[] array1 = clientTree.getSelection();
		                                		TreeItem[] array2 = {childBranchItem};
		                                		TreeItem[] concat = ArrayUtils.addAll(array1, array2);
		                                        clientTree.setSelection(concat);
		                                	} else {
		                                        clientTree.setSelection(new TreeItem[] {childBranchItem});
		                                	}
		                                	foundItem = true;
	                                        break;
		                                }
		                             }
		                         }
		                    }
		                }
		            }
					}
				}
				
				
			}
			// The fallback maps LAST_DISPLAY_SASH ("INBOUND", "OUTBOUND", "WORKFLOW", "SCHEDULE")
			// to a folder label and a Session key that holds the template name. It selects only
			// one item, and only when group, folder and template are all known.
			if (!foundItem) {
			String lastSelectedTemplate = "";
			String lastSelectedTemplateFolder = "";
			
			if (!lastSash.isEmpty()) {
				if ("INBOUND".equals(lastSash)) {
					lastSelectedTemplateFolder = "Inbound Templates";
					lastSelectedTemplate = (String) Session.getAttribute("LAST_DISPLAY_INBOUND_TEMPLATE");
				} else if ("OUTBOUND".equals(lastSash)) {
					lastSelectedTemplateFolder = "Outbound Templates";
					lastSelectedTemplate = (String) Session.getAttribute("LAST_DISPLAY_OUTBOUND_TEMPLATE");
				} else if ("WORKFLOW".equals(lastSash)) {
					lastSelectedTemplateFolder = "Workflows";
					lastSelectedTemplate = (String) Session.getAttribute("LAST_DISPLAY_ITEM_WFNAME");
				} else if ("SCHEDULE".equals(lastSash)) {
					lastSelectedTemplateFolder = "Schedules";
					lastSelectedTemplate = (String) Session.getAttribute("LAST_DISPLAY_ITEM_SCHEDNAME");
				}
			}
			
			String wfGroup = "";
			if (null != Session.getAttribute("LAST_DISPLAY_ITEM_WFGROUPNAME")) {
				wfGroup = (String)Session.getAttribute("LAST_DISPLAY_ITEM_WFGROUPNAME");
			} 

			if (!wfGroup.isEmpty() && !lastSelectedTemplateFolder.isEmpty() && !lastSelectedTemplate.isEmpty()) {
	           
	            for (int i = topChild.length - 1; i >= 0; i--)
	            {     
	                TreeItem topChildItem = topChild[i];
	                if (topChildItem.getText().equals(wfGroup)) {
	                    topChildItem.setExpanded(true);
	                    TreeItem[] branch = topChildItem.getItems();
	                    
	                    for (int j = branch.length - 1; j >= 0 ; j--) {
	                        TreeItem childBranch = branch[j];
	                        if (childBranch.getText().equals(lastSelectedTemplateFolder)) {
	                             childBranch.setExpanded(true);
	                             TreeItem[] childBranchItems = childBranch.getItems();
	                             
	                             for (int k = childBranchItems.length - 1; k >= 0; k--) {
	                                TreeItem childBranchItem = childBranchItems[k];
	                                if (childBranchItem.getText().equals(lastSelectedTemplate)) {
	                                        clientTree.setSelection(new TreeItem[] {childBranchItem});
	                                        break;
	                                }
	                             }
	                         }
	                    }
	                }
	            }
			}
			}
		} catch (Throwable t) {
			System.out.println("Unable to sync TransferTree With WorkFlowTreeClient");
			t.printStackTrace();
		}

	}
	/**
	 * Fires a Selection event with a null item on the tree's vertical scroll bar, so that its
	 * listeners redraw the tree; a failure is only printed.
	 */
	public static void refreshTree(Tree tree) {
		try {
			ScrollBar hBar = tree.getVerticalBar();
			Event event = new Event();
			event.item = null;
			hBar.notifyListeners(SWT.Selection, event);
		} catch (Exception e) {
			System.out.println("Unable to force a repaint of the tree");
			e.printStackTrace();
		}
	}

	/**
	 * Adds a folder node, even when dir is missing or unreadable, and one leaf per matching file
	 * under it. A template leaf shows the server revision id and the date from Preferences, plus
	 * the local revision id from the revision history. An HTML leaf shows the file's last-modified
	 * time.
	 */
	private static void traverseDirectory(TreeItem parentBranch, File dir, String nodeName, String extension, Image icon,Connection hsqldbConnection)
	{

		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash; 
		Tree clientTree = sash.clientTree;
		
		TreeItem branch = new TreeItem(parentBranch, SWT.NONE);
		branch.setText(0, nodeName);
		branch.setImage(0, ImageManager.imgFolder16);
		
		File[] files = dir.listFiles();
		if (files == null) return;

		// sortBy unset, or equal to the file-menu label, sorts by name; the date column sorts by
		// last-modified time; the server revision column sorts by revision id. Any other value
		// keeps the listFiles order.
		if (null == sash.sortBy || (null != sash.sortBy && sash.sortBy.equalsIgnoreCase(LocalizedText.getLocalizedString("MNU_FILE")))) {
			sortByFileName(files, sash);
		} else if (null != sash.sortBy && sash.sortBy.equalsIgnoreCase(LocalizedText.getLocalizedString("COL_LAST_MODIFIED_DATE"))) {
			sortByLastModifiedTime(sash, files);
		} else if (null != sash.sortBy && sash.sortBy.equalsIgnoreCase(LocalizedText.getLocalizedString("COL_SVR_REV_ID"))) {
			sortByRevisionId(sash, files);
		}

		for (int i = 0; i < files.length; i++)
		{	
			try {
			// The connection is reopened when it is missing or closed, so local revision ids are
			// still looked up if the earlier open failed. The new connection is held only in this
			// method's parameter.
			if (hsqldbConnection == null || hsqldbConnection.isClosed()) {
				LocalRevisionHistory lrv = null;
				try {
					lrv = new LocalRevisionHistory(Session.getLastLoginUserName());
					hsqldbConnection = LocalRevisionHistory.getConnection();
					if (hsqldbConnection == null && LocalRevisionHistory.wasConnectionLocked) {
						sash.append(LocalizedText.getLocalizedString("ERR_HSQLDB_LOCKED"));
					}
				} catch (Exception x) {
					LocalRevisionHistory.setWasConnectionLocked(true);
					sash.append(LocalizedText.getLocalizedString("ERR_HSQLDB_LOCKED"));
					x.printStackTrace();
				}
			}
			File file = files[i];

			String fileAbsolutePath = file.getAbsolutePath().toLowerCase().replace(
					'\\', '/');
		
			boolean isHTML = FileUtil.isHTML(fileAbsolutePath);
			
			if (fileAbsolutePath.endsWith(extension) || isHTML)
			{
				String accountRoot = BridgeGateController.getInstance().getAccountRootDir().toLowerCase().replace('\\', '/');
				// Trace with account root "c:/app/accounts" and file
				// "c:/app/accounts/acct1/sales/inbound_templates/orders.xml": the node becomes
				// "/acct1/sales/inbound_templates/orders.xml", then
				// "/bridgegate/acct1/sales/inbound_templates/orders.xml". Duplicate slashes are
				// collapsed. templateName keeps the path without the prefix.
				String node = fileAbsolutePath.substring(fileAbsolutePath.indexOf(accountRoot) + accountRoot.length());
				String templateName = node;
				node = node.replace('\\', '/');
				if (node.startsWith("/"))
					node = "/bridgegate" + node;
				else
					node = "/bridgegate/" + node;

				node = GeneralUtil.replace(node, "//", "/");
				if(!isHTML){
				Preferences prefs = Preferences.of(node.toLowerCase());
				// Without stored preferences, the revision id shows as "0" and the date as
				// "unknown". The local revision id stays empty when the connection is unavailable
				// or the lookup throws.
				String revisionId = prefs.get("REVISION_ID", "0");
				String localRevId = "";
				try {
					if (hsqldbConnection != null && !hsqldbConnection.isClosed()) {
						localRevId = "" + new LocalRevisionHistory(Session.getLastLoginUserName()).getCurrentTemplateLocalRevisionId(templateName, revisionId,hsqldbConnection);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				String date = prefs.get("DATE", "unknown");
				
				TreeItem leaf = new TreeItem(branch, SWT.NONE);
				String fileName = file.getName();
				// The leaf label is the file name up to the last occurrence of the extension,
				// lowercased, so for example "Orders.xml" shows as "orders".
				fileName = fileName.substring(0, fileName.lastIndexOf(extension));
				leaf.setText(0, fileName.toLowerCase());
				leaf.setText(1, "" + revisionId);
				leaf.setText(2, "" + localRevId);
				leaf.setText(3, date);
				leaf.setImage(0, icon);
				} else {
					
					SimpleDateFormat updateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mma");
					String strDate = updateFormat.format(new Date(file.lastModified()));
					
					TreeItem leaf = new TreeItem(branch, SWT.NONE);
					String fileName = file.getName();
					leaf.setText(0, fileName);
					leaf.setText(1, "");
					leaf.setText(2, "");
					leaf.setText(3, strDate);
					leaf.setImage(0, ImageManager.imgPage16);
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Compares plain file names case-sensitively, reversed when sortOrder is "desc"; a null
	 * sortOrder sorts ascending.
	 */
	private static void sortByFileName(File[] files, TransferSash sash) {
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				if (null != sash.sortOrder && sash.sortOrder.equalsIgnoreCase("desc")) {
					return f2.getName().compareTo(f1.getName());
				} else {
					return f1.getName().compareTo(f2.getName());
				}
			}
		});
	}

	/**
	 * Each comparison reads both files' REVISION_ID preferences again, building the same
	 * preference node path as traverseDirectory. A value that is not an integer makes
	 * Integer.valueOf throw, and the exception leaves the sort.
	 */
	private static void sortByRevisionId(TransferSash sash, File[] files) {
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
		        Integer f1RevisionId = Integer.valueOf(extractRevisionId(f1));
		        Integer f2RevisionId = Integer.valueOf(extractRevisionId(f2));
		        
				if (null != sash.sortOrder && sash.sortOrder.equalsIgnoreCase("desc")) {
					return f2RevisionId.compareTo(f1RevisionId);
				} else {
					return f1RevisionId.compareTo(f2RevisionId);
				}
			}

			private String extractRevisionId(File f1) {
				String f1AbsolutePath = f1.getAbsolutePath().toLowerCase().replace('\\', '/');
				String accountRoot = BridgeGateController.getInstance().getAccountRootDir().toLowerCase().replace('\\', '/');
				String f1Node = f1AbsolutePath.substring(f1AbsolutePath.indexOf(accountRoot) + accountRoot.length());
				f1Node = f1Node.replace('\\', '/');
				if (f1Node.startsWith("/")) {
					f1Node = "/bridgegate" + f1Node;
				} else {
					f1Node = "/bridgegate/" + f1Node;
				}
				
				f1Node = GeneralUtil.replace(f1Node, "//", "/");
				Preferences f1Prefs = Preferences.of(f1Node.toLowerCase());
				return f1Prefs.get("REVISION_ID", "0");
			}
		});
	}

	/**
	 * Sorts by the file system's last-modified time, not by the DATE preference shown in the
	 * template leaves' date column.
	 */
	private static void sortByLastModifiedTime(TransferSash sash, File[] files) {
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
		        Date f1Time = new Date(f1.lastModified());
		        Date f2Time = new Date(f2.lastModified());
		        
				if (null != sash.sortOrder && sash.sortOrder.equalsIgnoreCase("desc")) {
					return f2Time.compareTo(f1Time);
				} else {
					return f1Time.compareTo(f2Time);
				}
			}
		});
	}

	/**
	 * Queues uploads (code 1) of the selected local items. They share one groupId and the comment
	 * entered in the dialog. Selecting a folder or group exports everything below it. yesToAll,
	 * noToAll and cancelAll are static and are reset at the end or when the multi-item prompt is
	 * declined.
	 */
	public static void doExport()
	{
		// A new groupId is set before any check, so even a cancelled export replaces the previous
		// value.
		groupId = System.currentTimeMillis();
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash; 
		Tree tree = sash.clientTree;
		TreeItem[] items = tree.getSelection();

		if (items.length == 0)
			return;
		
		// The comment text is taken from the buffer after the CommentDialog constructor returns.
		// The export stops with a warning unless submitSelected is true.
		StringBuffer notes = new StringBuffer(CommentDialog.lastComment);
		CommentDialog cdialog = new CommentDialog(notes);
		
		String comment = notes.toString();

		if (!cdialog.submitSelected)
		{
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("STAT_TRANS_CANCELED"));
			box.setText(LocalizedText.getLocalizedString("BOX_WARN"));
			box.open();
			return;
		}

		String serverUrl = (String)Session.getAttribute("LOGGED_IN_SERVER");

		if (serverUrl == null || serverUrl.length() == 0)
		{
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("STAT_NOT_LOGGED_IN"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		if (serverUrl != null && !serverUrl.endsWith("/portal/gui"))
			serverUrl = serverUrl + "/portal/gui";

		TransferQueue queue = new TransferQueue(serverUrl);
		int pushCount = 0;

		// The multi-item prompt: Yes sets yesToAll so later folder prompts are skipped, while No
		// and Cancel both return before anything is queued.
		if (items.length > 1)
		{
			MessageBox box0 = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box0.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_EXPORT_MULTIPLE_ITEMS"));
			box0.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			int result0 = box0.open();
			if (result0 == SWT.NO) {
				noToAll = false;
				return;
			}
			
			
			if (result0 == SWT.YES)
			{
				yesToAll = true;
			} else if (result0 == SWT.CANCEL) {
				cancelAll = false;
				return;
			}
		}
		
		for (int i = 0; i < items.length; i++)
		{
			// With no prompt shown the default is yes.
			int result = SWT.YES;
			TreeItem item = items[i];
			if (LocalizedText.getLocalizedString("TIT_MY_COM").equals(item.getText()))
			{
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("FRG_CANT_EXPORT_TOP_ITEM"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				continue;
			}
			String path = TransferController.constructPathForTreeItem(item);
			item = items[i];
			// The selected item itself is checked against server locks; a folder or group is
			// checked again child by child below.
			if (!exportIsAllowed(item)) {
				continue;	
			}

			item = items[i];
			if (path.endsWith("inbound_templates"))
			{
				MessageBox box0 = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box0.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_EXPORT_ENTIRE_IN_TEM_FOLDER"));
				box0.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));	
				result = SWT.YES;
				// The folder prompt is shown only while none of the *ToAll or cancel flags is set.
				// A Yes here also sets yesToAll, so later folder selections in the same export go
				// through without asking. Cancel sets cancelAll, so they are skipped. No skips
				// only this folder.
				if (!yesToAll && !cancelAll && !noToAll) {
					result = box0.open();
				}
				
				if (cancelAll)
					result = SWT.CANCEL;
				
				if ((!noToAll && result == SWT.YES) || yesToAll == true) {
					if (result == SWT.YES)
					{
						yesToAll = true;
					}
					TreeItem[] children = item.getItems();
					for (int j = 0; j < children.length; j++)
					{						
						TreeItem childItem = children[j];
						if (!exportIsAllowed(childItem)) {
							item = items[i];		
							continue;	
						}
						// Each child leaf is queued as the account name plus the child's path,
						// with ".xml" added unless the path is an HTML page.
						String thisPath = TransferController.constructPathForTreeItem(childItem);
						String _path = accountName + "/" + thisPath;
						boolean isHTML = FileUtil.isHTML(_path);
						if(!isHTML){
							_path += ".xml";
						}
						// 1: export
						queue.push(new TransferItem(_path, TransferItem.EXPORT, groupId, comment));
						pushCount++;
						item = items[i];						
					}
				} else if (result == SWT.CANCEL) {
					cancelAll = true;
				}
			} 
			else if (path.endsWith("outbound_templates"))
			{
				MessageBox box0 = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box0.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_EXPORT_ENTIRE_OUT_TEM_FOLDER"));
				box0.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				result = SWT.YES;
				if (!yesToAll && !cancelAll && !noToAll) {
					result = box0.open();
				}
				
				if (cancelAll)
					result = SWT.CANCEL;
				

				if ((!noToAll && result == SWT.YES) || yesToAll == true) {
					if (result == SWT.YES)
					{
						yesToAll = true;
					}
					
					TreeItem[] children = item.getItems();
					for (int j = 0; j < children.length; j++)
					{
						TreeItem childItem = children[j];
						if (!exportIsAllowed(childItem)) {
							item = items[i];		
							continue;	
						}
						
						String thisPath = TransferController.constructPathForTreeItem(childItem);

						String _path = accountName + "/" + thisPath;
						boolean isHTML = FileUtil.isHTML(_path);
						if(!isHTML){
							_path += ".xml";
						}
						queue.push(new TransferItem(_path, TransferItem.EXPORT, groupId, comment));
						pushCount++;
						item = items[i];	
						}
					
				} else if (result == SWT.CANCEL) {
					cancelAll = true;
				}
			
			}
			else if (path.endsWith("schedules"))
			{
				MessageBox box0 = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box0.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_EXPORT_ENTIRE_SCH_TEM_FOLDER"));
				box0.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				result = SWT.YES;
				if (!yesToAll && !cancelAll && !noToAll) {
					result = box0.open();
				}
				
				if (cancelAll)
					result = SWT.CANCEL;
				
				if ((!noToAll && result == SWT.YES) || yesToAll == true) {
					if (result == SWT.YES)
					{
						yesToAll = true;
					}
					
					TreeItem[] children = item.getItems();
					for (int j = 0; j < children.length; j++)
					{
						TreeItem childItem = children[j];
						if (!exportIsAllowed(childItem)) {
							item = items[i];		
							continue;	
						}
						
						String thisPath = TransferController.constructPathForTreeItem(childItem);
						String _path = accountName + "/" + thisPath;
						boolean isHTML = FileUtil.isHTML(_path);
						if(!isHTML){
							_path += ".xml";
						}
						queue.push(new TransferItem(_path, TransferItem.EXPORT, groupId, comment));
						pushCount++;
						item = items[i];	
						}
					
				} else if (result == SWT.CANCEL) {
					cancelAll = true;
				}
			
			}
			else if (item.getText().equals(LocalizedText.getLocalizedString("LBL_WORKFLOWS")))
			{
					MessageBox box0 = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box0.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_EXPORT_ALL_WORKFLOWS"));
					box0.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					
					result = SWT.YES;
					if (!yesToAll && !cancelAll && !noToAll) {
						result = box0.open();
					}
					if (cancelAll)
						result = SWT.CANCEL;
					
					if ((!noToAll && result == SWT.YES) || yesToAll == true) {
						if (result == SWT.YES)
						{
							yesToAll = true;
						}
						TreeItem[] children = item.getItems();
						for (int j = 0; j < children.length; j++)
						{
							TreeItem childItem = children[j];
							if (!exportIsAllowed(childItem)) {
								item = items[i];		
								continue;	
							}
							
							String thisPath = TransferController.constructPathForTreeItem(childItem);
							String _path = accountName + "/" + thisPath;
							boolean isHTML = FileUtil.isHTML(_path);
							if(!isHTML){
								_path += ".xml";
							}
							queue.push(new TransferItem(_path, TransferItem.EXPORT, groupId, comment));
							pushCount++;
							item = items[i];	
						}
					} else if (result == SWT.CANCEL) {
						cancelAll = true;
					}
			}
			else
			{		
				// A child of the local root is a whole group. After one prompt, the leaves of each
				// of its folders, matched by label prefix, are checked and queued.
				TreeItem parentNode = item.getParentItem();
				if (parentNode != null && parentNode.getText().equals(LocalizedText.getLocalizedString("TIT_MY_COM")))
				{
					MessageBox box0 = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box0.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_EXPORT_ENTIRE_WF_GROUP"));
					box0.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = SWT.YES;
					if (!yesToAll && !cancelAll && !noToAll) {
						result = box0.open();
					}
					if (cancelAll)
						result = SWT.CANCEL;
					
					if ((!noToAll && result == SWT.YES) || yesToAll == true) {
						if (result == SWT.YES)
						{
							yesToAll = true;
						}
					
						TreeItem[] children = item.getItems();
						for (int j = 0; j < children.length; j++)
						{
							TreeItem childItem = children[j];
							if (childItem.getText().startsWith(LocalizedText.getLocalizedString("LBL_WORKFLOWS"))) {
								TreeItem[] grandChilldItems = childItem.getItems();
								for (int k = 0; k < grandChilldItems.length; k++) {
									TreeItem grandChildItem = grandChilldItems[k];
									if (!exportIsAllowed(grandChildItem)) {
										item = items[i];		
										continue;	
									}

									String thisPath = TransferController.constructPathForTreeItem(grandChildItem);
									String _path = accountName + "/" + thisPath;
									boolean isHTML = FileUtil.isHTML(_path);
									if(!isHTML){
										_path += ".xml";
									}
									queue.push(new TransferItem(_path, TransferItem.EXPORT, groupId, comment));
									pushCount++;
									item = items[i];	
								}
							} else if (childItem.getText().startsWith(LocalizedText.getLocalizedString("LBL_IN_TEMPLATES"))) {
								TreeItem[] grandChilldItems = childItem.getItems();
								for (int k = 0; k < grandChilldItems.length; k++) {
									TreeItem grandChildItem = grandChilldItems[k];
									if (!exportIsAllowed(grandChildItem)) {
										item = items[i];		
										continue;	
									}
									
									String thisPath = TransferController.constructPathForTreeItem(grandChildItem);
									String _path = accountName + "/" + thisPath;
									boolean isHTML = FileUtil.isHTML(_path);
									if(!isHTML){
										_path += ".xml";
									}
									queue.push(new TransferItem(_path, TransferItem.EXPORT, groupId, comment));
									pushCount++;
									item = items[i];	
								}
							} else if (childItem.getText().startsWith(LocalizedText.getLocalizedString("LBL_OUT_TEMPLATES"))) {
								TreeItem[] grandChilldItems = childItem.getItems();
								for (int k = 0; k < grandChilldItems.length; k++) {
									TreeItem grandChildItem = grandChilldItems[k];
									if (!exportIsAllowed(grandChildItem)) {
										item = items[i];		
										continue;	
									}
									
									String thisPath = TransferController.constructPathForTreeItem(grandChildItem);
									String _path = accountName + "/" + thisPath;
									boolean isHTML = FileUtil.isHTML(_path);
									if(!isHTML){
										_path += ".xml";
									}
									queue.push(new TransferItem(_path, TransferItem.EXPORT, groupId, comment));
									pushCount++;
									item = items[i];	
								}
							} else if (childItem.getText().startsWith(LocalizedText.getLocalizedString("LBL_SCHEDULES"))) {
								TreeItem[] grandChilldItems = childItem.getItems();
								for (int k = 0; k < grandChilldItems.length; k++) {
									TreeItem grandChildItem = grandChilldItems[k];
									if (!exportIsAllowed(grandChildItem)) {
										item = items[i];		
										continue;	
									}
									
									String thisPath = TransferController.constructPathForTreeItem(grandChildItem);
									String _path = accountName + "/" + thisPath;
									boolean isHTML = FileUtil.isHTML(_path);
									if(!isHTML){
										_path += ".xml";
									}
									queue.push(new TransferItem(_path, TransferItem.EXPORT, groupId, comment));
									pushCount++;
									item = items[i];	
								}
							}
							
						}
						
					} else if (result == SWT.CANCEL) {
						cancelAll = true;
					}
					
				}
				else
				{
					// A single leaf is queued directly, without a prompt.
					String _path = accountName + "/" + path;
					boolean isHTML = FileUtil.isHTML(_path);
					if(!isHTML){
						_path += ".xml";
					}
					queue.push(new TransferItem(_path, TransferItem.EXPORT, groupId, comment));
					pushCount++;
				}
			}
		}

		// A summary line is logged when something was queued or yesToAll was set. The progress
		// shell still opens and the queue still starts when nothing was queued.
		if (yesToAll || pushCount > 0)
		{
			sash.append(LocalizedText.getLocalizedString("FRG_ITEMS_SELECTED_FOR_EXPORT") + " " + pushCount);
			if (pushCount == 0)
				sash.append(LocalizedText.getLocalizedString("FRG_EXPORT_COMP"));
		}
		
		
		Shell splashScreen = new Shell(display, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			splashScreen.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS")); //$NON-NLS-1$
		} else {
			splashScreen.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT")); //$NON-NLS-1$
		}
		
		display.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(300);
		int y = XMLEditor.getCenterYofWorkbench(100);

		splashScreen.setSize(300, 100);
		splashScreen.setLocation(x, y);
		splashScreen.setLayout(new FormLayout());
		
		Label lblMessage = new Label(splashScreen, SWT.NONE);
		lblMessage.setText(LocalizedText.getLocalizedString("LBL_TRANSFERING_TEMPLATES")); //$NON-NLS-1$
		
		ProgressBar bar = new ProgressBar(splashScreen, SWT.SMOOTH);
		bar.setMaximum(queue.queue.size());
		
		Session.setAttribute("TRANSFER_PROGRESS_BAR_DIALOG", splashScreen); //$NON-NLS-1$		
		Session.setAttribute("TRANSFER_PROGRESS_BAR", bar); //$NON-NLS-1$ //$NON-NLS-2$
		
		FormData data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblMessage.setLayoutData(data);
		
		data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(lblMessage, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		bar.setLayoutData(data);
		
		splashScreen.open();	
		
		queue.start();
		
		//Reset the vars
		yesToAll = false;
		cancelAll = false;
		noToAll = false;
		// Puts the placeholder text back, so the next comment dialog does not reuse this export's
		// comment.
		CommentDialog.lastComment = "[Enter your comment here]";
	}
	
	/**
	 * Imports the selected server items, following doExport's prompt rules. Message boxes use the
	 * "DO_SUPPORT" shell as their parent when Session holds one, and some error paths then dispose
	 * it. Folders and groups are expanded through importFolder, from the children already in the
	 * tree, and each group label goes into serverParentList for doSupport.
	 */
	public static void doImport()
	{
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash; 
		Tree tree = sash.serverTree;
		TreeItem[] items = tree.getSelection();

		if (items.length == 0)
			return;

		String serverUrl = (String)Session.getAttribute("LOGGED_IN_SERVER");

		if (serverUrl == null || serverUrl.length() == 0)
		{
			if (Session.getAttribute("DO_SUPPORT") != null) {
				MessageBox box = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("STAT_NOT_LOGGED_IN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				((Shell)Session.getAttribute("DO_SUPPORT")).dispose();
				return;
			} else {

				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("STAT_NOT_LOGGED_IN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
		}
		if (!serverUrl.endsWith("/portal/gui"))
			serverUrl = serverUrl + "/portal/gui";

		TransferQueue queue = new TransferQueue(serverUrl);
		int pushCount = 0;
		
		if (items.length > 1)
		{
			MessageBox box;
			if (Session.getAttribute("DO_SUPPORT") != null) {
				box = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			} else
				box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_IMPORT_MULTIPLE_ITEMS"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			int result = box.open();
			if (result == SWT.NO) {
				noToAll = false;
				return;
			}
			if (result == SWT.YES)
			{
				yesToAll = true;
			} else if (result == SWT.CANCEL) {
				cancelAll = false;
				return;
			}
		}
		// Read WebUIs / WebUI Projects
		SashManager.readloadWebUIs();
		for (int i = 0; i < items.length; i++)
		{
			TreeItem tempItem = items[i];
			TreeItem parentItem = null;
			// Walks up to the server root, so parentItem ends as the group directly below it, or
			// null when the root itself is selected. A selected item must have the server root
			// label among its ancestors, or getParentItem eventually returns null and getText
			// throws.
			while(!tempItem.getText().equals(LocalizedText.getLocalizedString("TIT_BG_SERV"))) {
				parentItem = tempItem;
				tempItem = tempItem.getParentItem();
		    }
			if (parentItem != null) {
				serverParentList.add(parentItem.getText());
			}
			
			TreeItem item = items[i];
			
			if (LocalizedText.getLocalizedString("TIT_BG_SERV").equals(item.getText()))
			{
				if (Session.getAttribute("DO_SUPPORT") != null) {
					MessageBox box = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("FRG_CANT_IMPORT_TOP_ITEM"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					((Shell)Session.getAttribute("DO_SUPPORT")).dispose();
				} else {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("FRG_CANT_IMPORT_TOP_ITEM"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				continue;	
			}
			String path = TransferController.constructPathForTreeItem(item);
			// Cuts a lock suffix still left in the path. For a locked single leaf, indexOf(" [")
			// finds the second of the two spaces, and trim removes the first.
			if (path.indexOf(" [") != -1 && path.indexOf("]") != -1) { // This is a locked file, so we need to get just the file name
				path = path.substring(0, path.indexOf(" ["));
				path = path.trim();
			}
			item = items[i];
			if (path.endsWith("inbound_templates"))
			{
				int result = SWT.YES;
				MessageBox box;
				if (Session.getAttribute("DO_SUPPORT") != null) {
					box = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);

				} else {
					box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);

				}
				box.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_IMPORT_ENTRIE_IN_TEM_FOLDER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));

				
				if (!yesToAll && !cancelAll && !noToAll) {
					result = box.open();
				}
				
				if (cancelAll)
					result = SWT.CANCEL;
				

				if ((!noToAll && result == SWT.YES) || yesToAll == true) {
					if (result == SWT.YES)
					{
						yesToAll = true;
					}

					String _path = accountName + "/" + path;
					pushCount += importFolder(_path, item, queue);

				} else if (result == SWT.CANCEL) {
					cancelAll = true;
				}
			}
			else if (path.endsWith("outbound_templates"))
			{
				int result = SWT.YES;
				MessageBox box;
				if (Session.getAttribute("DO_SUPPORT") != null) {
				box = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);

				} else {
								box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
							
				}
				box.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_IMPORT_ENTIRE_OUT_TEM_FOLDER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));

				if (!yesToAll && !cancelAll && !noToAll) {
					result = box.open();
				}
				
				if (cancelAll)
					result = SWT.CANCEL;
				

				if ((!noToAll && result == SWT.YES) || yesToAll == true) {
					if (result == SWT.YES)
					{
						yesToAll = true;
					}
					
					String _path = accountName + "/" + path;
					pushCount += importFolder(_path, item, queue);

				} else if (result == SWT.CANCEL) {
					cancelAll = true;
				}
			}
			else if (path.endsWith("schedules"))
			{
				int result = SWT.YES;
				MessageBox box;
				if (Session.getAttribute("DO_SUPPORT") != null) {
								box = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					
						
				} else {
								box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
						
				}
				box.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_IMPORT_ENTIRE_SCH_TEM_FOLDER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));

				if (!yesToAll && !cancelAll && !noToAll) {
					result = box.open();
				}
				
				if (cancelAll)
					result = SWT.CANCEL;
				

				if ((!noToAll && result == SWT.YES) || yesToAll == true) {
					if (result == SWT.YES)
					{
						yesToAll = true;
					}
					
					String _path = accountName + "/" + path;
					pushCount += importFolder(_path, item, queue);

				} else if (result == SWT.CANCEL) {
					cancelAll = true;
				}
			}
			else if (item.getText().equals(LocalizedText.getLocalizedString("LBL_WORKFLOWS"))) {
					int result = SWT.YES;
					MessageBox box;
					if (Session.getAttribute("DO_SUPPORT") != null) {
						box = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);

					} else {
						box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);

					}
					box.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_IMPORT_ALL_WORKFLOWS"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					if (!yesToAll && !cancelAll && !noToAll) {
						result = box.open();
					}
					
					if (cancelAll)
						result = SWT.CANCEL;
					

					if ((!noToAll && result == SWT.YES) || yesToAll == true) {
						if (result == SWT.YES)
						{
							yesToAll = true;
						}
					
					String _path4 = accountName + "/" + path;
					pushCount += importFolder(_path4, item, queue);
					} else if (result == SWT.CANCEL) {
						cancelAll = true;
					}
			}
			else
			{
				TreeItem parentNode = item.getParentItem();
				if (parentNode != null && parentNode.getText().equals(LocalizedText.getLocalizedString("TIT_BG_SERV")))
				{
					int result = SWT.YES;
					MessageBox box0;
					if (Session.getAttribute("DO_SUPPORT") != null) {
						box0 = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);

					} else {
						box0 = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					} 

					box0.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_IMPORT_ENTIRE_WF_GROUP"));
					box0.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));							
					if (!yesToAll && !cancelAll && !noToAll) {
						result = box0.open();
					}
					
					if (cancelAll)
						result = SWT.CANCEL;
					

					if ((!noToAll && result == SWT.YES) || yesToAll == true) {

						if (result == SWT.YES)
						{
							yesToAll = true;
						}
						// A group's children are read by position, in the order createRemoteTree
						// adds them: inbound, outbound, schedules, workflows. The workflows path
						// is the group path itself, because the Workflows label adds no segment.
						TreeItem[] children = item.getItems();
						TreeItem inboundItem = children[0];
						TreeItem outboundItem = children[1];
						TreeItem scheduleItem = children[2];
						TreeItem wfItem = children[3];

						String _path0 = accountName + "/" + path + "/inbound_templates";
						pushCount += importFolder(_path0, inboundItem, queue);
						
						String _path1 = accountName + "/" + path + "/outbound_templates";
						pushCount += importFolder(_path1, outboundItem, queue);
						
						String _path2 = accountName + "/" + path + "/schedules";
						pushCount += importFolder(_path2, scheduleItem, queue);
						
						String _path3 = accountName + "/" + path;
						pushCount += importFolder(_path3, wfItem, queue);
					} else if (result == SWT.CANCEL) {
						cancelAll = true;
					}

				}
				else
				{

					// The HTML check uses the item label; templates get ".xml" added to the path.
					String fileName = item.getText() != null ? item.getText() : "";
					String _path;
					boolean isHTML = FileUtil.isHTML(fileName);
					if(!isHTML){
						_path = accountName + "/" + path + ".xml";
					} else {
						_path = accountName + "/" + path;
					}
					
					// 0: import
					queue.push(new TransferItem(_path, TransferItem.IMPORT));
					pushCount++;
				}
			}
		}

		if (yesToAll || pushCount > 0)
		{
			sash.append(LocalizedText.getLocalizedString("FRG_ITEMS_SELECTED_FOR_IMPORT") + " " + pushCount);
			if (pushCount == 0)
				sash.append(LocalizedText.getLocalizedString("FRG_IMPORT_COMP"));
		}
		
		Shell splashScreen = new Shell(display, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			splashScreen.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS")); //$NON-NLS-1$
		} else {
			splashScreen.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT")); //$NON-NLS-1$
		}
		
		display.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(300);
		int y = XMLEditor.getCenterYofWorkbench(100);

		splashScreen.setSize(300, 100);
		splashScreen.setLocation(x, y);
		splashScreen.setLayout(new FormLayout());
		
		Label lblMessage = new Label(splashScreen, SWT.NONE);
		lblMessage.setText(LocalizedText.getLocalizedString("LBL_TRANSFERING_TEMPLATES")); //$NON-NLS-1$
		
		ProgressBar bar = new ProgressBar(splashScreen, SWT.SMOOTH);
		bar.setMaximum(queue.queue.size());
		
		Session.setAttribute("TRANSFER_PROGRESS_BAR_DIALOG", splashScreen); //$NON-NLS-1$		
		Session.setAttribute("TRANSFER_PROGRESS_BAR", bar); //$NON-NLS-1$ //$NON-NLS-2$
		
		FormData data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblMessage.setLayoutData(data);
		
		data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(lblMessage, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		bar.setLayoutData(data);
		
		splashScreen.open();
		
		// A download started on behalf of doSupport clears the flag, so the next ordinary import
		// uses start again.
		if (isServerDownload) {
			queue.startdownload();
			isServerDownload = false;
		} else {
			queue.start();
		}
		
		//Reset Import vars
		
		yesToAll = false;
		cancelAll = false;
		noToAll = false;
	}

	/**
	 * Builds support folders in the directory above the account root: server/<account> and
	 * client/<account> under "support". If server data is requested, it imports the current server
	 * selection, passes each recorded group to madeZipFile, removes accounts\server_data, and then
	 * packs support\server. If client data is requested, it also adds the client logs and a
	 * predefinedConnection.txt report before packing support\client.
	 */
	public static void doSupport(boolean isLocalTemplate,boolean isServerTemplate)
	{
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		isZipClient = isLocalTemplate;
		isZipServer = isServerTemplate;
			BridgeGateController bc = BridgeGateController.getInstance();	
			String absoluteLocalPath =FileUtil.makePathConsistant(bc.getAccountRootDir());
			// The account root's parent becomes rootPath. For example, "C:/app/accounts" gives
			// "C:/app". Backslashes are tried when the path has no '/', and without either
			// separator the whole path is used.
			int lastSlash = absoluteLocalPath.lastIndexOf('/');
			if (lastSlash == -1)
			{
				lastSlash = absoluteLocalPath.lastIndexOf('\\');
				if (lastSlash == -1)
					lastSlash = absoluteLocalPath.length();
			}
			String rootPath = absoluteLocalPath.substring(0, lastSlash);
			// An earlier support folder is deleted before the new one is created, so each run
			// starts from an empty folder.
			if(new File(rootPath+"\\support").exists()) {
				
				ZipCompressor delFolder = new ZipCompressor();
				delFolder.deleteFiles(new File(rootPath+"\\support"));
			}
			File dir = new File(rootPath + "\\support\\server\\" + accountName + "\\");
			dir.mkdirs();
			
			 dir = new File(rootPath + "\\support\\client\\" + accountName + "\\");
				dir.mkdirs();
				
				// Importing the complete server data, then zip and copy it
				if(isZipServer) {
					isServerDownload = true;
					doImport();
				}
				
				ZipCompressor	copyOrZipFolder = new ZipCompressor();
				String serverInput;
				// Each group is removed from serverParentList once handled, so the list is empty
				// when doSupport finishes.
				ListIterator itr = serverParentList.listIterator();
				while(itr.hasNext()) {
					String parent = (String)itr.next();
					serverInput = rootPath+"\\accounts\\server_data\\"+accountName+"\\"+parent;
					String serverOuppot = rootPath+"\\support\\server\\"+accountName+"\\"+parent;
					copyOrZipFolder.madeZipFile(serverInput, serverOuppot);
					itr.remove();
					isZipServer = true;
				}
			
				

				if(new File(rootPath+"\\accounts\\server_data").exists()) {
					ZipCompressor delFolder = new ZipCompressor();
					delFolder.deleteFiles(new File(rootPath+"\\accounts\\server_data"));
				}

				if(isZipServer) {
					copyOrZipFolder.madeZipFile(rootPath+"\\support\\server", rootPath+"\\support\\server.zip");
					isZipServer = false;
				}
				// Exporting the complete local data
				if(isZipClient) {
					doClientTempImport( rootPath);
					ZipCompressor copyErrorFile = new ZipCompressor();
					
					// For copy Error File 
	
					if(new File(rootPath+"\\client\\BridgeGateClient.err.txt").exists()) {
						copyErrorFile.madeZipFile(rootPath+"\\client\\BridgeGateClient.err.txt", rootPath+"\\support\\client");
					}
					if(new File(rootPath+"\\client\\BridgeGateClient.out.txt").exists()) {
						copyErrorFile.madeZipFile(rootPath+"\\client\\BridgeGateClient.out.txt", rootPath+"\\support\\client");
					}
					
					
					if(new File(rootPath+"\\client\\updatererr.txt").exists()) {
						copyErrorFile.madeZipFile(rootPath+"\\client\\updatererr.txt", rootPath+"\\support\\client");
					}
					if(new File(rootPath+"\\client\\updaterout.txt").exists()) {
						copyErrorFile.madeZipFile(rootPath+"\\client\\updaterout.txt", rootPath+"\\support\\client");
					}
					
					// For create predefine file
					
					List dataDepotList = (List)Session.getAttribute("DATA_DEPOT");
					
					// Session must hold a "DATA_DEPOT" list here, because iterating a null list
					// throws. The report lists each depot's name, followed by each field's name
					// and type.
					Iterator depotIterator = dataDepotList.iterator();
					String dataDeoptDetails = "*********Data Depot Details**********";
					while(depotIterator.hasNext()) {
						DataDepot dataDepot = (DataDepot)depotIterator.next();
						dataDeoptDetails += "\n\n Data Depot Name: " + dataDepot.getName();
						Iterator dataDepotItr = dataDepot.getFields().iterator();
						dataDeoptDetails += "\n Data Depot Field Details :";
						while(dataDepotItr.hasNext()) {
							DataDepotField dataDepotFieldItr = (DataDepotField)dataDepotItr.next();
							dataDeoptDetails += "\n{Field Name="+dataDepotFieldItr.getFieldName()+",Field Type="+dataDepotFieldItr.getDataType()+"}";
						}
					}
					
					try {
						ArrayList params = new ArrayList();
						if(Log.isDebug(TransferController.class)) {
							Log.debug(TransferController.class, " Request Data Connections for "+ accountName);
						}
						params.add(accountName);
						ArrayList portalReturnValues = (ArrayList)GUIServletConnection.sendRequest("_H",params);
						String dataConnections = "";
						// Only the elements at even indexes of the "_H" reply are joined, one per
						// line, before they go to stringParse.
						for(int i=0 ;i<portalReturnValues.size();i=i+2) {
							
							dataConnections += (String)portalReturnValues.get(i)+"\n";
						}
						
						String preDefinedConnectionToWriteInFile = stringParse(dataConnections);
						dataDeoptDetails += "\n\n **********Predefined Connection Details****************\n\n"+preDefinedConnectionToWriteInFile;
						File file = new File(rootPath+"\\support\\client\\predefinedConnection.txt");
						try (FileOutputStream out = new FileOutputStream(file)) {
							out.write(dataDeoptDetails.getBytes());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Zip The client File
					copyOrZipFolder.madeZipFile(rootPath+"\\support\\client", rootPath+"\\support\\client.zip");
					isZipClient = false;
				}

	}
	
	/**
	 * Formats the connection text for the support report. Empty input, or input equal to "_X0",
	 * yields a "no connections" line. Otherwise each pass drops the first three characters and
	 * reads one connection up to the next GROUP_DELIM: the name before REC_DELIM and the
	 * URL-decoded data after it. The last connection is added and returned.
	 */
	private static String stringParse(String dataConnections) throws Exception {
		
		String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
		String fileData = "";
		if (dataConnections == null || dataConnections.trim().length() == 0
				|| dataConnections.trim().equals("_X0")) {
			fileData = "No Data Connections found for account: " + accountName;
		} else {
			while (true) {
				dataConnections=dataConnections.substring(3);
				try {
					String completeDataConnection = "";
					if (dataConnections.indexOf(GROUP_DELIM) != -1) {
						
						completeDataConnection = dataConnections.substring(0,dataConnections.indexOf(GROUP_DELIM));
						// The rest keeps the GROUP_DELIM at its front, which the next pass's
						// substring(3) drops together with the following two characters.
						dataConnections = dataConnections.substring(dataConnections.indexOf(GROUP_DELIM));
						
						String connectionName = completeDataConnection.substring(0, completeDataConnection.indexOf(REC_DELIM));
						String connectionData2 = completeDataConnection.substring(completeDataConnection.indexOf(REC_DELIM) + REC_DELIM.length());
						connectionData2 = URLDecoder.decode(connectionData2,"UTF-8");
						String passwordString = "";
						// The PASSWORD value is replaced by the same number of asterisks, up to
						// the next ',' or, without one, the next '}'. For example,
						// "{HOST=h,PASSWORD=abc,PORT=1}" becomes "{HOST=h,PASSWORD=***,PORT=1}".
						if (connectionData2.contains("PASSWORD")) {
                        if (connectionData2.indexOf(',', connectionData2.indexOf("PASSWORD")) == -1) {
								
								passwordString = connectionData2.substring(connectionData2.indexOf("PASSWORD"),
										connectionData2.indexOf('}', connectionData2.indexOf("PASSWORD")));
                            } else {
							passwordString = connectionData2.substring(
									connectionData2.indexOf("PASSWORD"),
									connectionData2.indexOf(',', connectionData2.indexOf("PASSWORD")));
							}
							String tempString = passwordString.substring(
									passwordString.indexOf('=') + 1);
							String starString = "";
							for (int i = 0; i < tempString.length(); i++) {
								starString += "*";
							}
							String starPasswordString = passwordString.replace(
									tempString, starString);
							connectionData2 = connectionData2.replace(
									passwordString, starPasswordString);
						}
						fileData += "\n Connection Name: "+URLDecoder.decode(connectionName,"UTF-8")
								+ "\n " + "Connection Data"+":"
								+ URLDecoder.decode(connectionData2,"UTF-8");
					} else {
						completeDataConnection = dataConnections;
						String connectionName = completeDataConnection.substring(0,completeDataConnection.indexOf(REC_DELIM));
						String connectionData2 = completeDataConnection.substring(completeDataConnection.indexOf(REC_DELIM)+ REC_DELIM.length());
						connectionData2 = URLDecoder.decode(connectionData2,"UTF-8");
						String passwordString = "";
						if (connectionData2.contains("PASSWORD")) {
						if (connectionData2.indexOf(',', connectionData2.indexOf("PASSWORD")) == -1) {
								
								passwordString = connectionData2.substring(connectionData2.indexOf("PASSWORD"),
										connectionData2.indexOf('}', connectionData2.indexOf("PASSWORD")));
							} else {
							passwordString = connectionData2.substring(
									connectionData2.indexOf("PASSWORD"),
									connectionData2.indexOf(',', connectionData2.indexOf("PASSWORD")));
							}
							
							String tempString = passwordString.substring(
									passwordString.indexOf('=') + 1);
							String starString = "";
							for (int i = 0; i < tempString.length(); i++) {
								starString += "*";
							}
							String starPasswordString = passwordString.replace(
									tempString, starString);
							connectionData2 = connectionData2.replace(
									passwordString, starPasswordString);
						}
						
						fileData += "\n Connection Name: "+URLDecoder.decode(connectionName,"UTF-8")
								+ "\n " + "Connection Data"+":"
								+ URLDecoder.decode(connectionData2,"UTF-8");
						return fileData;
					}
				} catch (Exception e) {
					Log.debug(TransferController.class,"Error in parsing String");
				}
			}

		}
		return fileData;
	}

	/**
	 * Copies each selected local item's group folder, accounts\<account>\<group>, into
	 * support\client\<account>\<group> with madeZipFile. If a workflow of that group is in the
	 * save cache, the user is offered a SaveDialog first. Selecting the local root stops the whole
	 * method.
	 */
	public static void doClientTempImport(String rootPath) {
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash; 
		Tree tree = sash.clientTree;
		TreeItem[] items = tree.getSelection();
		if (items.length == 0)
			return;

		String serverUrl = (String)Session.getAttribute("LOGGED_IN_SERVER");

		if (serverUrl == null || serverUrl.length() == 0)
		{
			MessageBox box;
			if (Session.getAttribute("DO_SUPPORT") != null) {

				box = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_ERROR | SWT.OK);
				box = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("STAT_NOT_LOGGED_IN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				((Shell)Session.getAttribute("DO_SUPPORT")).dispose();
			} else {
				box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("STAT_NOT_LOGGED_IN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			}
			return;
		}

		ZipCompressor copyFolder = new ZipCompressor();
		
		for (int i = 0; i < items.length; i++)
		{
			TreeItem tempItem = items[i];
			TreeItem parentItem = null;
			// Walks up to the local root, so parentItem ends as the group directly below it; the
			// isDisposed check stops the walk at an item that is already disposed.
			while(tempItem.isDisposed() == false && !tempItem.getText().equals(LocalizedText.getLocalizedString("TIT_MY_COM"))) {
				parentItem = tempItem;
				tempItem = tempItem.getParentItem();
		    }
			
			if (parentItem != null) {
	    		   File dir = new File(rootPath + "\\support\\client\\" + accountName + "\\"+parentItem.getText(0));
	    		   dir.mkdirs();
			 }
			TreeItem item = items[i];
			if (LocalizedText.getLocalizedString("TIT_MY_COM").equals(item.getText()))
			{
				MessageBox box;
				if (Session.getAttribute("DO_SUPPORT") != null) {

					box = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_ERROR | SWT.OK);
					box = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("FRG_CANT_SEND_TOP_ITEM"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					((Shell)Session.getAttribute("DO_SUPPORT")).dispose();
				} else {
					box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("FRG_CANT_SEND_TOP_ITEM"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				return;
			}
			
				String inputPath = rootPath + "\\accounts\\" +accountName + "\\"+parentItem.getText(0);
				String outputPath = rootPath + "\\support\\client\\" +accountName + "\\"+parentItem.getText(0);
				boolean flag = checkIsWorkFlowInUse(inputPath);
				if (flag) {
					MessageBox box;
					if (Session.getAttribute("DO_SUPPORT") != null) {
						box = new MessageBox((Shell)Session.getAttribute("DO_SUPPORT"), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					} else{
						box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					}

					box.setMessage(LocalizedText.getLocalizedString("SELECT_WORKFLOW_USE"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					int result = box.open();

					if (result == SWT.YES) {
						new SaveDialog(true);
						
					} 
					}
				copyFolder.madeZipFile(inputPath, outputPath);
				isZipClient = true;
			}

	}

	/**
	 * The group name is the part of filePath after its last backslash. Each file's name up to its
	 * first '.' is checked against the Session save cache. The folder must exist and every file
	 * name must contain a '.', or the listing or the substring throws.
	 */
	private static boolean checkIsWorkFlowInUse(String filePath) {
		boolean tempFlag = false;
		String wfGroupName = filePath.substring(filePath.lastIndexOf('\\') + 1, filePath.length());
		File file = new File(filePath);
		File[] files = null;
		files = file.listFiles();
		for (int i = 0 ; i < files.length ; i++) {
			if (files[i].isFile()) {
				String wfName = files[i].getName().substring(0, files[i].getName().indexOf('.'));
				if(Session.isWorkflowInSaveCache(
						wfName, 
						wfGroupName, 
						(String)Session.getAttribute("ACCOUNT_NAME"))) {
					tempFlag = true;	
				}
			}
		}
		return tempFlag;
	}

	/**
	 * Queues one IMPORT per child of parentItem: for example, "orders  [user1]" becomes dir +
	 * "/orders.xml". It uses the names already in the tree and does not ask the server. On an
	 * error it returns the number of items queued so far.
	 */
	private static int importFolder(String dir, TreeItem parentItem, TransferQueue queue) 
	{
		int pushCount = 0;
		try
		{
			TreeItem[] children = parentItem.getItems();
			for (int i = 0; i < children.length; i++)
			{
				TreeItem child = children[i];
				String name = child.getText(0);
				if (name.indexOf(" [") != -1)
				{
					name = name.substring(0, name.indexOf(" ["));
				}
				
				name = name.trim();
				
				String _path = dir + "/" + name;
				boolean isHTML = FileUtil.isHTML(_path);
				if(!isHTML){
					_path += ".xml";
				}
				queue.push(new TransferItem(_path, TransferItem.IMPORT));
				pushCount++;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return pushCount;
	}

	/**
	 * Sends "_Q0" with the lowercased folder and extension. Element 0 of the reply is a list of
	 * names separated by REC_DELIM, and each name is queued for deletion as dir + "/" + name, with
	 * dir in its original case. A null list is only logged.
	 */
	private static void deleteFolder(String dir, String extension, TransferQueue queue)
	{
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash; 
		try
		{
			ArrayList params = new ArrayList();
			params.add(dir.toLowerCase());
			params.add(extension.toLowerCase());
			
			List portalReturnValues = GUIServletConnection.sendRequest("_Q0", params);

			String templates = (String)portalReturnValues.get(0);

			if (templates == null)
			{
				sash.append(LocalizedText.getLocalizedString("FRG_UNABLE_RET_DIR_LIST_FOR_") + " " + dir);
				return;
			}

			StringTokenizer tokenizer = new StringTokenizer(templates, REC_DELIM);
			while (tokenizer.hasMoreTokens())
			{
				String template = tokenizer.nextToken();
				String _path = dir + "/" + template;
				queue.push(new TransferItem(_path, TransferItem.DELETE));
			}
		}

		catch (Exception x)
		{
			x.printStackTrace();
		}		
	}

	/**
	 * One Yes/No confirmation covers every selected item. Each item is then sorted into the same
	 * cases as a single delete in doDelete, without asking again.
	 */
	private static void doMultipleDeletion(TreeItem[] items, String accountName, TransferQueue queue) {
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		box.setMessage(LocalizedText.getLocalizedString("BOX_WANT_TO_DEL_MULTIPLE_ITEMS"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();
		if (result == SWT.YES)
		{
			for (int i = 0; i < items.length; i++)
			{
				TreeItem item = items[i];
				String path = TransferController.constructPathForTreeItem(item);
				
				if (path.startsWith("/"))
					path = path.substring(1);
				
				item = items[i];
				if (path.endsWith("inbound_templates"))
				{
						String _path = accountName + "/" + path;
						deleteFolder(_path, ".xml", queue);

				} 
				else if (path.endsWith("outbound_templates"))
				{
							String _path = accountName + "/" + path;
							deleteFolder(_path, ".xml", queue);
				
				}
				else if (path.endsWith("schedules"))
				{
							String _path = accountName + "/" + path;
							deleteFolder(_path, ".xml", queue);
				
				}
				else if (LocalizedText.getLocalizedString("LBL_WORKFLOWS").equals(item.getText()))
				{
							String _path = accountName + "/" + path;
							deleteFolder(_path, ".xml", queue);
	
				}
				else //Look for the bridgegate tree item
				{
					TreeItem parentNode = item.getParentItem();
					if (parentNode != null && parentNode.getText().equals(LocalizedText.getLocalizedString("TIT_BG_SERV")))
					{
									String _path1 = accountName + "/" + path;
									deleteFolder(_path1, ".xml", queue);
									
									String _path2 = accountName + "/" + path + "/outbound_templates";
									deleteFolder(_path2, ".xml", queue);
			
									String _path3 = accountName + "/" + path + "/inbound_templates";
									deleteFolder(_path3, ".xml", queue);
			
									String _path4 = accountName + "/" + path + "/schedules";
									deleteFolder(_path4, ".xml", queue);
			
									queue.push(new TransferItem(_path2, TransferItem.DELETE));
									queue.push(new TransferItem(_path3, TransferItem.DELETE));
									queue.push(new TransferItem(_path4, TransferItem.DELETE));
									queue.push(new TransferItem(_path1, TransferItem.DELETE));
						}
					else
					{
						if (path.indexOf("  [") != -1) {
							path = path.substring(0, path.indexOf("  [")).trim();
						}
						if(FileUtil.isHTML(item.getText())) {
							String _path = accountName + "/" + path;
							queue.push(new TransferItem(_path, TransferItem.DELETE));
						}else {
						String _path = accountName + "/" + path + ".xml";
						queue.push(new TransferItem(_path, TransferItem.DELETE));
						}
					}
				}
			}
		}
	}

	/**
	 * Sends five requests in a fixed order, each with an empty parameter list, and ignores the
	 * replies. The first failure is logged at debug level and the remaining requests are not sent.
	 */
	protected static void refreshServer() {
		try
		{
			ArrayList portalReturnValues;
			ArrayList params = new ArrayList(1);
			portalReturnValues = GUIServletConnection.sendRequest("_RE_WFS", params);
			portalReturnValues = GUIServletConnection.sendRequest("_BG_REFRESH_RTQ", new ArrayList(1));
			portalReturnValues = GUIServletConnection.sendRequest("_CHK_DISABLED_SVCS", new ArrayList(1));
			portalReturnValues = GUIServletConnection.sendRequest("_CHK_DISABLED_SCHEDS", new ArrayList(1));
			portalReturnValues = GUIServletConnection.sendRequest("_RE_SCHEDS", new ArrayList(1));

		}

		catch (final Throwable th)
		{
			Log.debug(TransferController.class, "Could not refresh server");
		}
	}

	/**
	 * Saves the selection paths of both trees in Session. createLocalTree and createRemoteTree
	 * fall back to these when their tree has no selection at rebuild time.
	 */
	public static void applyChanges() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash)currentSash; 
		TreeItem[] items = sash.clientTree.getSelection();
		TreeItem[] serverItems = sash.serverTree.getSelection();

		ArrayList<String> clientTreeOpenItems = new ArrayList<String>();
		ArrayList<String> serverTreeOpenItems = new ArrayList<String>();

		clientTreeOpenItems = fetchOpenedItems(items, clientTreeOpenItems);
		serverTreeOpenItems = fetchOpenedItems(serverItems, serverTreeOpenItems);
		Session.setAttribute("LAST_OPENED_CLIENT_TREE_ITEMS", clientTreeOpenItems);
		Session.setAttribute("LAST_OPENED_SERVER_TREE_ITEMS", serverTreeOpenItems);
	}

	/**
	 * Appends the first selected item's label and then each ancestor's label, deepest first, to
	 * openedItems and returns that same list. With no selection the list is returned unchanged.
	 */
	private static ArrayList fetchOpenedItems(TreeItem[] items, ArrayList<String> openedItems) {
		TreeItem item = null;
		boolean doIt = true;
		if (items == null || items.length == 0) {
			doIt = false;
		} else {
			item = items[0];
		}
		while(doIt) {
			openedItems.add(item.getText());
			if (item.getParentItem() != null) {
				item = item.getParentItem();
			} else {
				doIt = false;
			}
		}
		return openedItems;
	}
	
	public static boolean isIsAdmin() {
		return isAdmin;
	}
	public static void setIsAdmin(boolean _isAdmin) {
		isAdmin = _isAdmin;
	}
}
