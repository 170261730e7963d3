package com.norsalor.bridgegate.gui.utils;

import com.google.common.cache.LoadingCache;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleSash;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DataTypes;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepAccessor;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;
import com.norsalor.bridgegate.workflow.Workflow;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.collections.comparators.ComparatorChain;

public class Utils {

    // ############################################################################
    // METHODS BELOW FOR RETRIEVING UNSAVED CHANGES
    // ############################################################################

    public static HashMap getUnsavedChanges() {

        // Keys are mixed: workflows and schedules map to themselves, while templates are keyed by
        // their String key and map to their maintenance object. Callers must handle both kinds of
        // key.
        HashMap retVal = new HashMap();

        // restore the selected inbound template object
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        // Only the sash currently shown is rebuilt. Edits on other screens are assumed to be in
        // their cached objects already.
        if (currentSash instanceof InboundSash) {
            InboundTemplateMaintenance itMaint =
                (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
            // A rebuild only happens when a template is selected. With nothing selected, the
            // session attribute stays null and nothing is rebuilt.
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
            HashMap workflows = (HashMap) saveCache.get("WORKFLOWS");
            // Each *_ORIGINAL map must be filled whenever its working map is. If it is null while
            // the working map is not, the get below throws a NullPointerException.
            HashMap wfTemplatesOriginal = (HashMap) saveCache.get("WORKFLOWS_ORIGINAL");
            Iterator it2 = workflows.values().iterator();
            while (it2.hasNext()) {
                Workflow workflow = (Workflow) it2.next();
                // A new maintenance object is made for each workflow, so no state carries over
                // from one serialization to the next.
                WorkFlowTemplateMaintenance wfMaint = new WorkFlowTemplateMaintenance();
                String xmlAfter = wfMaint.saveWorkflow(workflow.getWfGroup(), workflow, false);
                // Workflow originals are keyed by the Workflow object itself. This lookup only
                // matches when equals and hashCode find the same instance that was stored at load
                // time.
                String xmlBefore = (String) wfTemplatesOriginal.get(workflow);
                // An object with no stored original gets a null xmlBefore, so equals is false and
                // the object is reported as changed. Objects created in this session therefore
                // always appear as unsaved.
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
                // Schedule originals are keyed by the key string, not the object, unlike
                // workflows.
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
            // Templates share one String key between the working map and the original map, so the
            // same key finds both the current and the loaded version.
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
                // The XML is taken from the template's maintenance object, and that object is what
                // is returned, not the OutboundTemplate.
                OutboundTemplateMaintenance otMaint = outboundTemplate.getOutboundTemplateMaintenance();
                String xmlAfter = otMaint.saveTemplate(false);
                String xmlBefore = (String) outboundTemplatesOriginal.get(key);
                if (xmlAfter.equals(xmlBefore))
                    continue;
                retVal.put(key, otMaint);
            }
        }

        // An empty map means nothing differs from its stored original.
        return retVal;
    }

    // ############################################################################
    // BEGIN HELPER FOR POPULATION OF EDI/HL7 VERSIONS FOR TRANSFORMATIONS
    // ############################################################################
    @SuppressWarnings("unchecked")
    public static ArrayList retrieveDataTypeVersions(String dataType) throws Exception {
        if ("EDI".equals(dataType)) {
            IDocRepFactory df = DocRepFactory.getEdiFactory();
            // The list from the factory is sorted in place, so anyone holding that same list sees
            // the new order.
            ArrayList releases = (ArrayList) df.getReleases();
            ComparatorChain compChain = new ComparatorChain();
            // BeanComparator reads the releaseParentDir and releaseVersion properties through
            // their getters. Releases are ordered by parent directory first, with version breaking
            // ties, for example dir A v2 comes before dir B v1.
            compChain.addComparator(new BeanComparator("releaseParentDir"));
            compChain.addComparator(new BeanComparator("releaseVersion"));
            Collections.sort(releases,compChain);
            return releases;
        } else if ("HL7".equals(dataType)) {
            IDocRepFactory df = DocRepFactory.getHl7Factory();
            // HL7 releases are returned in the factory's own order, unsorted.
            return (ArrayList) df.getReleases();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static ArrayList retrieveHL7Segment(String HL7Version, String structureId) throws Exception {
        IDocRepFactory df = DocRepFactory.getHl7Factory();
        // The result goes through Object before the cast to the HL7 accessor. A factory that
        // returns another accessor type fails here with ClassCastException.
        HL7DocRepAccessor dr = (HL7DocRepAccessor) (Object) df.getDocRepository(HL7Version);
        return (ArrayList) dr.getMessageStructure(structureId);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList retrieveHL7Segments(String HL7Version) throws Exception {
        IDocRepFactory df = DocRepFactory.getHl7Factory();
        HL7DocRepAccessor dr = (HL7DocRepAccessor) (Object) df.getDocRepository(HL7Version);
        return (ArrayList) dr.getAllAvailSegmentsNoGroups();
    }

    /**
     * Loader for the HL7DataTypes cache. It reads the repository once for each version key.
     */
    static private List<HL7DataTypes> retrieveHL7DataTypesLoad(String HL7Version) throws Exception{
        IDocRepFactory df = DocRepFactory.getHl7Factory();
        HL7DocRepAccessor dr = (HL7DocRepAccessor) (Object) df.getDocRepository(HL7Version);
        return dr.getDataTypes();
    }

    // cache of HL7 data types per HL7 version
    public static final LoadingCache<String, List<HL7DataTypes>> HL7DataTypes;
    
    /**
     * Repeated calls for the same version are served from the cache, and only the first call reads
     * the repository. A loader failure comes out of LoadingCache.get wrapped in
     * ExecutionException, not as the original exception.
     */
    @SuppressWarnings("unchecked")
    public static List<HL7DataTypes> retrieveHL7DataTypes(String HL7Version) throws Exception{
       
        return HL7DataTypes.get(HL7Version);
    }

    // ############################################################################
    // BEGIN CLEAR ADAPTOR VALUE HELPERS
    // ############################################################################
    public static void clearFTPAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        adapterAttributeMap.remove("CONNECTIONSTRING");
        adapterAttributeMap.remove("ACCOUNT");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");
        adapterAttributeMap.remove("FILE_LOCATION");
        adapterAttributeMap.remove("KEY_PASSWORD");
        adapterAttributeMap.remove("KEY");

        // Only a receive screen has a file mask and a decompression directory. The send screen
        // instead holds the output file name and the name within the zip.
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

    /**
     * Shares ACCOUNT and FILE_LOCATION names with the plain FTP adapter, but has no credential
     * keys to clear.
     */
    public static void clearBridgeGateFTPAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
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

    /**
     * On the send screen nothing is cleared, because all of these keys belong to the receive side.
     */
    public static void clearBridgeGateHTTPAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("ZIP");
            adapterAttributeMap.remove("DECOMPRESSION_DIRECTORY");
            adapterAttributeMap.remove("BTN_SEND_SYNC_RESPONSE");
            adapterAttributeMap.remove("AUTHENTICATE");
            adapterAttributeMap.remove("REC_POST_DATA");
        }
    }

    public static void clearBridgeGateJMSAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        adapterAttributeMap.remove("DESTINATION_TYPE");
        adapterAttributeMap.remove("QUEUE_OR_TOPIC_NAME");
    }

    /**
     * As with HTTP, only the receive side has keys to clear.
     */
    public static void clearBridgeGateSocketAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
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
        adapterAttributeMap.remove("CMD");
        adapterAttributeMap.remove("CMD_ARGS");
        // FILENAME is removed here for both screens, and again in the send branch. The second
        // removal does nothing.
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
        adapterAttributeMap.remove("DATABASE_TYPE");
        adapterAttributeMap.remove("JDBCURL");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");

        // Unlike most adapters, the extra keys here belong to the send screen.
        if (isSendDataScreen) {
            adapterAttributeMap.remove("TRANSACTION_TYPE");
            adapterAttributeMap.remove("DB_WRITE_THREADS");
        }
    }

