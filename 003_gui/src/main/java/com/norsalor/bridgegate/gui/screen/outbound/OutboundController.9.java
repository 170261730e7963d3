package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController
extends TemplateController 
{
  /**
   * Iterates through all the trees and sets all of the field level encodings
   * that are currently blank to the given String
   */
  public static void setAllFieldLevelEncodings(String enc)
  {
    // This cast assumes the current sash is an OutboundSash. Any other sash type throws
    // ClassCastException.
    ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
    OutboundSash outboundSash = (OutboundSash)currentSash;
    Tree headerTree = outboundSash.headerTree;
    Tree bodyTree = outboundSash.bodyTree;
    Tree trailerTree = outboundSash.trailerTree;
    setAllFieldLevelEncodingsRecurse(headerTree.getItems(), enc);
    setAllFieldLevelEncodingsRecurse(bodyTree.getItems(), enc);
    setAllFieldLevelEncodingsRecurse(trailerTree.getItems(), enc);
  }
  
  
  /**
   * Actually does the work of setting all free encodings.
   */
  private static void setAllFieldLevelEncodingsRecurse(TreeItem[] items, String enc)
  {
    // Only blank overrides are filled, meaning null or "". Existing overrides are never replaced.
    // Children are visited recursively, so nested fields at any depth are covered. Tree items
    // whose data is not a Field are skipped, but their children are still walked.
    if (items != null) {
      for (int i=0; i<items.length; i++) {
        TreeItem item = items[i];
        if (item.getData() instanceof Field) {
          Field field = (Field)item.getData();
          if (field.getEncodingOverride() == null ||
              field.getEncodingOverride().length() == 0) {
            field.setEncodingOverride(enc);
          }
        }
        if (item.getItemCount() > 0) {
          setAllFieldLevelEncodingsRecurse(item.getItems(), enc);
        }
      }
    }
  }
  
  
  /**
   * Rebuilds the combined records for the outbound template currently
   * selected in the session.
   */
  public static Record refreshCombinedMaps()
  {
    OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
    return refreshCombinedMaps(otMaint);
  }
  
  
  /**
   * Rebuilds the header, body, trailer and system records, stores them in
   * the session and returns the combined record, which holds the system
   * records, the records of the inbound template the outbound template
   * depends on and the repeating fields.
   */
  public static Record refreshCombinedMaps(OutboundTemplateMaintenance otMaint)
  {
    Record bodyRecords = new Record();
    Record headersRecords = new Record();
    Record trailerRecords = new Record();
    
    
    Record systemRecords = new Record();
    Record combinedRecords = new Record();
    
    // initialize these values - we should never be pointing to NULLS
    Session.setAttribute("COMBINED_BODY_RECORDS", bodyRecords);
    Session.setAttribute("COMBINED_HEADER_RECORDS", headersRecords);
    Session.setAttribute("COMBINED_TRAILER_RECORDS", trailerRecords);
    Session.setAttribute("COMBINED_SYSTEM_RECORDS", systemRecords);
    Session.setAttribute("COMBINED_RECORDS", combinedRecords);
    // first build a record that includes all system data
    
    Record globalSegmentCountRecord = new Record();
    globalSegmentCountRecord.setName("GLOBAL_SEGMENT_COUNT");
    systemRecords.getRecordList().add(globalSegmentCountRecord);
    
    Record segmentCountRecord = new Record();
    segmentCountRecord.setName("SEGMENT_COUNT");
    systemRecords.getRecordList().add(segmentCountRecord);
    
    Record loopCountRecord = new Record();
    loopCountRecord.setName("LOOP_COUNT");
    systemRecords.getRecordList().add(loopCountRecord);
    
    
    Record systemRecord = new Record();
    systemRecord.setName("SYSTEM_DATA");
    systemRecords.getRecordList().add(systemRecord);
    
    
    Field todayField = new Field();
    todayField.setMapName("TODAY");
    systemRecord.getFieldList().add(todayField);
    
    Field tomorrowField = new Field();
    tomorrowField.setMapName("TOMORROW");
    systemRecord.getFieldList().add(tomorrowField);
    
    Field yesterdayField = new Field();
    yesterdayField.setMapName("YESTERDAY");
    systemRecord.getFieldList().add(yesterdayField);
    
    Field hostnameField = new Field();
    hostnameField.setMapName("HOSTNAME");
    systemRecord.getFieldList().add(hostnameField);
    
    
    Field ipAddressField = new Field();
    ipAddressField.setMapName("IP_ADDRESS");
    systemRecord.getFieldList().add(ipAddressField);
    
    
    Field bridgegateHomeField = new Field();
    bridgegateHomeField.setMapName("BRIDGEGATE_HOME");
    systemRecord.getFieldList().add(bridgegateHomeField);
    
    
    Field serverVersionBuildField = new Field();
    serverVersionBuildField.setMapName("SERVER_VERSION_BUILD");
    systemRecord.getFieldList().add(serverVersionBuildField);
    
    
    Field wfgHomeField = new Field();
    wfgHomeField.setMapName("WFG_HOME");
    systemRecord.getFieldList().add(wfgHomeField);
    
    Field transactionIdField = new Field();
    transactionIdField.setMapName("TRANSACTION_ID");
    systemRecord.getFieldList().add(transactionIdField);
    
    
    Field isReprocessField = new Field();
    isReprocessField.setMapName("IS_REPROCESS");
    systemRecord.getFieldList().add(isReprocessField);
    
    
    Field isProcessIncompleteField = new Field();
    isProcessIncompleteField.setMapName("IS_PROCESS_INCOMPLETE");
    systemRecord.getFieldList().add(isProcessIncompleteField);

    
    Field isRealtimeField = new Field();
    isRealtimeField.setMapName("IS_REALTIME");
    systemRecord.getFieldList().add(isRealtimeField);
    
    
    Field guidField = new Field();
    guidField.setMapName("GUID");
    systemRecord.getFieldList().add(guidField);
    
    
    Field isRunningInWorkbenchField = new Field();
    isRunningInWorkbenchField.setMapName("IS_RUNNING_IN_WORKBENCH");
    systemRecord.getFieldList().add(isRunningInWorkbenchField);
    
    
    Field serverConfigAliasField = new Field();
    serverConfigAliasField.setMapName("SERVER_CONFIG_ALIAS");
    systemRecord.getFieldList().add(serverConfigAliasField);
    
    
    Field serverConfigExternalUrlField = new Field();
    serverConfigExternalUrlField.setMapName("SERVER_CONFIG_EXTERNAL_URL");
    systemRecord.getFieldList().add(serverConfigExternalUrlField);
    
    
    Field serverConfigServerUrlsField = new Field();
    serverConfigServerUrlsField.setMapName("SERVER_CONFIG_SERVER_URLS");
    systemRecord.getFieldList().add(serverConfigServerUrlsField);
    
    
    Field serverConfigServerUrlField = new Field();
    serverConfigServerUrlField.setMapName("SERVER_CONFIG_SERVER_URL");
    systemRecord.getFieldList().add(serverConfigServerUrlField);
    
    
    Field workflowNameField = new Field();
    workflowNameField.setMapName("WORKFLOW_NAME");
    systemRecord.getFieldList().add(workflowNameField);
    
    
    Field workflowGroupNameField = new Field();
    workflowGroupNameField.setMapName("WORKFLOW_GROUP_NAME");
    systemRecord.getFieldList().add(workflowGroupNameField);
    
    
    Field accountNameField = new Field();
    accountNameField.setMapName("ACCOUNT_NAME");
    systemRecord.getFieldList().add(accountNameField);
    
    
    Field inTemplateNameField = new Field();
    inTemplateNameField.setMapName("IN_TEMPLATE_NAME");
    systemRecord.getFieldList().add(inTemplateNameField);
    
    
    Field outTemplateNameField = new Field();
    outTemplateNameField.setMapName("OUT_TEMPLATE_NAME");
    systemRecord.getFieldList().add(outTemplateNameField);
    
    
    Field outRecordCountField = new Field();
    outRecordCountField.setMapName("OUT_RECORD_COUNT");
    systemRecord.getFieldList().add(outRecordCountField);
    
    
    Field inRecordCountField = new Field();
    inRecordCountField.setMapName("IN_RECORD_COUNT");
    systemRecord.getFieldList().add(inRecordCountField);
    
    
    Field outCharCountField = new Field();
    outCharCountField.setMapName("OUT_CHAR_COUNT");
    systemRecord.getFieldList().add(outCharCountField);
    
    
    Field inCharCountField = new Field();
    inCharCountField.setMapName("IN_CHAR_COUNT");
    systemRecord.getFieldList().add(inCharCountField);
    
    
    Field field = new Field();
    field.setMapName("XML_VERSION_TAG");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_EDI_VERSION");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_EDI_VERSION");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_TRANS_SET");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_TRANS_SET");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_FIELD_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_RECORD_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_GROUP_COMP_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_COMP_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_REPETITION_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_ESCAPE_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_FIELD_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_RECORD_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_GROUP_COMP_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_COMP_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_REPETITION_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_ESCAPE_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    
    
    Record tradingPartnerRecord = new Record();
    tradingPartnerRecord.setName("TRADING_PARTNER_KEYS");
    systemRecords.getRecordList().add(tradingPartnerRecord);
    
    // The trading partner and account key lists are optional in the session. A null list is
    // treated as empty, which leaves the record without fields. Each element must be a String, or
    // the cast throws.
    ArrayList keys = (ArrayList)Session.getAttribute("DISTINCT_TRADING_PARTNER_KEYS");
    if (keys == null) {
      keys = new ArrayList();
    }
    for (int i=0; i<keys.size(); i++) {
      String key = (String)keys.get(i);
      Field tradField = new Field();
      
      tradField.setMapName(key);
      tradingPartnerRecord.getFieldList().add(tradField);
    }
    
    
    
    Record accountInfoRecord = new Record();
    accountInfoRecord.setName("ACCOUNT_KEYS");
    systemRecords.getRecordList().add(accountInfoRecord);
    
    ArrayList keyValueList = (ArrayList)Session.getAttribute("DISTINCT_ACCOUNT_KEYS");
    
    if (keyValueList == null) {
      keyValueList = new ArrayList();
    }
    for (int i=0; i<keyValueList.size(); i++) {
      String key = (String)keyValueList.get(i);
      Field tradField = new Field();
      
      tradField.setMapName(key);
      accountInfoRecord.getFieldList().add(tradField);
    }
    
    Record varRecord = new Record();
    varRecord.setName("VARIABLE");
    systemRecords.getRecordList().add(varRecord);
    
    Record varCollectionRecord = new Record();
    varCollectionRecord.setName("VARIABLE_COLLECTION");
    systemRecords.getRecordList().add(varCollectionRecord);
    
    Record dbRecord = new Record();
    dbRecord.setName("CUSTOM_DB_FIELD");
    systemRecords.getRecordList().add(dbRecord);
    
    Record seqRecord = new Record();
    seqRecord.setName("SEQUENCE");
    systemRecords.getRecordList().add(seqRecord);
    
    Record sesRecord = new Record();
    sesRecord.setName("SESSION_DATA");
    systemRecords.getRecordList().add(sesRecord);
    
    Record pluginRecord = new Record();
    pluginRecord.setName("PLUGIN");
    systemRecords.getRecordList().add(pluginRecord);
    
    Record procErrRecord = new Record();
    procErrRecord.setName("PROCESSING_ERRORS");
    systemRecords.getRecordList().add(procErrRecord);
    // The same field variable is reused for each error record, so the call after VALIDATION_ERRORS
    // receives that record's ERROR_STRING field.
    field = new Field();
    field.setMapName("ERROR_STRING");
    procErrRecord.getFieldList().add(field);
    
    Record transErrRecord = new Record();
    transErrRecord.setName("TRANSLATION_ERRORS");
    systemRecords.getRecordList().add(transErrRecord);
    field = new Field();
    field.setMapName("ERROR_STRING");
    transErrRecord.getFieldList().add(field);
    
    
    Record validErrRecord = new Record();
    validErrRecord.setName("VALIDATION_ERRORS");
    systemRecords.getRecordList().add(validErrRecord);
    field = new Field();
    field.setMapName("ERROR_STRING");
    validErrRecord.getFieldList().add(field);
    OutboundController.setValidationErrorsToSystemRecords(
        systemRecords, combinedRecords, field);
    
    
    Record statusMsgRecord = new Record();
    statusMsgRecord.setName("STATUS_MESSAGES");
    systemRecords.getRecordList().add(statusMsgRecord);
    field = new Field();
    field.setMapName("MESSAGE_STRING");
    statusMsgRecord.getFieldList().add(field);
    
    
    // The system records are added first, so they always lead the combined list, even when the
    // method returns early below.
    combinedRecords.getRecordList().addAll(systemRecords.getRecordList());
    
    // Without a selected template, only the system records are returned. The header, body and
    // trailer session records stay empty.
    if (otMaint == null) { 
      return combinedRecords;
    }
    
    // get the inbound template
    HashMap outboundHeader = otMaint.getTemplateHeader();
    String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
    String dependency = (String)outboundHeader.get("DEPENDENCIES");
    // A template with no dependency gets no inbound records, repeating fields or loop counts.
    if (dependency == null) { return combinedRecords; }
    
    
    // The dependency string comes from the template header and may end in one trailing comma,
    // which is stripped below. Backslashes become slashes first, so the "/" test below covers both
    // separator styles; for example "sub\\orders," becomes "sub/orders".
    String templatePath = "";
    String templateName = "";
    dependency = dependency.replace('\\', '/');
    
    // A bare name such as "orders," resolves against the outbound template's own file path:
    // everything before "outbound_templates" plus "inbound_templates", with the file "orders.xml".
    // This requires the outbound file name to contain "outbound_templates"; otherwise indexOf
    // returns -1 and substring throws.
    if (dependency.indexOf("/") == -1) {
      if (dependency.endsWith(",")) {
        dependency = dependency.substring(0, dependency.length()-1);
      }
      String otMaintFileName = otMaint.getFileName();
      templatePath = otMaintFileName.substring(0,
          otMaintFileName.indexOf("outbound_templates"));
      templatePath = templatePath + "inbound_templates";
      templateName = dependency + ".xml";
    } else {
      if (dependency.endsWith(",")) {
        dependency = dependency.substring(0, dependency.length()-1);
      }
      templatePath = accountName + "/" +
                     dependency.substring(0, dependency.lastIndexOf("/"));
      templateName = dependency.substring(dependency.lastIndexOf("/")+1)
                     + ".xml";
    }
    
    // The returned template is dereferenced at once, so a null result here would throw.
    InboundTemplateMaintenance inboundTemplate =
            Session.getInboundTemplate(
                templatePath, templateName, 3
            );
    
    Map templateHeader = inboundTemplate.getTemplateHeader();
    String header = (String)templateHeader.get("HEADER_RECORD_TYPE");
    String trailer = (String)templateHeader.get("TRAILER_RECORD_TYPE");
    // A missing temp body is replaced with an empty record and stored back on the template, so
    // later callers see a non-null body and the loop below simply adds nothing.
    Record records = inboundTemplate.getTempBody();
    if (records == null) {
    	records = new Record();
    	inboundTemplate.setTempBody(records);
    }
    // Each inbound record goes into exactly one of header, body or trailer. It is header if its
    // name matches HEADER_RECORD_TYPE, otherwise trailer if it matches TRAILER_RECORD_TYPE,
    // otherwise body. Every record is also appended to the combined list after the system records.
    // The record objects are shared, not duplicated.
    for (int j=0; j<records.getRecordList().size(); j++) {
      Record record = (Record)records.getRecordList().get(j);
      if (header != null && header.equals(record.getName())) {
        headersRecords.getRecordList().add(record);
      } else if (trailer != null && trailer.equals(record.getName())) {
        trailerRecords.getRecordList().add(record);
      } else {
        bodyRecords.getRecordList().add(record);
      }
      combinedRecords.getRecordList().add(record);
    }
    
    // The repeating fields are computed from the combined list as it stands now, system and
    // inbound records together, and then appended. Running this step before the inbound records
    // are added would leave out their repeating fields.
    ArrayList repeatableFieldsList = new ArrayList();
    repeatableFieldsList.addAll(
    		DataProvider.getRepeatingFields(combinedRecords.getRecordList()));
    combinedRecords.getRecordList().addAll(repeatableFieldsList);
    
    // These calls run after the inbound records and repeating fields are in place, so the search
    // sees the complete combined list.
    pluginAndVariableSearch(otMaint.getHeaderLoop().getFieldList(), combinedRecords);
    pluginAndVariableSearch(otMaint.getBody().getFieldList(), combinedRecords);
    pluginAndVariableSearch(otMaint.getTrailerLoop().getFieldList(), combinedRecords);
    
    // Each loop that asks for counting adds a field named after its loop type to LOOP_COUNT,
    // SEGMENT_COUNT or GLOBAL_SEGMENT_COUNT. Those records were created above, so getRecordByType
    // finds them. The same record object is already in the combined list, so the new fields show
    // up there too.
    if (otMaint.getHeaderLoop().isCountLoops()) {
      Record record = systemRecords.getRecordByType("LOOP_COUNT");
      field = new Field();
      field.setMapName(otMaint.getHeaderLoop().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getBody().isCountLoops()) {
      Record record = systemRecords.getRecordByType("LOOP_COUNT");
      field = new Field();
      field.setMapName(otMaint.getBody().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getTrailerLoop().isCountLoops()) {
      Record record = systemRecords.getRecordByType("LOOP_COUNT");
      field = new Field();
      field.setMapName(otMaint.getTrailerLoop().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getHeaderLoop().isCountSegments()) {
      Record record = systemRecords.getRecordByType("SEGMENT_COUNT");
      field = new Field();
      field.setMapName(otMaint.getHeaderLoop().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getBody().isCountSegments()) {
      Record record = systemRecords.getRecordByType("SEGMENT_COUNT");
      field = new Field();
      field.setMapName(otMaint.getBody().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getTrailerLoop().isCountSegments()) {
      Record record = systemRecords.getRecordByType("SEGMENT_COUNT");
      field = new Field();
      field.setMapName(otMaint.getTrailerLoop().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getHeaderLoop().isGlobalCountSegments()) {
      Record record = systemRecords.getRecordByType("GLOBAL_SEGMENT_COUNT");
      field = new Field();
      field.setMapName(otMaint.getHeaderLoop().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getBody().isGlobalCountSegments()) {
      Record record = systemRecords.getRecordByType("GLOBAL_SEGMENT_COUNT");
      field = new Field();
      field.setMapName(otMaint.getBody().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getTrailerLoop().isGlobalCountSegments()) {
      Record record = systemRecords.getRecordByType("GLOBAL_SEGMENT_COUNT");
      field = new Field();
      field.setMapName(otMaint.getTrailerLoop().getType());
      record.getFieldList().add(field);
    }
    
    
    
    return combinedRecords;
  }  
}
