package com.norsalor.bridgegate.gui.utils;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers that search workflow item trees, SWT trees and raw workflow XML text. All lists are raw
 * ArrayLists, and callers cast the elements.
 */
public class WorkflowUtils {

	BridgeGateController bc = BridgeGateController.getInstance();
	
	/**
	 * True if any Translate whose inbound id equals this GetData's id has a conditional template
	 * whose inbound file type equals dataType. Any exception, such as a null template or id, ends
	 * the search and yields false.
	 */
	public static boolean isDataType(String dataType, GetData getData, Workflow workflow) {
		try {
			String getDataId = getData.getId();
			ArrayList translates = getWfItemFromWorkflowByType(workflow.getItemList(), new ArrayList(), Translate.class);
			for(int i=0; i<translates.size(); i++) {
				Translate translate = (Translate)translates.get(i);
				if(translate.getInboundId().equals(""+getDataId)) {
					ArrayList condTemps = translate.getCondTemplateList();
					for(int j=0; j<condTemps.size(); j++) {
						ConditionalTemplate condTemp = (ConditionalTemplate)condTemps.get(j);
						String template = condTemp.getTemplateName();
						String templateLocation = condTemp.getTemplateLocation();
						InboundTemplateMaintenance itMaint = Session.getInboundTemplate(templateLocation, template, Session.DO_NOT_CACHE);
						// Session.getInboundTemplate stores a selection as a side effect, so it is
						// cleared right after each lookup.
						Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
						if(dataType.equals(itMaint.getFileType())) {
							return true;
						} else {
							continue;
						}
					}
				}
			}
		} catch(Exception e) {}
		return false;
	}
	
	/**
	 * True if a SendData with this item's id has an outbound template whose file type equals
	 * dataType. Unlike the GetData overload, a null template or maintenance object throws instead
	 * of returning false.
	 */
	public static boolean isDataType(String dataType, SendData sendData, Workflow workflow) {
		String sendDataId = sendData.getId();
		ArrayList sendDatas = getWfItemFromWorkflowByType(workflow.getItemList(), new ArrayList(), SendData.class);
		for(int i=0; i<sendDatas.size(); i++) {
			SendData thisSendData = (SendData)sendDatas.get(i);
			if(thisSendData.getId().equals(""+sendDataId)) {
				OutboundTemplate ot = thisSendData.getOutboundTemplate();
				OutboundTemplateMaintenance otMaint = ot.getOutboundTemplateMaintenance();
				if(dataType.equals(otMaint.getFileType())) {
					return true;
				} else {
					continue;
				}
			}
		}
		return false;
	}
	
	/**
	 * Any non-empty ZIP adapter attribute counts as compressed, whatever its value. A missing key
	 * or an empty string does not.
	 */
	public static boolean usesZipCompression(GetData getData) {
		boolean retVal = false;
		HashMap attributeMap = getData.getAdapterAttribMap();
		if(attributeMap.get("ZIP")!=null && ((String)attributeMap.get("ZIP")).length()>0)
			retVal = true;
		return retVal;
	}
	
	/*
	 * if wfItem is of type clazz
	 *    add it
	 * else if wfItem instanceof ItemList
	 *    recurse into itemList and elseItemList
	 * else if wfItem instanceof LoopItem
	 *    recurse into itemList
	 */
	private static ArrayList getWfItemFromWorkflowByType(ArrayList itemList, ArrayList retVal, Class clazz) {
		for(int i=0; i<itemList.size(); i++) {
			WorkflowItem wfItem = (WorkflowItem)itemList.get(i);
			if(wfItem.getClass()==clazz)
				retVal.add(wfItem);
			else if(wfItem instanceof ItemList) {
				ItemList list = (ItemList)wfItem;
				getWfItemFromWorkflowByType(list.getItemList(), retVal, clazz);
				getWfItemFromWorkflowByType(list.getElseItemList(), retVal, clazz);
			} else if(wfItem instanceof LoopItem) {
				LoopItem list = (LoopItem)wfItem;
				getWfItemFromWorkflowByType(list.getItemList(), retVal, clazz);
			}
		}
		return retVal;
	}