    /**
     * Takes a HashMap rather than a Map, so callers need a HashMap reference.
     */
    public static void clearBridgeGateMSMQAttributeValues(HashMap adapterAttributeMap, boolean isSendDataScreen) {
        adapterAttributeMap.remove("QUEUE_NAME");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");
    }

    /**
     * Only the send screen's call-workflow keys are cleared. The receive screen leaves the map
     * unchanged.
     */
    public static void clearDataStreamAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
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

        // These credential keys are cleared for both screens, after the screen-specific branch.
        adapterAttributeMap.remove("KEY_ALIAS");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");
    }

    public static void clearJMSAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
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
        
        adapterAttributeMap.remove("AZURE_ACCOUNT_NAME");
        adapterAttributeMap.remove("AZURE_ACCOUNT_KEY");
        adapterAttributeMap.remove("AZURE_FILESYSTEM");
        adapterAttributeMap.remove("AZURE_DIRECTORY");
        adapterAttributeMap.remove("AZURE_SUBDIRECTORY");
        adapterAttributeMap.remove("AZURE_FILENAME");
        adapterAttributeMap.remove("AZURE_ENDPOINT_URL");
         adapterAttributeMap.remove("AZURE_ENDPOINT_LOCALE");
        // TIMEOUT is removed for both screens here, while Kafka removes it only on the receive
        // side.
        adapterAttributeMap.remove("TIMEOUT");
    }

    public static void clearKafkaAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {

        adapterAttributeMap.remove("BOOTSTRAP_SERVERS_CONFIG");
        adapterAttributeMap.remove("TENANT");
        adapterAttributeMap.remove("TOPIC_NAME");
        
        
        // A Kafka producer (send) uses client id and serializers. A consumer (receive) uses group
        // id, deserializers and polling options.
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
        
        // Authentication and SSL keystore settings apply to both directions.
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
        // A message selector applies only when receiving.
        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("MESSAGE_SELECTOR");
        }
    }

    public static void clearSocketAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen) {
        adapterAttributeMap.remove("CONNECTIONSTRING");
        adapterAttributeMap.remove("PORT");
        adapterAttributeMap.remove("KEEP_ALIVE");
        adapterAttributeMap.remove("ZIP");

        // Unlike BridgeGate socket, which clears nothing on send, this adapter clears SSL and the
        // zip entry name on the send screen and TIMEOUT only on receive.
        if (isSendDataScreen == false) {
            adapterAttributeMap.remove("TIMEOUT");
            adapterAttributeMap.remove("DECOMPRESSION_DIRECTORY");
        } else {
            adapterAttributeMap.remove("SSL");
            adapterAttributeMap.remove("FILE_NAME_WITHIN_ZIP");
        }
    }
}
