package com.norsalor.bridgegate.gui.utils;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Helpers that search workflow XML for references to a workflow group or
 * workflow, update dependent files, and supply combo values for the mapping
 * screens.
 */
public class Utils {

	/**
	 * Reports whether any WF_ITEM under the WORKFLOW child of doc refers to wfGroupName, and also
	 * to callwfName when that is not null. The scan stops at the first match. A missing WORKFLOW
	 * element or ACTION attribute throws, which is printed and returns false. Actions not listed
	 * here are skipped.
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

	/**
	 * Looks for a reference in the ARG children of the item's PLUGIN element. With a null
	 * callwfName any ARG whose CALL_WORKFLOW_GROUP equals the group counts as a match. Otherwise
	 * CALL_WORKFLOW must also equal callwfName, and a missing CALL_WORKFLOW attribute throws and
	 * ends the search as false.
	 */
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
					// A null callwfName means a search for any use of the group, and this same
					// convention is followed by every process helper.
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

	/**
	 * The reference is held in the WF_GROUP and NAME attributes of the item itself, so at most one
	 * reference is checked.
	 */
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

	/**
	 * Each CONDITION carries two possible calls, the _ONE attributes and then the _TWO attributes.
	 * The _TWO pair is tried only when the _ONE pair does not match.
	 */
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

	/**
	 * The same two-call check as processItemList, applied to nested LOOP_ITEM children.
	 */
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

	/**
	 * References sit in the CWF_WF_GROUP and CWF_WORKFLOW attributes of the OUTBOUND children.
	 */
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
			// Template locations carry only a group segment, so this item can match only a
			// group-wide search; when a workflow name is given it always reports no match.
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
						// Index 1 is the second path segment, so a location like
						// "acct/Group/file.xml" yields "Group". A location with no "/" throws
						// here, and the catch below ends the whole search with whatever was found
						// so far.
						String wfGroupPart = splits[1];
						// The group match here ignores case, unlike the exact equals used by the
						// other item handlers.
						if (wfGroupPart != null && wfGroupPart.equalsIgnoreCase(wfGroupName)) {
							foundIt = true;
							break;
						}
					}
					if (condTemplateElem != null) {
						QName outCondQName = new QName("", "OUTBOUND_CONDITION");
						// This iterates OUTBOUND_CONDITION children of the WF_ITEM itself, not of
						// the current CONDITIONAL_TEMPLATE, so the same conditions are rescanned
						// for every template. The break below only leaves this inner loop, and the
						// outer loop keeps going with foundIt already true.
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

	/**
	 * References sit in the CALL_WORKFLOW_GROUP and CALL_WORKFLOW attributes of the VARIABLE
	 * children.
	 */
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

	/**
	 * Points a dependent file (a workflow, schedule, inbound template or outbound template, chosen
	 * by type) at a renamed group or workflow. It returns true only for the WORKFLOW and SCHEDULE
	 * types when their update call reports success. Any exception is printed and gives false.
	 */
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
					// A WorkflowGroup carrying only the account and group name is enough context
					// for readTemplate to load the file from disk.
					Workflow workflow = wftm.readTemplate(dummyWFGroup, filePath);
					if (workflow != null) {
						// The loaded workflow is cached before it is changed, so the edit is kept
						// in the save cache rather than lost when this local goes out of scope.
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
						// Cached before updating for the same reason as the workflow branch.
						Session.addScheduleToCache(schedule);
						success = schedule.updateReferencedWorkflow(accountName, origFileWorkflowWFGroup, origFileName, newWorkflowWFGroup,
								newWorkflowName);
					}
				}
			} else if ("inbound_templates".equals(type)) {
				InboundTemplateMaintenance itMaint = null;
				if (Session.isInboundTemplateInSaveCache(cacheWorkflowWFGroup, fileXMLName + ".xml")) {
					String templatePath = accountName + "/" + cacheWorkflowWFGroup + "/inbound_templates";
					// Both branches load the same path and differ only in the last two arguments
					// passed to getInboundTemplate, which depend on whether the template is
					// already in the save cache.
					itMaint = Session.getInboundTemplate(templatePath, fileXMLName + ".xml", 3, false);
				} else {
					String templatePath = accountName + "/" + cacheWorkflowWFGroup + "/inbound_templates";
					itMaint = Session.getInboundTemplate(templatePath, fileXMLName + ".xml", 1, true);
				}

				if (itMaint != null && itMaint.getTemplateHeader() != null) {
					Map<String, Object> map = itMaint.getTemplateHeader();
					// Only the in-memory header is changed, and success stays false for both
					// template types even when the header is updated.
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
					// Keeps everything from the first "/" onward and swaps only the leading group,
					// e.g. "OldGrp/outbound_templates/a.xml" becomes
					// "NewGrp/outbound_templates/a.xml". A missing DEPENDENCIES entry or one
					// without "/" throws, and the catch below leaves success false.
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
		// Returns an empty string for a null item or for data of any other type.
		String retVal = "";
		if (selectedInboundDataTreeItem != null) {
			if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
				retVal = ((FieldGroup) selectedInboundDataTreeItem.getData()).getName();
			} else if (selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {
				retVal = ((com.norsalor.bridgegate.Record) selectedInboundDataTreeItem.getData()).getName();
			} else if (selectedInboundDataTreeItem.getData() instanceof Field) {
				// For a Field, the name comes from the nearest FieldGroup or Record ancestor. A
				// parent that is null ends the walk with an empty string.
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
		// The first entry is always the localized SELECT placeholder. Any type other than RECORD
		// or FIELD_GROUP gets a single EMPTY_COMBO entry.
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
		// Both extra flags are false in this shorter form.
		return getMapRepetitionIndexComboValues(screenType, false, false);
	}

}
