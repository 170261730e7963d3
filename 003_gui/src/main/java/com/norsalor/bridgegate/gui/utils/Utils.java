/*
 * Static helpers for the SWT workbench client. Most of them read shared Session attributes (the
 * shell, ACCOUNT_NAME, CURRENT_SASH, the save cache) or the account folder on disk, and return
 * combo lists, tree lookups or screen positions. Maps filled once by the static initializer
 * translate record types and map names between core keys and localized labels, and
 * getLocalizedMapName and getCoreMapName convert map names in opposite directions. A second group
 * scans workflow, schedule and template XML with Axiom for references to a workflow group or
 * workflow, and rewrites those references in session-cached objects. Four Guava LoadingCaches hold
 * HL7 and EDI repository lookups per version.
 */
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
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;
import java.util.Collections;
import java.util.Iterator;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.TradingPartnerItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.VariableItem;
import java.util.Locale;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.db.DBColumn;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.util.TextUtil;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.util.GeneralUtil;
import org.apache.commons.io.FileUtils;
import org.eclipse.swt.events.KeyEvent;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleSash;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepAccessor;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;
import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.collections.comparators.ComparatorChain;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.screen.outbound.DataProvider;
import com.norsalor.bridgegate.util.UnicodeSupport;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.adapter.BridgeGateWebServiceAdapter;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIDocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessage;
import com.norsalor.util.EDIUtils;
import java.util.StringTokenizer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Every member is static and there is no instance state. The static fields below (lookup maps, the
 * help browser, the last tree search result) are shared by every caller, and nothing here locks
 * them.
 */
public class Utils {

	/**
	 * returns the middle of the workbench relative to the width
	 * */
	public static int getCenterXofWorkbench(final int width) {
		// The shell comes from the Session attribute "SHELL", so it must have been stored there
		// first. Example: a shell at x=100 that is 1000 wide and a dialog 400 wide give 100 +
		// (1000 - 400) / 2 = 400. A dialog wider than the shell gets an x left of the shell's own
		// edge.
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
		// Same calculation on the vertical axis. Example: a shell at y=50 that is 800 high and a
		// dialog 300 high give 50 + (800 - 300) / 2 = 300. The integer division drops any odd
		// pixel.
		final Shell shell = (Shell) Session
				.getAttribute("SHELL");
		final int y = shell.getBounds().y
				+ ((shell.getBounds().height - height) / 2);
		return y;
	}




	public static String[] getLocalizedLegacyTypes()
	{
		// Builds the legacy type lookups lazily, and the null test on localizedLegacyTypeList
		// makes the work happen only once. The labels therefore keep the language that was active
		// at the first call. getLocalizedLegacyType and getCoreLegacyTypeForLocalizedType read the
		// two maps built here, which stay null until this method has run, so it must be called
		// before them.
		if( localizedLegacyTypeList == null )
		{
			legacyTypeToLocalized = new HashMap();
			legacyTypeToLocalized.put( "JP_MFG_IBM" , LocalizedText.getLocalizedString( "JP_MFG_IBM" ) );
			legacyTypeToLocalized.put( "JP_MFG_FUJITSU" , LocalizedText.getLocalizedString( "JP_MFG_FUJITSU" ) );

			// Keyed by the localized label. If two legacy keys translated to the same text, they
			// would share one entry and the later put would win.
			localizedTypeToLegacyType = new HashMap();
			localizedTypeToLegacyType.put( LocalizedText.getLocalizedString( "JP_MFG_FUJITSU" ) , "JP_MFG_FUJITSU" );
			localizedTypeToLegacyType.put( LocalizedText.getLocalizedString( "JP_MFG_IBM" ) , "JP_MFG_IBM" );

			ArrayList tempFieldTypeList = new ArrayList();
			tempFieldTypeList.add( LocalizedText.getLocalizedString( "JP_MFG_IBM" ) );
			tempFieldTypeList.add( LocalizedText.getLocalizedString( "JP_MFG_FUJITSU" ) );

			// The array keeps insertion order, which is the order the combo shows. It is cached in
			// the static field and the same instance is returned on every later call, so a caller
			// that edits it changes it for everyone.
			localizedLegacyTypeList = (String[]) tempFieldTypeList.toArray( new String[ tempFieldTypeList.size() ] );
		}

		return localizedLegacyTypeList;
	}

	/**
	 * Maps a core record type key to its localized label. The static block below fills it, and
	 * getLocalizedRecordType and isSystemRecordType read it.
	 */
	static Map<String, String> recordTypeToLocalized = new HashMap<>();
	/**
	 * Inverse of recordTypeToLocalized, keyed by label. getCoreRecordType uses it to turn a chosen
	 * combo label back into the stored key.
	 */
	static Map<String, String> localizedToRecordType;
	/**
	 * Records, per core record type, whether map names under it are localized.
	 * isLocalizedRecordType reads it, and getMapName uses that answer to choose full or partial
	 * conversion. Types absent from the map count as not localized.
	 */
	static Map<String, Boolean> localizeMapNames;
	/**
	 * Maps a legacy type key to its label; stays null until getLocalizedLegacyTypes builds it.
	 */
	static Map legacyTypeToLocalized;
	/**
	 * Maps a label back to its legacy type key; also built only by getLocalizedLegacyTypes.
	 */
	static Map localizedTypeToLegacyType;
	/**
	 * Cached result of getLocalizedLegacyTypes. Its null state is the "not yet built" marker for
	 * all three legacy fields.
	 */
	static String [] localizedLegacyTypeList;

	/**
	 * Set by createHelpScreen each time a help pane is built. The Back label of every help pane
	 * calls back() on this field, so it acts on the most recently created browser.
	 */
	static Browser browser;
	// Result of the last inbound data tree search: "TRUE" and the found item.
	static List<Object> selectedInboundDataTreeItemResultsList;
	/**
	 * Runs once when the class loads, so LocalizedText must be usable by then. Every label stored
	 * here reflects the language active at that moment, and a later language switch does not
	 * refresh these maps.
	 */
	static
	{

		// Counter, session, key, variable and plugin record types. Among them, localizeMapNames
		// marks only SESSION_DATA and SYSTEM_DATA as localized.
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


		// Error, status and validation record types; localizeMapNames below marks every one of
		// them as localized.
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

		// Each key here is a LocalizedText call, so two core types whose labels translate
		// identically would collapse into one entry.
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

		// TRUE makes getMapName run the full getCoreMapName conversion on names under that record
		// type. FALSE leaves names as typed, apart from the three internal count names.
		// INTERNAL_ALL is not listed, so isLocalizedRecordType answers false for it.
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



	/**
	 * Input of getBunchOfChars. The array is public and not final, so any caller that replaces or
	 * edits it changes the string that method returns.
	 */
	public static int[] bunchOfInts = new int[] { 99, 234, 183, 428, 560, 372,
			812, 512, 1197, 700, 1463, 1644, 988, 1806, 1965, 2112, 2516, 2376,
			2584, 2760, 1932, 2156, 3565, 3912 };



	/**
	 * constructs the path for the given tree item from its root down.
	 */
	public static String constructPathForTreeItem(TreeItem item) {
		// Prepends each ancestor's text while walking up, so an item "C" under "B" under root "A"
		// yields "/A/B/C". A null item gives "". A disposed ancestor ends the walk, leaving only
		// the part below it.
		String path = "";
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
		// Only the first selected item counts. Example: with children X, Y, Z under one parent and
		// Y selected, the result is 1. A selected root item, an empty selection and a selection
		// not found among its parent's children all return 0, so callers cannot tell these apart
		// from a selected first child.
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
			for (int i = 0; i < children.length; i++) {
				if (selectedItem == children[i]) {
					return i;
				}
			}
		}
		return 0;
	}