	/* 
	 * Uses recursion because of complex tree structure
	 *    Get top level items, if item has children recurse
	 *        recurse: check if item has children, recurse
	 */
	public static ArrayList getAllWfItemsInTree(Tree tree) {
		ArrayList retVal = new ArrayList();
		
		TreeItem[] children = tree.getItems();
		
		if(children!=null) {
			for(int i=0; i<children.length; i++) {
				TreeItem item = children[i];
				retVal.add(item.getData());
				if(item.getItemCount()>0) getAllWfItemsInTreeRecurse(retVal, item);
			}
		} 
		
		return retVal;
	}
	
	private static void getAllWfItemsInTreeRecurse(ArrayList retVal, TreeItem parentItem) {
		TreeItem[] children = parentItem.getItems();
		if(children!=null) {
			for(int i=0; i<children.length; i++) {
				TreeItem item = children[i];
				retVal.add(item.getData());
				if(item.getItemCount()>0) getAllWfItemsInTreeRecurse(retVal, item);
			}
		} 	
	}
	
	/* 
	 * Uses recursion because of complex WF item structure
	 *    Get top level items, if item has children recurse
	 *        recurse: check if item has children, recurse
	 */
	public static ArrayList getAllWfItemsByType(Workflow workflow, Class clazz) {
		ArrayList retVal = new ArrayList();
		
		ArrayList wfItems = workflow.getItemList();
		if (wfItems.size()>0) {
			getAllWfItemsByTypeRecurse(wfItems, retVal, clazz);
		}
		
		return retVal;
	}
	
	/**
	 * Both branches of an ItemList are searched, the then list before the else list, so results
	 * follow document order.
	 */
	private static void getAllWfItemsByTypeRecurse(ArrayList wfItems, ArrayList retVal, Class clazz) {
		for(int i=0; i<wfItems.size(); i++) {
			WorkflowItem wfItem = (WorkflowItem)wfItems.get(i);
			if(wfItem.getClass()==clazz)
				retVal.add(wfItem);
			if(wfItem instanceof ItemList) {
				ItemList itemList = (ItemList)wfItem;
				if(itemList.getItemList().size()>0)
					getAllWfItemsByTypeRecurse(itemList.getItemList(), retVal, clazz);
				if(itemList.getElseItemList().size()>0)
					getAllWfItemsByTypeRecurse(itemList.getElseItemList(), retVal, clazz);
			} else if (wfItem instanceof LoopItem) {
				LoopItem itemList = (LoopItem)wfItem;
				if(itemList.getItemList().size()>0)
					getAllWfItemsByTypeRecurse(itemList.getItemList(), retVal, clazz);
			}
		}		
	}
	
	/**
	 * Matches the item's own id, not an inbound template id. Returns the first match in search
	 * order, or null.
	 */
	public static GetData getGetDataByInboundId(Workflow workflow, String inboundId) {
		ArrayList getDatas = getAllWfItemsByType(workflow, GetData.class);
		for(int i=0; i<getDatas.size(); i++) {
			GetData getData = (GetData)getDatas.get(i);
			if(getData.getId().equals(inboundId)) {
				return getData;
			}
		}
		return null;
	}
	/**
	 * Matches on the SendData's outbound id, not its item id. A null or empty id returns null
	 * before any search.
	 */
	public static SendData getSendDataByOutboundId(Workflow workflow, String outboundId) {
		if(outboundId==null || outboundId.length()==0) return null;
		ArrayList sendDatas = getAllWfItemsByType(workflow, SendData.class);
		for(int i=0; i<sendDatas.size(); i++) {
			SendData sendData = (SendData)sendDatas.get(i);
			if(outboundId.equals(sendData.getOutboundId())) {
				return sendData;
			}
		}
		return null;
	}	
	
