package com.norsalor.bridgegate.gui.utils;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.TradingPartnerItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.Locale;

public class Utils {

   /**
    * Converts an internal map or session-variable key into the text shown in the GUI. With no
    * workflow item, the built-in keys below are localized here. With one of the listed item types,
    * that item localizes its own session variables. A null name with no item returns null. An item
    * of any other type returns the name unchanged.
    */
   public static String getLocalizedMapName (String name, WorkflowItem wfItem) {
      String mapName = name;
      // The null check on name guards every equals call in this branch, because each one is made
      // on mapName.
      if (wfItem == null && name != null) {
         // A name containing a run of dashes is a separator entry in a list. It is blanked before
         // the chain, so it matches no key below and reaches the fallback lookup as an empty
         // string.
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
            // Any name not listed above goes to a lookup in the default locale. The third argument
            // is passed as false, which differs from the single-argument lookups used in the
            // branches above.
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

   /**
    * Turns text chosen in the GUI back into a map name for the given record type. When the record
    * type is null or localized, or its core type is localized, the full reverse mapping in
    * getCoreMapName is used. Otherwise only the three INTERNAL_* names are reversed, and any other
    * name is kept as typed.
    */
   public static String getMapName(String recType, String mapName) {
      // getCoreMapName calls equals on its argument. In this branch a null mapName fails instead
      // of passing through, so callers must supply a name whenever recType is null or localized.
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
      // Combo placeholders mean nothing was selected, in both their raw and localized forms. They
      // become null, so callers see "no map name" rather than placeholder text. The literal is
      // placed first so a null mapName is never dereferenced.
      if ("SELECT".equals (mapName)  //$NON-NLS-1$
            || "EMPTY_COMBO".equals (mapName)  //$NON-NLS-1$
            || LocalizedText.getLocalizedString("SELECT").equals (mapName)  //$NON-NLS-1$
            || LocalizedText.getLocalizedString("EMPTY_COMBO").equals (mapName)) { //$NON-NLS-1$
         mapName = null;
      }
      return mapName;
   }

   /**
    * Same as the two-argument form with includeGUIKey set to true. Unmatched names are therefore
    * always passed through getGUIKey.
    */
   public static String getCoreMapName (String name) {
      return getCoreMapName (name, true);
   }   
   
   /**
    * Reverse of the localization step. Display text is compared with the localized form of each
    * known key, and the first match returns the bare key. For example, if the localized text for
    * TODAY is shown in the GUI, TODAY is returned. Every branch tested does a fresh lookup, so a
    * key far down the chain costs one lookup for each branch before it. If two keys localize to
    * the same text, the earlier branch always wins, so the order matters. name must not be null.
    */
   public static String getCoreMapName (String name, boolean includeGUIKey) {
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
         mapName = LocalizedText.getGUIKey(mapName);
      }
      return mapName;
   }

}