	public static TreeItem getTreeItemFromText(TreeItem[] items,
			String searchString) {
		// Depth-first search by text. For each item in array order its whole subtree is searched
		// first, but the item itself wins if it also matches. The first item whose own text or
		// subtree matches ends the search, and null means no match anywhere.
		for (int i = 0; i < items.length; i++) {
			final TreeItem item = items[i];
			final TreeItem subItem = getTreeItemFromText(item.getItems(),
					searchString);

			// A search string holding the localized CONSTANT word is matched by containment: the
			// text two characters past the first ")" must appear inside the item text. Example:
			// for "X (1) 42", where X contains that word, indexOf(")") + 2 skips ") " and leaves
			// "42", which matches an item "Value 42". Without a ")" only the first character is
			// dropped.
			if(searchString != null && searchString.length() > 0 && searchString.contains(LocalizedText.getLocalizedString("CONSTANT")))
			{
				final String constantString = searchString.substring(searchString.indexOf(")")+2, searchString.length());

				if(item != null && constantString != null && item.getText().contains(constantString) )
				{
					return item;
				}
			}


			// By default the item's own text is compared.
			String itemLineageStr = item.getText();

			try{
				if(searchString != null && !searchString.isEmpty() )
				{
					// A search string with more than two "/"-separated parts is compared against
					// the item's full path instead. Example: "/A/B" splits into "", "A", "B"
					// (three parts), so the item path "/A/B" is built. "A/B" has only two parts
					// and is compared with the plain item text.
					final String[] splits = searchString.split("/");
					if(splits != null && splits.length > 2)
					{
						itemLineageStr = Utils.constructPathForTreeItem(item);
					}
				}

				// Paths from constructPathForTreeItem start with "/". It is removed so they line
				// up with the search string stripped below.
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
				// The stripped value is written back into the parameter, so later items in this
				// loop see the search string without its leading "/".
				if (searchString != null && searchString.startsWith("/")) {
					searchString = searchString.substring(1);
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// Exact, case-sensitive comparison. The item's own match takes precedence over a match
			// found in its subtree.
			if (itemLineageStr != null && itemLineageStr.equals(searchString)) {
				return item;
			} else if (subItem != null) {
				return subItem;
			}
		}
		return null;
	}

	public static TreeItem getTreeItemFromWFID(TreeItem[] items,
			String wfid, boolean selectElse) {
		// Recursive search by workflow item id. Every item's data must be a WorkflowItem or null,
		// since other data types throw ClassCastException. Items with null data are skipped
		// together with their whole subtree, and empty ids never match.
		for (int i = 0; i < items.length; i++) {
			TreeItem item = items[i];
			final WorkflowItem workflowItem = (WorkflowItem) item.getData();
			if (workflowItem != null) {

				final TreeItem subItem = getTreeItemFromWFID(item.getItems(),
						wfid, selectElse);
				final String wfItemId = workflowItem.getId();
				if (wfItemId != null && wfItemId.length() > 0
						&& wfItemId.equals(wfid)) {
					// With selectElse, a matching ItemList returns the sibling that follows it in
					// the same array instead of itself. If the match is the last sibling, the
					// ItemList itself is returned.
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

	public static int getTotalItemCount(TreeItem[] items) {
		// Counts every item at every depth. Example: two roots, where the first has three children
		// and one of those has two children, give 2 + 3 + 2 = 7. A null array counts 0.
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

	public static TreeItem getTreeItemFromText(TreeItem[] items,
			String workflowGroup, String searchString) {
		// Looks only two levels deep. It first finds a top-level item whose text equals
		// workflowGroup ignoring case, then one of its direct children whose text equals
		// searchString ignoring case. If several top-level items match the group, they are tried
		// in order and the first child hit is returned.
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
		// Same as the three-argument form with addSelect true.
		return getTemplateListForWorkflowGroup( direction ,wfGroupName ,true);
	}

	public static String[] getTemplateListForWorkflowGroup(
			String direction, String wfGroupName, boolean addSelect) {
		// Returns lower-cased template file names, without ".xml", for one workflow group and
		// direction. The direction is a subfolder name such as "outbound_templates". The account
		// folder is ACCOUNT_NAME from Session, under the controller's account root.
		final ArrayList retVal = new ArrayList();
		final String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
		final String accountName = (String) Session.getAttribute("ACCOUNT_NAME");

		// The group chosen under the localized STANDARD_ERROR_TEMPLATES label reads a fixed folder
		// under the account root instead of the account's own folder. It always lists outbound
		// templates, whatever direction was passed.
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
						// Removing four characters drops the extension whatever its case, because
						// the test above ran on the lower-cased path; "Orders.XML" becomes
						// "orders".
						String templateName = file.getName().substring(0, file.getName().length() - 4);
						retVal.add(templateName.toLowerCase());
					}
				}
			}
		}
		else
		{
			final File acctRootDir = new File(accountRoot + "/" + accountName );

			final File[] workflowGroupDirs = acctRootDir.listFiles();
			if(workflowGroupDirs != null)
			{
				for (int i = 0; i < workflowGroupDirs.length; i++) {
					final File workflowGroupDir = workflowGroupDirs[i];
					// Group folders are matched ignoring case, so on a case-sensitive file system
					// two folders differing only in case both contribute names.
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
		// Placeholder rules: no names gives a single EMPTY_COMBO entry; two or more names with
		// addSelect get SELECT in front; exactly one name gets no SELECT. Example: ["a", "b"]
		// becomes [SELECT, "a", "b"]. Names keep the order File.listFiles returned, which is not
		// sorted.
		if (retVal.isEmpty()) {
			retVal.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}
		else if (retVal.size() > 1 && addSelect)
		{
			retVal.add(0, LocalizedText.getLocalizedString("SELECT"));
		}

		return (String[]) retVal.toArray(new String[retVal.size()]);

	}

	public static void sort(ArrayList files) {
		// In-place bubble sort ignoring case; every element must be a String. Each inner step
		// compares neighbours from the end towards i, and swaps them by removing the left one and
		// re-inserting it one slot to the right. Example: ["b", "A"] compares "b" with "a",
		// removes "b" and adds it at index 1, giving ["A", "b"]. Only strictly greater pairs move,
		// so names equal ignoring case keep their order.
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

	public static boolean isReadOnly(final String path) {
		// A path that does not exist cannot be written, so it is reported read-only. Any
		// exception, for instance from a null path, makes the method answer false.
		try {
			final File file = new File(path);
			return !file.canWrite();
		} catch (final Exception e) {
			return false;
		}
	}

	public static String fixDirectoryName(String name) {
		// Replaces the same five characters that validateDirectoryName rejects, so its output
		// always passes that check. Other characters such as "/", "\" or ":" are left alone. A
		// null name throws NullPointerException.
		name = name.replace('*', '_');
		name = name.replace('?', '_');
		name = name.replace('<', '_');
		name = name.replace('>', '_');
		name = name.replace('|', '_');
		return name;
	}

	public static boolean validateDirectoryName(final String name) {
		// Rejects only "*", "?", "<", ">" and "|"; path separators and ":" pass.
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
		// With skipAccountData, the %ACCOUNT_DATA...% tokens are removed first, so characters
		// inside them are not checked.
		return validateDirectoryName(skipAccountData ? Utils.filterAccountData(name) : name);
	}

	public static String filterAccountData(String name)
	{
		// Removes each %ACCOUNT_DATA...% token, recursing until none is left. Example:
		// "in/%ACCOUNT_DATA.path%/x" has the token at index 3. The search for the closing "%"
		// starts 12 characters later and finds it at index 21, so the result is "in/" + "/x" =
		// "in//x".
		String filteredName = name;
		if (name.indexOf("%ACCOUNT_DATA") > -1) 
		{

			int startIdx = name.indexOf("%ACCOUNT_DATA");
			// The offset 12 lands on the final "A" of "%ACCOUNT_DATA", so the next "%" found is
			// the closing one. Without a closing "%", indexOf returns -1 and only "%ACCOUNT_DAT"
			// is removed. That leaves no token, so the recursion stops.
			int endIdx = startIdx + 12 + name.substring(startIdx + 12).indexOf("%");

			filteredName  = name.substring(0, startIdx);
			filteredName += name.substring(endIdx+1);
			filteredName = filterAccountData(filteredName);
		}
		return filteredName;
	}

	public static boolean validateFileName(final String name) {
		// Null and blank names count as valid; anything else is judged by
		// FileUtil.validateFileName.
		if (name == null || name.trim().isEmpty()) {
			return true;
		}

		return FileUtil.validateFileName(name);
	}

	public static boolean validateFileName(String name, boolean skipAccountData) 
	{
		// Applies the same %ACCOUNT_DATA...% stripping as the directory check before validating.
		return validateFileName(skipAccountData ? Utils.filterAccountData(name) : name);
	}

	public static boolean validateXMLElementName(String name)
	{
		// Accepts letters, digits, "_", "-", "." and at most one ":" anywhere in the name. The
		// first character gets no special treatment, and an empty string is valid. Example:
		// "ns:item" passes, while "a:b:c" and "a b" fail. fixXMLElementName produces names that
		// pass this test.
		boolean colonFound = false;
		for(int i=0; i<name.length(); i++)
		{
			char c = name.charAt(i);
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

	/**
	 * Used to keep only existing files when building the workbench classpath.
	 */
	private static final Predicate<File> fileExists = new Predicate<File>() {
		public boolean apply(final File f) {
			return f.exists();
		}
	};

	/**
	 * Matches ".jar" ignoring case; used to list extra jars in the lib folder.
	 */
	private static final FileFilter jarFileFilter = new FileFilter() {

		public boolean accept(final File pathname) {
			return pathname.getName().toLowerCase().endsWith(".jar");
		}
	};


	// cache of HL7 data types per HL7 version
	public static final LoadingCache<String, List<HL7DataTypes>> HL7DataTypes = CacheBuilder
			.newBuilder().build(new CacheLoader<String, List<HL7DataTypes>>() {
				@Override
				public List<HL7DataTypes> load(String key) throws Exception {
					// The field has the same name as its element type, and inside this class the
					// name resolves to the field, so HL7DataTypes.get(...) is this cache. It has
					// no size limit or expiry, so each loaded version stays for the life of the
					// JVM. A loader exception is not stored, so the next get for that version
					// tries again.
					return retrieveHL7DataTypesLoad(key);
				}
			});

	/**
	 * Cache of message types per data type version.
	 */
	public static final LoadingCache<String, ArrayList<HL7MessageTypes>> MessageTypes = CacheBuilder
			.newBuilder().build(
					new CacheLoader<String, ArrayList<HL7MessageTypes>>() {
						@Override
						public ArrayList<HL7MessageTypes> load(String key)
								throws Exception {
							// Loads through retrieveMessageTypesLoad, which sorts by message type
							// before the list is cached. Every caller shares the cached list.
							return retrieveMessageTypesLoad(key);
						}
					});

	/**
	 * Cache of trigger events (message structures) per data type version.
	 */
	public static final LoadingCache<String, ArrayList<HL7MsgStructIds>> TriggerEventsLoad = CacheBuilder
			.newBuilder().build(
					new CacheLoader<String, ArrayList<HL7MsgStructIds>>() {
						@Override
						public ArrayList<HL7MsgStructIds> load(String key)
								throws Exception {
							// Loads through retrieveTriggerEventsLoad, sorted by message
							// structure. retrieveTriggerEvents turns load failures into null.
							return retrieveTriggerEventsLoad(key);
						}
					});

	// Cache of EDI transaction sets per data type version.
	public static final LoadingCache<String, String[]> EDITransSet = CacheBuilder
			.newBuilder().build(new CacheLoader<String, String[]>() {
				@Override
				public String[] load(String key) throws Exception {
					// getEDITransSetsLoad catches its own errors and returns whatever it gathered.
					// Even an empty array is therefore cached for that version and is not reloaded
					// later.
					return getEDITransSetsLoad(key);
				}
			});
    public static String fixXMLElementName(String inStr){
        // Trims, then replaces with "_" every character validateXMLElementName would reject,
        // keeping only the first ":". Each replacement swaps one character for one, so the trimmed
        // length is kept. Example: " a b:c:d " becomes "a_b:c_d".
        boolean colonFound=false;
        StringBuilder str=new StringBuilder(inStr.trim());
        for (int i = 0; i < str.length(); i++) {
            char c1 = str.charAt(i);
            //dont' replace . and does numbers... allow it to be compliant, but clients shouldn't use it
            if (!Character.isLetter(c1) && !Character.isDigit(c1) && c1!='_' && c1!='-' && c1!='.') {
                //one and only one colon is allowed
                if(!colonFound && c1==':'){
                    // Once the first colon is seen, later colons fall to the replacement branch.
                    colonFound=true;
                } else {
                    str.replace(i, i + 1, "_");
                }
            }
        }
        return str.toString();
    }
    public static String removeLeadingNonLetters(String str) {

        //remove from the beginning...
        str = str.trim();

        // Cuts everything before the first letter and trims again. Example: "12 - Name " becomes
        // "Name". A string with no letters is returned trimmed but otherwise unchanged, e.g.
        // "123".
        for (int i = 0; i < str.length(); i++) {
            char c1 = str.charAt(i);
            if (Character.isLetter(c1)) {
                str = str.substring(i);
                break;
            }
        }

        return str.trim();
    }


    /**
     * Replaces the characters not allowed in file names (\ / : * ? " < > |),
     * as well as '&' and spaces, with underscores.
     */
    public static String fixFileName(String name) {
        // Unlike fixDirectoryName, this also replaces both slashes, so the result is a single path
        // segment. Example: "a/b c.txt" becomes "a_b_c.txt". A null name throws
        // NullPointerException.
        name = name.replace('\\', '_');
        name = name.replace('/', '_');
        name = name.replace(':', '_');
        name = name.replace('*', '_');
        name = name.replace('?', '_');
        name = name.replace('"', '_');
        name = name.replace('<', '_');
        name = name.replace('&', '_');
        name = name.replace('>', '_');
        name = name.replace('|', '_');
        name = name.replace(' ', '_');

        return name;
    }

    public static boolean doesDestinationItemExistWithinSourceItem(TreeItemHolder destinationItem, TreeItemHolder sourceItem) {


        // Decides whether a drop target lies in the dragged item's own subtree or is barred by the
        // if/else placement rules. Dropping onto an item with the same data returns true at once.
        Object destData = destinationItem.getData();
        Object sourceData = sourceItem.getData();

        if (destData.equals(sourceData)) return true;

        // Walks from the destination up through its ancestors. A parent equal to the source means
        // the destination is a descendant of the source. At each level, checkIfMovingIntoChild can
        // also veto the move.
        while (destinationItem != null) {

            if (destinationItem.getParent() != null && destinationItem.getParent().equals(sourceItem))
                return true;

            if (checkIfMovingIntoChild(destinationItem, sourceItem)) return true;

            destinationItem = destinationItem.getParent();

            if (destinationItem != null) {
                destData = destinationItem.getData();
            }
        }
        return false;
    }

    private static boolean checkIfMovingIntoChild(ElseWfItemWrapper elseItemList, ItemList itemList) {
        //check to see if the itemList you're trying to position in now exists in an item's else text
        //which would also be in the if nest... or one of the ifs dependent on one of the if nests..
        if (itemList == null || elseItemList == null) return false;
        // True when the else wrapper belongs to the same item list that is being moved, comparing
        // ids ignoring case. Null arguments, or a wrapper without a parent list, give false.
        if (elseItemList.getParentItemList() == null) return false;

        String elseId = elseItemList.getParentItemList().getId();
        String ifId = itemList.getId();
        if (elseId != null && elseId.equalsIgnoreCase(ifId)) return true;

        return false;
    }

    private static boolean checkIfMovingIntoSibling(TreeItemHolder destinationItem, TreeItemHolder sourceItem) {
        //-- if else items are allowed to move to children... but if it's within the same parent, then non-permitted
        TreeItemHolder sourceParent = sourceItem.getParent();
        // True for two top-level items or for two items with the same parent. A top-level source
        // with a nested destination, or different parents, gives false.
        TreeItemHolder destinationParent = destinationItem.getParent();
        if (sourceParent == null && destinationParent == null) {
            return true;
        }
        if (sourceParent != null) {
            return sourceParent.equals(destinationParent);
        }
        return false;
    }

    private static boolean checkIfMovingIntoChild(TreeItemHolder destinationItem, TreeItemHolder sourceItem) {

        Object destData = destinationItem.getData();
        Object sourceData = sourceItem.getData();

        // if moving an If/ElseIf into the child of it's else.. it's not allowed...
        // an If Else can't be positioned in it's child object... but can float between elseifs... anyone who
        // has true if block will control the execution of that if block... it's relative true/false only depends on what preceded it

        if (destData instanceof ElseWfItemWrapper && sourceData instanceof ItemList) {
            // An else wrapper as target with an ItemList as source defers to the id check above.
            return checkIfMovingIntoChild((ElseWfItemWrapper) destData, (ItemList) sourceData);
        }

        // An else-condition target with conditional fields as source is barred only between
        // siblings.
        if (destData instanceof ElseConditionWrapper && sourceData instanceof ConditionalFields) {
            return checkIfMovingIntoSibling(destinationItem, sourceItem);
        }

        // Every other pair of data types is allowed.
        return false;
    }
    public static boolean checkDraggedItemsForNonFieldItems(TreeItem[] draggedItems) {
        // True as soon as one dragged item's data is not a Field, including null data. An empty
        // array gives false, and any exception also leaves false.
        boolean retVal = false;
        try {

            for (int i = 0; i < draggedItems.length; i++) {
                Object obj = draggedItems[i].getData();
                if (!(obj instanceof Field)) {
                    retVal = true;
                    break;
                }
            }
        } catch (Exception e) {
            //not important
        }
        return retVal;
    }

    public static String[] getDependentOutboundTemplates(String inboundWorkflowGroup, String inboundTemplate) {

        // Finds outbound templates, in every workflow group of the account, whose DEPENDENCIES
        // attribute points at the given inbound template. Files are read as text line by line, not
        // parsed as XML. Results are "group/template" in lower case.
        ArrayList retVal = new ArrayList();

        String dependency = inboundWorkflowGroup+"/inbound_templates/" + inboundTemplate;
        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
        File acctRootDir = new File(accountRoot + "/" + accountName);
        File workflowGroupDirs[] = acctRootDir.listFiles();
        String thisDependency;
        String templateName;
        if (workflowGroupDirs != null) {
            for (int i = 0; i < workflowGroupDirs.length; i++) {
                File workflowGroupDir = workflowGroupDirs[i];
                if (!workflowGroupDir.isDirectory()) continue;
                File outboundDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates");
                File[] files = outboundDir.listFiles();

                if (files != null) {
                    for (int j = 0; j < files.length; j++) {
                        File file = files[j];
                        if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                            try {

                                java.io.BufferedReader in = com.norsalor.bridgegate.util.UnicodeSupport.createBufferedReader(file, "UTF-8");

                                thisDependency = "";
                                while ((thisDependency = in.readLine()) != null) {
                                    // Looks for the uppercase name, then lower-cases the line so
                                    // the value can be cut out after `dependencies="`, which is 14
                                    // characters long. Example: `<INFO
                                    // DEPENDENCIES="Grp/inbound_templates/Orders,"/>` yields
                                    // "grp/inbound_templates/orders,", and the trailing comma is
                                    // removed next.
                                    if (thisDependency.indexOf("DEPENDENCIES") == -1) continue;
                                    thisDependency = thisDependency.toLowerCase();
                                    thisDependency = thisDependency.substring(thisDependency.indexOf("dependencies=\"") + 14);
                                    thisDependency = thisDependency.substring(0, thisDependency.indexOf("\""));
                                    if (thisDependency != null && thisDependency.endsWith(",")) {
                                        thisDependency = thisDependency.substring(0, thisDependency.length() - 1);
                                    }

                                    // A value with no "/" is taken as a template in the inbound
                                    // group, so "orders" becomes
                                    // "<inboundWorkflowGroup>/inbound_templates/orders".
                                    if (thisDependency != null && thisDependency.indexOf("/") == -1) {
                                        thisDependency = inboundWorkflowGroup+"/inbound_templates/" + thisDependency;
                                    }

                                    // Compared ignoring case; the first matching line ends the
                                    // reading of that file.
                                    if (thisDependency != null && thisDependency.toLowerCase().equals(dependency.toLowerCase())) {
                                        //then outbound template is dependent on the inbound template, add it to the list
                                        templateName = file.getName().substring(0, file.getName().lastIndexOf(".xml")).toLowerCase();
                                        retVal.add((workflowGroupDir.getName()+"/"+templateName).toLowerCase());
                                        break;
                                    }

                                }
                                in.close();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }

            }
        }
        // Unlike getTemplateListForWorkflowGroup, SELECT is prepended to any non-empty result,
        // even a single name.
        if (retVal.isEmpty()) {
            retVal.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        }
        else if (retVal.size() > 0) {
            retVal.add(0, LocalizedText.getLocalizedString("SELECT"));
        }
        return (String[]) retVal.toArray(new String[retVal.size()]);
    }

    public static void enableComposite(org.eclipse.swt.widgets.Composite comp, boolean doEnable) {
        // Enables or disables the whole widget tree. Each child's earlier enabled state is not
        // remembered, so enabling again also turns on controls that had been disabled separately.
        org.eclipse.swt.widgets.Control[] ctrls = comp.getChildren();

        org.eclipse.swt.widgets.Control ctrl;

        //--enable/disable this object and go down the path.
        for (int i = 0; i < ctrls.length; i++) {
            try {
                ctrl = ctrls[i];
                // Disposed children are skipped together with their subtree.
                if (!ctrl.isDisposed()) {
                    ctrl.setEnabled(doEnable);
                    if (ctrl instanceof org.eclipse.swt.widgets.Composite) {
                        enableComposite((org.eclipse.swt.widgets.Composite) ctrl, doEnable);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException aioob) {
                Log.debug(Utils.class, " enableComposite() Error: " + aioob.getMessage());
            }
        }
        // The composite itself is set after its children.
        comp.setEnabled(doEnable);
    }

    public static ArrayList getWorkflowGroupNames() {

        // Lists the names of the account's workflow groups from the controller's refreshed map,
        // sorted ignoring case. Keys are expected to be "account/..." with the account before the
        // first "/"; a key without "/" makes substring throw.
        ArrayList wfGroupList = new ArrayList();

        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
        Map workflowGroups = BridgeGateController.getInstance().refreshWfGroupMap();

        ArrayList keysFound = new ArrayList();
        HashMap<String, WorkflowGroup> groupsFound = new HashMap<String, WorkflowGroup>();

        for (Iterator itr = workflowGroups.keySet().iterator(); itr.hasNext();) {
            String key = (String) itr.next();
            // Account names are compared ignoring case.
            String workflowAccount = key.substring(0, key.indexOf("/"));

            if (accountName.toLowerCase().equals(workflowAccount.toLowerCase())) {
                WorkflowGroup workflowGroup = (WorkflowGroup) workflowGroups.get(key);
                keysFound.add(workflowGroup.getName());
                groupsFound.put(workflowGroup.getName(), workflowGroup);

            }
        }
        // Sorting the names and then looking each one up yields the same names. If two groups
        // share a name, that name appears twice.
        Collections.sort(keysFound, String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < keysFound.size(); i++) {
            String key = (String) keysFound.get(i);
            WorkflowGroup workflowGroup = groupsFound.get(key);
            wfGroupList.add(workflowGroup.getName());
        }

        return wfGroupList;
    }

    public static String[] getWorkflowGroupNamesForCombo() {
        // Reads the group folders from disk rather than from the controller, lower-cases them and
        // sorts them ignoring case. SELECT is added in front whenever at least one folder exists.
        ArrayList groupNames = new ArrayList();
        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
        File acctRootDir = new File(accountRoot + "/" + accountName);
        File workflowGroupDirs[] = acctRootDir.listFiles();
        if (workflowGroupDirs != null) {
            for (int i = 0; i < workflowGroupDirs.length; i++) {
                File workflowGroupDir = workflowGroupDirs[i];
                if (!workflowGroupDir.isDirectory()) continue;
                groupNames.add(workflowGroupDir.getName().toLowerCase());
            }
        }
        Collections.sort(groupNames, String.CASE_INSENSITIVE_ORDER);

        if (groupNames.isEmpty()) {
            groupNames.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        }
        else if (groupNames.size() >= 1) {
            groupNames.add(0, LocalizedText.getLocalizedString("SELECT"));
        }
        return (String[]) groupNames.toArray(new String[groupNames.size()]);
    }

    public static ArrayList getWorkflowNames(String wfGroupName) {
        // Reloads only this group through getReloadedWorkflowGroups, then keeps groups whose name
        // and account match ignoring case. It lists their workflow names in the order
        // getWorkFlowsSorted gives. A failed reload returns an empty map and therefore an empty
        // list.
        ArrayList wfList = new ArrayList();

        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
        Map workflowGroups = getReloadedWorkflowGroups(accountName, wfGroupName, false);

        WorkflowGroup wfGroup;
        Workflow workflow;
        Map workflowMap;
        ArrayList workflows;
        String key2;
        for (Iterator itr = workflowGroups.values().iterator(); itr.hasNext();) {
            wfGroup = (WorkflowGroup) itr.next();
            if (wfGroup.getName().equalsIgnoreCase(wfGroupName) && accountName.equalsIgnoreCase(wfGroup.getAccountName())) {

                workflowMap = wfGroup.getWorkFlowMap();
                workflows = wfGroup.getWorkFlowsSorted();
                for (Iterator it2 = workflows.iterator(); it2.hasNext();) {
                    key2 = (String) it2.next();
                    workflow = (Workflow) workflowMap.get(key2);
                    wfList.add(workflow.getName());
                }
            }
        }

        return wfList;
    }


    public static String[] getWorkflowNamesForCombo(String wfGroupName) {
        // Same placeholder rule as the template lists: EMPTY_COMBO when empty, SELECT only when
        // there are two or more names. The list from getWorkflowNames is changed in place.
        ArrayList wfList = getWorkflowNames(wfGroupName);

        if (wfList.isEmpty()) {
            wfList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        }
        else if (wfList.size() > 1) {
            wfList.add(0, LocalizedText.getLocalizedString("SELECT"));
        }
        return (String[]) wfList.toArray(new String[wfList.size()]);
    }

    public static void layoutComposite(org.eclipse.swt.widgets.Composite comp) {

        // Lays out the deepest composites first, so each parent computes its layout with the
        // children's new sizes. layout(true) also discards cached sizes.
        org.eclipse.swt.widgets.Control[] ctrl = comp.getChildren();
        org.eclipse.swt.widgets.Control c;

        //--lay out the child composites first, then this one.
        for (int i = 0; i < ctrl.length; i++) {
            c = ctrl[i];
            if (c instanceof org.eclipse.swt.widgets.Composite) {
                layoutComposite((org.eclipse.swt.widgets.Composite) c);
            }
        }

        comp.layout(true);
    }

    public static String getLocalizedLegacyType(String type) {
        // Reads a map built by getLocalizedLegacyTypes; unknown types are returned unchanged.
        if (legacyTypeToLocalized.get(type) != null) {
            return (String) legacyTypeToLocalized.get(type);
        }
        return type;
    }

    public static String getCoreLegacyTypeForLocalizedType(String type) {
        // Inverse of getLocalizedLegacyType, with the same requirement that
        // getLocalizedLegacyTypes has run. Unknown labels come back unchanged.
        if (localizedTypeToLegacyType.get(type) != null) {
            return (String) localizedTypeToLegacyType.get(type);
        }
        return type;
    }

    public static String getLocalizedRecordType(String type) {
        // Drops everything up to the first "/" before the lookup. Example: "parent/SESSION_DATA"
        // returns the SESSION_DATA label, while "loop/MyRec" returns "MyRec", not the original
        // string.
        if (type != null && type.indexOf("/") != -1) {
            type = type.substring(type.indexOf("/") + 1);
        }
        if (recordTypeToLocalized.get(type) != null) {
            return recordTypeToLocalized.get(type);
        }
        return type;
    }

    public static String getCoreRecordType(String type) {
        // Without preserveParent, an unknown type loses its prefix.
        return getCoreRecordType(type, false);
    }

    public static String getCoreRecordType(String type, boolean preserveParent) {

        // Converts a label, optionally after a "parent/" prefix, back to the core record type.
        // Example: "parent/<label of SESSION_DATA>" gives "SESSION_DATA". "parent/MyRec" gives
        // "MyRec", or "parent/MyRec" when preserveParent is set. A null type returns null.
        String returnType = type;

        if (type != null && type.indexOf("/") != -1) {
            returnType = type.substring(type.indexOf("/") + 1);
        }

        if (localizedToRecordType.get(returnType) != null) {
            returnType = localizedToRecordType.get(returnType);
        }
        else if (preserveParent) {
            returnType = type;
        }

        return returnType;
    }

    public static boolean isSystemRecordType(String type) {
        // True when the exact string is either a localized label or a core key of a known record
        // type. No "parent/" prefix is stripped here.
        if (localizedToRecordType.get(type) != null) {
            return true;
        }

        if (recordTypeToLocalized.get(type) != null) {
            return true;
        }

        return false;
    }

    public static boolean isLocalizedRecordType(String type) {
        //returns true if the map is to be localized...
        boolean localize = false;

        // A core key is looked up directly. Otherwise the value
        // LocalizedText.getCoreStringDoNotReportMissing returns for the type is looked up. Unknown
        // types answer false.
        if (localizeMapNames.get(type) != null) {
            localize = localizeMapNames.get(type).booleanValue();
        }
        else if (localizeMapNames.get(LocalizedText.getCoreStringDoNotReportMissing(type)) != null) {
            localize = localizeMapNames.get(LocalizedText.getCoreStringDoNotReportMissing(type)).booleanValue();
        }
        return localize;
    }

    public static String getLocalizedMapName(String name) {
        // Without a workflow item, the built-in name list below applies.
        return getLocalizedMapName(name, null);
    }

   public static String getLocalizedMapName (String name, WorkflowItem wfItem) {
      // Converts a stored map name to the text shown in combos. Without a workflow item it walks
      // the chain below. With one, the item type's own getLocalizedSessionVarName decides, and
      // item types not listed leave the name unchanged. A null name with a null item returns null.
      String mapName = name;
      if (wfItem == null && name != null) {
         // Names containing a run of dashes become empty. The chain still runs, and "" falls
         // through to the final LocalizedText lookup.
         if (mapName.indexOf("-------------") != -1) { //$NON-NLS-1$
            mapName = ""; //$NON-NLS-1$
         }
         // Internal items
         if (mapName.equals("INTERNAL_CURRENT_RECTYPE_COUNT")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("INTERNAL_CURRENT_RECTYPE_COUNT"); //$NON-NLS-1$
         } else if (mapName.equals("INTERNAL_TOTAL_RECTYPE_COUNT")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("INTERNAL_TOTAL_RECTYPE_COUNT"); //$NON-NLS-1$
         } else if (mapName.equals("INTERNAL_ALL")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("INTERNAL_ALL"); //$NON-NLS-1$
         } else if (mapName.equals("XML_VERSION_TAG")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("XML_VERSION_TAG"); //$NON-NLS-1$
         } else if (mapName.equals("TODAY")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("TODAY");//$NON-NLS-1$
         } else if (mapName.equals(LocalizedText.getLocalizedString("TOMORROW"))) { //$NON-NLS-1$
            mapName = "TOMORROW"; //$NON-NLS-1$
         } else if (mapName.equals(LocalizedText.getLocalizedString("YESTERDAY"))) { //$NON-NLS-1$
            mapName = "YESTERDAY"; //$NON-NLS-1$
         } else if (mapName.equals("TRANSACTION_ID")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("TRANSACTION_ID"); //$NON-NLS-1$
         } else if (mapName.equals("IS_PROCESS_INCOMPLETE")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IS_PROCESS_INCOMPLETE"); //$NON-NLS-1$
         } else if (mapName.equals("IS_REALTIME")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IS_REALTIME"); //$NON-NLS-1$
         } else if (mapName.equals("IS_REPROCESS")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IS_REPROCESS"); //$NON-NLS-1$
         } else if (mapName.equals("WORKFLOW_NAME")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("WORKFLOW_NAME"); //$NON-NLS-1$
         } else if (mapName.equals("WORKFLOW_GROUP_NAME")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("WORKFLOW_GROUP_NAME"); //$NON-NLS-1$
         } else if (mapName.equals("ACCOUNT_NAME")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("ACCOUNT_NAME"); //$NON-NLS-1$
         } else if (mapName.equals("IN_TEMPLATE_NAME")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IN_TEMPLATE_NAME"); //$NON-NLS-1$
         } else if (mapName.equals("OUT_TEMPLATE_NAME")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("OUT_TEMPLATE_NAME"); //$NON-NLS-1$
         } else if (mapName.equals("OUT_RECORD_COUNT")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("OUT_RECORD_COUNT"); //$NON-NLS-1$
         } else if (mapName.equals("IN_RECORD_COUNT")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IN_RECORD_COUNT"); //$NON-NLS-1$
         } else if (mapName.equals("OUT_CHAR_COUNT")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("OUT_CHAR_COUNT"); //$NON-NLS-1$
         } else if (mapName.equals("IN_CHAR_COUNT")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IN_CHAR_COUNT"); //$NON-NLS-1$
         } else if (mapName.equals("TOTAL_OUT_CHAR_COUNT")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("TOTAL_OUT_CHAR_COUNT"); //$NON-NLS-1$
         } else if (mapName.equals("ERROR_STRING")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("ERROR_STRING"); //$NON-NLS-1$
         } else if (mapName.equals("MAP_ERROR_STRING")) {//$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("MAP_ERROR_STRING");//$NON-NLS-1$
         } else if (mapName.equals("MESSAGE_STRING")) {//$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("MESSAGE_STRING");//$NON-NLS-1$
         } else if (mapName.equals("COMMUNICATION_ERROR")) {//$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("COMMUNICATION_ERROR");//$NON-NLS-1$
         } else if (mapName.equals("TRANSLATION_ERRORS")) {//$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("TRANSLATION_ERRORS");//$NON-NLS-1$
         } else if (mapName.equals("VALIDATION_ERRORS")) {//$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("VALIDATION_ERRORS"); //$NON-NLS-1$
         } else if (mapName.equals("PROCESSING_ERRORS")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("PROCESSING_ERRORS");//$NON-NLS-1$
         } else if (mapName.equals("BRIDGEGATE_HOME")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("BRIDGEGATE_HOME");//$NON-NLS-1$
         } else if (mapName.equals("SERVER_VERSION_BUILD")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("SERVER_VERSION_BUILD");//$NON-NLS-1$
         } else if (mapName.equals("WFG_HOME")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("WFG_HOME");//$NON-NLS-1$
         } else if (mapName.equals("IP_ADDRESS")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IP_ADDRESS");//$NON-NLS-1$
         } else if (mapName.equals("HOSTNAME")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("HOSTNAME");//$NON-NLS-1$
         /* EDI elements */
         } else if (mapName.equals("IN_FIELD_DELIMITER")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IN_FIELD_DELIMITER");//$NON-NLS-1$
         } else if (mapName.equals("OUT_FIELD_DELIMITER")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER");//$NON-NLS-1$
         } else if (mapName.equals("IN_EDI_VERSION")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IN_EDI_VERSION");//$NON-NLS-1$
         } else if (mapName.equals("OUT_EDI_VERSION")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("OUT_EDI_VERSION");//$NON-NLS-1$
         } else if (mapName.equals("IN_TRANS_SET")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IN_TRANS_SET");//$NON-NLS-1$
         } else if (mapName.equals("OUT_TRANS_SET")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("OUT_TRANS_SET");//$NON-NLS-1$
         } else if (mapName.equals("IN_RECORD_DELIMITER")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IN_RECORD_DELIMITER");//$NON-NLS-1$
         } else if (mapName.equals("OUT_RECORD_DELIMITER")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER");//$NON-NLS-1$
         } else if (mapName.equals("IN_GROUP_COMP_DELIMITER")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IN_GROUP_COMP_DELIMITER");//$NON-NLS-1$
         } else if (mapName.equals("OUT_GROUP_COMP_DELIMITER")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("OUT_GROUP_COMP_DELIMITER");//$NON-NLS-1$
         } else if (mapName.equals("IN_COMP_DELIMITER")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IN_COMP_DELIMITER");//$NON-NLS-1$
         } else if (mapName.equals("OUT_COMP_DELIMITER")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("OUT_COMP_DELIMITER");//$NON-NLS-1$
         } else if (mapName.equals("IN_REPETITION_DELIMITER")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IN_REPETITION_DELIMITER");//$NON-NLS-1$
         } else if (mapName.equals("OUT_REPETITION_DELIMITER")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("OUT_REPETITION_DELIMITER");//$NON-NLS-1$
         } else if (mapName.equals("IN_ESCAPE_DELIMITER")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("IN_ESCAPE_DELIMITER");//$NON-NLS-1$
         } else if (mapName.equals("OUT_ESCAPE_DELIMITER")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("OUT_ESCAPE_DELIMITER");//$NON-NLS-1$
         } else if (mapName.equals("TIT_RECORD")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("TIT_RECORD");//$NON-NLS-1$
         /* HL7 elements */
         } else if (mapName.equals("HL7_ENCODING_CHARACTERS")) { //$NON-NLS-1$
            mapName = LocalizedText.getLocalizedString("HL7_ENCODING_CHARACTERS");//$NON-NLS-1$
         
            
 /* Server Configuration elements */
         } else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_ALIAS"))) { //$NON-NLS-1$
            mapName = "SERVER_CONFIG_ALIAS"; //$NON-NLS-1$
         } else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_EXTERNAL_URL"))) { //$NON-NLS-1$
            mapName = "SERVER_CONFIG_EXTERNAL_URL"; //$NON-NLS-1$
         } else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URLS"))) { //$NON-NLS-1$
            mapName = "SERVER_CONFIG_SERVER_URLS"; //$NON-NLS-1$
         } else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URL"))) { //$NON-NLS-1$
            mapName = "SERVER_CONFIG_SERVER_URL"; //$NON-NLS-1$
         } else {
            // Names not listed are handed to LocalizedText with the default locale.
            mapName = LocalizedText.getLocalizedString(mapName, Locale.getDefault(), false);
         }
      } else if (wfItem instanceof GetData) {
         mapName = ((GetData) wfItem).getLocalizedSessionVarName (mapName);
      } else if (wfItem instanceof SendData) {
         mapName = ((SendData) wfItem).getLocalizedSessionVarName (mapName);
      } else if (wfItem instanceof Translate) {
         mapName = ((Translate) wfItem).getLocalizedSessionVarName (mapName);
      } else if (wfItem instanceof CallWorkflow) {
         mapName = ((CallWorkflow) wfItem).getLocalizedSessionVarName (mapName);
      } else if (wfItem instanceof CallPlugin) {
         mapName = ((CallPlugin) wfItem).getLocalizedSessionVarName (mapName);
      } else if (wfItem instanceof TradingPartnerItem) {
         mapName = ((TradingPartnerItem) wfItem).getLocalizedSessionVarName (mapName);
      } else if (wfItem instanceof VariableItem) {
         mapName = ((VariableItem) wfItem).getLocalizedSessionVarName (mapName);
      }
      return mapName;
   }

   public static String getMapName(String recType, String mapName) {
      // Converts a combo's display name back to the name stored in the template. Under a null or
      // localized record type, the full getCoreMapName conversion runs, so mapName must not be
      // null there. Under other record types only the three internal names are converted. Example:
      // under SESSION_DATA the WORKFLOW_NAME label becomes "WORKFLOW_NAME"; under VARIABLE the
      // same label stays as typed.
      if (recType == null || isLocalizedRecordType (recType) == true
            || isLocalizedRecordType (getCoreRecordType (recType)) == true) {
         mapName = getCoreMapName (mapName);
      } else if (mapName != null) {
         // Internal items
         if (mapName.equals(LocalizedText.getLocalizedString("INTERNAL_CURRENT_RECTYPE_COUNT"))) { //$NON-NLS-1$
            mapName = "INTERNAL_CURRENT_RECTYPE_COUNT"; //$NON-NLS-1$
         } else if (mapName.equals(LocalizedText.getLocalizedString("INTERNAL_TOTAL_RECTYPE_COUNT"))) { //$NON-NLS-1$
            mapName = "INTERNAL_TOTAL_RECTYPE_COUNT"; //$NON-NLS-1$
         } else if (mapName.equals(LocalizedText.getLocalizedString("INTERNAL_ALL"))) { //$NON-NLS-1$
            mapName = "INTERNAL_ALL"; //$NON-NLS-1$
         }
      }
      // Placeholder entries, whether core keys or labels, mean nothing was chosen and become null.
      if ("SELECT".equals (mapName)  //$NON-NLS-1$
            || "EMPTY_COMBO".equals (mapName)  //$NON-NLS-1$
            || LocalizedText.getLocalizedString("SELECT").equals (mapName)  //$NON-NLS-1$
            || LocalizedText.getLocalizedString("EMPTY_COMBO").equals (mapName)) { //$NON-NLS-1$
         mapName = null;
      }
      return mapName;
   }

   public static String getCoreMapName (String name) {
      // Includes the GUI-key fallback for names not in the list.
      return getCoreMapName (name, true);
   }
   
   
   public static String getCoreMapName (String name, boolean includeGUIKey) {
      // Maps a localized label back to its core name by comparing it with each label in turn. The
      // first equal branch wins, so if two keys translated to the same text, the earlier one is
      // chosen. Every comparison calls LocalizedText again, so one call costs up to one lookup per
      // branch. A null name throws NullPointerException at the first comparison.
      String mapName = name;
      // Internal items
      if (mapName.equals(LocalizedText.getLocalizedString("INTERNAL_CURRENT_RECTYPE_COUNT"))) { //$NON-NLS-1$
         mapName = "INTERNAL_CURRENT_RECTYPE_COUNT"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("INTERNAL_TOTAL_RECTYPE_COUNT"))) { //$NON-NLS-1$
         mapName = "INTERNAL_TOTAL_RECTYPE_COUNT"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("INTERNAL_ALL"))) { //$NON-NLS-1$
         mapName = "INTERNAL_ALL"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("XML_VERSION_TAG"))) { //$NON-NLS-1$
         mapName = "XML_VERSION_TAG"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("TODAY"))) { //$NON-NLS-1$
         mapName = "TODAY"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("TOMORROW"))) { //$NON-NLS-1$
         mapName = "TOMORROW"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("YESTERDAY"))) { //$NON-NLS-1$
         mapName = "YESTERDAY"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("TRANSACTION_ID"))) { //$NON-NLS-1$
         mapName = "TRANSACTION_ID"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("IS_REPROCESS"))) { //$NON-NLS-1$
         mapName = "IS_REPROCESS"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("IS_PROCESS_INCOMPLETE"))) { //$NON-NLS-1$
         mapName = "IS_PROCESS_INCOMPLETE"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("IS_REALTIME"))) { //$NON-NLS-1$
         mapName = "IS_REALTIME"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("WORKFLOW_NAME"))) { //$NON-NLS-1$
         mapName = "WORKFLOW_NAME"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("WORKFLOW_GROUP_NAME"))) { //$NON-NLS-1$
         mapName = "WORKFLOW_GROUP_NAME"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("ACCOUNT_NAME"))) { //$NON-NLS-1$
         mapName = "ACCOUNT_NAME"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("IN_TEMPLATE_NAME"))) { //$NON-NLS-1$
         mapName = "IN_TEMPLATE_NAME"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("OUT_TEMPLATE_NAME"))) { //$NON-NLS-1$
         mapName = "OUT_TEMPLATE_NAME"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("GUID"))) { //$NON-NLS-1$
         mapName = "GUID"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("IS_RUNNING_IN_WORKBENCH"))) { //$NON-NLS-1$
         mapName = "IS_RUNNING_IN_WORKBENCH"; //$NON-NLS-1$
         
         
         
         
         
         
         
/* Server Configuration elements */
      } else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_ALIAS"))) { //$NON-NLS-1$
         mapName = "SERVER_CONFIG_ALIAS"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_EXTERNAL_URL"))) { //$NON-NLS-1$
         mapName = "SERVER_CONFIG_EXTERNAL_URL"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URLS"))) { //$NON-NLS-1$
         mapName = "SERVER_CONFIG_SERVER_URLS"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URL"))) { //$NON-NLS-1$
         mapName = "SERVER_CONFIG_SERVER_URL"; //$NON-NLS-1$
      
         
      } else if (mapName.equals(LocalizedText.getLocalizedString("STATUS"))) { //$NON-NLS-1$
         mapName = "STATUS"; //$NON-NLS-1$
         /* EDI elements */
      } else if (mapName.equals(LocalizedText.getLocalizedString("IN_EDI_VERSION"))) { //$NON-NLS-1$
         mapName = "IN_EDI_VERSION"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("OUT_EDI_VERSION"))) { //$NON-NLS-1$
         mapName = "OUT_EDI_VERSION";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("IN_TRANS_SET"))) { //$NON-NLS-1$
         mapName = "IN_TRANS_SET";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("OUT_TRANS_SET"))) { //$NON-NLS-1$
         mapName = "OUT_TRANS_SET";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("OUT_RECORD_COUNT"))) { //$NON-NLS-1$
         mapName = "OUT_RECORD_COUNT";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("IN_RECORD_COUNT"))) { //$NON-NLS-1$
         mapName = "IN_RECORD_COUNT";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("OUT_CHAR_COUNT"))) { //$NON-NLS-1$
         mapName = "OUT_CHAR_COUNT";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("IN_CHAR_COUNT"))) { //$NON-NLS-1$
         mapName = "IN_CHAR_COUNT";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("TOTAL_OUT_CHAR_COUNT"))) { //$NON-NLS-1$
         mapName = "TOTAL_OUT_CHAR_COUNT";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("ERROR_STRING"))) {//$NON-NLS-1$
         mapName = "ERROR_STRING";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("MESSAGE_STRING"))) {//$NON-NLS-1$
         mapName = "MESSAGE_STRING";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("COMMUNICATION_ERROR"))) {//$NON-NLS-1$
         mapName = "COMMUNICATION_ERROR";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("TRANSLATION_ERRORS"))) {//$NON-NLS-1$
         mapName = "TRANSLATION_ERRORS";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("VALIDATION_ERRORS"))) {//$NON-NLS-1$
         mapName = "VALIDATION_ERRORS"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("ELEM_VAL_ERR"))) {//$NON-NLS-1$
         mapName = "ELEM_VAL_ERR"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("SEG_VAL_ERR"))) {//$NON-NLS-1$
         mapName = "SEG_VAL_ERR";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("TRN_SET_VAL_ERR"))) {//$NON-NLS-1$
         mapName = "TRN_SET_VAL_ERR"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR"))) {//$NON-NLS-1$
         mapName = "FNCT_GRP_VAL_ERR"; //$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("PROCESSING_ERRORS"))) { //$NON-NLS-1$
         mapName = "PROCESSING_ERRORS";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("BRIDGEGATE_HOME"))) { //$NON-NLS-1$
         mapName = "BRIDGEGATE_HOME";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_VERSION_BUILD"))) { //$NON-NLS-1$
         mapName = "SERVER_VERSION_BUILD";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("WFG_HOME"))) { //$NON-NLS-1$
         mapName = "WFG_HOME";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("IP_ADDRESS"))) { //$NON-NLS-1$
         mapName = "IP_ADDRESS";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("HOSTNAME"))) { //$NON-NLS-1$
         mapName = "HOSTNAME";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("CONDITION_RESULT"))) { //$NON-NLS-1$
         mapName = "CONDITION_RESULT";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("DATA_FOUND"))) { //$NON-NLS-1$
         mapName = "DATA_FOUND";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("DATA_STRING"))) { //$NON-NLS-1$
         mapName = "DATA_STRING";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("DATA_STREAM"))) { //$NON-NLS-1$
         mapName = "DATA_STREAM";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("DATA_SIZE"))) { //$NON-NLS-1$
         mapName = "DATA_SIZE";//$NON-NLS-1$
         /* EDI elements */
      } else if (mapName.equals (LocalizedText.getLocalizedString ("IN_FIELD_DELIMITER"))) { //$NON-NLS-1$
         mapName = "IN_FIELD_DELIMITER";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("OUT_FIELD_DELIMITER"))) { //$NON-NLS-1$
         mapName = "OUT_FIELD_DELIMITER";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("IN_RECORD_DELIMITER"))) { //$NON-NLS-1$
         mapName = "IN_RECORD_DELIMITER";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("OUT_RECORD_DELIMITER"))) { //$NON-NLS-1$
         mapName = "OUT_RECORD_DELIMITER";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("IN_GROUP_COMP_DELIMITER"))) { //$NON-NLS-1$
         mapName = "IN_GROUP_COMP_DELIMITER";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("OUT_GROUP_COMP_DELIMITER"))) { //$NON-NLS-1$
         mapName = "OUT_GROUP_COMP_DELIMITER";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("IN_COMP_DELIMITER"))) { //$NON-NLS-1$
         mapName = "IN_COMP_DELIMITER";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("OUT_COMP_DELIMITER"))) { //$NON-NLS-1$
         mapName = "OUT_COMP_DELIMITER";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("IN_REPETITION_DELIMITER"))) { //$NON-NLS-1$
         mapName = "IN_REPETITION_DELIMITER";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("OUT_REPETITION_DELIMITER"))) { //$NON-NLS-1$
         mapName = "OUT_REPETITION_DELIMITER";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("IN_ESCAPE_DELIMITER"))) { //$NON-NLS-1$
         mapName = "IN_ESCAPE_DELIMITER";//$NON-NLS-1$
      } else if (mapName.equals (LocalizedText.getLocalizedString ("OUT_ESCAPE_DELIMITER"))) { //$NON-NLS-1$
         mapName = "OUT_ESCAPE_DELIMITER";//$NON-NLS-1$
      } else if (mapName.equals(LocalizedText.getLocalizedString("HL7_ENCODING_CHARACTERS"))) { //$NON-NLS-1$
         mapName = "HL7_ENCODING_CHARACTERS";//$NON-NLS-1$
      }
      // Names that are not one of the known localized names fall back to their GUI key
      if (includeGUIKey == true && name.equals (mapName)) {
         // The test compares with the input, so any name the chain left unchanged, including one
         // that was already a core key, is passed to getGUIKey. With includeGUIKey false, such
         // names are returned as given.
         mapName = LocalizedText.getGUIKey(mapName);
      }
      return mapName;
   }

    public static String getCoreMapName(String str, WorkflowItem wfItem) {
        // Reverse of getLocalizedMapName(String, WorkflowItem). Without an item, the built-in list
        // and the GUI-key fallback apply. Otherwise the item type's getCoreSessionVarName
        // converts, and unlisted item types leave the name as it was.
        String mapName = str;

        if (wfItem == null)
            mapName = getCoreMapName(str);
        else if (wfItem instanceof GetData)
            mapName = ((GetData)wfItem).getCoreSessionVarName(mapName);
        else if (wfItem instanceof SendData)
            mapName = ((SendData)wfItem).getCoreSessionVarName(mapName);
        else if (wfItem instanceof Translate)
            mapName = ((Translate)wfItem).getCoreSessionVarName(mapName);
        else if (wfItem instanceof CallWorkflow)
            mapName = ((CallWorkflow)wfItem).getCoreSessionVarName(mapName);
        else if (wfItem instanceof CallPlugin)
            mapName = ((CallPlugin)wfItem).getCoreSessionVarName(mapName);
        else if (wfItem instanceof TradingPartnerItem)
            mapName = ((TradingPartnerItem)wfItem).getCoreSessionVarName(mapName);
        else if (wfItem instanceof VariableItem)
            mapName = ((VariableItem)wfItem).getCoreSessionVarName(mapName);

        return mapName;
    }

    /**
     * Remove all child items from a TreeItem array
     * @return a TreeItem[] without any child items
     */
    public static TreeItem[] removeChildItems(TreeItem[] originalFlavor) {
        // Keeps only items whose direct parent is not also in the array, in the original order.
        // Example: with A, A/B and A/B/C selected, only A remains. With A and A/B/C selected but
        // not B, both remain, since only the direct parent is checked.
        ArrayList originalList = new ArrayList();

        for (int i = 0; i < originalFlavor.length; i++) {
            TreeItem item = originalFlavor[i];
            boolean itemHasParentFound = false;
            for (int j = 0; j < originalFlavor.length; j++) {
                TreeItem possibleParentItem = originalFlavor[j];
                if (item.getParentItem() != null && item.getParentItem() == possibleParentItem) {
                    itemHasParentFound = true;
                    break;
                }

            }
            if (!itemHasParentFound) {
                originalList.add(item);
            }
        }

        return (TreeItem[])originalList.toArray(new TreeItem[originalList.size()]);
    }

    public static boolean useEncodingForTestScreens() {
        // The LANGUAGE preference defaults to en_US. Any other stored value, including another
        // English variant, turns the encoding option on.
        boolean useEncodingTypeForTest = false;
        Preferences prefs = Preferences.of("/bridgegate/client/4.0/language");
        String language = prefs.get("LANGUAGE", "en_US");
        if (!"en_US".equals(language)) {
            useEncodingTypeForTest = true;
        }
        return useEncodingTypeForTest;
    }

    public static ViewForm createHelpScreen(final SashForm sashForm, String helpFile, final String registryKey, boolean showMinMaxButtons) {
        // Builds a help pane inside sashForm: a top-left icon and caption, optional maximize,
        // minimize and back buttons on the right, and a browser showing helpFile as content. The
        // pane's size is written to preferences under registryKey whenever it is resized, and
        // getHelpScreenPosition reads it back.
        ViewForm childForm = new ViewForm(sashForm, SWT.NONE);
        childForm.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                // Stores the help pane's weight divided by 10; for example, weights [700, 300]
                // store "30". Nothing is stored while the Session attribute SHOWHELP is
                // "HIDEHELP", so hiding help does not overwrite the saved size.
                int weights[] = sashForm.getWeights();
                if (weights != null && weights.length > 1) {
                    int yPos = weights[1];
                    Preferences prefs = Preferences.of(registryKey);
                    String globalHelpSetting = (String)Session.getAttribute("SHOWHELP");
                    if (!"HIDEHELP".equals(globalHelpSetting)) {
                        prefs.put("HELP_SCREEN_POSITION", "" + yPos / 10);
                    }
                }
            }
        });

        /*
         * Create the Top-Left composite. This will have the help icon and the help label.
         */
        org.eclipse.swt.widgets.Composite leftComposite = new org.eclipse.swt.widgets.Composite(childForm, SWT.NONE);
        leftComposite.setLayout(new org.eclipse.swt.layout.FormLayout());

        org.eclipse.swt.widgets.Label lblIcon = new org.eclipse.swt.widgets.Label(leftComposite, SWT.LEFT);
        lblIcon.setImage(ImageManager.imgHelpIcon16);

        org.eclipse.swt.widgets.Label lblCaption = new org.eclipse.swt.widgets.Label(leftComposite, SWT.LEFT);
        lblCaption.setText(LocalizedText.getLocalizedString("LBL_HELP"));

        childForm.setTopLeft(leftComposite);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 2);
        lblIcon.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 4);
        data.left = new FormAttachment(lblIcon, 5);
        lblCaption.setLayoutData(data);

        /*
         * Create the Top-Right composite. This will have the Maximize, Minimize, and Back buttons
         */
        if (showMinMaxButtons) {
            org.eclipse.swt.widgets.Composite rightComposite = new org.eclipse.swt.widgets.Composite(childForm, SWT.NONE);
            rightComposite.setLayout(new org.eclipse.swt.layout.FormLayout());

            org.eclipse.swt.widgets.Label lblMaximize = new org.eclipse.swt.widgets.Label(rightComposite, SWT.LEFT);
            lblMaximize.setImage(ImageManager.imgMaximize16);
            lblMaximize.setToolTipText(LocalizedText.getLocalizedString("LBL_MAXIMIZE_HELP"));
            lblMaximize.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent event) {
                    // Maximize gives both panes equal weights, while minimize leaves the help pane
                    // a 4-to-96 sliver.
                    sashForm.setWeights(new int[] { 50, 50 });
                }
            });

            org.eclipse.swt.widgets.Label lblMinimize = new org.eclipse.swt.widgets.Label(rightComposite, SWT.LEFT);
            lblMinimize.setImage(ImageManager.imgMinimize16);
            lblMinimize.setToolTipText(LocalizedText.getLocalizedString("LBL_MINIMIZE_HELP"));
            lblMinimize.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent event) {
                    sashForm.setWeights(new int[] { 96, 4 });
                }
            });

            org.eclipse.swt.widgets.Label lblBack = new org.eclipse.swt.widgets.Label(rightComposite, SWT.LEFT);
            lblBack.setImage(ImageManager.imgNavigationArrowLeft16);
            lblBack.setToolTipText(LocalizedText.getLocalizedString("BACK"));
            lblBack.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent event) {
                    // Reads the static browser field at click time, which holds the most recently
                    // created help browser.
                    browser.back();
                }
            });

            data = new FormData();
            data.top = new FormAttachment(0, 4);
            data.right = new FormAttachment(100, -4);
            lblMaximize.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(0, 4);
            data.right = new FormAttachment(lblMaximize, -4);
            lblMinimize.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(0, 4);
            data.right = new FormAttachment(lblMinimize, -4);
            lblBack.setLayoutData(data);

            childForm.setTopRight(rightComposite);
        }

        /*
         * Finally, set the help screen content
         */
        File file = new File(".");
        // The path starts from the absolute path of ".", so it reads "<working dir>/./../docs/".
        // RESOURCE_PATH and helpFile follow directly, so RESOURCE_PATH must end with a separator
        // when helpFile does not start with one.
        String url = file.getAbsolutePath() + "/../docs/" + Session.getAttribute("RESOURCE_PATH") + helpFile;

        // The browser is stored in the static field before it is set as content, so the Back
        // listener above finds it.
        browser = Session.createHelpScreen(childForm, url);
        childForm.setContent(browser);

        return childForm;
    }

    public static int getHelpScreenPosition(String registryKey, String defaultValue) {
        // Parses the saved value, or defaultValue when nothing was saved; text that is not an
        // integer throws NumberFormatException. When SHOWHELP is "HIDEHELP" the result is 0
        // regardless, so a saved "30" still yields 0.
        Preferences prefs = Preferences.of(registryKey);
        String yPos = prefs.get("HELP_SCREEN_POSITION", defaultValue);

        int y = Integer.parseInt(yPos);
        String globalHelpSetting = (String)Session.getAttribute("SHOWHELP");
        if ("HIDEHELP".equals(globalHelpSetting)) {
            y = 0;
        }
        return y;
    }

    /**
     * Expands the first level of the tree
     */
    public static void expandTreeOneLevel(Tree tree) {
        // The controller flag is set before expanding. Only top-level items open, and their
        // descendants keep their state.
        ClientController.setAutoExpandCollapseTrees(true);

        if (tree != null) {
            TreeItem[] items = tree.getItems();
            for (TreeItem item : items) {
                item.setExpanded(true);
            }
        }

    }

    public static void expandTree(Tree tree) {
        // Sets the auto-expand flag, then opens every item at every depth.
        ClientController.setAutoExpandCollapseTrees(true);

        if (tree != null) {
            TreeItem[] items = tree.getItems();
            expandRecurse(items);
        }
    }

    private static void expandRecurse(TreeItem[] items) {
        // Parents are expanded before their children, depth first.
        if (items != null) {
            for (TreeItem item : items) {
                item.setExpanded(true);
                expandRecurse(item.getItems());
            }
        }
    }

    public static void sortByDateRecursively(TreeItem[] items) {
        if (items != null) {
            // Sorts the children of each given item, then recurses. The second getItems call
            // matters: sorting disposes the original children and rebuilds them, so the recursion
            // must fetch the new copies. The given top-level items themselves are not reordered.
            for (TreeItem item : items) {
                sortByLastModifiedTime(item.getItems());
                sortByDateRecursively(item.getItems());
            }
        }
    }

    private static void sortByLastModifiedTime(TreeItem[] items) {

        // Orders sibling items by the date in column index 2, oldest first, parsed with pattern
        // "MMM dd, yyyy hh:mma" in the default locale. Blank dates go after filled ones, and two
        // blanks are equal. A text that fails to parse compares as equal to anything.
        Arrays.sort(items, new Comparator<TreeItem>() {

            @Override
            public int compare(TreeItem t1, TreeItem t2) {

                try {
                    if (t1.getText().contains("quinn")) {
                        System.out.println("Compare nw");
                    }
                    // A new SimpleDateFormat is built for every comparison.
                    SimpleDateFormat updateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mma");
                    String t1String = t1.getText(2);
                    String t2String = t2.getText(2);
                    if (StringUtils.isBlank(t1String) && StringUtils.isBlank(t2String)) {
                        return 0;
                    } else if (StringUtils.isBlank(t1String) && StringUtils.isNotBlank(t2String)) {
                        return 1;
                    } else if (StringUtils.isNotBlank(t1String) && StringUtils.isBlank(t2String)) {
                        return -1;
                    } else {
                        Date t1Date = updateFormat.parse(t1String);
                        Date t2Date = updateFormat.parse(t2String);
                        return t1Date.compareTo(t2Date);
                    }
                }
                catch (ParseException e) {
                    return 0;
                }
            }
        });
        // SWT items can't be moved, so each one is rebuilt, in the sorted order, at the end of its parent
        for (TreeItem item : items) {
            // SWT cannot reorder existing items, so each item, taken in sorted order, is rebuilt
            // as the last child of its parent, leaving the copies in sorted order. The items must
            // be children of a TreeItem, because a top-level item has a null parent item and
            // cannot be rebuilt this way.
            moveToEnd(item, item.getParentItem());
        }
    }

    /** Rebuilds the item with its texts, images, data and children as the last child of the parent, and disposes the item. */
    private static void moveToEnd(TreeItem item, TreeItem parent) {
        // Copies at least one column, so trees without columns still keep their text. Only texts,
        // images, data and expansion carry over; fonts, colours and checked state do not. Any
        // references callers held to the old items point at disposed widgets afterwards.
        TreeItem copy = new TreeItem(parent, item.getStyle());
        for (int i = 0; i < Math.max(1, item.getParent().getColumnCount()); i++) {
            copy.setText(i, item.getText(i));
            copy.setImage(i, item.getImage(i));
        }
        copy.setData(item.getData());
        // Children are rebuilt under the copy first, so setExpanded acts on an item that already
        // has children.
        for (TreeItem child : item.getItems()) {
            moveToEnd(child, copy);
        }
        copy.setExpanded(item.getExpanded());
        // Disposing the original also disposes its old children, which were copied above.
        item.dispose();
    }

    public static void collapseTree(Tree tree) {
        // Clears the auto-expand flag and closes every item at every depth.
        ClientController.setAutoExpandCollapseTrees(false);

        if (tree != null) {
            TreeItem[] items = tree.getItems();
            collpaseRecurse(items);
        }
    }

    private static void collpaseRecurse(TreeItem[] items) {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                item.setExpanded(false);
                collpaseRecurse(item.getItems());
            }
        }
    }

    public static boolean isValidEmail(String s) {
        boolean retVal = false;
        if (s != null && s.trim().length() > 3 && s.indexOf("@") > -1 && s.indexOf(".") > -1 && s.lastIndexOf(".") + 3 <= s.length())
            return true;
        else
            return retVal;
    }

    public static String doPost(String strUrl, Map formData) {
        StringBuffer retVal = new StringBuffer();
        String returnValue = "";
        try {
            // Sends formData as a URL-encoded form and returns the response text. Any exception is
            // printed and "" is returned. An empty map leaves data empty, so the substring below
            // throws and the result is "".
            String data = "";
            Iterator it = formData.keySet().iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                String value = (String)formData.get(key);
                // Keys and values are encoded as UTF-8 and joined as "k=v&". Every value must be a
                // String, and the pairs follow the map's iteration order.
                data += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&";
            }
            // Removes the final "&".
            data = data.substring(0, data.length() - 1);

            // Send data
            URL url = new URL(strUrl);
            URLConnection conn = url.openConnection();
            // Enabling output makes an HTTP connection send the body as a POST.
            conn.setDoOutput(true);
            try (
            OutputStreamWriter wr = new OutputStreamWriter(
                conn.getOutputStream());) {
                wr.write(data);
                wr.flush();

                // Get the response
                try (BufferedInputStream rd = new BufferedInputStream(
                    conn.getInputStream());) {
                    // The response is read in 1 MiB chunks, each appended in turn.
                    byte[] record = new byte[1048576];
                    int size = 0;
                    while ((size = rd.read(record)) != -1) {
                        String str = new String(record, 0, size - 1, "UTF-8");
                        retVal.append(str);
                    }
                }
            }

            returnValue = retVal.toString();

            try {
                // Leading CRLF pairs are removed one at a time until the text starts with
                // something else.
                while (returnValue.startsWith("\r\n")) {
                    returnValue = returnValue.replaceFirst("\r\n", "");
                }
            }
            catch (Exception e) {
                /* ignore */
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Get the schemas
     */
    public static ArrayList getSchemas(String jurl, String username, String password, String databaseType, String driver) throws Exception {
        ResultSet rst = null;
        Connection connection = null;
        ArrayList schemas = new ArrayList();
        try {
            // Loads the driver class by name, opens a connection and lists schema names from the
            // metadata. Every exception in this block is swallowed, so a failed connection returns
            // an empty list; closing in finally can still throw.
            Class.forName(driver);
            connection = DriverManager.getConnection(jurl, username, password);
            DatabaseMetaData db = connection.getMetaData();
            rst = db.getSchemas();

            while (rst.next()) {
                schemas.add(rst.getString(1));
            }

            if (schemas.size() == 0 && databaseType.equals("MYSQL")) {
                String tempJurl = "";
                int paramStart = jurl.indexOf("?");
                if (paramStart != -1) {
                    tempJurl = jurl.substring(0, paramStart);
                }
                else {
                    tempJurl = jurl;
                }
                String mySchema = tempJurl.substring(tempJurl.lastIndexOf("/") + 1);
                paramStart = mySchema.indexOf("?");
                if (paramStart != -1) {
                    mySchema = mySchema.substring(0, paramStart);
                }
                schemas.add(mySchema);
            }

        }
        catch (Exception e) {
            /* ignore */
        }
        finally {
            if (rst != null)
                rst.close();
            if (connection != null)
                connection.close();
        }
        // Sorted in natural, case-sensitive order.
        Collections.sort(schemas);
        return schemas;
    }

    public static String getBunchOfChars() {
        // Builds one character per entry of bunchOfInts. Each entry is divided by its position
        // plus one (integer division), then the position plus one and the position are subtracted,
        // and the result is cast to char.
        String retVal = "";
        for (int i = 0; i < bunchOfInts.length; i++) {
            int i3 = bunchOfInts[i];
            int i4 = i3 / (i + 1);
            int i5 = i4 - (i + 1);
            retVal += ((char)(i5 - i));
        }

        return retVal;
    }

    public static HashMap getDatabaseColumns(Map props, ArrayList tables, String tableName) {
        // Reads column metadata for tableName and stores it, as a list of DBColumn under that
        // name, in the matching table map from tables; that map is also the return value. Because
        // it is the same map held in the caller's list, the list is updated too.
        HashMap thisTable = new HashMap();
        Connection connection = null;
        DatabaseMetaData db = null;
        ResultSet rs = null;
        try {

            String jurl = (String)props.get("JDBCURL");
            String username = (String)props.get("USERNAME");
            String password = (String)props.get("PASSWORD");
            String driver = (String)props.get("DRIVER");
            Class.forName(driver);
            connection = DriverManager.getConnection(jurl, username, password);
            db = connection.getMetaData();
            boolean tableFound = false;
            // Picks the map in tables that has tableName as a key.
            for (int i = 0; i < tables.size(); i++) {
                thisTable = (HashMap)tables.get(i);
                Iterator it = thisTable.keySet().iterator();
                while (it.hasNext()) {
                    String thisTableName = (String)it.next();
                    if (thisTableName.equals(tableName)) {
                        tableFound = true;
                        break;
                    }
                }
                if (tableFound)
                    break;
            }

            ArrayList columns = new ArrayList();

            // Null catalog and schema place no restriction. The table name is a JDBC pattern, so
            // "_" and "%" in it match other characters too.
            rs = db.getColumns(null, null, tableName, "%");
            while (rs.next()) {
                ResultSetMetaData rsmd = rs.getMetaData();
                int colCount = rsmd.getColumnCount();

                // Positions follow the standard getColumns result layout. A driver that returns
                // fewer columns yields "" for the missing ones.
                String COLUMN_NAME = 4 <= colCount ? rs.getString(4) : ""; // COLUMN_NAME
                String DATA_TYPE = 5 <= colCount ? rs.getString(5) : ""; // DATA_TYPE
                String TYPE_NAME = 6 <= colCount ? rs.getString(6) : ""; // TYPE_NAME
                String COLUMN_SIZE = 7 <= colCount ? rs.getString(7) : ""; // COLUMN_SIZE
                String DECIMAL_DIGITS = 9 <= colCount ? rs.getString(9) : ""; // DECIMAL_DIGITS
                String REMARKS = 12 <= colCount ? rs.getString(12) : ""; // REMARKS
                String IS_NULLABLE = 18 <= colCount ? rs.getString(18) : ""; // IS_NULLABLE

                DBColumn column = new DBColumn(COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, DECIMAL_DIGITS, REMARKS, IS_NULLABLE);
                // Duplicates, as judged by DBColumn.equals, are kept only once.
                if (!columns.contains(column)) {
                    columns.add(column);
                }

            }
            DBUtils.closeDBObjects(rs, null, null);

            thisTable.put(tableName, columns);
            return thisTable;
        }
        catch (Throwable e) {
            e.printStackTrace();
            return thisTable;
        }
        finally {
            try {
                // Clears the status bar panel whatever happened, ignoring any failure there, and
                // then closes the result set and connection.
                StatusbarManager.setPanel1("");
            }
            catch (Exception e) {
                /* ignore */
            } // clear status bar panel.
            DBUtils.closeDBObjects(rs, null, connection);
        }
    }

    public static void updateINIFile() {
        // Rewrites both INI files.
        updateINIFile(false);
    }

    /**
     * Get the InboundTemplateMaintenance object for this workflow, if it has one
     */

    public static Option<InboundTemplateMaintenance> inboundDependency(String dependencyPath) {

        // Expects "group/.../template"; null, empty or slash-free paths skip straight to the empty
        // result. Example: "orders/inbound_templates/in1" loads template "in1.xml" from
        // "<ACCOUNT_NAME>/orders/inbound_templates" through Session and adds it to the performance
        // cache.
        Option<String> dependencyOpt = Option.of(dependencyPath).filter(Functions.not(Functions.isEmpty)).filter(Functions.contains("/"));
        // Option is iterable with zero or one element, so this loop runs at most once.
        for (String dependency : dependencyOpt) {
            String workflowGroup = dependency.substring(0, dependency.indexOf("/"));
            String templateName = dependency.substring(dependency.lastIndexOf("/") + 1);

            // A path ending in "/" has an empty template name and falls through.
            if (!templateName.isEmpty()) {
                InboundTemplateMaintenance template = Session.getInboundTemplate(Session.getAttribute("ACCOUNT_NAME") + "/" + workflowGroup + "/inbound_templates", templateName + ".xml",
                        Session.ADD_TO_PERFORMANCE_CACHE);
                return Some.of(template);
            }

        }
        // Only the empty result clears the SELECTED_INBOUND_TEMPLATE_MAINTENANCE session
        // attribute.
        Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
        return None.of();
    }

    /**
     * Guava Function that turns a file name into a File inside one fixed directory. It is used to
     * turn the classpath ignore list into files under lib.
     */
    public static class CreateFileFunction implements Function<String, File> {

        private final File parentDir;

        public CreateFileFunction(File bgLibDir) {
            parentDir = bgLibDir;
        }

        @Override
        public File apply(String input) {
            return new File(parentDir, input);
        }
    }

    private static File getLibDir() {
        // Returns the lib folder under the controller's root in canonical form, so File equality
        // with other canonical paths works. If that fails, the error is logged and the plain path
        // is returned.
        File libDir = new File(BridgeGateController.getRootDir(), "lib");
        try {
            libDir = libDir.getCanonicalFile();
        }
        catch (IOException ioe) {
            Log.error(Utils.class, "getLibDir() error: ", ioe);
        }
        return libDir;
    }

    private static File getBGRootDir() {
        // Returns the controller's root folder, canonical when possible, otherwise the plain path
        // after logging.
        File bgRootDir = new File(BridgeGateController.getRootDir());
        try {
            bgRootDir = bgRootDir.getCanonicalFile();
        }
        catch (IOException ioe) {
            Log.error(Utils.class, "getBGRootDir() error: ", ioe);
        }
        return bgRootDir;
    }

    private static String getWorkbenchClasspath() {
        // Builds a ";"-separated classpath in three parts. First come the existing entries of the
        // "classpath" key in the workbench resource bundle, then any other jars in lib not already
        // listed or ignored, then the root's conf and lib folders. Example, run from the root: a
        // property "lib/a.jar:lib/b.jar" with a.jar, b.jar, c.jar and updater.jar in lib gives
        // ".../a.jar;.../b.jar;.../c.jar;<root>/conf;<root>/lib".
        ResourceBundle workbenchProperties = ResourceBundle.getBundle("com.norsalor.bridgegate.gui.workbench", Locale.ROOT);
        File libDir = getLibDir();

        // updater.jar is never added from the lib scan.
        List<String> ignore = ImmutableList.of("updater.jar");
        Set<File> ignoreFiles = new HashSet<File>();
        ignoreFiles.addAll(Collections2.filter(Collections2.transform(ignore, new CreateFileFunction(libDir)), fileExists));

        // The property is split on ":" and each entry is made canonical relative to the working
        // directory. An entry that cannot be resolved is printed and used as given, and missing
        // files are dropped.
        List<File> orderedFiles = ImmutableList.copyOf(Iterables.filter(Iterables.transform(TextUtil.split(workbenchProperties.getString("classpath"), ":"), new Function<String, File>() {
            @Override
            public File apply(String input) {
                try {
                    input = new File(input).getCanonicalPath();
                }
                catch (IOException ioe) {
                    System.out.println("<Utils> orderedFiles error: " + ioe.getMessage());
                }
                return new File(input);
            }
        }), fileExists));

        Predicate<File> addJarFilePredicate = new Predicate<File>() {
            @Override
            public boolean apply(File f) {
                // File equality compares paths, which is why both sides are canonical.
                return !orderedFiles.contains(f) && !ignoreFiles.contains(f);
            }
        };

        // The extra jars come in File.listFiles order.
        Iterable<File> otherJars = Iterables.filter(ImmutableList.copyOf(libDir.listFiles(jarFileFilter)), addJarFilePredicate);

        StringBuilder classpath = new StringBuilder(TextUtil.join(orderedFiles, ";"));

        // Append any jar files that were found but not included in the properties file
        for (File jarFile : otherJars) {
            classpath.append(";").append(jarFile.getPath());
        }

        // Always append the bridgegate root dir's conf and lib folders
        File bgRootDir = getBGRootDir();
        // The conf and lib folders are appended even when jars from lib already appear earlier.
        classpath.append(";" + bgRootDir + File.separator + "conf;" + bgRootDir + File.separator + "lib");

        return classpath.toString();
    }

    /**
     * Update the BridgeGate.ini file and, unless bgINIOnly is set, the Updater.ini file
     */
    public static void updateINIFile(final boolean bgINIOnly) {
        // Points the workbench INI file's Class Path at every jar in lib through a "*.jar"
        // wildcard. Unless bgINIOnly is set, it then rewrites three lines of ./Updater.ini. Paths
        // are relative to the working directory, and any failure in the second part is printed,
        // not thrown.
        File libDir = getLibDir();

        // update BridgeGate.ini file
        updateBridgeGateINI(libDir.getAbsolutePath() + File.separator + "*.jar");

        if (!bgINIOnly) {
            try {
                // update Updater.ini file
                FileUtil.copyFile("./Updater.ini", "./Updater_old.ini"); // create a backup copy.
                // A backup named Updater_old.ini is made first.
                File file = new File("./Updater.ini");
                BufferedReader in = new BufferedReader(new FileReader(file));
                StringBuffer buf = new StringBuffer();
                String str = "";
                getBGRootDir();
                // Each line is copied with a CRLF ending, except the three keys below, which are
                // replaced whole. Keys that are not present are not added.
                while ((str = in.readLine()) != null) {
                    if (str.startsWith("Virtual Machine Parameters="))
                        buf.append("Virtual Machine Parameters=-Djava.library.path=" + libDir.getCanonicalPath() + " -mx900m -ms40m -DBRIDGEGATE_ROOT=../\r\n");
                    else if (str.startsWith("Cmd=")) {
                        buf.append("Cmd=$CMD_LINE_ARGUMENTS$\r\n");
                    }
                    else if (str.startsWith("Class Path=")) {
                        // The updater's class path lists only updater.jar and swt.jar from lib,
                        // with a trailing ";".
                        buf.append("Class Path=" + libDir.getCanonicalPath() + File.separator + "updater.jar;" + libDir.getCanonicalPath() + File.separator + "swt.jar;" + "\r\n");
                    }
                    else
                        buf.append(str + "\r\n");
                }
                in.close();
                // The file is overwritten using the platform's default character set.
                BufferedWriter out = new BufferedWriter(new FileWriter(file));
                out.write(buf.toString());
                out.flush();
                out.close();

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


   public static void updateBridgeGateINI(String classPath) {
       // Backs up the workbench INI file, then rewrites it line by line with CRLF endings. Every
       // line that starts with "Class Path=" is replaced by the given class path, and other lines
       // are copied unchanged. No key is added if none exists, and errors are printed, not thrown.
       try {
           
           // INI = BGWorkbench.ini

           // copy INI to backup name
           FileUtil.copyFile("./BGWorkbench.ini", "./BGWorkbench_old.ini");
           
           File file = new File("./BGWorkbench.ini");

           BufferedReader in = new BufferedReader(new FileReader(file));

           StringBuffer buf = new StringBuffer();
           String str = "";

           while ((str = in.readLine()) != null) {
               if (str.startsWith("Class Path=")) { 
                   buf.append("Class Path=" + classPath + "\r\n");
               }
               else {
                   buf.append(str + "\r\n");
               }
           }
           
           in.close();
           BufferedWriter out = new BufferedWriter(new FileWriter(file));
           out.write(buf.toString());  // write to same INI, overwriting File's content 
           out.flush();
           out.close();

       } catch (Exception e) {
           e.printStackTrace();
       }
   }
   
	public static void cleanDirectories() {

		// Runs archive first, then temp. Each catches its own errors, so a failure in the first
		// does not stop the second.
		cleanDataArchiveDirectories();
		cleanDataTempDirectories();

	}

	/**
	 * Deletes the data archive directory if it lies below the directory we run from.
	 *
	 */
	public static void cleanDataArchiveDirectories () {
		 
		 try {
			 
			 System.out.println(Utils.class + " Starting cleanDataArchiveDirectories()" );
			// determing directory from which we're running; we want to make sure it
			// does not delete directories that don't belong to us
			String currentDir = System.getProperty("user.dir");			 		
			// When the working directory ends in "client", its parent is used as the base, so a
			// folder beside the client folder still counts as below the install.
			if (currentDir.endsWith("client")) {
				currentDir = FileUtil.getPathFromFileName(currentDir);
			}
			currentDir = FileUtil.makePathConsistant(currentDir);
			
			// Both paths go through makePathConsistant, so the prefix test compares strings in the
			// same format.
			String dataArchiveLocation = FileUtil.makePathConsistant(ClientController.getDataArchive());
			System.out.println(Utils.class + " currentDir=" + currentDir + " dataArchiveLocation=" + dataArchiveLocation );
			
			// make sure path starts with our current directory
			if (dataArchiveLocation.startsWith(currentDir)) {
				
				// make sure it exists
				File dataArchiveDirectory = new File(dataArchiveLocation);
				// deleteDirectory removes the folder and everything under it.
				if (dataArchiveDirectory != null && dataArchiveDirectory.exists()) {
					// this is our archive directory, so let's delete it
					try {
						// delete it with all its contents
						System.out.println(Utils.class + " Calling FileUtils.deleteDirectory(" + dataArchiveDirectory + ")" );
						FileUtils.deleteDirectory(dataArchiveDirectory); 
					} catch (Exception e) {
						 System.out.println(Utils.class + " cleanDataArchiveDirectories() Error! " + e.getMessage() );
					}
				}
			}
					
		 } catch (Exception e) {
			 System.out.println(Utils.class + " cleanDataArchiveDirectories() Error! " + e.getMessage() );

		 }
	 }
	
	/**
	 * Deletes the data temp directory if it lies below the directory we run from.
	 *
	 */
	public static void cleanDataTempDirectories () {
		 
		 try {
			 
			 System.out.println(Utils.class + " Starting cleanDataTempDirectories()" );
			// determing directory from which we're running; we want to make sure it
			// does not delete directories that don't belong to us
			String currentDir = System.getProperty("user.dir");			 		
			// Same base rule as cleanDataArchiveDirectories.
			if (currentDir.endsWith("client")) {
				currentDir = FileUtil.getPathFromFileName(currentDir);
			}
			currentDir = FileUtil.makePathConsistant(currentDir);
			
			String dataTempLocation = FileUtil.makePathConsistant(ClientController.getDataArchive());
			System.out.println(Utils.class + " currentDir=" + currentDir + " dataTempLocation=" + dataTempLocation );
			
			// make sure path starts with our current directory
			if (dataTempLocation.startsWith(currentDir)) {
				
				// make sure it exists
				File dataTempDirectory = new File(dataTempLocation);
				// The folder and all its contents are removed; errors are only printed.
				if (dataTempDirectory != null && dataTempDirectory.exists()) {
					// this is our archive directory, so let's delete it
					try {
						// delete it with all its contents
						System.out.println(Utils.class + " Calling FileUtils.deleteDirectory(" + dataTempDirectory + ")" );
						FileUtils.deleteDirectory(dataTempDirectory); 
					} catch (Exception e) {
						 System.out.println(Utils.class + " cleanDataTempDirectories() Error! " + e.getMessage() );
					}
				}
			}
					
		 } catch (Exception e) {
			 System.out.println(Utils.class + " cleanDataTempDirectories() Error! " + e.getMessage() );

		 }
	 }

	 
	 public static void cleanDataFormatDirectories () {
		 
		 // Looks for the conf folder next to the working directory. When it is missing and the
		 // working directory ends in "client", conf under the parent is used instead.
		 String confDir = ".." + File.separator + "conf";
		 File confDirectory = new File(confDir);
		 
		 if (confDirectory != null && !confDirectory.exists()) {
			 // determing directory from which we're running; we want to make sure it
			 // does not delete directories that don't belong to us
			 String currentDir = System.getProperty("user.dir");			 		
			 if (currentDir.endsWith("client")) {
				 currentDir = FileUtil.getPathFromFileName(currentDir);
				 confDir = currentDir + File.separator + "conf";
				 confDirectory = new File(confDir);
             }
		 }
		 
		 if (confDirectory != null && confDirectory.exists()) {
			 
			 String fromLocation = confDir + File.separator + "data_formats" + File.separator + "NCPDP" + File.separator + "10.3";

			 File fromDir = new File(fromLocation);
			 
			 // this directory needs to be eliminated
			 if ( fromDir != null && fromDir.exists() && fromDir.isDirectory()) {
				 
				 try {
					 // File.delete removes a directory only when it is empty, and its false result
					 // is ignored. A folder that still holds files therefore stays in place
					 // without an error.
					 fromDir.delete();
				 } catch (Exception e) {
					 Log.info(Utils.class," cleanDataFormatDirectories() Error!");
				 }
			 }
		 }
		 
	 }

    public static String setAdvancedPropertiesButtonText(HashMap fieldMap) {

        // Any of the listed settings makes the label end with "(SET)". SUBSTRING counts as soon as
        // the key exists, even with an empty value; the other keys need non-empty text.
        if (fieldMap.get("SUBSTRING") != null) {
            return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
        } else if (fieldMap.get("REPLACE") != null && fieldMap.get("REPLACE").toString().length() > 0) {
            return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
        } else if (fieldMap.get("MASK") != null && fieldMap.get("MASK").toString().length() > 0) {
            return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
        } else if (fieldMap.get("FUNCTION") != null && fieldMap.get("FUNCTION").toString().length() > 0) {
            return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
        } else if (fieldMap.get("FILETIME_FILTER") != null && fieldMap.get("FILETIME_FILTER").toString().length() > 0) {
        	 return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
        } else if (fieldMap.get("FILETIME_FILTER_MAX") != null && fieldMap.get("FILETIME_FILTER_MAX").toString().length() > 0) {
       	 return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
       } else if (fieldMap.get("SORT_BY") != null &&  fieldMap.get("SORT_BY").toString().length() > 0) {
        	return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
        } else if (fieldMap.get("SORT_ORDER") != null && fieldMap.get("SORT_ORDER").toString().length() > 0) {
        	return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
       } else if (fieldMap.get("FILE_FILTER_PLUGIN") != null && fieldMap.get("FILE_FILTER_PLUGIN").toString().length() > 0) {
       	 return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
      } 

        return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES");

    }

    public static String createNewItemName(String proposedName, TreeItem[] siblings) {

        // Returns proposedName unchanged if no sibling has that text ignoring case. Otherwise it
        // bumps a numeric suffix of up to two digits and tries again recursively. Example:
        // siblings "Item" and "Item1" turn "Item" into "Item1" and then into "Item2"; "Map09"
        // becomes "Map10".
        String retVal = proposedName;

        for (int i = 0; i < siblings.length; i++) {

            TreeItem child = siblings[i];

            if (child.getText().equalsIgnoreCase(proposedName)) {
                // A collision requires a name of at least two characters, or substring throws.
                String test = proposedName.substring(proposedName.length() - 2);
                int suffixNumber = 0;
                try {
                    suffixNumber = Integer.parseInt(test);
                    // it ends with numbers
                    proposedName = proposedName.substring(0, proposedName.length() - 2);
                    suffixNumber = suffixNumber + 1;
                    proposedName = proposedName + suffixNumber;
                } catch (NumberFormatException e) {
                    // does not end with double digit
                    try {
                        // Falls back to a one-digit suffix. Only the last two characters are ever
                        // read, so "Map100" reads "00" and becomes "Map1" + 1 = "Map11".
                        test = test.substring(1);
                        suffixNumber = Integer.parseInt(test);
                        // it ends with number
                        proposedName = proposedName.substring(0, proposedName.length() - 1);
                        suffixNumber = suffixNumber + 1;
                        proposedName = proposedName + suffixNumber;
                    } catch (NumberFormatException e1) {
                        // no numeric suffix, so start at 1
                        proposedName = proposedName + "1";
                    }

                }

                // The new candidate is checked against all siblings again from the start.
                return createNewItemName(proposedName, siblings);
            }
        }

        return retVal;
    }

    /**
     * This is KeyListener for verifying that the contents of a text field
     * represents an integer.
     * 
     * @param event
     */
    public static void checkInteger(KeyEvent event) {
        // Vetoes any key that is not a digit, a left or right arrow, Home, End, Delete or
        // Backspace. Key combinations such as Ctrl+V carry a non-digit character and are vetoed
        // too, and a minus sign is not allowed.
        if (!Character.isDigit(event.character) && (event.keyCode != SWT.ARROW_LEFT) && (event.keyCode != SWT.ARROW_RIGHT) && (event.keyCode != SWT.HOME)
                && (event.keyCode != SWT.END) && event.keyCode != SWT.DEL && event.keyCode != SWT.BS) {
            event.doit = false;
        } else {
            event.doit = true;
        }
    }

    /**
     * This is KeyListener for verifying that the contents of a text field
     * represents a real number.
     * 
     * @param event
     */
    public static void checkDouble(KeyEvent event) {
        // Like checkInteger, but also lets through the keypad decimal, "." without modifier keys,
        // and "-". Several dots or a minus in the middle are not prevented.
        if (!Character.isDigit(event.character) && (event.keyCode != SWT.ARROW_LEFT) && (event.keyCode != SWT.ARROW_RIGHT) && (event.keyCode != SWT.HOME)
                && (event.keyCode != SWT.END) && (event.keyCode != SWT.DEL) && (event.keyCode != SWT.BS) && (event.keyCode != SWT.KEYPAD_DECIMAL)
                && ((event.keyCode != '.') || event.stateMask != 0) && (event.keyCode != '-')) {
            event.doit = false;
        } else {
            event.doit = true;
        }
    }

    /**
     * This utility method checks whether the string contains any characters
     * that are illegal for file names or would allow wildcards.
     * 
     * @param varString
     * @return true if one of those characters is found
     */
    public static boolean containsWildcard(String varString) {

        // Null gives false. ":" counts too, so a path with a drive letter such as "C:\data"
        // returns true.
        if (varString == null) {
            return false;
        }

        String[] wildcards = { "*", "?", ":" };
        for (int i = 0; i < wildcards.length; i++) {
            if (varString.indexOf(wildcards[i]) != -1) {
                return true;
            }
        }
        return false;
    }

    public static void ignoreMouseWheel(KeyEvent event) {
        // Vetoes the six listed navigation keys and leaves every other key untouched.
        if ((event.keyCode == SWT.ARROW_UP) || (event.keyCode == SWT.ARROW_DOWN) || (event.keyCode == SWT.HOME) || (event.keyCode == SWT.END)
                || (event.keyCode == SWT.PAGE_UP) || (event.keyCode == SWT.PAGE_DOWN)) {
            event.doit = false;
        }
    }

    /**
     * This formats the text for delimiter buttons. It is passed the
     * <code>String</code> representation of the delimiter and must return the
     * text for the button.
     * 
     * @param delim
     *            <code>String</code> representing delimiter.
     */
    public static String populateDelimiterButton(String delim) {

        String retVal = "";

        // Line-break delimiters show as CR, LF or CRLF, whether given as names or as the
        // characters. This check comes first, so "\r\n" never reaches the two-character branch.
        if ("CR".equals(delim) || "\r".equals(delim)) {
            return "CR";
        } else if ("LF".equals(delim) || "\n".equals(delim)) {
            return "LF";
        } else if (("CRLF".equals(delim)) || ("\r\n".equals(delim))) {
            return "CRLF";
        }

        // Null or empty shows the localized no-delimiter text.
        if (delim == null || delim.length() == 0) {
            retVal = LocalizedText.getLocalizedString("TXT_NO_DELIM_CHOSEN");
        } else if (delim.length() == 1) {
            // A single "&" is doubled so the SWT button shows a literal ampersand instead of
            // marking a mnemonic. The code printed beside it is still 38.
            if (delim.equals("&")) {
                delim = "&&";
            }
            // A single character shows its code and the character; for example, "|" becomes
            // "<BTN_ASCII> 124 (|)" and a NUL shows as "0 (0)". Two characters in the US locale
            // show both codes, so ",;" gives "44 (,) ... 59 (;)". Anything else is shown as text.
            retVal = LocalizedText.getLocalizedString("BTN_ASCII") + " " + (int) delim.charAt(0) + " ("
                    + ((delim.charAt(0) == '\0') ? (Integer.valueOf(0)) : (delim)) + ")";
        } else if (delim.length() == 2 && Locale.getDefault().equals(Locale.US)) {
            // write out each ASCII code for US locale

            retVal = LocalizedText.getLocalizedString("BTN_ASCII") + " " + (int) delim.charAt(0) + " ("
                    + ((delim.charAt(0) == '\0') ? (Integer.valueOf(0)) : (delim.substring(0, 1))) + ") "
                    + LocalizedText.getLocalizedString("BTN_ASCII") + " " + (int) delim.charAt(1) + " ("
                    + ((delim.charAt(1) == '\0') ? (Integer.valueOf(0)) : (delim.substring(1, 2))) + ")";

        } else {
            // longer delimiters are shown as text, with CRLF spelled out

            if (delim.contains("\r\n")) {
                delim = GeneralUtil.replace(delim, "\r\n", "CRLF");
            }
            retVal = delim;
        }

        return retVal;
    }

    public static TreeItem getTreeItem(TreeItem[] items, String parentString, String itemString) {

        // Finds the item whose own text equals itemString and whose direct parent's text equals
        // parentString, both compared exactly. Descendants are checked before the item itself, so
        // the deepest match in the first matching branch is returned. Top-level items never match,
        // since they have no parent item.
        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];

            TreeItem subItem = getTreeItem(item.getItems(), parentString, itemString);
            if (subItem != null) {
                return subItem;
            }

            if (item.getParentItem() != null) {
                if (parentString.equals(items[i].getParentItem().getText()) && itemString.equals(items[i].getText())) {
                    return items[i];
                }
            }
        }

        return null;
    }

    /**
     * This examines an ancestor lineage for a <code>TreeItem</code> to
     * determine whether it is contained within a <code>Record</code>.
     * 
     * @param item
     * @return true if the item or one of its ancestors holds a Record
     */
    public static boolean belongsToRecord(TreeItem item) {

        // True when the item or any ancestor holds a Record.
        if (item.getData() instanceof com.norsalor.bridgegate.Record) {
            return true;
        }

        while (item.getParentItem() != null) {
            item = item.getParentItem();
            if (item.getData() instanceof com.norsalor.bridgegate.Record) {
                return true;
            }
        }

        return false;
    }

    /**
     * This examines ancestory to determine whether a <code>TreeItem</code>
     * belongs to a <code>FieldGroup</code>.
     * 
     * @param item
     * @return true if the item or one of its ancestors holds a FieldGroup
     */
    public static boolean belongsToFieldGroup(TreeItem item) {
        // True when the item or any ancestor holds a FieldGroup.
        if (item.getData() instanceof FieldGroup) {
            return true;
        }

        while (item.getParentItem() != null) {
            item = item.getParentItem();

            if (item.getData() instanceof FieldGroup) {
                return true;
            }
        }

        return false;
    }

    public static int getFieldGroupCountForLineage(TreeItem item) {

        // Counts the FieldGroup and FieldGroupLoop holders from the item up to its root. Each
        // instanceof test adds one on its own, so data matching both types adds two.
        int count = 0;

        if (item.getData() instanceof FieldGroup) {
            count++;
        }

        if (item.getData() instanceof FieldGroupLoop) {
            count++;
        }

        while (item.getParentItem() != null) {
            item = item.getParentItem();

            if (item.getData() instanceof FieldGroup) {
                count++;
            }

            if (item.getData() instanceof FieldGroupLoop) {
                count++;
            }
        }

        return count;
    }

    public static boolean isInsertRecordPermission(TreeItem item) {

        boolean insertRecord = true;

        // Insertion is barred anywhere under a field group or field group loop, except on an item
        // that is itself the only one in its lineage. Example: a top-level FieldGroup gives count
        // 1 and true. A Field inside it also gives count 1 but false, since the Field itself is
        // not a group.
        if (Utils.getFieldGroupCountForLineage(item) > 0) {
            insertRecord = false;
        }
        if (item.getData() instanceof FieldGroupLoop) {
            if (Utils.getFieldGroupCountForLineage(item) == 1) {
                insertRecord = true;
            }
        } else if (item.getData() instanceof FieldGroup) {
            if (Utils.getFieldGroupCountForLineage(item) == 1) {
                insertRecord = true;
            }
        }

        return insertRecord;
    }

    public static int getFieldGroupCountForChildren(TreeItem item) {

        // Counts FieldGroup and FieldGroupLoop holders in the item and its whole subtree. A child
        // with children is counted by the recursive call on it, and a leaf child directly, so each
        // node is counted once.
        int count = 0;

        if (item.getData() instanceof FieldGroup) {
            count++;
        }

        if (item.getData() instanceof FieldGroupLoop) {
            count++;
        }

        for (int i = 0; i < item.getItems().length; i++) {
            TreeItem childItem = item.getItems()[i];

            if (childItem.getItemCount() > 0) {
                count = count + getFieldGroupCountForChildren(childItem);
            } else {

                if (childItem.getData() instanceof FieldGroup) {
                    count++;
                }

                if (childItem.getData() instanceof FieldGroupLoop) {
                    count++;
                }
            }

        }

        return count;
    }

    public static int getFieldGroupCountForLineage(TreeItemHolder item) {
        // Same count as the TreeItem version, walking TreeItemHolder parents.
        int count = 0;

        if (item.getData() instanceof FieldGroup) {
            count++;
        }

        if (item.getData() instanceof FieldGroupLoop) {
            count++;
        }

        while (item.getParent() != null) {
            item = item.getParent();

            if (item.getData() instanceof FieldGroup) {
                count++;
            }

            if (item.getData() instanceof FieldGroupLoop) {
                count++;
            }
        }

        return count;

    }

    public static int getFieldGroupCountForChildren(TreeItemHolder item) {
        // Same subtree count as the TreeItem version, over TreeItemHolder children.
        int count = 0;

        if (item.getData() instanceof FieldGroup) {
            count++;
        }

        if (item.getData() instanceof FieldGroupLoop) {
            count++;
        }

        for (int i = 0; i < item.getItemCount(); i++) {
            TreeItemHolder childItem = item.getChildAt(i);

            if (childItem.getItemCount() > 0) {
                count = count + getFieldGroupCountForChildren(childItem);
            } else {

                if (childItem.getData() instanceof FieldGroup) {
                    count++;
                }

                if (childItem.getData() instanceof FieldGroupLoop) {
                    count++;
                }
            }

        }

        return count;
    }

    public static int getLoopCountForChildren(TreeItem item) {

        // Counts Loop holders in the item and its subtree, leaving out FieldGroupLoop instances.
        int count = 0;

        if (item.getData() instanceof Loop && !(item.getData() instanceof FieldGroupLoop)) {
            count++;
        }

        for (int i = 0; i < item.getItemCount(); i++) {
            TreeItem childItem = item.getItem(i);

            if (childItem.getItemCount() > 0) {
                count = count + getLoopCountForChildren(childItem);
            } else {

                if (childItem.getData() instanceof Loop && !(childItem.getData() instanceof FieldGroupLoop)) {
                    count++;
                }
            }

        }

        return count;

    }

    public static int getLoopCountForChildren(TreeItemHolder itemHolder) {

        // TreeItemHolder version of the loop count, with the same exclusion.
        int count = 0;

        if (itemHolder.getData() instanceof Loop && !(itemHolder.getData() instanceof FieldGroupLoop)) {
            count++;
        }

        for (int i = 0; i < itemHolder.getItemCount(); i++) {
            TreeItemHolder childItem = itemHolder.getChildAt(i);

            if (childItem.getItemCount() > 0) {
                count = count + getLoopCountForChildren(childItem);
            } else {

                if (childItem.getData() instanceof Loop && !(childItem.getData() instanceof FieldGroupLoop)) {
                    count++;
                }
            }

        }

        return count;

    }

    public static boolean belongsToFieldGroupLoop(TreeItem item) {

        // True when the item or any ancestor holds a FieldGroupLoop.
        if (item.getData() instanceof FieldGroupLoop) {
            return true;
        }

        while (item.getParentItem() != null) {
            item = item.getParentItem();

            if (item.getData() instanceof FieldGroupLoop) {
                return true;
            }

        }

        return false;
    }

    public static boolean belongsToLoop(TreeItem item) {
        // True when the item or any ancestor holds any Loop; unlike getLoopCountForChildren,
        // nothing is excluded.
        if (item.getData() instanceof Loop) {
            return true;
        }

        while (item.getParentItem() != null) {
            item = item.getParentItem();

            if (item.getData() instanceof Loop) {
                return true;
            }

        }

        return false;
    }

    // ############################################################################
    // METHODS BELOW FOR RETRIEVING UNSAVED CHANGES
    // ############################################################################

    public static HashMap getUnsavedChanges() {

        // In the returned map, workflows and schedules map to themselves, while templates map from
        // their cache key to their maintenance object. An empty map means no cached object differs
        // from its original.
        HashMap retVal = new HashMap();

        // restore the selected inbound template object
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        // The current screen first rebuilds its edited object from the widgets, so unsaved edits
        // take part in the comparison. Inbound and outbound screens do so only when a template is
        // selected, and a schedule screen does nothing.
        if (currentSash instanceof InboundSash) {
            InboundTemplateMaintenance itMaint =
                (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
            if (itMaint != null) {
                itMaint = InboundController.reconstructInboundTemplateMaintenance();
                Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", itMaint);
            }
        } else if (currentSash instanceof OutboundSash) {
            OutboundTemplateMaintenance otMaint =
                (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
            if (otMaint != null) {
                otMaint = OutboundController.reconstructOutboundTemplateMaintenance();
                Session.setAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE", otMaint);
            }
        } else if (currentSash instanceof WorkflowSash) {
            // workflow
            WorkflowController.reconstructWorkflowTemplateMaintenance();
        } else if (currentSash instanceof ScheduleSash) {
            // schedule
        }

        // compare each cached object in Session.saveCache against its original to find
        // the ones with unsaved changes
        HashMap saveCache = Session.saveCache;
        // first workflows
        if (saveCache.get("WORKFLOWS") != null) {
            // Workflow originals are keyed by the Workflow object, schedule originals by the key
            // string, and template originals by the same key as the live map.
            HashMap workflows = (HashMap) saveCache.get("WORKFLOWS");
            HashMap wfTemplatesOriginal = (HashMap) saveCache.get("WORKFLOWS_ORIGINAL");
            Iterator it2 = workflows.values().iterator();
            while (it2.hasNext()) {
                Workflow workflow = (Workflow) it2.next();
                WorkFlowTemplateMaintenance wfMaint = new WorkFlowTemplateMaintenance();
                // A new maintenance object is made for each workflow. The string saveWorkflow
                // returns with the false flag is what gets compared with the original.
                String xmlAfter = wfMaint.saveWorkflow(workflow.getWfGroup(), workflow, false);
                String xmlBefore = (String) wfTemplatesOriginal.get(workflow);
                // A missing original is null, which never equals the returned text, so the object
                // is reported as changed.
                if (xmlAfter.equals(xmlBefore))
                    continue;
                retVal.put(workflow, workflow);
            }
        }
        // schedules
        if (saveCache.get("SCHEDULES") != null) {
            HashMap schedules = (HashMap) saveCache.get("SCHEDULES");
            HashMap schTemplatesOriginal = (HashMap) saveCache.get("SCHEDULES_ORIGINAL");
            Iterator it2 = schedules.values().iterator();
            while (it2.hasNext()) {
                Schedule schedule = (Schedule) it2.next();
                String xmlAfter = ScheduleTemplateMaintenance.saveSchedule(schedule, false);
                String xmlBefore = (String) schTemplatesOriginal.get(schedule.getKey().getKeyString());
                if (xmlAfter.equals(xmlBefore))
                    continue;
                retVal.put(schedule, schedule);
            }
        }
        // in-bound templates
        if (saveCache.get("INBOUND_TEMPLATES") != null) {
            HashMap inboundTemplates = (HashMap) saveCache.get("INBOUND_TEMPLATES");
            HashMap inboundTemplatesOriginal = (HashMap) saveCache.get("INBOUND_TEMPLATES_ORIGINAL");
            Iterator it2 = inboundTemplates.keySet().iterator();
            while (it2.hasNext()) {
                String key = (String) it2.next();
                InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) inboundTemplates.get(key);
                String xmlAfter = itMaint.saveTemplate(false);
                String xmlBefore = (String) inboundTemplatesOriginal.get(key);
                if (xmlAfter.equals(xmlBefore))
                    continue;
                retVal.put(key, itMaint);
            }
        }
        // outbound templates
        if (saveCache.get("OUTBOUND_TEMPLATES") != null) {
            HashMap outboundTemplates = (HashMap) saveCache.get("OUTBOUND_TEMPLATES");
            HashMap outboundTemplatesOriginal = (HashMap) saveCache.get("OUTBOUND_TEMPLATES_ORIGINAL");
            Iterator it2 = outboundTemplates.keySet().iterator();
            while (it2.hasNext()) {
                String key = (String) it2.next();
                OutboundTemplate outboundTemplate = (OutboundTemplate) outboundTemplates.get(key);
                OutboundTemplateMaintenance otMaint = outboundTemplate.getOutboundTemplateMaintenance();
                String xmlAfter = otMaint.saveTemplate(false);
                String xmlBefore = (String) outboundTemplatesOriginal.get(key);
                if (xmlAfter.equals(xmlBefore))
                    continue;
                retVal.put(key, otMaint);
            }
        }

        return retVal;
    }

    // ############################################################################
    // BEGIN HELPER FOR POPULATION OF EDI/HL7 VERSIONS FOR TRANSFORMATIONS
    // ############################################################################
    @SuppressWarnings("unchecked")
    public static ArrayList retrieveDataTypeVersions(String dataType) throws Exception {
        // EDI releases are sorted in place by the releaseParentDir bean property and then by
        // releaseVersion, both read by reflection, so both properties must exist on the release
        // objects. HL7 releases keep the factory's order, and any other data type returns null.
        if ("EDI".equals(dataType)) {
            IDocRepFactory df = DocRepFactory.getEdiFactory();
            ArrayList releases = (ArrayList) df.getReleases();
            ComparatorChain compChain = new ComparatorChain();
            compChain.addComparator(new BeanComparator("releaseParentDir"));
            compChain.addComparator(new BeanComparator("releaseVersion"));
            Collections.sort(releases,compChain);
            return releases;
        } else if ("HL7".equals(dataType)) {
            IDocRepFactory df = DocRepFactory.getHl7Factory();
            return (ArrayList) df.getReleases();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static ArrayList retrieveHL7Segment(String HL7Version, String structureId) throws Exception {
        // Not cached: every call goes to the repository again.
        IDocRepFactory df = DocRepFactory.getHl7Factory();
        // A factory that returns another accessor type fails here with ClassCastException.
        HL7DocRepAccessor dr = (HL7DocRepAccessor) df.getDocRepository(HL7Version);
        return (ArrayList) dr.getMessageStructure(structureId);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList retrieveHL7Segments(String HL7Version) throws Exception {
        // Lists the version's segments without groups, fetched afresh on each call.
        IDocRepFactory df = DocRepFactory.getHl7Factory();
        HL7DocRepAccessor dr = (HL7DocRepAccessor) df.getDocRepository(HL7Version);
        return (ArrayList) dr.getAllAvailSegmentsNoGroups();
    }

    static private List<HL7DataTypes> retrieveHL7DataTypesLoad(String HL7Version) throws Exception{
        // Loader for the HL7DataTypes cache, called only when a version is not yet cached.
        IDocRepFactory df = DocRepFactory.getHl7Factory();
        HL7DocRepAccessor dr = (HL7DocRepAccessor) df.getDocRepository(HL7Version);
        return dr.getDataTypes();
    }
    
    @SuppressWarnings("unchecked")
    public static List<HL7DataTypes> retrieveHL7DataTypes(String HL7Version) throws Exception{
       
        // Goes through the cache field of the same name, so the first call for a version loads it.
        // A loader failure comes out wrapped by the cache and is not stored.
        return HL7DataTypes.get(HL7Version);
    }

    // ############################################################################
    // BEGIN CLEAR ADAPTOR VALUE HELPERS
    // ############################################################################
    public static void clearFTPAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Removes keys from the map in place; removing an absent key does nothing. Connection,
        // account, credential, location and key settings always go. isSendDataScreen decides
        // whether the file mask and decompression folder go, or the create-directories flag, file
        // name and zip entry name.
        adapterAttributeMap.remove("CONNECTIONSTRING");
        adapterAttributeMap.remove("ACCOUNT");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");
        adapterAttributeMap.remove("FILE_LOCATION");
        adapterAttributeMap.remove("KEY_PASSWORD");
        adapterAttributeMap.remove("KEY");

        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("FILENAMEMASK");
            adapterAttributeMap.remove("DECOMPRESSION_DIRECTORY");
        } else {
            adapterAttributeMap.remove("CREATE_DIRS");
            adapterAttributeMap.remove("FILENAME");
            adapterAttributeMap.remove("FILE_NAME_WITHIN_ZIP");
        }
    }

    public static void clearAS2AttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // All fifteen AS2 settings go, whatever isSendDataScreen says.
        adapterAttributeMap.remove("AS2_ID");
        adapterAttributeMap.remove("NAME");
        adapterAttributeMap.remove("X509_ALIAS_SIGNING");
        adapterAttributeMap.remove("X509_ALIAS_ENCRYPTION");
        adapterAttributeMap.remove("X509_ALIAS_HTTPS");
        adapterAttributeMap.remove("EMAIL");
        adapterAttributeMap.remove("AS2_URL");
        adapterAttributeMap.remove("AS2_TRANSPORT");
        adapterAttributeMap.remove("AS2_SECURITY");
        adapterAttributeMap.remove("AS2_ENC_ALG");
        adapterAttributeMap.remove("AS2_SIG_ALG");
        adapterAttributeMap.remove("AS2_COMPRESSION");
        adapterAttributeMap.remove("AS2_MDN_TRANSPORT");
        adapterAttributeMap.remove("AS2_MDN_URL");
        adapterAttributeMap.remove("AS2_MDN_SECURITY");
    }

    public static void clearBridgeGateFTPAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Account, partner, location and zip always go. Mask, SSH, delete and decompression
        // settings go only when isSendDataScreen is false, and the file names only when it is
        // true.
        adapterAttributeMap.remove("ACCOUNT");
        adapterAttributeMap.remove("TRADING_PARTNER_NAME");
        adapterAttributeMap.remove("FILE_LOCATION");
        adapterAttributeMap.remove("ZIP");

        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("FILENAMEMASK");
            adapterAttributeMap.remove("SSH");
            adapterAttributeMap.remove("DELETE");
            adapterAttributeMap.remove("DECOMPRESSION_DIRECTORY");
        } else {
            adapterAttributeMap.remove("FILENAME");
            adapterAttributeMap.remove("FILE_NAME_WITHIN_ZIP");
        }
    }

    public static void clearBridgeGateHTTPAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Removes keys only when isSendDataScreen is false; on the send screen the map is left as
        // it is.
        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("ZIP");
            adapterAttributeMap.remove("DECOMPRESSION_DIRECTORY");
            adapterAttributeMap.remove("BTN_SEND_SYNC_RESPONSE");
            adapterAttributeMap.remove("AUTHENTICATE");
            adapterAttributeMap.remove("REC_POST_DATA");
        }
    }

    public static void clearBridgeGateJMSAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Removes the destination type and the queue or topic name, regardless of the flag.
        adapterAttributeMap.remove("DESTINATION_TYPE");
        adapterAttributeMap.remove("QUEUE_OR_TOPIC_NAME");
    }

    public static void clearBridgeGateSocketAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Removes keys only when isSendDataScreen is false; on the send screen nothing is removed.
        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("PORT");
            adapterAttributeMap.remove("TIMEOUT");
            adapterAttributeMap.remove("KEEP_ALIVE");
            adapterAttributeMap.remove("ZIP");
            adapterAttributeMap.remove("SSL");
            adapterAttributeMap.remove("DECOMPRESSION_DIRECTORY");
        }
    }

    public static void clearCommandPromptAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Command, arguments, file name, zip, stream arguments and script always go. The flag adds
        // either the decompression folder or the zip entry name and stream data.
        adapterAttributeMap.remove("CMD");
        adapterAttributeMap.remove("CMD_ARGS");
        adapterAttributeMap.remove("FILENAME");
        adapterAttributeMap.remove("ZIP");
        adapterAttributeMap.remove("STREAM_ARGS");
        adapterAttributeMap.remove("SCRIPT");

        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("DECOMPRESSION_DIRECTORY");
        } else {
            adapterAttributeMap.remove("FILE_NAME_WITHIN_ZIP");
            adapterAttributeMap.remove("STREAM_DATA");
            adapterAttributeMap.remove("FILENAME");
        }
    }

    public static void clearDatabaseAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Database type, URL and credentials always go. Transaction type and write threads go only
        // when isSendDataScreen is true.
        adapterAttributeMap.remove("DATABASE_TYPE");
        adapterAttributeMap.remove("JDBCURL");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");

        if (isSendDataScreen) {
            adapterAttributeMap.remove("TRANSACTION_TYPE");
            adapterAttributeMap.remove("DB_WRITE_THREADS");
        }
    }

    public static void clearBridgeGateMSMQAttributeValues(HashMap adapterAttributeMap, boolean isSendDataScreen) {
        // Queue name and credentials go regardless of the flag.
        adapterAttributeMap.remove("QUEUE_NAME");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");
    }

    public static void clearDataStreamAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Only the send screen's call-workflow settings are removed; with isSendDataScreen false,
        // nothing changes.
        if (isSendDataScreen) {
            adapterAttributeMap.remove("CWF_ACCOUNT");
            adapterAttributeMap.remove("CWF_IGNORE_ERRORS");
            adapterAttributeMap.remove("CWF_MAX_CONCURRENT_THREADS");
            adapterAttributeMap.remove("CWF_RUN_CONCURRENT");
            adapterAttributeMap.remove("CWF_RUN_DISTRIBUTED");
            adapterAttributeMap.remove("CWF_WF_GROUP");
            adapterAttributeMap.remove("CWF_WORKFLOW");
            adapterAttributeMap.remove("USE_CALL_WF_FOR_DATASTREAM");
        }
    }

    public static void clearEmailAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Connection, security, credential, zip and authentication settings always go. The flag
        // chooses between the receiving settings and the addressing, subject and attachment
        // settings.
        adapterAttributeMap.remove("CONNECTIONSTRING");
        adapterAttributeMap.remove("SSL");
        adapterAttributeMap.remove("TLS");
        adapterAttributeMap.remove("PASSWORD");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("ZIP");
        adapterAttributeMap.remove("REQUIRES_AUTHENTICATION");

        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("PORT");
            adapterAttributeMap.remove("MAIL_TYPE");
            adapterAttributeMap.remove("GET_EMAIL_TYPE");
            adapterAttributeMap.remove("AFTER_READ_ACTION");
            adapterAttributeMap.remove("READ_FROM_ATTACHMENT");
            adapterAttributeMap.remove("DECOMPRESSION_DIRECTORY");
        } else {
            adapterAttributeMap.remove("TO_EMAIL");
            adapterAttributeMap.remove("FROM_EMAIL");
            adapterAttributeMap.remove("CC_EMAIL");
            adapterAttributeMap.remove("BCC_EMAIL");
            adapterAttributeMap.remove("SUBJECT");
            adapterAttributeMap.remove("OUTPUT_AS_ATTACHMENT");
            adapterAttributeMap.remove("HTML_CONTENT");
            adapterAttributeMap.remove("FILENAME");
            adapterAttributeMap.remove("FILE_NAME_WITHIN_ZIP");
        }
    }

    public static void clearFileAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Location, name, append and zip always go. isSendDataScreen false also removes the mask,
        // delete and both decompression keys, while true removes the zip entry name.
        adapterAttributeMap.remove("FILE_LOCATION");
        adapterAttributeMap.remove("FILENAME");
        adapterAttributeMap.remove("APPEND_FILE");
        adapterAttributeMap.remove("ZIP");

        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("FILENAMEMASK");
            adapterAttributeMap.remove("DELETE");
            adapterAttributeMap.remove("SPECIFY_DECOMPRESSION_DIRECTORY");
            adapterAttributeMap.remove("DECOMPRESSION_DIRECTORY");
        } else {
            adapterAttributeMap.remove("FILE_NAME_WITHIN_ZIP");
        }
    }

    public static void clearHttpAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Connection, zip, URL encoding and host verification go first, then the flag's own set,
        // then the key alias and credentials.
        adapterAttributeMap.remove("CONNECTIONSTRING");
        adapterAttributeMap.remove("ZIP");
        adapterAttributeMap.remove("URLENCODE");
        adapterAttributeMap.remove("FORCE_HOST_VERIFICATION");

        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("TXT_REMOTE");
            adapterAttributeMap.remove("TYPE");
            adapterAttributeMap.remove("DECOMPRESSION_DIRECTORY");
        } else {
            adapterAttributeMap.remove("REQUEST_TYPE");
            adapterAttributeMap.remove("CONTENT_TYPE");
            adapterAttributeMap.remove("SOAP_ACTION");
            adapterAttributeMap.remove("FILE_NAME_WITHIN_ZIP");
        }

        adapterAttributeMap.remove("KEY_ALIAS");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");
    }

    public static void clearJMSAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Connection factory, context, destination and credential settings go, regardless of the
        // flag.
        adapterAttributeMap.remove("CONNECTIONFACTORYNAME");
        adapterAttributeMap.remove("CTX_FACTORY");
        adapterAttributeMap.remove("INIT_URL");
        adapterAttributeMap.remove("DESTINATION_TYPE");
        adapterAttributeMap.remove("QUEUE_OR_TOPIC_NAME");
        adapterAttributeMap.remove("DURABLE_SUBSCRIPTION_CLIENT_ID");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");
    }

    public static void clearAzureAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        
        // Account, key, storage path, endpoint and timeout settings go, regardless of the flag.
        adapterAttributeMap.remove("AZURE_ACCOUNT_NAME");
        adapterAttributeMap.remove("AZURE_ACCOUNT_KEY");
        adapterAttributeMap.remove("AZURE_FILESYSTEM");
        adapterAttributeMap.remove("AZURE_DIRECTORY");
        adapterAttributeMap.remove("AZURE_SUBDIRECTORY");
        adapterAttributeMap.remove("AZURE_FILENAME");
        adapterAttributeMap.remove("AZURE_ENDPOINT_URL");
         adapterAttributeMap.remove("AZURE_ENDPOINT_LOCALE");
        adapterAttributeMap.remove("TIMEOUT");
    }

    public static void clearKafkaAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {

        // Servers, tenant and topic always go. The flag chooses between the serializer settings
        // and the deserializer, group, polling, commit, offset and timeout settings. The
        // authentication and SSL settings go in both cases.
        adapterAttributeMap.remove("BOOTSTRAP_SERVERS_CONFIG");
        adapterAttributeMap.remove("TENANT");
        adapterAttributeMap.remove("TOPIC_NAME");
        
        
        if (isSendDataScreen){
            adapterAttributeMap.remove("CLIENT_ID_CONFIG");
            adapterAttributeMap.remove("KEY_SERIALIZER_CLASS_CONFIG");
            adapterAttributeMap.remove("VALUE_SERIALIZER_CLASS_CONFIG");
        } else {
            adapterAttributeMap.remove("GROUP_ID_CONFIG");
            adapterAttributeMap.remove("KEY_DESERIALIZER_CLASS_CONFIG");
            adapterAttributeMap.remove("VALUE_DESERIALIZER_CLASS_CONFIG");
            adapterAttributeMap.remove("MAX_POLL_RECORDS_CONFIG");
            adapterAttributeMap.remove("ENABLE_AUTO_COMMIT_CONFIG");
            adapterAttributeMap.remove("AUTO_OFFSET_RESET_CONFIG");
            adapterAttributeMap.remove("TIMEOUT");
        }
        
        adapterAttributeMap.remove("AUTH_TYPE");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");

        adapterAttributeMap.remove("SSL_TYPE");
        adapterAttributeMap.remove("KEYSTORE");
        adapterAttributeMap.remove("KEYSTORE_PWD");
        adapterAttributeMap.remove("KEY_PWD");
        adapterAttributeMap.remove("TRUSTSTORE");
        adapterAttributeMap.remove("TRUSTSTORE_PWD");
    }

    public static void clearMQSeriesAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Connection, destination, context, credential and host settings always go; the message
        // selector goes only when isSendDataScreen is false.
        adapterAttributeMap.remove("CONNECTION_FACTORY_LOOKUP");
        adapterAttributeMap.remove("DESTINATION_TYPE");
        adapterAttributeMap.remove("QUEUE_OR_TOPIC_NAME");
        adapterAttributeMap.remove("DURABLE_SUBSCRIPTION_CLIENT_ID");
        adapterAttributeMap.remove("CONNECTION_MODE");
        adapterAttributeMap.remove("INITIAL_CONTEXT_FACTORY");
        adapterAttributeMap.remove("PROVIDER_URL");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");
        adapterAttributeMap.remove("HOST_NAME");
        adapterAttributeMap.remove("PORT");
        adapterAttributeMap.remove("CHANNEL");
        adapterAttributeMap.remove("BROKER_QMGR_NAME");
        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("MESSAGE_SELECTOR");
        }
    }

    public static void clearSocketAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        // Connection, port, keep-alive and zip always go. TIMEOUT and the decompression folder go
        // only when isSendDataScreen is false, while SSL and the zip entry name go only when it is
        // true.
        adapterAttributeMap.remove("CONNECTIONSTRING");
        adapterAttributeMap.remove("PORT");
        adapterAttributeMap.remove("KEEP_ALIVE");
        adapterAttributeMap.remove("ZIP");

        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("TIMEOUT");
            adapterAttributeMap.remove("DECOMPRESSION_DIRECTORY");
        } else {
            adapterAttributeMap.remove("SSL");
            adapterAttributeMap.remove("FILE_NAME_WITHIN_ZIP");
        }
    }

    public static void clearSSHAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen)
    {
        // Clear connection attributes
        adapterAttributeMap.remove("CONNECTIONSTRING");
        // Connection, credentials and script go, regardless of the flag.
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");
        adapterAttributeMap.remove("SSH_SCRIPT");
    }

    public static void clearSynchronousResponseAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen)
    {

        // Clear response attributes
        if (isSendDataScreen == false)
        {
            // Only the timeout is removed, and only when isSendDataScreen is false.
            adapterAttributeMap.remove("TIMEOUT");
        }
    }

    public static void clearWebServiceAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen)
    {

        // Clear web service attributes
        adapterAttributeMap.remove("USE_WSDL");
        // Every web-service setting, including the WSDL ones, goes regardless of the flag.
        adapterAttributeMap.remove("WSDL_CACHED");
        adapterAttributeMap.remove("WSDL_PATH");
        adapterAttributeMap.remove("WSDL_BINDING");
        adapterAttributeMap.remove("WSDL_BINDING_OPERATION");
        adapterAttributeMap.remove("WSDL_BINDING_SERVICE");
        adapterAttributeMap.remove("CONNECTIONSTRING");
        adapterAttributeMap.remove("TARGET_NAMESPACE");
        adapterAttributeMap.remove("REQUEST_ELEMENT_NAME");
        adapterAttributeMap.remove("SOAP_ACTION");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");
        adapterAttributeMap.remove("TIMEOUT");
        adapterAttributeMap.remove("WRITE_SOAP_BODY");
        adapterAttributeMap.remove("SEND_SOURCE_AS_SOAP_BODY");
        adapterAttributeMap.remove("MAINTAIN_SESSION");
    }

    public static void clearServletAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen)
    {

        // no attributes to clear
    }

    public static void clearCMDAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen)
    {

        // no attributes to clear
    }

    public static void clearSalesForceAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen)
    {
    }

    public static void clearBridgeGateWebServicesAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen)
    {

        // Clear web service attributes
        adapterAttributeMap.remove("USE_WSDL");
        // Similar to clearWebServiceAttributeValues. This list adds SERVICE_NAME and
        // RESPONSE_ELEMENT_NAME, but leaves out the connection string, timeout,
        // WSDL_BINDING_SERVICE and MAINTAIN_SESSION keys.
        adapterAttributeMap.remove("WSDL_CACHED");
        adapterAttributeMap.remove("WSDL_PATH");
        adapterAttributeMap.remove("WSDL_BINDING");
        adapterAttributeMap.remove("WSDL_BINDING_OPERATION");
        adapterAttributeMap.remove("SERVICE_NAME");
        adapterAttributeMap.remove("TARGET_NAMESPACE");
        adapterAttributeMap.remove("RESPONSE_ELEMENT_NAME");
        adapterAttributeMap.remove("REQUEST_ELEMENT_NAME");
        adapterAttributeMap.remove("SOAP_ACTION");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");
        adapterAttributeMap.remove("WRITE_SOAP_BODY");
        adapterAttributeMap.remove("SEND_SOURCE_AS_SOAP_BODY");
    }

    private static StAXOMBuilder createStAXBuilder(InputStream inputStream)
            throws XMLStreamException
    {
        // A new XMLInputFactory is made for every call. Axiom builds the tree on demand as the
        // returned builder's elements are read, so the stream must stay open as long as the
        // document is used.
        XMLStreamReader xmlStreamReader = XMLInputFactory.newInstance().createXMLStreamReader(inputStream);
        return new StAXOMBuilder(xmlStreamReader);
    }
    
    public static Map getAllTemplateInfo(String wfGroupName, String folderName, String templateName)
    {
        // Returns the template header's INFO attributes as a map. A template present in the
        // session save cache is read from there, so unsaved edits show; otherwise the file is
        // parsed. Any exception leaves the map as far as it got, often empty.
        Map infoMap = new HashMap();

        try {
            // If the template is in save cache, read it from there
            String acctGroupFolder = ((String)Session.getAttribute("ACCOUNT_NAME"))
                    + "/"
                    + wfGroupName
                    + "/" + folderName;

            boolean cached = false;
            // Only the two template folder names are checked against the cache; any other
            // folderName always goes to disk.
            if ("outbound_templates".equalsIgnoreCase(folderName))
            {
                cached = Session.isOutboundTemplateInSaveCache(wfGroupName, templateName);
            } else if ("inbound_templates".equalsIgnoreCase(folderName)) {
                cached = Session.isInboundTemplateInSaveCache(wfGroupName, templateName);
            }

            if (cached)
            {
                if ("outbound_templates".equalsIgnoreCase(folderName)) {
                    OutboundTemplateMaintenance otMaint = Session.getOutboundTemplate(acctGroupFolder, templateName, false);
                    if (otMaint != null) {
                        // OK, so if it is in cache, read it from there if possible
                        if (otMaint.getTemplateHeader() != null)
                        {
                            infoMap = otMaint.getTemplateHeader();
                        }
                    }

                } else if ("inbound_templates".equalsIgnoreCase(folderName)) {
                    InboundTemplateMaintenance itMaint = Session.getInboundTemplate(acctGroupFolder, templateName, Session.DO_NOT_CACHE, false);
                    if (itMaint != null) {
                        if (itMaint.getTemplateHeader() != null)
                        {
                            infoMap = itMaint.getTemplateHeader();
                        }
                    }
                }

            } else {

                String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
                // templateName is used as the file name exactly as given, so it must include its
                // extension.
                String fullName = accountRoot + "/" + acctGroupFolder + "/" + templateName;
                fullName = GeneralUtil.replace(fullName, "//", "/");

                File accountDir = new File(accountRoot + "/" + ((String)Session.getAttribute("ACCOUNT_NAME")));
                // The file is parsed only when its canonical path lies inside the account's own
                // folder, so names containing ".." cannot reach other accounts' files.
                if (isInsideDir(accountDir, new File(fullName)))
                {
                    infoMap = Utils.getTemplateInfoFromFile(fullName);
                }
            }


        } catch (Exception ex) {

        }

        return infoMap;
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException
    {
        // Canonical paths resolve "..", "." and symbolic links. Adding a separator to the base
        // keeps a sibling such as "/root/acct2" from counting as inside "/root/acct", while the
        // base folder itself counts as inside.
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public static Map<String,String> getTemplateInfoFromFile(String fileName)
            throws XMLStreamException, FileNotFoundException
    {

        // Collects every attribute of every INFO child of the root's TEMPLATE_HEADER child, and a
        // later INFO attribute with the same name replaces an earlier one. The empty namespace in
        // the QNames means only unqualified elements match. A file without TEMPLATE_HEADER makes
        // the child lookup throw NullPointerException.
        Map infoMap = new HashMap();
        StAXOMBuilder staxOMBuilder = createStAXBuilder(new FileInputStream(fileName));

        // Get the doc element
        OMElement doc = staxOMBuilder.getDocumentElement();

        //Get the TEMPLATE_HEADER
        QName thQName = new QName("","TEMPLATE_HEADER");
	OMElement th = doc.getFirstChildWithName(thQName);

        // Now get the INFO tags
        QName infoQName = new QName("","INFO");
        Iterator infoElementsIter = th.getChildrenWithName(infoQName);

        while (infoElementsIter.hasNext())
        {
            // Get the element
            OMElement info = (OMElement)infoElementsIter.next();
            Iterator infoAttribsIter = info.getAllAttributes();

            // Iterate over the attributes
            while(infoAttribsIter.hasNext())
            {
                OMAttribute attrib = (OMAttribute)infoAttribsIter.next();
                String attrName = attrib.getLocalName();
                String attrValue = attrib.getAttributeValue();
                // Attributes with no name or no value are skipped.
                if ((attrName != null) && (attrValue != null))
                {
                    infoMap.put(attrName, attrValue);
                }
            }

        } // while__has-more-info-elements

        // Return the info map
        return infoMap;
    }

    public static List<String> getAllDependentFiles(String origWorkflowWFGroup,
                                                    String origWorkflowName, boolean excludeOrigWFGroupDir)
    {
        // Lists files in the account that reference origWorkflowWFGroup, or, when origWorkflowName
        // is set, that exact workflow. It checks workflows directly in each group folder,
        // schedules, and both template folders; addFileIfDependent counts templates only for
        // group-wide searches. excludeOrigWFGroupDir skips the group folder whose name matches
        // ignoring case.
        List<String> dependentFilesList = new ArrayList<String>();

        try
        {
            List<File> files = new ArrayList<File>();

            // We need to search all the folders under the account root dir for this account
            String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
            String accountName = ((String)Session.getAttribute("ACCOUNT_NAME"));
            File acctRootDir = new File(accountRoot + "/" + accountName);
            File[] workflowGroupDirs = acctRootDir.listFiles();

            // Iterate over the wf group folders, checking the workflows and the
            // schedules, inbound and outbound templates in each
            if (workflowGroupDirs != null)
            {
                for (int i = 0; i < workflowGroupDirs.length; i++)
                {
                    File workflowGroupDir = workflowGroupDirs[i];
                    String wfGroupDirName = workflowGroupDir.getName();
                    // Is it a directory?
                    if (workflowGroupDir.isDirectory())
                    {
                        // If we want to exclude the orig WF group dir do it here
                        if (excludeOrigWFGroupDir && wfGroupDirName.equalsIgnoreCase(origWorkflowWFGroup))
                        {
                            // Do nothing
                        } else {

                            File[] files2;

                            // Workflows
                            files2 = workflowGroupDir.listFiles();
                            if (files2 != null)
                            {
                                for (int i1 = 0; i1 < files2.length; i1++)
                                {
                                    File file = files2[i1];
                                    if ((file.getAbsolutePath().toLowerCase()).endsWith(".xml"))
                                    {
                                        String templateName = file.getName();
                                        // The name is lower-cased and loses its last ".xml", so
                                        // "Daily.xml" becomes "daily"; cache lookups use this
                                        // form.
                                        templateName = (templateName.substring(0, templateName.lastIndexOf(".xml"))).toLowerCase();

                                        // Add to list if it depends
                                        dependentFilesList = addFileIfDependent(file.getAbsolutePath(), "WORKFLOW", workflowGroupDir.getName(), templateName, dependentFilesList, origWorkflowWFGroup, origWorkflowName);
                                    }
                                }
                            }

                            // Schedules
                            File scheduleDir = new File(workflowGroupDir.getAbsolutePath() + "/schedules");
                            files2 = scheduleDir.listFiles();
                            if (files2 != null)
                            {
                                for (int i1 = 0; i1 < files2.length; i1++)
                                {
                                    File file = files2[i1];
                                    if ((file.getAbsolutePath().toLowerCase()).endsWith(".xml"))
                                    {
                                        String templateName = file.getName();
                                        templateName = (templateName.substring(0, templateName.lastIndexOf(".xml"))).toLowerCase();

                                        // Add to list if it depends
                                        dependentFilesList = addFileIfDependent(file.getAbsolutePath(), "SCHEDULE", workflowGroupDir.getName(), templateName, dependentFilesList, origWorkflowWFGroup, origWorkflowName);
                                    }
                                }
                            }

                            // Inbound Templates
                            File inboundTemplateDir = new File(workflowGroupDir.getAbsolutePath() + "/inbound_templates");
                            files2 = inboundTemplateDir.listFiles();
                            if (files2 != null)
                            {
                                for (int i1 = 0; i1 < files2.length; i1++)
                                {
                                    File file = files2[i1];
                                    if ((file.getAbsolutePath().toLowerCase()).endsWith(".xml"))
                                    {
                                        String templateName = file.getName();
                                        templateName = (templateName.substring(0, templateName.lastIndexOf(".xml"))).toLowerCase();

                                        // Add to list if it depends
                                        dependentFilesList = addFileIfDependent(file.getAbsolutePath(), "inbound_templates", workflowGroupDir.getName(), templateName, dependentFilesList, origWorkflowWFGroup, origWorkflowName);
                                    }
                                }
                            }

                            // Outbound Templates
                            File outboundTemplateDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates");
                            files2 = outboundTemplateDir.listFiles();
                            if (files2 != null)
                            {
                                for (int i1 = 0; i1 < files2.length; i1++)
                                {
                                    File file = files2[i1];
                                    if ((file.getAbsolutePath().toLowerCase()).endsWith(".xml"))
                                    {
                                        String templateName = file.getName();
                                        templateName = (templateName.substring(0, templateName.lastIndexOf(".xml"))).toLowerCase();

                                        // Add to list if it depends
                                        dependentFilesList = addFileIfDependent(file.getAbsolutePath(), "outbound_templates", workflowGroupDir.getName(), templateName, dependentFilesList, origWorkflowWFGroup, origWorkflowName);
                                    }
                                }
                            }
                        } // end if - is orig wf group dir exclude req

                    } // end if -- workflowGroupDir.isDirectory()

                } // end for-loop over workflowGroupDirs
            }

        } catch(Exception e)
        {
            // Return what we have eventhough it may be partially populated
        }

        return dependentFilesList;
    }

    private static List<String> addFileIfDependent(String filePath, String type,
                                                   String pathWfGroupName,
                                                   String pathXMLName,
                                                   List<String> dependentFilesList,
                                                   String origWorkflowWFGroup,
                                                   String origWorkflowName)
    {
        try
        {
            // Decides whether one file references the original group or workflow, and adds
            // filePath to the list when it does. The copy in the session save cache is preferred,
            // so unsaved edits count. Files read from disk that match are then loaded into the
            // session cache, where updateDependentFile looks for them first.
            boolean hasDependency = false;
            boolean cached = false;

            if ("WORKFLOW".equals(type))
            {
                // If the workflow is in cache, read it from there
                if (Session.isWorkflowInSaveCache(pathXMLName, pathWfGroupName, (String)Session.getAttribute("ACCOUNT_NAME")))
                {
                    Workflow workflow = Session.getWorkflowFromCache(pathXMLName, pathWfGroupName, (String)Session.getAttribute("ACCOUNT_NAME"));
                    if (workflow != null)
                    {
                        cached = true;
                        hasDependency = workflow.hasDependency(origWorkflowWFGroup, origWorkflowName);

                    }
                // Else read it from file
                } else {

                    // Make sure all backslashes are replaced with forward slash
                    filePath = FileUtil.makePathConsistant(filePath);
                    // The disk check parses the file with doesStringExistInXmlFile. The path is
                    // normalized first, and that normalized form is what gets added.
                    hasDependency = Utils.doesStringExistInXmlFile(filePath, "WORKFLOW", origWorkflowWFGroup, origWorkflowName);
                }

                if (hasDependency)
                {
                    if (cached == false)
                    {
                        WorkflowGroup dummyWFGroup = new WorkflowGroup();
                        dummyWFGroup.setAccountName((String)Session.getAttribute("ACCOUNT_NAME"));
                        dummyWFGroup.setName(pathWfGroupName);
                        WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
                        Workflow workflow = wftm.readTemplate(dummyWFGroup, filePath);
                        if (workflow != null)
                        {
                            // A workflow read only for this check is cached here, so later edits
                            // apply to the same object.
                            Session.addWorkflowToCache(workflow);
                        }
                    }
                    dependentFilesList.add(filePath);
                }

            } else if ("SCHEDULE".equals(type)) {

                // If the schedule is in cache, read it from there
                if (Session.isScheduleInSaveCache(pathXMLName, pathWfGroupName, (String)Session.getAttribute("ACCOUNT_NAME")))
                {
                    Schedule schedule = Session.getScheduleFromCache(pathXMLName, pathWfGroupName, (String)Session.getAttribute("ACCOUNT_NAME"));
                    if (schedule != null)
                    {
                        cached = true;
                        hasDependency = schedule.referencesWorkflow(origWorkflowWFGroup, origWorkflowName);
                    }
                // Else read it from file
                } else {

                    // Make sure all backslashes are replaced with forward slash
                    filePath = FileUtil.makePathConsistant(filePath);
                    hasDependency = Utils.doesStringExistInXmlFile(filePath, "SCHEDULE", origWorkflowWFGroup, origWorkflowName);
                }


                if (hasDependency)
                {
                    if (cached == false)
                    {
                        WorkflowGroup dummyWFGroup = new WorkflowGroup();
                        dummyWFGroup.setAccountName((String)Session.getAttribute("ACCOUNT_NAME"));
                        dummyWFGroup.setName(pathWfGroupName);
                        Schedule schedule = ScheduleTemplateMaintenance.readTemplate(dummyWFGroup, filePath);
                        if (schedule != null)
                        {
                            Session.addScheduleToCache(schedule);
                        }
                    }
                    dependentFilesList.add(filePath);
                }

            } else if ("inbound_templates".equals(type)) {

                // We only want to check for inbound templates if they are NOT attached to a workflow
                if (origWorkflowName == null)
                {

                    // If the inbound template is in cache, read it from there
                    if (Session.isInboundTemplateInSaveCache(pathWfGroupName, pathXMLName))
                    {
                        // Template checks run only when origWorkflowName is null, that is, for a
                        // whole group. A cached inbound template matches when its WF_GROUP header
                        // equals the group ignoring case.
                        String accountName = ((String)Session.getAttribute("ACCOUNT_NAME"));
                        String templatePath = accountName + "/" + pathWfGroupName + "/inbound_templates";
                        InboundTemplateMaintenance itMaint = Session.getInboundTemplate(templatePath, pathXMLName, Session.DO_NOT_CACHE, false);

                        if (itMaint != null)
                        {
                            if (itMaint.getTemplateHeader() != null)
                            {
                                cached = true;
                                Map map = itMaint.getTemplateHeader();

                                if (map.get("WF_GROUP") != null)
                                {
                                    // If it has a dependency
                                    if (origWorkflowWFGroup.equalsIgnoreCase((String)map.get("WF_GROUP")))
                                    {
                                            hasDependency = true;
                                    }
                                }
                            }
                        }

                    // Else read it from file
                    } else {

                        // Make sure all backslashes are replaced with forward slash
                        filePath = FileUtil.makePathConsistant(filePath);
                        hasDependency = Utils.doesStringExistInXmlFile(filePath, "inbound_templates", origWorkflowWFGroup, origWorkflowName);
                    }
                }

                // Add the dependent file to the list
                if (hasDependency)
                {
                    if (cached == false)
                    {
                        String accountName = ((String)Session.getAttribute("ACCOUNT_NAME"));
                        String templatePath = accountName + "/" + pathWfGroupName + "/inbound_templates";
                        // Loading with ADD_TO_SAVE_CACHE puts the template in the save cache,
                        // where updateDependentFile finds it.
                        Session.getInboundTemplate(templatePath, pathXMLName, Session.ADD_TO_SAVE_CACHE, true);
                    }
                    dependentFilesList.add(filePath);
                }

            } else if ("outbound_templates".equals(type)) {

                // We only want to check for outbound templates if they are NOT attached to a workflow
                if (origWorkflowName == null)
                {

                    // If the outbound template is in cache, read it from there
                    if (Session.isOutboundTemplateInSaveCache(pathWfGroupName, pathXMLName))
                    {
                        String accountName = ((String)Session.getAttribute("ACCOUNT_NAME"));
                        String templatePath = accountName + "/" + pathWfGroupName + "/outbound_templates";
                        OutboundTemplateMaintenance otMaint = Session.getOutboundTemplate(templatePath, pathXMLName, false);
                        
                        if (otMaint != null)
                        {
                            if (otMaint.getTemplateHeader() != null)
                            {
                                cached = true;
                                Map map = otMaint.getTemplateHeader();

                                if (map.get("DEPENDENCIES") != null)
                                {
                                    String dependency = FileUtil.makePathConsistant((String)map.get("DEPENDENCIES"));
                                    // The group is the part of DEPENDENCIES before the first "/",
                                    // compared exactly. Example: "orders/inbound_templates/in1"
                                    // gives "orders".
                                    String wfGroupDependency = dependency.substring(0,dependency.indexOf("/"));

                                    // If it has a dependency
                                    if (origWorkflowWFGroup.equals(wfGroupDependency))
                                    {
                                        hasDependency = true;
                                    }
                                }
                            }
                        }

                    // Else read it from file
                    } else {

                        // Make sure all backslashes are replaced with forward slash
                        filePath = FileUtil.makePathConsistant(filePath);
                        hasDependency = Utils.doesStringExistInXmlFile(filePath, "outbound_templates", origWorkflowWFGroup, origWorkflowName);
                    }
                }

                // Add the dependent file to the list
                if (hasDependency)
                {
                    if (cached == false)
                    {
                        String accountName = ((String)Session.getAttribute("ACCOUNT_NAME"));
                        String templatePath = accountName + "/" + pathWfGroupName + "/outbound_templates";
                        Session.getOutboundTemplate(templatePath, pathXMLName, true);
                    }
                    dependentFilesList.add(filePath);
                }
            }
        } catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (XMLStreamException xse) {
            xse.printStackTrace();
        }

        // Only file-not-found and XML stream errors are caught here. Other exceptions reach
        // getAllDependentFiles, whose catch ends the whole scan. The same list instance is
        // returned.
        return dependentFilesList;
    }

    /**
     * Checks to see if the workflow group and workflow string exists in this xml file
     */
    public static boolean doesStringExistInXmlFile(String fileName,
            String outerNode, String origWorkflowWFGroup, String origWorkflowName)
            throws XMLStreamException, FileNotFoundException
    {
        // Parses the file and hands the document element to the checker for its kind. A missing
        // file, or any exception along the way, gives false.
        boolean foundIt = false;

        try {
            // Sanity check - does the file exist?
            File file = new File(fileName);
            if (file.exists())
            {
                StAXOMBuilder staxOMBuilder = createStAXBuilder(new FileInputStream(file));

                // Get the doc element
                OMElement doc = staxOMBuilder.getDocumentElement();

                if ("WORKFLOW".equals(outerNode))
                {
                    foundIt = processWorkflow(doc, origWorkflowWFGroup, origWorkflowName);

                } else if ("SCHEDULE".equals(outerNode)) {

                    foundIt = processSchedule(doc, origWorkflowWFGroup, origWorkflowName);

                } else if ("inbound_templates".equals(outerNode)) {

                    foundIt = processInboundTemplate(doc, origWorkflowWFGroup, origWorkflowName);

                } else if ("outbound_templates".equals(outerNode)) {

                    foundIt = processOutboundTemplate(doc, origWorkflowWFGroup, origWorkflowName);

                }

            } // file exists check
            

        } catch(Exception e) {
            e.printStackTrace();
        }

        return foundIt;
    }

    private static boolean processInboundTemplate(OMElement doc, String wfGroupName, String calledwfName)
    {
        boolean foundIt = false;

        try
        {
             // Only process inbound templates if we do NOT have a workflow
             if (calledwfName == null)
             {
                // Get the TEMPLATE_HEADER
                QName outerQName = new QName("","TEMPLATE_HEADER");
                OMElement inboundTemplateElem = doc.getFirstChildWithName(outerQName);

                // Now get the INFO tags
                QName infoQName = new QName("","INFO");
                Iterator infoElementsIter = inboundTemplateElem.getChildrenWithName(infoQName);

                while (infoElementsIter.hasNext())
                {
                    OMElement infoElem = (OMElement)infoElementsIter.next();

                    // WF Group
                    if (wfGroupName != null)
                    {
                        QName wfGroupQName = new QName("","WF_GROUP");
                        OMAttribute wfGroupAttrib = infoElem.getAttribute(wfGroupQName);
                        if (wfGroupAttrib != null)
                        {
                            if (wfGroupName.equals(wfGroupAttrib.getAttributeValue()))
                            {
                                foundIt = true;
                            }
                        }
                    }


                } // end while-loop
             } // end check for wf
        } catch (Exception e) {
            e.printStackTrace();
        }

        return foundIt;
    }

    private static boolean processOutboundTemplate(OMElement doc, String wfGroupName, String calledwfName)
    {
        boolean foundIt = false;

        try
        {
             // Only process outbound templates if we do NOT have a workflow
             if (calledwfName == null)
             {
                // Get the TEMPLATE_HEADER
                QName outerQName = new QName("","TEMPLATE_HEADER");
                OMElement outboundTemplateElem = doc.getFirstChildWithName(outerQName);

                // Now get the INFO tags
                QName infoQName = new QName("","INFO");
                Iterator infoElementsIter = outboundTemplateElem.getChildrenWithName(infoQName);

                while (infoElementsIter.hasNext())
                {
                    OMElement infoElem = (OMElement)infoElementsIter.next();

                    // WF Group
                    if (wfGroupName != null)
                    {
                        QName dependenciesQName = new QName("","DEPENDENCIES");
                        OMAttribute dependenciesAttrib = infoElem.getAttribute(dependenciesQName);

                        if (dependenciesAttrib != null)
                        {
                            String dependency = FileUtil.makePathConsistant(dependenciesAttrib.getAttributeValue());
                            String wfGroupDependency = dependency.substring(0,dependency.indexOf("/"));

                            // If it has a dependency
                            if (wfGroupName.equals(wfGroupDependency))
                            {
                                foundIt = true;
                            }
                        }
                    }


                } // while-loop

             } // end check for wf
        } catch (Exception e) {
            e.printStackTrace();
        }

        return foundIt;
    }

    private static boolean processSchedule(OMElement doc, String wfGroupName, String calledwfName)
    {
        boolean foundIt = false;

        try
        {
            // Get the SCHEDULE
            QName outerQName = new QName("","SCHEDULE");
            OMElement scheduleElem = doc.getFirstChildWithName(outerQName);

            // Now get the WORKFLOW_KEY tags
            QName wfKeyQName = new QName("","WORKFLOW_KEY");
            Iterator wfKeyElementsIter = scheduleElem.getChildrenWithName(wfKeyQName);

            while (wfKeyElementsIter.hasNext())
            {
                OMElement wfKeyElem = (OMElement)wfKeyElementsIter.next();

                // WF Group
                if (wfGroupName != null)
                {
                    QName wfGroupQName = new QName("","WF_GROUP");
                    OMAttribute wfGroupAttrib = wfKeyElem.getAttribute(wfGroupQName);

                    QName wfNameQName = new QName("","WF_NAME");
                    OMAttribute wfNameAttrib = wfKeyElem.getAttribute(wfNameQName);

                    // If no wf is supplied, check the wf group only
                    if (calledwfName == null)
                    {
                        if (wfGroupAttrib != null)
                        {
                            if (wfGroupName.equals(wfGroupAttrib.getAttributeValue()))
                            {
                                foundIt = true;
                            }
                        }

                    // if the wf is supplied check for both
                    } else {

                        if (wfGroupAttrib != null)
                        {
                            if (calledwfName != null)
                            {
                                if ((wfGroupName.equals(wfGroupAttrib.getAttributeValue()))
                                    && (calledwfName.equals(wfNameAttrib.getAttributeValue())))
                                {
                                    foundIt = true;
                                }
                            }
                        }
                    }
                }
            } // while-loop
        } catch (Exception e) {
            e.printStackTrace();
        }

        return foundIt;
    }

	/*
	 * Helpers that search workflow XML for references to a workflow group or
	 * workflow, update dependent files, and supply combo values for the mapping
	 * screens.
	 */

	private static boolean processWorkflow(OMElement doc, String wfGroupName, String callwfName) {
		boolean foundIt = false;
		try {
			QName outerQName = new QName("", "WORKFLOW");
			OMElement workflowElem = doc.getFirstChildWithName(outerQName);
			QName wfItemQName = new QName("", "WF_ITEM");
			Iterator wfItemElementsIter = workflowElem.getChildrenWithName(wfItemQName);
			while (wfItemElementsIter.hasNext()) {
				OMElement wfItemElem = (OMElement) wfItemElementsIter.next();
				QName actionQName = new QName("", "ACTION");
				OMAttribute actionAttrib = wfItemElem.getAttribute(actionQName);
				if ("CALL_PLUGIN".equals(actionAttrib.getAttributeValue())) {
					foundIt = processCallPlugin(wfItemElem, wfGroupName, callwfName);
					if (foundIt) {
						break;
					}
				} else if ("CALL_WORKFLOW".equals(actionAttrib.getAttributeValue())) {
					foundIt = processCallWorkflow(wfItemElem, wfGroupName, callwfName);
					if (foundIt) {
						break;
					}
				} else if ("SEND_DATA".equals(actionAttrib.getAttributeValue())) {
					foundIt = processSendData(wfItemElem, wfGroupName, callwfName);
					if (foundIt) {
						break;
					}
				} else if ("TRANSLATE".equals(actionAttrib.getAttributeValue())) {
					foundIt = processTranslate(wfItemElem, wfGroupName, callwfName);
					if (foundIt) {
						break;
					}
				} else if ("ITEM_LIST".equals(actionAttrib.getAttributeValue())) {
					foundIt = processItemList(wfItemElem, wfGroupName, callwfName);
					if (foundIt) {
						break;
					}
				} else if ("LOOP_ITEM".equals(actionAttrib.getAttributeValue())) {
					foundIt = processLoopItem(wfItemElem, wfGroupName, callwfName);
					if (foundIt) {
						break;
					}
				} else if ("VARIABLE_ITEM".equals(actionAttrib.getAttributeValue())) {
					foundIt = processVariable(wfItemElem, wfGroupName, callwfName);
					if (foundIt) {
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foundIt;
	}

	private static boolean processCallPlugin(OMElement wfItemElem, String wfGroupName, String callwfName) {
		boolean foundIt = false;
		try {
			if (wfGroupName != null) {
				QName pluginQName = new QName("", "PLUGIN");
				OMElement pluginElem = wfItemElem.getFirstChildWithName(pluginQName);
				QName argQName = new QName("", "ARG");
				Iterator argElementsIter = pluginElem.getChildrenWithName(argQName);
				while (argElementsIter.hasNext()) {
					OMElement argElem = (OMElement) argElementsIter.next();
					QName wfGroupQName = new QName("", "CALL_WORKFLOW_GROUP");
					OMAttribute wfGroupAttrib = argElem.getAttribute(wfGroupQName);
					QName nameQName = new QName("", "CALL_WORKFLOW");
					OMAttribute nameAttrib = argElem.getAttribute(nameQName);
					if (callwfName == null) {
						if (wfGroupAttrib != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())) {
							foundIt = true;
							break;
						}
					} else {
						if (wfGroupAttrib != null && callwfName != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())
								&& callwfName.equals(nameAttrib.getAttributeValue())) {
							foundIt = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foundIt;
	}

	private static boolean processCallWorkflow(OMElement wfItemElem, String wfGroupName, String callwfName) {
		boolean foundIt = false;
		try {
			if (wfGroupName != null) {
				QName wfGroupQName = new QName("", "WF_GROUP");
				OMAttribute wfGroupAttrib = wfItemElem.getAttribute(wfGroupQName);
				QName nameQName = new QName("", "NAME");
				OMAttribute nameAttrib = wfItemElem.getAttribute(nameQName);
				if (callwfName == null) {
					if (wfGroupAttrib != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())) {
						foundIt = true;
					}
				} else {
					if (wfGroupAttrib != null && callwfName != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())
							&& callwfName.equals(nameAttrib.getAttributeValue())) {
						foundIt = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foundIt;
	}

	private static boolean processItemList(OMElement wfItemElem, String wfGroupName, String callwfName) {
		boolean foundIt = false;
		try {
			if (wfGroupName != null) {
				QName conditionQName = new QName("", "CONDITION");
				Iterator conditionElementsIter = wfItemElem.getChildrenWithName(conditionQName);
				while (conditionElementsIter.hasNext()) {
					OMElement conditionElem = (OMElement) conditionElementsIter.next();
					QName wfGroupQName = new QName("", "CALL_WORKFLOW_GROUP_ONE");
					OMAttribute wfGroupAttrib = conditionElem.getAttribute(wfGroupQName);
					QName nameQName = new QName("", "CALL_WORKFLOW_NAME_ONE");
					OMAttribute nameAttrib = conditionElem.getAttribute(nameQName);
					if (callwfName == null) {
						if (wfGroupAttrib != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())) {
							foundIt = true;
							break;
						} else {
							wfGroupQName = new QName("", "CALL_WORKFLOW_GROUP_TWO");
							wfGroupAttrib = conditionElem.getAttribute(wfGroupQName);
							nameQName = new QName("", "CALL_WORKFLOW_NAME_TWO");
							nameAttrib = conditionElem.getAttribute(nameQName);
							if (wfGroupAttrib != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())) {
								foundIt = true;
								break;
							}
						}
					} else {
						if (wfGroupAttrib != null && callwfName != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())
								&& callwfName.equals(nameAttrib.getAttributeValue())) {
							foundIt = true;
							break;
						} else {
							wfGroupQName = new QName("", "CALL_WORKFLOW_GROUP_TWO");
							wfGroupAttrib = conditionElem.getAttribute(wfGroupQName);
							nameQName = new QName("", "CALL_WORKFLOW_NAME_TWO");
							nameAttrib = conditionElem.getAttribute(nameQName);
							if (wfGroupAttrib != null && callwfName != null
									&& wfGroupName.equals(wfGroupAttrib.getAttributeValue()) && callwfName.equals(nameAttrib.getAttributeValue())) {
								foundIt = true;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foundIt;
	}

	private static boolean processLoopItem(OMElement wfItemElem, String wfGroupName, String callwfName) {
		boolean foundIt = false;
		try {
			if (wfGroupName != null) {
				QName conditionQName = new QName("", "LOOP_ITEM");
				Iterator conditionElementsIter = wfItemElem.getChildrenWithName(conditionQName);
				while (conditionElementsIter.hasNext()) {
					OMElement conditionElem = (OMElement) conditionElementsIter.next();
					QName wfGroupQName = new QName("", "CALL_WORKFLOW_GROUP_ONE");
					OMAttribute wfGroupAttrib = conditionElem.getAttribute(wfGroupQName);
					QName nameQName = new QName("", "CALL_WORKFLOW_NAME_ONE");
					OMAttribute nameAttrib = conditionElem.getAttribute(nameQName);
					if (callwfName == null) {
						if (wfGroupAttrib != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())) {
							foundIt = true;
							break;
						} else {
							wfGroupQName = new QName("", "CALL_WORKFLOW_GROUP_TWO");
							wfGroupAttrib = conditionElem.getAttribute(wfGroupQName);
							nameQName = new QName("", "CALL_WORKFLOW_NAME_TWO");
							nameAttrib = conditionElem.getAttribute(nameQName);
							if (wfGroupAttrib != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())) {
								foundIt = true;
								break;
							}
						}
					} else {
						if (wfGroupAttrib != null && callwfName != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())
								&& callwfName.equals(nameAttrib.getAttributeValue())) {
							foundIt = true;
							break;
						} else {
							wfGroupQName = new QName("", "CALL_WORKFLOW_GROUP_TWO");
							wfGroupAttrib = conditionElem.getAttribute(wfGroupQName);
							nameQName = new QName("", "CALL_WORKFLOW_NAME_TWO");
							nameAttrib = conditionElem.getAttribute(nameQName);
							if (wfGroupAttrib != null && callwfName != null
									&& wfGroupName.equals(wfGroupAttrib.getAttributeValue()) && callwfName.equals(nameAttrib.getAttributeValue())) {
								foundIt = true;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foundIt;
	}

	private static boolean processSendData(OMElement wfItemElem, String wfGroupName, String callwfName) {
		boolean foundIt = false;
		try {
			if (wfGroupName != null) {
				QName outboundQName = new QName("", "OUTBOUND");
				Iterator outboundElementsIter = wfItemElem.getChildrenWithName(outboundQName);
				while (outboundElementsIter.hasNext()) {
					OMElement outboundElem = (OMElement) outboundElementsIter.next();
					QName wfGroupQName = new QName("", "CWF_WF_GROUP");
					OMAttribute wfGroupAttrib = outboundElem.getAttribute(wfGroupQName);
					QName nameQName = new QName("", "CWF_WORKFLOW");
					OMAttribute nameAttrib = outboundElem.getAttribute(nameQName);
					if (callwfName == null) {
						if (wfGroupAttrib != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())) {
							foundIt = true;
							break;
						}
					} else {
						if (wfGroupAttrib != null && callwfName != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())
								&& callwfName.equals(nameAttrib.getAttributeValue())) {
							foundIt = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foundIt;
	}

	private static boolean processTranslate(OMElement wfItemElem, String wfGroupName, String callwfName) {
		boolean foundIt = false;
		try {
			if (wfGroupName != null && callwfName == null) {
				QName condTemplateQName = new QName("", "CONDITIONAL_TEMPLATE");
				Iterator condTemplateElementsIter = wfItemElem.getChildrenWithName(condTemplateQName);
				while (condTemplateElementsIter.hasNext()) {
					OMElement condTemplateElem = (OMElement) condTemplateElementsIter.next();
					QName templateLocQName = new QName("", "TEMPLATE_LOCATION");
					OMAttribute templateLocAttrib = condTemplateElem.getAttribute(templateLocQName);
					if (templateLocAttrib != null && templateLocAttrib.getAttributeValue() != null) {
						String templateLocation  = FileUtil.makePathConsistant(templateLocAttrib.getAttributeValue());
						String[] splits = templateLocation.split("/");
						String wfGroupPart = splits[1];
						if (wfGroupPart != null && wfGroupPart.equalsIgnoreCase(wfGroupName)) {
							foundIt = true;
							break;
						}
					}
					if (condTemplateElem != null) {
						QName outCondQName = new QName("", "OUTBOUND_CONDITION");
						Iterator outCondElementsIter = wfItemElem.getChildrenWithName(outCondQName);
						while (outCondElementsIter.hasNext()) {
							OMElement outCondElem = (OMElement) outCondElementsIter.next();
							QName outCondTemplateLocQName = new QName("", "TEMPLATE_LOCATION");
							OMAttribute outCondTemplateLocAttrib = outCondElem.getAttribute(outCondTemplateLocQName);
							if (outCondTemplateLocAttrib != null && outCondTemplateLocAttrib.getAttributeValue() != null) {
								String templateLocation = FileUtil.makePathConsistant(outCondTemplateLocAttrib.getAttributeValue());
								String[] splits = templateLocation.split("/");
								String wfGroupPart = splits[1];
								if (wfGroupPart != null && wfGroupPart.equalsIgnoreCase(wfGroupName)) {
									foundIt = true;
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foundIt;
	}

	private static boolean processVariable(OMElement wfItemElem, String wfGroupName, String callwfName) {
		boolean foundIt = false;
		try {
			if (wfGroupName != null) {
				QName variableQName = new QName("", "VARIABLE");
				Iterator variableElementsIter = wfItemElem.getChildrenWithName(variableQName);
				while (variableElementsIter.hasNext()) {
					OMElement variableElem = (OMElement) variableElementsIter.next();
					QName wfGroupQName = new QName("", "CALL_WORKFLOW_GROUP");
					OMAttribute wfGroupAttrib = variableElem.getAttribute(wfGroupQName);
					QName nameQName = new QName("", "CALL_WORKFLOW");
					OMAttribute nameAttrib = variableElem.getAttribute(nameQName);
					if (callwfName == null) {
						if (wfGroupAttrib != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())) {
							foundIt = true;
							break;
						}
					} else {
						if (wfGroupAttrib != null && callwfName != null && wfGroupName.equals(wfGroupAttrib.getAttributeValue())
								&& callwfName.equals(nameAttrib.getAttributeValue())) {
							foundIt = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foundIt;
	}

	public static boolean updateDependentFile(String type, String accountName, String filePath, String origFileWorkflowWFGroup,
			String origFileName, String newWorkflowWFGroup, String newWorkflowName, String fileXMLName) {
		boolean success = false;
		try {
			// This variable is used to store the WorkflowGroup name of the File that need to check or update in Save Cache 
			String cacheWorkflowWFGroup = origFileWorkflowWFGroup;
			// If the WorkflowGroup name is changed, then we have to use the new value of it to check and update in Save Cache
			if (origFileWorkflowWFGroup != null && newWorkflowWFGroup != null && !origFileWorkflowWFGroup.equalsIgnoreCase(newWorkflowWFGroup)) {
				cacheWorkflowWFGroup = newWorkflowWFGroup;
			}
			if ("WORKFLOW".equals(type)) {
				if (Session.isWorkflowInSaveCache(fileXMLName, cacheWorkflowWFGroup, (String) Session
						.getAttribute("ACCOUNT_NAME"))) {
					Workflow workflow = Session.getWorkflowFromCache(fileXMLName, cacheWorkflowWFGroup, (String) Session
							.getAttribute("ACCOUNT_NAME"));
					if (workflow != null) {
						success = workflow.updateDependency(origFileWorkflowWFGroup, origFileName, newWorkflowWFGroup, newWorkflowName);
					}
				} else {
					filePath = FileUtil.makePathConsistant(filePath);
					WorkflowGroup dummyWFGroup = new WorkflowGroup();
					dummyWFGroup.setAccountName(accountName);
					dummyWFGroup.setName(cacheWorkflowWFGroup);
					WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
					Workflow workflow = wftm.readTemplate(dummyWFGroup, filePath);
					if (workflow != null) {
						Session.addWorkflowToCache(workflow);
						success = workflow.updateDependency(origFileWorkflowWFGroup, origFileName, newWorkflowWFGroup, newWorkflowName);
					}
				}
			} else if ("SCHEDULE".equals(type)) {
				if (Session.isScheduleInSaveCache(fileXMLName, cacheWorkflowWFGroup, (String) Session
						.getAttribute("ACCOUNT_NAME"))) {
					Schedule schedule = Session.getScheduleFromCache(fileXMLName, cacheWorkflowWFGroup, (String) Session
							.getAttribute("ACCOUNT_NAME"));
					if (schedule != null) {
						success = schedule.updateReferencedWorkflow(accountName, origFileWorkflowWFGroup, origFileName, newWorkflowWFGroup,
								newWorkflowName);
					}
				} else {
					filePath = FileUtil.makePathConsistant(filePath);
					WorkflowGroup dummyWFGroup = new WorkflowGroup();
					dummyWFGroup.setAccountName(accountName);
					dummyWFGroup.setName(cacheWorkflowWFGroup);
					Schedule schedule = ScheduleTemplateMaintenance.readTemplate(dummyWFGroup, filePath);
					if (schedule != null) {
						Session.addScheduleToCache(schedule);
						success = schedule.updateReferencedWorkflow(accountName, origFileWorkflowWFGroup, origFileName, newWorkflowWFGroup,
								newWorkflowName);
					}
				}
			} else if ("inbound_templates".equals(type)) {
				InboundTemplateMaintenance itMaint = null;
				if (Session.isInboundTemplateInSaveCache(cacheWorkflowWFGroup, fileXMLName + ".xml")) {
					String templatePath = accountName + "/" + cacheWorkflowWFGroup + "/inbound_templates";
					itMaint = Session.getInboundTemplate(templatePath, fileXMLName + ".xml", Session.DO_NOT_CACHE, false);
				} else {
					String templatePath = accountName + "/" + cacheWorkflowWFGroup + "/inbound_templates";
					itMaint = Session.getInboundTemplate(templatePath, fileXMLName + ".xml", Session.ADD_TO_SAVE_CACHE, true);
				}

				if (itMaint != null && itMaint.getTemplateHeader() != null) {
					Map<String, Object> map = itMaint.getTemplateHeader();
					map.put("WF_GROUP", newWorkflowWFGroup);
				}
			} else if ("outbound_templates".equals(type)) {
				OutboundTemplateMaintenance otMaint = null;
				String templatePath = accountName + "/" + cacheWorkflowWFGroup + "/outbound_templates";
				if (Session.isOutboundTemplateInSaveCache(cacheWorkflowWFGroup, fileXMLName + ".xml")) {
					otMaint = Session.getOutboundTemplate(templatePath, fileXMLName + ".xml", false);
				} else {
					otMaint = Session.getOutboundTemplate(templatePath, fileXMLName + ".xml", true);
				}
				if (otMaint != null && otMaint.getTemplateHeader() != null) {
					Map<String, Object> map = otMaint.getTemplateHeader();
					String origDependency = (String) map.get("DEPENDENCIES");
					origDependency = FileUtil.makePathConsistant(origDependency);
					String newDependency = newWorkflowWFGroup + origDependency.substring(origDependency.indexOf("/"));
					map.put("DEPENDENCIES", newDependency);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Gets the record type uid.
	 * 
	 * @param selectedInboundDataTreeItem
	 * 
	 * @return the record type uid
	 */
	public static String getRecordTypeUidForMapping(TreeItem selectedInboundDataTreeItem) {
		String retVal = "";
		if (selectedInboundDataTreeItem != null) {
			if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
				retVal = ((FieldGroup) selectedInboundDataTreeItem.getData()).getName();
			} else if (selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {
				retVal = ((com.norsalor.bridgegate.Record) selectedInboundDataTreeItem.getData()).getName();
			} else if (selectedInboundDataTreeItem.getData() instanceof Field) {
				retVal = Utils.getRecordTypeUidForMapping(selectedInboundDataTreeItem.getParentItem());
			}
		}
		return retVal;
	}

	/**
	 * Gets the map name uid.
	 * 
	 * @param selectedInboundDataTreeItem
	 * 
	 * @return the map name uid
	 */
	public static String getMapNameUidForMapping(TreeItem selectedInboundDataTreeItem) {
		String retVal = "";
		if (selectedInboundDataTreeItem != null && selectedInboundDataTreeItem.getData() instanceof Field) {
			retVal = ((Field) selectedInboundDataTreeItem.getData()).getName();
		}
		return retVal;
	}
	
	/**
	 * Generate special map name items.
	 * 
	 * @param objectType
	 * 
	 * @return the string[]
	 */
	public static String[] getSpecialMapNameItemsFor(String objectType) {
		if ("RECORD".equals(objectType)) {
			return new String[] { LocalizedText.getLocalizedString("SELECT"),
					LocalizedText.getLocalizedString("INTERNAL_TOTAL_RECTYPE_COUNT"),
					LocalizedText.getLocalizedString("INTERNAL_CURRENT_RECTYPE_COUNT") };
		} else if ("FIELD_GROUP".equals(objectType)) {
			return new String[] { 
					LocalizedText.getLocalizedString("SELECT"),
					LocalizedText.getLocalizedString("INTERNAL_ALL"),
					LocalizedText.getLocalizedString("INTERNAL_TOTAL_RECTYPE_COUNT"),
					LocalizedText.getLocalizedString("INTERNAL_CURRENT_RECTYPE_COUNT") };
		}
		else {
			return new String[] { LocalizedText.getLocalizedString("EMPTY_COMBO") };
		}
	}

	/**
	 * Generate mapping screen repetition index drop down values.
	 * 
	 * @param screenType
	 * 
	 * @return the string[]
	 */
	public static String[] getMapRepetitionIndexComboValues(String screenType){
		return getMapRepetitionIndexComboValues(screenType, false, false);
	}
    
    // Map Repetition Index Combo values.
    public static String[] getMapRepetitionIndexComboValues(String screenType, boolean isLoopOverValue, boolean isTopMostLoopRecord){
        if ("VARIABLE_COLLECTION".equals(screenType)) { // Variable loop values all possible.
            return new String[] {LocalizedText.getLocalizedString("CURRENT"), LocalizedText.getLocalizedString("FIRST"), LocalizedText.getLocalizedString("LAST"), LocalizedText.getLocalizedString("ALL_AS_STRING"), LocalizedText.getLocalizedString("ALL_AS_MULTIPLE")};
        }else if (isLoopOverValue && !isTopMostLoopRecord) { // Loop values minus "ALL" if we are loop over and not topmost loop record.
            return new String[] {LocalizedText.getLocalizedString("CURRENT"), LocalizedText.getLocalizedString("FIRST"), LocalizedText.getLocalizedString("LAST")};
        }else if (isLoopOverValue && isTopMostLoopRecord) { // Top most loop record.
            return new String[] {LocalizedText.getLocalizedString("FIRST"), LocalizedText.getLocalizedString("LAST")};
        }else{ // Default
            return new String[] {LocalizedText.getLocalizedString("CURRENT"), LocalizedText.getLocalizedString("FIRST"), LocalizedText.getLocalizedString("LAST"), LocalizedText.getLocalizedString("ALL_AS_STRING")};
        }
    }
    
    /**
     * Strip out letters from a number.
     * @param theNumber An integer to check for letters.
     * @param minimumOne True if the minimum is one and we want to minimize non-integer or zero values to be one.
     */
    public static String stripLettersFormNumeric(String theNumber, boolean minimumOne){
        String origValue = theNumber;
        try{
            boolean hasDigits = false;
            boolean hasNonDigits = false;
            String justDigits = "";
            for (int i=0; i<theNumber.length(); i++){
                if (Character.isDigit(theNumber.charAt(i))){
                    hasDigits = true;
                    justDigits = justDigits + theNumber.charAt(i);
                }else{
                    hasNonDigits = true;
                }
            }       

            if ((hasDigits && hasNonDigits)){
                theNumber = justDigits;  
            }   

            if (hasDigits){
                if (Integer.parseInt(theNumber) == 0 && minimumOne){
                    theNumber = "1";
                }
                theNumber = Integer.valueOf(theNumber).toString();
            }
            return theNumber;
        }catch(Exception ex){
            return origValue;
        }
    }


    /**
     * Checks if we should use the parent node for validation, or if we should 
     * run validation on the child node.
     */
    public static boolean useParentValidation(TreeItem item){
        boolean retVal = false;

        try{
            FieldGroupLoop fgl = (FieldGroupLoop)item.getParentItem().getData();
            if (fgl.isRepresentingRepeatingField()){
                retVal = true;
            }
        }catch(Exception e){
            // Do nothing
        }

        return retVal;
    }

    public static ArrayList<HL7MessageTypes> retrieveMessageTypes(String dataType, String dataTypeVersion) throws Exception {
        if ("HL7".equals(dataType)) { // HL7 only
            return MessageTypes.get(dataTypeVersion);
        }else{
            return null;
        }
    }

    private static ArrayList<HL7MessageTypes> retrieveMessageTypesLoad(String dataTypeVersion) throws Exception {
        IDocRepFactory df = DocRepFactory.getHl7Factory();        
        HL7DocRepAccessor dr = (HL7DocRepAccessor)df.getDocRepository(dataTypeVersion);
        ArrayList<HL7MessageTypes> messageTypes = (ArrayList)dr.getMessageTypes();

        // Sort the messageTypes
        ComparatorChain compChain = new ComparatorChain();
        compChain.addComparator(new BeanComparator("messageType"));
        Collections.sort(messageTypes, compChain);

        return messageTypes;
    }

    public static ArrayList<HL7MsgStructIds> retrieveTriggerEvents(String dataType, String dataTypeVersion) throws Exception {
        if ("HL7".equals(dataType)) { // HL7 only

            try{
                return TriggerEventsLoad.get(dataTypeVersion);
            } catch (Exception e) {
                return null;
            }

        }else{
            return null;
        }
    }

    private static ArrayList<HL7MsgStructIds> retrieveTriggerEventsLoad(String dataTypeVersion) throws Exception{
        IDocRepFactory df = DocRepFactory.getHl7Factory();        
        HL7DocRepAccessor dr = (HL7DocRepAccessor)df.getDocRepository(dataTypeVersion);
        ArrayList<HL7MsgStructIds> messageStructures = (ArrayList)dr.getMessageStructures();

        // Sort the message structures
        ComparatorChain compChain = new ComparatorChain();
        compChain.addComparator(new BeanComparator("messageStructure"));
        Collections.sort(messageStructures, compChain);

        return messageStructures;
    }

    /**
     * Get an inbound data tree item string representation from a condition.
     */
    public static String getFindItem(Condition cond, boolean useSecondValues){    
        String findItem = null;
        try{
            String parent = cond.getParentString();
            String recType = cond.getRecordType();
            String fldName = cond.getMapName();
            
            if (useSecondValues){
                parent = cond.getParentString2();
                recType = cond.getRecordType2();
                fldName = cond.getMapName2();
            }
            
            // Get any potential renamed record type.
            String parentAndRecType = DataProvider.getRecordTypeForCombo(parent, recType, OutboundController.isInboundDependencyXML()); // will be combo type OR just record type
            if (parentAndRecType != null){ // successfully renamed.
                com.norsalor.bridgegate.Record rec = DataProvider.getRecordByType(parentAndRecType);
                parentAndRecType = rec.getParentStringSimple() + "/" + recType;
                findItem = buildFindItem(parentAndRecType, fldName, recType);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return findItem;
    }

    /**
     * Get an inbound data tree item string representation from a Field.
     */
    public static String getFindItem(Field field){
        String findItem = null;
        try{          
            if (field != null){
                String parent = field.getParent();
                String parentStringSimple = field.getParentStringSimple();
                String recType = field.getRecordType();
                String fldName = field.getMapName();

                if (field.isXML){
                    if (parent == null){
                        parent = "NONE";
                    }
                    if (parentStringSimple.equalsIgnoreCase("null")){
                        parentStringSimple = "NONE";
                    }
                    String parentAndRecType = parentStringSimple;
                    if (fldName != null && !fldName.equals(recType)){
                        parentAndRecType = parentAndRecType + "/" + recType;
                    }
                    findItem = buildFindItem(parentAndRecType, fldName, recType);
                }else{ // Not XML.
                    String parentAndRecType = parentStringSimple + "/" + recType;
                    findItem = buildFindItem(parentAndRecType, fldName, recType);
                }
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return findItem;
    }

    /**
     * Get an inbound data tree item string representation from a HashMap.
     */
    public static String getFindItem(HashMap<String,String> fieldMap){
        String findItem = null;
        try{
            String parentStringSimple = fieldMap.get("PARENT");
            String recType = fieldMap.get("RECORD_TYPE");
            String fldName = fieldMap.get("MAPNAME");

            String parentAndRecType = parentStringSimple + "/" + recType;
            findItem = buildFindItem(parentAndRecType, fldName, recType);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return findItem;
    }

    /**
     * Get an inbound data tree item string representation from a Loop.
     */
    public static String getFindItem(Loop loop){
        String findItem = null;
        try{
            if (loop != null){
                String parent = loop.getParentString();
                String parentStringSimple = loop.getParentStringSimple();
                String cntrlType = loop.getType();

                String recType = loop.getSourceType();
                String fldName = loop.getLoopSourceName(); // could be collection!

                if (loop.isXML){
                    parentStringSimple = loop.getField() != null ? loop.getField().getParentStringSimple() : "";
                    recType = loop.getLoopSourceName(); // set to the key because we need to figure out what type of loop.
                    fldName = loop.getField() != null ? loop.getField().getMapName() : "";

                    // No fields, child loops or XML attributes.
                    if (loop.getFieldList().isEmpty() && !loop.hasChildLoops() && loop.getXMLAttributeList().isEmpty()){
                        String parentAndRecType = parent + "/" + recType;
                        if ("RECORD_LOOP_CONTROL".equals(cntrlType)){
                            parentAndRecType = loop.getSourceTypeParent() + "/" + loop.getSourceType();
                        }else if (recType != null && recType.contains("/") && parent.endsWith(recType.substring(0, recType.indexOf("/")))){
                            parentAndRecType = parentStringSimple + "/" + recType;
                        }else if ("NONE".equals(parent) && !parent.equals(parentStringSimple)){
                            parentAndRecType = parentStringSimple + "/" + recType;
                        }
                        findItem = buildFindItem(parentAndRecType, fldName, recType);
                    }else{ // Has fields, child loops or XML attributes.
                        if (recType == null && loop != null && loop.getField() != null && loop.getField().getRecordType() != null){ // Fall back to the field's record type.
                            recType = loop.getField().getRecordType();
                        }
                        String parentAndRecType = parent + "/" + recType;
                        if ("RECORD_LOOP_CONTROL".equals(cntrlType)){
                            parentAndRecType = loop.getSourceTypeParent() + "/" + recType;
                        }

                        findItem = buildFindItem(parentAndRecType, fldName, recType);
                    } 
                }else{ // Not XML.
                    String parentAndRecType = parentStringSimple + "/" + recType;
                    if ("RECORD_LOOP_CONTROL".equals(cntrlType)){
                        parentAndRecType = loop.getSourceTypeParent() + "/" + recType;
                    }
                    findItem = buildFindItem(parentAndRecType, fldName, recType);
                }            
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return findItem;
    }

    /**
     * Get an inbound data tree item string representation from a Variable.
     */
    public static String getFindItem(Variable var){
        return getFindItem(var.getFieldMap());
    }
    
    // For internal use only.
    private static String buildFindItem(String parentAndRecType, String fldName, String recType){
        String findItem = null;
        try{
            if (fldName == null || fldName.trim().isEmpty() || "INTERNAL_ALL".equals(fldName) || "INTERNAL_TOTAL_RECTYPE_COUNT".equals(fldName) || "INTERNAL_CURRENT_RECTYPE_COUNT".equals(fldName)){ // Record or count.                    
                if (recType == null || recType.trim().isEmpty()){ // Check null.
                    // Do nothing.
                }else{
                    findItem = parentAndRecType + "/" + recType;
                }
            }else{ // Normal field, OR internal_current_line_count    
                findItem = parentAndRecType + "/" + fldName;               
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return findItem;
    }
    
    // Selects a inbound data tree item in the tree.
    public static TreeItem setSelectedInboundDataTreeItem(String findItem, TreeItem selectedInboundDataTreeItem, TabFolder inboundDataTabFolder, TabItem inboundDataHeaderTab, TabItem inboundDataBodyTab, TabItem inboundDataTrailerTab, Tree inboundDataHeaderTree, 
        Tree inboundDataBodyTree, Tree inboundDataTrailerTree){
        
        return setSelectedInboundDataTreeItem(findItem, selectedInboundDataTreeItem, inboundDataTabFolder, inboundDataHeaderTab, inboundDataBodyTab, inboundDataTrailerTab, inboundDataHeaderTree, 
             inboundDataBodyTree, inboundDataTrailerTree, false);        
    }
    
    // Selects a inbound data tree item in the tree.
    public static TreeItem setSelectedInboundDataTreeItem(String findItem, TreeItem selectedInboundDataTreeItem, TabFolder inboundDataTabFolder, TabItem inboundDataHeaderTab, TabItem inboundDataBodyTab, TabItem inboundDataTrailerTab, Tree inboundDataHeaderTree, 
        Tree inboundDataBodyTree, Tree inboundDataTrailerTree, boolean fromElementScreen){
        
        try{
            boolean found = false;
            TreeItem[] headerItems = inboundDataHeaderTree.getItems();
            selectedInboundDataTreeItemResultsList = null;
            if (headerItems != null && headerItems.length > 0 && setSelectedInboundDataTreeItemRecurse(findItem, inboundDataHeaderTree, headerItems, selectedInboundDataTreeItem, fromElementScreen)){
                inboundDataTabFolder.setSelection(inboundDataHeaderTab);
                found = true;
            }  

            // Not in header. Check body.
            if (!found){ 
                TreeItem[] bodyItems = inboundDataBodyTree.getItems(); 
                if (bodyItems != null && bodyItems.length > 0 && OutboundController.isBody() && setSelectedInboundDataTreeItemRecurse(findItem, inboundDataBodyTree, bodyItems, selectedInboundDataTreeItem, fromElementScreen)){
                    inboundDataTabFolder.setSelection(inboundDataBodyTab);
                    found = true;
                }

                // Not in header or body. Check trailer.
                if (!found){ 
                    TreeItem[] trailerItems = inboundDataTrailerTree.getItems(); 
                    if (trailerItems != null && trailerItems.length > 0 && !OutboundController.isBody() && setSelectedInboundDataTreeItemRecurse(findItem, inboundDataTrailerTree, trailerItems, selectedInboundDataTreeItem, fromElementScreen)){
                        inboundDataTabFolder.setSelection(inboundDataTrailerTab);
                        found = true;
                    }  
                }
            }

            // Set it.
            if (found && selectedInboundDataTreeItemResultsList != null && selectedInboundDataTreeItemResultsList.size() > 1){
                selectedInboundDataTreeItem = (TreeItem)selectedInboundDataTreeItemResultsList.get(1);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

        selectedInboundDataTreeItemResultsList = null;    
        return selectedInboundDataTreeItem;
    }

    // Recursive lookup.
    public static boolean setSelectedInboundDataTreeItemRecurse(String findItem, Tree tree, TreeItem[] items, TreeItem selectedInboundDataTreeItem, boolean fromElementScreen){
        boolean retVal = false;
        for (TreeItem item : items){
            if (item.getData() instanceof String){ // Full Outline etc.
                retVal = setSelectedInboundDataTreeItemRecurse(findItem, tree, item.getItems(), selectedInboundDataTreeItem, fromElementScreen);
            }else{
                String tmpMapName = buildTmpMapName(item, fromElementScreen);
                if (findItem.equals(tmpMapName)){
                    tree.showItem(item); // Scroll to item.
                    tree.setSelection(item); // Select item.
                    selectedInboundDataTreeItem = item;
                    retVal = true;
                    selectedInboundDataTreeItemResultsList = new ArrayList(2);
                    selectedInboundDataTreeItemResultsList.add(0, "TRUE");
                    selectedInboundDataTreeItemResultsList.add(1, item);
                    break;
                }else{                
                    retVal = setSelectedInboundDataTreeItemRecurse(findItem, tree, item.getItems(), selectedInboundDataTreeItem, fromElementScreen);
                }
            }
            if (retVal){
                break;
            }
        }
        return retVal;
    }

    // Build internal name.
    private static String buildTmpMapName(TreeItem item, boolean fromElementScreen){
        String tmpMapName = null;
        try{
            TemplateItem templateItem = (TemplateItem)item.getData();
            if (fromElementScreen){
                String localParentAndRecType = ""; 
                if (templateItem instanceof Field){
                    localParentAndRecType = ((Field)templateItem).getParentStringSimple() + "/" + ((Field)templateItem).getRecordType();
                    tmpMapName = localParentAndRecType + "/" + ((Field)templateItem).getMapName();
                }else if (templateItem instanceof com.norsalor.bridgegate.Record){
                    if (((com.norsalor.bridgegate.Record)templateItem).isXMLRepeatingElement()){
                        localParentAndRecType = ((com.norsalor.bridgegate.Record)templateItem).getParentRecord().getParentStringSimple() + "/" + ((com.norsalor.bridgegate.Record)templateItem).getParentRecord().getRecordType();
                    }else{
                        localParentAndRecType = ((com.norsalor.bridgegate.Record)templateItem).getParentStringSimple() + "/" + ((com.norsalor.bridgegate.Record)templateItem).getRecordType();
                    }
                    tmpMapName = localParentAndRecType + "/" + ((com.norsalor.bridgegate.Record)templateItem).getName();
                } 
            }else{
                if (templateItem instanceof Field){ // Field                            
                    String parentAndRecType = ((Field)templateItem).getParentStringSimple() + "/" + ((Field)templateItem).getRecordType();
                    tmpMapName = parentAndRecType + "/" + ((Field)templateItem).getMapName();
                }else if (templateItem instanceof com.norsalor.bridgegate.Record){ // Record
                    String parentStringSimple = ((com.norsalor.bridgegate.Record)templateItem).getParentStringSimple();
                    String parentAndRecType = parentStringSimple + "/" + ((com.norsalor.bridgegate.Record)templateItem).getRecordType();
                    if (OutboundController.isInboundDependencyXML() && OutboundController.isXML()){
                        if (((com.norsalor.bridgegate.Record)templateItem).isXML && ((com.norsalor.bridgegate.Record)templateItem).getChildRecords().isEmpty() && ((com.norsalor.bridgegate.Record)templateItem).getFieldList().isEmpty()){
                            int idx = parentStringSimple.lastIndexOf(30);
                            parentAndRecType = parentStringSimple.substring(0, idx) + "/" + ((com.norsalor.bridgegate.Record)templateItem).getParent();
                        }
                    }
                    tmpMapName = parentAndRecType + "/" + ((com.norsalor.bridgegate.Record)templateItem).getName();
                }                                    
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return tmpMapName;
    }

    //Selects the next item starting with a pressed key
    public static void setComboSelectionByFirstChar(Combo aCombo, KeyEvent event){
        try{
            String currentText = aCombo.getText();
            boolean sameCharAsCurrent = currentText.toUpperCase().startsWith(String.valueOf(event.character).toUpperCase());
            int currentSelectedIndex = aCombo.getSelectionIndex();

            // if same char and not the last one, use what we find next
            int lastMatchedIndex = -1;

            String[] items = aCombo.getItems();
            java.util.Arrays.sort(items, String.CASE_INSENSITIVE_ORDER);
            for (int i=0; i<items.length;i++){
                String item = items[i];
                if (item.toUpperCase().startsWith(String.valueOf(event.character).toUpperCase())){
                    lastMatchedIndex = i;
                }
                if (sameCharAsCurrent &&
                    ((lastMatchedIndex > -1 && lastMatchedIndex > currentSelectedIndex) 
                    || (lastMatchedIndex > -1 && i == items.length-1))){
                    aCombo.select(lastMatchedIndex);
                    break;
                }else if (!sameCharAsCurrent && lastMatchedIndex > -1){
                    aCombo.select(lastMatchedIndex);
                    break;
                }
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }
    
    // Get Static Outbound Templates (templates without dependencies) for the group.
    public static String[] getSaticOutboundTemplates(String selectedGroupName){
        ArrayList retVal = new ArrayList();
        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
        String accountName = (String)Session.getAttribute("ACCOUNT_NAME");

        File acctRootDir = new File(accountRoot + "/" + accountName);         
        File[] workflowGroupDirs = acctRootDir.listFiles();              
        if (workflowGroupDirs != null) { 
            for (int i=0; i<workflowGroupDirs.length; i++){
                File workflowGroupDir = workflowGroupDirs[i];
                if (workflowGroupDir.isDirectory() && selectedGroupName.equalsIgnoreCase(workflowGroupDir.getName())){
                    File outboundDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates");
                    File [] files = outboundDir.listFiles();
                    if (files != null){
                        for (int j=0; j<files.length;j++) {
                            File file = files[j];
                            if (file.getAbsolutePath().toLowerCase().endsWith(".xml")){ // XML template files.
                                try{
                                    boolean hasDependency = false;
                                    // Read the template looking for a DEPENDENCIES line.
                                    BufferedReader in = UnicodeSupport.createBufferedReader(file, "UTF-8");                            
                                    String thisDependency = "";
                                    while ((thisDependency = in.readLine()) != null) {
                                        if (thisDependency.indexOf("DEPENDENCIES") != -1 && !thisDependency.endsWith("/inbound_templates/\"/>")){
                                            hasDependency = true;
                                        }
                                        if (hasDependency) break;
                                    }
                                    if (!hasDependency){ // NO Dependency! Package it up!                                    
                                        String templateName = file.getName().substring(0, file.getName().lastIndexOf(".xml")).toLowerCase();
                                        retVal.add((workflowGroupDir.getName() + "/" + templateName).toLowerCase());  
                                    } 
                                    in.close();
                                }catch (Exception e1){
                                    e1.printStackTrace();
                                }
                            }
                        } 
                    }
                }
            }
        }

        // Handle EMPTY.. SELECT.
        if (retVal.isEmpty()){
           retVal.add(LocalizedText.getLocalizedString("EMPTY_COMBO")); 
        } else if (retVal.size() > 0){
            retVal.add(0, LocalizedText.getLocalizedString("SELECT"));
        }

        return (String[])retVal.toArray(new String[retVal.size()]);
    }
    
    /**
     * Removes the value from the string array.
     * @param str A String [] instance to remove a value from.
     * @param toRemove the value to remove from the string array.
     */
    public static String[] removeFromArray(String[] str, String toRemove){
        ArrayList tempList = new ArrayList();
        java.util.Collections.addAll(tempList, str);
        tempList.remove(toRemove);
        return (String[])tempList.toArray(new String[tempList.size()]);
    }
    
    /**
     * Retrieves a set of transaction sets for the data type/version
     */
    public static final String[] getEDITransSets(String dataTypeVersion){
        String[] retVal = null;
        try {
            retVal = EDITransSet.get(dataTypeVersion);
        } catch (Exception e) {
            retVal = new String[0];
        }
        return retVal;
    }

    private static String[] getEDITransSetsLoad(String releaseUID) {
        ArrayList<String> recList = new ArrayList<String>();
        try {
            IDocRepFactory df = DocRepFactory.getEdiFactory();                                                            
            EDIDocRepAccessor dr = (EDIDocRepAccessor) df.getDocRepository(releaseUID);                                    
            ArrayList<?> messages = (ArrayList<?>)EDIUtils.getEDIMessages(releaseUID);
            Iterator<?> iter = messages.iterator();
            while(iter.hasNext()) {
                EDIMessage msg = (EDIMessage)iter.next();
                recList.add(msg.getTrxSetID());
            }        
            return recList.toArray(new String[recList.size()]);
        }catch(Exception e) {            
            return recList.toArray(new String[recList.size()]);   
        }
    }

	/**
	 * Retrieves any file within a Home Directory that is linked to the passed in Workflow.
	 * The check is based on the same Web Service Name.
	 * @param workflow - the workflow with all the Get Data info.
	 * @param workflowGroup - the workflow group of the passed in workflow.
	 * @param accountName - the account name.
	 * @return List<String> - the paths of the workflow files within the account that use the same service name.
	 */
	public static List<String> getAllDupeServiceFiles(Workflow workflow, WorkflowGroup workflowGroup, String accountName) {
		
		List<String> dependentFilesList = new ArrayList<String>();
		try {
			if (workflow != null) {
				
				BridgeGateWebServiceAdapter bgWebSvcAdapter = null;				
				try {					
					GetData gd = workflow.getFirstGetData();
					if (gd != null && gd.getAdapter(workflow.getWfSession()) instanceof BridgeGateWebServiceAdapter) {
						bgWebSvcAdapter = (BridgeGateWebServiceAdapter)gd.getAdapter(workflow.getWfSession());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
				String servicename = (String)bgWebSvcAdapter.getAdapterAttributeMap().get("CONNECTIONSTRING");				
				servicename = servicename.substring(servicename.lastIndexOf("/") + 1);

				if (servicename != null && !servicename.isEmpty() && !servicename.startsWith("%ACCOUNT_DATA") &&
					!servicename.startsWith("%WF_DATA") && !servicename.startsWith("%CWF_DATA") && 
					!servicename.startsWith("%TODAY")	) {
									
					String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
					File acctRootDir = new File(accountRoot + "/" + accountName);
		
					// Loop through all files and directories within the acct root dir.
					File[] workflowGroupDirs = acctRootDir.listFiles();
					if (workflowGroupDirs != null) {
						for (int i = 0; i < workflowGroupDirs.length; i++) {
		
							File workflowGroupDir = workflowGroupDirs[i];
							if (workflowGroupDir.isDirectory()) {
		
								// Now loop through the sub-directories to find the workflow (xml) files.
								File[] files = workflowGroupDir.listFiles();
								if (files != null) {
									for (int j = 0; j < files.length; j++) {
		
										boolean hasDependency = false;
										File file = files[j];
										String filePath = FileUtil.makePathConsistant(file.getAbsolutePath());
										if (filePath.toLowerCase().endsWith(".xml")) {

											String pathXMLName = file.getName().substring(0, file.getName().lastIndexOf(".xml")).toLowerCase();

											// Make sure to skip the workflow file that you passed in.
											if (pathXMLName != null && pathXMLName.equals(workflow.getName()) &&
												workflowGroupDir.getName().equals(workflowGroup.getName()) ) {
												continue;
											}
											 
											// Check to see if the current file just saved?
											if (Session.isWorkflowInSaveCache(pathXMLName, workflowGroupDir.getName(), accountName)) {

												// Get the workflow from the cache.
												Workflow tmpWorkflow = Session.getWorkflowFromCache(pathXMLName, workflowGroupDir.getName(), accountName);
												if (tmpWorkflow != null) {
													String tmpWorkflowServicename = null;
													try {
														GetData gd = tmpWorkflow.getFirstGetData();
														if (gd != null && gd.getAdapter(workflow.getWfSession()) instanceof BridgeGateWebServiceAdapter) {
															BridgeGateWebServiceAdapter tmpBGWebSvcAdapter = (BridgeGateWebServiceAdapter)gd.getAdapter(workflow.getWfSession());
															tmpWorkflowServicename = (String)tmpBGWebSvcAdapter.getAdapterAttributeMap().get("CONNECTIONSTRING");
															tmpWorkflowServicename = tmpWorkflowServicename.substring(tmpWorkflowServicename.lastIndexOf("/") + 1);

														}
													} catch (Exception e) {
														e.printStackTrace();
													}													
													if (tmpWorkflowServicename != null && tmpWorkflowServicename != null) {
														hasDependency = servicename.equalsIgnoreCase(tmpWorkflowServicename);
													}												
												}
											} else {												
												hasDependency = doesServiceNameExistInXmlFile(filePath, servicename);
											}												
		
											// If service name exists within the directory, then add to list.
											if (hasDependency) {
												dependentFilesList.add(filePath);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Not a problem.
		}
		return dependentFilesList;
	}
	
	public static boolean doesServiceNameExistInXmlFile(String fileName, String serviceName) throws XMLStreamException, FileNotFoundException {
		boolean foundIt = false;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				
				// Read in the file.
				StAXOMBuilder staxOMBuilder = createStAXBuilder(new FileInputStream(file));				
				OMElement doc = staxOMBuilder.getDocumentElement();
				QName outerQName = new QName("", "WORKFLOW");			
				OMElement workflowElem = doc.getFirstChildWithName(outerQName);
				QName wfItemQName = new QName("", "WF_ITEM");
				Iterator wfItemElementsIter = workflowElem.getChildrenWithName(wfItemQName);
				while (wfItemElementsIter.hasNext()) {
					OMElement wfItemElem = (OMElement) wfItemElementsIter.next();
					
					QName actionQName = new QName("", "ACTION");
					OMAttribute actionAttrib = wfItemElem.getAttribute(actionQName);
					if ("GET_DATA".equals(actionAttrib.getAttributeValue())) {
						QName inboundQName = new QName("", "INBOUND");
						OMElement inboundElem = wfItemElem.getFirstChildWithName(inboundQName); 	
						if (inboundElem != null) {
							QName connectionStringQName = new QName("", "CONNECTIONSTRING");
							OMAttribute connectionStringAttrib = inboundElem.getAttribute(connectionStringQName);
							if (connectionStringAttrib != null && serviceName != null && connectionStringAttrib.getAttributeValue().endsWith(serviceName)) {
								foundIt = true;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foundIt;
	}
	
	public static List<TreeItem> getAllPreviousItemsByClass(TreeItem[] items, Class clazz, TreeItem toItem, boolean excludeSequence) {
		List<TreeItem> itemsList = new ArrayList<TreeItem>();
		try {
			if (items != null) {
				getAllPreviousItemsByClassRecurse(items, clazz, toItem, itemsList, excludeSequence);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return itemsList;
	}
	
	/**
	 * @param items
	 * @param clazz
	 * @param toItem
	 * @param itemsList the items to return
	 * @param excludeSequence
	 * @return true once toItem has been reached
	 */
	private static boolean getAllPreviousItemsByClassRecurse(TreeItem[] items, Class clazz, TreeItem toItem, List<TreeItem> itemsList, boolean excludeSequence) {
		boolean foundToItem = false;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				TreeItem thisItem = items[i];
				if (thisItem != null) {
					
					if (toItem != null && thisItem.equals(toItem)) {
						foundToItem = true;
					} else if (thisItem.getData() != null && thisItem.getData().getClass() == clazz) {
						
						if (excludeSequence) {
							if (!(thisItem.getData() instanceof CustomDBField) || 
								(thisItem.getData() instanceof CustomDBField && !((CustomDBField)thisItem.getData()).isSequence())) {
								itemsList.add(thisItem);									
							}
						} else {
							itemsList.add(thisItem);
						}						
						
					} else if (thisItem != null)  {
						foundToItem = getAllPreviousItemsByClassRecurse(thisItem.getItems(), clazz, toItem, itemsList, excludeSequence);  //recurssive call
					}
					
					if (foundToItem) {
						break;
					}
					
				}
			}
		}
		return foundToItem;
	}
	
	
	
	/**
	 * Returns the reloaded workflow groups for the workbench.
	 * @param accountName
	 * @param wfGroupName
	 * @param loadEntireAccount
	 * @return
	 */
	public static Map<String, WorkflowGroup> getReloadedWorkflowGroups(String accountName, String wfGroupName, boolean loadEntireAccount) {
		Map<String, WorkflowGroup> workflowGroups = Maps.newConcurrentMap();
		try {

			BridgeGateController bc = BridgeGateController.getInstance();
			WorkflowGroup lookupWFGroup = new WorkflowGroup();
			lookupWFGroup.setAccountName(accountName);
			lookupWFGroup.setName(wfGroupName);
			
			workflowGroups = bc.getReloadedWFGroupsForWorkbench(lookupWFGroup, loadEntireAccount);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return workflowGroups;
	}
				
	
	public static Map<String, WorkflowGroup> refreshWfGroupMapForWorkbench(String accountName, String wfGroupName, boolean loadEntireAccount) {
		Map<String, WorkflowGroup> workflowGroups = Maps.newConcurrentMap();
		try {
			BridgeGateController bc = BridgeGateController.getInstance();
			WorkflowGroup lookupWFGroup = new WorkflowGroup();
			lookupWFGroup.setAccountName(accountName);
			lookupWFGroup.setName(wfGroupName);
			
			workflowGroups = bc.refreshWfGroupMapForWorkbench(lookupWFGroup, loadEntireAccount);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return workflowGroups;
	}
				
	
	public static Map<String, WorkflowGroup> loadWfGroupMapForWorkbench(String acctName, String wfGroupName, String wfName) {
		Map<String, WorkflowGroup> workflowGroups = Maps.newConcurrentMap();
		try {			
			workflowGroups = BridgeGateController.getInstance()
					.loadWfGroupMapForWorkbench(acctName, wfGroupName, wfName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return workflowGroups;
	}
	
	public static String setAdvancedScriptingButtonText(HashMap attributeMap) {
		
		if (attributeMap.get("PRE_FTP_SCRIPT") != null && attributeMap.get("PRE_FTP_SCRIPT").toString().length() > 0) {
			return LocalizedText.getLocalizedString("BTN_USE_ADV_SCRIPTING") + " (" + LocalizedText.getLocalizedString("SET") + ")";
		}		
		
		if (attributeMap.get("POST_FTP_SCRIPT") != null && attributeMap.get("POST_FTP_SCRIPT").toString().length() > 0) {
			return LocalizedText.getLocalizedString("BTN_USE_ADV_SCRIPTING") + " (" + LocalizedText.getLocalizedString("SET") + ")";
		}		

		return LocalizedText.getLocalizedString("BTN_USE_ADV_SCRIPTING");
		
	}
	
	public static String setCustomHeaderButtonText(HashMap attributeMap, HashMap predefMap) {
		
		if (attributeMap.get("HTTP_CUSTOM_HEADER_FIELDS") != null && attributeMap.get("HTTP_CUSTOM_HEADER_FIELDS").toString().length() > 0) {
			return LocalizedText.getLocalizedString("LBL_HTTP_CUSTOM_HEADER_FIELDS") + " (" + LocalizedText.getLocalizedString("SET") + ")";
		}		

		if (predefMap.get("HTTP_CUSTOM_HEADER_FIELDS") != null && predefMap.get("HTTP_CUSTOM_HEADER_FIELDS").toString().length() > 0) {
			return LocalizedText.getLocalizedString("LBL_HTTP_CUSTOM_HEADER_FIELDS") + " (" + LocalizedText.getLocalizedString("SET") + ")";
		}		

		return LocalizedText.getLocalizedString("LBL_HTTP_CUSTOM_HEADER_FIELDS");
		
	}
	
	public static WorkflowGroup getSelectedWorkflowGroup() {

		WorkflowGroup retVal = null;
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		if (currentSash instanceof InboundSash || currentSash instanceof OutboundSash
				|| currentSash instanceof WorkflowSash || currentSash instanceof ScheduleSash) {
			TreeItem[] items = null;
			if (currentSash instanceof InboundSash) {
				InboundSash inboundSash = (InboundSash) currentSash;
				Tree inboundTree = inboundSash.workflowNavigatorTree;
				items = inboundTree.getSelection();
			} else if (currentSash instanceof OutboundSash) {
				OutboundSash outboundSash = (OutboundSash) currentSash;
				Tree outboundTree = outboundSash.workflowNavigatorTree;
				items = outboundTree.getSelection();
			} else if (currentSash instanceof WorkflowSash) {
				WorkflowSash workflowSash = (WorkflowSash) currentSash;
				Tree workflowTree = workflowSash.workflowNavigatorTree;
				items = workflowTree.getSelection();
			} else if (currentSash instanceof ScheduleSash) {
				ScheduleSash scheduleSash = (ScheduleSash) currentSash;
				Tree workflowTree = scheduleSash.scheduleTree;
				items = workflowTree.getSelection();
			}
			if (items != null && items.length > 0) {
				TreeItem item = items[0];
				Object treeItemData = null;
				if (item.getParentItem() == null) {
					treeItemData = item.getData();
				} else {
					TreeItem parentItem = item.getParentItem();
					treeItemData = parentItem.getData();
				}
				if (treeItemData != null && treeItemData instanceof WorkflowGroup) {
					retVal = (WorkflowGroup) treeItemData;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Should convert this data:
	 * 
	 *  Workflow: fields_to_include/Field: Col1/Action: RETURN
	 *  
	 *  into a List with these elements.
	 * Workflow: fields_to_include
	 * Field: Col1
	 * Action: RETURN
	 * @param lineageStr
	 * @return
	 */
	public static List<String> getLineageList(String lineageStr) {
				

		List<String> lineageList = new ArrayList<String>(1);
		StringTokenizer tokenizer = new StringTokenizer(lineageStr, "/");
		StringBuilder sb = new StringBuilder();
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (sb.length() == 0) {
				sb.append(token);
			} else {
				String trimmedToken = token.trim();
				if (trimmedToken.startsWith("Record:") ||
					trimmedToken.startsWith("Field:") ||
					trimmedToken.startsWith("Variable:") ||
					trimmedToken.startsWith("Variable Collection:") ||
					trimmedToken.startsWith("SEQUENCE:") ||
					trimmedToken.startsWith("Custom DB Field:") ||
					trimmedToken.startsWith("Action:") || 
					trimmedToken.startsWith("Plugin:") || 
					trimmedToken.startsWith("Tracking Report:") ) {
					lineageList.add(sb.toString());
					
					sb = new StringBuilder();
					sb.append(token);
				} else if (trimmedToken.startsWith("Comment:")) {
					lineageList.add(sb.toString());
					
					sb = new StringBuilder();
					sb.append(token);
				} else {
					sb.append("/" + token);
				}
			}
		}
		lineageList.add(sb.toString());
		
		return lineageList;
	}
	
	public static String[] getSystemData(){
		
		return new String[]{

			LocalizedText.getLocalizedString("XML_VERSION_TAG"),
			LocalizedText.getLocalizedString("TODAY"),
			LocalizedText.getLocalizedString("TOMORROW"),
			LocalizedText.getLocalizedString("YESTERDAY"),
			LocalizedText.getLocalizedString("TRANSACTION_ID"),
			
			LocalizedText.getLocalizedString("IS_REPROCESS"),
			LocalizedText.getLocalizedString("IS_PROCESS_INCOMPLETE"),
			LocalizedText.getLocalizedString("IS_REALTIME"),
			LocalizedText.getLocalizedString("WORKFLOW_NAME"),
			
			LocalizedText.getLocalizedString("WORKFLOW_GROUP_NAME"),
			LocalizedText.getLocalizedString("ACCOUNT_NAME"),
			LocalizedText.getLocalizedString("IN_TEMPLATE_NAME"),			
			LocalizedText.getLocalizedString("OUT_TEMPLATE_NAME"),
			LocalizedText.getLocalizedString("GUID"),
			
			LocalizedText.getLocalizedString("IS_RUNNING_IN_WORKBENCH"),
			LocalizedText.getLocalizedString("IN_RECORD_COUNT"),
			LocalizedText.getLocalizedString("OUT_RECORD_COUNT"),
			LocalizedText.getLocalizedString("IN_CHAR_COUNT"),
			LocalizedText.getLocalizedString("OUT_CHAR_COUNT"),
			
			LocalizedText.getLocalizedString("TOTAL_OUT_CHAR_COUNT"),
			LocalizedText.getLocalizedString("HOSTNAME"),
			LocalizedText.getLocalizedString("IP_ADDRESS"),
			LocalizedText.getLocalizedString("BRIDGEGATE_HOME"),
			LocalizedText.getLocalizedString("SERVER_VERSION_BUILD"),
			
			LocalizedText.getLocalizedString("WFG_HOME"),
			LocalizedText.getLocalizedString("IN_EDI_VERSION"),
			LocalizedText.getLocalizedString("OUT_EDI_VERSION"),
			LocalizedText.getLocalizedString("IN_TRANS_SET"),
			LocalizedText.getLocalizedString("OUT_TRANS_SET"),

			LocalizedText.getLocalizedString("SERVER_CONFIG_ALIAS"),
			LocalizedText.getLocalizedString("SERVER_CONFIG_EXTERNAL_URL"),
			LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URLS"),
			LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URL"),
			
			LocalizedText.getLocalizedString("IN_FIELD_DELIMITER"),
			LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER"),
			LocalizedText.getLocalizedString("IN_RECORD_DELIMITER"),
			LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER"),
			LocalizedText.getLocalizedString("IN_GROUP_COMP_DELIMITER"),
			LocalizedText.getLocalizedString("OUT_GROUP_COMP_DELIMITER"),
			LocalizedText.getLocalizedString("IN_COMP_DELIMITER"),
			LocalizedText.getLocalizedString("OUT_COMP_DELIMITER"),
			LocalizedText.getLocalizedString("IN_REPETITION_DELIMITER"),
			LocalizedText.getLocalizedString("OUT_REPETITION_DELIMITER"),
			LocalizedText.getLocalizedString("IN_ESCAPE_DELIMITER"),
			LocalizedText.getLocalizedString("OUT_ESCAPE_DELIMITER")
			
			};		
		
	}
	
	public static String getEventName(int eventType) {
        switch(eventType) {
                case SWT.NULL:                 return "null"; 
                case SWT.KeyDown:              return "key down";
                case SWT.KeyUp:                return "key up";
                case SWT.MouseDown:                return "mouse down";
                case SWT.MouseUp:                return "mouse up";
                case SWT.MouseMove:                return "mouse move";
                case SWT.MouseEnter:                return "mouse enter";
                case SWT.MouseExit:                return "mouse exit";
                case SWT.MouseDoubleClick:                return "mouse double click";
                case SWT.Paint:                return "paint";
                case SWT.Move:                 return "move";
                case SWT.Resize:               return "resize";
                case SWT.Dispose:              return "dispose";
                case SWT.Selection:            return "selection";
                case SWT.DefaultSelection:     return "default selection";
                case SWT.FocusIn:              return "focus in";
                case SWT.FocusOut:             return "focus out";
                case SWT.Expand:               return "expand"; 
                case SWT.Collapse:             return "collapse";
                case SWT.Iconify:              return "iconify";
                case SWT.Deiconify:            return "deiconify";
                case SWT.Close:                return "close";  
                case SWT.Show:                 return "show";
                case SWT.Hide:                 return "hide";
                case SWT.Modify:               return "modify";
                case SWT.Verify:               return "verify";
                case SWT.Activate:             return "activate";
                case SWT.Deactivate:           return "deactivate";
                case SWT.Help:                 return "help";
                case SWT.DragDetect:           return "drag detect";
                case SWT.Arm:                  return "arm";
                case SWT.Traverse:             return "traverse";
                case SWT.MouseHover:           return "mouse hover";
                case SWT.HardKeyDown:           return "hard key down";
                case SWT.HardKeyUp:           return "hard key up";
                case SWT.MenuDetect:	return "menu detect";
                default:
                	return "unkown ???";
        }
	
	}


	public static void expandTreeItemRecurse(TreeItem item) {
		if (item != null) {
			item.setExpanded(true);
			expandTreeItemRecurse(item.getParentItem());
		}
	}
	
	public static boolean isPostgresNeedsDoubleQuoted(String toCheck) {
		
		boolean needsQuoted = false;
		if (toCheck != null && !toCheck.isEmpty()) {
		
			for (int i = 0; i < toCheck.length(); i++) {
				char c = toCheck.charAt(i);
				Character cat = Character.valueOf(c);
				if (Character.isUpperCase(c) ||
					(!Character.isLetterOrDigit(c) && cat.compareTo(Character.valueOf('_')) != 0)) {
					needsQuoted = true;
				}
			}
			
		}

		return needsQuoted;
		
	}
	public static void changeStyles(Control parent) {
		
		boolean isNewLook = "TRUE".equals(ClientController.getAlphaNewLook());			
		
		if (isNewLook && parent != null && !parent.isDisposed() ) {
			
			parent.setBackground(Session.getWhite());
			
			if (parent instanceof Composite) {
				Control[] children = ((Composite)parent).getChildren();
				for (Control child : children) {
					changeStyles(child);
				}
			}			
		}

	}
}
