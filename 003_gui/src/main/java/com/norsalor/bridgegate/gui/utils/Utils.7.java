package com.norsalor.bridgegate.gui.utils;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

public class Utils
{

    /**
     * The isSendDataScreen flag is ignored here; the connection attributes are removed on every
     * screen.
     */
    public static void clearSSHAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen)
    {
        // Clear connection attributes
        adapterAttributeMap.remove("CONNECTIONSTRING");
        adapterAttributeMap.remove("USERNAME");
        adapterAttributeMap.remove("PASSWORD");
        adapterAttributeMap.remove("SSH_SCRIPT");
    }

    public static void clearSynchronousResponseAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen)
    {

        // Clear response attributes
        if (isSendDataScreen == false)
        {
            adapterAttributeMap.remove("TIMEOUT");
        }
    }

    public static void clearWebServiceAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen)
    {

        // Clear web service attributes
        adapterAttributeMap.remove("USE_WSDL");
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

    /**
     * Unlike the web service variant, this keeps CONNECTIONSTRING, TIMEOUT and MAINTAIN_SESSION,
     * and also removes SERVICE_NAME and RESPONSE_ELEMENT_NAME.
     */
    public static void clearBridgeGateWebServicesAttributeValues(Map adapterAttributeMap, boolean isSendDataScreen)
    {

        // Clear web service attributes
        adapterAttributeMap.remove("USE_WSDL");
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
        // A new factory is created on every call, so each parse uses the platform's default reader
        // settings.
        XMLStreamReader xmlStreamReader = XMLInputFactory.newInstance().createXMLStreamReader(inputStream);
        StAXOMBuilder stAXOMBuilder = new StAXOMBuilder(xmlStreamReader);
        return stAXOMBuilder;
    }
    
    /**
     * Returns the INFO attributes from a template header as a name-to-value map. It reads from the
     * session save cache when the template is there, otherwise from the file under the account
     * root. It never returns null; on failure or rejection it returns an empty map.
     */
    public static Map getAllTemplateInfo(String wfGroupName, String folderName, String templateName)
    {
        Map infoMap = new HashMap();

        // Any failure, including a missing account name in the session or unparsable XML, is
        // swallowed, and the caller gets an empty or partly built map rather than an exception.
        try {
            // If the template is in save cache, read it from there
            String acctGroupFolder = ((String)Session.getAttribute("ACCOUNT_NAME"))
                    + "/"
                    + wfGroupName
                    + "/" + folderName;

            boolean cached = false;
            // Only the two template folders have a save cache. Any other folder name always falls
            // through to reading from disk.
            if ("outbound_templates".equalsIgnoreCase(folderName))
            {
                cached = Session.isOutboundTemplateInSaveCache(wfGroupName, templateName);
            } else if ("inbound_templates".equalsIgnoreCase(folderName)) {
                cached = Session.isInboundTemplateInSaveCache(wfGroupName, templateName);
            }

            if (cached)
            {
                // A cached template with no header leaves infoMap empty. The disk copy is not
                // consulted as a fallback, so unsaved edits take precedence over the file.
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
                    InboundTemplateMaintenance itMaint = Session.getInboundTemplate(acctGroupFolder, templateName, 3, false);
                    if (itMaint != null) {
                        if (itMaint.getTemplateHeader() != null)
                        {
                            infoMap = itMaint.getTemplateHeader();
                        }
                    }
                }

            } else {

                String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
                String fullName = accountRoot + "/" + acctGroupFolder + "/" + templateName;
                // Collapses doubled slashes, for example "root//acct/grp/outbound_templates/t.xml"
                // becomes "root/acct/grp/outbound_templates/t.xml", which can occur when the
                // account root already ends in a slash.
                fullName = GeneralUtil.replace(fullName, "//", "/");

                File accountDir = new File(accountRoot + "/" + ((String)Session.getAttribute("ACCOUNT_NAME")));
                // The template path is built from caller-supplied group, folder and template
                // names, so it is read only if it resolves inside the current account's directory.
                // Otherwise the empty map is returned.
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
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Appending the separator before the prefix test keeps a sibling such as "acme2" from
        // passing as inside "acme". Both paths are canonical, so ".." segments and symbolic links
        // are resolved before comparing.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Flattens the attributes of every INFO element under TEMPLATE_HEADER into one map. If two
     * INFO elements share an attribute name, the later one wins. A missing TEMPLATE_HEADER makes
     * the lookup below throw a NullPointerException, and the input stream is not closed here.
     */
    public static Map<String,String> getTemplateInfoFromFile(String fileName)
            throws XMLStreamException, FileNotFoundException
    {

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
                // Null names or values are skipped, so the map never holds null entries.
                if ((attrName != null) && (attrValue != null))
                {
                    infoMap.put(attrName, attrValue);
                }
            }

        } // while__has-more-info-elements

        // Return the info map
        return infoMap;
    }

    /**
     * Scans every workflow group folder of the current account and returns paths of workflow,
     * schedule and template files that refer to the given group and workflow. Folder names are
     * compared case-insensitively when excluding the original group. A failure part-way returns
     * the list gathered so far.
     */
    public static List<String> getAllDependentFiles(String origWorkflowWFGroup,
                                                    String origWorkflowName, boolean excludeOrigWFGroupDir)
    {
        List<String> dependentFilesList = new ArrayList<String>();

        try
        {
            List<File> files = new ArrayList<File>();

            // We need to search all the folders under the account root dir for this account
            String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
            String accountName = ((String)Session.getAttribute("ACCOUNT_NAME"));
            File acctRootDir = new File(accountRoot + "/" + accountName);
            // listFiles returns null when the account directory is missing or unreadable, which
            // yields an empty list.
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
                                        // The name is lowercased, and the ".xml" extension is
                                        // removed using the last occurrence. For example,
                                        // "Order.Xml" passes the lowercase extension test, but
                                        // lastIndexOf(".xml") on "Order.Xml" is -1, so substring
                                        // throws. That exception is caught by the outer handler
                                        // and ends the whole scan.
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

    /**
     * Appends filePath to the list and returns the same list when the file depends on the original
     * workflow. A dependent file that was not yet cached is also loaded into the session cache, so
     * later edits operate on the same in-memory copy. The cached copy is preferred over disk
     * because it may hold unsaved changes.
     */
    private static List<String> addFileIfDependent(String filePath, String type,
                                                   String pathWfGroupName,
                                                   String pathXMLName,
                                                   List<String> dependentFilesList,
                                                   String origWorkflowWFGroup,
                                                   String origWorkflowName)
    {
        try
        {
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
                    hasDependency = Utils.doesStringExistInXmlFile(filePath, "WORKFLOW", origWorkflowWFGroup, origWorkflowName);
                }

                if (hasDependency)
                {
                    // Only files read from disk are pushed into the cache. Cached ones are already
                    // there and must not be replaced by the older disk version.
                    if (cached == false)
                    {
                        WorkflowGroup dummyWFGroup = new WorkflowGroup();
                        dummyWFGroup.setAccountName((String)Session.getAttribute("ACCOUNT_NAME"));
                        dummyWFGroup.setName(pathWfGroupName);
                        WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
                        Workflow workflow = wftm.readTemplate(dummyWFGroup, filePath);
                        if (workflow != null)
                        {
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
                        String accountName = ((String)Session.getAttribute("ACCOUNT_NAME"));
                        String templatePath = accountName + "/" + pathWfGroupName + "/inbound_templates";
                        InboundTemplateMaintenance itMaint = Session.getInboundTemplate(templatePath, pathXMLName, 3, false);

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
                        // Passing true appears to load the template into the session. The returned
                        // object is not used here.
                        Session.getInboundTemplate(templatePath, pathXMLName, 1, true);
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
                                    // DEPENDENCIES is taken to start with "group/". For example,
                                    // "Sales/orderFlow" gives "Sales". A value without a slash
                                    // makes indexOf return -1 and substring throw. That exception
                                    // is not one of the two caught here, so it propagates out of
                                    // this method.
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

        return dependentFilesList;
    }

    /**
     * Checks to see if the workflow group and workflow string exists in this xml file
     */
    public static boolean doesStringExistInXmlFile(String fileName,
            String outerNode, String origWorkflowWFGroup, String origWorkflowName)
            throws XMLStreamException, FileNotFoundException
    {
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

    /**
     * Returns true if any INFO element's WF_GROUP attribute equals wfGroupName exactly. It is
     * always false when a workflow name is given or wfGroupName is null.
     */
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

    /**
     * Returns true if any INFO element's DEPENDENCIES group prefix equals wfGroupName. A
     * DEPENDENCIES value without a slash throws, which is caught and logged, leaving any match
     * found so far.
     */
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

    /**
     * Looks under the SCHEDULE child for WORKFLOW_KEY elements. With no workflow name, a WF_GROUP
     * match is enough; otherwise both WF_GROUP and WF_NAME must match exactly.
     */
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
                                // A key with WF_GROUP but no WF_NAME throws a NullPointerException
                                // here. It is caught below, so later keys are not examined.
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

}