	/*
	 * The datafiles for BridgeGate such as workflow_definition.xml files, inbound
	 * outbound and email templates can reference pre-defined connections.
	 * This module will discover all pre-defined attributes on a given
	 * workflow_definition file.
	 */
	public static ArrayList discoverPredefinedConnections(String xml) {
		ArrayList retVal = new ArrayList();
		String searchStr = "PREDEFINED=\"";

		/**
		 * walk through xml looking for each occurrence of PREDEFINED
		 */
		if (xml!=null) {
			while (xml.indexOf(searchStr)!=-1) {
				String predef = xml.substring(xml.indexOf(searchStr)+searchStr.length());
				predef = predef.substring(0, predef.indexOf("\""));
				retVal.add(predef);
				// Cutting the string just after the matched prefix is what moves the scan forward.
				// Without it the loop would never end. A value with no closing quote throws out of
				// the method.
				xml = xml.substring(xml.indexOf(searchStr)+searchStr.length());
			}				
		}
		return retVal;
	}
	
	/*
	 * Workflow items can have error handling routines defined.  This method will
	 * discover the outbound templates of those error handlers and return their
	 * locations.
	 * 
	 * The returned value (ArrayList) is a list of Strings of the format:
	 *   <Template Location>/<Template Name>
	 */
	public static ArrayList discoverErrorHandlerOBTs(String xml) {
		ArrayList retVal = new ArrayList();
		String ehListNode = "ERROR_HANDLER_LIST";
		String obtNode = "OUTBOUND";

		if(xml!=null && xml.indexOf(ehListNode)!=-1) {
			// This is an XML file.  Parse it for any/all ERROR HANDLER OUTBOUND
			// templates.
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				// External entities are turned off, so the parse never fetches outside files that
				// the workflow XML refers to.
				f.setFeature("http://xml.org/sax/features/external-general-entities", false);
				f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				f.setExpandEntityReferences(false);
				DocumentBuilder b = f.newDocumentBuilder();
				Document doc = b.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
				NodeList ehList = doc.getElementsByTagName(ehListNode);
				for(int i=0; i<ehList.getLength(); i++) {
					Element eh = (Element)ehList.item(i);
					NodeList obtList = eh.getElementsByTagName(obtNode);
					for(int j=0; j<obtList.getLength(); j++) {
						Element obt = (Element) obtList.item(j);
						String template = obt.getAttribute("TEMPLATE");
						String templateLocation = obt.getAttribute("TEMPLATE_LOCATION");
						retVal.add(FileUtil.makePathConsistant(templateLocation+File.separator+template));
					}
				}
			} catch (java.lang.Error err) {
				err.printStackTrace();
			} catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return retVal;
	}
	
	/* 
	 * This will discover any TrackingItems defined in a workflow_definition.xml 
	 * file.
	 */
	public static ArrayList discoverTrackingReportItems(String xml) {
		ArrayList retVal = new ArrayList();
		String searchStr = "TRI_RPT_NAME=\"";

		/**
		 * walk through xml looking for each occurrence of TRI_RPT_NAME
		 */
		if (xml!=null) {
			while (xml.indexOf(searchStr)!=-1) {
				String trName = xml.substring(xml.indexOf(searchStr)+searchStr.length());
				trName = trName.substring(0, trName.indexOf("\""));
				retVal.add(trName);
				xml = xml.substring(xml.indexOf(searchStr)+searchStr.length());
			}				
		}
		return retVal;
	}
	
