package com.norsalor.bridgegate.gui.screen.workflow;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.TrackingReportItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.Workflow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WorkflowController {
	public static WorkflowScreenBase currentWfScreenBase;

    public static WorkflowGroup selectedWorkflowGroup;
    public static Workflow selectedWorkflow;
    public static String selectedWorkflowDocument;
    static Shell shell = (Shell) Session.getAttribute("SHELL");

	public static volatile TreeItem selectedWorkflowItemTreeItem;

    protected static String getTemplateGroupFromOutTemplate(String template) {
        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");

        File acctRootDir = new File(accountRoot + "/" + accountName);
        File[] workflowGroupDirs = acctRootDir.listFiles();

        // listFiles returns null when the account directory does not exist or cannot be read; the
        // method then falls through to the empty-string result.
        if (workflowGroupDirs != null) {
            for (int i = 0; i < workflowGroupDirs.length; i++) {
                File workflowGroupDir = workflowGroupDirs[i];
                if (workflowGroupDir.isDirectory()) {
                    File outboundDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates");
                    File[] files = outboundDir.listFiles();

                    if (files != null) {
                        for (int j = 0; j < files.length; j++) {
                            File file = files[j];
                            if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                                // The last four characters (".xml") are dropped and the rest is
                                // lower-cased. For example "Orders.XML" gives "orders". The
                                // argument is compared as given, so a caller must pass a
                                // lower-case name or it never matches.
                                String templateName = file.getName().substring(0, file.getName().length() - 4).toLowerCase();
                                // The first group directory in listFiles order that holds a
                                // matching template wins. That order is not defined, so duplicate
                                // template names across groups resolve arbitrarily.
                                if (templateName.equals(template)) {
                                    return workflowGroupDir.getName();
                                }
                            }
                        }
                    }
                }
            }
        }

        // The empty string, not null, means no group was found, so callers can use the result
        // without a null check.
        return "";
    }

	public static String[] getOutboundFilterNames(String translateName) {
		Translate translate = (Translate) WorkflowController.getWfItemByNameByType(translateName, Translate.class);

		return getOutboundFilterNames(translate);
	}

	public static String[] getOutboundFilterNames(Translate translate) {
		ArrayList nameList = new ArrayList();

		if (translate != null) {
			ArrayList conditionList = translate.getOutboundConditions();
			for (int i = 0; i < conditionList.size(); i++) {
				OutboundCondition cond = (OutboundCondition) conditionList.get(i);
				String name = cond.getOutboundName();
				// Conditions with a null or empty outbound name are skipped, so they never appear
				// as choices.
				if (name != null && name.length() !=0) {
					nameList.add(name);
				}
			}

			// An empty list gets the "EMPTY_COMBO" entry, so the returned array always has at
			// least one element and combo boxes never receive an empty array.
			if (nameList.isEmpty()) {
				nameList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			} else if (nameList.size() > 0) {
				nameList.add(0, LocalizedText.getLocalizedString("SELECT"));
			}
		} else {
			nameList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}

		// The placeholder is added before sorting, so "SELECT" is sorted along with the real names
		// and does not stay at index 0 unless it sorts first. Names are compared
		// case-insensitively, so "abc" and "ABC" keep their list order relative to each other.
		Collections.sort(nameList, (o1, o2) -> {
			String str1 = ((String) o1).toLowerCase();
			String str2 = ((String) o2).toLowerCase();

			return str1.compareTo(str2);
		});

		return (String[]) nameList.toArray(new String[nameList.size()]);
	}

	public static OutboundCondition getOutboundConditionByTranslate(String translateName, String ocName) {
		Translate translate = (Translate) WorkflowController.getWfItemByNameByType(translateName, Translate.class);
		if (translate != null) {
			ArrayList conditionList = translate.getOutboundConditions();
			for (int i = 0; i < conditionList.size(); i++) {
				OutboundCondition thisOC = (OutboundCondition) conditionList.get(i);
				// ocName is the receiver, so a null ocName throws once a translate is found.
				// Conditions with a null name simply never match.
				if (ocName.equals(thisOC.getOutboundName())) {
					return thisOC;
				}
			}
		}

		return null;
	}

	public static com.norsalor.bridgegate.Record refreshCombinedMaps() {
		Workflow workflow = WorkflowController.selectedWorkflow;
		return refreshCombinedMaps(workflow);
	}

	/**
	 * Builds the fixed set of records offered for mapping and stores it in the session under
	 * "WORKFLOW_COMBINED_RECORDS" before filling it. Readers of that attribute therefore see the
	 * same object that is being populated. Records are appended in a fixed order, which is the
	 * order they appear in the list.
	 */
	public static com.norsalor.bridgegate.Record refreshCombinedMaps(Workflow workflow) {
		com.norsalor.bridgegate.Record combinedRecords = new com.norsalor.bridgegate.Record();
		Session.setAttribute("WORKFLOW_COMBINED_RECORDS", combinedRecords);
		com.norsalor.bridgegate.Record systemRecord = new com.norsalor.bridgegate.Record();
		systemRecord.setName("SYSTEM_DATA");
		combinedRecords.getRecordList().add(systemRecord);
		Field fld1 = new Field();
		fld1.setMapName("TODAY");
		systemRecord.getFieldList().add(fld1);

		Field fldTom = new Field();
		fldTom.setMapName("TOMORROW");
		systemRecord.getFieldList().add(fldTom);

		Field fldYes = new Field();
		fldYes.setMapName("YESTERDAY");
		systemRecord.getFieldList().add(fldYes);

		Field fldA = new Field();
		fldA.setMapName("HOSTNAME");
		systemRecord.getFieldList().add(fldA);

		Field fldB = new Field();
		fldB.setMapName("IP_ADDRESS");
		systemRecord.getFieldList().add(fldB);

		Field fldC = new Field();
		fldC.setMapName("BRIDGEGATE_HOME");
		systemRecord.getFieldList().add(fldC);
		Field fldC2 = new Field();
		fldC2.setMapName("SERVER_VERSION_BUILD");
		systemRecord.getFieldList().add(fldC2);

		Field fldD = new Field();
		fldD.setMapName("WFG_HOME");
		systemRecord.getFieldList().add(fldD);

		Field fld2a = new Field();
		fld2a.setMapName("GUID");
		systemRecord.getFieldList().add(fld2a);

		Field fldIsT = new Field();
		fldIsT.setMapName("IS_RUNNING_IN_WORKBENCH");
		systemRecord.getFieldList().add(fldIsT);

		Field fldAlias = new Field();
		fldAlias.setMapName("SERVER_CONFIG_ALIAS");
		systemRecord.getFieldList().add(fldAlias);

		Field fldUrl = new Field();
		fldUrl.setMapName("SERVER_CONFIG_EXTERNAL_URL");
		systemRecord.getFieldList().add(fldUrl);

		Field fldUrls = new Field();
		fldUrls.setMapName("SERVER_CONFIG_SERVER_URLS");
		systemRecord.getFieldList().add(fldUrls);

		Field fldSer = new Field();
		fldSer.setMapName("SERVER_CONFIG_SERVER_URL");
		systemRecord.getFieldList().add(fldSer);

		Field fld2 = new Field();
		fld2.setMapName("TRANSACTION_ID");
		systemRecord.getFieldList().add(fld2);

		Field fld2_1 = new Field();
		fld2_1.setMapName("IS_REPROCESS");
		systemRecord.getFieldList().add(fld2_1);

		Field fld2_2 = new Field();
		fld2_2.setMapName("IS_PROCESS_INCOMPLETE");
		systemRecord.getFieldList().add(fld2_2);

		Field fld2_3 = new Field();
		fld2_3.setMapName("IS_REALTIME");
		systemRecord.getFieldList().add(fld2_3);

		Field fld2b = new Field();
		fld2b.setMapName("WORKFLOW_NAME");
		systemRecord.getFieldList().add(fld2b);

		Field fld2c = new Field();
		fld2c.setMapName("WORKFLOW_GROUP_NAME");
		systemRecord.getFieldList().add(fld2c);

		Field fld2d = new Field();
		fld2d.setMapName("ACCOUNT_NAME");
		systemRecord.getFieldList().add(fld2d);

		Field fld3 = new Field();
		fld3.setMapName("OUT_RECORD_COUNT");
		systemRecord.getFieldList().add(fld3);

		Field fld4 = new Field();
		fld4.setMapName("IN_RECORD_COUNT");
		systemRecord.getFieldList().add(fld4);

		Field fld5 = new Field();
		fld5.setMapName("OUT_CHAR_COUNT");
		systemRecord.getFieldList().add(fld5);

		Field fld6 = new Field();
		fld6.setMapName("IN_CHAR_COUNT");
		systemRecord.getFieldList().add(fld6);

		Field fld = new Field();
		fld.setMapName("XML_VERSION_TAG");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_FIELD_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_RECORD_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_EDI_VERSION");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_EDI_VERSION");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_TRANS_SET");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_TRANS_SET");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_GROUP_COMP_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_COMP_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_REPETITION_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("IN_ESCAPE_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_FIELD_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_RECORD_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_GROUP_COMP_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_COMP_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_REPETITION_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("OUT_ESCAPE_DELIMITER");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("TRANSLATION_ERRORS");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("COMMUNICATION_ERROR");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("VALIDATION_ERRORS");
		systemRecord.getFieldList().add(fld);

		fld = new Field();
		fld.setMapName("PROCESSING_ERRORS");
		systemRecord.getFieldList().add(fld);

		com.norsalor.bridgegate.Record tradingPartnerRecord = new com.norsalor.bridgegate.Record();
		tradingPartnerRecord.setName("TRADING_PARTNER_KEYS");
		combinedRecords.getRecordList().add(tradingPartnerRecord);
		// The trading partner and account key lists are optional in the session; a missing list
		// yields a record with no fields rather than a failure.
		ArrayList keys = (ArrayList) Session.getAttribute("DISTINCT_TRADING_PARTNER_KEYS");
		if (keys == null) {
			keys = new ArrayList();
		}
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			Field tradField = new Field();
			tradField.setMapName(key);
			tradingPartnerRecord.getFieldList().add(tradField);
		}

		com.norsalor.bridgegate.Record accountInfoRecord = new com.norsalor.bridgegate.Record();
		accountInfoRecord.setName("ACCOUNT_KEYS");
		combinedRecords.getRecordList().add(accountInfoRecord);
		ArrayList keyValueList = (ArrayList) Session.getAttribute("DISTINCT_ACCOUNT_KEYS");
		if (keyValueList == null) {
			keyValueList = new ArrayList();
		}
		for (int i = 0; i < keyValueList.size(); i++) {
			String key = (String) keyValueList.get(i);
			Field tradField = new Field();
			tradField.setMapName(key);
			accountInfoRecord.getFieldList().add(tradField);
		}

		com.norsalor.bridgegate.Record varRecord = new com.norsalor.bridgegate.Record();
		varRecord.setName("VARIABLE");
		combinedRecords.getRecordList().add(varRecord);

		com.norsalor.bridgegate.Record sesRecord = new com.norsalor.bridgegate.Record();
		sesRecord.setName("SESSION_DATA");
		combinedRecords.getRecordList().add(sesRecord);


		com.norsalor.bridgegate.Record callWorkflowRecord = new com.norsalor.bridgegate.Record();
		// Unlike the other record names, this one is localized, so code that looks it up by name
		// must use the same localized string.
		callWorkflowRecord.setName(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"));
		combinedRecords.getRecordList().add(callWorkflowRecord);

		com.norsalor.bridgegate.Record pluginRecord =new com.norsalor.bridgegate.Record();
		pluginRecord.setName("PLUGIN");
		combinedRecords.getRecordList().add(pluginRecord);

		// These error records share names with the SYSTEM_DATA fields of the same names, but they
		// are separate records, each carrying a single string field.
		com.norsalor.bridgegate.Record procErrRecord = new com.norsalor.bridgegate.Record();
		procErrRecord.setName("PROCESSING_ERRORS");
		combinedRecords.getRecordList().add(procErrRecord);

		fld = new Field();
		fld.setMapName("ERROR_STRING");
		procErrRecord.getFieldList().add(fld);

		com.norsalor.bridgegate.Record transErrRecord = new com.norsalor.bridgegate.Record();
		transErrRecord.setName("TRANSLATION_ERRORS");
		combinedRecords.getRecordList().add(transErrRecord);

		fld = new Field();
		fld.setMapName("ERROR_STRING");
		transErrRecord.getFieldList().add(fld);

		com.norsalor.bridgegate.Record validErrRecord = new com.norsalor.bridgegate.Record();
		validErrRecord.setName("VALIDATION_ERRORS");
		combinedRecords.getRecordList().add(validErrRecord);

		fld = new Field();
		fld.setMapName("ERROR_STRING");
		validErrRecord.getFieldList().add(fld);

		com.norsalor.bridgegate.Record statusMsgRecord = new com.norsalor.bridgegate.Record();
		statusMsgRecord.setName("STATUS_MESSAGES");
		combinedRecords.getRecordList().add(statusMsgRecord);

		fld = new Field();
		fld.setMapName("MESSAGE_STRING");
		statusMsgRecord.getFieldList().add(fld);

		com.norsalor.bridgegate.Record trnValidErrRecord = new com.norsalor.bridgegate.Record();
		trnValidErrRecord.setName("TRN_SET_VAL_ERR");
		combinedRecords.getRecordList().add(trnValidErrRecord);

		setTrnSetValidationErrorFieldList(trnValidErrRecord);

		com.norsalor.bridgegate.Record fncValidErrRecord = new com.norsalor.bridgegate.Record();
		fncValidErrRecord.setName("FNCT_GRP_VAL_ERR");
		combinedRecords.getRecordList().add(fncValidErrRecord);

		setFnctGrpValidationErrorFieldList(fncValidErrRecord);

		com.norsalor.bridgegate.Record segValidErrRecord = new com.norsalor.bridgegate.Record();
		segValidErrRecord.setName("SEG_VAL_ERR");
		combinedRecords.getRecordList().add(segValidErrRecord);

		setSegmentValidationErrorFieldList(segValidErrRecord);

		com.norsalor.bridgegate.Record eleValidErrRecord = new com.norsalor.bridgegate.Record();
		eleValidErrRecord.setName("ELEM_VAL_ERR");
		combinedRecords.getRecordList().add(eleValidErrRecord);

		setElementValidationErrorFieldList(eleValidErrRecord);

		return combinedRecords;
	}

	/**
	 * Rebuilds template maintenance first, then saves the current selection to preferences so it
	 * can be restored, then clears the static selection state.
	 */
	public static void applyChanges() {
		WorkflowController.reconstructWorkflowTemplateMaintenance();
		Session.setAttribute("SELECTED_WORKFLOW_GROUP", null);
		Session.setAttribute("SELECTED_WORKFLOW", null);

		// When a workflow is selected, selectedWorkflowGroup must also be non-null, or the put
		// below throws. The inner null check on selectedWorkflow is always true here.
		if (selectedWorkflow != null) {
			Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
			if (WorkflowController.selectedWorkflow != null) {
                prefs.put("SELECTED_WORKFLOW", WorkflowController.selectedWorkflow.getName());
			}
            prefs.put("SELECTED_WORKFLOW_GROUP", WorkflowController.selectedWorkflowGroup.getName());
            prefs.put("ACCOUNT_NAME",(String) Session.getAttribute("ACCOUNT_NAME"));

			if (selectedWorkflowItemTreeItem != null) {
                prefs.put("ITEM_LINEAGE", Utils.constructPathForTreeItem(selectedWorkflowItemTreeItem));
			}
		}

		else if (selectedWorkflowDocument != null) {
			Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
            prefs.put("SELECTED_WORKFLOW", WorkflowController.selectedWorkflowDocument);
            prefs.put("SELECTED_WORKFLOW_GROUP", WorkflowController.selectedWorkflowGroup.getName());
            prefs.put("ACCOUNT_NAME", (String) Session.getAttribute("ACCOUNT_NAME"));
		}

		WorkflowController.currentWfScreenBase = null;
		// selectedWorkflowGroup and selectedWorkflowDocument are not cleared here, so they keep
		// their values after this call.
		WorkflowController.selectedWorkflow = null;

        WorkflowController.selectedWorkflowItemTreeItem = null;

		Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
	}

	public static void createNewTrackingReportItem() {
		createNewTrackingReportItem(false);
	}

	public static void createNewTrackingReportItem(boolean skipReload) {
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;

		Tree workflowItemTree = workflowSash.workflowItemTree;

		// get selected wfitem
		TreeItem[] items = workflowItemTree.getSelection();
		// With nothing selected, the first top-level item is used instead. The tree must hold at
		// least one item, or items[0] throws.
		if (items == null || items.length == 0) {
			items = workflowItemTree.getItems();
		}
		TreeItem selectedItem = items[0];
		TreeItem parentItem = selectedItem.getParentItem();

		TrackingReportItem tri = new TrackingReportItem();
		tri.setId(discoverNextWorkflowId());

		// Counting starts from the first top-level item only. The name gets a numeric suffix,
		// which is raised until no item has that name. For example, with 2 existing items, "… (2)"
		// is tried first and then "… (3)".
		int totalTrackingReportItems = getTotalNumberOfWfItems(workflowItemTree.getItems()[0], TrackingReportItem.class);
		if (totalTrackingReportItems == 0) {
			tri.setName(LocalizedText.getLocalizedString("TRACKING_REPORT_ITEM"));
		} else {
			tri.setName(LocalizedText.getLocalizedString("TRACKING_REPORT_ITEM") + " (" + totalTrackingReportItems + ")");
			while (WorkflowController.doesWfItemExistByName(tri.getName())) {
				totalTrackingReportItems++;
				tri.setName(LocalizedText.getLocalizedString("TRACKING_REPORT_ITEM") + " (" + totalTrackingReportItems + ")");
			}
		}

		// add the item
		TreeItem newItem = null;
		// A selection without a parent is the root, so the new item goes in as its first child.
		if (parentItem == null) {
			// selected TreeItem is the root -- put it in
			newItem = new TreeItem(selectedItem, SWT.NONE, 0);
		} else {
			if (selectedItem.getData() instanceof ItemList || selectedItem.getData() instanceof LoopItem) {
				MessageBox box = new MessageBox(WorkflowController.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));

				int result = box.open();
				switch (result) {
					case SWT.YES:
						// put new item as child of ItemList or LoopItem
						newItem = new TreeItem(selectedItem, SWT.NONE, 0);
						break;
					case SWT.NO:
						// When the next sibling is an else wrapper, the new item is placed after
						// that wrapper instead of between the branch and its else.
						TreeItem nextItem = getNextSibling(selectedItem, selectedItem.getParentItem());
						if (nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
							newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(nextItem, parentItem));
						} else {
							newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(selectedItem, parentItem));
						}
						break;
					default:
						// User clicked neither button (Probably the cancel button or
						// the X at the top right of the dialog, and chose to cancel
						// the operation
						return;
				}
			} else {
				// This checks the static selected item, not the local selectedItem, so the two
				// must refer to the same item. If the static field is null, this throws.
				if (selectedWorkflowItemTreeItem.getData() instanceof ElseWfItemWrapper) {
					MessageBox box = new MessageBox(WorkflowController.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_VARIABLE_INSIDE_ITEM_LIST_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));

					int result = box.open();
					switch (result) {
						case SWT.YES:
							// put new item as child of selected item
							newItem = new TreeItem(selectedItem, SWT.NONE, 0);
							break;
						case SWT.NO:
							// put now item as next child of selected item's parent
							newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(selectedItem, parentItem));
							break;
						default:
							// User clicked neither button (Probably the cancel button or
							// the X at the top right of the dialog, and chose to cancel
							// the operation
							return;
					}
				} else {
					newItem = new TreeItem(parentItem, SWT.NONE, getNextIndex(selectedItem, parentItem));
				}
			}
		}

		newItem.setText(tri.getName() != null ? tri.getName() : "");
		newItem.setData(tri);
		newItem.setImage(setIcon(tri));
		// Cleanup runs after the data is attached, because it reads the new item's data.
		cleanupVisualLinksLocs(newItem.getData(), newItem, selectedWorkflowItemTreeItem);

		workflowItemTree.showItem(newItem);
		workflowItemTree.setSelection(new TreeItem[] { newItem });
		WorkflowController.reconstructWorkflowTemplateMaintenance();
		// A true skipReload makes the second argument false, so the tree selection is set without
		// triggering a reload.
		setWorkflowItemTreeSelection(false, !skipReload);
	}

	public static void createNewErrorHandlerWfItem() {
		createNewErrorHandlerWfItem(false);
	}

}
