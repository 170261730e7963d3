/*
 * Checks a workflow before it is saved and returns a list of warnings. While checking, it also
 * changes the workflow in place: it clears stale references, fills in default template locations
 * and source types, and removes adapter attributes that do not belong to the chosen adapter type.
 * verify is the only public entry point for a run; it resets the shared static state, and
 * verifyWorkflow then runs ID, ordering, per-item and service checks in a fixed order.
 * verifyWorkflowRecurse walks the item tree and sends each item to a type-specific verifier, and
 * the GetData and SendData verifiers in turn call one check method per adapter type. Every check
 * appends to the static warnings list through the static factory and group, so two runs at the
 * same time would share and overwrite that state.
 */
package com.norsalor.bridgegate.gui.screen.save;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Operation;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.BridgeGateSocketAdapter;
import com.norsalor.bridgegate.adapter.BridgeGateWebServiceAdapter;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.utils.WorkflowUtils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.warnings.Warning;
import com.norsalor.bridgegate.warnings.WarningFactory;
import com.norsalor.bridgegate.workflow.ActionItem;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.CommentItem;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.TrackingReportItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.charset.CustomCharMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkflowVerifier {
    /**
     * Creates every warning in a run. verify replaces it with a fresh factory at the start of each
     * call.
     */
    static WarningFactory wf;
    /**
     * Collects the warnings of the current run. verify assigns a new list on each call, so a list
     * returned by an earlier call is not altered by later runs.
     */
    static ArrayList<Warning> warnings;
    /**
     * Group of the workflow being checked. Every warning carries its name, verifyWorkflow reads
     * its services, and its name forms the middle segment of default template paths.
     */
    static WorkflowGroup workflowGroup;
    /**
     * Read from the session once, when the class is initialized, and reused for every run. It is
     * the first segment of default template locations and is passed to the duplicate-service
     * lookup, so later changes to the ACCOUNT_NAME attribute are not seen here.
     */
    static String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
    /**
     * Snapshot of tracking report names that verify rebuilds on each call.
     * verifyTrackingReportItem checks report references against this list rather than the live
     * session.
     */
    static List<String> tempTrackingReportList = new ArrayList<String>();

    /**
     * The session's tracking reports are refreshed first, so the snapshot matches current reports.
     * The factory and warning list are then reset before any check runs. The returned list holds
     * Warning objects in the order the checks raised them, and an empty list means nothing was
     * flagged; the workflow passed in may have been changed either way.
     */
    public static ArrayList verify(Workflow workflow) {
        tempTrackingReportList = new ArrayList<String>();
        Session.refreshTrackingReports();
        // The TRACKING_REPORT session attribute is cast to a list of TrackingReport; only the
        // names are kept.
        for (TrackingReport tr : (List<TrackingReport>) Session.getAttribute("TRACKING_REPORT")) {
            tempTrackingReportList.add(tr.getName());
        }

        // Must be set before the checks, because every createWarning call below reads
        // workflowGroup.getName().
        workflowGroup = workflow.getWfGroup();
        wf = new WarningFactory();
        warnings = new ArrayList<Warning>();
        WorkflowVerifier.verifyWorkflow(workflow);
        return warnings;
    }


	/**
	 * The order of steps matters. The ordering check runs before the item walk, so an inbound
	 * reference it clears, such as a Translate's inbound id, is then reported as empty by
	 * verifyTranslate in the same run. The service-uniqueness check runs last.
	 */
	private static void verifyWorkflow(Workflow workflow) {
		// First verify that all workflow items have a unique ID
		WorkflowVerifier.verifyWorkflowItemIDs(workflow);

		/* Verify use of Legacy Schedules */
		if (workflow.hasLegacySchedules()) {
			// Legacy schedules only produce a warning; the workflow is not changed. The workflow
			// name fills the message placeholder.
			Warning legSchedWrn = wf.createWarning(3062, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			legSchedWrn.setNextPlaceHolder(workflow.getName());
			warnings.add(legSchedWrn);
		}

		// Verify that all sibling items are in the correct order
		WorkflowVerifier.verifyWorkflowOrder(workflow);

		// Now verify all the rest of the items
		WorkflowVerifier.verifyWorkflowRecurse(workflow.getItemList(), workflow);

		// A real-time schedule is required only when the first GetData uses a
		// BridgeGateSocketAdapter. In that case some service in the group must name this workflow
		// as its containing workflow. adapterType stays "UNKNOWN" in the warning if it cannot be
		// read.
		boolean realTimeScheduleRequired = false;
		boolean realTimeScheduleFound   = false;
		String adapterType = "UNKNOWN";
		try {
			GetData gd = workflow.getFirstGetData();
			if (gd != null) {
				HashMap adapterAttMap = gd.getAdapterAttribMap();
				// Any exception from getting the adapter is printed and leaves the flag false, so
				// no warning follows. If the attribute map is null, the flag is already true and
				// the warning reports "UNKNOWN".
				if (gd.getAdapter(gd.getWfSession()) instanceof BridgeGateSocketAdapter) {
					realTimeScheduleRequired = true;
					adapterType = (String)adapterAttMap.get("ADAPTER_TYPE");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		List<Service> services = workflowGroup.getServices();
		// Services are matched only by comparing their containing-workflow name with this
		// workflow's name. One match is enough.
		for (Service svc : services) {
			if (workflow.getName().equals(svc.getContainingWorkflow())) {
				if (realTimeScheduleRequired) {
					realTimeScheduleFound = true;
				}
			}
		}

		// Example: the first GetData is on a socket adapter with ADAPTER_TYPE "BridgeGateSocket",
		// and no service names this workflow. The result is one warning whose placeholders are the
		// workflow name and then "BridgeGateSocket".
		if (realTimeScheduleRequired && !realTimeScheduleFound) {
			Warning warning = wf.createWarning(4008, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			warning.setNextPlaceHolder(workflow.getName());
			warning.setNextPlaceHolder(adapterType);
			warnings.add(warning);
		}

		verifyServiceUnique(workflow);
	}

	/**
	 * Applies only when the first GetData uses a BridgeGateWebServiceAdapter. Each file path
	 * returned by Utils.getAllDupeServiceFiles then produces one warning naming that file's group
	 * and workflow. A failing adapter lookup is printed and skips the check.
	 */
	private static void verifyServiceUnique(Workflow workflow) {
	    boolean bgWebSvcFound = false;
	    try {

		  GetData gd = workflow.getFirstGetData();
		  if (gd != null && gd.getAdapter(gd.getWfSession()) instanceof BridgeGateWebServiceAdapter) {
		      bgWebSvcFound = true;
		  }


	    } catch(Exception e) {
		   e.printStackTrace();
	    }

	    if (bgWebSvcFound) {
		List <String> dependentFilesList = Utils.getAllDupeServiceFiles(workflow, workflowGroup, accountName);
		if (dependentFilesList != null && !dependentFilesList.isEmpty()) {
		    for(String filePath : dependentFilesList) {

			  // Example: "acct/groupA/flowB.xml" splits into three parts, giving group "groupA"
			  // and workflow "flowB.xml". A path with two or fewer segments yields empty names in
			  // the warning.
			  String filePathSplits[] = filePath.split("/");
			  String wfGroupName = (filePathSplits.length > 2) ? filePathSplits[filePathSplits.length-2] : "";
			  String wfName = (filePathSplits.length > 2) ?  filePathSplits[filePathSplits.length-1] : "";
			  // Cuts from the last ".xml" onward, so "flowB.xml" becomes "flowB"; a name without
			  // ".xml" is left unchanged.
			  if (wfName.lastIndexOf(".xml") >= 0) wfName = wfName.substring(0, wfName.lastIndexOf(".xml"));

			  Warning warning = wf.createWarning(4009, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			  warning.setNextPlaceHolder(wfGroupName);
			  warning.setNextPlaceHolder(wfName);
			  warnings.add(warning);
		    }
		}
	    }
	}

	/**
	 * Depth-first walk in list order, where each item is checked before its children. For an
	 * ItemList, the else branch is walked right after the item's own check and before its main
	 * child list. The instanceof chain picks the first matching type, so an item matching more
	 * than one type gets only the first branch's check.
	 */
	private static void verifyWorkflowRecurse(ArrayList itemList, Workflow workflow) {
		WorkflowItem wfItem;
		for (int i=0; i<itemList.size(); i++) {
			wfItem = (WorkflowItem)itemList.get(i);

			if (wfItem instanceof GetData) {
				verifyGetData((GetData)wfItem, workflow);
			} else if (wfItem instanceof Translate) {
				verifyTranslate((Translate)wfItem, workflow);
			} else if (wfItem instanceof SendData) {
				verifySendData((SendData)wfItem, workflow);
			} else if (wfItem instanceof ItemList) {
				verifyItemList((ItemList)wfItem, workflow);

				ItemList myList = (ItemList)wfItem;
				// Else items are walked here because the generic child walk below covers only
				// getItemList.
				if(myList.getElseItemList().size() > 0)
					WorkflowVerifier.verifyWorkflowRecurse(myList.getElseItemList(), workflow);
			} else if (wfItem instanceof LoopItem) {
				verifyLoopItem((LoopItem)wfItem, workflow);
			} else if (wfItem instanceof CallPlugin) {
                        verifyCallPlugin((CallPlugin) wfItem, workflow);
                    } else if (wfItem instanceof ErrorHandler) {
				verifyErrorHandler((ErrorHandler)wfItem, workflow);
			} else if (wfItem instanceof CallWorkflow) {
				// currently no verifications for call workflow
			} else if (wfItem instanceof ActionItem) {
				verifyActionItem((ActionItem)wfItem, workflow);
			} else if (wfItem instanceof CommentItem) {
				//currently no verifications for comment item
          } else if (wfItem instanceof TrackingReportItem) {
              verifyTrackingReportItem((TrackingReportItem)wfItem, workflow);
			}

			// Runs for every item type, including those with no checks of their own, so items
			// nested under any container are still visited.
			if (wfItem.getItemList().size() > 0) {
				WorkflowVerifier.verifyWorkflowRecurse(wfItem.getItemList(), workflow);
			}
		}
	}

	/**
	 * The workflow supplies a map from item ID to the entries that use it. Any ID shared by two or
	 * more entries produces one warning, which lists them using the list's toString. A null
	 * workflow, null map, null key or null list is skipped without a warning.
	 */
	private static void verifyWorkflowItemIDs(Workflow workflow) {
		if (workflow != null) {
			Map<String, List<String>> wfItemIdMap = workflow.getWfItemIdMap();
			if (wfItemIdMap != null) {
				Iterator it = wfItemIdMap.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					if (key != null) {
						List<String> wfItemList = wfItemIdMap.get(key);
						if (wfItemList != null && wfItemList.size() > 1) {
							Warning warning = wf.createWarning(3080, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
							warning.setNextPlaceHolder(wfItemList.toString());
							warnings.add(warning);
						}
					}
				}
			}
		}
	}

	/**
	 * Works on a flattened sequence built by WorkflowController.flattenWorkflow, so the index i
	 * gives an item's position in that sequence. A Translate or SendData whose inbound item makes
	 * WorkflowUtils.doesWfItemProceedAnother return true loses its inbound id and name, and a
	 * warning is raised. A SendData without an inbound id is instead checked against the Translate
	 * that references its outbound id.
	 */
	private static void verifyWorkflowOrder(Workflow workflow) {
		ArrayList flattenedItems = new ArrayList();
		WorkflowController.flattenWorkflow(workflow.getItemList(), flattenedItems);
		for (int i=0; i<flattenedItems.size(); i++) {
			WorkflowItem wfItem = (WorkflowItem)flattenedItems.get(i);

			if (wfItem instanceof Translate) {
				Translate translate = (Translate)wfItem;
				// Null id and name become "" so the length tests and the warning text work without
				// null checks.
				String inboundId   = translate.getInboundId()   != null ? translate.getInboundId()   : "";
				String inboundName = translate.getInboundName() != null ? translate.getInboundName() : "";
				if (inboundId.length() > 0) {
					if (WorkflowUtils.doesWfItemProceedAnother(flattenedItems, translate, WorkflowUtils.getWorkflowItemById(flattenedItems, inboundId))) {
						// The reference is cleared on the live Translate, so it is not saved, and
						// verifyTranslate later in this run sees an empty inbound id.
						translate.setInboundId(null);
						translate.setInboundName(null);
						Warning warning = wf.createWarning(3001, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
						warning.setNextPlaceHolder(translate.getName());
						// inboundName was captured before the clear, so the warning still shows
						// the old name. The five placeholders fill in order: item, inbound, item,
						// inbound, item.
						warning.setNextPlaceHolder(inboundName);
						warning.setNextPlaceHolder(translate.getName());
						warning.setNextPlaceHolder(inboundName);
						warning.setNextPlaceHolder(translate.getName());
						warnings.add(warning);
					}
				}
			} else if (wfItem instanceof SendData) {
				SendData sendData = (SendData)wfItem;
				// Only the inbound id decides which branch runs; the outbound id is used in the
				// else branch to find the feeding Translate.
				String inboundId    = sendData.getInboundId()    != null ? sendData.getInboundId()    : "";
				String inboundName  = sendData.getInboundName()  != null ? sendData.getInboundName()  : "";
				String outboundId   = sendData.getOutboundId()   != null ? sendData.getOutboundId()   : "";

				if (inboundId.length() > 0) {
					if (WorkflowUtils.doesWfItemProceedAnother(flattenedItems, sendData, WorkflowUtils.getWorkflowItemById(flattenedItems, inboundId))) {
						// Same clearing as for a Translate, so verifySendData later sees an empty
						// inbound id.
						sendData.setInboundId(null);
						sendData.setInboundName(null);
						Warning warning = wf.createWarning(3002, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
						warning.setNextPlaceHolder(sendData.getName());
						warning.setNextPlaceHolder(inboundName);
						warning.setNextPlaceHolder(sendData.getName());
						warning.setNextPlaceHolder(inboundName);
						warning.setNextPlaceHolder(sendData.getName());
						warnings.add(warning);
					}
				} else {
					// The Translate whose outbound condition names this outboundId is searched
					// over the whole item tree, not the flattened list. The first match in walk
					// order is used.
					Translate translate = getTranslateThatContainsOutboundConditionThatReferencesThisOutboundId(outboundId, workflow.getItemList());
					if (translate != null) {
						// Searches flattened positions 0 through i inclusive for a Translate with
						// that id, so the check passes only when the Translate appears at or
						// before this SendData. Example: with the Translate at index 5 and the
						// SendData at index 3, the search covers 0..3, finds nothing and warns.
						if (!WorkflowVerifier.doesFlattenedWfItemExistById(translate.getId(), Translate.class, 0, i, flattenedItems)) {
							Warning warning = wf.createWarning(3003, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
							warning.setNextPlaceHolder(sendData.getName());
							warning.setNextPlaceHolder(translate.getName());
							warning.setNextPlaceHolder(sendData.getName());
							warning.setNextPlaceHolder(translate.getName());
							warning.setNextPlaceHolder(sendData.getName());
							warnings.add(warning);
						}
					} else {
						// No Translate references this outboundId. A SendData marked
						// TRANSLATED_DATA then gets a warning; any other source type passes.
						if ("TRANSLATED_DATA".equals(sendData.getSourceType())) {
							Warning warning = wf.createWarning(3044, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
							warning.setNextPlaceHolder(sendData.getName());
							warnings.add(warning);
						}
					}
				}
			}
		}
	}

	/**
	 * The class must match exactly through getClass, so a subclass of clazz does not count. endIdx
	 * is inclusive and must be below the list size. id must be non-null, because id.equals is
	 * called. Returns on the first match.
	 */
	private static boolean doesFlattenedWfItemExistById(String id, Class clazz, int startIdx, int endIdx, ArrayList flattenedItems) {
		boolean retVal = false;
		for (int i=startIdx; i<=endIdx; i++) {
			WorkflowItem wfItem = (WorkflowItem)flattenedItems.get(i);
			if (wfItem.getClass() == clazz) {
				if (id.equals(wfItem.getId())) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Depth-first search that returns the first Translate, in walk order, with any outbound
	 * condition whose outbound id equals outboundId. At each item it checks the item itself, then
	 * its children, then an ItemList's else branch. A null outboundId matches nothing, so the
	 * result is null.
	 */
	public static Translate getTranslateThatContainsOutboundConditionThatReferencesThisOutboundId(String outboundId, ArrayList itemList) {
		Translate translate = null;

		for (int i=0; i<itemList.size(); i++) {
			WorkflowItem wfItem = (WorkflowItem)itemList.get(i);

			if (wfItem instanceof Translate) {
				Translate thisTranslate = (Translate)wfItem;

				// Every conditional template's outbound conditions are scanned, not only the
				// default template's.
				ArrayList ctList = thisTranslate.getCondTemplateList();
				for (int j=0; j<ctList.size(); j++) {
					ConditionalTemplate ct = (ConditionalTemplate)ctList.get(j);

					ArrayList ocList = ct.getOutboundConditions();
					for (int k=0; k<ocList.size(); k++) {
						OutboundCondition oc = (OutboundCondition)ocList.get(k);
						if (outboundId != null && outboundId.equals(oc.getOutboundId())) {
							return thisTranslate;
						}
					}
				}
			}

			// Children are searched before the else branch, so a match under the main branch wins
			// over one under the else branch.
			if (wfItem.getItemList().size() > 0) {
				translate = getTranslateThatContainsOutboundConditionThatReferencesThisOutboundId(outboundId, wfItem.getItemList());
				if (translate != null) {
					return translate;
				}
			}

			if (wfItem instanceof ItemList && ((ItemList)wfItem).getElseItemList().size() > 0) {
				translate = getTranslateThatContainsOutboundConditionThatReferencesThisOutboundId(outboundId, ((ItemList)wfItem).getElseItemList());
				if (translate != null) {
					return translate;
				}
			}
		}

		return translate;
	}



	/**
	 * Overload that passes a null translate name, which turns the name filter off and searches
	 * every Translate.
	 */
	public static Translate getTranslateOutboundConditionThatReferencesThisOutboundConditionName(String outboundName, ArrayList itemList) {
		return getTranslateOutboundConditionThatReferencesThisOutboundConditionName(outboundName, itemList, null);
	}
	/* When a translate name is given, only the translates with that name are searched. */
	public static Translate getTranslateOutboundConditionThatReferencesThisOutboundConditionName(String outboundName, ArrayList itemList, String translateName) {
		// Same walk as the outbound-id search, but it matches on outbound name. A null or empty
		// translateName turns the name filter off; otherwise only Translates with exactly that
		// name are scanned. A null outboundName matches nothing.
		Translate translate = null;

		for (int i=0; i<itemList.size(); i++) {
			WorkflowItem wfItem = (WorkflowItem)itemList.get(i);

			if (wfItem instanceof Translate) {
				Translate thisTranslate = (Translate)wfItem;
				//check the translate name... if it doesn't equal the searched translate, just continue without searching this one.
				if (translateName != null && !translateName.isEmpty() && !translateName.equals(thisTranslate.getName())) {
					// The continue also skips the recursion further down, so items nested under a
					// Translate with a different name are never searched.
					continue;
					
				}

				ArrayList ctList = thisTranslate.getCondTemplateList();
				for (int j=0; j<ctList.size(); j++) {
					ConditionalTemplate ct = (ConditionalTemplate)ctList.get(j);

					ArrayList ocList = ct.getOutboundConditions();
					for (int k=0; k<ocList.size(); k++) {
						OutboundCondition oc = (OutboundCondition)ocList.get(k);
						if (outboundName != null && outboundName.equals(oc.getOutboundName())) {
							return thisTranslate;
						}
					}
				}
			}

			// An ItemList is searched in both its main and else lists; every other item is
			// searched in its main list only. The main list is searched first.
			if (wfItem instanceof ItemList) {
				if (wfItem.getItemList().size() > 0) {
					translate = getTranslateOutboundConditionThatReferencesThisOutboundConditionName(outboundName, wfItem.getItemList(), translateName);
					if (translate != null) {
						return translate;
					}
				}

				if (((ItemList)wfItem).getElseItemList().size() > 0) {
					translate = getTranslateOutboundConditionThatReferencesThisOutboundConditionName(outboundName, ((ItemList)wfItem).getElseItemList(), translateName);
					if (translate != null) {
						return translate;
					}
				}
			} else {
				if (wfItem.getItemList().size() > 0) {
					translate = getTranslateOutboundConditionThatReferencesThisOutboundConditionName(outboundName, wfItem.getItemList(), translateName);
					if (translate != null) {
						return translate;
					}
				}
			}

		}
		return translate;
	}

	//-----------------------------------------------------------------------------
	// Get Data verifier
	//-----------------------------------------------------------------------------
	private static void verifyGetData(GetData getData, Workflow workflow) {
		// The per-adapter checks edit this attribute map in place, so removals and defaults made
		// there are saved with the GetData. The ifs are independent, but the type strings are
		// distinct, so at most one adapter check runs besides the sync clearing.
		HashMap attrMap = getData.getAdapterAttribMap();
		String adapterType = (String)attrMap.get("ADAPTER_TYPE");
		// A GetData with no ADAPTER_TYPE is treated as a file adapter and gets the file checks.
		if (adapterType == null) adapterType = "FILE";

		/* Perform any specific adapter validations here */
		if ( adapterType.equals("FILE") ) {
			checkFileIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("FTP") ) {
			checkFtpIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("SOCKET") ) {
			checkSocketIn(attrMap, getData, workflow);
		}

		// Both MQ type strings share one check method.
		if ( adapterType.equals("MQ Series") || adapterType.equals("BridgeGateMQSeries") ) {
			checkMQSeriesIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("EMAIL") ) {
			checkEmailIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("HTTP") ) {
			checkHTTPIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("SERVLET") ) {
			checkServletIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("CMD") ) {
			checkCMDIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("DATABASE") ) {
			checkDatabaseIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("SALESFORCE") ) {
			checkSalesforceIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("BridgeGateFTP") ) {
			checkBridgeGateFTPIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("JMS") ) {
			checkJMSIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("Web Service") ) {
			checkWebServiceIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("BridgeGateWebService") ) {
			checkBridgeGateWebServiceIn(attrMap, getData, workflow);
		}

		if ( adapterType.equals("BridgeGateHTTP")) {
			checkBridgeGateHTTP(attrMap, getData, workflow);
		}

		// The GetData side clears both its SendData id and its outbound id. verifySendData clears
		// only the SendData's GetData id.
		if ( !adapterType.equals("Synchronous Response")) {
			/* If Adapter not Sync, then make sure pointer back to the Send Data gets removed. */
			getData.setSyncSendDataId(null);
			getData.setSyncOutboundId(null);
		}

		if ( adapterType.equals("BridgeGateSocket")) {
			checkBridgeGateSocketIn(attrMap);
		}

		if ( adapterType.equals("BridgeGateJMS")) {
			checkBridgeGateJMS(attrMap);
		}

		/**
		 * Verify Predefined Connection
		 */
		try {
			// With a predefined connection named and OVERRIDE set to "TRUE", each inbound-specific
			// key of the adapter is compared with the IN connection's properties. A key whose
			// value equals the connection's value is removed, so only true overrides stay in the
			// map. Example: connection PORT "9000" with map PORT "9000" removes PORT, while map
			// PORT "9001" keeps it. Any failure, such as an adapter type missing from the adapter
			// map, is printed and stops the pruning where it happened.
			String predef = (String)attrMap.get("PREDEFINED");
			if (predef != null && predef.length() > 0) {
				String override = (String)attrMap.get("OVERRIDE");
				if ("TRUE".equals(override)) {
					DataConnection dc = Session.getDataConnectionByName("IN",predef);
					if (dc != null) {
						HashMap adapterMap = BridgeGateController.getInstance().getAdapterMap();
						AdapterBase adapter = (AdapterBase)adapterMap.get(adapterType);
						ArrayList adapterSpecificKeys = adapter.getInboundSpecificKeys();
						for (int i = 0; i < adapterSpecificKeys.size(); i++) {
							String key = (String)adapterSpecificKeys.get(i);
							String myValue = (String)attrMap.get(key);
							String preDefValue = dc.getProps().get(key);
							if (myValue != null && myValue.equals(preDefValue)) {
								attrMap.remove(key);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * Verification of Workflow Session Vars
		 */
		verifyWfSessionVars(workflow, attrMap, LocalizedText.getLocalizedString("GET_DATA")+" ["+getData.getName()+"]");
	}


	//-----------------------------------------------------------------------------
	// Translate verifier
	//-----------------------------------------------------------------------------
	private static void verifyTranslate(Translate translate, Workflow workflow) {
		// Runs after verifyWorkflowOrder, so an inbound reference cleared there appears here as
		// empty. A missing id or a missing name raises the same warning, at most once per
		// Translate.
		String inboundId   = translate.getInboundId()   != null ? translate.getInboundId()   : "";
		String inboundName = translate.getInboundName() != null ? translate.getInboundName() : "";

		if (inboundId.trim().length() == 0) {
			Warning warning = wf.createWarning(3004, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			warning.setNextPlaceHolder(translate.getName());
			warnings.add(warning);
		} else if(inboundName.trim().length() == 0) {
			Warning warning = wf.createWarning(3004, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			warning.setNextPlaceHolder(translate.getName());
			warnings.add(warning);
		}

		// Uses the raw inbound id, which may be null. This check runs even when the warning above
		// already fired, so an empty reference can raise both warnings.
		if (!WorkflowUtils.doesWfItemExistById(translate.getInboundId(), GetData.class, workflow.getItemList())) {
			Warning warning = wf.createWarning(3005, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			warning.setNextPlaceHolder(translate.getName());
			warnings.add(warning);
		}

		/**
		 * Validate Character Set
		 */
		if (translate.getCustomCharMappingName() != null) {
			// The charset checks run only when a mapping name is set and a mapping with that name
			// exists in the session's ENCODING_CONVERSIONS list. If several mappings share the
			// name, each one is checked in turn.
			String ccmName = translate.getCustomCharMappingName();
			ArrayList mappings =  (ArrayList)Session.getAttribute("ENCODING_CONVERSIONS");
			for (int i=0; i<mappings.size(); i++) {
				CustomCharMapping ccm = (CustomCharMapping)mappings.get(i);
				if (ccm.getName().equals(ccmName)) {
					String srcEnc = ccm.getSrcCharset();
					String destEnc = ccm.getDestCharset();

					String getDataEnc = null;
					// The GetData is found through the Translate's inbound id. If it is not found,
					// getDataEnc stays null and the inbound comparison is skipped.
					GetData getData = WorkflowUtils.getGetDataByInboundId(workflow, inboundId);
					if (getData != null) {
						// Compares the encoding returned by
						// BridgeGateController.getDefaultEncoding, not the raw setting, with the
						// mapping's source charset.
						getDataEnc = BridgeGateController.getDefaultEncoding(getData.getEncoding());
					}

					// Detect Char Mapping Inbound does not match selected GetData
					if(getDataEnc != null && !getDataEnc.equals(srcEnc)) {
						// Example: a mapping with source "UTF-8" and a GetData whose encoding
						// resolves to "ISO-8859-1" give one warning. Its seven placeholders are
						// the translate, the GetData, the mapping name twice, the source charset,
						// the GetData again and its raw encoding.
						Warning warning = wf.createWarning(3040, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
						warning.setNextPlaceHolder(translate.getName());
						warning.setNextPlaceHolder(getData.getName());
						warning.setNextPlaceHolder(ccm.getName());
						warning.setNextPlaceHolder(ccm.getName());
						warning.setNextPlaceHolder(ccm.getSrcCharset());
						warning.setNextPlaceHolder(getData.getName());
						warning.setNextPlaceHolder(getData.getEncoding());
						warnings.add(warning);
					}

					ArrayList condTemps = translate.getCondTemplateList();
					if (condTemps != null) {
						for (int j=0; j<condTemps.size(); j++) {
							ConditionalTemplate ct = (ConditionalTemplate)condTemps.get(j);
							ArrayList outList = ct.getOutboundConditions();
							for (int k=0; k<outList.size(); k++) {
								OutboundCondition oc = (OutboundCondition)outList.get(k);

								String sendDataEnc = null;
								// Each outbound condition's SendData is found by outbound id. Its
								// resolved encoding must equal the mapping's destination charset;
								// a SendData that is not found skips the check.
								SendData sendData = WorkflowUtils.getSendDataByOutboundId(workflow, oc.getOutboundId());
								if (sendData != null) {
									sendDataEnc = BridgeGateController.getDefaultEncoding(sendData.getEncoding());
								}

								// Detect Char Mapping Outbound does not match selected SendData
								if(sendDataEnc != null && !sendDataEnc.equals(destEnc)) {
									Warning warning = wf.createWarning(3041, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
									warning.setNextPlaceHolder(translate.getName());
									warning.setNextPlaceHolder(ct.getName());
									warning.setNextPlaceHolder(oc.getName());
									warning.setNextPlaceHolder(sendData.getName());
									warning.setNextPlaceHolder(ccm.getName());
									warning.setNextPlaceHolder(ccm.getName());
									warning.setNextPlaceHolder(ccm.getDestCharset());
									warning.setNextPlaceHolder(sendData.getName());
									warning.setNextPlaceHolder(sendData.getEncoding());
									warnings.add(warning);
								}
							}
						}
					}
				}
			}
		}

		// Counts default conditional templates while each template and each of its outbound
		// conditions is verified in list order.
		int defaultFound = 0;

		ArrayList condTemps = translate.getCondTemplateList();
		for (int i=0; i<condTemps.size(); i++) {
			ConditionalTemplate ct = (ConditionalTemplate)condTemps.get(i);

			// Count the default Conditional Templates
			if (ct.isDefault()) {
				defaultFound++;
			}

			// May fill in the template location and clear XML-only settings on the template before
			// its outbound conditions are checked.
			WorkflowVerifier.verifyConditionalTemplate(ct, translate, workflow);

			ArrayList outList = ct.getOutboundConditions();
			for (int j=0; j<outList.size(); j++) {
				OutboundCondition oc = (OutboundCondition)outList.get(j);
				WorkflowVerifier.verifyOutboundCondition(oc, ct, translate, workflow);
			}
		}

		/* Check that we have a default if there is more than one Conditional Template */
		if (defaultFound == 0) {
			// Example: three templates with no default warn, a single template with no default
			// passes, and zero templates also warn because size 0 is not 1. Two or more defaults
			// raise the other warning below.
			if (condTemps.size() != 1) {
				Warning warning = wf.createWarning(3006, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(translate.getName());
				warnings.add(warning);
			}
		} else if (defaultFound > 1) {
			Warning warning = wf.createWarning(3007, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			warning.setNextPlaceHolder(translate.getName());
			warnings.add(warning);
		}

		/* Check for Duplicate Outbound References */
		condTemps = translate.getCondTemplateList();
		// Checks duplicates after each condition has been verified above. Conditions whose
		// outbound id was cleared there now carry a null id.
		if (condTemps != null) {
			for (int j=0; j<condTemps.size(); j++) {
				ConditionalTemplate ct = (ConditionalTemplate)condTemps.get(j);
				ArrayList outList = ct.getOutboundConditions();
				// A new map is made for each conditional template, so the same outbound id in two
				// different templates is not flagged here. The map stores the first condition's
				// outbound name, or "", so the warning can name it. A null outbound id is a valid
				// HashMap key, so two conditions with no id count as duplicates.
				HashMap duplicateCheck = new HashMap();
				for (int k=0; k<outList.size(); k++) {
					OutboundCondition oc = (OutboundCondition)outList.get(k);
					String outboundId = oc.getOutboundId();
					if (duplicateCheck.get(outboundId) != null) {
						Warning warning = wf.createWarning(3043, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
						warning.setNextPlaceHolder(translate.getName());
						warning.setNextPlaceHolder(ct.getName());
						warning.setNextPlaceHolder(oc.getOutboundName());
						// Concatenating with "" turns the stored name into a String for the
						// placeholder.
						warning.setNextPlaceHolder(duplicateCheck.get(outboundId)+"");
						warnings.add(warning);
					} else {
						duplicateCheck.put(outboundId, oc.getOutboundName() != null ? oc.getOutboundName() : "");
					}
				}
			}
		}
	}


	/**
	 * Fills in a default location, checks that the template name is set and that its file exists,
	 * then loads the inbound template to decide whether XML-only settings are kept.
	 */
	private static void verifyConditionalTemplate(ConditionalTemplate ct,
			Translate translate, Workflow workflow) {
		String templateLocation = ct.getTemplateLocation() != null ? ct.getTemplateLocation() : "";
		if (templateLocation.length() == 0) {
			// Example: account "acct" and group "grp" give "acct/grp/inbound_templates". The value
			// is written back to the template, so the file check and template lookup below use it.
			templateLocation = accountName+"/"+workflowGroup.getName()+"/inbound_templates";
			ct.setTemplateLocation(templateLocation);
		}
		String templateName = ct.getTemplateName() != null ? ct.getTemplateName() : "";
		if (templateName.length() == 0) {
			Warning warning = wf.createWarning(3008, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			warning.setNextPlaceHolder(translate.getName());
			warning.setNextPlaceHolder(ct.getName());
			warnings.add(warning);
		} else {
			// The file path is built from the account root directory, the location and the
			// template name, joined with "/".
			File file = new File(BridgeGateController.getInstance().getAccountRootDir()+"/"+templateLocation+"/"+templateName);
			if (!file.exists()) {
				Warning warning = wf.createWarning(3009, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(translate.getName());
				warning.setNextPlaceHolder(ct.getName());
				// The absolute path is put on a new line within the warning message.
				warning.setNextPlaceHolder(("\n"+file.getAbsolutePath()));
				warnings.add(warning);
			}
		}

		// Runs even when the name was empty or the file is missing. The returned template's header
		// decides whether XML-only settings are kept. itm must be non-null, because this method
		// catches no exception.
		InboundTemplateMaintenance itm = Session.getInboundTemplate(ct.getTemplateLocation(), ct.getTemplateName(), 3);
		/* Remove 'data type' for non xml files. */
		if(!"XML".equals(itm.getTemplateHeader().get("FILETYPE")) ) {
			// Clearing the data type for non-XML templates means the element-name check below can
			// fire only when the template header says XML.
			ct.setDataType(null);
			ct.setElementName(null);
		}

		/* If this Inbound Template is XML type and input is Inbound Data, then a Input Element Name must be specified. */
		if ( "INBOUND_DATA".equals(ct.getRecordType())
		  && "XML".equals(ct.getDataType())
		  && (ct.getElementName() == null || ct.getElementName().trim().equals(""))) {
			// Inbound-data records with XML data need a non-blank element name.
			Warning warning = wf.createWarning(3051, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			warning.setNextPlaceHolder(translate.getName());
			warning.setNextPlaceHolder(ct.getName());
			warnings.add(warning);
		}
	}

	/**
	 * Mirrors the conditional template check with outbound_templates as the default folder, then
	 * checks that the outbound reference points to a real SendData.
	 */
	private static void verifyOutboundCondition(OutboundCondition oc,
			ConditionalTemplate ct, Translate translate, Workflow workflow) {
		String outboundId   = oc.getOutboundId()   != null ? oc.getOutboundId()    : "";
		String templateLocation = oc.getTemplateLocation() != null ? oc.getTemplateLocation() : "";
		if (templateLocation.length() == 0) {
			templateLocation = accountName+"/"+workflowGroup.getName()+"/outbound_templates";
			oc.setTemplateLocation(templateLocation);
		}

		String templateName = oc.getTemplate() != null ? oc.getTemplate() : "";
		if (templateName.length() == 0) {
			Warning warning = wf.createWarning(3010, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			// A null name falls back to the localized UNNAMED text, so the warning always has
			// three placeholders.
			warning.setNextPlaceHolder(translate.getName()  != null ? translate.getName()    : LocalizedText.getLocalizedString("UNNAMED"));
			warning.setNextPlaceHolder(ct.getName()         != null ? ct.getName()           : LocalizedText.getLocalizedString("UNNAMED"));
			warning.setNextPlaceHolder(oc.getName()         != null ? oc.getName()           : LocalizedText.getLocalizedString("UNNAMED"));
			warnings.add(warning);
		} else {
			File file = new File(BridgeGateController.getInstance().getAccountRootDir()+"/"+templateLocation+"/"+templateName);
			if (!file.exists()) {
				Warning warning = wf.createWarning(3011, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(translate.getName()  != null ? translate.getName()    : LocalizedText.getLocalizedString("UNNAMED"));
				warning.setNextPlaceHolder(ct.getName()         != null ? ct.getName()           : LocalizedText.getLocalizedString("UNNAMED"));
				warning.setNextPlaceHolder(oc.getName()         != null ? oc.getName()           : LocalizedText.getLocalizedString("UNNAMED"));
				warnings.add(warning);
			}
		}

		if (outboundId.length() > 0) {
			// Runs before the reference check below, so SendData that share this id are still
			// reported even if the reference is cleared afterwards.
			WorkflowVerifier.verifyOneToOneReferentialIntegrity(outboundId, oc, ct, translate, workflow);

			// Clear outbound reference if it is invalid
			SendData sendData = WorkflowUtils.getSendDataByOutboundId(workflow, outboundId);
			// When no SendData carries this outbound id, the condition's id, template and location
			// are cleared together. This includes a location that was just filled with the default
			// above.
			if (sendData == null) {
				oc.setOutboundId(null);
				oc.setTemplate(null);
				oc.setTemplateLocation(null);
			}
		}
	}

	/**
	 * Checks a loop item's condition list and loop-over value against the loop type, then
	 * normalizes its conditions. An exception is printed and skips the rest of the method.
	 */
	private static void verifyLoopItem(LoopItem itemList, Workflow workflow) {
		// at this point do the same thing as the item list!
		try {
			ArrayList condList = itemList.getConditionList();

			// Loop types are compared ignoring case. For condition and value loops, exactly one of
			// a condition list or a loop-over value must be given. A list loop has no such rule
			// here.
			if("LOOP_TYPE_CONDITION".equalsIgnoreCase(itemList.getLooptype())
			|| "LOOP_TYPE_VALUE".equalsIgnoreCase(itemList.getLooptype())) {
				// Neither conditions nor a loop-over value warns. A null loop-over value throws
				// here, and the exception is printed and ends the method before the conditions are
				// normalized.
				if (itemList.getConditionList().size() == 0 && itemList.getLoopOverValue().length() == 0) {
					Warning conditionWarn = wf.createWarning(4032, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					conditionWarn.setNextPlaceHolder(itemList.getName());
					warnings.add(conditionWarn);
				}

				// Both conditions and a loop-over value raise a separate warning.
				if (itemList.getConditionList().size() > 0 && itemList.getLoopOverValue().length() > 0) {
					Warning conditionWarn = wf.createWarning(4033, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					conditionWarn.setNextPlaceHolder(itemList.getName());
					warnings.add(conditionWarn);
				}
			} else if("LOOP_TYPE_LIST".equalsIgnoreCase(itemList.getLooptype())) {
			}


			// Conditions are normalized recursively, as for an ItemList.
			Iterator itr = condList.iterator();
			while (itr.hasNext()) {
				Condition cond = (Condition)itr.next();
				verifyItemListCondition(cond, itemList, workflow);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An ItemList with no conditions warns; its conditions are then normalized. The else list is
	 * walked separately by verifyWorkflowRecurse.
	 */
	private static void verifyItemList(ItemList itemList, Workflow workflow) {
		try {
			ArrayList condList = itemList.getConditionList();
			if (itemList.getConditionList().size() == 0) {
				Warning conditionWarn = wf.createWarning(4014, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				conditionWarn.setNextPlaceHolder(itemList.getName());
				warnings.add(conditionWarn);
			}

			Iterator itr = condList.iterator();
			while (itr.hasNext()) {
				Condition cond = (Condition)itr.next();
				verifyItemListCondition(cond, itemList, workflow);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Composite conditions, meaning those with child conditions, are only recursed into; only leaf
	 * conditions have their operator examined. Exceptions are printed and ignored.
	 */
	private static void verifyItemListCondition(Condition cond, WorkflowItem itemList, Workflow workflow) {
		try {
			if (cond.getConditionList().size() > 0) {
				Iterator itr = cond.getConditionList().iterator();
				while (itr.hasNext()) {
					Condition innerCond = (Condition)itr.next();
					verifyItemListCondition(innerCond, itemList, workflow);
				}
			} else {
				// Clear condition compare value where it is not needed.
				String operator = cond.getOperator();
				// Example: a leaf with operator "ISNULL" and compare value "x" ends with compare
				// value null; a leaf with any other operator keeps its value.
				if ("ISNULL".equals(operator)
				 || "IS_NUMERIC".equals(operator)) {
					cond.setCompareValue(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as verifyItemList, with its own warning and its own condition walker.
	 */
	private static void verifyErrorHandler(ErrorHandler errorHandler,
			Workflow workflow) {
		try {
			ArrayList condList = errorHandler.getConditionList();
			if (errorHandler.getConditionList().size() == 0) {
				Warning conditionWarn = wf.createWarning(4015, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				conditionWarn.setNextPlaceHolder(errorHandler.getName());
				warnings.add(conditionWarn);
			}

			Iterator itr = condList.iterator();
			while (itr.hasNext()) {
				Condition cond = (Condition)itr.next();
				verifyErrorHandlerCondition(cond, errorHandler, workflow);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks an action item's link to the workflow item it acts on and repairs or clears it, then
	 * applies extra rules for close-all and set-transaction-status actions. Exceptions are printed
	 * and skip the remaining checks.
	 */
	private static void verifyActionItem(ActionItem actionItem, Workflow workflow) {
	    try {
		  boolean actionItemReferenceFound = false;

		  // The source item is looked up by name through WorkflowController; the instanceof test
		  // also rejects a null result.
		  WorkflowItem wfItem = WorkflowController.getWfItemByName(actionItem.getSourceWfItemName());
		  if (wfItem instanceof WorkflowItem) {

			WorkflowItem workflowItem = wfItem;

			// A null stored ID is never repaired, so such an action counts as unresolved below.
			if (actionItem.getSourceWFItemID() != null) {
				// When the names match but the stored ID differs, the ID is set to the found
				// item's ID. An action with the right name but an outdated ID is re-linked instead
				// of reported.
				if (actionItem.getSourceWfItemName().equals(workflowItem.getName()) && !actionItem.getSourceWFItemID().equals(workflowItem.getId())) {
					actionItem.setSourceWFItemID(workflowItem.getId());
				}
				if (actionItem.getSourceWFItemID().equals(workflowItem.getId())) {
				    actionItemReferenceFound = true;
				}
			}
		  }

		  /* If the Action Item is one that requires a reference id to the work flow item for which it is acting upon
		   * then we need to check whether a reference id is found.  If no reference id was found, then remove the source item id and name.
		   */
		  if (!actionItemReferenceFound) {
		      // Only action types that act on a workflow item lose their source ID and name and
		      // warn. Other action types keep the unresolved name and pass.
		      if ( ActionItem.isWFItemActionType(actionItem.getActionName()) ) {
				  actionItem.setSourceWFItemID(null);
				  actionItem.setSourceWfItemName(null);
				  Warning actionItemWarn = wf.createWarning(4031, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				  actionItemWarn.setNextPlaceHolder(actionItem.getName());
				  warnings.add(actionItemWarn);
		      }
                }

                /* Verify if Action Item shut-down kills concurrent workflow items. */
                if (ActionItem.getLocalizedTypeFromActionType("ACTION_CLOSE_ALL").equals(actionItem.getActionName())) {
                    // The action name is compared with the localized form of the close-all type. A
                    // warning follows when WorkflowController reports a concurrent item above this
                    // action.
                    if (WorkflowController.doesConcurrentWfItemExistAboveActionItem(workflow, actionItem)) {
                        Warning actionItemWarn = wf.createWarning(4030, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
                        actionItemWarn.setNextPlaceHolder(actionItem.getName());
                        warnings.add(actionItemWarn);
                    }
                }

                /* Verify if 'Set Transaction Status' Action Item state is specified. */
                if (ActionItem.getLocalizedTypeFromActionType("ACTION_SET_TXN_STATUS").equals(actionItem.getActionName())) {
                    // A missing, empty or unknown status warns. A status is known if it is in
                    // ActionItem.getStatuses(); List.contains uses equals, so the match is exact
                    // and case-sensitive.
                    if ((actionItem.getNewTxnStatus() == null) || (actionItem.getNewTxnStatus().isEmpty()) || (!Arrays.asList(ActionItem.getStatuses()).contains(actionItem.getNewTxnStatus()))) {
                        Warning actionItemWarn = wf.createWarning(4034, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
                        actionItemWarn.setNextPlaceHolder(actionItem.getName());
                        warnings.add(actionItemWarn);
                    }
                }
	    } catch(Exception e) {
		  e.printStackTrace();
	    }
	}

    /**
     * Checks the report name against the snapshot taken in verify, not the live session. An item
     * with no report name is skipped.
     */
    private static void verifyTrackingReportItem(TrackingReportItem tri, Workflow workflow) {
        try {
            try {
                if (tri != null && tri.getReportName() != null) {
                    String trkrptName = tri.getReportName();

                    boolean found = false;
                    // Example: report "Daily" not in the snapshot gives one warning, with "Daily"
                    // and the item name as placeholders.
                    for (String trName : tempTrackingReportList) {
                        if (trName != null && trName.equals(trkrptName)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        //create warning message
                        Warning warning = wf.createWarning(4101, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
                        warning.setNextPlaceHolder(trkrptName);
                        warning.setNextPlaceHolder(tri.getName());
                        warnings.add(warning);
                    }

                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Same leaf normalization as verifyItemListCondition: ISNULL and IS_NUMERIC leaves lose their
	 * compare value, and composite conditions are only recursed into.
	 */
	private static void verifyErrorHandlerCondition(Condition cond, ErrorHandler errorHandler, Workflow workflow) {
		try {
			if (cond.getConditionList().size() > 0) {
				Iterator itr = cond.getConditionList().iterator();
				while (itr.hasNext()) {
					Condition innerCond = (Condition)itr.next();
					verifyErrorHandlerCondition(innerCond, errorHandler, workflow);
				}
			} else {
				// Clear condition compare value where it is not needed.
				String operator = cond.getOperator();
				if ("ISNULL".equals(operator)
				 || "IS_NUMERIC".equals(operator)) {
					cond.setCompareValue(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------------------------------
	// Send Data verifier
	//-----------------------------------------------------------------------------
	private static void verifySendData(SendData sendData, Workflow workflow) {
		// Nothing is checked or changed when the SendData has no outbound template. The source
		// type is filled in before the adapter checks, so checkFileOut and the others see the
		// filled-in value.
		String inboundId = sendData.getInboundId() != null ? sendData.getInboundId() : "";
		String sourceType = sendData.getSourceType() != null ? sendData.getSourceType() : "";
		OutboundTemplate ot = sendData.getOutboundTemplate();

		if (ot != null) {
			HashMap attrMap = ot.getAdapterAttributeMap();
			// A map without ADAPTER_TYPE is treated as a file adapter, as on the GetData side.
			String adapterType = attrMap.get("ADAPTER_TYPE") != null ? (String)attrMap.get("ADAPTER_TYPE") : "FILE";

			// Example: an empty source type with an empty inbound id becomes TRANSLATED_DATA; with
			// inbound id "g1" it becomes FORWARD_ONLY_DATA. The value is written back to the
			// SendData.
			if (sourceType.length() == 0) {
				if (inboundId.length() == 0) {
					sourceType = "TRANSLATED_DATA";
					sendData.setSourceType("TRANSLATED_DATA");
				} else {
						sourceType = "FORWARD_ONLY_DATA";
						sendData.setSourceType("FORWARD_ONLY_DATA");
				}
			}

			// Ensure that the ID of the Outbound Template is kept in sync with the Send Data ID.
			if (attrMap.get("ID") != null) {
					// The map's ID wins. With map ID "7" and SendData outbound id "5", both end as
					// "7". With no map ID, the SendData's "5" is copied into the map. When both
					// are absent, nothing changes.
					sendData.setOutboundId((String)attrMap.get("ID"));
			}

			if (sendData.getOutboundId() != null) {
					attrMap.put("ID", sendData.getOutboundId());
			}

			/* Perform any specific adapter validations here */
			if ( adapterType.equals("FILE") ) {
				checkFileOut(attrMap, sendData, workflow);
			}

			if ( adapterType.equals("FTP") ) {
				checkFtpOut(attrMap, sendData, workflow);
			}

			if ( adapterType.equals("SOCKET") ) {
				checkSocketOut(attrMap, sendData, workflow);
			}

			if ( adapterType.equals("EMAIL") ) {
				checkEmailOut(attrMap, sendData, workflow);
			}

			if ( adapterType.equals("MQ Series") || adapterType.equals("BridgeGateMQSeries") ) {
				checkMQSeriesOut(attrMap, sendData, workflow);
			}

			if ( adapterType.equals("HTTP") ) {
				checkHTTPOut(attrMap, sendData, workflow);
			}

			if ( adapterType.equals("SERVLET") ) {
				checkServletOut(attrMap, sendData, workflow);
			}

			if ( adapterType.equals("CMD") ) {
				checkCMDOut(attrMap, sendData, workflow);
			}

			if ( adapterType.equals("DATABASE") ) {
				checkDatabaseOut(attrMap, sendData, workflow);
			}

			if ( adapterType.equals("SALESFORCE") ) {
				checkSalesforceOut(attrMap, sendData, workflow);
			}

			if ( adapterType.equals("JMS") ) {
				checkJMSOut(attrMap, sendData, workflow);
			}

			if ( adapterType.equals("BridgeGateFTP") ) {
				checkBridgeGateFTPOut(attrMap, sendData, workflow);
			}

			if ( adapterType.equals("Web Service") ) {
				checkWebServiceOut(attrMap, sendData, workflow);
			}

			// Only the GetData link is cleared here; verifyGetData clears both the SendData id and
			// the outbound id on its side.
			if ( !adapterType.equals("Synchronous Response")) {
				/* If Adapter not Sync, then make sure pointer back to the Get Data gets removed. */
				sendData.setSyncGetDataId(null);
			}

			/**
			 * Verify Predefined Connection
			 */
			try {
				// Same override pruning as in verifyGetData, but against an OUT connection and the
				// adapter's outbound-specific keys.
				String predef = (String)attrMap.get("PREDEFINED");
				if (predef != null && predef.length() > 0) {
					String override = (String)attrMap.get("OVERRIDE");
					if ("TRUE".equals(override)) {
						DataConnection dc = Session.getDataConnectionByName("OUT",predef);
						if (dc != null) {
							HashMap adapterMap = BridgeGateController.getInstance().getAdapterMap();
							AdapterBase adapter = (AdapterBase)adapterMap.get(adapterType);
							ArrayList adapterSpecificKeys = adapter.getOutboundSpecificKeys();
							for (int i = 0; i < adapterSpecificKeys.size(); i++) {
								String key = (String)adapterSpecificKeys.get(i);
								String myValue = (String)attrMap.get(key);
								String preDefValue = dc.getProps().get(key);
								if (myValue != null && myValue.equals(preDefValue)) {
									attrMap.remove(key);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Raised when GUARANTY_DELIVERY is "TRUE" in any letter case and the workflow's
				// logging level is not 0.
				String isGuarantee = (String)attrMap.get("GUARANTY_DELIVERY");
				if (sendData != null && "TRUE".equalsIgnoreCase(isGuarantee) && 0 != workflow.getLoggingLevel()
										                                   && 0 != workflow.getLoggingLevel() ) {
					Warning warning = wf.createWarning(4025, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(sendData.getName());
					warnings.add(warning);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			/**
			 * Verification of Workflow Session Vars
			 */
			verifyWfSessionVars(workflow, attrMap, LocalizedText.getLocalizedString("SEND_DATA")+" ["+sendData.getName()+"]");

			// The source type decides which inputs must exist and which fields of other source
			// types are removed. Each branch reads getSourceType again, which was filled in above
			// when it was empty.
			if ("FORWARD_ONLY_DATA".equals(sendData.getSourceType())) {
				// Forward-only data needs a GetData with the stored inbound id somewhere in the
				// tree. The inbound id may have been cleared by verifyWorkflowOrder.
				if(!WorkflowUtils.doesWfItemExistById(inboundId, GetData.class, workflow.getItemList())) {
					Warning warning = wf.createWarning(3013, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(sendData.getName());
					warnings.add(warning);
				}

				// Remove any Template and local file source data that should not be present
				try {
					// Forward-only data carries no template or local-file source, so both are
					// removed. Failures are printed and ignored.
					sendData.getOutboundTemplate().getAdapterAttributeMap().remove("TEMPLATE_LOCATION");
					sendData.getOutboundTemplate().getAdapterAttributeMap().remove("TEMPLATE");
					sendData.setSourceFileDirectory(null);
					sendData.setSourceFileMask(null);
					sendData.setSourceFileDoNotDelete(false);
					sendData.setSourceFilePreservePaths(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if ("TRANSLATED_DATA".equals(sendData.getSourceType())) {
				// Translated data needs both a source item name and an outbound name; a missing
				// one raises the same warning as an unknown source type.
				String sourceWfItem = sendData.getSourceWfItemName() != null ? sendData.getSourceWfItemName() : "";
				String outboundName = sendData.getOutboundName() != null ? sendData.getOutboundName() : "";
				if (sourceWfItem.length() == 0 || outboundName.length() == 0) {
					Warning warning = wf.createWarning(3035, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(sendData.getName());
					warnings.add(warning);
				}

				// Remove any Template and local file source data that should not be present
				try {
					sendData.getOutboundTemplate().getAdapterAttributeMap().remove("TEMPLATE_LOCATION");
					sendData.getOutboundTemplate().getAdapterAttributeMap().remove("TEMPLATE");
					sendData.setSourceFileDirectory(null);
					sendData.setSourceFileMask(null);
					sendData.setSourceFileDoNotDelete(false);
					sendData.setSourceFilePreservePaths(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if ("SESSION_DATA".equals(sendData.getSourceType())) {
				// Session data needs a source map name. Template keys are kept and only the
				// local-file settings are removed.
				String sourceMapName  = sendData.getSourceMapName();
				if (sourceMapName == null || sourceMapName.length() == 0) {
					Warning warning = wf.createWarning(3081, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(sendData.getName());
					warnings.add(warning);
				}

				// Remove any local file source data that should not be present
				try {
					sendData.setSourceFileDirectory(null);
					sendData.setSourceFileMask(null);
					sendData.setSourceFileDoNotDelete(false);
					sendData.setSourceFilePreservePaths(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if ("CALL_WORKFLOW_DATA".equals(sendData.getSourceType())) {
				// Call-workflow data follows the same rule and warning as session data.
				String sourceMapName  = sendData.getSourceMapName();
				if (sourceMapName == null || sourceMapName.length() == 0) {
					Warning warning = wf.createWarning(3081, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(sendData.getName());
					warnings.add(warning);
				}

				// Remove any local file source data that should not be present
				try {
					sendData.setSourceFileDirectory(null);
					sendData.setSourceFileMask(null);
					sendData.setSourceFileDoNotDelete(false);
					sendData.setSourceFilePreservePaths(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

        } else if ("STATIC_DATA".equals(sendData.getSourceType())) {
				// Static data needs both a template location and a template name from the
				// template's attributes.
				String templateLocation  = (String)sendData.getOutboundTemplate().getAdapterAttributeMap().get("TEMPLATE_LOCATION");
				String template  = (String)sendData.getOutboundTemplate().getAdapterAttributeMap().get("TEMPLATE");
				if (templateLocation == null || templateLocation.length() == 0 || template == null || template.length() == 0) {
					Warning warning = wf.createWarning(3036, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(sendData.getName());
					warnings.add(warning);
				}

				// Remove any local file source data that should not be present
				try {
					sendData.setSourceFileDirectory(null);
					sendData.setSourceFileMask(null);
					sendData.setSourceFileDoNotDelete(false);
					sendData.setSourceFilePreservePaths(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if ("LOCAL_FILE_SYSTEM".equals(sendData.getSourceType())) {
				String sourceDir = sendData.getSourceFileDirectory();
				String sourceFileMask = sendData.getSourceFileMask();
				// Local files need a directory and a mask that are non-blank after trimming. Here
				// the template keys are removed instead of the file settings.
				if (sourceDir == null || sourceDir.trim().length() == 0 || sourceFileMask == null || sourceFileMask.trim().length() == 0) {
					Warning warning = wf.createWarning(3050, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(sendData.getName());
					warnings.add(warning);
				}

				// Remove any Template related data that should not be present
				try {
					sendData.getOutboundTemplate().getAdapterAttributeMap().remove("TEMPLATE_LOCATION");
					sendData.getOutboundTemplate().getAdapterAttributeMap().remove("TEMPLATE");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Force template selection
				Warning warning = wf.createWarning(3035, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

		}
	}

	/**
	 * Scans every String attribute value for "%WF_DATA,<id>...%" references. For each reference
	 * whose id matches no workflow item, one warning is raised with the label and the reference
	 * text. Non-string values are skipped, and an exception is printed and skips only that key.
	 */
	private static void verifyWfSessionVars(Workflow workflow, HashMap attrMap, String label) {

		for (Iterator it = attrMap.keySet().iterator(); it.hasNext(); ) {
			String key = (String)it.next();
			try {
				String value = null;
				// Values are read with get on each pass; non-String values leave value null and
				// are skipped.
				if (attrMap.get(key) instanceof String) {
					value = (String)attrMap.get(key);
				}

				if (key != null && value != null) {
					// The loop runs once for each remaining "%WF_DATA," occurrence and stops when
					// none is left.
					int indexPointer = value.indexOf("%WF_DATA,");
					//if found.. get the text between % and %
					while (indexPointer >= 0) {
						// idx is the first "%" in the remaining text. thisVar therefore equals the
						// reference only when the reference is the first %-delimited span left in
						// the text.
						int idx = value.indexOf("%", 0);
						int idx2 = value.indexOf("%", idx+1);
						if (idx2 < 0) { // unterminated variable, nothing more to check
							break;
						}
						// Example: "%WF_DATA,abc,1%" gives idx 0 and idx2 14, so thisVar is the
						// whole text. id starts as "abc,1%" and is cut at the comma to "abc".
						String thisVar = value.substring(idx, idx2+1);
						// The id is taken from just after the first "%WF_DATA," in the remaining
						// text, so it runs to the end of the value until the comma cut below.
						String id = value.substring(value.indexOf("%WF_DATA,")+"%WF_DATA,".length());
						System.out.println("id:::::::::" + id);
						if (id.indexOf(",") != -1) { //cut off anything after the comma
							id = id.substring(0, id.indexOf(","));
						}

						boolean exists = WorkflowUtils.doesWfItemExistById(id, null, workflow.getItemList());
						if (!exists) {
							Warning warning = wf.createWarning(3042, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
							warning.setNextPlaceHolder(label);
							warning.setNextPlaceHolder(thisVar);
							warnings.add(warning);
						}
						// Scanning continues after the closing "%", so the example above leaves ""
						// and the loop ends; each reference is checked once.
						value = value.substring(idx2+1);
						indexPointer = value.indexOf("%WF_DATA,");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collects the names of every SendData in the workflow whose outbound id equals outboundId.
	 * More than one means several SendData share one outbound condition, and a single warning
	 * lists them.
	 */
	private static void verifyOneToOneReferentialIntegrity(String outboundId, OutboundCondition oc, ConditionalTemplate ct, Translate translate, Workflow workflow) {
		ArrayList references = new ArrayList();

		// get a list of all the send data WF items in this workflow...
		ArrayList sendDataList = WorkflowUtils.getAllWfItemsByType(workflow, SendData.class);


		// An empty or null id collects nothing, so no warning is possible.
		if (outboundId != null && outboundId.length() > 0) {
			for (int i=0; i<sendDataList.size(); i++) {
				WorkflowItem thisItem = (WorkflowItem)sendDataList.get(i);
				if (thisItem instanceof SendData) {
					SendData sendData = (SendData)thisItem;
					if (outboundId.equals(sendData.getOutboundId())) {
						references.add(sendData.getName());
					}
				}
			}
		}

		// Example: SD1 and SD2 both with id "o1" give the placeholder "SD1 SD2 ", which ends with
		// a space.
		if (references.size() > 1) {
			String sendDatas = "";
			for (int i=0; i<references.size(); i++) {
				String sendDataName = (String)references.get(i);
				sendDatas = sendDatas + sendDataName + " ";
			}
			Warning warning = wf.createWarning(3014, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			warning.setNextPlaceHolder(translate.getName());
			warning.setNextPlaceHolder(ct     .getName());
			warning.setNextPlaceHolder(oc     .getName());
			warning.setNextPlaceHolder(sendDatas);
			warnings.add(warning);
		}

	}

	/**
	 * When a predefined connection name is set, the field checks are skipped. The removal of other
	 * adapters' keys below runs either way; removing a key that is absent changes nothing.
	 */
	private static void checkFileOut(HashMap attr, SendData sendData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String fileLocation = (String)attr.get("FILE_LOCATION");
			String fileName = (String)attr.get("FILENAME");
			String useCompression = (String)attr.get("ZIP");

			if (fileLocation == null || fileLocation.length() == 0) {
				Warning warning = wf.createWarning(3015, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			// A file name is required unless the source is local files with a wildcard mask and no
			// compression. Example: mask "*.csv" with ZIP absent or "" needs no name, while ZIP
			// "TRUE" or the plain mask "a.csv" does.
			if (! ("LOCAL_FILE_SYSTEM".equals(sendData.getSourceType())
			&& containsWildcard(sendData.getSourceFileMask())
             &&	(useCompression == null || (useCompression != null && useCompression.equals(""))) ) ) {
				if (fileName == null || fileName.length() == 0) {
					Warning warning = wf.createWarning(3016, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(sendData.getName());
					warnings.add(warning);
				}
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("CONNECTIONSTRING");
		// Removes keys used by email, socket, FTP and database adapters so they are not saved with
		// a file adapter.
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("TO_EMAIL");
		attr.remove("FROM_EMAIL");
		attr.remove("CC_EMAIL");
		attr.remove("SUBJECT");
		attr.remove("BODY");
		attr.remove("SEND_DATA_TYPE");
		attr.remove("OUTPUT_AS_ATTACHMENT");
		attr.remove("PORT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	/**
	 * Without a predefined connection, the host string, user name and password must all be set,
	 * and the file name follows the same wildcard rule as checkFileOut.
	 */
	private static void checkFtpOut(HashMap attr, SendData sendData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String connectionString = (String)attr.get("CONNECTIONSTRING");
			String id = (String)attr.get("USERNAME");
			String password = (String)attr.get("PASSWORD");
			String fileName = (String)attr.get("FILENAME");

			if (connectionString == null || connectionString.length() == 0) {
				Warning warning = wf.createWarning(3017, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (id == null || id.length() == 0) {
				Warning warning = wf.createWarning(3018, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (password == null || password.length() == 0) {
				Warning warning = wf.createWarning(3019, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}


			String useCompression = (String)attr.get("ZIP");
											// Same exemption as in checkFileOut: local-file
											// sources with a wildcard mask and no ZIP need no file
											// name.
											if (! ("LOCAL_FILE_SYSTEM".equals(sendData.getSourceType())
											&& containsWildcard(sendData.getSourceFileMask())
                                             &&	(useCompression == null || (useCompression != null && useCompression.equals(""))) ) ){

				if (fileName == null || fileName.length() == 0) {
					Warning warning = wf.createWarning(3016, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(sendData.getName());
					warnings.add(warning);
				}
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("TO_EMAIL");
		attr.remove("FROM_EMAIL");
		attr.remove("CC_EMAIL");
		attr.remove("SUBJECT");
		attr.remove("BODY");
		attr.remove("OUTPUT_AS_ATTACHMENT");
		attr.remove("SEND_DATA_TYPE");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	/**
	 * Needs an account instead of host, user and password; the file name rule matches
	 * checkFileOut.
	 */
	private static void checkBridgeGateFTPOut(HashMap attr, SendData sendData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String account = (String)attr.get("ACCOUNT");
			String fileName = (String)attr.get("FILENAME");
			String useCompression = (String)attr.get("ZIP");

			if (account == null || account.length() == 0) {
				Warning warning = wf.createWarning(3048, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (! ("LOCAL_FILE_SYSTEM".equals(sendData.getSourceType())
			&& containsWildcard(sendData.getSourceFileMask())
                                             &&	(useCompression == null || (useCompression != null && useCompression.equals(""))) ) ){
				if (fileName == null || fileName.length() == 0) {
					Warning warning = wf.createWarning(3016, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(sendData.getName());
					warnings.add(warning);
				}
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("TO_EMAIL");
		attr.remove("FROM_EMAIL");
		attr.remove("CC_EMAIL");
		attr.remove("SUBJECT");
		attr.remove("BODY");
		attr.remove("OUTPUT_AS_ATTACHMENT");
		attr.remove("SEND_DATA_TYPE");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	/**
	 * Without a predefined connection, the connection string, recipient, sender and subject are
	 * each required, with one warning per missing value.
	 */
	private static void checkEmailOut(HashMap attr, SendData sendData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String connectionString = (String)attr.get("CONNECTIONSTRING");
			String to = (String)attr.get("TO_EMAIL");
			String from = (String)attr.get("FROM_EMAIL");
			String subject = (String)attr.get("SUBJECT");
			String sendAs = (String)attr.get("OUTPUT_AS_ATTACHMENT");

			if (connectionString == null || connectionString.length() == 0) {
				Warning warning = wf.createWarning(3020, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (to == null || to.length() == 0) {
				Warning warning = wf.createWarning(3021, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (from == null || from.length() == 0) {
				Warning warning = wf.createWarning(3022, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (subject == null || subject.length() == 0) {
				Warning warning = wf.createWarning(3023, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			// FILENAME, used here as the attachment name, is required only when
			// OUTPUT_AS_ATTACHMENT is exactly "TRUE".
			if ("TRUE".equals(sendAs)) {
				String attachment = (String)attr.get("FILENAME");
				if (attachment == null || attachment.length() == 0) {
					Warning warning = wf.createWarning(3024, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(sendData.getName());
					warnings.add(warning);
				}
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("FILE_LOCATION");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("SEND_DATA_TYPE");
		attr.remove("APPEND_FILE");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	/**
	 * Without a predefined connection, the socket output needs a host string and a port. Every
	 * file, email, FTP and database key is removed either way.
	 */
	private static void checkSocketOut(HashMap attr, SendData sendData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String connectionString = (String)attr.get("CONNECTIONSTRING");
			String port = (String)attr.get("PORT");

			if (connectionString == null || connectionString.length() == 0) {
				Warning warning = wf.createWarning(3017, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			// The port is only checked for presence; its value is not parsed.
			if (port == null || port.length() == 0) {
				Warning warning = wf.createWarning(3025, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAME");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("TO_EMAIL");
		attr.remove("FROM_EMAIL");
		attr.remove("CC_EMAIL");
		attr.remove("SUBJECT");
		attr.remove("BODY");
		attr.remove("OUTPUT_AS_ATTACHMENT");
		attr.remove("SEND_DATA_TYPE");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("APPEND_FILE");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	/**
	 * Without a predefined connection, HTTP output needs a connection string and a request type.
	 */
	private static void checkHTTPOut(HashMap attr, SendData sendData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String connectionString = (String)attr.get("CONNECTIONSTRING");

			if (connectionString == null || connectionString.length() == 0) {
				Warning warning = wf.createWarning(3026, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			String requestType = (String)attr.get("REQUEST_TYPE");
			if (requestType == null || requestType.length() == 0) {
				Warning warning = wf.createWarning(3070, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAME");
		attr.remove("TO_EMAIL");
		attr.remove("FROM_EMAIL");
		attr.remove("CC_EMAIL");
		attr.remove("SUBJECT");
		attr.remove("BODY");
		attr.remove("OUTPUT_AS_ATTACHMENT");
		attr.remove("SEND_DATA_TYPE");
		attr.remove("PORT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("APPEND_FILE");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");

	}

	private static void checkFileIn(HashMap attr, GetData getData, Workflow workflow) {
		// The File, FTP, Email, CMD and Database inbound checks each turn off synchronous response
		// on the GetData; the other inbound checks leave it as it is.
		getData.setSendSynchronousResponse(false);

		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String fileLocation = (String)attr.get("FILE_LOCATION");
			String fileNameMask = (String)attr.get("FILENAMEMASK");
			String useDecompression = (String)attr.get("ZIP");

			// If predefined does not exist verify actual parameters.
			if ((fileLocation == null || fileLocation.length() == 0) && attr.get("STATIC") == null) {
				// A STATIC key in the map, with any value, waives the location requirement.
				Warning warning = wf.createWarning(3027, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			// The same STATIC key also waives the file name mask requirement.
			if ((fileNameMask == null || fileNameMask.length() == 0) && attr.get("STATIC") == null) {
				Warning warning = wf.createWarning(3028, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}
			
			//warn if zip folder is unspecified.
			if (useDecompression != null && !useDecompression.isEmpty() 
			        && attr.get("SPECIFY_DECOMPRESSION_DIRECTORY") != null
			        && (attr.get("DECOMPRESSION_DIRECTORY") == null || ((String)attr.get("DECOMPRESSION_DIRECTORY")).trim().isEmpty())) {
			    // Warns when decompression is on, a separate directory is requested and
			    // DECOMPRESSION_DIRECTORY is missing or blank after trimming.
			    Warning warning = wf.createWarning(4012, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			    warning.setNextPlaceHolder(getData.getName());
			    warnings.add(warning);
			}
		}

		String doNotDelete = "TRUE"; //default to TRUE

		//Check DATA CONNECTION for predefined value.
		if ( attr.get("PREDEFINED") != null ) {
			String pdcName = (String)attr.get("PREDEFINED");

			try {
				ArrayList conns = (ArrayList)Session.getAttribute("DATA_CONNECTIONS");
				if (conns == null) conns = new ArrayList();

				for (int i=0; i<conns.size(); i++) {
					DataConnection dc = (DataConnection)conns.get(i);

					String direction = dc.getDirection();
					if (direction.startsWith("IN")) {
						if (dc.getName().equals(pdcName)) {
							HashMap attrMap = dc.getProps();
							doNotDelete = (String)attrMap.get("DELETE");
						}
					}
				}
			} catch (Exception e) {}
		}

		//Check GetData Adapter Attributes
		doNotDelete = (attr.get("DELETE") != null) ? (String)attr.get("DELETE") : doNotDelete;

		if ( "FALSE".equals(doNotDelete) ) {
			boolean warnUser = false;

			if (warnUser) {
				Warning warning = wf.createWarning(3045, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}
		}


		// Removes connection, mail, FTP and database keys that do not apply to a file source.
		attr.remove("CONNECTIONSTRING");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("MAIL_TYPE");
		attr.remove("READ_FROM_ATTACHMENT");
		attr.remove("PORT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	/**
	 * Without a predefined connection, FTP input needs a connection string, user name, password
	 * and file name mask, each with its own warning.
	 */
	private static void checkFtpIn(HashMap attr, GetData getData, Workflow workflow) {
		getData.setSendSynchronousResponse(false);

		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String connectionString = (String)attr.get("CONNECTIONSTRING");
			String id = (String)attr.get("USERNAME");
			String password = (String)attr.get("PASSWORD");
			String fileNameMask = (String)attr.get("FILENAMEMASK");

			// If predefined does not exist verify actual parameters.
			if (connectionString == null || connectionString.length() == 0) {
				Warning warning = wf.createWarning(3029, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (id == null || id.length() == 0) {
				Warning warning = wf.createWarning(3030, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (password == null || password.length() == 0) {
				Warning warning = wf.createWarning(3031, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (fileNameMask == null || fileNameMask.length() == 0) {
				Warning warning = wf.createWarning(3028, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("MAIL_TYPE");
		attr.remove("READ_FROM_ATTACHMENT");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
		// TIMEOUT is also removed for FTP input, along with mail and database keys.
		attr.remove("TIMEOUT");
	}

	/**
	 * Needs an account and a file name mask. Unlike checkFtpIn, it does not change the synchronous
	 * response setting.
	 */
	private static void checkBridgeGateFTPIn(HashMap attr, GetData getData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String account = (String)attr.get("ACCOUNT");
			String fileNameMask = (String)attr.get("FILENAMEMASK");

			// If predefined does not exist verify actual parameters.
			if (account == null || account.length() == 0) {
				Warning warning = wf.createWarning(3046, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (fileNameMask == null || fileNameMask.length() == 0) {
				Warning warning = wf.createWarning(3028, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("MAIL_TYPE");
		attr.remove("READ_FROM_ATTACHMENT");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
		attr.remove("DESTINATION_TYPE");
		attr.remove("CONNECTIONSTRING");
		attr.remove("USERNAME");
	}

	/**
	 * Without a predefined connection, mail input needs a connection string and a user name; a
	 * password is needed only for basic authentication.
	 */
	private static void checkEmailIn(HashMap attr, GetData getData, Workflow workflow) {
		getData.setSendSynchronousResponse(false);

		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String connectionString = (String)attr.get("CONNECTIONSTRING");
			String id = (String)attr.get("USERNAME");
			String password = (String)attr.get("PASSWORD");
			String authType = (String)attr.get("AUTH_TYPE");

			// If predefined does not exist verify actual parameters.
			if (connectionString == null || connectionString.length() == 0) {
				Warning warning = wf.createWarning(3028, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (id == null || id.length() == 0) {
				Warning warning = wf.createWarning(3030, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			// Compared ignoring case. Any other or missing AUTH_TYPE passes without a password.
			if ("BASIC_AUTH".equalsIgnoreCase(authType)) {
				if (password == null || password.length() == 0) {
					Warning warning = wf.createWarning(3031, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(getData.getName());
					warnings.add(warning);
				}
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAMEMASK");
	}

	/**
	 * Without a predefined connection, socket input needs a connection string and a port.
	 */
	private static void checkSocketIn(HashMap attr, GetData getData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String connectionString = (String)attr.get("CONNECTIONSTRING");
			String port = (String)attr.get("PORT");

			// If predefined does not exist verify actual parameters.
			if (connectionString == null || connectionString.length() == 0) {
				Warning warning = wf.createWarning(3029, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (port == null || port.length() == 0) {
				Warning warning = wf.createWarning(3033, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAMEMASK");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("MAIL_TYPE");
		attr.remove("READ_FROM_ATTACHMENT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	/**
	 * Without a predefined connection, MQ input needs a host name and a port. A transactional read
	 * must be paired with a commit action, checked even with a predefined connection.
	 */
	private static void checkMQSeriesIn(HashMap attr, GetData getData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
    		String hostname = (String)attr.get("HOST_NAME");
    		String port = (String)attr.get("PORT");

			// A missing host name raises two separate warnings.
			if(hostname == null || hostname.length() == 0) {
    			Warning warning = wf.createWarning(4019, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
    			warning.setNextPlaceHolder(getData.getName());
    			warnings.add(warning);

    			warning = wf.createWarning(4024, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
    			warning.setNextPlaceHolder(getData.getName());
    			warnings.add(warning);
    		}

			if (port == null || port.length() == 0) {
				Warning warning = wf.createWarning(3033, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}
		}

		/* check for existence of 'Commit Transaction' Action Item... and warn user that commit is required otherwise data will
	       continue to be fetched from MQ queue, resulting in multiple cycles, in vain. */
		String id = getData.getId();
		// TRANSACTIONAL is read from the GetData's own attribute map and must be exactly "TRUE".
		boolean isTransactionalCommit = "TRUE".equals(getData.getAdapterAttribMap().get("TRANSACTIONAL"));

		if ( (id != null) && (isTransactionalCommit) ) {
			// Warns when WorkflowController finds no commit action for this GetData's id in the
			// workflow. A GetData with a null id is not checked.
			if ( !WorkflowController.doesCommitActionExist(id, workflow) ) {
				Warning warning = wf.createWarning(4020, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAMEMASK");
		attr.remove("MAIL_TYPE");
		attr.remove("READ_FROM_ATTACHMENT");
		attr.remove("PASSIVE_MODE");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	/**
	 * Output counterpart of checkMQSeriesIn, with its own warnings and the same two-warning rule
	 * for a missing host name.
	 */
	private static void checkMQSeriesOut(HashMap attr, SendData sendData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
    		String hostname = (String)attr.get("HOST_NAME");
    		String port = (String)attr.get("PORT");

			if(hostname == null || hostname.length() == 0) {
    			Warning warning = wf.createWarning(4022, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
    			warning.setNextPlaceHolder(sendData.getName());
    			warnings.add(warning);

    			warning = wf.createWarning(4023, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
    			warning.setNextPlaceHolder(sendData.getName());
    			warnings.add(warning);
    		}

			if (port == null || port.length() == 0) {
				Warning warning = wf.createWarning(3025, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}
		}

		/* check for existence of 'Commit Transaction' Action Item... and warn user that commit is required otherwise data will
	       continue to be fetched from MQ queue, resulting in multiple cycles, in vain. */
		String id = sendData.getId();
		// Here TRANSACTIONAL comes from the map passed in, and the commit action is looked up for
		// the SendData's id.
		boolean isTransactionalCommit = "TRUE".equals(attr.get("TRANSACTIONAL"));

		if ( (id != null) && (isTransactionalCommit) ) {
			if ( !WorkflowController.doesCommitActionExist(id, workflow) ) {
				Warning warning = wf.createWarning(4021, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAMEMASK");
		attr.remove("MAIL_TYPE");
		attr.remove("READ_FROM_ATTACHMENT");
		attr.remove("PASSIVE_MODE");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	/**
	 * Without a predefined connection, HTTP input needs only a connection string.
	 */
	private static void checkHTTPIn(HashMap attr, GetData getData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String connectionString = (String)attr.get("CONNECTIONSTRING");
			if (connectionString == null || connectionString.length() == 0) {
				Warning warning = wf.createWarning(3034, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAMEMASK");
		attr.remove("MAIL_TYPE");
		attr.remove("READ_FROM_ATTACHMENT");
		attr.remove("PORT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	//-----------------------------------------------------------------------------
	// (this method removes any parameters that do not apply to SERVLET adapter type)
	//-----------------------------------------------------------------------------
	private static void checkServletOut(HashMap attr, SendData sendData, Workflow workflow) {
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAME");
		attr.remove("CONNECTIONSTRING");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("TO_EMAIL");
		attr.remove("FROM_EMAIL");
		attr.remove("CC_EMAIL");
		attr.remove("SUBJECT");
		attr.remove("BODY");
		attr.remove("OUTPUT_AS_ATTACHMENT");
		attr.remove("PORT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("APPEND_FILE");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	//-----------------------------------------------------------------------------
	// (this method removes any parameters that do not apply to SERVLET adapter type)
	//-----------------------------------------------------------------------------
	private static void checkServletIn(HashMap attr, GetData getData, Workflow workflow) {
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAMEMASK");
		attr.remove("CONNECTIONSTRING");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("MAIL_TYPE");
		attr.remove("READ_FROM_ATTACHMENT");
		attr.remove("PORT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	private static void checkCMDIn(HashMap attr, GetData getData, Workflow workflow) {
		// Besides removing keys, CMD input turns off synchronous response; no fields are
		// validated.
		getData.setSendSynchronousResponse(false);

		attr.remove("FILE_LOCATION");
		attr.remove("FILENAMEMASK");
		attr.remove("CONNECTIONSTRING");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("MAIL_TYPE");
		attr.remove("READ_FROM_ATTACHMENT");
		attr.remove("PORT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	/**
	 * Only removes keys; CMD output has no field checks.
	 */
	private static void checkCMDOut(HashMap attr, SendData sendData, Workflow workflow) {
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAME");
		attr.remove("CONNECTIONSTRING");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("TO_EMAIL");
		attr.remove("FROM_EMAIL");
		attr.remove("CC_EMAIL");
		attr.remove("SUBJECT");
		attr.remove("BODY");
		attr.remove("OUTPUT_AS_ATTACHMENT");
		attr.remove("SEND_DATA_TYPE");
		attr.remove("PORT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("APPEND_FILE");
		attr.remove("USERNAME");
		attr.remove("PASSWORD");
		attr.remove("DATABASE_TYPE");
		attr.remove("JDBCURL");
		attr.remove("DRIVER");
	}

	/**
	 * A null PREDEFINED is treated as "". Without a predefined connection, a user name and a
	 * password are required.
	 */
	private static void checkSalesforceIn(HashMap attr, GetData getData, Workflow workflow) {
		String predefined = attr.get("PREDEFINED") != null ? (String)attr.get("PREDEFINED") : "";

		if (predefined.length() == 0) {
			String user     = attr.get("USERNAME") != null ? (String)attr.get("USERNAME") : "";
			String password = attr.get("PASSWORD") != null ? (String)attr.get("PASSWORD") : "";

			if (user.length() == 0) {
				Warning warning = wf.createWarning(3030, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (password.length() == 0) {
				Warning warning = wf.createWarning(3031, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAMEMASK");
		attr.remove("CONNECTIONSTRING");
		attr.remove("MAIL_TYPE");
		attr.remove("READ_FROM_ATTACHMENT");
		attr.remove("PORT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");

		// INBOUND_DIRECT_MODE is set to "TRUE" on every save, whether or not a predefined
		// connection is used.
		attr.put("INBOUND_DIRECT_MODE", "TRUE");
	}

	/**
	 * Output counterpart of checkSalesforceIn, with its own warnings; it does not set
	 * INBOUND_DIRECT_MODE.
	 */
	private static void checkSalesforceOut(HashMap attr, SendData sendData, Workflow workflow) {
		String predefined = attr.get("PREDEFINED") != null ? (String)attr.get("PREDEFINED") : "";

		if (predefined.length() == 0) {
			String user     = attr.get("USERNAME") != null ? (String)attr.get("USERNAME") : "";
			String password = attr.get("PASSWORD") != null ? (String)attr.get("PASSWORD") : "";

			if (user.length() == 0) {
				Warning warning = wf.createWarning(3018, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (password.length() == 0) {
				Warning warning = wf.createWarning(3019, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAME");
		attr.remove("CONNECTIONSTRING");
		attr.remove("TO_EMAIL");
		attr.remove("FROM_EMAIL");
		attr.remove("CC_EMAIL");
		attr.remove("SUBJECT");
		attr.remove("BODY");
		attr.remove("OUTPUT_AS_ATTACHMENT");
		attr.remove("SEND_DATA_TYPE");
		attr.remove("PORT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("APPEND_FILE");
	}

	/**
	 * Without a predefined connection, database input needs a JDBC URL, a user name and a
	 * password.
	 */
	private static void checkDatabaseIn(HashMap attr, GetData getData, Workflow workflow) {
		getData.setSendSynchronousResponse(false);

		String predefined = attr.get("PREDEFINED") != null ? (String)attr.get("PREDEFINED") : "";

		if (predefined.length() == 0) {
			String jdbcUrl     = attr.get("JDBCURL") != null ? (String)attr.get("JDBCURL") : "";
			String user     = attr.get("USERNAME") != null ? (String)attr.get("USERNAME") : "";
			String password = attr.get("PASSWORD") != null ? (String)attr.get("PASSWORD") : "";

			if (jdbcUrl.length() == 0) {
				Warning warning = wf.createWarning(3039, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (user.length() == 0) {
				Warning warning = wf.createWarning(3030, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (password.length() == 0) {
				Warning warning = wf.createWarning(3031, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAMEMASK");
		attr.remove("CONNECTIONSTRING");
		attr.remove("MAIL_TYPE");
		attr.remove("READ_FROM_ATTACHMENT");
		attr.remove("PORT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");

		// As with Salesforce input, INBOUND_DIRECT_MODE is set to "TRUE" every time.
		attr.put("INBOUND_DIRECT_MODE", "TRUE");
	}

	/**
	 * The field checks apply only without a predefined connection. The write-thread rules below
	 * use the combined settings, so they apply either way.
	 */
	private static void checkDatabaseOut(HashMap attr, SendData sendData, Workflow workflow) {
		String predefined = attr.get("PREDEFINED") != null ? (String)attr.get("PREDEFINED") : "";

		if (predefined.length() == 0) {
			String jdbcUrl     = attr.get("JDBCURL") != null ? (String)attr.get("JDBCURL") : "";
			String user     = attr.get("USERNAME") != null ? (String)attr.get("USERNAME") : "";
			String password = attr.get("PASSWORD") != null ? (String)attr.get("PASSWORD") : "";

			if (jdbcUrl.length() == 0) {
				Warning warning = wf.createWarning(3038, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (user.length() == 0) {
				Warning warning = wf.createWarning(3018, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (password.length() == 0) {
				Warning warning = wf.createWarning(3019, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}
		}

		// The effective settings are built from the predefined connection's properties first,
		// which the map's own entries then overwrite, so a local value wins. Example: a predefined
		// DB_WRITE_THREADS of "4" plus a local TRANSACTION_TYPE of "SINGLE" merge into both and
		// raise the single-transaction warning. The merge is done on a local copy, so attr is not
		// changed by it.
		HashMap mergedAttrs = new HashMap();

		/* Combine predefined and overrided attributes */
		if(predefined.length() > 0) {
			DataConnection dc = Session.getDataConnectionByName("OUT",predefined);
			if(dc != null) {
				HashMap preDefProps = dc.getProps();
				mergedAttrs.putAll(preDefProps);
			}
		}
		mergedAttrs.putAll(attr);

		String trxType = (String)mergedAttrs.get("TRANSACTION_TYPE");
		// Both "SINGLE" and "SINGLE_NO_ERR" count as a single transaction.
		boolean oneTrx = "SINGLE".equals(trxType) || "SINGLE_NO_ERR".equals(trxType);

		// A missing JDBCURL becomes the text "null", which never starts with "jdbc:odbc".
		String jdbcUrl = ""+(String)mergedAttrs.get("JDBCURL"); /* add "" to avoid Null */
		boolean isODBC = jdbcUrl.startsWith("jdbc:odbc");

		// A missing or non-numeric DB_WRITE_THREADS leaves one thread, because parseInt throws and
		// the empty catch keeps the default.
		int numThreads = 1;
		try {
			numThreads = Integer.parseInt((String)mergedAttrs.get("DB_WRITE_THREADS"));
		} catch(Exception e) {}

		//SINGLE transaction and multiple write threads are mutually exclusive!!
		if (oneTrx && numThreads > 1){
			Warning warning = wf.createWarning(3060, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			warning.setNextPlaceHolder(sendData.getName());
			warnings.add(warning);
		}
		// An ODBC URL with more than one write thread raises its own warning, independent of the
		// transaction type.
		if(isODBC && numThreads > 1) {
			Warning warning = wf.createWarning(3061, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			warning.setNextPlaceHolder(sendData.getName());
			warnings.add(warning);
		}

		// Remove parameters that do not apply to this adapter type.
		attr.remove("FILE_LOCATION");
		attr.remove("FILENAME");
		attr.remove("CONNECTIONSTRING");
		attr.remove("TO_EMAIL");
		attr.remove("FROM_EMAIL");
		attr.remove("CC_EMAIL");
		attr.remove("SUBJECT");
		attr.remove("BODY");
		attr.remove("OUTPUT_AS_ATTACHMENT");
		attr.remove("SEND_DATA_TYPE");
		attr.remove("PORT");
		attr.remove("PASSIVE_MODE");
		attr.remove("ACCOUNT");
		attr.remove("APPEND_FILE");
	}

	/**
	 * Values are read with "" as the default for a missing key. All checks apply only without a
	 * predefined connection, and no keys are removed for this adapter type.
	 */
	private static void checkJMSIn(HashMap attr, GetData getData, Workflow workflow) {
		String CONNECTIONFACTORYNAME = attr.get("CONNECTION_FACTORY_LOOKUP") != null ? (String)attr.get("CONNECTION_FACTORY_LOOKUP") : "";
		String CTX_FACTORY = attr.get("CTX_FACTORY") != null ? (String)attr.get("CTX_FACTORY") : "";
		String INIT_URL = attr.get("INIT_URL") != null ? (String)attr.get("INIT_URL") : "";
		String DESTINATION_TYPE = attr.get("DESTINATION_TYPE") != null ? (String)attr.get("DESTINATION_TYPE") : "";
		String QUEUE_OR_TOPIC_NAME = attr.get("QUEUE_OR_TOPIC_NAME") != null ? (String)attr.get("QUEUE_OR_TOPIC_NAME") : "";
		String DURABLE_SUBSCRIPTION_CLIENT_ID = attr.get("DURABLE_SUBSCRIPTION_CLIENT_ID") != null ? (String)attr.get("DURABLE_SUBSCRIPTION_CLIENT_ID") : "";

		String predefined = attr.get("PREDEFINED") != null ? (String)attr.get("PREDEFINED") : "";

		if (predefined.length() == 0) {
			String user     = attr.get("USERNAME") != null ? (String)attr.get("USERNAME") : "";
			String password = attr.get("PASSWORD") != null ? (String)attr.get("PASSWORD") : "";

			if (CONNECTIONFACTORYNAME.length() == 0) {
				Warning warning = wf.createWarning(3052, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (CTX_FACTORY.length() == 0) {
				Warning warning = wf.createWarning(3053, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (INIT_URL.length() == 0) {
				Warning warning = wf.createWarning(3054, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (DESTINATION_TYPE.length() == 0) {
				// The QUEUE default is written into the map before the topic test below, so an
				// empty destination type never requires a durable client id.
				attr.put("DESTINATION_TYPE", "QUEUE");
			}

			if (QUEUE_OR_TOPIC_NAME.length() == 0) {
				Warning warning = wf.createWarning(3056, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			// Reads the map rather than the local variable, so the default written above is taken
			// into account.
			if ("TOPIC".equals(attr.get("DESTINATION_TYPE"))) {
				if (DURABLE_SUBSCRIPTION_CLIENT_ID.length() == 0) {
					Warning warning = wf.createWarning(3057, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(getData.getName());
					warnings.add(warning);
				}
			}

			if (user.length() == 0) {
				Warning warning = wf.createWarning(3018, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			if (password.length() == 0) {
				Warning warning = wf.createWarning(3019, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}
		}
	}



	/**
	 * Same rules and warnings as checkJMSIn, with the SendData's name as the placeholder.
	 */
	private static void checkJMSOut(HashMap attr, SendData sendData, Workflow workflow) {
		String CONNECTIONFACTORYNAME = attr.get("CONNECTION_FACTORY_LOOKUP") != null ? (String)attr.get("CONNECTION_FACTORY_LOOKUP") : "";
		String CTX_FACTORY = attr.get("CTX_FACTORY") != null ? (String)attr.get("CTX_FACTORY") : "";
		String INIT_URL = attr.get("INIT_URL") != null ? (String)attr.get("INIT_URL") : "";
		String DESTINATION_TYPE = attr.get("DESTINATION_TYPE") != null ? (String)attr.get("DESTINATION_TYPE") : "";
		String QUEUE_OR_TOPIC_NAME = attr.get("QUEUE_OR_TOPIC_NAME") != null ? (String)attr.get("QUEUE_OR_TOPIC_NAME") : "";
		String DURABLE_SUBSCRIPTION_CLIENT_ID = attr.get("DURABLE_SUBSCRIPTION_CLIENT_ID") != null ? (String)attr.get("DURABLE_SUBSCRIPTION_CLIENT_ID") : "";

		String predefined = attr.get("PREDEFINED") != null ? (String)attr.get("PREDEFINED") : "";

		if (predefined.length() == 0) {
			String user     = attr.get("USERNAME") != null ? (String)attr.get("USERNAME") : "";
			String password = attr.get("PASSWORD") != null ? (String)attr.get("PASSWORD") : "";

			if (CONNECTIONFACTORYNAME.length() == 0) {
				Warning warning = wf.createWarning(3052, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (CTX_FACTORY.length() == 0) {
				Warning warning = wf.createWarning(3053, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (INIT_URL.length() == 0) {
				Warning warning = wf.createWarning(3054, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (DESTINATION_TYPE.length() == 0) {
				// As in checkJMSIn, the QUEUE default is stored before the topic test, so an empty
				// type is treated as a queue.
				attr.put("DESTINATION_TYPE", "QUEUE");
			}

			if (QUEUE_OR_TOPIC_NAME.length() == 0) {
				Warning warning = wf.createWarning(3056, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if ("TOPIC".equals(attr.get("DESTINATION_TYPE"))) {
				if (DURABLE_SUBSCRIPTION_CLIENT_ID.length() == 0) {
					Warning warning = wf.createWarning(3057, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
					warning.setNextPlaceHolder(sendData.getName());
					warnings.add(warning);
				}
			}

			if (user.length() == 0) {
				Warning warning = wf.createWarning(3018, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			if (password.length() == 0) {
				Warning warning = wf.createWarning(3019, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}
		}
	}



	/**
	 * Without a predefined connection, web service input needs a connection string, a target
	 * namespace and a request element name.
	 */
	private static void checkWebServiceIn(HashMap attr, GetData getData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String connectionString = (String)attr.get("CONNECTIONSTRING");
			if (connectionString == null || connectionString.length() == 0) {
				Warning warning = wf.createWarning(3063, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			String targetNamespace = (String)attr.get("TARGET_NAMESPACE");
			if (targetNamespace == null || targetNamespace.length() == 0) {
				Warning warning = wf.createWarning(3064, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			String requestElement = (String)attr.get("REQUEST_ELEMENT_NAME");
			if (requestElement == null || requestElement.length() == 0) {
				Warning warning = wf.createWarning(3065, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			try {
                            // Counts outbound fields marked write-to-response. Each field beyond
                            // the first adds another warning, so three such fields give two
                            // warnings. A null field list throws NullPointerException, which is
                            // caught and ends the count without a warning.
                            int counter = 0;
								for (Iterator itr = getData.getOutboundFieldList().iterator(); itr.hasNext(); ) {
									Field field = (Field)itr.next();
									if ( field.getWriteToResponse() == true) {
										if (++counter > 1) {
											Warning warning = wf.createWarning(3066, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
											warning.setNextPlaceHolder(getData.getName());
											warnings.add(warning);
										}
									}
								}
			} catch (NullPointerException e) {}
		}
	}

	/**
	 * Without a predefined connection, web service output needs a connection string and a target
	 * namespace; the request element rule depends on the SOAP-body setting.
	 */
	private static void checkWebServiceOut(HashMap attr, SendData sendData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {
			String connectionString = (String)attr.get("CONNECTIONSTRING");
			if (connectionString == null || connectionString.length() == 0) {
				Warning warning = wf.createWarning(3063, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			String targetNamespace = (String)attr.get("TARGET_NAMESPACE");
			if (targetNamespace == null || targetNamespace.length() == 0) {
				Warning warning = wf.createWarning(3064, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			String requestElement = (String)attr.get("REQUEST_ELEMENT_NAME");

			String sendSoapBody = (String)attr.get("SEND_SOURCE_AS_SOAP_BODY");
			// A request element is needed only when the source is not sent as the SOAP body,
			// meaning SEND_SOURCE_AS_SOAP_BODY is absent, empty or "FALSE". Example: "TRUE" with
			// no element passes.
			if ( (sendSoapBody == null || sendSoapBody.length() == 0 || sendSoapBody.equals("FALSE"))
			         && (requestElement == null || requestElement.length() == 0) ) {
				Warning warning = wf.createWarning(3065, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(sendData.getName());
				warnings.add(warning);
			}

			try {
                            int counter = 0;
								for (Iterator itr = sendData.getOutboundTemplate().getOutboundFieldList().iterator(); itr.hasNext(); ) {
									Field field = (Field)itr.next();
									if ( field.getWriteToResponse() == true) {
										if (++counter > 1) {
											Warning warning = wf.createWarning(3066, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
											warning.setNextPlaceHolder(sendData.getName());
											warnings.add(warning);
											// The break limits this check to one warning, unlike
											// checkWebServiceIn.
											break;
										}
									}
								}
			} catch (NullPointerException e) {}
		}
	}

	/**
	 * Without a predefined connection, needs a service name and a target namespace, then checks
	 * each operation in the operations list. TIMEOUT is removed either way.
	 */
	private static void checkBridgeGateWebServiceIn(HashMap attr, GetData getData, Workflow workflow) {
		String predefined = (String)attr.get("PREDEFINED");
		if (predefined == null || predefined.length() == 0) {

			String serviceName = (String)attr.get("SERVICE_NAME");
			if (serviceName == null || serviceName.length() == 0) {
				Warning warning = wf.createWarning(3067, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			String targetNamespace = (String)attr.get("TARGET_NAMESPACE");
			if (targetNamespace == null || targetNamespace.length() == 0) {
				Warning warning = wf.createWarning(3064, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
			}

			// Check each WS_OPERATION for empty task fields
			List<Operation> wsOperationList = (ArrayList)attr.get("WS_OPERATIONS_LIST");

			// Two counting maps shared across all operations detect repeated operation names and
			// repeated SOAP actions. WS_OPERATIONS_LIST must be present in the map, because the
			// loop below reads it directly.
			Map<String, Integer> operationNameMap = new HashMap<String, Integer>();
			Map<String, Integer> soapActionMap = new HashMap<String, Integer>();
			for (Operation operation : wsOperationList) {
			    checkDuplicateEntriesInList(operationNameMap, operation.getName(), wf, workflow, 3076);
			    checkDuplicateEntriesInList(soapActionMap, operation.getSoapAction(), wf, workflow, 3077);
			    // "" and "-- Select --" count as unset; values are compared after trimming.
			    List<String> incorrectValues = new ArrayList<String> (Arrays.asList("", "-- Select --"));
			    checkforNullOrIncorrectValue(wf, workflow, getData, operation.getRequestWorkFlowGroup(), 3071, operation.getName(), incorrectValues);
			    checkforNullOrIncorrectValue(wf, workflow, getData, operation.getResponseWorkFlowGroup(), 3072, operation.getName(), incorrectValues);
			    checkforNullOrIncorrectValue(wf, workflow, getData, operation.getRequestTemplate(), 3073, operation.getName(), incorrectValues);
			    checkforNullOrIncorrectValue(wf, workflow, getData, operation.getResponseTemplate(), 3074, operation.getName(), incorrectValues);
			    checkforNullOrIncorrectValue(wf, workflow, getData, operation.getSoapAction(), 3076, operation.getName(), incorrectValues);
			}

			try {
                            // Counts inbound fields marked write-to-response; the break limits
                            // this check to one warning.
                            int counter = 0;
								for (Iterator itr = getData.getInboundFieldList().iterator(); itr.hasNext(); ) {
									Field field = (Field)itr.next();
									if ( field.getWriteToResponse() == true) {
										if (++counter > 1) {
											Warning warning = wf.createWarning(3066, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
											warning.setNextPlaceHolder(getData.getName());
											warnings.add(warning);
											break;
										}
									}
								}
			} catch (NullPointerException e) {}
		}

		// TIMEOUT is removed whether or not a predefined connection is used.
		attr.remove("TIMEOUT");
	}

	/**
	 * Stores 1 after a key's first use and 2 after its first repeat, so a key seen three times
	 * gives exactly one warning. A null key counts like any other value.
	 */
	private static void checkDuplicateEntriesInList(Map<String, Integer> map, String key, WarningFactory wf, Workflow workflow, int warningNumber) {
	    if (map.containsKey(key)) {
		  Integer occurence = map.get(key);
		  if (occurence <= 1) {
			Warning warning = wf.createWarning(warningNumber, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
			warning.setNextPlaceHolder(key);
			warnings.add(warning);
			map.put(key, 2);
		  }
	    } else {
		  map.put(key, 1);
	    }
	}

	/**
	 * Warns when no inbound field writes to the response and REC_POST_DATA is exactly "FALSE". An
	 * absent REC_POST_DATA never warns, and a null field list ends the check without a warning.
	 */
	private static void checkBridgeGateHTTP(HashMap attr, GetData getData, Workflow workflow) {
		try {
	      boolean flag = true;

	      for (Iterator itr = getData.getInboundFieldList().iterator(); itr.hasNext(); ) {
					Field field = (Field)itr.next();
					if ( field.getWriteToResponse() == true) {
	            // looks like there's at least one write to response...
	            // in it, so it's all good, just get out of dodge!
				flag = false;
				break;
	         }
	      }
	      // flag stays true only when the loop found no write-to-response field.
	      if ( flag && ("FALSE".equals(attr.get("REC_POST_DATA"))) ) {

				Warning warning = wf.createWarning(4016, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
				warning.setNextPlaceHolder(getData.getName());
				warnings.add(warning);
	      }
		} catch (NullPointerException e) {}
	}

	/**
	 * Example: "data?.csv" and "*.txt" return true and "report.csv" returns false. ":" also
	 * counts, so "C:" returns true; null returns false.
	 */
	private static boolean containsWildcard(String varString) {
		if (varString == null) {
			return false;
		}
		String[] wildcards = {"*", "?", ":"};
		for (int i=0; i<wildcards.length; i++) {
			if (varString.indexOf(wildcards[i]) != -1) {
				return true;
			}
		}
		return false;
	}

    /**
     * Warns once for each plugin argument field that has no field type. It then gives the plugin
     * its verification context (item name, verify type 2, workflow and group names) and appends
     * whatever warnings verifyPlugin returns. The two steps have separate try blocks, so a failure
     * in the first does not skip the plugin's own check.
     */
    private static void verifyCallPlugin(CallPlugin callPlugin, Workflow workflow) {
        try {
            ArrayList argList = callPlugin.plugin.getInboundFieldList();

            Iterator iter = argList.iterator();
            while( iter.hasNext() ) {
                   Field field = (Field)iter.next();

                   if(field.getFieldType() == null ) {
                       Warning warning = wf.createWarning(3069, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
                       warning.setNextPlaceHolder(callPlugin.getName());
                       warning.setNextPlaceHolder(field.getArgName());
                       warnings.add(warning);
                   }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The context must be set before verifyPlugin runs, because the plugin builds its own
            // warnings from it.
            callPlugin.plugin.setVerifyPluginName(callPlugin.getName());
            callPlugin.plugin.setVerifyType(2);
            callPlugin.plugin.setVerifyForName(workflow.getName());
            callPlugin.plugin.setVerifyGroupName(workflowGroup.getName());
            warnings.addAll(callPlugin.plugin.verifyPlugin());
                } catch (Exception e) {
                   e.printStackTrace();
        }
    }

	/**
	 * Only removes CONNECTIONSTRING; no fields are validated for this adapter type.
	 */
	private static void checkBridgeGateSocketIn(HashMap attr) {
		// Remove parameters that do not apply to this adapter type.
		attr.remove("CONNECTIONSTRING");
	}

	/**
	 * Only removes keys; none of the JMS settings are checked for this adapter type.
	 */
	private static void checkBridgeGateJMS(HashMap attrMap) {
		// Remove parameters that do not apply to this adapter type.
		attrMap.remove("INIT_URL");
		attrMap.remove("CTX_FACTORY");
		attrMap.remove("USERNAME");
		attrMap.remove("CONNECTION_FACTORY_LOOKUP");
		attrMap.remove("DURABLE_SUBSCRIPTION_CLIENT_ID");
	}


	/**
	 * Raises at most one warning per call, even when several listed values match. The placeholder
	 * is variableName, which the caller passes as the operation name. Example: "  -- Select --  "
	 * trims to a listed value and warns, and null warns without any comparison.
	 */
	private static void checkforNullOrIncorrectValue(WarningFactory wf, Workflow workflow,GetData getData, String valueToCheck, int warningNumber, String variableName, List<String> possibleIncorrectValues) {
	    boolean addWarning = false;

	    if (valueToCheck == null) {
		  addWarning = true;
	    } else {
		  for (String incorrectValue : possibleIncorrectValues) {
			if (valueToCheck.trim().equals(incorrectValue)) {
			      addWarning = true;
			}
		  }
	    }

	    if (addWarning) {
		  Warning warning = wf.createWarning(warningNumber, WarningFactory.WORKFLOW, workflow.getName(), workflowGroup.getName());
		  warning.setNextPlaceHolder(variableName);
		  warnings.add(warning);
	    }
	}
}