	/**
	 * Each alias attribute name is scanned on its own, so an alias used under two names is listed
	 * twice.
	 */
	public static ArrayList discoverKeystoreAliases(String xml) {
		ArrayList retVal = new ArrayList();
		String[] searchStrings = {"X509_ALIAS_ENCRYPTION=\"", "X509_ALIAS_HTTPS=\"", "X509_ALIAS_SIGNING=\"", "USER_CERT_ALIAS=\"", "KEY_ALIAS=\""};

		/**
		 * walk through xml looking for each occurrence of the alias attributes
		 * if xml data is not null, start with each searchstrings and use the index of that string
		 * to figure out the node that it is in, then search backward for where this node begins and
		 * forward for where it ends.  If there is a value there and there is not PREDEFINED, save the 
		 * cert alias.  
		 */
		if (xml!=null) {
			for (String searchStr: searchStrings) {
				String tempXML = new String(xml);
				while (tempXML.indexOf(searchStr)!=-1) {
					try {
						int aliasIdx = tempXML.indexOf(searchStr);
						// The enclosing node is taken to run from the last '<' before the match to
						// the next "/>". Element text or a closing tag that is not self-closing
						// will stretch the node too far.
						int startNodeIdx = tempXML.lastIndexOf("<", aliasIdx);
						int endNodeIdx = tempXML.indexOf("/>", aliasIdx);
						
						if(startNodeIdx!=-1 && endNodeIdx!=-1) {
							String node = tempXML.substring(startNodeIdx, (endNodeIdx+2<tempXML.length())?endNodeIdx+2:endNodeIdx);
							if(node!=null && !node.isEmpty()) {
								// An alias is skipped only when its node has both OVERRIDE="FALSE"
								// and PREDEFINED.
								if(node.indexOf("OVERRIDE=\"FALSE\"")==-1 || node.indexOf("PREDEFINED")==-1) {
									String alias = tempXML.substring(aliasIdx+searchStr.length());
									alias = alias.substring(0, alias.indexOf("\""));
									if(alias!=null && !alias.isEmpty()) retVal.add(alias);
								}
							}
						} else {
							if(aliasIdx>-1) {
								String alias = tempXML.substring(aliasIdx+searchStr.length());
								alias = alias.substring(0, alias.indexOf("\""));
								if(alias!=null && !alias.isEmpty()) retVal.add(alias);
							}
						}
						// The scan moves past the node's "/>". If there is no "/>", it moves past
						// the matched attribute name instead.
						tempXML = tempXML.substring(endNodeIdx==-1 ? aliasIdx+searchStr.length() : ((endNodeIdx+2<tempXML.length())?endNodeIdx+2:endNodeIdx));
					} catch(Exception e) {
						e.printStackTrace();
					}
					if(tempXML==null || tempXML.isEmpty()) break;
				}
			}
		}
		return retVal;	
	}
	
