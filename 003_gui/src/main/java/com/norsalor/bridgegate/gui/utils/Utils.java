package com.norsalor.bridgegate.gui.utils;

import com.google.common.base.Predicate;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DataTypes;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7MessageTypes;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7MsgStructIds;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.FileUtil;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class Utils {

	/**
	 * returns the middle of the workbench relative to the width
	 * */
	public static int getCenterXofWorkbench(final int width) {
		// Expects the session attribute "SHELL" to hold the Shell. The result can be less than the
		// shell's x when width is larger than the shell.
		final Shell shell = (Shell) Session
				.getAttribute("SHELL");
		final int x = shell.getBounds().x
				+ ((shell.getBounds().width - width) / 2);
		return x;
	}

	/**
	 * returns the middle of the workbench relative to the height
	 * */
	public static int getCenterYofWorkbench(final int height) {
		final Shell shell = (Shell) Session
				.getAttribute("SHELL");
		final int y = shell.getBounds().y
				+ ((shell.getBounds().height - height) / 2);
		return y;
	}




	/**
	 * Builds the list and both lookup maps on the first call only, then returns the same array
	 * each time. Only localizedLegacyTypeList is tested, so the maps stay null until this method
	 * has run once.
	 */
	public static String[] getLocalizedLegacyTypes()
	{
		if( localizedLegacyTypeList == null )
		{
			legacyTypeToLocalized = new HashMap();
			legacyTypeToLocalized.put( "JP_MFG_IBM" , LocalizedText.getLocalizedString( "JP_MFG_IBM" ) );
			legacyTypeToLocalized.put( "JP_MFG_FUJITSU" , LocalizedText.getLocalizedString( "JP_MFG_FUJITSU" ) );

			localizedTypeToLegacyType = new HashMap();
			localizedTypeToLegacyType.put( LocalizedText.getLocalizedString( "JP_MFG_FUJITSU" ) , "JP_MFG_FUJITSU" );
			localizedTypeToLegacyType.put( LocalizedText.getLocalizedString( "JP_MFG_IBM" ) , "JP_MFG_IBM" );

			ArrayList tempFieldTypeList = new ArrayList();
			tempFieldTypeList.add( LocalizedText.getLocalizedString( "JP_MFG_IBM" ) );
			tempFieldTypeList.add( LocalizedText.getLocalizedString( "JP_MFG_FUJITSU" ) );

			localizedLegacyTypeList = (String[]) tempFieldTypeList.toArray( new String[ tempFieldTypeList.size() ] );
		}

		return localizedLegacyTypeList;
	}

	static Map<String, String> recordTypeToLocalized = new HashMap<>();
	static Map<String, String> localizedToRecordType;
	static Map<String, Boolean> localizeMapNames;
	static Map legacyTypeToLocalized;
	static Map localizedTypeToLegacyType;
	static String [] localizedLegacyTypeList;

	static Browser browser;
	static List<Object> selectedInboundDataTreeItemResultsList;
	/**
	 * Runs at class load, so LocalizedText must already be able to answer at that point.
	 * localizedToRecordType has no RECORD_LOOP_CONTROL entry, unlike the other two maps. Localized
	 * texts that are equal would overwrite each other in the reverse map.
	 */
	static
	{

		recordTypeToLocalized.put("GLOBAL_SEGMENT_COUNT",  LocalizedText.getLocalizedString("GLOBAL_SEGMENT_COUNT"));
		recordTypeToLocalized.put("SEGMENT_COUNT",  LocalizedText.getLocalizedString("SEGMENT_COUNT"));
		recordTypeToLocalized.put("LOOP_COUNT",  LocalizedText.getLocalizedString("LOOP_COUNT"));
		recordTypeToLocalized.put("SESSION_DATA",  LocalizedText.getLocalizedString("SESSION_DATA"));
		recordTypeToLocalized.put("SYSTEM_DATA",  LocalizedText.getLocalizedString("SYSTEM_DATA"));
		recordTypeToLocalized.put("TRADING_PARTNER_KEYS",  LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
		recordTypeToLocalized.put("ACCOUNT_KEYS",  LocalizedText.getLocalizedString("ACCOUNT_KEYS"));
		recordTypeToLocalized.put("VARIABLE",  LocalizedText.getLocalizedString("VARIABLE"));
		recordTypeToLocalized.put("VARIABLE_COLLECTION",  LocalizedText.getLocalizedString("VARIABLE_COLLECTION"));
		recordTypeToLocalized.put("CUSTOM_DB_FIELD",  LocalizedText.getLocalizedString("CUSTOM_DB_FIELD"));
		recordTypeToLocalized.put("SEQUENCE",  LocalizedText.getLocalizedString("SEQUENCE"));
		recordTypeToLocalized.put("PLUGIN",  LocalizedText.getLocalizedString("PLUGIN"));


		recordTypeToLocalized.put("PROCESSING_ERRORS",  LocalizedText.getLocalizedString("PROCESSING_ERRORS"));
		recordTypeToLocalized.put("TRANSLATION_ERRORS",  LocalizedText.getLocalizedString("TRANSLATION_ERRORS"));
		recordTypeToLocalized.put("VALIDATION_ERRORS",  LocalizedText.getLocalizedString("VALIDATION_ERRORS"));
		recordTypeToLocalized.put("STATUS_MESSAGES",  LocalizedText.getLocalizedString("STATUS_MESSAGES"));
		recordTypeToLocalized.put("TRANSLATED_FORWARDED_DATA",  LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA"));
		recordTypeToLocalized.put("RECORD_LOOP_CONTROL",  LocalizedText.getLocalizedString("RECORD_LOOP_CONTROL"));
		recordTypeToLocalized.put("CALL_WORKFLOW_DATA",  LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"));
		recordTypeToLocalized.put("TRN_SET_VAL_ERR", LocalizedText.getLocalizedString("TRN_SET_VAL_ERR"));
		recordTypeToLocalized.put("FNCT_GRP_VAL_ERR",  LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR"));
		recordTypeToLocalized.put("ELEM_VAL_ERR",  LocalizedText.getLocalizedString("ELEM_VAL_ERR"));
		recordTypeToLocalized.put("SEG_VAL_ERR",  LocalizedText.getLocalizedString("SEG_VAL_ERR"));

		recordTypeToLocalized.put("INTERNAL_ALL",  LocalizedText.getLocalizedString("INTERNAL_ALL"));

		localizedToRecordType = new HashMap<>();
		localizedToRecordType.put(LocalizedText.getLocalizedString("GLOBAL_SEGMENT_COUNT") , "GLOBAL_SEGMENT_COUNT");
		localizedToRecordType.put(LocalizedText.getLocalizedString("SEGMENT_COUNT") , "SEGMENT_COUNT");
		localizedToRecordType.put(LocalizedText.getLocalizedString("LOOP_COUNT") , "LOOP_COUNT");
		localizedToRecordType.put(LocalizedText.getLocalizedString("SESSION_DATA") , "SESSION_DATA");
		localizedToRecordType.put(LocalizedText.getLocalizedString("SYSTEM_DATA") , "SYSTEM_DATA");
		localizedToRecordType.put(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS") , "TRADING_PARTNER_KEYS");
		localizedToRecordType.put(LocalizedText.getLocalizedString("ACCOUNT_KEYS") , "ACCOUNT_KEYS");
		localizedToRecordType.put(LocalizedText.getLocalizedString("VARIABLE") , "VARIABLE");
		localizedToRecordType.put(LocalizedText.getLocalizedString("VARIABLE_COLLECTION") , "VARIABLE_COLLECTION");
		localizedToRecordType.put(LocalizedText.getLocalizedString("CUSTOM_DB_FIELD") , "CUSTOM_DB_FIELD");
		localizedToRecordType.put(LocalizedText.getLocalizedString("SEQUENCE") , "SEQUENCE");
		localizedToRecordType.put(LocalizedText.getLocalizedString("PLUGIN") , "PLUGIN");

		localizedToRecordType.put(LocalizedText.getLocalizedString("PROCESSING_ERRORS") , "PROCESSING_ERRORS");
		localizedToRecordType.put(LocalizedText.getLocalizedString("TRANSLATION_ERRORS") , "TRANSLATION_ERRORS");
		localizedToRecordType.put(LocalizedText.getLocalizedString("VALIDATION_ERRORS") , "VALIDATION_ERRORS");
		localizedToRecordType.put(LocalizedText.getLocalizedString("STATUS_MESSAGES") , "STATUS_MESSAGES");
		localizedToRecordType.put(LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA") , "TRANSLATED_FORWARDED_DATA");
		localizedToRecordType.put(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA") , "CALL_WORKFLOW_DATA");
		localizedToRecordType.put(LocalizedText.getLocalizedString("TRN_SET_VAL_ERR") , "TRN_SET_VAL_ERR");
		localizedToRecordType.put(LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR") , "FNCT_GRP_VAL_ERR");
		localizedToRecordType.put(LocalizedText.getLocalizedString("ELEM_VAL_ERR") , "ELEM_VAL_ERR");
		localizedToRecordType.put(LocalizedText.getLocalizedString("SEG_VAL_ERR") , "SEG_VAL_ERR");
		localizedToRecordType.put(LocalizedText.getLocalizedString("INTERNAL_ALL") , "INTERNAL_ALL");

		// Tells whether the names in each record type should be localized.
		localizeMapNames = new HashMap<>();
		localizeMapNames.put("GLOBAL_SEGMENT_COUNT", Boolean.FALSE);
		localizeMapNames.put("SEGMENT_COUNT", Boolean.FALSE);
		localizeMapNames.put("LOOP_COUNT", Boolean.FALSE);
		localizeMapNames.put("SESSION_DATA", Boolean.TRUE);
		localizeMapNames.put("SYSTEM_DATA", Boolean.TRUE);
		localizeMapNames.put("TRADING_PARTNER_KEYS", Boolean.FALSE);
		localizeMapNames.put("ACCOUNT_KEYS", Boolean.FALSE);
		localizeMapNames.put("VARIABLE", Boolean.FALSE);
		localizeMapNames.put("VARIABLE_COLLECTION", Boolean.FALSE);
		localizeMapNames.put("CUSTOM_DB_FIELD", Boolean.FALSE);
		localizeMapNames.put("SEQUENCE", Boolean.FALSE);
		localizeMapNames.put("PLUGIN", Boolean.FALSE);


		localizeMapNames.put("PROCESSING_ERRORS", Boolean.TRUE);
		localizeMapNames.put("TRANSLATION_ERRORS", Boolean.TRUE);
		localizeMapNames.put("VALIDATION_ERRORS", Boolean.TRUE);
		localizeMapNames.put("STATUS_MESSAGES", Boolean.TRUE);
		localizeMapNames.put("TRANSLATED_FORWARDED_DATA", Boolean.TRUE);
		localizeMapNames.put("RECORD_LOOP_CONTROL", Boolean.TRUE);
		localizeMapNames.put("CALL_WORKFLOW_DATA", Boolean.TRUE);
		localizeMapNames.put("TRN_SET_VAL_ERR", Boolean.TRUE);
		localizeMapNames.put("FNCT_GRP_VAL_ERR", Boolean.TRUE);
		localizeMapNames.put("ELEM_VAL_ERR", Boolean.TRUE);
		localizeMapNames.put("SEG_VAL_ERR", Boolean.TRUE);
	}



	public static int[] bunchOfInts = new int[] { 99, 234, 183, 428, 560, 372,
			812, 512, 1197, 700, 1463, 1644, 988, 1806, 1965, 2112, 2516, 2376,
			2584, 2760, 1932, 2156, 3565, 3912 };



	/**
	 * constructs the path for the given tree item from its root down.
	 */
	public static String constructPathForTreeItem(TreeItem item) {
		String path = "";
		// Walks up to the root, putting each text in front. Example: root "A" with child "B" gives
		// "/A/B". It stops at a disposed ancestor, which leaves a shorter path.
		while (item != null && !item.isDisposed()) {
			final String part = item.getText();
			path = "/" + part + path;
			item = item.getParentItem();
		}
		return path;
	}

	/**
	 * returns the index of the first selected item among its siblings, or 0
	 * for a top level item or no selection.
	 */
	public static int getSelectedTreeIndex(Tree tree) {
		final TreeItem[] items = tree.getSelection();
		if (items.length > 0) {
			final TreeItem selectedItem = items[0];
			if (selectedItem.getParentItem() == null) {
				return 0;
			}
			final TreeItem parentItem = selectedItem.getParentItem();
			final TreeItem[] children = parentItem.getItems();
			if (children.length <= 0) {
				return 0;
			}
			// The selection is matched by identity among the parent's children. If the first
			// selected item is not found, the result is 0.
			for (int i = 0; i < children.length; i++) {
				if (selectedItem == children[i]) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Depth first search for an item whose text, or path from the root, equals searchString. The
	 * children are searched before the item itself is tested, but a match on the item still wins
	 * over a match found below it. Returns null when nothing matches.
	 */
	public static TreeItem getTreeItemFromText(TreeItem[] items,
			String searchString) {
		for (int i = 0; i < items.length; i++) {
			final TreeItem item = items[i];
			final TreeItem subItem = getTreeItemFromText(item.getItems(),
					searchString);

			// A search string containing the localized "CONSTANT" text is matched by containment.
			// The text after the first ")" and one more character is tested against the item text,
			// so the string is expected to hold ")" followed by a separator.
			if(searchString != null && searchString.length() > 0 && searchString.contains(LocalizedText.getLocalizedString("CONSTANT")))
			{
				final String constantString = searchString.substring(searchString.indexOf(")")+2, searchString.length());

				if(item != null && constantString != null && item.getText().contains(constantString) )
				{
					return item;
				}
			}


			String itemLineageStr = item.getText();

			try{
				if(searchString != null && !searchString.isEmpty() )
				{
					final String[] splits = searchString.split("/");
					// With more than one '/' the search is for a full path, so the item is
					// compared by its whole path from the root. Otherwise only its own text is
					// compared.
					if(splits != null && splits.length > 2)
					{
						itemLineageStr = Utils.constructPathForTreeItem(item);
					}
				}

				if (itemLineageStr != null && itemLineageStr.startsWith("/")) {
					itemLineageStr = itemLineageStr.substring(1);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			try
			{
				// The leading '/' is removed from searchString itself. After the first pass
				// through the loop the later items see the trimmed value.
				if (searchString != null && searchString.startsWith("/")) {
					searchString = searchString.substring(1);
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			if (itemLineageStr != null && itemLineageStr.equals(searchString)) {
				return item;
			} else if (subItem != null) {
				return subItem;
			}
		}
		return null;
	}

	/**
	 * Returns the tree item whose WorkflowItem id equals wfid, or null. Items with no WorkflowItem
	 * data are skipped along with their whole subtree.
	 */
	public static TreeItem getTreeItemFromWFID(TreeItem[] items,
			String wfid, boolean selectElse) {
		for (int i = 0; i < items.length; i++) {
			TreeItem item = items[i];
			final WorkflowItem workflowItem = (WorkflowItem) item.getData();
			if (workflowItem != null) {

				final TreeItem subItem = getTreeItemFromWFID(item.getItems(),
						wfid, selectElse);
				final String wfItemId = workflowItem.getId();
				if (wfItemId != null && wfItemId.length() > 0
						&& wfItemId.equals(wfid)) {
					// When selectElse is set and the match is an ItemList, the next sibling is
					// returned instead, if there is one.
					if (selectElse && workflowItem instanceof ItemList
							&& items.length > (i + 1)
							&& items[i + 1] != null) {
						item = items[i + 1];
					}
					return item;
				} else if (subItem != null) {
					return subItem;
				}
			}
		}
		return null;
	}

	/**
	 * Counts the items and all their descendants at every depth. A null array counts as 0.
	 */
	public static int getTotalItemCount(TreeItem[] items) {
		int totalCount = 0;
		if (items != null) {

			for (int i = 0; i < items.length; i++) {
				final TreeItem thisItem = items[i];
				++totalCount;
				final TreeItem[] children = thisItem.getItems();
				totalCount += getTotalItemCount(children);
			}
		}
		return totalCount;
	}

	/**
	 * Looks only at the direct children of the top-level items whose text equals workflowGroup,
	 * ignoring case.
	 */
	public static TreeItem getTreeItemFromText(TreeItem[] items,
			String workflowGroup, String searchString) {
		for (int i = 0; i < items.length; i++) {
			final TreeItem item = items[i];
			if (item.getText().equalsIgnoreCase(workflowGroup)) {
				final TreeItem[] children = item.getItems();

				for (int j = 0; j < children.length; j++) {
					final TreeItem child = children[j];
					if (child.getText().equalsIgnoreCase(searchString)) {
						return child;
					}
				}
			}
		}
		return null;
	}

	public static String[] getTemplateListForWorkflowGroup(
			String direction, String wfGroupName) {
		return getTemplateListForWorkflowGroup( direction ,wfGroupName ,true);
	}

	/**
	 * Lists template names, without the .xml suffix, for a workflow group. The localized standard
	 * error group is read from the shared library folder instead of the account folder.
	 */
	public static String[] getTemplateListForWorkflowGroup(
			String direction, String wfGroupName, boolean addSelect) {
		final ArrayList retVal = new ArrayList();
		final String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
		final String accountName = (String) Session.getAttribute("ACCOUNT_NAME");

		if(LocalizedText.getLocalizedString("STANDARD_ERROR_TEMPLATES").equals(wfGroupName))
		{
			final File errDir = new File(accountRoot + "/STANDARD_TEMPLATE_LIBRARY/STANDARD_ERROR_TEMPLATES/outbound_templates");
			final File[] files = errDir.listFiles();
			if(files != null)
			{
				for (int j = 0; j < files.length; j++) {
					final File file = files[j];
					if (file.getAbsolutePath()
							.toLowerCase()
							.endsWith(".xml")) {
						// Cuts the 4-character ".xml" suffix. Example: "Order.XML" becomes
						// "order". Names are lower-cased, so two files that differ only in case
						// give duplicate entries.
						String templateName = file.getName().substring(0, file.getName().length() - 4);
						retVal.add(templateName.toLowerCase());
					}
				}
			}
		}
		else
		{
			// Workflow group folders live under <accountRoot>/<ACCOUNT_NAME>. The group name is
			// matched ignoring case, and templates are read from the direction subfolder.
			final File acctRootDir = new File(accountRoot + "/" + accountName );

			final File[] workflowGroupDirs = acctRootDir.listFiles();
			if(workflowGroupDirs != null)
			{
				for (int i = 0; i < workflowGroupDirs.length; i++) {
					final File workflowGroupDir = workflowGroupDirs[i];
					if (workflowGroupDir.isDirectory() && workflowGroupDir.getName().equalsIgnoreCase(wfGroupName)) {
						final File thisDir = new File(workflowGroupDir.getAbsolutePath() + "/" + direction );
						final File[] files = thisDir.listFiles();
						if(files != null)
						{
							for (int j = 0; j < files.length; j++) {
								final File file = files[j];
								if (file.getAbsolutePath()
										.toLowerCase()
										.endsWith(".xml")) {
									String templateName = file.getName().substring(0, file.getName().length() - 4);
									retVal.add(templateName.toLowerCase());
								}
							}
						}
					}
				}
			}
		}
		// An empty result still gives a one-entry array holding the "EMPTY_COMBO" text. The
		// "SELECT" entry is put in front only when there are at least two templates.
		if (retVal.isEmpty()) {
			retVal.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}
		else if (retVal.size() > 1 && addSelect)
		{
			retVal.add(0, LocalizedText.getLocalizedString("SELECT"));
		}

		return (String[]) retVal.toArray(new String[retVal.size()]);

	}

	/**
	 * In-place bubble sort by case-insensitive string order. Each out-of-order pair is swapped
	 * with a remove and an add at j. Every element must be a String.
	 */
	public static void sort(ArrayList files) {
		for (int i = 0; i < files.size(); i++) {
			for (int j = files.size() - 1; j > i; j--) {
				final String file1 = (String) files.get(j - 1);
				final String file2 = (String) files.get(j);

				if (file1.toLowerCase().compareTo(file2.toLowerCase()) > 0) {
					files.remove(j - 1);
					files.add(j, file1);
				}
			}
		}
	}

	/**
	 * A file that can't be written counts as read-only, and that includes a path that does not
	 * exist. If the check throws, the path is reported as writable.
	 */
	public static boolean isReadOnly(final String path) {
		try {
			final File file = new File(path);
			return !file.canWrite();
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * Replaces the same five characters that validateDirectoryName rejects, so a fixed name always
	 * passes that check.
	 */
	public static String fixDirectoryName(String name) {
		name = name.replace('*', '_');
		name = name.replace('?', '_');
		name = name.replace('<', '_');
		name = name.replace('>', '_');
		name = name.replace('|', '_');
		return name;
	}

	public static boolean validateDirectoryName(final String name) {
		if (name.indexOf("*") != -1) {
			return false;
		}

		if (name.indexOf("?") != -1) {
			return false;
		}

		if (name.indexOf("<") != -1) {
			return false;
		}

		if (name.indexOf(">") != -1) {
			return false;
		}

		if (name.indexOf("|") != -1) {
			return false;
		}
		return true;
	}

	public static boolean validateDirectoryName(String name, boolean skipAccountData) 
	{
		return validateDirectoryName(skipAccountData ? Utils.filterAccountData(name) : name);
	}

	public static String filterAccountData(String name)
	{
		String filteredName = name;
		if (name.indexOf("%ACCOUNT_DATA") > -1) 
		{

			int startIdx = name.indexOf("%ACCOUNT_DATA");
			// Removes every "%ACCOUNT_DATA...%" token, recursing until none is left. Example:
			// "a%ACCOUNT_DATA_X%b" gives "ab". The closing '%' is searched from startIdx + 12, the
			// index of the last 'A' of the 13-character marker. If no closing '%' follows, indexOf
			// gives -1, endIdx becomes startIdx + 11 and the substring keeps the trailing "A" plus
			// the rest of the name.
			int endIdx = startIdx + 12 + name.substring(startIdx + 12).indexOf("%");

			filteredName  = name.substring(0, startIdx);
			filteredName += name.substring(endIdx+1);
			filteredName = filterAccountData(filteredName);
		}
		return filteredName;
	}

	public static boolean validateFileName(final String name) {
		// A null or blank name counts as valid, so callers that need a name must check for one
		// themselves.
		if (name == null || name.trim().isEmpty()) {
			return true;
		}

		return FileUtil.validateFileName(name);
	}

	public static boolean validateFileName(String name, boolean skipAccountData) 
	{
		return validateFileName(skipAccountData ? Utils.filterAccountData(name) : name);
	}

	public static boolean validateXMLElementName(String name)
	{
		boolean colonFound = false;
		for(int i=0; i<name.length(); i++)
		{
			char c = name.charAt(i);
			// Letters, digits, '_', '-' and '.' are allowed. A single ':' is accepted anywhere,
			// and a second one fails the check.
			if (!Character.isLetter(c) && !Character.isDigit(c) && c != '_' && c != '-' && c != '.')
			{
				if (colonFound || c != ':')
				{
					return false;
				}
				colonFound = true;
			}
		}
		return true;
	}

	private static final Predicate<File> fileExists = new Predicate<File>() {
		public boolean apply(final File f) {
			return f.exists();
		}
	};

	private static final FileFilter jarFileFilter = new FileFilter() {

		public boolean accept(final File pathname) {
			return pathname.getName().toLowerCase().endsWith(".jar");
		}
	};


	/**
	 * Each loading cache loads a key on first use and then keeps it. No size or expiry limit is
	 * set.
	 */
	public static final LoadingCache<String, List<HL7DataTypes>> HL7DataTypes = CacheBuilder
			.newBuilder().build(new CacheLoader<String, List<HL7DataTypes>>() {
				@Override
				public List<HL7DataTypes> load(String key) throws Exception {
					return retrieveHL7DataTypesLoad(key);
				}
			});

	public static final LoadingCache<String, ArrayList<HL7MessageTypes>> MessageTypes = CacheBuilder
			.newBuilder().build(
					new CacheLoader<String, ArrayList<HL7MessageTypes>>() {
						@Override
						public ArrayList<HL7MessageTypes> load(String key)
								throws Exception {
							return retrieveMessageTypesLoad(key);
						}
					});

	public static final LoadingCache<String, ArrayList<HL7MsgStructIds>> TriggerEventsLoad = CacheBuilder
			.newBuilder().build(
					new CacheLoader<String, ArrayList<HL7MsgStructIds>>() {
						@Override
						public ArrayList<HL7MsgStructIds> load(String key)
								throws Exception {
							return retrieveTriggerEventsLoad(key);
						}
					});

	public static final LoadingCache<String, String[]> EDITransSet = CacheBuilder
			.newBuilder().build(new CacheLoader<String, String[]>() {
				@Override
				public String[] load(String key) throws Exception {
					return getEDITransSetsLoad(key);
				}
			});
}
