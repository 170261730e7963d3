package com.norsalor.bridgegate.gui.utils;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.adapter.BridgeGateWebServiceAdapter;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleSash;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIDocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.EDIUtils;
import com.norsalor.util.FileUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class Utils {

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
            String[] results = recList.toArray(new String[recList.size()]);
            return results;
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
				// If the first GetData is not a web-service adapter, bgWebSvcAdapter stays null
				// here and the outer catch ends the search with an empty list.
				String servicename = (String)bgWebSvcAdapter.getAdapterAttributeMap().get("CONNECTIONSTRING");				
				servicename = servicename.substring(servicename.lastIndexOf("/") + 1);

				// Names that start with a % variable are only resolved at run time, so they cannot
				// be compared against other files and no search is made.
				if (servicename != null && !servicename.isEmpty() && !servicename.startsWith("%ACCOUNT_DATA") &&
					!servicename.startsWith("%WF_DATA") && !servicename.startsWith("%CWF_DATA") && 
					!servicename.startsWith("%TODAY")	) {
									
					String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
					File acctRootDir = new File(accountRoot + "/" + accountName);
		
					// Loop through all files and directories within the acct root dir.
					File[] workflowGroupDirs = acctRootDir.listFiles();
					// listFiles returns null when the account directory is missing or unreadable,
					// which leaves the result list empty.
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

											// Cuts the name at ".xml" and lowercases it; the
											// extension test above is case-insensitive, so
											// "Flow.XML" reaches this line.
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
														// The adapter is resolved with the passed-in
														// workflow's session, not the cached workflow's own
														// session.
														if (gd != null && gd.getAdapter(workflow.getWfSession()) instanceof BridgeGateWebServiceAdapter) {
															BridgeGateWebServiceAdapter tmpBGWebSvcAdapter = (BridgeGateWebServiceAdapter)gd.getAdapter(workflow.getWfSession());
															tmpWorkflowServicename = (String)tmpBGWebSvcAdapter.getAdapterAttributeMap().get("CONNECTIONSTRING");
															tmpWorkflowServicename = tmpWorkflowServicename.substring(tmpWorkflowServicename.lastIndexOf("/") + 1);

														}
													} catch (Exception e) {
														e.printStackTrace();
													}													
													if (tmpWorkflowServicename != null && tmpWorkflowServicename != null) {
														// Cached workflows compare case-insensitively, while
														// the XML path below uses a case-sensitive endsWith.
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
	
	/**
	 * Returns true as soon as one GET_DATA item's INBOUND CONNECTIONSTRING ends with serviceName;
	 * a missing file or any parse error yields false. The check is a plain suffix match, so
	 * "Orders" also matches ".../NewOrders".
	 */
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
							// The serviceName null check keeps endsWith from throwing, and a
							// missing attribute simply skips this item.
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
	
	/**
	 * Collects the items whose data is exactly of class clazz (subclasses don't count) that come
	 * before toItem in a depth-first walk. Without toItem the whole tree is collected. Errors are
	 * printed and yield what was gathered so far.
	 */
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
		// Walks items depth first; once toItem is found, this level and every caller stop adding.
		boolean foundToItem = false;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				TreeItem thisItem = items[i];
				if (thisItem != null) {
					
					if (toItem != null && thisItem.equals(toItem)) {
						foundToItem = true;
					} else if (thisItem.getData() != null && thisItem.getData().getClass() == clazz) {
						
						if (excludeSequence) {
							// When excludeSequence is set, CustomDBField entries marked as
							// sequences are left out; data of other classes is always kept.
							if (!(thisItem.getData() instanceof CustomDBField) || 
								(thisItem.getData() instanceof CustomDBField && !((CustomDBField)thisItem.getData()).isSequence())) {
								itemsList.add(thisItem);									
							}
						} else {
							itemsList.add(thisItem);
						}						
						
					} else if (thisItem != null)  {
						// Descends into an item only when its data is null or of another class; a
						// true result here stops the loop below.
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
		// The empty concurrent map is what callers receive when the controller throws.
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
		
		// Either script being non-empty marks the button label as set; PRE_FTP_SCRIPT is checked
		// first, but both give the same text.
		if (attributeMap.get("PRE_FTP_SCRIPT") != null && attributeMap.get("PRE_FTP_SCRIPT").toString().length() > 0) {
			return LocalizedText.getLocalizedString("BTN_USE_ADV_SCRIPTING") + " (" + LocalizedText.getLocalizedString("SET") + ")";
		}		
		
		if (attributeMap.get("POST_FTP_SCRIPT") != null && attributeMap.get("POST_FTP_SCRIPT").toString().length() > 0) {
			return LocalizedText.getLocalizedString("BTN_USE_ADV_SCRIPTING") + " (" + LocalizedText.getLocalizedString("SET") + ")";
		}		

		return LocalizedText.getLocalizedString("BTN_USE_ADV_SCRIPTING");
		
	}
	
	public static String setCustomHeaderButtonText(HashMap attributeMap, HashMap predefMap) {
		
		// Values from attributeMap and predefMap are treated alike: either one being non-empty
		// adds the "set" suffix.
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
		// A non-null value of another type would throw ClassCastException here.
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
			// Only the first selected item counts. A child item reports its parent's data, so
			// selecting a workflow under a group still returns that group; deeper nesting is not
			// resolved.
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
				

		// Splits on "/" and starts a new entry at each token that begins with a known prefix;
		// other tokens are put back onto the current entry with their slash. For example,
		// "Workflow: a/b/Field: Col1" gives "Workflow: a/b" and "Field: Col1". Untrimmed tokens
		// are kept, so leading spaces stay in the entries.
		List<String> lineageList = new ArrayList<String>(1);
		StringTokenizer tokenizer = new StringTokenizer(lineageStr, "/");
		StringBuilder sb = new StringBuilder();
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			// The first token always opens the first entry, whatever its prefix.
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
		// The last entry is always added, so an empty or all-slash input returns one empty string.
		lineageList.add(sb.toString());
		
		return lineageList;
	}
	
	public static String[] getSystemData(){
		
		// The order of this array is the order the list is shown in; each entry is the localized
		// text for its key.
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
	
	/**
	 * Maps SWT event constants to readable names for logging; unknown types fall to the default
	 * text.
	 */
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


	/**
	 * Expands the item and every ancestor up to the root, so the item becomes visible; its own
	 * children are not expanded.
	 */
	public static void expandTreeItemRecurse(TreeItem item) {
		if (item != null) {
			item.setExpanded(true);
			expandTreeItemRecurse(item.getParentItem());
		}
	}
	
	/**
	 * Returns true if any character is uppercase, or is not a letter, digit or underscore. For
	 * example, "order_id" gives false, while "OrderId" and "order-id" give true. Null or empty
	 * input gives false.
	 */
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
	/**
	 * Does something only when the new-look flag is exactly "TRUE". It then paints the control and
	 * all its descendants white, skipping disposed controls.
	 */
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