	/*
	 * Checks to see if the item in the workflow has other items at the same
	 * hierarchal level of the workflow tree that it proceeds.
	 */
	public static boolean doesWfItemProceedAnother(ArrayList list, WorkflowItem firstItem, WorkflowItem secondItem) {
		boolean retVal = true;
		
		try {
			boolean firstItemFound = false;
			boolean secondItemFound = false;
			for(int i=0; i<list.size(); i++) {
				WorkflowItem item = (WorkflowItem)list.get(i);
				if(item==firstItem) firstItemFound = true;		
				if(item==secondItem) secondItemFound = true;
				if(secondItemFound && !firstItemFound) retVal = false;
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	
	/*
	 * Checks whether an item with the given id (and of type clazz, if given)
	 * exists in the item list or its nested lists, or whether a SendData item
	 * uses the given id as its outbound id.
	 */
	public static boolean doesWfItemExistById(String id, Class clazz, ArrayList itemList) {
		boolean retVal = false;
		
		try {
			if(id!=null && id.length()>0) {
				for(int i=0; i<itemList.size(); i++) {
					WorkflowItem thisItem = (WorkflowItem)itemList.get(i);
					if((clazz==null || thisItem.getClass()==clazz) && id.equals(thisItem.getId())) {
						retVal = true;
						break;
					}
					if(thisItem.getItemList().size()>0) {
						retVal = doesWfItemExistById(id, clazz, thisItem.getItemList());
						if(retVal) break;
					}
					if(thisItem instanceof ItemList && ((ItemList)thisItem).getElseItemList().size()>0) {
						retVal = doesWfItemExistById(id, clazz, ((ItemList)thisItem).getElseItemList());
						if(retVal) break;
					}
					if(thisItem instanceof SendData) {
						/*
						 *  If a wf item asks for an outbound it will be of type 
						 *  SendData, if that outboundId is equal to the outbound id
						 *  passed in then return that this item is in fact in the list.
						 */
						SendData sendData = (SendData)thisItem;
						OutboundTemplate ot = sendData.getOutboundTemplate();
						if(id.equals(ot.getOutboundId())) {
							retVal = true;
							break;
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return retVal;
	}

	/*
	 * Return Workflow item from workflowItems that matches wfItemId.
	 * Return null if wfItem not found or wfItemId=""
	 */
	public static WorkflowItem getWorkflowItemById(ArrayList workflowItems, String wfItemId) {
		WorkflowItem retVal = null;
		
		try {
			try {
				// Non-numeric ids are rejected by parseInt before the search, and the result is
				// null. The search covers only the top level, not nested lists.
				Integer.parseInt(wfItemId);
				for(int i=0; i<workflowItems.size(); i++) {
					WorkflowItem item = (WorkflowItem)workflowItems.get(i);
					if(item.getId().equals(wfItemId)) {
						retVal = item;
						break;
					}
				}
			} catch(Throwable e) {
				// string not an int
				e.printStackTrace();
			}
		} catch(Throwable e) {
		}
		
		return retVal;
	}
	
    /**
     * Returns at most one entry per file, in the form path~port~account~predefinedName. When there
     * is no PREDEFINED attribute the form is path~port~.
     */
    public static Collection discoverBGSocketAdapters(String localAbsolutePath, String fileData) {
        List<String> retVal = new ArrayList<String>();
        String searchStr = "ADAPTER_TYPE=\"BridgeGateSocket";

        /**
         * walk through xml looking for each occurrence of ADAPTER_TYPE="BridgeGateSocket<*>"
         */
        if (fileData != null && fileData.indexOf(searchStr) != -1) {
            try {
            	
            	// The product type decides whether connections load from local or remote storage.
            	// They must load before the PREDEFINED lookup below.
            	if(ClientController.getProductType()!=null) { 	
            		Session.refreshDataConnectionsLocal();
            	} else {
            		Session.refreshDataConnectionsRemote();
            	}            	
                InputStream inputStream = new ByteArrayInputStream(fileData.getBytes("UTF-8"));
                XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
                xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(inputStream);
                StAXOMBuilder staxOMBuilder = new StAXOMBuilder(xmlStreamReader);
                OMElement doc = staxOMBuilder.getDocumentElement();
                //now get the workflow node
                QName outerQName = new QName("", "WORKFLOW");
                OMElement workflowElem = doc.getFirstChildWithName(outerQName);
                //now get the wf_item node
                QName wfItemQName = new QName("", "WF_ITEM");
                Iterator wfItemElementsIter = workflowElem.getChildrenWithName(wfItemQName);
                
                //there is more than one wf_item, so we have to iterate here
                while (wfItemElementsIter.hasNext()) {
                    OMElement wfItemElem = (OMElement) wfItemElementsIter.next();
                    //test to see if the wf_item has an action equal to GET_DATA.  If it does, then determine the inbound type
                    QName actionQName = new QName("", "ACTION");
                    OMAttribute actionAttrib = wfItemElem.getAttribute(actionQName);
                    // A WF_ITEM with no ACTION attribute throws a NullPointerException, which ends
                    // the scan for this file.
                    if("GET_DATA".equals(actionAttrib.getAttributeValue())) {
                        //now get the INBOUND element from wf_item
                        QName inboundQName = new QName("", "INBOUND");
                        OMElement inboundElem = wfItemElem.getFirstChildWithName(inboundQName);
                        if(inboundElem!=null) {
                            //get the ADAPTER_TYPE
                            QName adapterTypeQName = new QName("", "ADAPTER_TYPE");
                            OMAttribute adapterTypeAttrib = inboundElem.getAttribute(adapterTypeQName);
                            if(adapterTypeAttrib!=null && adapterTypeAttrib.getAttributeValue().endsWith("BridgeGateSocket")) {
                                //get the PORT
                                QName portStringQName = new QName("", "PORT");
                                OMAttribute portStringAttrib = inboundElem.getAttribute(portStringQName);
                                String port = portStringAttrib!=null && portStringAttrib.getAttributeValue()!=null ? portStringAttrib.getAttributeValue() : "";
                                
                                QName pdcStringQName = new QName("", "PREDEFINED");
                                OMAttribute pdcStringAttrib = inboundElem.getAttribute(pdcStringQName);
                                // Only an empty PORT is filled from a matching predefined inbound
                                // socket connection, matched by name ignoring case. If several
                                // connections match, the last one wins.
                                if(port.isEmpty() && (pdcStringAttrib!=null && pdcStringAttrib.getAttributeValue()!=null && !pdcStringAttrib.getAttributeValue().isEmpty())) {
                                	List<DataConnection> inConnections = Session.getDataConnectionList("BridgeGateSocket", "IN");
                                	for(DataConnection dc : inConnections) {
                                		if(pdcStringAttrib.getAttributeValue().equalsIgnoreCase(dc.getName())) port = dc.getProps().get("PORT");
                                	}
                                }
                                String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
                                retVal.add(localAbsolutePath+"~"+(port!=null ? port : "")+"~"+(pdcStringAttrib!=null && pdcStringAttrib.getAttributeValue()!=null ? accountName+"~"+pdcStringAttrib.getAttributeValue() : "") );
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }
    
    /**
     * Returns at most one entry, path~connectionString, taken from the first web service GET_DATA
     * item that has a non-empty CONNECTIONSTRING.
     */
    public static Collection discoverBGWebSvcAdapters(String localAbsolutePath, String fileData) {
        List<String> retVal = new ArrayList<String>();
        String searchStr = "ADAPTER_TYPE=\"BridgeGateWebService";

        /**
         * walk through xml looking for each occurrence of ADAPTER_TYPE="BridgeGateWebService<*>"
         */
        if (fileData != null && fileData.indexOf(searchStr) != -1) {
            try {
                InputStream inputStream = new ByteArrayInputStream(fileData.getBytes("UTF-8"));
                XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
                xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(inputStream);
                StAXOMBuilder staxOMBuilder = new StAXOMBuilder(xmlStreamReader);
                OMElement doc = staxOMBuilder.getDocumentElement();
                //now get the workflow node
                QName outerQName = new QName("", "WORKFLOW");
                OMElement workflowElem = doc.getFirstChildWithName(outerQName);
                //now get the wf_item node
                QName wfItemQName = new QName("", "WF_ITEM");
                Iterator wfItemElementsIter = workflowElem.getChildrenWithName(wfItemQName);
                
                //there is more than one wf_item, so we have to iterate here
                while (wfItemElementsIter.hasNext()) {
                    OMElement wfItemElem = (OMElement) wfItemElementsIter.next();
                    //test to see if the wf_item has an action equal to GET_DATA.  If it does, then determine the inbound type
                    QName actionQName = new QName("", "ACTION");
                    OMAttribute actionAttrib = wfItemElem.getAttribute(actionQName);
                    if("GET_DATA".equals(actionAttrib.getAttributeValue())) {
                        //now get the INBOUND element from wf_item
                        QName inboundQName = new QName("", "INBOUND");
                        OMElement inboundElem = wfItemElem.getFirstChildWithName(inboundQName);
                        if(inboundElem!=null) {
                            //get the ADAPTER_TYPE
                            QName adapterTypeQName = new QName("", "ADAPTER_TYPE");
                            OMAttribute adapterTypeAttrib = inboundElem.getAttribute(adapterTypeQName);
                            if(adapterTypeAttrib!=null && adapterTypeAttrib.getAttributeValue().endsWith("BridgeGateWebService")) {
                                //get the CONNECTIONSTRING
                                QName connectionStringQName = new QName("", "CONNECTIONSTRING");
                                OMAttribute connectionStringAttrib = inboundElem.getAttribute(connectionStringQName);
                                if(connectionStringAttrib!=null && !connectionStringAttrib.getAttributeValue().isEmpty()) {
                                    retVal.add(localAbsolutePath+"~"+connectionStringAttrib.getAttributeValue());
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }
    
    /**
     * Returns the file path once if any attribute value looks like a drive path, such as C:\dir or
     * C:/dir. Values whose text after the preceding '=' contains http or ftp are excluded.
     */
    public static Collection discoverWindowsPaths(String localAbsolutePath, String fileData) {
        List<String> retVal = new ArrayList<String>();
        String colonStr = ":";
        int colonIdx = 0;
        int quoteIdx = 0;
        int previousEQIdx = 0;
        String colonSection = null;
        String previousEQSection = null;
        String parseData = null;
        
        /**
         * look for a character followed by ':' and a path separator (a Windows path that is not
         * an http/ftp url) - if found, return localAbsolutePath
         * continue search after the quote ending the current value
         */
        if (fileData != null && fileData.indexOf(colonStr) != -1) {
	        try {
	            parseData = new String(fileData.substring(0));
	            // Scanning starts at the template body or the workflow definition, so colons in
	            // headers or the XML declaration before it are ignored.
	            if(parseData.indexOf("<body>")!=-1 && parseData.indexOf("<TEMPLATE>")!=-1) {
	                parseData = fileData.substring(parseData.indexOf("<body>"));
	            } else if(parseData.indexOf("<WORKFLOW_DEFINITION")!=-1 && parseData.indexOf("<WORKFLOW")!=-1) {
	                parseData = fileData.substring(parseData.indexOf("<WORKFLOW_DEFINITION"));
	            }
	            if (parseData !=null && parseData.indexOf(colonStr) != -1) {
	                while (parseData.indexOf(colonStr) != -1) {	
	                	try {
		                    colonIdx = parseData.indexOf(colonStr);
		                    // If no quote follows the colon, quoteIdx becomes colonIdx-1. The
		                    // substring then throws, and the advance below still moves past the
		                    // colon.
		                    quoteIdx = parseData.substring(colonIdx).indexOf("\"")+colonIdx;
		                    colonIdx = parseData.indexOf(colonStr);
		                    previousEQIdx = parseData.lastIndexOf('=',colonIdx);
		                    colonSection = parseData.substring(colonIdx-1, quoteIdx);
		                    previousEQSection = parseData.substring(previousEQIdx, colonIdx);
		
		                    String filePath = FileUtil.makePathConsistant(colonSection);
		                    // The path is checked from its second character onward. The drive
		                    // letter comes just before the colon, so a lone colon at the start
		                    // cannot match.
		                    if ((filePath.substring(1).indexOf(colonStr+"\\")!=-1 || filePath.substring(1).indexOf(colonStr+"/")!=-1) && (!previousEQSection.contains("http") && !previousEQSection.contains("ftp"))) { 
		                        Path p = Paths.get(filePath);
		                        p.normalize();
		                        retVal.add(localAbsolutePath);
		                        break;
		                    }
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                	}
	                    // always move past the current colon so the search ends
	                    parseData = parseData.substring(Math.max(quoteIdx, colonIdx+1));
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }
        return retVal;
    }     
	
}
