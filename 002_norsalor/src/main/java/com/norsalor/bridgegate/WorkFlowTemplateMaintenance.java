package com.norsalor.bridgegate;

import com.norsalor.bridgegate.atomic.InconsistentStateException;
import com.norsalor.bridgegate.atomic.TransactionException;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.scheduler.LegacySchedule;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleKey;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.util.Crypt;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.TemplateRevisionUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.bridgegate.workflow.ActionItem;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.ElseItemList;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.TradingPartnerItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowFactory;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.bridgegate.xml.DOM;
import com.norsalor.util.FileUtil;
import com.norsalor.util.FormatDescription;
import com.norsalor.util.FormatIdentification;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.JSONUtils;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Inherits the JSON building helpers used throughout the JSON methods (jsonName, addComma,
 * HashMapToJSON, convertToString, removeNewLines).
 */
public class WorkFlowTemplateMaintenance extends JSONUtils implements Serializable {

   private static final long serialVersionUID = 6423155223990532623L;

   /**
    * Matches from an opening SCHEDULING tag to a closing one; without the DOTALL flag the dot does
    * not match line breaks, so a pattern compiled from this string as it stands only matches a
    * block that sits on one line, and the greedy .* runs to the last closing tag on that line.
    */
   public static final String SCHEDULING_REGEX = "\\<\\s*SCHEDULING(\\s|\\>).*\\<\\s*\\/SCHEDULING\\s*\\>";

   /**
    * Counter behind the structure IDs in the JSON view; it starts at 1 for each new instance and
    * is not reset between calls, so repeated getTemplateJSON calls on one instance keep counting
    * upward.
    */
   private long   structureIndex  = 1;
   /**
    * Dotted prefix put in front of structure IDs while nested item lists are written;
    * getItemListJSON extends it for loops and called workflows and restores it afterwards.
    */
   private String structurePreFix = "";

   /**
    * Group being read or written: read2_7Template fills a fresh one, load2_7DOMTree adds workflows
    * and schedules to it, and getTemplateXML replaces it with the group it is given.
    */
   private WorkflowGroup wfGroup;
   /**
    * Raw attribute map of the last PARTNER element seen by load2_7DOMTree; its NAME and ACCOUNT
    * entries feed wfGroupName and account.
    */
   private HashMap       wfGroupMap;

   /**
    * Lowercased group name used as the default group of legacy schedules and inside the default
    * outbound_templates path; set from PARTNER in 2.7 files and from the workflow's group when a
    * SCHEDULING element is read.
    */
   private String wfGroupName        = null;
   /**
    * Current account, used to rewrite template locations so that they point into this account;
    * every read path sets it before item parsing begins.
    */
   private String account            = "";
   /**
    * Once set by an ENCRYPTED_PASSWORDS attribute, makes getAttribs decrypt the password-type
    * attributes; nothing shown clears it, so it stays on for later reads through the same
    * instance.
    */
   private boolean encryptedPasswords = false;
   /**
    * Counterpart of encryptedPasswords that covers only ENCRYPTION_PARAM1, set by an
    * ENCRYPTED_CRYPTOKEY attribute on WORKFLOW_DEFINITION.
    */
   private boolean encryptedCryptoKey = false;

   /**
    * Printer that getTemplateXML creates anew on each call to turn the built DOM into text.
    */
   public XMLParserUtil        xmlParserUtil;
   /**
    * Key passed to every encrypt call on save and every decrypt call on load, so both directions
    * of the round trip use the same value.
    */
   private static final String CRYPTKEY      = "CHANGE_ME_CRYPT_KEY";

   // Crypt is a utility class used to encrypt and decrypt passwords stored in workflows.
   private Crypt               cryptPlug;
   /**
    * Size limit handed to convertToString for each execution value in the JSON status view; 500
    * unless the int constructor sets another.
    */
   private int                 maxDataSize   = 500;

   /**
    * Controller instance used by renameWorkflow for the account root directory; loadWf and
    * loadWfFromWfGroup fetch their own local reference instead.
    */
   BridgeGateController bgc = BridgeGateController.getInstance();

   /**
    * Builds the Crypt helper with the algorithm configured on the controller; maxDataSize keeps
    * its default of 500.
    */
   public WorkFlowTemplateMaintenance() {
      cryptPlug = new Crypt(BridgeGateController.getEncryptionAlgorithm());
   }

   /**
    * Same as the no-argument constructor, but also sets the size limit for values shown in the
    * JSON status view.
    */
   public WorkFlowTemplateMaintenance(int maxSize) {
      cryptPlug = new Crypt(BridgeGateController.getEncryptionAlgorithm());
      maxDataSize = maxSize;
   }

   /**
    * Stores the group on this instance; loadWf sets it on its helper instance, while loadDOMTree
    * reads the group from the Workflow rather than from this field.
    */
   public void setWorkflowGroup(WorkflowGroup workflowGroup) {
      wfGroup = workflowGroup;
   }

   /**
    * Collects only the direct CONDITION children of the node, each built with its own subtree by
    * createConditions; top-level conditions get no operator from a parent here, which matches
    * saveConditions writing no OPERATOR when the parent condition is null.
    */
   public ArrayList getConditionsFromNode(Node node) {
      ArrayList condList = new ArrayList();
      NodeList condNodes = node.getChildNodes();

      for (int j = 0; j < condNodes.getLength(); j++) {
         Node condCurrNode = condNodes.item(j);
         if (condCurrNode.getNodeType() == Node.ELEMENT_NODE) {

            if (condCurrNode.getNodeName().equals("CONDITION")) {
               NamedNodeMap condAttrs = condCurrNode.getAttributes();
               HashMap condAttribMap = getAttribs(condCurrNode);
               condList.add(createConditions(condCurrNode));
            }
         }
      }

      return condList;
   }

   /**
    * Builds one Condition from the node's attributes and then recurses into each CONDITION child,
    * so a tree of any depth becomes a matching tree of Condition objects whose children are added
    * through getConditionList().
    */
   public Condition createConditions(Node node) {
      NamedNodeMap attrs = node.getAttributes();
      HashMap condAttribMap = getAttribs(node);
      Condition condition = new Condition(condAttribMap);
      ArrayList condList = condition.getConditionList();

      NodeList condNodes = node.getChildNodes();

      for (int j = 0; j < condNodes.getLength(); j++) {
         Node condCurrNode = condNodes.item(j);
         if (condCurrNode.getNodeType() == Node.ELEMENT_NODE) {

            if (condCurrNode.getNodeName().equals("CONDITION")) {
               NamedNodeMap condAttrs = condCurrNode.getAttributes();
               HashMap childCondAttribMap = getAttribs(condCurrNode);
               condList.add(createConditions(condCurrNode));

               // if the default child operator is used, take the parent's operator as child operator
               if (condList.size() > 0) {
                  // When Condition reports that its default child operator is in use and the
                  // parent has an operator, the parent's own operator becomes the child operator;
                  // for example, a parent with OPERATOR OR and no explicit child operator makes
                  // each of its children use OR.
                  if (condition.isDefaultChildOpUsed()) {
                     if (condition.getOperator() != null) {
                        condition.setChildOperator(condition.getOperator());
                     }
                  }
               }

               // apply the parent's child operator to all children
               Iterator itr = condList.iterator();
               while (itr.hasNext()) {
                  Condition childCond = (Condition) itr.next();
                  childCond.setOperator(condition.getChildOperator());
               }
            }
         }
      }

      return condition;
   }

   /**
    * Turns each SCHEDULE child into a LegacySchedule that starts with the current account, group
    * and the given workflow name and is then overridden attribute by attribute; dfltWFName is null
    * for 2.7 files, so there the schedule must name its workflow itself.
    */
   private List<LegacySchedule> createScheduleList(Node node, String dfltWFName) {
      ArrayList<LegacySchedule> list = new ArrayList<LegacySchedule>();
      NodeList nodes = node.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++) {
         Node currNode = nodes.item(i);
         if (currNode.getNodeType() == Node.ELEMENT_NODE) {
            String currNodeName = currNode.getNodeName();
            NamedNodeMap attrs = currNode.getAttributes();
            // SCHEDULE elements without any attributes are skipped entirely and produce no
            // schedule.
            if (currNodeName.equals("SCHEDULE") && attrs.getLength() > 0) {
               LegacySchedule schedule = new LegacySchedule();
               schedule.setAccountName(account);
               schedule.setWfGroup(wfGroupName);
               schedule.setWfName(dfltWFName);
               // COMMUNICATIONS_NAME and WF_NAME both set the workflow name, so when both are
               // present whichever the NamedNodeMap lists later wins, and DOM does not fix the
               // order of attributes.
               for (int j = 0; j < attrs.getLength(); j++) {
                  Node attr = attrs.item(j);
                  String name = attr.getNodeName();
                  String value = attr.getNodeValue();
                  // Empty attribute values are ignored, so the defaults set above, such as the
                  // account and group, survive an empty WF_GROUP or NAME.
                  if (value != null && value.length() != 0) {
                     if (name.equals("START_DATE")) {
                        // Dates are parsed with LegacySchedule's default pattern (null here),
                        // while TIME below is parsed with the HH:mm pattern and only its time of
                        // day is meaningful.
                        Timestamp time = LegacySchedule.getTimestampFromString(value, null);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(time);
                        schedule.setStartDate(cal);
                     } else if (name.equals("END_DATE")) {
                        Timestamp time = LegacySchedule.getTimestampFromString(value, null);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(time);
                        schedule.setEndDate(cal);
                     } else if (name.equals("TIME")) {
                        Timestamp time = LegacySchedule.getTimestampFromString(value, "HH:mm");
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(time);
                        schedule.setTime(cal);
                     } else if (name.equals("ACTION")) {
                        // ignored
                     } else if (name.equals("COMMUNICATIONS_NAME")) {
                        schedule.setWfName(value.toLowerCase());
                     } else if (name.equals("INTERVAL_UNIT")) {
                        schedule.setIntervalUnit(value);
                     } else if (name.equals("INTERVAL_QTY")) {
                        schedule.setIntervalQty(value);
                     } else if (name.equals("ENABLED")) {
                        // Any value other than FALSE, compared case-insensitively, enables the
                        // schedule, so "no" or "0" still mean enabled; CONCURRENT below follows
                        // the same rule.
                        if ("FALSE".equalsIgnoreCase(value)) {
                           schedule.setEnabled(false);
                        } else {
                           schedule.setEnabled(true);
                        }
                     } else if (name.equals("CONCURRENT")) {
                        if ("FALSE".equalsIgnoreCase(value)) {
                           schedule.setRunConcurrent(false);
                        } else {
                           schedule.setRunConcurrent(true);
                        }

                     } else if (name.equals("REAL_TIME")) {
                        // Only TRUE switches real-time on; any other value leaves the
                        // LegacySchedule default in place, and real-time schedules later become a
                        // Service instead of a Schedule.
                        if ("TRUE".equalsIgnoreCase(value)) {
                           schedule.setRealTime(true);
                        }
                     } else if (name.equals("DAY_OF")) {
                        schedule.setDayOf(value);
                     } else if (name.equals("NAME")) {
                        schedule.setName(value.toLowerCase());
                     } else if (name.equals("WF_GROUP")) {
                        schedule.setWfGroup(value.toLowerCase());
                     } else if (name.equals("WF_NAME")) {
                        schedule.setWfName(value.toLowerCase());
                     }
                  }
               }
               list.add(schedule);
            }
         }
      }
      return list;
   }

   /**
    * Returns the part after the last separator, or the whole path when there is none, and an empty
    * string for null; for example "a/b/c.xml" gives "c.xml".
    */
   public static String getFileNameFromPath(String path) {
      if (path == null) {
         return "";
      }
      int idx = path.lastIndexOf('/');
      // Backslashes are looked for only when there is no forward slash, so "a\\b/c" gives "c" but
      // "a/b\\c" gives "b\\c".
      if (idx == -1)
         idx = path.lastIndexOf('\\');
      if (idx == -1)
         return path;
      return path.substring(idx + 1);
   }

   /**
    * Fills the given workflow from a WORKFLOW element and returns the same object; a null workflow
    * or one without a name is returned untouched, which is why both read paths name the workflow
    * before calling here.
    */
   public Workflow createWorkflow(Workflow workflow, Node node) {

      HashMap attribMap = getAttribs(node);

      if (workflow != null && workflow.getName() != null && workflow.getName().length() > 0) {
         // The element's NAME is replaced with the workflow's existing name before init, so init
         // receives the name the caller chose rather than whatever the element says.
         attribMap.put("NAME", workflow.getName());
         workflow.init(attribMap);
         NodeList nodes = node.getChildNodes();
         for (int i = 0; i < nodes.getLength(); i++) {
            Node currNode = nodes.item(i);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
               String currNodeName = currNode.getNodeName();
               // WF_ITEM and ITEM_LIST children are both built by createWfItem and appended in
               // document order; items the factory does not recognise come back null and are left
               // out.
               if (currNodeName.equals("WF_ITEM")) {
                  IWorkflowItem wfItem = createWfItem(currNode, workflow);
                  if (wfItem != null) {
                     workflow.getItemList().add(wfItem);
                  }
               } else if (currNodeName.equals("ERROR_HANDLER_LIST")) {
                  workflow.setErrorHandlerMap(createErrorHandlerMap(currNode));
               } else if (currNodeName.equals("ITEM_LIST")) {
                  IWorkflowItem wfItem = createWfItem(currNode, workflow);
                  if (wfItem != null) {
                     workflow.getItemList().add(wfItem);
                  }
               } else if (currNodeName.equals("COMMENTS")) {
                  // Workflow comments are stored URL-encoded as the element's text and decoded
                  // here; see decodeComments.
                  workflow.setComments(decodeComments(currNode.getChildNodes()));
               }
            }
         }
      }
      return workflow;
   }

   /**
    * Builds a map from outbound template ID to OutboundTemplate for each OUTBOUND child that has
    * attributes; when two share an ID, the later one replaces the earlier.
    */
   public HashMap createOutboundMap(Node node) {
      HashMap retMap = new HashMap();
      NodeList nodes = node.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++) {
         Node currNode = nodes.item(i);
         if (currNode.getNodeType() == Node.ELEMENT_NODE) {
            String currNodeName = currNode.getNodeName();
            HashMap attribMap = getAttribs(currNode);
            if (currNodeName.equals("OUTBOUND")) {
               NamedNodeMap attrs = currNode.getAttributes();
               if (attrs.getLength() > 0) {
                  String outTemplateId = (String) attribMap.get("ID");
                  OutboundTemplate ot = new OutboundTemplate(attribMap);

                  // without a template location, default to the group's outbound templates folder
                  if (ot.getTemplateLocation() == null || ot.getTemplateLocation().equals("")) {
                     // For example, account "acct1" and group "orders" give the location
                     // "acct1/orders/outbound_templates".
                     ot.setTemplateLocation(account + "/" + wfGroupName + "/outbound_templates");
                  }
                  retMap.put(outTemplateId, ot);
               }
            }
         }
      }
      return retMap;
   }

   /**
    * Like createOutboundMap, but the encoding is normalised first and templates that carry a
    * location are moved into this account and get their ARG lists; templates without a location
    * are kept with their attributes only.
    */
   public HashMap createErrorHandlerMap(Node node) {
      HashMap retMap = new HashMap();
      NodeList nodes = node.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++) {
         Node currNode = nodes.item(i);
         if (currNode.getNodeType() == Node.ELEMENT_NODE) {
            String currNodeName = currNode.getNodeName();
            HashMap attribMap = getAttribs(currNode);
            // The ENCODING value is rewritten before the OutboundTemplate is built, so the
            // template sees the mapped name.
            customizeEncoding(attribMap);
            if (currNodeName.equals("OUTBOUND")) {
               NamedNodeMap attrs = currNode.getAttributes();
               if (attrs.getLength() > 0) {
                  String errorTemplateId = (String) attribMap.get("ID");

                  OutboundTemplate ot = new OutboundTemplate(attribMap);

                  // only templates with a location get their location adjusted and their arguments loaded
                  if (ot.getTemplateLocation() != null) {
                     String tempLoc = getTemplateLocation(ot);
                     ot.setTemplateLocation(tempLoc);
                     ArrayList inFieldList = new ArrayList();
                     ArrayList outFieldList = new ArrayList();
                     fillFieldLists(currNode, inFieldList, outFieldList);

                     ot.setInboundFieldList(inFieldList);
                     ot.setOutboundFieldList(outFieldList);
                  }

                  retMap.put(errorTemplateId, ot);
               }
            }
         }
      }
      return retMap;
   }

   /**
    * Strips everything up to and including "/accounts/" and then, unless the first path segment is
    * standard_template_library or already this account, replaces that segment with the current
    * account; for example "/opt/x/accounts/acct2/grp/out" with account "acct1" becomes
    * "acct1/grp/out".
    */
   public String getTemplateLocation(OutboundTemplate ot) {
      String tempLoc = null;
      if (ot.getTemplateLocation() != null) {
         tempLoc = ot.getTemplateLocation();
         // The search uses a lowercased copy, but the substring is taken from the original, so the
         // case of the rest of the path is kept; 10 is the length of "/accounts/".
         int idx = tempLoc.toLowerCase().indexOf("/accounts/");
         if (idx > -1) {
            tempLoc = tempLoc.substring(idx + 10);
         }
         idx = tempLoc.indexOf("/");
         // A location without any slash is returned as it is, since there is no account segment to
         // compare.
         if (idx > -1) {
            // get the account name
            String tempAccount = tempLoc.substring(0, idx).toLowerCase();
            // if this is not the standard account and it was originally
            // defined in a different account, then change it to this account
            // so that there is no cross-account dependency.
            if (!"standard_template_library".equals(tempAccount) && !account.equals(tempAccount)) {
               tempLoc = account + tempLoc.substring(idx);

            }
         }
      }
      return tempLoc;
   }

   /**
    * Builds one OutboundCondition per OUTBOUND_CONDITION child and registers a matching
    * OutboundTemplate in the workflow's outbound map under the condition's outbound id, so an
    * existing entry with that id is replaced.
    */
   public ArrayList<OutboundCondition> createOutboundConditions(ConditionalTemplate condTemplate, Node node, Workflow workflow) {
      ArrayList<OutboundCondition> outCondList = new ArrayList<OutboundCondition>(1);
      NodeList nodes = node.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++) {
         Node currNode = nodes.item(i);
         if (currNode.getNodeType() == Node.ELEMENT_NODE) {
            String currNodeName = currNode.getNodeName();
            HashMap<String, String> attribMap = getAttribs(currNode);
            if (currNodeName.equals("OUTBOUND_CONDITION")) {
               OutboundCondition oc = createOutboundCondition(workflow, outCondList, currNode, attribMap);
               OutboundTemplate ot = createTemplateForOutboundCondition(oc);
               workflow.getOutboundMap().put(oc.getOutboundId(), ot);
            }
         }
      }

      return outCondList;
   }

   /**
    * Copies the condition's template settings into an attribute map and builds an OutboundTemplate
    * from it, so the outbound map holds a template for each conditional output.
    */
   public OutboundTemplate createTemplateForOutboundCondition(OutboundCondition oc) {
      HashMap<String, Object> map = new HashMap();

      String id = oc.getOutboundId();
      map.put("ID", id);
      map.put("TEMPLATE", oc.getTemplate());
      map.put("TEMPLATE_LOCATION", oc.getTemplateLocation());
      map.put("OUTBOUND_NAME", oc.getOutboundName());
      // String.valueOf writes the booleans as lowercase "true" or "false", unlike the uppercase
      // TRUE/FALSE the XML writer uses for the same flags.
      map.put("STOP_ON_FAILED_OUTBOUND", String.valueOf(oc.isStopTranslatingOnError()));
      map.put("VALIDATE_DATA", String.valueOf(oc.isValidateData()));
      map.put("ELEMENT_VALIDATE_DATA", String.valueOf(oc.isElementValidateData()));
      map.put("SEGMENT_VALIDATE_DATA", String.valueOf(oc.isSegmentValidateData()));
      map.put("TRANSACTIONSET_VALIDATE_DATA", String.valueOf(oc.isTransactionSetValidateData()));
      map.put("FUNCTIONAL_GROUP_VALIDATE_DATA", String.valueOf(oc.isFunctionalGroupValidateData()));
      map.put("SUPPR_EDI_VALID_ELEM_TOO_MANY", String.valueOf(oc.isSuppresEDIExcessElements()));
      return new OutboundTemplate(map);
   }

   /**
    * Builds the condition, moves its template location out of any "/accounts/" prefix, may switch
    * validation on for 3.5 workflows, attaches its CONDITION tree and appends it to outCondList,
    * which is how createOutboundConditions collects its result.
    */
   public OutboundCondition createOutboundCondition(Workflow workflow, ArrayList<OutboundCondition> outCondList, Node currNode, HashMap<String, String> attribMap) {

      OutboundCondition oc = new OutboundCondition(account, attribMap);

      // modify folder location if transferred from another account //////////////////////////////////////
      if (oc.getTemplateLocation() != null) {
         // Unlike getTemplateLocation, the whole stored path is lowercased here and the account
         // segment is not replaced; for example "/x/Accounts/Acct2/Grp" becomes "acct2/grp".
         String tempLoc = oc.getTemplateLocation().toLowerCase();
         int idx = tempLoc.indexOf("/accounts/");
         if (idx > -1) {
            oc.setTemplateLocation(tempLoc.substring(idx + 10));
         }
      }

      OutboundTemplateMaintenance otMaint = null;

      // for 3.5 workflows, enable validation when the outbound template has required fields
      if (isWorkflowVersion35(currNode)) {
         boolean found = false;
         try {
            // Loads the referenced outbound template so its fields can be inspected; any exception
            // in this block leaves the condition's validation setting as it came from the
            // attributes.
            otMaint = getOutboundTemplate(oc.getTemplateLocation(), oc.getTemplate());
            // Templates of file type DATABASE never turn validation on through this check.
            if ("DATABASE".equals(otMaint.getFileType())) {
               found = false;
            } else {
               // Header, body and trailer loops are searched in that order, and the search stops
               // at the first required field found.
               Loop loop = otMaint.getHeaderLoop();
               found = checkForRequiredOutboundFieldsRecurse(loop);
               if (!found) {
                  loop = otMaint.getBody();
                  found = checkForRequiredOutboundFieldsRecurse(loop);
                  if (!found) {
                     loop = otMaint.getTrailerLoop();
                     found = checkForRequiredOutboundFieldsRecurse(loop);
                  }
               }
            }
            oc.setValidateData(found);
         } catch (Exception ex) {
            // template could not be loaded; keep the current validation setting
         }
      }

      // Workflows whose build predates the cutoff in isBuildPreEDIPhase2 go through
      // updateOutboundCondition before their conditions are attached.
      if (isBuildPreEDIPhase2(workflow)) {
         updateOutboundCondition(oc);
      }

      oc.setConditionList(getConditionsFromNode(currNode));
      outCondList.add(oc);
      return oc;
   }

   /**
    * True only when the root element of the node's document has a VERSION attribute equal to
    * exactly "3.5"; any missing piece or exception gives false.
    */
   private boolean isWorkflowVersion35(Node node) {
      boolean result = false;
      if ((node != null) && (node.getOwnerDocument() != null)) {
         try {
            Node wfDefnNode = node.getOwnerDocument().getDocumentElement();

            if ((wfDefnNode != null) && (wfDefnNode.getAttributes() != null)) {
               Node versionNode = wfDefnNode.getAttributes().getNamedItem("VERSION");
               if (versionNode != null) {
                  String versionValue = versionNode.getNodeValue();
                  result = "3.5".equals(versionValue);
               }
            }
         } catch (Exception ex) {
            // ignore error and return default false
         }
      }
      return result;
   }

   /**
    * Compares the workflow's build value, read as yymmdd, with a fixed cutoff; a null, non-numeric
    * or non-positive build value, or any exception, gives false.
    */
   public boolean isBuildPre997(Workflow wf) {
      boolean result = false;
      try {
         String buildValue = wf.getBuildNumber();
         if ((buildValue != null) && (TextUtil.isPositiveIntegralNumeric(buildValue))) {
            result = DateUtil.isDateBeforeCompareDate_yymmdd(buildValue, "081208");
         }
      } catch (Exception ex) {
         // ignore error and return default false
      }
      return result;
   }

   // EDI PHASE2
   /* This method is used to determine if the build date is before the EDI Phase2 platform support was built */
   public boolean isBuildPreEDIPhase2(Workflow wf) {
      boolean result = false;
      try {
         String buildValue = wf.getBuildNumber();
         // Unlike isBuildPre997, this accepts any value TextUtil treats as integral rather than
         // only positive ones before comparing it with its own cutoff.
         if ((buildValue != null) && (TextUtil.isIntegralNumeric(buildValue))) {
            result = DateUtil.isDateBeforeCompareDate_yymmdd(buildValue, "101104");
         }
      } catch (Exception ex) {
         // ignore error and return default false
      }
      return result;
   }

   public void updateConditionalTemplate(ConditionalTemplate condTemplate) {
      // nothing to upgrade on the conditional template at this time
   }

   public void updateOutboundCondition(OutboundCondition oc) {
      if (oc != null) {
         oc.isValidateData();
      }

   }

   /**
    * Builds a placeholder OutboundTemplate named INTERNAL_NEW that points at the given location
    * and file and asks it for its maintenance object; on an exception it returns a new, empty
    * OutboundTemplateMaintenance instead.
    */
   private OutboundTemplateMaintenance getOutboundTemplate(String templatePath, String templateName) {

      OutboundTemplateMaintenance otMaint = new OutboundTemplateMaintenance();

      try {
         OutboundTemplate ot = new OutboundTemplate();
         ot.setName("INTERNAL_NEW");
         ot.setTemplateLocation(templatePath);
         ot.setTemplateFileName(templateName);

         otMaint = ot.getOutboundTemplateMaintenance();
      } catch (Exception ex) {
         otMaint = new OutboundTemplateMaintenance();
      }
      return otMaint;
   }

   /**
    * Depth-first search for a Field whose isRequired is true: nested Loops are searched as they
    * are met, other list entries are ignored, a null loop gives false, and an exception also ends
    * the search with false.
    */
   private boolean checkForRequiredOutboundFieldsRecurse(Loop loop) {
      boolean found = false;
      try {
         if (loop != null) {
            ArrayList list = loop.getFieldList();
            Iterator itr = list.iterator();
            while (itr.hasNext()) {
               Object obj = itr.next();
               if (obj instanceof Field) {
                  Field field = (Field) obj;
                  if (field.isRequired()) {
                     found = true;
                     return found;
                  }
               } else if (obj instanceof Loop) {
                  Loop childLoop = (Loop) obj;
                  found = checkForRequiredOutboundFieldsRecurse(childLoop);
                  if (found) {
                     return found;
                  }
               }
            }

         }
      } catch (Exception ex) {
         // just exit because of an error condition
      }
      return found;
   }

   /**
    * Renames some ENCODING values in place: windows-31j and Shift_JIS become OI-Shift_JIS, and
    * IBM-KANJI becomes IBM-KANJI_EBCDIC-JP; other values, and maps without ENCODING, are left
    * alone.
    */
   private void customizeEncoding(HashMap attribMap) {

      String encoding = (String) attribMap.get("ENCODING");
      if (encoding != null) {
         if (encoding.equals("windows-31j") || encoding.equals("Shift_JIS")) {
            attribMap.put("ENCODING", "OI-Shift_JIS");
         }

         if (encoding.equals("IBM-KANJI")) {
            attribMap.put("ENCODING", "IBM-KANJI_EBCDIC-JP");
         }
      }
   }

   /**
    * Builds one workflow item from an element and recurses for nested items, so the whole item
    * tree comes from one call per top-level element; returns null, without reading any children,
    * when WorkflowFactory does not recognise the attributes.
    */
   public IWorkflowItem createWfItem(Node node, Workflow workflow) {

      HashMap itemAttribMap = getAttribs(node);
      IWorkflowItem wfItem = WorkflowFactory.getWfItem(itemAttribMap);

      if (wfItem != null) {

         wfItem.setParentItem(workflow);
         // Items without their own ARCHIVE_TRANSACTION_FILES attribute take the workflow's archive
         // setting.
         String archiveData = (String) itemAttribMap.get("ARCHIVE_TRANSACTION_FILES");
         if (archiveData == null) {
            wfItem.setArchiveTransactionData(workflow.archiveTransactionData());
         }

         NodeList nodes = node.getChildNodes();
         for (int i = 0; i < nodes.getLength(); i++) {
            Node currNode = nodes.item(i);

            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
               String currNodeName = currNode.getNodeName();

               // TRADING_PARTNER_LOOKUP and TRACKING_REPORT_ITEM are matched case-insensitively
               // and cast the item to the matching type, so they are only valid under items of
               // that type; after this the element still passes through the chain below, which has
               // no branch for these names.
               if (currNodeName.equalsIgnoreCase("TRADING_PARTNER_LOOKUP")) {
                  List<Field> tpLokupFields = fillTpList(currNode);
                  ((TradingPartnerItem) wfItem).setTpLookUpFields(tpLokupFields);
               } else if (currNodeName.equalsIgnoreCase("TRACKING_REPORT_ITEM")) {
                  HashMap attribMap = getAttribs(currNode);
                  TrackingReportFieldList trackingReportFields = fillTrackingReportFieldList(currNode);
                  com.norsalor.bridgegate.workflow.TrackingReportItem tri = (com.norsalor.bridgegate.workflow.TrackingReportItem) wfItem;
                  tri.setTrackingReportFieldList(trackingReportFields);
                  // The tracking report settings are copied with "" + value, so a missing
                  // attribute becomes the text "null" rather than a null reference.
                  tri.setName("" + attribMap.get("NAME"));
                  tri.setStatementType("" + attribMap.get("TRI_STMT_TYPE"));
                  tri.setReportName("" + attribMap.get("TRI_RPT_NAME"));
                  tri.setOnStatementErrorInsertUpdate("" + attribMap.get("ON_STATEMENT_ERROR_FLIP"));
                  tri.setUnique("" + attribMap.get("UNIQUE"));
               }
               // The child's attribute map is read once here and shared by every branch below; it
               // is null for a child element without attributes.
               HashMap attribMap = getAttribs(currNode);
               if (currNodeName.equals("CONDITION")) {
                  wfItem.getConditionList().add(createConditions(currNode));
               } else if (currNodeName.equals("ARGUMENT")) {

               } else if (currNodeName.equals("INBOUND")) {

                  // A TRUE RUN_ON_PRIMARY is turned into the run-on-server label value, and the
                  // raw key is always removed so it is never kept in the adapter map.
                  if (attribMap.get("RUN_ON_PRIMARY") != null) {
                     if ("TRUE".equalsIgnoreCase((String) attribMap.get("RUN_ON_PRIMARY"))) {
                        //set this to user friendly string so that this key-value is read properly in related jsp's
                        ((GetData) wfItem).setRunOnServer(((GetData) wfItem).getRunOnServerCore("LBL_RUN_ON_PRIMARY"));
                     }
                     attribMap.remove("RUN_ON_PRIMARY");
                  }

                  // The item's adapter attribute map is this same map object; the
                  // WS_OPERATIONS_LIST entry is put into it afterwards.
                  customizeEncoding(attribMap);
                  ((GetData) wfItem).setAdapterAttribMap(attribMap);

                  // INBOUND ARG children are split into the in and out lists by their ARGTYPE; see
                  // fillFieldLists.
                  ArrayList inFieldList = new ArrayList();
                  ArrayList outFieldList = new ArrayList();
                  fillFieldLists(currNode, inFieldList, outFieldList);

                  ((GetData) wfItem).setInboundFieldList(inFieldList);
                  ((GetData) wfItem).setOutboundFieldList(outFieldList);

                  // The operation list is stored as a List value under WS_OPERATIONS_LIST;
                  // fillElementAttribs skips non-String values on save, and saveWsOperationList
                  // writes the list as OPERATION elements instead.
                  List<Operation> wsOperationList = new ArrayList<Operation>();
                  fillWsOperationList(currNode, wsOperationList);
                  //put wsOperationList to the AttribMap
                  attribMap.put("WS_OPERATIONS_LIST", wsOperationList);

               } else if (currNodeName.equals("OUTBOUND")) {

                  // OUTBOUND children are only read for SendData items; under any other item type
                  // they are ignored.
                  if (wfItem instanceof SendData) {
                     customizeEncoding(attribMap);

                     SendData sendData = (SendData) wfItem;
                     HashMap outboundMap = workflow.getOutboundMap();
                     OutboundTemplate ot = (OutboundTemplate) outboundMap.get(sendData.getOutboundId());

                     // modify folder location if transferred from another account //////////////////////////////////////
                     String templateFileLocation = (String) attribMap.get("TEMPLATE_LOCATION");
                     // The first path segment is taken as the old account and replaced by the
                     // current one; for example "acct2/grp/out" becomes "acct1/grp/out", and a
                     // location with no slash, such as "out", becomes "acct1/out".
                     if ((account != null && account.length() > 0) && (templateFileLocation != null && templateFileLocation.length() > 0)) {
                        int idx1 = templateFileLocation.indexOf("/"); // old account name

                        String tmpFile = templateFileLocation.substring(idx1+1);
                        // put the current account name
                        templateFileLocation = account + "/" + tmpFile;
                        attribMap.put("TEMPLATE_LOCATION", templateFileLocation);
                     }
                     // end of modify folder location if transferred from another account  ////////////////////////////

                     if (ot != null) {
                        // When the outbound map already holds a template for this item's outbound
                        // id, this element's attributes are merged over it, OUTBOUND_ID is dropped
                        // from the merged map, and the existing template object is reused.
                        ot.setAccountName(account);
                        ot.getAdapterAttributeMap().putAll(attribMap);
                        ot.getAdapterAttributeMap().remove("OUTBOUND_ID");
                     } else {
                        // Otherwise a new template is built from the attributes and registered
                        // under the element's ID, so the item and the workflow's outbound map
                        // share the same template object.
                        attribMap.remove("OUTBOUND_ID");
                        ot = new OutboundTemplate(account, attribMap);
                        outboundMap.put(attribMap.get("ID"), ot);
                     }
                     sendData.setOutboundTemplate(ot);

                     ArrayList<DataStream> dataStreams = new ArrayList();
                     ArrayList inFieldList = new ArrayList();
                     ArrayList outFieldList = new ArrayList();
                     // The template's ARG lists are replaced by the ones read from this element.
                     fillFieldLists(currNode, inFieldList, outFieldList);
                     ot.setInboundFieldList(inFieldList);
                     ot.setOutboundFieldList(outFieldList);
                  }

               } else if (currNodeName.equals("CONDITIONAL_TEMPLATE")) {

                  // The conditional template's location loses any "/accounts/" prefix and is
                  // lowercased, as for outbound conditions.
                  ConditionalTemplate condTemplate = new ConditionalTemplate(account, attribMap);

                  // modify folder location if transferred from another account  //////////////////////////////////
                  if (condTemplate.getTemplateLocation() != null) {
                     String tempLoc = condTemplate.getTemplateLocation().toLowerCase();
                     int idx = tempLoc.indexOf("/accounts/");
                     if (idx > -1) {
                        condTemplate.setTemplateLocation(tempLoc.substring(idx + 10));
                     }
                     // without a data type but with a line delimiter, take the data type from the inbound template
                     if ((condTemplate.getDataType() == null || condTemplate.getDataType().length() == 0) && ((condTemplate.getLineDelimiter() != null))) {
                        // Without a data type but with a line delimiter, the referenced inbound
                        // template file is parsed just to read its file type.
                        InboundTemplateMaintenance inboundTemplateMaintenance = new InboundTemplateMaintenance();
                        inboundTemplateMaintenance.parseTemplate(condTemplate.getTemplateLocation() + "/" + condTemplate.getTemplateName(), true);
                        condTemplate.setDataType(inboundTemplateMaintenance.getFileType());
                     }
                  }
                  // done modify folder location if transferred from another account  ////////////////////////////

                  if (isBuildPre997(workflow)) {
                     updateConditionalTemplate(condTemplate);
                  }
                  // Outbound conditions are built after the location is adjusted, and each also
                  // registers a template in the workflow's outbound map.
                  condTemplate.setOutboundConditions(createOutboundConditions(condTemplate, currNode, workflow));
                  wfItem.getCondTemplateList().add(condTemplate);
               } else if (currNodeName.equals("ERROR_CONDITION")) {

                  // An error condition keeps its attributes and a CONDITION tree built the same
                  // way as item conditions.
                  ErrorCondition ec = new ErrorCondition(attribMap);
                  ec.setConditionList(getConditionsFromNode(currNode));
                  wfItem.getErrorConditions().add(ec);

               } else if (currNodeName.equals("WF_ITEM")) {
                  // Nested WF_ITEM, LOOP_ITEM and IF_ITEM children are all built recursively and
                  // appended to this item's own item list in document order.
                  IWorkflowItem innerWfItem = createWfItem(currNode, workflow);
                  if (innerWfItem != null) {
                     wfItem.getItemList().add(innerWfItem);
                  }
               } else if (currNodeName.equals("PLUGIN")) {
                  // PLUGIN is only valid under CallPlugin items; under any other item the cast
                  // throws ClassCastException.
                  Plugin newPlugin = new Plugin();
                  newPlugin = getPluginMap(currNode, newPlugin);
                  ((CallPlugin) wfItem).setPlugin(newPlugin);
               } else if (currNodeName.equals("SYNC_RESPONSE")) {
                  // SYNC_RESPONSE is only valid under SendData items and copies the id and name of
                  // the workflow used for the synchronous response.
                  String swfid = (String) attribMap.get("SYNC_WF_ID");
                  String swfName = (String) attribMap.get("SYNC_WF_NAME");
                  ((SendData) wfItem).setSyncWfId(swfid);
                  ((SendData) wfItem).setSyncWfName(swfName);
               } else if (currNodeName.equals("LOOP_ITEM")) {
                  IWorkflowItem innerWfItem = createWfItem(currNode, workflow);
                  if (innerWfItem != null) {
                     wfItem.getItemList().add(innerWfItem);
                  }
               } else if (currNodeName.equals("IF_ITEM")) {
                  IWorkflowItem innerWfItem = createWfItem(currNode, workflow);
                  if (innerWfItem != null) {
                     wfItem.getItemList().add(innerWfItem);
                  }
               } else if (currNodeName.equals("ELSE_ITEM")) {
                  // ELSE_ITEM children go into the else list, which is created on first use; the
                  // item must be an ItemList for the cast to succeed.
                  IWorkflowItem innerWfItem = createWfItem(currNode, workflow);
                  if (innerWfItem != null) {
                     if (((ItemList) wfItem).getElseItem() == null) {
                        ((ItemList) wfItem).setElseItemList(new ElseItemList());
                     }
                     ((ItemList) wfItem).getElseItem().addItemToList(innerWfItem);
                  }
               } else if (currNodeName.equals("VARIABLE")) {
                  if (wfItem instanceof VariableItem) {
                     VariableItem varItem = (VariableItem) wfItem;
                     // ISGLOBAL is read from each VARIABLE child, and Boolean.parseBoolean gives
                     // false for a missing value, so the last VARIABLE decides the item's global
                     // setting.
                     String isGlobal = (String) attribMap.get("ISGLOBAL");
                     ((VariableItem) wfItem).setIsGlobal(Boolean.parseBoolean(isGlobal));
                     HashMap fieldMap = getAttribs(currNode);
                     Variable variable = Variable.createVariable(fieldMap, "VARIABLE");
                     varItem.getVariableList().add(variable);
                  }
               } else if (currNodeName.equals("COMMENTS")) {
                  // Item comments are decoded the same way as workflow comments; a COMMENT child
                  // is read only when the item is a CommentItem.
                  wfItem.setComments(decodeComments(currNode.getChildNodes()));
               } else if (currNodeName.equals("COMMENT") && wfItem instanceof com.norsalor.bridgegate.workflow.CommentItem) {
                  ((com.norsalor.bridgegate.workflow.CommentItem) wfItem).setComment(decodeComments(currNode.getChildNodes()));

               }
            }
         }
      }
      return wfItem;
   }

   /**
    * Builds a VariableList from the VARIABLE children of the node, in document order; other
    * children are ignored.
    */
   public VariableList createVariableList(Node node) {
      VariableList variableList = new VariableList();
      NodeList nodes = node.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++) {
         Node currNode = nodes.item(i);

         if (currNode.getNodeType() == Node.ELEMENT_NODE) {
            String currNodeName = currNode.getNodeName();
            if (currNodeName.equals("VARIABLE")) {
               HashMap fieldMap = getAttribs(currNode);
               Variable variable = Variable.createVariable(fieldMap, "VARIABLE");
               variableList.add(variable);
            }
         }
      }
      return variableList;
   }

   /**
    * Puts one attribute map per element child into tempMap, keyed by the child's element name, so
    * a repeated name keeps only the last child; a child without attributes stores an empty map.
    */
   public void fillHashMap(Node currNode, HashMap tempMap) {

      NodeList nodes = currNode.getChildNodes();

      for (int i = 0; i < nodes.getLength(); i++) {
         // The parameter is reused as the loop variable; the child list has already been taken
         // from the original node, so the loop is not affected.
         currNode = nodes.item(i);

         if (currNode.getNodeType() == Node.ELEMENT_NODE) {
            String currNodeName = currNode.getNodeName();

            NamedNodeMap attrs = currNode.getAttributes();
            HashMap attribMap = new HashMap();
            int attrsLength = attrs.getLength();
            if (attrsLength > 0) {

               for (int j = 0; j < attrsLength; j++) {
                  Node attr = attrs.item(j);
                  String attribName = attr.getNodeName();
                  String attribValue = attr.getNodeValue();

                  if (attribName.equals("DELIMITER")) {
                     try {
                        // Only DELIMITER is URL-decoded here; a decoding failure is logged and the
                        // raw value is stored.
                        attribValue = URLDecoder.decode((attribValue != null ? attribValue : ""), "UTF-8");
                     } catch (Exception e) {
                        Log.debug(getClass(), "Exception decoding delimiter.");
                        e.printStackTrace();
                     }
                  }

                  // Names and values are interned, so repeated attribute strings across large
                  // templates share one String instance.
                  attribMap.put(attribName.intern(), attribValue.intern());
               }
            }
            tempMap.put(currNodeName, attribMap);
         }
      }
   }

   /**
    * Reads every attribute of the node into a map, URL-decoding the listed text attributes,
    * decrypting password-type attributes when the encryption flags are set, and renaming one
    * MAPNAME value; returns null, not an empty map, when the node has no attributes.
    */
   public HashMap<String, String> getAttribs(Node nodeIn) {

      NamedNodeMap attrs = nodeIn.getAttributes();
      if (attrs.getLength() > 0) {
         HashMap attribTable = new HashMap();
         for (int j = 0; j < attrs.getLength(); j++) {
            Node attr = attrs.item(j);

            String attribName = attr.getNodeName();
            String attribValue = attr.getNodeValue();

            if (attribName.equals("DELIMITER") || attribName.equals("LINEDELIMITER") || attribName.equals("VALUE") || attribName.equals("CONNECTIONSTRING") || attribName.equals("POST_FTP_SCRIPT") || attribName.equals("PRE_FTP_SCRIPT") || attribName.equals("SSH_SCRIPT") || attribName.equals("BODY") || attribName.equals("BIT_MAP") || attribName.equals("SUBSTRING") ||
              attribName.equals("REPLACE") || attribName.equals("VALUE") || attribName.equals("FILLCHAR") || attribName.equals("START_VALUE") || attribName.equals("SUB") || attribName.equals("MASK") || attribName.equals("PATTERN") || attribName.equals("RANGE_VALUES") || attribName.equals("BY_PASS_VALIDATION_ALLOW_VALUES") || attribName.equals("SHOULD_ALLOW_BY_PASS") ||
              attribName.equals("FIELD_NAMES") ||
              attribName.equals("APP_DEFINED_HEADER_FIELDS") ||
              attribName.equals("SYNC_GET_DATA_EOD_TERMINATOR") ||
              attribName.equals("EOD_TERMINATOR") ||
              attribName.equals("WS_OPERATION_NAME")||
              attribName.equals("WS_OP_REQ_WF_GROUP")||
              attribName.equals("WS_OP_REQ_WF_TEMP")||
              attribName.equals("WS_OP_RES_WF_GROUP")||
              attribName.equals("WS_OP_RES_WF_TEMP")||
              attribName.equals("WS_OP_SOAP_ACTION")||
              attribName.equals("HTTP_CUSTOM_HEADER_FIELDS")||
              attribName.equals("PARENT")
                 )
            {
               try {
                  // URLDecoder turns "+" into a space and "%xx" into bytes read as UTF-8, so a
                  // literal plus must be stored as %2B, which URLEncoder produces on save.
                  attribValue = URLDecoder.decode((attribValue != null ? attribValue : ""), "UTF-8");
                  // inject ASCII 31 as separator into substring during load
                  if (attribName.equals("SUBSTRING") && attribValue.indexOf(31) == -1) {
                    // A SUBSTRING without any ASCII 31 has its commas replaced by it; for example
                    // "1,5" becomes 1, ASCII 31, 5, while a value that already holds ASCII 31 is
                    // kept as it is.
                    attribValue = attribValue.replaceAll(",", String.valueOf((char)31));
                  }

               } catch (Exception e) {
                  // A malformed escape such as "%zz" makes URLDecoder throw; the value then stays
                  // as it was read, still encoded.
                  Log.debug(getClass(), "Exception decoding " + attribName + ": " + attribValue);
               }
            } else if (attribName.equals("AZURE_ACCOUNT_KEY")) {
               // Password-type values are decrypted only when ENCRYPTED_PASSWORDS was seen on
               // WORKFLOW_DEFINITION, which loadDOMTree processes before the WORKFLOW child, so
               // the flag is set before item attributes are read.
               if ((attribValue != null && attribValue.length() > 0) && (encryptedPasswords == true)) {
                  attribValue = cryptPlug.decrypt(attribValue, CRYPTKEY);
               }
            } else if (attribName.equals("PASSWORD")) {
               if ((attribValue != null && attribValue.length() > 0) && (encryptedPasswords == true)) {
                  attribValue = cryptPlug.decrypt(attribValue, CRYPTKEY);
               }
            } else if (attribName.equals("KEYSTORE_PWD") || attribName.equals("PRIVATE_KEY_PWD")) {
               if ((attribValue != null && attribValue.length() > 0) && (encryptedPasswords == true)) {
                  attribValue = cryptPlug.decrypt(attribValue, CRYPTKEY);
               }
            } else if (attribName.equals("ENCRYPTION_PARAM1")) { // example, AES Crypto Key value
               // ENCRYPTION_PARAM1 follows its own flag, ENCRYPTED_CRYPTOKEY, rather than the
               // password flag.
               if ((attribValue != null && attribValue.length() > 0) && (encryptedCryptoKey == true)) {
                  attribValue = cryptPlug.decrypt(attribValue, CRYPTKEY);
               }
            } else if (attribName.equals("ZIP_PASSWORD")) {
               if ((attribValue != null && attribValue.length() > 0) && (encryptedPasswords == true)) {
                  attribValue = cryptPlug.decrypt(attribValue, CRYPTKEY);
               }
            } else if ("MAPNAME".equals(attribName) && "MAP_ERROR_STRING".equals(attribValue)) {
               // MAP_ERROR_STRING is stored as ERROR_STRING; the XML writers apply the same
               // replacement on save.
               attribValue = "ERROR_STRING";
            }
            attribTable.put(attribName.intern(), attribValue.intern());

         }
         return attribTable;
      }
      return null;

   }

   /**
    * Builds a group from the account's group directory, reading each .xml file as one workflow
    * through a fresh helper instance; returns null when the directory does not exist, and a file
    * that fails to load is reported and skipped.
    */
   public WorkflowGroup loadWf(String accountName, String wfGroupName) {
      BridgeGateController bgc = BridgeGateController.getInstance();
      bgc.getAdapterMap();

      String acctdir = bgc.getAccountRootDir();
      File dir = new File(acctdir + "//" + accountName + "//" + wfGroupName);
      WorkflowGroup wfGroup = null;
      if (dir.isDirectory()) {
         wfGroup = new WorkflowGroup();
         wfGroup.setAccountName(accountName);
         wfGroup.setName(wfGroupName.toLowerCase());

         try {
            dir = new File(acctdir + "//" + accountName + "//" + wfGroupName);
            // FileFilter selects the workflow files; list returns null when the directory cannot
            // be read, which leaves the group empty.
            String wfFiles[] = dir.list(new FileFilter("*.xml"));

            // A separate instance reads the files, so the account, flags and counters of this
            // instance are not changed by the load.
            WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
            wftm.setWorkflowGroup(wfGroup);

            if (wfFiles != null) {
               for (int fi = 0; fi < wfFiles.length; fi++) {
                  try {
                     File wfFile = new File(acctdir + "//" + accountName + "//" + wfGroupName + "/" + wfFiles[fi]);
                     Workflow wf = wftm.readTemplate(wfGroup, wfFile.getAbsolutePath());
                     // Workflows are keyed by lowercased name; a workflow that came back without a
                     // name throws here and is reported through the catch below.
                     wfGroup.getWorkFlowMap().put(wf.getName().toLowerCase(), wf);
                  } catch (Exception e) {
                     e.printStackTrace();
                     System.out.println("Unable to load template " + wfGroupName + "/" + wfFiles[fi]);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Unable to load template " + wfGroupName);
         }
      }
      return wfGroup;
   }

   // This method will return the workflow
   public Workflow loadWfFromWfGroup(String accountName, String wfGroupName, String workflowName) {
      // Looks for exactly one workflow file in the group directory and returns it, or null when
      // the directory or file is missing or reading fails.
      BridgeGateController bgc = BridgeGateController.getInstance();
      bgc.getAdapterMap();
      String acctdir = bgc.getAccountRootDir();
      File dir = new File(acctdir + "//" + accountName + "//" + wfGroupName);
      WorkflowGroup wfGroup = null;
      Workflow wf = null;
      if (dir.isDirectory()) {
         wfGroup = new WorkflowGroup();
         wfGroup.setAccountName(accountName);
         wfGroup.setName(wfGroupName.toLowerCase());

         try {
            dir = new File(acctdir + "//" + accountName + "//" + wfGroupName);
            String wfFiles[] = dir.list(new FileFilter("*.xml"));

            WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
            wftm.setWorkflowGroup(wfGroup);

            if (wfFiles != null) {
               for (int fi = 0; fi < wfFiles.length; fi++) {
                  String workflowFileName = workflowName + ".xml";
                  // The match is exact and case-sensitive against the listed file names, so
                  // "Orders" does not find "orders.xml".
                  if (workflowFileName.equals(wfFiles[fi])) {
                     File wfFile = new File(acctdir + "//" + accountName + "//" + wfGroupName + "/" + wfFiles[fi]);
                     wf = wftm.readTemplate(wfGroup, wfFile.getAbsolutePath());
                     return wf;
                  }

               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Unable to load template " + wfGroupName);
         }
      }
      return wf;
   }

   /**
    * Parses workflow XML passed as a String rather than a file; any failure, including a document
    * without a WORKFLOW element, is rethrown as a BridgeGateException with localized text.
    */
   public Workflow readTemplate(String templateData, WorkflowGroup wfGroup) throws BridgeGateException {

      // this version of the method reads a workflow passed as a String, unlike the File version of this method

      Workflow wf = new Workflow();
      wf.setWfGroup(wfGroup);
      // As in the file variant, the account is set before parsing for the location rewrites.
      account = wfGroup.getAccountName();
      Document doc = null;
      try {
         // With no file name, the workflow name is the NAME of the WORKFLOW element, lowercased
         // as the file variant does; createWorkflow only fills named workflows.
         doc = DOM.parseXML(templateData);
         wf.setName(((Element) doc.getElementsByTagName("WORKFLOW").item(0)).getAttribute("NAME").toLowerCase());
         // load the DOM Tree from the doc
         loadDOMTree(wf, doc, "Doc", null);
         return wf;
      } catch (Exception e) {
         e.printStackTrace();
         throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_READING_TEMPLATE") + LocalizedText.getLocalizedString("ERR_MESSAGE") + e.getMessage(), e);
      }
   }

   /**
    * Reads a workflow XML file into a new Workflow of the given group; the name comes from the
    * file name, and any failure while opening, parsing or loading is rethrown as a
    * BridgeGateException.
    */
   public Workflow readTemplate(WorkflowGroup wfGroup, String templateFileName) throws BridgeGateException {

      Workflow wf = new Workflow();
      wf.setWfGroup(wfGroup);
      account = wfGroup.getAccountName();

      // Open the template file
      try (FileInputStream fs = new FileInputStream(templateFileName)) {
         // Parse XML
         Document doc = DOM.parse(fs);
         try {
            // Derive the workflow name from the file name
            templateFileName = templateFileName.replaceAll("\\\\", "/");
            String wfname = templateFileName.substring(templateFileName.lastIndexOf("/") + 1);
            // The extension search is case-sensitive, so a name ending in ".XML" gives -1 here,
            // the substring throws, and the error is only logged.
            wfname = wfname.substring(0, wfname.lastIndexOf(".xml"));
            // Set the workflow name
            wf.setName(wfname.toLowerCase());
         } catch (Exception e) {
            // A naming failure does not stop the load, but the workflow stays unnamed, so
            // createWorkflow leaves it empty.
            System.err.println("Error parsing readTemplate.");
            System.err.println("Template fileName= " + templateFileName);
            System.err.println(e.getMessage());
            e.printStackTrace();
         }
         // load the DOM Tree from the doc
         loadDOMTree(wf, doc, "Doc", null);
      } catch (Throwable e) {
         // Throwable is caught so that parser errors as well as exceptions reach the caller as
         // BridgeGateException; the stream is closed by the try-with-resources.
         System.err.println("Error in readTemplate.");
         System.err.println("Template fileName= " + templateFileName);
         System.err.println(e.getMessage());
         e.printStackTrace();
         throw new BridgeGateException("An error has occurred reading the Workflow template. Error Message: " + e.getMessage(), e);
      }
      return wf;
   }

   /**
    * Reads the older 2.7 format, where one file holds a PARTNER header, several WORKFLOW elements
    * and their SCHEDULING, into a new WorkflowGroup; the group name and account come from PARTNER
    * during the tree walk.
    */
   public WorkflowGroup read2_7Template(String templateFile) throws Exception {

      wfGroup = new WorkflowGroup();
      String encoding =  "UTF-8";

      // The file is read as UTF-8 text and then parsed from the string, not from the byte stream.
      Document doc = DOM.parseXML(UnicodeSupport.readFromFile(templateFile,encoding).toString());

      if (doc != null) {
         // load the DOM Tree from the doc
         load2_7DOMTree(doc, "Doc", null);
      }
      // The root, name and account are set after the walk because PARTNER supplies them during it;
      // the group gets the current version number, not one read from the file.
      String root = BridgeGateController.getInstance().getAccountRootDir();

      wfGroup.setRoot(root);
      wfGroup.setName(wfGroupName);

      if (account != null) {
         account = account.toLowerCase();
      }
      wfGroup.setAccountName(account);
      wfGroup.setVersionNumber(Version.getVersion());

      return wfGroup;
   }

   /**
    * Walks a 2.7 document: SCHEDULING, PARTNER and WORKFLOW elements are handled where they are
    * found and not descended into, other elements are descended into, and nodes of any other type
    * are ignored.
    */
   private void load2_7DOMTree(Node node, String nodename, String nodeVal) throws Exception {
      int type = node.getNodeType();

      switch (type) {

         case Node.DOCUMENT_NODE:
            load2_7DOMTree(((Document) node).getDocumentElement(),
                 node.getNodeName(), node.getNodeValue());

            break;

         case Node.ELEMENT_NODE:

            if (node.getNodeName().equals("SCHEDULING")) {
               // These schedules get no default workflow name, so each SCHEDULE must name its
               // workflow through WF_NAME or COMMUNICATIONS_NAME for the lookup below.
               List<LegacySchedule> scheds = createScheduleList(node, null);
               for (LegacySchedule legacySched : scheds) {
                  Workflow wf = wfGroup.getWorkFlowMap().get(legacySched.getWfName().toLowerCase());
                  Schedule sched = legacySched.createSchedule();
                  // Only workflows already read, that is WORKFLOW elements earlier in the
                  // document, can lend their revision id to a schedule.
                  if (wf != null) {
                     sched.setRevisionId(wf.getRevisionId());
                  }
                  // Schedules are keyed by lowercased name; a later schedule with the same name
                  // replaces an earlier one.
                  wfGroup.getScheduleMap().put(sched.getName().toLowerCase(), sched);
               }
            } else if (node.getNodeName().equals("PARTNER")) {
               // PARTNER must come before WORKFLOW and SCHEDULING for them to see the account and
               // group name, since those are only read here during the walk.
               wfGroupMap = getAttribs(node);

               wfGroupName = (String) wfGroupMap.get("NAME");
               if (wfGroupName != null) {
                  wfGroupName = wfGroupName.toLowerCase();
               }

               account = (String) wfGroupMap.get("ACCOUNT");
               if (account != null) {
                  account = account.toLowerCase();
               }

            } else if (node.getNodeName().equals("WORKFLOW")) {
               Workflow workflow = new Workflow();
               // The workflow is named by its NAME attribute, since createWorkflow only fills
               // named workflows. A WORKFLOW without a NAME stays empty under the empty key.
               workflow.setName(((Element) node).getAttribute("NAME"));
               // createWorkflow only fills named workflows, and the workflow is added to the group
               // map under its lowercased name whether or not it was filled.
               createWorkflow(workflow, node);
               wfGroup.getWorkFlowMap().put(workflow.getName().toLowerCase(), workflow);
               workflow.setWfGroup(wfGroup);
            } else if (node.getNodeName().equals("COMMUNICATIONS")) {
               // do nothing at this time
            } else {
               NamedNodeMap attrs = node.getAttributes();

               if (attrs.getLength() > 0) {
                  for (int j = 0; j < attrs.getLength(); j++) {
                     Node attr = attrs.item(j);
                     String attribName = attr.getNodeName();
                     String attribValue = attr.getNodeValue();
                     if (attribName.equals("DELIMITER")) {
                        attribValue = URLDecoder.decode((attribValue != null ? attribValue : ""), "UTF-8");
                     }
                  }
               }
               // Other elements only lead to their children, so WORKFLOW, PARTNER and SCHEDULING
               // are found at any depth below elements not handled above.
               NodeList children = node.getChildNodes();

               if ((children == null) == false) {
                  int len = children.getLength();

                  for (int i = 0; i < len; i++) {
                     load2_7DOMTree(children.item(i), node.getNodeName(), node.getNodeValue());
                  }
               }
            }
            break;
      }
   }

   /**
    * Walks a workflow document into wf: SCHEDULING becomes schedules or a service, WORKFLOW is
    * passed to createWorkflow, WORKFLOW_DEFINITION sets the flags and build data before its
    * children are walked, and other elements are only descended into.
    */
   private void loadDOMTree(Workflow wf, Node node, String nodename, String nodeVal) {

      if (node != null) {
         int type = node.getNodeType();

         switch (type) {

            case Node.DOCUMENT_NODE:
               loadDOMTree(wf, ((Document) node).getDocumentElement(),
                       node.getNodeName(), node.getNodeValue());

               break;

            case Node.ELEMENT_NODE:

               if (node.getNodeName().equals("SCHEDULING")) {
                  // The account and group name are taken from the workflow's group so that the
                  // schedules built below carry them.
                  wfGroupName = wf.getWfGroup().getName();
                  account = wf.getWfGroup().getAccountName();
                  List<LegacySchedule> legacyScheds = createScheduleList(node, wf.getName());
                  List<ScheduleKey> schedKeys = null;

                  // The key list exists only when there is at least one schedule, so a workflow
                  // with an empty SCHEDULING element ends with null legacy schedules.
                  if (legacyScheds.size() > 0) {
                     schedKeys = new ArrayList<ScheduleKey>();
                  }

                  for (LegacySchedule legacySched : legacyScheds) {
                     // A real-time schedule becomes the workflow's Service instead of a group
                     // schedule; when there are several, the last one wins.
                     if (legacySched.isRealTime()) {
                        wf.setService(legacySched.createService());
                     } else {
                        Schedule sched = legacySched.createSchedule();
                        schedKeys.add(sched.getKey());
                        sched.setRevisionId(wf.getRevisionId());

                        Map<String, Schedule> schedMap = wf.getWfGroup().getScheduleMap();
                        String mapKey = sched.getName().toLowerCase();
                        // When a schedule with the same lowercased name is already in the group,
                        // the existing entry is kept, but its key is still listed for this
                        // workflow.
                        if (!schedMap.containsKey(mapKey)) {
                           schedMap.put(mapKey, sched);
                        }
                     }
                  }
                  wf.setLegacySchedules(schedKeys);
               } else if (node.getNodeName().equals("WORKFLOW")) {
                  // WORKFLOW is not descended into here; createWorkflow reads its children itself.
                  createWorkflow(wf, node);
               } else if (node.getNodeName().equals("WORKFLOW_DEFINITION")) {
                  NamedNodeMap attrs = node.getAttributes();
                  if (attrs.getLength() > 0) {
                     for (int j = 0; j < attrs.getLength(); j++) {
                        Node attr = attrs.item(j);
                        // Only the presence of these attributes counts, so
                        // ENCRYPTED_PASSWORDS="FALSE" still turns decryption on.
                        if (attr.getNodeName().equals("ENCRYPTED_PASSWORDS")) {
                           encryptedPasswords = true;
                        } else if (attr.getNodeName().equals("ENCRYPTED_CRYPTOKEY")) {
                           encryptedCryptoKey = true;
                        } else if ("BUILD".equals(attr.getNodeName())) {
                           wf.setBuildNumber(attr.getNodeValue());
                        } else if ("LAST_MODIFIED_USER".equals(attr.getNodeName())) {
                           wf.setLastModBy(attr.getNodeValue());
                        } else if ("REVISION_ID".equals(attr.getNodeName())) {
                           wf.setRevisionId(attr.getNodeValue());
                        }
                     }
                  }
                  // get the real time scheduling node
                  NodeList children = node.getChildNodes();

                  if ((children == null) == false) {
                     int len = children.getLength();

                     for (int i = 0; i < len; i++) {
                        // SERVICE children are read before the walk below reaches the other
                        // children.
                        if (children.item(i).getNodeName().equals("SERVICE")) {
                           Service svc = new Service();
                           NamedNodeMap svcAttrs = children.item(i).getAttributes();
                           for (int ii = 0; ii < svcAttrs.getLength(); ii++) {
                              if (svcAttrs.item(ii).getNodeName().equals("ENABLED")) {
                                 // Boolean.valueOf gives true only for "true" in any letter case,
                                 // so any other ENABLED text disables the service.
                                 svc.setEnabled(Boolean.valueOf(svcAttrs.item(ii).getFirstChild().getNodeValue()));
                              } else if (svcAttrs.item(ii).getNodeName().equals("NAME")) {
                                 svc.setName(svcAttrs.item(ii).getFirstChild().getNodeValue());
                              } else if (svcAttrs.item(ii).getNodeName().equals("DESCRIPTION")) {
                                 svc.setDescription(svcAttrs.item(ii).getFirstChild().getNodeValue());
                              }
                              // The service is applied after its last attribute is read and only
                              // when the workflow has service get-data; getTemplateXML writes
                              // SERVICE after WORKFLOW, so in files it writes the items already
                              // exist by then, and a SERVICE without attributes is never applied.
                              if (ii == svcAttrs.getLength() - 1) {
                                 if (wf.hasServiceGetData()) {
                                    wf.setService(svc);
                                 }
                              }
                           }
                        }
                        // Every child, SERVICE included, is walked again, which is how the
                        // WORKFLOW and SCHEDULING children get loaded.
                        loadDOMTree(wf, children.item(i), node.getNodeName(), node.getNodeValue());
                     }
                  }
               // End of SERVICE scheduling node
               } else {

                  NamedNodeMap attrs = node.getAttributes();
                  if (attrs.getLength() > 0) {
                     for (int j = 0; j < attrs.getLength(); j++) {
                        Node attr = attrs.item(j);
                        String attribName = attr.getNodeName();
                        String attribValue = attr.getNodeValue();

                        if (attribName.equals("DELIMITER")) {
                           try {
                              attribValue = URLDecoder.decode((attribValue != null ? attribValue : ""), "UTF-8");
                           } catch (Exception e) {
                              Log.debug(getClass(), "Exception decoding delimiter.");
                              e.printStackTrace();
                           }
                        }

                     }
                  }
                  // Other elements are descended into, so a SCHEDULING or WORKFLOW nested in an
                  // unrecognised wrapper is still found.
                  NodeList children = node.getChildNodes();

                  if ((children == null) == false) {
                     int len = children.getLength();

                     for (int i = 0; i < len; i++) {
                        loadDOMTree(wf, children.item(i), node.getNodeName(), node.getNodeValue());
                     }
                  }
               }
               break;
         }
      }
   }

   /**
    * Writes a map of String values onto an element for saving: null or empty values are left out,
    * the listed text keys are URL-encoded, password-type keys are encrypted, and
    * ENCODING=DEFAULT_ENCODING is dropped; a non-String value throws ClassCastException.
    */
   public void addAttributes(Element element, HashMap attributes) {

      Set ks = attributes.keySet();

      for (Iterator i = ks.iterator(); i.hasNext();) {
         String key = (String) i.next();
         String value = (String) attributes.get(key);
         if (value != null && value.length() > 0) {
            // This key list should match the one getAttribs decodes on load, since a value encoded
            // on save but not decoded on load, or the reverse, changes on each round trip.
            if (key.equals("DELIMITER") || key.equals("VALUE") || key.equals("CONNECTIONSTRING") || key.equals("POST_FTP_SCRIPT") || key.equals("PRE_FTP_SCRIPT") || key.equals("SSH_SCRIPT") || key.equals("SUBSTRING") || key.equals("VALUE") || key.equals("FILLCHAR") || key.equals("START_VALUE") || key.equals("SUB") || key.equals("REPLACE") ||
                 key.equals("MASK") || key.equals("PATTERN") || key.equals("RANGE_VALUES") || key.equals("BY_PASS_VALIDATION_ALLOW_VALUES") || key.equals("SHOULD_ALLOW_BY_PASS") || key.equals("FIELD_NAMES")||
                 key.equals("BODY")||
                 key.equals("APP_DEFINED_HEADER_FIELDS") ||
                 key.equals("SYNC_GET_DATA_EOD_TERMINATOR") ||
                 key.equals("HTTP_CUSTOM_HEADER_FIELDS") ||
                 key.equals("EOD_TERMINATOR")) {
               try {
                  value = URLEncoder.encode((value != null ? value : ""), "UTF-8");
               } catch (Exception e) {
                  Log.debug(getClass(), "Exception decoding " + key + ": " + value);
                  e.printStackTrace();
               }
            } else if (key.equals("AZURE_ACCOUNT_KEY") ||
                       key.equals("PASSWORD") || key.equals("ENCRYPTION_PARAM1") || key.equals("ZIP_PASSWORD") || key.equals("KEYSTORE_PWD") || key.equals("PRIVATE_KEY_PWD")) {
               // Password-type values are always encrypted on save, and the writers always mark
               // the file ENCRYPTED_PASSWORDS and ENCRYPTED_CRYPTOKEY, so a reload decrypts them
               // again.
               if (value != null && value.length() > 0) {
                  value = cryptPlug.encrypt(value, CRYPTKEY);
               }
            } else if ("MAPNAME".equals(key) && "MAP_ERROR_STRING".equals(value)) {
               value = "ERROR_STRING";
            } else if ("ENCODING".equals(key) && "DEFAULT_ENCODING".equals(value)) { // do not save this value
               // The continue skips setAttribute, so the default encoding is never written and a
               // reload falls back to whatever the reader assumes without ENCODING.
               continue;
            }
            element.setAttribute(key, value);
         }
      }
   }

   /**
    * Writes each condition as a CONDITION element under parentElement and then recurses into its
    * children, mirroring createConditions on load.
    */
   private void saveConditions(Document doc, Element parentElement, ArrayList conditionList, Condition parentCondition) throws Exception {

      Iterator itr = conditionList.iterator();
      while (itr.hasNext()) {
         Condition childCond = (Condition) itr.next();
         Element childElement = doc.createElement("CONDITION");
         childElement.setAttribute("NAME", childCond.getName());
         childElement.setAttribute("COMPARE", childCond.getCompare());
         childElement.setAttribute("RECORD_TYPE", childCond.getRecordType());
         childElement.setAttribute("RECORD_TYPE2", childCond.getRecordType2());
         childElement.setAttribute("MAPNAME", childCond.getMapName());
         childElement.setAttribute("MAPNAME2", childCond.getMapName2());
         childElement.setAttribute("MAP_REPETITION_INDEX", childCond.getMapRepetitionIndex());
         if (childCond.isMapping2Hex()) {
            childElement.setAttribute("MAP2_HEX", Boolean.toString(childCond.isMapping2Hex()).toUpperCase());
         }
         if (childCond.getParentString() != null && !"NONE".equals(childCond.getParentString())) {
            childElement.setAttribute("PARENT", (childCond.getParentString() != null ? URLEncoder.encode(childCond.getParentString(), "UTF-8") : null));
         }
         // OPERATOR comes from the parent's child operator, so top-level conditions, which are
         // saved with a null parent, carry no OPERATOR.
         if (parentCondition != null && parentCondition.getChildOperator() != null) {
            childElement.setAttribute("OPERATOR", parentCondition.getChildOperator());
         }

         // if the childCond contains a child condition, set the CHILDOPERATOR.
         if (childCond.getChildOperator() != null && childCond.getConditionList().size() > 0) {
            // CHILDOPERATOR is written only for conditions that have children, since only they use
            // it.
            childElement.setAttribute("CHILDOPERATOR", childCond.getChildOperator());
         }

         // VALUE, PARENT and BIT_MAP are URL-encoded here because getAttribs decodes those keys on
         // load.
         childElement.setAttribute("VALUE", (childCond.getCompareValue() != null ? URLEncoder.encode(childCond.getCompareValue(), "UTF-8") : null));
         childElement.setAttribute("WF_ITEM_1", childCond.getWfItemName1());
         childElement.setAttribute("WF_ITEM_2", childCond.getWfItemName2());
         childElement.setAttribute("OUTBOUND_1", childCond.getOutboundName1());
         childElement.setAttribute("OUTBOUND_2", childCond.getOutboundName2());
         childElement.setAttribute("WF_ITEM_ID_2", childCond.getWfItemId2());
         childElement.setAttribute("WF_ITEM_ID_1", childCond.getWfItemId1());

         childElement.setAttribute("WF_ITEM_DEPENDENCY_TIMEOUT", "" + childCond.getWfitemDependTimeout());
         childElement.setAttribute("INBOUND_PATTERN", childCond.getInboundDatePattern());
         childElement.setAttribute("INBOUND_PATTERN_2", childCond.getInboundDatePattern2());
         childElement.setAttribute("PATTERN", childCond.getPattern());
         childElement.setAttribute("CALL_WORKFLOW_ACCOUNT_ONE", childCond.getCalledWorkFlowAccountNameOne());
         childElement.setAttribute("CALL_WORKFLOW_GROUP_ONE", childCond.getCalledWorkFlowGroupOne());
         childElement.setAttribute("CALL_WORKFLOW_NAME_ONE", childCond.getCalledWorkFlowOne());
         childElement.setAttribute("CALL_WORKFLOW_ACCOUNT_TWO", childCond.getCalledWorkFlowAccountNameTwo());
         childElement.setAttribute("CALL_WORKFLOW_GROUP_TWO", childCond.getCalledWorkFlowGroupTwo());
         childElement.setAttribute("CALL_WORKFLOW_NAME_TWO", childCond.getCalledWorkFlowTwo());

         childElement.setAttribute("COMPARE_ACTION_TRIM", childCond.getCompareActionTrim() ? "TRUE" : "FALSE");
         childElement.setAttribute("COMPARE_ACTION_IGNORECASE", childCond.getCompareActionIgnoreCase() ? "TRUE" : "FALSE");
         childElement.setAttribute("COMPARE_ACTION_NOT", childCond.getCompareActionNot() ? "TRUE" : "FALSE");
         childElement.setAttribute("BIT_MAP", (childCond.getBitMap() != null ? URLEncoder.encode(childCond.getBitMap(), "UTF-8") : null));
         // configure the basic group
         createAttribute(childElement, "BASIC_GROUP", (String) childCond.getAttributeMap().get("BASIC_GROUP"));

         // The element is attached before its children are written, and the recursion passes
         // childCond as the parent so grandchildren get its child operator.
         parentElement.appendChild(childElement);
         saveConditions(doc, childElement, childCond.getConditionList(), childCond);
      }
   }

   /**
    * Builds a JSON array member, starting with a comma, with one object per condition, nesting
    * child conditions under their own CONDITION key the same way; the fields mirror
    * saveConditions.
    */
   private String getConditionsJSON(ArrayList conditionList, Condition parentCondition) throws Exception {
      StringBuilder json = new StringBuilder();
      json.append(", \"CONDITION\":[");

      boolean firstTime = true;
      Iterator itr = conditionList.iterator();
      while (itr.hasNext()) {

         if (!firstTime) {
            json.append(",");
         }
         firstTime = false;
         json.append("{");
         Condition childCond = (Condition) itr.next();

         json.append(jsonName("NAME", childCond.getName(), true));
         json.append(jsonName("COMPARE", childCond.getCompare(), true));
         json.append(jsonName("RECORD_TYPE", childCond.getRecordType(), true));
         json.append(jsonName("RECORD_TYPE2", childCond.getRecordType2(), true));
         json.append(jsonName("MAPNAME", childCond.getMapName(), true));
         json.append(jsonName("MAPNAME2", childCond.getMapName2(), true));
         json.append(jsonName("MAP_REPETITION_INDEX", childCond.getMapRepetitionIndex(), true));

         if (childCond.isMapping2Hex()) {
            json.append(jsonName("MAP2_HEX", Boolean.toString(childCond.isMapping2Hex()).toUpperCase(), true));
         }
         if (childCond.getParentString() != null && !"NONE".equals(childCond.getParentString())) {
            json.append(jsonName("PARENT", (childCond.getParentString() != null ? URLEncoder.encode(childCond.getParentString(), "UTF-8") : null), true));
         }
         // Child condition operator is set by the parent
         if (parentCondition != null && parentCondition.getChildOperator() != null) {
            json.append(jsonName("OPERATOR", parentCondition.getChildOperator(), true));
         }
         if (childCond.getChildOperator() != null && childCond.getConditionList().size() > 0) {
            json.append(jsonName("CHILDOPERATOR", childCond.getChildOperator(), true));
         }

         json.append(jsonName("VALUE", (childCond.getCompareValue() != null ? URLEncoder.encode(childCond.getCompareValue(), "UTF-8") : null), true));
         json.append(jsonName("WF_ITEM_1", childCond.getWfItemName1(), true));
         json.append(jsonName("WF_ITEM_2", childCond.getWfItemName2(), true));
         json.append(jsonName("OUTBOUND_1", childCond.getOutboundName1(), true));
         json.append(jsonName("OUTBOUND_2", childCond.getOutboundName2(), true));
         json.append(jsonName("WF_ITEM_ID_2", childCond.getWfItemId2(), true));
         json.append(jsonName("WF_ITEM_ID_1", childCond.getWfItemId1(), true));
         json.append(jsonName("WF_ITEM_DEPENDENCY_TIMEOUT", "" + childCond.getWfitemDependTimeout(), true));

         json.append(jsonName("INBOUND_PATTERN", childCond.getInboundDatePattern(), true));
         json.append(jsonName("INBOUND_PATTERN_2", childCond.getInboundDatePattern2(), true));
         json.append(jsonName("PATTERN", childCond.getPattern(), true));
         json.append(jsonName("CALL_WORKFLOW_ACCOUNT_ONE", childCond.getCalledWorkFlowAccountNameOne(), true));
         json.append(jsonName("CALL_WORKFLOW_GROUP_ONE", childCond.getCalledWorkFlowGroupOne(), true));
         json.append(jsonName("CALL_WORKFLOW_NAME_ONE", childCond.getCalledWorkFlowOne(), true));
         json.append(jsonName("CALL_WORKFLOW_ACCOUNT_TWO", childCond.getCalledWorkFlowAccountNameTwo(), true));
         json.append(jsonName("CALL_WORKFLOW_GROUP_TWO", childCond.getCalledWorkFlowGroupTwo(), true));
         json.append(jsonName("CALL_WORKFLOW_NAME_TWO", childCond.getCalledWorkFlowTwo(), true));

         json.append(jsonName("COMPARE_ACTION_TRIM", childCond.getCompareActionTrim() ? "TRUE" : "FALSE", true));
         json.append(jsonName("COMPARE_ACTION_IGNORECASE", childCond.getCompareActionIgnoreCase() ? "TRUE" : "FALSE", true));
         json.append(jsonName("COMPARE_ACTION_NOT", childCond.getCompareActionNot() ? "TRUE" : "FALSE", true));
         // BIT_MAP is written with false, and the members after it, BASIC_GROUP and the nested
         // CONDITION array, each start with their own comma.
         json.append(jsonName("BIT_MAP", (childCond.getBitMap() != null ? URLEncoder.encode(childCond.getBitMap(), "UTF-8") : null), false));
         // configure the basic group
         if (childCond.getAttributeMap().get("BASIC_GROUP") != null) {
            // BASIC_GROUP is copied into the JSON without escaping.
            json.append(",\"BASIC_GROUP\":\"" + (String) childCond.getAttributeMap().get("BASIC_GROUP")+ "\"");
         }

         if (childCond.getConditionList().size() > 0) {
            json.append(getConditionsJSON(childCond.getConditionList(), childCond));
         }
         json.append("}");
      }
      return json.toString() + "]";
   }

   /**
    * Builds the CONDITIONAL_TEMPLATE JSON array for a Translate item: one object per template with
    * its fields, then an OUTBOUND_CONDITION array whose entries carry their own CONDITION trees.
    */
   public String getConditionalTemplatesJSON(ArrayList condTempList) throws Exception {

      StringBuilder json = new StringBuilder();
      json.append(", \"CONDITIONAL_TEMPLATE\":[");

      boolean firstTime = true;
      Iterator conItr = condTempList.iterator();
      while (conItr.hasNext()) {

         addComma(json);
         json.append("{");
         ConditionalTemplate conTemp = (ConditionalTemplate) conItr.next();
         json.append(jsonName("NAME", conTemp.getName(), true));
         json.append(jsonName("COMPARE", conTemp.getCompare(), true));
         json.append(jsonName("LEVEL", conTemp.getLevel(), true));
         json.append(jsonName("VALUE", (conTemp.getCompareValue() != null ? URLEncoder.encode(conTemp.getCompareValue(), "UTF-8") : null), true));
         json.append(jsonName("FIELDNUM", "" + conTemp.getFieldNum(), true));
         if (conTemp.getFieldOutlineLevel() != null) {
            json.append(jsonName("FIELD_OUTLINE_LEVEL", "" + conTemp.getFieldOutlineLevel(), true));
         }
         // BEGIN and END appear only when at least one of them is positive; the XML writer uses
         // the same rule.
         if ((conTemp.getBegin() > 0 | conTemp.getEnd() > 0)) {
            json.append(jsonName("BEGIN", "" + conTemp.getBegin(), true));
            json.append(jsonName("END", "" + conTemp.getEnd(), true));
         }
         json.append(jsonName("TEMPLATE", conTemp.getTemplateName(), true));
         json.append(jsonName("TEMPLATE_LOCATION", conTemp.getTemplateLocation(), true));
         json.append(jsonName("RECORD_NUMBER", "" + conTemp.getRecordNumber(), true));
         // The validation and stop flags appear only when true, so a missing key in the JSON means
         // false.
         if (conTemp.isValidateData()) {
            json.append(jsonName("VALIDATE_DATA", "" + conTemp.isValidateData(), true));
         }
         if (conTemp.isIgnoreInboundMappingError()) {
            json.append(jsonName("IGNORE_INBOUND_DATA_MAPPING_ERROR", "" + conTemp.isIgnoreInboundMappingError(), true));
         }
         if (conTemp.isStopTranslatingOnError()) {
            json.append(jsonName("STOP_ON_FAILED_INBOUND", "" + conTemp.isStopTranslatingOnError(), true));
         }
         if (conTemp.isElementValidateData()) {
            json.append(jsonName("ELEMENT_VALIDATE_DATA", "" + conTemp.isElementValidateData(), true));
         }
         if (conTemp.isSegmentValidateData()) {
            json.append(jsonName("SEGMENT_VALIDATE_DATA", "" + conTemp.isSegmentValidateData(), true));
         }
         if (conTemp.isTransactionSetValidateData()) {
            json.append(jsonName("TRANSACTIONSET_VALIDATE_DATA", "" + conTemp.isTransactionSetValidateData(), true));
         }
         if (conTemp.isFunctionalGroupValidateData()) {
            json.append(jsonName("FUNCTIONAL_GROUP_VALIDATE_DATA", "" + conTemp.isFunctionalGroupValidateData(), true));
         }

         //-------------------
         json.append(jsonName("DELIMITER", (conTemp.getDelimiter() != null ? URLEncoder.encode(conTemp.getDelimiter(), "UTF-8") : null), true));
         json.append(jsonName("LINEDELIMITER", (conTemp.getLineDelimiter() != null ? URLEncoder.encode(conTemp.getLineDelimiter(), "UTF-8") : null), true));
         json.append(jsonName("DEFAULT", conTemp.isDefault() ? "TRUE" : "FALSE", true));
         json.append(jsonName("DATA_TYPE", conTemp.getDataType(), true));
         json.append(jsonName("SUBSTRING", (conTemp.getSubstring() != null ? URLEncoder.encode(conTemp.getSubstring(), "UTF-8") : null), true));
         json.append(jsonName("RECORD_TYPE", conTemp.getRecordType(), true));
         json.append(jsonName("ELEMENT_NAME", conTemp.getElementName(), true));
         json.append(jsonName("RECORD_TYPE2", conTemp.getRecordType2(), true));
         json.append(jsonName("MAPNAME", conTemp.getMapName(), true));
         json.append(jsonName("MAPNAME2", conTemp.getMapName2(), true));
         json.append(jsonName("MAP_REPETITION_INDEX", conTemp.getMapRepetitionIndex(), true));
         json.append(jsonName("OPERATOR", conTemp.getOperator(), true));
         json.append(jsonName("VALUE", (conTemp.getCompareValue() != null ? URLEncoder.encode(conTemp.getCompareValue(), "UTF-8") : null), true));
         json.append(jsonName("WF_ITEM_1", conTemp.getWfItemName1(), true));
         json.append(jsonName("WF_ITEM_2", conTemp.getWfItemName2(), true));
         json.append(jsonName("OUTBOUND_1", conTemp.getOutboundName1(), true));
         json.append(jsonName("OUTBOUND_2", conTemp.getOutboundName2(), true));
         json.append(jsonName("WF_ITEM_ID_2", conTemp.getWfItemId2(), true));
         json.append(jsonName("WF_ITEM_ID_1", conTemp.getWfItemId1(), true));
         json.append(jsonName("WF_ITEM_DEPENDENCY_TIMEOUT", "" + conTemp.getWfitemDependTimeout(), true));
         json.append(jsonName("INBOUND_PATTERN", conTemp.getInboundDatePattern(), true));
         json.append(jsonName("INBOUND_PATTERN_2", conTemp.getInboundDatePattern2(), true));
         json.append(jsonName("PATTERN", conTemp.getPattern(), true));
         json.append(jsonName("CALL_WORKFLOW_ACCOUNT_ONE", conTemp.getCalledWorkFlowAccountNameOne(), true));
         json.append(jsonName("CALL_WORKFLOW_ACCOUNT_TWO", conTemp.getCalledWorkFlowAccountNameTwo(), true));
         json.append(jsonName("CALL_WORKFLOW_GROUP_ONE", conTemp.getCalledWorkFlowGroupOne(), true));
         json.append(jsonName("CALL_WORKFLOW_GROUP_TWO", conTemp.getCalledWorkFlowGroupTwo(), true));
         json.append(jsonName("CALL_WORKFLOW_NAME_ONE", conTemp.getCalledWorkFlowOne(), true));
         json.append(jsonName("CALL_WORKFLOW_NAME_TWO", conTemp.getCalledWorkFlowTwo(), true));
         json.append(jsonName("COMPARE_ACTION_TRIM", conTemp.getCompareActionTrim() ? "TRUE" : "FALSE", true));
         json.append(jsonName("COMPARE_ACTION_IGNORECASE", conTemp.getCompareActionIgnoreCase() ? "TRUE" : "FALSE", true));
         json.append(jsonName("COMPARE_ACTION_NOT", conTemp.getCompareActionNot() ? "TRUE" : "FALSE", true));

         if (conTemp.getBitMap() != null && conTemp.getBitMap().length() > 0) {
            json.append(jsonName("BIT_MAP", conTemp.getBitMap(), true));
         }
         //-------------------

         json.append(" \"OUTBOUND_CONDITION\":[");
         // Outbound conditions are joined with commas between entries; each ends with TEMPLATE and
         // then its condition array.
         boolean firstTimeC = true;
         Iterator ocItr = conTemp.getOutboundConditions().iterator();
         while (ocItr.hasNext()) {
            if (!firstTimeC) {
               json.append(",");
            }
            firstTimeC = false;

            json.append("{");
            OutboundCondition oc = (OutboundCondition) ocItr.next();

            json.append(jsonName("NAME", oc.getName(), true));
            json.append(jsonName("OUTBOUND_ID", oc.getOutboundId(), true));
            json.append(jsonName("OUTBOUND_NAME", oc.getOutboundName(), true));
            json.append(jsonName("TEMPLATE_LOCATION", oc.getTemplateLocation(), true));
            if (oc.isValidateData()) {
               json.append(jsonName("VALIDATE_DATA", oc.isValidateData() ? "TRUE" : "FALSE", true));
            }
            if (oc.isElementValidateData()) {
               json.append(jsonName("ELEMENT_VALIDATE_DATA", oc.isElementValidateData() ? "TRUE" : "FALSE", true));
            }
            if (oc.isSegmentValidateData()) {
               json.append(jsonName("SEGMENT_VALIDATE_DATA", oc.isSegmentValidateData() ? "TRUE" : "FALSE", true));
            }
            if (oc.isTransactionSetValidateData()) {
               json.append(jsonName("TRANSACTIONSET_VALIDATE_DATA", oc.isTransactionSetValidateData() ? "TRUE" : "FALSE", true));
            }
            if (oc.isFunctionalGroupValidateData()) {
               json.append(jsonName("FUNCTIONAL_GROUP_VALIDATE_DATA", oc.isFunctionalGroupValidateData() ? "TRUE" : "FALSE", true));
            }

            if (oc.isStopTranslatingOnError()) {
               json.append(jsonName("STOP_ON_FAILED_OUTBOUND", oc.isStopTranslatingOnError() ? "TRUE" : "FALSE", true));
            }
            if (oc.getBitMap() != null) {
               json.append(jsonName("BIT_MAP", URLEncoder.encode(oc.getBitMap(), "UTF-8"), true));
            }

            json.append(jsonName("TEMPLATE", oc.getTemplate(), false));

            // Conditions of an outbound condition are written with a null parent, so the top level
            // carries no OPERATOR, as in the XML.
            json.append(getConditionsJSON(oc.getConditionList(), null));
            json.append("}");
         }
         json.append("]}");
      }
      json.append("]");
      return json.toString();
   }

   /**
    * Writes each conditional template as a CONDITIONAL_TEMPLATE element with its fields and
    * OUTBOUND_CONDITION children, each with its CONDITION tree; createWfItem reads the same layout
    * back.
    */
   public void saveConditionalTemplates(Document doc, ArrayList condTempList, Element parentElement) throws Exception {
      Iterator conItr = condTempList.iterator();
      while (conItr.hasNext()) {
         ConditionalTemplate conTemp = (ConditionalTemplate) conItr.next();
         Element conElement = doc.createElement("CONDITIONAL_TEMPLATE");
         createAttribute(conElement, "NAME", conTemp.getName());
         createAttribute(conElement, "COMPARE", conTemp.getCompare());
         createAttribute(conElement, "LEVEL", conTemp.getLevel());
         createAttribute(conElement, "VALUE", (conTemp.getCompareValue() != null ? URLEncoder.encode(conTemp.getCompareValue(), "UTF-8") : null));
         createAttribute(conElement, "FIELDNUM", "" + conTemp.getFieldNum());

         createAttribute(conElement, "FIELD_OUTLINE_LEVEL", "" + conTemp.getFieldOutlineLevel());

         if (conTemp.getBegin() > 0 || conTemp.getEnd() > 0) {
            createAttribute(conElement, "BEGIN", "" + conTemp.getBegin());
            createAttribute(conElement, "END", "" + conTemp.getEnd());
         }
         createAttribute(conElement, "TEMPLATE", conTemp.getTemplateName());
         createAttribute(conElement, "TEMPLATE_LOCATION", conTemp.getTemplateLocation());

         createAttribute(conElement, "RECORD_NUMBER", "" + conTemp.getRecordNumber());

         // VALIDATE_DATA is always written, while the flags below are written only when true.
         createAttribute(conElement, "VALIDATE_DATA", "" + conTemp.isValidateData());

         if (conTemp.isIgnoreInboundMappingError()) {
            createAttribute(conElement, "IGNORE_INBOUND_DATA_MAPPING_ERROR", "" + conTemp.isIgnoreInboundMappingError());
         }
         if (conTemp.isStopTranslatingOnError()) {
            createAttribute(conElement, "STOP_ON_FAILED_INBOUND", "" + conTemp.isStopTranslatingOnError());
         }
         if (conTemp.isElementValidateData()) {
            createAttribute(conElement, "ELEMENT_VALIDATE_DATA", "" + conTemp.isElementValidateData());
         }
         if (conTemp.isSegmentValidateData()) {
            createAttribute(conElement, "SEGMENT_VALIDATE_DATA", "" + conTemp.isSegmentValidateData());
         }
         if (conTemp.isTransactionSetValidateData()) {
            createAttribute(conElement, "TRANSACTIONSET_VALIDATE_DATA", "" + conTemp.isTransactionSetValidateData());
         }
         if (conTemp.isFunctionalGroupValidateData()) {
            createAttribute(conElement, "FUNCTIONAL_GROUP_VALIDATE_DATA", "" + conTemp.isFunctionalGroupValidateData());
         }


         createAttribute(conElement, "DELIMITER", (conTemp.getDelimiter() != null ? URLEncoder.encode(conTemp.getDelimiter(), "UTF-8") : null));
         createAttribute(conElement, "LINEDELIMITER", (conTemp.getLineDelimiter() != null ? URLEncoder.encode(conTemp.getLineDelimiter(), "UTF-8") : null));
         createAttribute(conElement, "DEFAULT", (conTemp.isDefault() ? "TRUE" : "FALSE"));
         createAttribute(conElement, "DATA_TYPE", conTemp.getDataType());
         createAttribute(conElement, "SUBSTRING", (conTemp.getSubstring() != null ? URLEncoder.encode(conTemp.getSubstring(), "UTF-8") : null));


         createAttribute(conElement, "RECORD_TYPE", (conTemp.getRecordType()));
         createAttribute(conElement, "ELEMENT_NAME", (conTemp.getElementName()));
         createAttribute(conElement, "RECORD_TYPE2", (conTemp.getRecordType2()));
         createAttribute(conElement, "MAPNAME", (conTemp.getMapName()));
         createAttribute(conElement, "MAPNAME2", (conTemp.getMapName2()));
         createAttribute(conElement, "MAP_REPETITION_INDEX", (conTemp.getMapRepetitionIndex()));
         createAttribute(conElement, "OPERATOR", (conTemp.getOperator()));
         createAttribute(conElement, "VALUE", (conTemp.getCompareValue() != null ? URLEncoder.encode(conTemp.getCompareValue(), "UTF-8") : null));
         createAttribute(conElement, "WF_ITEM_1", (conTemp.getWfItemName1()));
         createAttribute(conElement, "WF_ITEM_2", (conTemp.getWfItemName2()));
         createAttribute(conElement, "OUTBOUND_1", (conTemp.getOutboundName1()));
         createAttribute(conElement, "OUTBOUND_2", (conTemp.getOutboundName2()));
         createAttribute(conElement, "WF_ITEM_ID_2", (conTemp.getWfItemId2()));
         createAttribute(conElement, "WF_ITEM_ID_1", (conTemp.getWfItemId1()));
         createAttribute(conElement, "WF_ITEM_DEPENDENCY_TIMEOUT", "" + conTemp.getWfitemDependTimeout());
         createAttribute(conElement, "INBOUND_PATTERN", (conTemp.getInboundDatePattern()));
         createAttribute(conElement, "INBOUND_PATTERN_2", (conTemp.getInboundDatePattern2()));

         createAttribute(conElement, "PATTERN", (conTemp.getPattern()));
         createAttribute(conElement, "CALL_WORKFLOW_ACCOUNT_ONE", conTemp.getCalledWorkFlowAccountNameOne());
         createAttribute(conElement, "CALL_WORKFLOW_ACCOUNT_TWO", conTemp.getCalledWorkFlowAccountNameTwo());
         createAttribute(conElement, "CALL_WORKFLOW_GROUP_ONE", conTemp.getCalledWorkFlowGroupOne());
         createAttribute(conElement, "CALL_WORKFLOW_GROUP_TWO", conTemp.getCalledWorkFlowGroupTwo());
         createAttribute(conElement, "CALL_WORKFLOW_NAME_ONE", conTemp.getCalledWorkFlowOne());
         createAttribute(conElement, "CALL_WORKFLOW_NAME_TWO", conTemp.getCalledWorkFlowTwo());
         createAttribute(conElement, "COMPARE_ACTION_TRIM", conTemp.getCompareActionTrim() ? "TRUE" : "FALSE");
         createAttribute(conElement, "COMPARE_ACTION_IGNORECASE", conTemp.getCompareActionIgnoreCase() ? "TRUE" : "FALSE");
         createAttribute(conElement, "COMPARE_ACTION_NOT", conTemp.getCompareActionNot() ? "TRUE" : "FALSE");
         createAttribute(conElement, "BIT_MAP", conTemp.getBitMap());


         Iterator ocItr = conTemp.getOutboundConditions().iterator();
         while (ocItr.hasNext()) {
            OutboundCondition oc = (OutboundCondition) ocItr.next();
            Element outCondElement = doc.createElement("OUTBOUND_CONDITION");
            createAttribute(outCondElement, "NAME", oc.getName());
            createAttribute(outCondElement, "OUTBOUND_ID", oc.getOutboundId());
            createAttribute(outCondElement, "OUTBOUND_NAME", oc.getOutboundName());
            createAttribute(outCondElement, "TEMPLATE_LOCATION", oc.getTemplateLocation());
            createAttribute(outCondElement, "TEMPLATE", oc.getTemplate());
            // These six flags are always written as TRUE or FALSE, unlike the JSON view, which
            // lists only the true ones.
            outCondElement.setAttribute("VALIDATE_DATA", (oc.isValidateData() ? "TRUE" : "FALSE"));
            outCondElement.setAttribute("ELEMENT_VALIDATE_DATA", (oc.isElementValidateData() ? "TRUE" : "FALSE"));
            outCondElement.setAttribute("SEGMENT_VALIDATE_DATA", (oc.isSegmentValidateData() ? "TRUE" : "FALSE"));
            outCondElement.setAttribute("TRANSACTIONSET_VALIDATE_DATA", (oc.isTransactionSetValidateData() ? "TRUE" : "FALSE"));
            outCondElement.setAttribute("FUNCTIONAL_GROUP_VALIDATE_DATA", (oc.isFunctionalGroupValidateData() ? "TRUE" : "FALSE"));
            outCondElement.setAttribute("STOP_ON_FAILED_OUTBOUND", (oc.isStopTranslatingOnError() ? "TRUE" : "FALSE"));

            if (oc.getBitMap() != null && oc.getBitMap().length() > 0) {
               createAttribute(outCondElement, "BIT_MAP", URLEncoder.encode(oc.getBitMap(), "UTF-8"));
            }
            // The outbound condition's conditions are saved with a null parent, matching how
            // getConditionsFromNode reads them back.
            saveConditions(doc, outCondElement, oc.getConditionList(), null);

            conElement.appendChild(outCondElement);
         }
         parentElement.appendChild(conElement);
      }
   }

   /**
    * Skips null values but writes empty strings, unlike addAttributes, which leaves both out.
    */
   public void createAttribute(Element element, String attribName, String value) {
      if (value != null) {
         element.setAttribute(attribName, value);
      }
   }

   public void setAccount(String acc) {
      account = acc;
   }

   /**
    * Saves to disk by default; the result is the XML text, or "ERROR" when anything fails.
    */
   public String saveWorkflow(WorkflowGroup wfGroup, Workflow wf) {
      return saveWorkflow(wfGroup, wf, true);
   }

   /**
    * Any Throwable from the save is turned into the string "ERROR"; callers that need the
    * exception use saveWorkflowEx.
    */
   public String saveWorkflow(WorkflowGroup wfGroup, Workflow wf, boolean doSave) {
      try {
         return saveWorkflowEx(wfGroup, wf, null, doSave);
      } catch (Throwable e) {
         return "ERROR";
      }
   }

   /**
    * Builds the XML for the workflow and, when doSave is set, writes it to
    * root/account/group/name.xml as UTF-8, optionally inside the given transaction, and then
    * updates its revision id; the XML text is returned either way.
    */
   public String saveWorkflowEx(WorkflowGroup wfGroup, Workflow wf, com.norsalor.bridgegate.atomic.Transaction trx, boolean doSave) throws IOException, InconsistentStateException, TransactionException {
      String workflowName = wfGroup.getAccountName() + File.separator + wfGroup.getName() + File.separator + wf.getName() + ".xml";
      String physicalFileName = BridgeGateController.getInstance().getAccountRootDir() + File.separator + workflowName;
      File outFile = new File(physicalFileName);
      String xmlStr = getTemplateXML(wfGroup, wf);

      if(doSave) {
         UnicodeSupport.outToFile(outFile, xmlStr, "UTF8", trx);
         // Legacy schedule keys are cleared after the write because the written XML carries no
         // SCHEDULING element.
         wf.setLegacySchedules(null);

         // The revision key always uses forward slashes; for example "acct\\grp\\wf.xml" gives
         // "/bridgegate/acct/grp/wf.xml".
         workflowName = workflowName.replaceAll("\\\\", "\\/");
         TemplateRevisionUtil.updateRevisionId(new File(physicalFileName), "/bridgegate/" + workflowName);
      }
      return xmlStr;
   }

   /**
    * Reports whether the path exists, with false when the check throws.
    */
   public static boolean fileExists(String path) {
      try {
         File file = new File(path);
         return (file.exists());
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Checks for name.xml in the group directory; when the check throws, the name is reported as
    * existing.
    */
   public static boolean doesWorkflowFileNameExist(WorkflowGroup wfGroup, String name) {
      try {
         File f = new File(BridgeGateController.getInstance().getAccountRootDir() +
                 File.separator + wfGroup.getAccountName() +
                 File.separator + wfGroup.getName() +
                 File.separator + name + ".xml");
         return f.exists();
      } catch (Exception e) {
         return true;
      }
   }

   /**
    * Renames a workflow by writing it under the new name and deleting the old file; returns null
    * on success, a localized message when the old file cannot be deleted, or the exception message
    * when the write fails.
    */
   public String renameWorkflow(WorkflowGroup wfGroup, Workflow wf, String newName) {
      String oldName = bgc.getAccountRootDir() + File.separator + wfGroup.getAccountName() + File.separator + wfGroup.getName() + File.separator + wf.getName() + ".xml";

      try {
         // The workflow is removed from the map and renamed before the write, so after a failed
         // write it keeps the new name and is missing from the map.
         wfGroup.getWorkFlowMap().remove(wf.getName());
         wf.setName(newName);

         String xmlStr = getTemplateXML(wfGroup, wf);
         String encoding = "UTF-8";

         StringBuffer sb = new StringBuffer(xmlStr);
         UnicodeSupport.outToFile(bgc.getAccountRootDir() + File.separator + wfGroup.getAccountName() + File.separator + wfGroup.getName() + File.separator + wf.getName() + ".xml", sb, encoding);
         // The new key is newName as given, while loadWf stores lowercased keys.
         wfGroup.getWorkFlowMap().put(newName, wf);
      } catch (Exception e) {
         Log.exception(this.getClass(), e);
         return e.getMessage();
      }

      try {
         File delFile = new File(oldName);
         // The old file is deleted only after the new one has been written.
         boolean didDelete = delFile.delete();
         if (didDelete) {
            return null;
         } else {
            return LocalizedText.getLocalizedString("UNABLE_TO_RENAME");
         }
      } catch (Exception e) {
         Log.exception(this.getClass(), e);
         return e.getMessage();
      }
   }

   /**
    * Builds the JSON view of a workflow for display: header fields, the WORKFLOW object with its
    * item tree, then optional SERVICE and SESSION members; any exception is logged and an empty
    * string returned.
    */
   public String getTemplateJSON(WorkflowGroup cGroup, Workflow wf, String currentState, String breakPoints) throws Exception {
      StringBuilder json = new StringBuilder();
      try {
         json.append("{\"WORKFLOW_DEFINITION\": {");
         // A non-null state is also stored on the workflow, and it decides the STATUS member added
         // further down.
         if (currentState != null) {
            wf.setStatus(currentState);
            json.append(jsonName("CURRENT_STATUS", currentState, true));
         }
         json.append(jsonName("BUILD", Version.getBuild(), true));
         json.append(jsonName("VERSION", Version.getVersion(), true));
         json.append(jsonName("ENCRYPTED_PASSWORDS", "TRUE", true));
         json.append(jsonName("ENCRYPTED_CRYPTOKEY", "TRUE", true));
         json.append(jsonName("REVISION_ID", wf.getRevisionId(), true));
         json.append(jsonName("LAST_MODIFIED_USER", wf.getLastModBy(), true));
         if (wf.getWfSession() != null && wf.getWfSession().getTestingSession().getCurrentWFItem() != null && wf.getWfSession().getTestingSession().getCurrentWFItem().hasBreakPoint()) {
            json.append(jsonName("PAUSED_ON_WFITEM", wf.getWfSession().getTestingSession().getCurrentWFItem().getId(), true));
         }

         json.append("\"WORKFLOW\": {");
         json.append(jsonName("ID", wf.getId(), true));

         // The workflow takes the next counter value, "1" on a fresh instance, so its first item
         // gets "2".
         wf.setStructureId("" + structureIndex++);
         json.append(jsonName("STRUCTURE_ID", wf.getStructureId(), true));

         json.append(jsonName("NAME", wf.getName(), true));
         json.append(jsonName("MAX_THREADS", "" + wf.getMaxThreads(), true));
         json.append(jsonName("MAX_CONCURRENT_WF_THREADS", "" + wf.getMaxConcurrentWorkflowThreads(), true));
         json.append(jsonName("PROCESS_ONLY_ONCE", "" + wf.isProcessOnlyOnce(), true));
         json.append(jsonName("PRIORITY", "" + wf.getPriority(), true));
         json.append(jsonName("ARCHIVE_TRANSACTION_FILES", "" + wf.archiveTransactionData(), true));
         json.append(jsonName("TRANSACTION_LOGGING_LEVEL", "" + wf.getLoggingLevel(), true));
         json.append(jsonName("BAM_LOG_ENABLED", ("" + wf.isLogAdapterDetailsForBAM()).toUpperCase(), true));
         json.append(jsonName("WORKFLOW_STATE", "" + wf.getWorkflowState(), true));
         json.append(jsonName("HIGH_VOL_MAX_TRANS", "" + wf.getHighVolumeTransactionMax(), true));
         json.append(jsonName("FORCE_LARGE_XLATE_OPTION", ("" + wf.isForceLargeTranslateOption()).toUpperCase(), true));
         json.append(jsonName("BYPASS_INCOMPLETE_WF_MANAGER", ("" + wf.isBypassIncompleteWorkflowManager()).toUpperCase()));

         if (currentState != null) {
            addComma(json);
            // EXECUTING is shown as PROCESSING, not-executed is passed through, and any other
            // state shows the workflow's highest-priority item status.
            if ("EXECUTING".equals(currentState)) {
               json.append(jsonName("STATUS", "PROCESSING"));
            } else if (IWorkflowStatus.STATUS_NOT_EXECUTED.equals(currentState)) {
               json.append(jsonName("STATUS", IWorkflowStatus.STATUS_NOT_EXECUTED));
            } else {
               json.append(jsonName("STATUS", wf.getHighestPriorityStatus()));
            }
            addComma(json);
            json.append(jsonName("last_access_time", "" + System.currentTimeMillis()));
         }

         if (wf.getComments() != null && wf.getComments().length() > 0) {
            json.append(",");
            json.append(jsonName("COMMENTS", encodeComments(wf.getComments())));
         }

         // Top-level items follow, numbered from the counter that the workflow line has just
         // advanced.
         json.append(getItemListJSON(wf.getItemList(), "WF_ITEM", null));

         json.append("}");

         // add real-time properties to the end of the Workflow JSON
         List<Service> schedList = null;
         Service rtp = wf.getService();
         if (rtp != null) {
            // The single service is wrapped in a list so that it is checked and written the same
            // way as in getTemplateXML.
            schedList = Arrays.asList(rtp);
         }
         if (schedList != null && schedList.size() > 0) {
            json.append(", \"SERVICE\": {");
            // get the name, description, and enabled attributes
            json.append(jsonName("NAME", rtp.getName()) + ",");
            json.append(jsonName("DESCRIPTION", rtp.getDescription()) + ",");
            if (rtp.isEnabled()) {
               json.append(jsonName("ENABLED", "TRUE"));
            } else {
               json.append(jsonName("ENABLED", "FALSE"));
            }
            json.append("}");
         }

         // breakPoints is inserted as raw JSON text, so it must already be valid JSON.
         if (breakPoints != null && breakPoints.length() > 0) {
            json.append(",\"SESSION\":");
            json.append(breakPoints);
         }

         // These braces close the WORKFLOW_DEFINITION object and the outer object.
         json.append("} }");

      } catch (Exception e) {
         e.printStackTrace();
         Log.exception(this.getClass(), e);
         return "";
      }

      return json.toString();
   }

   /**
    * Writes an ordinary item list, not an else list.
    */
   public String getItemListJSON(ArrayList itemList, String elementName, HashMap attribs) throws Exception {
      return getItemListJSON(itemList, elementName, attribs, false);
   }

   /**
    * Builds a JSON array member, WF_ITEM or ELSE_WF_ITEM depending on elseTag, with one object per
    * item, recursing for nested lists; returns an empty string for a null or empty list, and each
    * element must be a WorkflowItem.
    */
   public String getItemListJSON(ArrayList itemList, String elementName, HashMap attribs, boolean elseTag) throws Exception {
      StringBuilder json = new StringBuilder();
      if (itemList == null || itemList.size() == 0) {
         return "";
      }

      if (elseTag) {
         json.append(",\"ELSE_WF_ITEM\": [");
      } else {
         json.append(",\"WF_ITEM\": [");

      }

      boolean firstTime = true;
      Iterator itr = itemList.iterator();
      while (itr.hasNext()) {
         WorkflowItem wfItem = (WorkflowItem) itr.next();
         if (!firstTime) {
            json.append(",");
         } else {
            // The attribs map is written only before the first item.
            json.append(HashMapToJSON(attribs, false));
         }
         firstTime = false;
         json.append("{");

         // Each item takes the current prefix plus the next counter value; for example, with
         // prefix "3." and counter 1, the items become "3.1", "3.2" and so on.
         wfItem.setStructureId(structurePreFix + (structureIndex++));
         json.append(jsonName("STRUCTURE_ID", wfItem.getStructureId(), true));

         // An item where the testing session is paused on a breakpoint shows PAUSED instead of its
         // own status.
         if (wfItem.getWfSession() != null && wfItem.getWfSession().getTestingSession().getCurrentWFItem() != null && wfItem.getWfSession().getTestingSession().getCurrentWFItem().getId().equals(wfItem.getId()) && wfItem.getWfSession().getTestingSession().getCurrentWFItem().hasBreakPoint()) {
            json.append(jsonName("STATUS", "PAUSED", true));
         } else {
            json.append(jsonName("STATUS", wfItem.getStatus(), true));
         }
         if (wfItem.hasBreakPoint()) {
            json.append(jsonName("BREAKPOINT", "TRUE", true));
         }

         json.append(HashMapToJSON(wfItem.getTemplateAttribs(), false));

         StatusContainer sc = wfItem.getStatusContainer();

         // Execution details are written only for items whose status is not the not-executed
         // constant.
         if (wfItem.getStatus() != IWorkflowStatus.STATUS_NOT_EXECUTED) {

            //Execution Properties
            Map wfVariables = sc.getWfItemVariables();
            // Execution properties are shown under their localized names, with each value passed
            // through convertToString with maxDataSize.
            if (wfVariables.size() > 0) {
               addComma(json);
               json.append("\"EXE_PROPERTIES\": {");
               Iterator itrP = wfVariables.keySet().iterator();
               while (itrP.hasNext()) {
                  Object obj = itrP.next();
                  if (obj instanceof String) {
                     addComma(json);
                     String key = (String) obj;
                     String localizedKey = LocalizedText.getCoreStringDoNotReportMissing(key);
                     Object value = wfVariables.get(key);
                     json.append(jsonName(localizedKey, convertToString(value, maxDataSize)));
                  }
               }
               json.append("}");
            }

            //Session Data
            Map<String, String> varMap = sc.getSessionVarMap();
            if (varMap.size() > 0) {
               addComma(json);
               json.append("\"SESSION_DATA\": {");
               Iterator itrVM = varMap.keySet().iterator();
               while (itrVM.hasNext()) {
                  Object obj = itrVM.next();
                  if (obj instanceof String) {
                     addComma(json);
                     String key = (String) obj;
                     String localizedKey = LocalizedText.getCoreStringDoNotReportMissing(key);
                     Object value = varMap.get(key);
                     json.append(jsonName(localizedKey, convertToString(value, maxDataSize)));
                  }
               }
               //Global Session Data
               if (wfItem.getWfSession() != null && wfItem.getWfSession().getGlobalSessVarMap() != null && wfItem.getWfSession().getGlobalSessVarMap().size() > 0) {

                  // Global session variables are listed inside SESSION_DATA with " (GLOBAL_DATA)"
                  // after their names.
                  Iterator itrGM = wfItem.getWfSession().getGlobalSessVarMap().keySet().iterator();
                  while (itrGM.hasNext()) {
                     Object obj = itrGM.next();
                     if (obj instanceof String) {
                        addComma(json);
                        String key = (String) obj;
                        Object value = wfItem.getWfSession().getGlobalSessVarMap().get(key);
                        json.append(jsonName(key + " (GLOBAL_DATA)", convertToString(value, maxDataSize)));
                     }
                  }
               }
               json.append("}");
            }

            //Status, Translation Errors, Processing Errors, Validation Errors
            StringBuilder status = new StringBuilder(LocalizedText.getLocalizedString("ELAPSED_TIME") + " ");
            // A running item shows the time since it started; a finished one shows end minus
            // start, and an end time of 0 is replaced by now, so, for example, a start of 1000 ms,
            // an end of 0 and a current time of 4000 ms show 3000 ms.
            if (wfItem.getStatus() == IWorkflowStatus.STATUS_PROCESSING) {
               status.append(DateUtil.formatTimeString(System.currentTimeMillis() - wfItem.getBeginWorkFlowTime()));
               status.append("<br>" + sc.getRuntimeStatusMessages());
            } else {
               long endTime = wfItem.getEndWorkFlowTime(false);

               if (endTime == 0) {
                  endTime = System.currentTimeMillis();
               }

               status.append(DateUtil.formatTimeString(endTime - wfItem.getBeginWorkFlowTime()));
            }
            status.append("<br>" + LocalizedText.expandCoreSubString(GeneralUtil.tokenize(sc.getStatusMessagesIterable(), "<br>")));

            String valErrs = LocalizedText.expandCoreSubString(GeneralUtil.tokenizeArrayList(sc.getValidationErrors(), "<br>"));
            String error = LocalizedText.expandCoreSubString(GeneralUtil.tokenize(sc.getProcessingErrorsIterable(), "<br>"));
            String transErrs = LocalizedText.expandCoreSubString(GeneralUtil.tokenizeArrayList(sc.getTranslationError(), "<br>"));
            String procErro = "";
            // The processing error count is appended to the processing errors only when it is
            // positive.
            if (sc.getProcessingErrorCount() > 0) {
               procErro = "Processing Errors Count " + sc.getProcessingErrorCount();
            }
            addComma(json);

            try {
               // All four message fields have their line breaks removed and are passed through
               // convertToString with maxDataSize; a failure here is logged and the item keeps the
               // members written so far.
               json.append(jsonName("Status Messages", convertToString(removeNewLines(status.toString()), maxDataSize)) + ",");
               json.append(jsonName("Translation Errors", convertToString(removeNewLines(transErrs + "<br>"), maxDataSize)) + ",");
               json.append(jsonName("Processing Errors", convertToString(removeNewLines(error + "<br>" + procErro), maxDataSize)) + ",");
               json.append(jsonName("Validation Errors", convertToString(removeNewLines(valErrs + "<br>"), maxDataSize)));
            } catch (Exception e) {
               Log.exception(this.getClass(), e);
            }
         }
         if (wfItem.getComments() != null && wfItem.getComments().length() > 0) {
            json.append(",\"COMMENTS\":\"" + encodeComments(wfItem.getComments()) + "\"");
         }

         //Conditions
         if (wfItem.getConditionList().size() > 0) {
            json.append(getConditionsJSON(wfItem.getConditionList(), null));
         }

         // GetData
         if (wfItem instanceof GetData) {
            GetData getData = (GetData) wfItem;
            json.append(", \"INBOUND\": {");
            // fill the attributes
            HashMap inboundMap = (HashMap)((GetData) wfItem).getAdapterAttribMap().clone();
            // The key 'WS_OPERATIONS_LIST' holds a list of operation attributes and is written separately.
            inboundMap.remove("WS_OPERATIONS_LIST");
            json.append(HashMapToJSON(inboundMap, false));
            // fill "ARG" arguments
            ArrayList list = new ArrayList();
            list.addAll(((GetData) wfItem).getInboundFieldList());
            list.addAll(((GetData) wfItem).getOutboundFieldList());
            // Inbound and outbound arguments are listed together under one ARGS array.
            json.append(getArgFieldListJSON(list));
            // fill "WS_OPERATION" operation attributes
            json.append(getWsOperationListJSON(((GetData) wfItem).getAdapterAttribMap()));

            json.append("}");

            // The debug result location is added only after the item has performed its action.
            if (wfItem.performedAction()) {
                json.append(getData.getGetDataDebugResultsLocationJSON());
            }


         } else if (wfItem instanceof ErrorHandler) {
            // For an error handler in a session, result_data lists its SendData's temporary
            // outbound files that still exist on disk.
            ErrorHandler eh = (ErrorHandler) wfItem;

            if (eh.getWfSession() != null) {
               addComma(json);
               json.append("\"result_data\": [");

                 if (eh.getWfSession().getTmpOutboundFileNames() != null) {
                     try {
                         SendData sendData = eh.getSendData();
                         ArrayList<DataStream> ds = null;
                         if (sendData != null) {
                             ds = (ArrayList) eh.getWfSession()
                                     .getTmpOutboundFileNames().get(sendData.getOutboundId());
                         }
                         if (ds != null) {
                             Iterator<DataStream> i = ds.iterator();
                             while (i.hasNext()) {
                                 DataStream dataS = i.next();
                                 String result_msg = "";
                                 String del = "";
                                 String dataType = "";
                                 String encoding = "";
                                 OutboundTemplate outTemplate = sendData.getOutboundTemplate();
                                 if (outTemplate != null) {
                                     encoding = (String) outTemplate.getAdapterAttributeMap().get("ENCODING");
                                     Tuple2<String, String> tuple2 = outTemplate.getDataDelimiter();
                                     dataType = tuple2.getFirst();
                                     del = tuple2.getSecond();
                                 }
                                 // Data written with the ENCODING_BYTES encoding gets a message
                                 // saying it is binary.
                                 if ("ENCODING_BYTES".equalsIgnoreCase(encoding)) {
                                     result_msg = LocalizedText.getLocalizedString("MSG_DATA_IS_BYTES");
                                 }
                                 if (new File(dataS.getFileAbsolutePath()).exists()) {
                                     addComma(json);
                                     json.append(getJSONFileResult(dataS.getFileAbsolutePath(), result_msg, dataType, del));
                                 }
                             }
                         }
                     } catch (Exception e) {
                         Log.error(getClass(), "Error in getting SendData File list", e);
                     }
                 }
               json.append("]");
            }




         } else if (wfItem instanceof Translate) {
            // Translate items show their conditional templates and outbound conditions.
            json.append(getConditionalTemplatesJSON(wfItem.getCondTemplateList()));
         } else if (wfItem instanceof SendData) {
            SendData sendData = (SendData) wfItem;
            // The SYNC_RESPONSE object appears only when a synchronous workflow id is set.
            if (sendData.getSyncWfId() != null) {
               //SyncResponse
               json.append(",\"SYNC_RESPONSE\":{");
               json.append(jsonName("SYNC_WF_ID", sendData.getSyncWfId(), true));
               json.append(jsonName("SYNC_WF_NAME", sendData.getSyncWfName()));
               json.append("}");
            }
            if (sendData.getOutboundTemplate() != null) {

               //OUTBOUND
               json.append(",\"OUTBOUND\":{");
               OutboundTemplate ot = sendData.getOutboundTemplate();
               json.append(HashMapToJSON(ot.getAdapterAttributeMap(), false));

               // fill "ARG" arguments
               ArrayList list = new ArrayList();
               list.addAll(ot.getInboundFieldList());
               list.addAll(ot.getOutboundFieldList());
               json.append(getArgFieldListJSON(list));

               json.append("}");
            }
            // result_data lists the output files of a SendData in a session, from one of three
            // sources chosen below.
            if (sendData.getWfSession() != null) {

               addComma(json);
               json.append("\"result_data\": [");

               /*
                * SendData - result file list
                */
               // For Inbound Only
               boolean isFwdOnly = false;
               // An inbound id with a source type other than SESSION_DATA or CALL_WORKFLOW_DATA
               // means the inbound data is passed on as it is, so its inbound data stream file is
               // shown instead of an outbound file.
               if (sendData.getInboundId() != null && sendData.getInboundId().length() > 0 && !"SESSION_DATA".equals(sendData.getSourceType()) && !"CALL_WORKFLOW_DATA".equals(
                       sendData.getSourceType())) {
                  isFwdOnly = true;
               }

               String encoding = "";
               HashMap outMap = null;
               //For Inbound Only
               if (isFwdOnly) {
                  outMap = sendData.getWfSession().getInboundDataStreamMap();
                  if (outMap != null && outMap.size() > 0) {
                     try {
                        DataStream ds = (DataStream) outMap.get(sendData.getInboundId());
                        if (ds != null && new File(ds.getFileAbsolutePath()).exists()) {
                           json.append(getJSONFileResult(ds.getFileAbsolutePath(), "", ds.getDataType(), ""));
                        }
                     } catch (Exception e1) {
                        e1.printStackTrace();
                     }
                  }
               } // For Inbound Only
               else {
                  // These source types show the first file of the item's file list from the dated
                  // archive folder, and only when that folder exists.
                  if ("CALL_WORKFLOW_DATA".equals(sendData.getSourceType()) || "CWF_DATA".equals(sendData.getSourceType()) || "SESSION_DATA".equals(sendData.getSourceType()) || "LOCAL_FILE_SYSTEM".equals(
                          sendData.getSourceType())) {
                     if (sendData.getFileList() != null && !sendData.getFileList().isEmpty()) {
                        // The folder is built from the account, the group and the session's
                        // archive date, in the form FileUtil.makeFilePath("acct/grp") + "/" + date
                        // string + "/".
                        String dataArchivePath = FileUtil.makeFilePath(
                                sendData.getWfSession().getWorkflow().getAccountName() +
                                        "/" + sendData.getWfSession().getWorkflow().getWfGroup().getName())
                                + "/" + FileUtil.getArchiveDateString(sendData.getWfSession().getArchiveDate()) + "/";
                        OutboundTemplate outTemplate = sendData.getOutboundTemplate();
                        String del = "";
                        String dataType = "";
                        if (outTemplate != null) {
                           Tuple2<String, String> tuple2 = outTemplate.getDataDelimiter();
                           dataType = tuple2.getFirst();
                           del = tuple2.getSecond();
                        }
                        if (new File(dataArchivePath).exists()) {
                           addComma(json);
                           json.append(getJSONFileResult(dataArchivePath + sendData.getFileList().get(0), "", dataType, del));
                        }
                     }
                  } else if (sendData.getWfSession().getTmpOutboundFileNames() != null) {
                     // Otherwise the temporary outbound files recorded for this outbound id are
                     // listed, skipping any that no longer exist.
                     try {
                        ArrayList<DataStream> ds = (ArrayList) sendData
                                .getWfSession().getTmpOutboundFileNames()
                                .get(sendData.getOutboundId());
                        if (ds != null) {
                           Iterator<DataStream> i = ds.iterator();
                           while (i.hasNext()) {
                              DataStream dataS = i.next();
                              String result_msg = "";
                              String del = "";
                              String dataType = "";
                              OutboundTemplate outTemplate = sendData.getOutboundTemplate();
                              if (outTemplate != null) {
                                 encoding = (String) outTemplate.getAdapterAttributeMap().get("ENCODING");
                                 Tuple2<String, String> tuple2 = outTemplate.getDataDelimiter();
                                 dataType = tuple2.getFirst();
                                 del = tuple2.getSecond();
                              }
                              if ("ENCODING_BYTES".equalsIgnoreCase(encoding)) {
                                 result_msg = LocalizedText.getLocalizedString("MSG_DATA_IS_BYTES");
                              }
                              if (new File(dataS.getFileAbsolutePath()).exists()) {
                                 addComma(json);
                                 json.append(getJSONFileResult(dataS.getFileAbsolutePath(), result_msg, dataType, del));
                              }
                           }
                        }
                     } catch (Exception e) {
                        Log.error(getClass(), "Error in getting SendData File list", e);
                     }
                  }
               }

               json.append("]");

               // Items nested under the SendData are written after result_data.
               if (sendData.getItemList() != null && sendData.getItemList().size() > 0) {
                  json.append(getItemListJSON(sendData.getItemList(), "SEND_DATA", null));
               }
            }
         } else if (wfItem instanceof CallPlugin) {
            /*
             * CallPlugin - plugin param values
             */
            Plugin plugin = ((CallPlugin) wfItem).getPlugin();
            // A plugin shows its class and path, when set, and its inbound then outbound arguments
            // in one ARGS array.
            json.append(", \"PLUGIN\": {");
            if (plugin.getClassName() != null) {
               json.append(jsonName("CLASS", plugin.getClassName()));
            }
            if (plugin.getPluginPath() != null) {
               addComma(json);
               json.append(jsonName("PATH", plugin.getPluginPath()));
            }
            json.append(", \"ARGS\": [");
            ArrayList list = new ArrayList();
            if (plugin.getInboundFieldList() != null) {
               list.addAll(plugin.getInboundFieldList());
            }
            if (plugin.getOutboundFieldList() != null) {
               list.addAll(plugin.getOutboundFieldList());
            }
            boolean firstTimeP = true;
            Iterator ofl = list.iterator();
            while (ofl.hasNext()) {
               Object obj = ofl.next();
               if (obj instanceof Field) {
                  Field field = (Field) obj;
                  if (!firstTimeP) {
                     json.append(",");
                  }
                  firstTimeP = false;
                  json.append(HashMapToJSON(field.getTemplateAttribs(), true));
               }
            }
            json.append("]}");
         } else if (wfItem instanceof CallWorkflow) {
            CallWorkflow cwf = (CallWorkflow) wfItem;
            // A called workflow's items are numbered under this item's number; with the item at
            // "5", its children become "5.1", "5.2", and the prefix and counter are restored
            // afterwards.
            if (cwf.getCalledWf() != null && cwf.getItemList().size() > 0) {
               String currentPreFix = structurePreFix;
               long currentStrucIdx = structureIndex;
               structurePreFix += (structureIndex - 1) + ".";
               structureIndex = 1;
               json.append(getItemListJSON(cwf.getItemList(), "WORKFLOW", null));

               structurePreFix = currentPreFix;
               structureIndex = currentStrucIdx;
            } else if (cwf.getCalledWf() != null && cwf.getCalledWf() != null) {
               // When the CallWorkflow has no items of its own, the called workflow's item list is
               // shown instead, with the same numbering.
               String currentPreFix = structurePreFix;
               long currentStrucIdx = structureIndex;
               structurePreFix += (structureIndex - 1) + ".";
               structureIndex = 1;
               json.append(getItemListJSON(cwf.getCalledWf().getItemList(), "WORKFLOW", null));

               structurePreFix = currentPreFix;
               structureIndex = currentStrucIdx;
            }

         } else if (wfItem instanceof ItemList) {
               // IF and ELSE children continue the flat numbering, without a new prefix, and the
               // else list uses the ELSE_WF_ITEM key.
               json.append(getItemListJSON(wfItem.getItemList(), "IF_ITEM", null));
               json.append(getItemListJSON(((ItemList) wfItem).getElseItemList(), "ELSE_ITEM", null, true));
         } else if (wfItem instanceof LoopItem) {
            // A loop's children are numbered under the loop's own number, as for called workflows.
            String currentPreFix = structurePreFix;
            long currentStrucIdx = structureIndex;
            structurePreFix += (structureIndex - 1) + ".";
            structureIndex = 1;
            json.append(getItemListJSON(wfItem.getItemList(), "LOOP_ITEM", null));
            structurePreFix = currentPreFix;
            structureIndex = currentStrucIdx;
         }

         else if (wfItem instanceof VariableItem) {
            VariableList varList = ((VariableItem) wfItem).getVariableList();
            // ISGLOBAL is shown only when true; the XML writer always writes it.
            if (((VariableItem) wfItem).isGlobal()) {
               addComma(json);
               json.append(jsonName("ISGLOBAL",((VariableItem) wfItem ).isGlobal() ?  "TRUE" : "FALSE" ));
            }
            json.append(", \"VARIABLE\": [");
            boolean firstTimeV = true;
            Iterator itrv = varList.iterator();
            while (itrv.hasNext()) {
               Variable variable = (Variable) itrv.next();
               if (!firstTimeV) {
                  json.append(",");
               }
               firstTimeV = false;
               json.append(HashMapToJSON(variable.getFieldMap(), true));
            }
            json.append("]");
         }
         else if(wfItem instanceof TradingPartnerItem){
            TradingPartnerItem tpi = (TradingPartnerItem)wfItem;
            // Trading partner keys are shown only when the item has template attributes and at
            // least one lookup field.
            if(tpi!=null&&tpi.getTemplateAttribs().size()>0&&null!=tpi.getTpLookUpFields()&&tpi.getTpLookUpFields().size()>0){
               json.append(", \"TRADING_PARTNER_LOOKUP\": [");
                boolean firstTimeT = true;
                for (Field tpField:tpi.getTpLookUpFields()) {
                   if (!firstTimeT) {
                      json.append(",");
                   }
                   firstTimeT = false;
                   json.append(HashMapToJSON(tpField.getTemplateAttribs(), true));
                }
                json.append("]");
            }

         }

         json.append("}");
      }
      json.append("]");
      return json.toString();
   }

   /**
    * Builds the JSON entry for one result file: encrypted and compressed files are recognised by
    * name, other files by FormatIdentification, and the location always uses forward slashes.
    */
   private String getJSONFileResult(String filename, String result_msg, String datType, String del) {
      StringBuilder json = new StringBuilder();
      try {
          try {
              File f = new File(filename);
              // encrypted data
              if (filename.toUpperCase().endsWith("PGP") || filename.toUpperCase().endsWith("GPG")) {
                  // The check is on the last letters of the name, with or without a dot, so
                  // "data.pgp" and "datapgp" both count as encrypted.
                  result_msg = LocalizedText.getLocalizedString("MSG_DATA_IS_ENCRYPTED");
              }
              // compressed data
              else if (filename.toUpperCase().endsWith("ZIP") || filename.toUpperCase().endsWith("JAR") || filename.toUpperCase().endsWith("TAR")) {
                  result_msg = LocalizedText.getLocalizedString("MSG_DATA_IS_COMPRESSED");
              } else {
                  // just parse the data for format, and use the short name
                  FormatDescription fd = FormatIdentification.identify(f);
                  // A detected format name fills the data type only when the caller gave none, and
                  // a binary format replaces the message with the bytes message.
                  if (fd != null && (datType == null || datType.length() == 0)) {
                      datType = fd.getShortName();
                  }
                  if (fd != null && fd.isBinary()) {
                      result_msg = LocalizedText.getLocalizedString("MSG_DATA_IS_BYTES");
                  }
              }
          } catch (Exception ee) {
              Log.error(getClass(), "Error reading meta data from file ", ee);
          }
          json.append("{");
          json.append(jsonName("result_msg", result_msg));
          json.append(",");
          json.append(jsonName("data_type", datType));
          json.append(",");
          json.append(jsonName("delimiter", del));
          json.append(",");
          // For example "C:\\data\\out.txt" is shown as "C:/data/out.txt".
          json.append(jsonName("result_location", TextUtil.replaceString(filename, "\\", "/")));
          json.append("}");
      } catch (Exception e) {
         Log.exception(this.getClass(), e);
      }
      return json.toString();
   }

   /**
    * Builds the XML text of a workflow: a WORKFLOW_DEFINITION root with build, version and
    * revision data, the WORKFLOW element with comments, items and error handlers, and an optional
    * SERVICE; returns null when anything fails.
    */
   public String getTemplateXML(WorkflowGroup cGroup, Workflow wf) {
      wfGroup = cGroup;
      StringBuffer req = new StringBuffer();

      try {
         // The DOM document is created reflectively from the Xerces implementation class, so that
         // class must be on the class path at run time.
         Document doc = (Document) Class.forName("org.apache.xerces.dom.DocumentImpl").getConstructor().newInstance();

         Element root = doc.createElement("WORKFLOW_DEFINITION");
         root.setAttribute("BUILD", Version.getBuild());
         root.setAttribute("VERSION", Version.getVersion());
         // The file is always marked as holding encrypted values, because addAttributes and
         // fillElementAttribs encrypt password-type keys on every save.
         root.setAttribute("ENCRYPTED_PASSWORDS", "TRUE");
         root.setAttribute("ENCRYPTED_CRYPTOKEY", "TRUE");
         root.setAttribute("REVISION_ID", wf.getRevisionId());
         root.setAttribute("LAST_MODIFIED_USER", wf.getLastModBy());

         Element wfElement = doc.createElement("WORKFLOW");
         wfElement.setAttribute("ID", wf.getId());
         wfElement.setAttribute("NAME", wf.getName());
         wfElement.setAttribute("MAX_THREADS", "" + wf.getMaxThreads());
         wfElement.setAttribute("MAX_CONCURRENT_WF_THREADS", "" + wf.getMaxConcurrentWorkflowThreads());
         wfElement.setAttribute("PROCESS_ONLY_ONCE", "" + wf.isProcessOnlyOnce());
         wfElement.setAttribute("PRIORITY", "" + wf.getPriority());
         wfElement.setAttribute("ARCHIVE_TRANSACTION_FILES", "" + wf.archiveTransactionData());
         // A logging level of 3 is changed to Workflow.LOG_ALL on the workflow itself before it is
         // written.
         if (wf.getLoggingLevel() == 3) {
            wf.setLoggingLevel(Workflow.LOG_ALL);
         }
         wfElement.setAttribute("TRANSACTION_LOGGING_LEVEL", "" + wf.getLoggingLevel());
         wfElement.setAttribute("BAM_LOG_ENABLED", ("" + wf.isLogAdapterDetailsForBAM()).toUpperCase());
         wfElement.setAttribute("WORKFLOW_STATE", "" + wf.getWorkflowState());
         wfElement.setAttribute("HIGH_VOL_MAX_TRANS", "" + wf.getHighVolumeTransactionMax());
         wfElement.setAttribute("BYPASS_INCOMPLETE_WF_MANAGER", ("" + wf.isBypassIncompleteWorkflowManager()).toUpperCase());
         wfElement.setAttribute("FORCE_LARGE_XLATE_OPTION", ("" + wf.isForceLargeTranslateOption()).toUpperCase());

         if (wf.getComments() != null && wf.getComments().length() > 0) {
            Element wfComments = doc.createElement("COMMENTS");
            String comments = encodeComments(wf.getComments());

            Text textNode = doc.createTextNode(comments);
            wfComments.appendChild(textNode);
            wfElement.appendChild(wfComments);
         }

         // Top-level items are written as WF_ITEM elements, which createWorkflow reads back
         // through createWfItem.
         saveItemList(doc, wfElement, wf.getItemList(), "WF_ITEM");

         //ERROR_HANDLER_LIST
         Element errorListElement = doc.createElement("ERROR_HANDLER_LIST");
         // Each error handler template becomes an OUTBOUND element with its ARG children, matching
         // what createErrorHandlerMap reads.
         Iterator itr = wf.getErrorHandlerMap().values().iterator();
         while (itr.hasNext()) {
            OutboundTemplate ot = (OutboundTemplate) itr.next();
            Element otElement = doc.createElement("OUTBOUND");
            addAttributes(otElement, ot.getAdapterAttributeMap());
            errorListElement.appendChild(otElement);
            saveArgFieldList(ot.getInboundFieldList(), doc, otElement);
            saveArgFieldList(ot.getOutboundFieldList(), doc, otElement);
         }
         wfElement.appendChild(errorListElement);
         root.appendChild(wfElement);

         // add real-time properties to the end of the Workflow XML
         List<Service> schedList = null;
         Service rtp = wf.getService();
         if (rtp != null) {
            schedList = Arrays.asList(rtp);
         }
         // SERVICE is placed after WORKFLOW, so when the file is read back the workflow items
         // exist by the time loadDOMTree checks hasServiceGetData.
         if (schedList != null && schedList.size() > 0) {
            saveService(schedList, doc, root);
         }

         doc.appendChild(root);
         xmlParserUtil = new XMLParserUtil();
         // The finished DOM is printed into req, which is returned as the XML text.
         xmlParserUtil.printDOMTree(doc, req, "Doc", true, true);
      } catch (Exception e) {
         e.printStackTrace();
         Log.exception(this.getClass(), e);
         return null;
      }


      return req.toString();
   }

   /**
    * Writes each item as an element named elementName with its attributes, comments, conditions,
    * type-specific children and error conditions, recursing for nested lists; createWfItem reads
    * the same layout back.
    */
   public void saveItemList(Document doc, Element parentElement, ArrayList itemList, String elementName) throws Exception {
      Iterator itr = itemList.iterator();
      while (itr.hasNext()) {
         IWorkflowItem wfItem = (IWorkflowItem) itr.next();
         Element itemElement = doc.createElement(elementName);
         // fillElementAttribs leaves out non-String values and, unlike addAttributes, writes empty
         // strings too.
         fillElementAttribs(wfItem.getTemplateAttribs(), itemElement);

         if (wfItem.getComments() != null && wfItem.getComments().length() > 0) {
            Element itemComments = doc.createElement("COMMENTS");
            String comments = encodeComments(wfItem.getComments());

            Text textNode = doc.createTextNode(comments);
            itemComments.appendChild(textNode);
            itemElement.appendChild(itemComments);
         }

         // Item conditions are saved with a null parent, matching getConditionsFromNode on load.
         if (wfItem.getConditionList().size() > 0) {
            saveConditions(doc, itemElement, wfItem.getConditionList(), null);
         }

         //INBOUND
         if (wfItem instanceof GetData) {
            // Inbound attributes are written with fillElementAttribs, which leaves out the
            // WS_OPERATIONS_LIST list; the ARG lists and OPERATION elements are added as children
            // afterwards.
            HashMap inboundMap = ((GetData) wfItem).getAdapterAttribMap();
            Element inboundElement = doc.createElement("INBOUND");
            fillElementAttribs(inboundMap, inboundElement);

            //ARG
            saveArgFieldList(((GetData) wfItem).getInboundFieldList(), doc, inboundElement);
            saveArgFieldList(((GetData) wfItem).getOutboundFieldList(), doc, inboundElement);

            // If Inbound - Web Service
            // WS Additional attributes: ex. Operation list
            saveWsOperationList(inboundMap, doc, inboundElement);

            itemElement.appendChild(inboundElement);
         } else if (wfItem instanceof Translate) {
            // A Translate item writes its conditional templates directly under the item element.
            saveConditionalTemplates(doc, wfItem.getCondTemplateList(), itemElement);
         } else if (wfItem instanceof SendData) {
            SendData sendData = (SendData) wfItem;
            if (sendData.getSyncWfId() != null) {
               //SyncResponse
               Element syncElement = doc.createElement("SYNC_RESPONSE");
               syncElement.setAttribute("SYNC_WF_ID", sendData.getSyncWfId());
               syncElement.setAttribute("SYNC_WF_NAME", sendData.getSyncWfName());
               itemElement.appendChild(syncElement);
            }
            if (sendData.getOutboundTemplate() != null) {
               //OUTBOUND
               Element otElement = doc.createElement("OUTBOUND");
               OutboundTemplate ot = sendData.getOutboundTemplate();
               // The outbound template's attribute map goes through addAttributes, which drops
               // empty values and the default encoding.
               addAttributes(otElement, ot.getAdapterAttributeMap());
               //ARG
               saveArgFieldList(ot.getInboundFieldList(), doc, otElement);
               saveArgFieldList(ot.getOutboundFieldList(), doc, otElement);
               itemElement.appendChild(otElement);
            }
         } else if (wfItem instanceof ActionItem) {
            ActionItem action = (ActionItem) wfItem;
            saveActionItem(itemElement, action, doc);
         } else if (wfItem instanceof com.norsalor.bridgegate.workflow.CommentItem) {
            com.norsalor.bridgegate.workflow.CommentItem comment = (com.norsalor.bridgegate.workflow.CommentItem) wfItem;
            saveCommentItem(itemElement, comment, doc);
         } else if (wfItem instanceof CallPlugin) {
            Plugin plugin = ((CallPlugin) wfItem).getPlugin();
            savePlugin(itemElement, plugin, doc);
         } else if (wfItem instanceof LoopItem) {
            // LoopItem is tested before ItemList, so a type that is both is written as a loop with
            // LOOP_ITEM children.
            saveItemList(doc, itemElement, wfItem.getItemList(), "LOOP_ITEM");
         } else if (wfItem instanceof ItemList) {
            saveItemList(doc, itemElement, wfItem.getItemList(), "IF_ITEM");
            saveItemList(doc, itemElement, ((ItemList) wfItem).getElseItemList(), "ELSE_ITEM");
            // ELSE_NAME is set on the item after its children have been written.
            itemElement.setAttribute("ELSE_NAME", ((ItemList) wfItem).getElseName());
        }

         else if (wfItem instanceof VariableItem) {
            VariableList varList = ((VariableItem) wfItem).getVariableList();
            // ISGLOBAL is always written for variable items, as TRUE or FALSE.
            itemElement.setAttribute("ISGLOBAL", ((VariableItem) wfItem).isGlobal() ? "TRUE" : "FALSE" );
            saveVariableActions(itemElement, varList, doc);
         }
         else if (wfItem instanceof TradingPartnerItem){
            TradingPartnerItem tpi = (TradingPartnerItem)wfItem;
            saveTradingPartnerItem(itemElement,tpi,doc);

         }
         else if (wfItem instanceof com.norsalor.bridgegate.workflow.TrackingReportItem){
            com.norsalor.bridgegate.workflow.TrackingReportItem tri = (com.norsalor.bridgegate.workflow.TrackingReportItem)wfItem;
            saveTrackingReportItem(itemElement,tri,doc);
         }
         // ERROR CONDITIONS
         Iterator ecItr = wfItem.getErrorConditions().iterator();
         // Each error condition becomes an ERROR_CONDITION element with the handler id and name
         // and its CONDITION tree.
         while (ecItr.hasNext()) {
            ErrorCondition ec = (ErrorCondition) ecItr.next();

            Element errCondElement = doc.createElement("ERROR_CONDITION");
            errCondElement.setAttribute("ERROR_HANDLER_ID", ec.getErrorHandlerId());
            errCondElement.setAttribute("ERROR_HANDLER_NAME", ec.getErrorHandlerName());
            saveConditions(doc, errCondElement, ec.getConditionList(), null);
            itemElement.appendChild(errCondElement);
         }
         // end if error conditions


         parentElement.appendChild(itemElement);
      }
   }

   private void saveActionItem(Element itemElement, ActionItem action, Document doc) {
      // not implemented
   }

   private void saveCommentItem(Element itemElement, com.norsalor.bridgegate.workflow.CommentItem comment, Document doc) {
      // not implemented
   }

   /**
    * Builds the OPERATIONS JSON array from the List stored under WS_OPERATIONS_LIST; a missing key
    * or empty list gives an empty string.
    */
   public String getWsOperationListJSON(HashMap attributeMap) {
      StringBuilder json = new StringBuilder();
      if (attributeMap.containsKey("WS_OPERATIONS_LIST")) {
         List<Operation> wsOperationList = (List<Operation>) attributeMap.get("WS_OPERATIONS_LIST");
         if (wsOperationList != null && wsOperationList.size() > 0) {
            json.append(",\"OPERATIONS\":[");
            boolean firstTime = true;
            for (Operation operation : wsOperationList) {
               if (!firstTime) {
                  json.append(",");
               }
               firstTime = false;
               json.append(HashMapToJSON(operation.getAttribs(), true));
            }
            json.append("]");
         }
      }
      return json.toString();
   }

   /**
    * Writes each web service operation as an OPERATION element under the inbound element, which is
    * what fillWsOperationList reads back.
    */
   public void saveWsOperationList(HashMap attributeMap, Document doc, Element inElement) {

      if (attributeMap.containsKey("WS_OPERATIONS_LIST")) {
         List<Operation> wsOperationList = (List<Operation>) attributeMap.get("WS_OPERATIONS_LIST");
         if (wsOperationList != null) {
            for (Operation operation : wsOperationList) {
               Element dataItem = doc.createElement("OPERATION");
               addAttributes(dataItem, operation.getAttribs());
               inElement.appendChild(dataItem);
            }
         }
      }
   }

    /**
     * Writes each Field in the list as an ARG element and skips other objects; a null list writes
     * nothing.
     */
    public void saveArgFieldList(ArrayList fieldList, Document doc, Element inElement) {
        if (fieldList != null) {
            Iterator ofl = fieldList.iterator();
            while (ofl.hasNext()) {
                Object obj = ofl.next();
                if (obj instanceof Field) {
                    Field field = (Field) obj;
                    Element dataItem = doc.createElement("ARG");
                    addAttributes(dataItem, field.getTemplateAttribs());
                    inElement.appendChild(dataItem);
                }
            }
        }
    }


    /**
     * Returns an ARGS array member starting with a comma, or an empty string when there are no
     * fields; objects that are not Fields are skipped.
     */
    public String getArgFieldListJSON(ArrayList fieldList) {
        StringBuilder json = new StringBuilder();
        if (fieldList == null || fieldList.size() == 0) {
            return "";
        }
        if (fieldList != null) {
            json.append(",  \"ARGS\": [");
            boolean firstTime = true;
            Iterator ofl = fieldList.iterator();
            while (ofl.hasNext()) {
                Object obj = ofl.next();
                if (obj instanceof Field) {
                    Field field = (Field) obj;
                    if (!firstTime) {
                        json.append(",");
                    }
                    firstTime = false;
                    json.append(HashMapToJSON(field.getTemplateAttribs(), true));
                }
            }
            json.append("]");
        }
        return json.toString();
    }

   /**
    * Reads CLASS and PATH and splits the ARG children into inbound and outbound lists, then fills
    * and returns the plugin it was given; the PLUGIN element must carry attributes, since
    * getAttribs returns null otherwise.
    */
   public Plugin getPluginMap(Node node, Plugin newPlugin) {
      HashMap tempAttribs = this.getAttribs(node);
      String className = (String) tempAttribs.get("CLASS");
      String pluginPath = (String) tempAttribs.get("PATH");

      ArrayList inFieldList = new ArrayList();
      ArrayList outFieldList = new ArrayList();
      fillFieldLists(node, inFieldList, outFieldList);

      newPlugin.setClassName(className);
      newPlugin.setPluginPath(pluginPath);
      newPlugin.setInboundFieldList(inFieldList);
      newPlugin.setOutboundFieldList(outFieldList);
      return newPlugin;
   }

   /**
    * Adds an Operation for each OPERATION child that has attributes; other children are ignored.
    */
   public void fillWsOperationList(Node node, List<Operation> wsOperationList) {

      NodeList nodes = node.getChildNodes();

      for (int i = 0; i < nodes.getLength(); i++) {
         Node currNode = nodes.item(i);

         if (currNode.getNodeType() == Node.ELEMENT_NODE) {
            String currNodeName = currNode.getNodeName();
            if (currNodeName.equals("OPERATION")) {
               HashMap argAttribs = this.getAttribs(currNode);
               if (argAttribs != null && argAttribs.size() > 0) {
                  wsOperationList.add(new Operation(argAttribs));
               }
            }
         }
      }
   }
    /**
     * Turns every element child, whatever its name, into a Field; saveTradingPartnerItem writes
     * them as TRADING_PARTNER_KEY elements.
     */
    public List<Field> fillTpList(Node node) {
        List<Field> fields = new ArrayList<>();
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node currNode = nodes.item(i);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                HashMap argAttribs = this.getAttribs(currNode);
                fields.add(new Field(argAttribs));
            }
        }
        return fields;

    }

   /**
    * Sorts ARG children into the two lists: ARGTYPE IN goes to inFieldList, and any other value,
    * including a missing one, goes to outFieldList.
    */
   public void fillFieldLists(Node node, ArrayList inFieldList, ArrayList outFieldList) {

      NodeList nodes = node.getChildNodes();

      for (int i = 0; i < nodes.getLength(); i++) {
         Node currNode = nodes.item(i);

         if (currNode.getNodeType() == Node.ELEMENT_NODE) {
            String currNodeName = currNode.getNodeName();
            currNode.getAttributes();
            if (currNodeName.equals("ARG")) {
               HashMap argAttribs = this.getAttribs(currNode);

               String argType = (String) argAttribs.get("ARGTYPE");
               if (argType != null && argType.equals("IN")) {
                  inFieldList.add(new Field(argAttribs));
               } else {

                  outFieldList.add(new Field(argAttribs));
               }
            }
         }
      }
   }
    /**
     * Turns every element child into a TrackingReportField that holds the attribute map, a Field
     * built from it, and its id and field name.
     */
    public TrackingReportFieldList fillTrackingReportFieldList(Node node) {

        TrackingReportFieldList trackingReportFields = new TrackingReportFieldList();
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node currNode = nodes.item(i);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                HashMap fieldMap = this.getAttribs(currNode);
                TrackingReportField trf = new TrackingReportField();
                trf.setField(new Field(fieldMap));
                trf.setFieldMap(fieldMap);
                // "" + value turns a missing TRF_FIELD_NAME or TRF_ID into the text "null".
                trf.setFieldName("" + fieldMap.get("TRF_FIELD_NAME"));
                trf.setId("" + fieldMap.get("TRF_ID"));
                trackingReportFields.add(trf);
            }
        }
        return trackingReportFields;
    }

   /**
    * Writes a PLUGIN element with CLASS and PATH when set, then the inbound ARGs and the outbound
    * ARGs.
    */
   public void savePlugin(Element element, Plugin plugin, Document doc) {
      Element pluginElement = doc.createElement("PLUGIN");
      if (plugin.getClassName() != null) {
         pluginElement.setAttribute("CLASS", plugin.getClassName());
      }
      if (plugin.getPluginPath() != null) {
         pluginElement.setAttribute("PATH", plugin.getPluginPath());
      }
      if (plugin.getInboundFieldList() != null) {
         ArrayList inFieldList = plugin.getInboundFieldList();
         Iterator ifl = inFieldList.iterator();
         while (ifl.hasNext()) {
            Object obj = ifl.next();
            if (obj instanceof Field) {
               Field field = (Field) obj;
               Element dataItem = doc.createElement("ARG");
               addAttributes(dataItem, field.getTemplateAttribs());
               pluginElement.appendChild(dataItem);
            }
         }
      }
      if (plugin.getOutboundFieldList() != null) {
         ArrayList outFieldList = plugin.getOutboundFieldList();
         Iterator ofl = outFieldList.iterator();
         while (ofl.hasNext()) {
            Object obj = ofl.next();
            if (obj instanceof Field) {
               Field field = (Field) obj;
               Element dataItem = doc.createElement("ARG");
               addAttributes(dataItem, field.getTemplateAttribs());
               pluginElement.appendChild(dataItem);
            }
         }
      }
      element.appendChild(pluginElement);
   }

   /**
    * Always appends a TRADING_PARTNER_LOOKUP element, which stays empty unless the item has
    * template attributes and at least one lookup field.
    */
   public void saveTradingPartnerItem(Element element, TradingPartnerItem tpi, Document doc) {
      Element TradingPartnerItemElement = doc.createElement("TRADING_PARTNER_LOOKUP");
      if(tpi!=null&&tpi.getTemplateAttribs().size()>0&&null!=tpi.getTpLookUpFields()&&tpi.getTpLookUpFields().size()>0){
         for (Field tpField:tpi.getTpLookUpFields()) {
            Element dataItem = doc.createElement("TRADING_PARTNER_KEY");
            addAttributes(dataItem, tpField.getTemplateAttribs());
            TradingPartnerItemElement.appendChild(dataItem);
         }
      }
      element.appendChild(TradingPartnerItemElement);
   }

    /**
     * Writes the tracking report settings as attributes and, when there are fields, one
     * TRACKING_REPORT_KEY per field; booleans are written as "true" or "false".
     */
    public void saveTrackingReportItem(Element element, com.norsalor.bridgegate.workflow.TrackingReportItem tri, Document doc) {
        Element trackingReportItemElement = doc.createElement("TRACKING_REPORT_ITEM");
        trackingReportItemElement.setAttribute("NAME",tri.getName());
        trackingReportItemElement.setAttribute("TRI_STMT_TYPE",tri.getStatementType());
        trackingReportItemElement.setAttribute("TRI_RPT_NAME",tri.getReportName());
        trackingReportItemElement.setAttribute("ON_STATEMENT_ERROR_FLIP",""+tri.isStatementInsertUpdateOnError());
        trackingReportItemElement.setAttribute("UNIQUE",""+tri.isUnique());

        if (tri != null && tri.getField().getTemplateAttribs().size() > 0 && null != tri.getTrackingReportFieldList() && tri.getTrackingReportFieldList().size() > 0) {
            for (TrackingReportField trf : tri.getTrackingReportFieldList()) {
                Element dataItem = doc.createElement("TRACKING_REPORT_KEY");
                addAttributes(dataItem, trf.getField().getTemplateAttribs());
                // TRF_ID and TRF_FIELD_NAME are set after addAttributes, so they override any
                // same-named values in the field's attributes.
                dataItem.setAttribute("TRF_ID", trf.getId());
                dataItem.setAttribute("TRF_FIELD_NAME", trf.getFieldName());
                trackingReportItemElement.appendChild(dataItem);
            }
        }
        element.appendChild(trackingReportItemElement);
    }
   /**
    * Writes each variable's field map as a VARIABLE element through addAttributes, so empty values
    * are left out and password-type keys are encrypted.
    */
   public void saveVariableActions(Element element, VariableList varList, Document doc) {

      Iterator itr = varList.iterator();
      while (itr.hasNext()) {
         Variable variable = (Variable) itr.next();
         HashMap fieldMap = variable.getFieldMap();

         Element variableItem = doc.createElement("VARIABLE");
         addAttributes(variableItem, fieldMap);
         element.appendChild(variableItem);
      }
   }

   /**
    * Writes the String entries of the map onto the element, URL-encoding the listed text keys and
    * encrypting password-type keys, and returns the same element.
    */
   public Element fillElementAttribs(HashMap map, Element element) {

      Set ks = map.keySet();
      for (Iterator i = ks.iterator(); i.hasNext();) {
         String key = (String) i.next();
         Object obj = map.get(key);
         // Entries that are not Strings, such as the WS_OPERATIONS_LIST list, are left out and
         // have to be written by their own helpers.
         if (obj instanceof String) {
            String value = (String) obj;

            // This negated key list has to stay in step with the decoding list in getAttribs for
            // values to survive a save and reload unchanged.
            if (!key.equals("DELIMITER") &&
                    !key.equals("VALUE") &&
                    !key.equals("CONNECTIONSTRING") &&
                    !key.equals("POST_FTP_SCRIPT") &&
                    !key.equals("PRE_FTP_SCRIPT") &&
                    !key.equals("SSH_SCRIPT") &&
                    !key.equals("SUBSTRING") &&
                    !key.equals("VALUE") &&
                    !key.equals("FILLCHAR") &&
                    !key.equals("START_VALUE") &&
                    !key.equals("SUB") &&
                    !key.equals("REPLACE") &&
                    !key.equals("MASK") &&
                    !key.equals("PATTERN") &&
                    !key.equals("RANGE_VALUES") &&
                    !key.equals("BY_PASS_VALIDATION_ALLOW_VALUES") &&
                    !key.equals("SHOULD_ALLOW_BY_PASS") &&
                    !key.equals("FIELD_NAMES") &&
                    !key.equals("BODY") &&
                    !key.equals("APP_DEFINED_HEADER_FIELDS") &&
                    !key.equals("SYNC_GET_DATA_EOD_TERMINATOR") &&
                    !key.equals("HTTP_CUSTOM_HEADER_FIELDS") &&
                    !key.equals("EOD_TERMINATOR")) {

               if (key.equals("PASSWORD")) {
                  if (value != null && value.length() > 0) {
                     value = cryptPlug.encrypt(value, CRYPTKEY);
                  }
               } else if (key.equals("ENCRYPTION_PARAM1")) { // example, AES Crypto Key value
                  if (value != null && value.length() > 0) {
                     value = cryptPlug.encrypt(value, CRYPTKEY);
                  }
               } else if (key.equals("ZIP_PASSWORD")) {
                  if (value != null && value.length() > 0) {
                     value = cryptPlug.encrypt(value, CRYPTKEY);
                  }
               } else if("MAPNAME".equals(key) && "MAP_ERROR_STRING".equals(value) ){
                  value = "ERROR_STRING";
               } else if (key.equals("AZURE_ACCOUNT_KEY")) {
                   if (value != null && value.length() > 0) {
                        value = cryptPlug.encrypt(value, CRYPTKEY);
                   }
               } else if (key.equals("KEYSTORE_PWD") || key.equals("PRIVATE_KEY_PWD")) {
                   if (value != null && value.length() > 0) {
                        value = cryptPlug.encrypt(value, CRYPTKEY);
                   }
               }
            } else {
               // the only allowed charset is UTF-8
               try {
                  value = URLEncoder.encode((value != null ? value : ""), "UTF-8");
               } catch (Exception e) {
                  Log.debug(this.getClass(), "Exception decoding " + key + ": " + value);
                  e.printStackTrace();
               }
            }
            // Empty strings are written as empty attributes here, whereas addAttributes leaves
            // them out.
            element.setAttribute(key, value);
         }
      }
      return element;
   }

   /**
    * Writes each service as a SERVICE element with NAME and DESCRIPTION when they are non-empty,
    * and ENABLED always as TRUE or FALSE.
    */
   private void saveService(List schedList, Document doc, Element parent) {
      if (schedList != null && !schedList.isEmpty()) {
         for (Iterator i = schedList.iterator(); i.hasNext();) {
            Service sch = (Service) i.next();
            Element schElement = doc.createElement("SERVICE");
            if (sch.getName() != null && sch.getName().length() != 0) {
               schElement.setAttribute("NAME", sch.getName());
            }
            if (sch.getDescription() != null && sch.getDescription().length() != 0) {
               schElement.setAttribute("DESCRIPTION", sch.getDescription());
            }
            if (sch.isEnabled()) {
               schElement.setAttribute("ENABLED", "TRUE");
            } else {
               schElement.setAttribute("ENABLED", "FALSE");
            }

            parent.appendChild(schElement);
         }
      }
   }

   /**
    * URL-encodes comments for storage as element text or a JSON value; null gives an empty string,
    * and so does an encoding failure.
    */
   private String encodeComments(String comments) {
      String encoded = "";
      try {
         encoded = comments != null ? URLEncoder.encode(comments, "UTF-8") : "";
      } catch (Exception e) {
         Log.debug(this.getClass(), "Exception encoding Comments: " + comments);
         e.printStackTrace();
      }
      return encoded;
   }

   /**
    * Decodes only the first text child of the comment element and stops there even when decoding
    * fails, so an element without a text child gives an empty string.
    */
   private String decodeComments(NodeList commentChildren) {
      String decoded = "";

      for (int j = 0; j < commentChildren.getLength(); j++) {
         Node commentNode = commentChildren.item(j);
         if (commentNode.getNodeType() == Node.TEXT_NODE) {
            try {
               decoded = URLDecoder.decode(commentNode.getNodeValue() != null ? commentNode.getNodeValue() : "", "UTF-8");
            } catch (Exception e) {
               Log.debug(this.getClass(), "Exception decoding Comments: " + commentNode.getNodeValue());
               e.printStackTrace();
            }
            break;
         }
      }
      return decoded;
   }
}
