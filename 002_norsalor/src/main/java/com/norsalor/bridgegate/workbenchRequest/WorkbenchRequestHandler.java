/*
 * Serves a browser workbench over HTTP: paths under /workbench are parsed into a lower-cased
 * parameter map and dispatched by the "action" value, and every other path is served as a static
 * file from the docs or workbench script folder. Actions list workflows and templates, read
 * template definitions and headers, and drive per-user debug sessions. Each debug session is a
 * thread kept in a static map keyed by user, steered by breakpoint JSON strings and polled for
 * state. A session idle over an hour is cancelled on the next request. Handlers build their JSON
 * by hand and leave a status code and content type in instance fields, which the response writer
 * then reads.
 */
package com.norsalor.bridgegate.workbenchRequest;

import com.google.common.primitives.Bytes;
import com.jayway.jsonpath.internal.JsonFormatter;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.TradingPartnerInfo;
import com.norsalor.bridgegate.debug.DebugSession;
import com.norsalor.bridgegate.debug.TestingSession;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.JSONUtils;
import com.norsalor.util.log.Log;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.tika.Tika;
import org.json.JSONArray;

/**
 * Extends JSONUtils for the jsonName and addComma helpers used to build every JSON reply.
 * Implements the JDK HttpServer handler interface, so handle is the single entry point for each
 * exchange.
 */
public class WorkbenchRequestHandler extends JSONUtils implements HttpHandler {
    private static final int HTTP_OK_STATUS =200;
    private static final int HTTP_ERROR_STATUS = 500;
    private static final String AND_DELIMITER = "&";
    private static final String EQUAL_DELIMITER = "=";
    /**
     * Holds at most one debug session per user name, because each new session is put under the
     * same key and replaces the old one. Purge and lookup read it inside synchronized blocks.
     */
    private static HashMap<String, DebugSession> debugSessions = new HashMap<String, DebugSession>();
    /**
     * Holds per-user preference strings. handleRequest reads MAX_FILE_DISPLAY_SIZE from here to
     * change the display limit.
     */
    private static HashMap<String, HashMap<String,String>> userPreferenceMap = new HashMap<String,HashMap<String,String>>();
    /**
     * Caches the detected content type per relative file name, so the Tika detection and extension
     * fallback run again only for files that have not yet produced a non-empty type.
     */
    private static HashMap<String, String> mimeMap = new HashMap<String, String>();
    private static Tika tika = new Tika();
    /**
     * Shared with every new debug session whose requested account name equals this account's name.
     * Any other account gets a fresh Account object built from the name.
     */
    public static Account currentAccount = null;

    /**
     * Reset to 200 at the start of each handle call and set to 500 only for a missing or unknown
     * action. The catch block in handle sends whatever value is current, so an exception reply
     * usually goes out with 200.
     */
    public int returnCode = HTTP_OK_STATUS;
    /**
     * Prefix for the Content-Type header of string replies. sendResponse appends " charset=UTF-8",
     * which gives "application/json; charset=UTF-8" by default and "text/xml; charset=UTF-8" after
     * the XML switch in get_test_template_output.
     */
    private String contentType = "application/json;";
    /**
     * Display limit in kilobytes, always multiplied by 1024 before use. The default 2000 becomes
     * 2,048,000 bytes. It is replaced from the MAX_FILE_DISPLAY_SIZE preference and stays on this
     * instance for later requests.
     */
    public int maxUserData = 2000;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // Reset here because one handler instance serves many exchanges and handleRequest only
            // ever sets the code to the error status.
            returnCode = HTTP_OK_STATUS;
            StringBuilder body = new StringBuilder();
            // Reads the whole request body as UTF-8 in 256-char chunks. A form-style POST puts its
            // parameters here instead of in the URL.
            try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), "UTF-8")) {
                char[] buffer = new char[256];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    body.append(buffer, 0, read);
                }
            }

            URI uri = exchange.getRequestURI();


            File current = new File(".");

            // Workbench API calls. A body containing '=' after its first character is joined to
            // the URL query with '&'. For example, query "action=get_workflows" and body
            // "account=a" become "action=get_workflows&account=a" before the map is built.
            if (uri.toString().startsWith("/workbench")) {

                String qryStr = uri.getQuery();
                if (body.indexOf(EQUAL_DELIMITER) > 0) {
                    qryStr = qryStr + AND_DELIMITER + body;
                }

                String result = handleRequest(createMapFromQueryParams(qryStr));
                sendResponse(exchange, returnCode, result);
            } else {
                // Fallback bytes, used only as the 404 body when the requested path resolves
                // outside its root folder.
                byte[] response = "Error..Contact bridgegate support.".getBytes();
                String filename = "";
                // "/docs/guide.html" maps to "../docs/guide.html". Any other path, such as
                // "/index.html", maps to "../workbench_js/index.html". Both are relative to the
                // process working directory.
                if (uri.getPath().startsWith("/docs")) {
                    filename = ".." + uri.getPath();
                } else {
                    filename = "../workbench_js" + uri.getPath();
                }
                // Both paths are made absolute and normalized before the prefix check, so ".."
                // segments are collapsed first. For example, "/docs/../x" becomes "../docs/../x",
                // which normalizes to a sibling of "../docs" and gets a 404.
                Path webRoot = Paths.get(uri.getPath().startsWith("/docs") ? "../docs" : "../workbench_js").toAbsolutePath().normalize();
                if (!Paths.get(filename).toAbsolutePath().normalize().startsWith(webRoot)) {
                    Log.error(getClass(), "Requested file is outside the web folder. " + filename);
                    sendResponse(exchange, 404, response);
                    return;
                }

                // A missing file is only logged here. The readAllBytes call below then throws, and
                // the catch block replies with error JSON.
                if (!new File(filename).exists()) {
                    Log.error(getClass(), "Unable to locate file requested by URL. " + filename);
                }
                Headers hds = exchange.getResponseHeaders();
                // Content type comes from the cache, then from Tika on the file, then from the
                // extension. A ".js" name falls back to an empty string, so no Content-Type header
                // is set for it and nothing is cached.
                String mime = mimeMap.get(filename);
                if (mime == null) {
                    mime = tika.detect(new File(filename));
                    if (mime == null || mime.length()<= 0) {
                        if (filename.endsWith("js")) {
                            mime = "";
                        } else if (filename.endsWith("html")) {
                            mime = "text/html";
                        } else if (filename.endsWith("css")) {
                            mime = "text/css";
                        }
                    }
                }
                if (mime != null && mime.length() > 0) {
                    hds.set("Content-Type", mime);
                    mimeMap.put(filename, mime);
                }

                response = Files.readAllBytes(Paths.get(filename));
                sendResponse(exchange, returnCode, response);
            }
        } catch (Exception e) {
            Log.error(getClass(), "Exception in processing URL from BGWorkbench", e);
            try {
                sendResponse(exchange, returnCode, getErrorJSON("Error processing request.  " + e.getMessage()).getBytes());
            } catch (Exception ee) {
                System.out.println("Exception in processing URL from BGWorkbench");
                ee.printStackTrace();
            }
        }
    }

    /**
     * Writes the test input to <root>/workbench_debug/<user>/testdata.txt in UTF-8, creating the
     * folders and replacing earlier content. Any failure is logged and swallowed, so the caller
     * continues without knowing whether the write happened.
     */
    private void saveTestData(String user, String testdata) {
        String testData = "";
        try {
            String directoryName = BridgeGateController.getInstance().getBridgeGateRootDir()
                    + File.separator + "workbench_debug" + File.separator + user;
            File directory = new File(directoryName);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            Writer out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(directory + File.separator + "testdata.txt"), "UTF-8"));
            try {
                out.write(testdata);
            } finally {
                out.close();
            }
        } catch (Throwable throwable) {
            Log.exception(getClass(), throwable);
        }
    }

    /**
     * Reads the file written by saveTestData. Returns "" when the file is absent or reading fails,
     * and creates the user folder as a side effect. Used by get_test_data when no live session
     * holds data.
     */
    private String getTestData(String user) {
        String testData = "";
        try {
            String directoryName = BridgeGateController.getInstance().getBridgeGateRootDir()
                    + File.separator + "workbench_debug" + File.separator + user;
            File directory = new File(directoryName);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File f = new File(directory + File.separator + "testdata.txt");
            if (f.exists()) {
                testData = Files.readString(Path.of(directory + File.separator + "testdata.txt"));
            }
        } catch (Throwable throwable) {
            Log.exception(getClass(), throwable);
        }
        return testData;
    }

    /**
     * Never returns null. The first lookup for a user stores an empty map, so changes made to the
     * returned map are seen by later lookups for the same user.
     */
    public static HashMap<String,String> getUserPreferenceMap(String user) {
        HashMap<String,String> rm = null;
        synchronized (userPreferenceMap) {
            rm = userPreferenceMap.get(user);
            if (rm == null) {
                rm = new HashMap<String,String>();
                userPreferenceMap.put(user, rm);
            }
        }
        return rm;
    }

    /**
     * Replaces the user's whole preference map. Earlier references from getUserPreferenceMap then
     * point at the old, detached map.
     */
    public static void setUserPreferenceMap(String user, HashMap<String,String> preferences) {
        synchronized (userPreferenceMap) {
            userPreferenceMap.put(user, preferences);
        }
    }

    /**
     * Purges first, so a session idle over an hour is cancelled before the lookup and this returns
     * null for it. A hit refreshes sessionLastTime, so every request that touches a session keeps
     * it alive.
     */
    public DebugSession getDeubgSession(String user) {
        purgeOldSessions();
        DebugSession ds = null;
        synchronized (debugSessions) {
            ds = debugSessions.get(user);
        }
        if (ds != null) {
            ds.sessionLastTime = System.currentTimeMillis();
        }
        return ds;
    }

    /**
     * Remove session IDs that are more then hour old.
     */
    public void purgeOldSessions(){
        synchronized (debugSessions) {
            // iterate over a copy since cancelPreviousDebug removes entries from the map
            Iterator itr = new ArrayList<DebugSession>(debugSessions.values()).iterator();
            while (itr.hasNext()) {
                DebugSession ds =  (DebugSession )itr.next();
                // Expires once the current time passes sessionLastTime plus 3,600,000 ms. For
                // example, a session last touched at T is cancelled by the first purge after T
                // plus one hour.
                if ((ds.sessionLastTime + (60 * 60 * 1000)) < System.currentTimeMillis()) {
                    Log.info(getClass(), "Canceling old test by template session" + ds.getUser());
                    cancelPreviousDebug(ds);
                }
            }
        }
    }

    /**
     * Terminate the debug session.
     */
    public void cancelPreviousDebug(DebugSession dsess) {
        // Signals the session's testing state to stop and deletes its files, but only when a
        // testing session exists.
        if (dsess.getTestingSession() != null) {
            dsess.getTestingSession().setAction(TestingSession.STOP);
            dsess.getTestingSession().setEventProcessed();
            dsess.cleanUpFiles();
        }

        // Detaches the session from the three event topics it may consume, so a stopped session
        // receives no further workflow or translation events.
        BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(dsess,
                "topic/bridgegate/core/workflowstatus");
        BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(dsess,
                "topic/bridgegate/testing/workflow");
        BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(dsess,
                "topic/bridgegate/testing/translate");

        // Removal is keyed by the session's user, not its id. The two temporary files are named
        // from the session id inside the data archive folder, and each is deleted only if present.
        debugSessions.remove(dsess.getUser());
        File fin = new File(BridgeGateController.getInstance().getDataArchiveRootDir() + File.separator +
                "testTemplateData-" + dsess.getId() + ".dat");
        if(fin.exists()){
            fin.delete();
        }

        File fout = new File(BridgeGateController.getInstance().getDataArchiveRootDir() + File.separator +
                "testtempout-" + dsess.getId() + ".txt");
        if(fout.exists()){
            fout.delete();
        }
    }

    /**
     * Returns the reply body as a string and leaves the status in returnCode. Branches that return
     * early (missing action, get_test_data, unknown action) skip the pretty-print step at the end.
     * Most branches assign json, and a branch that finds nothing leaves it as "".
     */
    public String handleRequest(HashMap<String, String> request) throws  Exception {
        String action = request.get("action");
        String account = request.get("account");
        String user = request.get("user");
        String pretty = request.get("pretty");
        String sessionId = request.get("sessionid");

        String json = "";
        try {
            // A non-numeric preference value is ignored and the previous maxUserData stays in
            // force. Because the field belongs to the handler instance, a value set for one user
            // also applies to later requests from other users until it is replaced.
            HashMap<String, String> userPres = getUserPreferenceMap(user);
            if(userPres.get("MAX_FILE_DISPLAY_SIZE") != null) {
                try {
                    maxUserData = Integer.parseInt(userPres.get("MAX_FILE_DISPLAY_SIZE"));
                } catch (Exception e) {
                }
            }
        } catch (Exception e){
            Log.error(getClass(),"Error getting max file display size", e);
        }

        // Expires idle sessions on every request, before any branch looks up a session.
        purgeOldSessions();

        // Checked first so that every later equals test has a non-empty action. The reply is plain
        // text with status 500.
        if (action == null || action.length() == 0) {
            returnCode = HTTP_ERROR_STATUS;
            return "Request must include action=";
        } else   if ("get_workflows".equals(action)) {
            // The controller returns a JSON fragment without outer braces. They are added here to
            // form one object.
            json = "{" + BridgeGateController.getInstance().getWfGroupsJSONByAccount(account)
                    + "}";
        } else if ("get_inbound_templates_tree".equals(action)) {
            json = getTemplateListJSON(account, "inbound_templates");
        } else if ("get_test_data".equals(action)) {
            // Prefers the live session's in-memory test data and falls back to the per-user file.
            // The raw data is returned as is, so it is never pretty-printed.
            DebugSession dsess = getDeubgSession(user);
            if (dsess != null && dsess.getTestData() != null) {
                return dsess.getTestData();
            } else {
                return getTestData(user);
            }
        } else if ("get_workflow".equals(action)) {
            String wfGroupName = request.get("workflow_group_name");
            String workflowName = request.get("workflow_name");
            Workflow wf = BridgeGateController.getInstance().getWorkflowByName(account, wfGroupName, workflowName);
            // Passes the display limit in bytes (maxUserData * 1024) and renders the workflow as
            // not executed, with no breakpoint string.
            json = new WorkFlowTemplateMaintenance((maxUserData * 1024)).getTemplateJSON(wf.getWfGroup(), wf, IWorkflowStatus.STATUS_NOT_EXECUTED, "");
        } else if ("get_template_datatype".equals(action)) {
            String wfGroupName = request.get("workflow_group_name");
            String templateName = request.get("template_name");
            try {
                // Inbound parsing takes one full path such as
                // "acct/grp/inbound_templates/tpl.xml". Outbound parsing takes the folder and file
                // name separately. The group is lower-cased in both, and any parse failure yields
                // datatype UNKNOWN.
                if ("IN".equalsIgnoreCase(request.get("in_out"))) {
                    InboundTemplateMaintenance itm = new InboundTemplateMaintenance();
                    itm.parseTemplate(account + "/" + wfGroupName.toLowerCase() + "/inbound_templates/" + templateName + ".xml",
                            false);
                    String type = (String) itm.getTemplateHeader().get("FILETYPE");
                    json = "{\"datatype\":\""+ type + "\"}";
                } else {
                    OutboundTemplateMaintenance otm = new OutboundTemplateMaintenance();
                    otm.parseTemplate(account + "/" + wfGroupName.toLowerCase() + "/outbound_templates",
                            templateName + ".xml", false);
                    String type = (String) otm.getTemplateHeader().get("FILETYPE");
                    json = "{\"datatype\":\""+ type + "\"}";
                }

            } catch (Exception ote) {
                json = "{\"datatype\":\"UNKNOWN\"}";
            }
        } else if ("get_inbound_template".equals(action)) {
            String wfGroupName = request.get("workflow_group_name");
            String template = request.get("template_name");
            String structOnly = request.get("structonly");
            // Structure-only output is the default. Only the value "false", in any case, asks for
            // the full template.
            boolean structOnlyBool = true;
            if(structOnly != null && structOnly.equalsIgnoreCase("false")){
                structOnlyBool = false;
            }
            json = new InboundTemplateMaintenance().getTemplateJSON(account + "/" + wfGroupName
                    + "/inbound_templates" + '/' + template + ".xml", structOnlyBool);
        } else if ("get_outbound_template".equals(action)) {
            String wfGroupName = request.get("workflow_group_name");
            String template = request.get("template_name");
            // Drops a "group/" prefix, so "grp/tpl" becomes "tpl". A name that starts with "/" has
            // index 0 and is left unchanged.
            int idx = template.indexOf("/");
            if (idx > 0) {
                template = template.substring(idx + 1);
            }

            String structOnly = request.get("structonly");
            boolean structOnlyBool = true;
            if(structOnly != null && structOnly.equalsIgnoreCase("false")){
                structOnlyBool = false;
            }
            json = new OutboundTemplateMaintenance().getTemplateJSON(account + "/" + wfGroupName +
                    "/outbound_templates", template + ".xml", structOnlyBool);
        } else if ("get_outbound_templates_tree".equals(action)) {
            json = getTemplateListJSON(account, "outbound_templates");
        } else if ("get_inbound_templates".equals(action)) {
            json = getInboundTemplates(account, request.get("workflow_group_name"));
        } else if ("get_outbound_templates_for_inbound".equals(action)) {
            // Lists outbound templates that name this inbound template as a dependency. When there
            // are none, it lists the group's outbound templates that declare no dependency.
            String[]  dependentOutboundTemplates = getDependentOutboundTemplates(account, request.get("workflow_group_name"), request.get("inbound") );
            if(dependentOutboundTemplates == null || dependentOutboundTemplates.length == 0 ){
                dependentOutboundTemplates = getStaticOutboundTemplates(account, request.get("workflow_group_name"));
            }
            json = createJsonFromOutboundList(dependentOutboundTemplates);
        } else if ("start_wf_debug".equals(action)) {
            String wfGroupName = request.get("workflow_group_name");
            String workflowName = request.get("workflow_name");

            // At most one session per user: a running one is cancelled before the new session is
            // created under a fresh random id.
            DebugSession dsess = getDeubgSession(user);
            if (dsess != null) {
                cancelPreviousDebug(dsess);
            }

            // create a new session
            sessionId = UUID.randomUUID().toString();
            Workflow wf = BridgeGateController.getInstance().getWorkflowByName(account, wfGroupName, workflowName);
            dsess = new DebugSession(sessionId, wf);
            dsess.setWorkflow(wf);
            // Archives transaction data for every item, so the debug views can read results from
            // the archive folder through get_workflow_results.
            wf.setArchiveTransactionDataAllItems(true);
            // Registered before the thread starts, so polling requests that arrive right after
            // this reply find the session.
            debugSessions.put(user, dsess);
            if (currentAccount != null && account.equals(currentAccount.getAccountName())) {
                dsess.setAccount(currentAccount);
            } else {
                dsess.setAccount(new Account(account));
            }

            dsess.setUser(user);

            String breakpoints = "";
            if (request.get("breakpoints") != null) {
                // The breakpoints parameter arrives URL-encoded inside the raw query and is
                // decoded here. Without it, both the active breakpoints and the string echoed to
                // the UI are cleared.
                breakpoints = URLDecoder.decode(request.get("breakpoints"), "UTF-8");
                dsess.getTestingSession().setBreakPoint(breakpoints);
                dsess.getTestingSession().setBreakPointString(breakpoints);
            } else {
                dsess.getTestingSession().setBreakPointString("");
                dsess.getTestingSession().setBreakPoint(null);
            }

            Preferences prefs = Preferences.of("/bridgegate/client/4.0/TestCommunicationSash");

            // Records the last selection in the preferences store. Both puts depend on the group
            // being non-empty, so the workflow name is stored only together with a group.
            if (wfGroupName != null && wfGroupName.length() > 0) {
                prefs.put("SELECTED_GROUP", wfGroupName);
            }

            if (wfGroupName != null && wfGroupName.length() > 0) {
                prefs.put("SELECTED_WORKFLOW", workflowName);
            }

            dsess.setUiEvent("START_WF");

            // The reply is rendered before the thread starts, so it shows the initial state.
            // Breakpoints are pushed to the workflow and the thread is named and started after the
            // JSON is built.
            json = new WorkFlowTemplateMaintenance().getTemplateJSON(dsess.getWorkflow().getWfGroup(),
                    dsess.getWorkflow(), dsess.getCurrentState(), breakpoints);

            wf.updateBreakPoints(dsess.getTestingSession().getBreakPoints());
            dsess.setName("DEBUG_THREAD_" + user);
            dsess.start();
        } else if("get_templates_for_wf".equals(action)) {
            DebugSession dsess = getDeubgSession(user);
            if (dsess == null) {
                json = getErrorJSON("Debug session terminated. Rerun the test.");
            } else {
                // If the debug thread has not yet set the outbound template, waits one second
                // once. There is no retry, so the reply may still carry a null outbound name.
                if (dsess.getOutbound() == null) {

                    Thread.sleep(1000 );
                }

                // Converts a stored path into group and name. For
                // "x/grp/inbound_templates/tpl.xml", split gives the group "grp" at index 1 and
                // "tpl.xml" at index 3, which becomes "tpl". Once converted, the value holds no
                // '/', so later calls skip this step. Parse errors are logged and the value is
                // left as it was.
                if(dsess.getInbound() != null && dsess.getInbound().indexOf("/") > 0) {
                    try {
                        String[] parts = dsess.getInbound().split("/");
                        dsess.setWfGroupNameIn(parts[1]);
                        dsess.setInbound(parts[3].substring(0, parts[3].indexOf(".")));

                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsting inbound tempalte name", e);
                    }
                }


                if(dsess.getOutbound() != null && dsess.getOutbound().indexOf("/") > 0) {
                    try {
                        String[] parts = dsess.getOutbound().split("/");
                        dsess.setWfGroupNameOut(parts[1]);
                        dsess.setOutbound(parts[3].substring(0, parts[3].indexOf(".")));

                    } catch (Exception e) {
                        Log.error(getClass(), "Error parsting outbound tempalte name", e);
                    }
                }
                // Reply shape:
                // {"inbound_template":{"wfgroup":...,"name":...},"outbound_template":{...}}. The
                // outbound JSON template is prepared after the names are read.
                json =  "{ \"inbound_template\": {";
                json = json + jsonName("wfgroup", dsess.wfGroupNameIn, true);
                json = json + jsonName("name", dsess.getInbound());
                json = json + "}";

                json = json + ", \"outbound_template\": {";
                json = json + jsonName("wfgroup", dsess.wfGroupNameOut, true);
                json = json + jsonName("name", dsess.getOutbound());
                json = json + "} }";
                dsess.setJSONTempalte();
            }
        } else if ("test_wf_action".equals(action)) {
            String breakpoints = request.get("breakpoints");
            if (breakpoints != null) {
                breakpoints = URLDecoder.decode(breakpoints, "UTF-8");
            }
            DebugSession dsess = getDeubgSession(user);
            boolean setPausedFalse = false;

            if (dsess == null) {
                json = getErrorJSON("Debug session terminated. Rerun the test.");
            } else {
                // Each request first clears the step-in flag and step-forward. debug_action then
                // selects what happens. STEP, PAUSE and STEPOUT replace the active breakpoints
                // with a single workflow STEP breakpoint. STEPIN uses a TRANSLATE breakpoint.
                // RESUME keeps the client's breakpoints.
                dsess.isTestByTemplateFromTestByWorkflow = false;
                dsess.setStepForward(false);
                String bptype = (request.get("type") == null ? "body" : request.get("type"));
                String debug_action = request.get("debug_action");
                // Saves the client's own breakpoints as the string echoed to the UI before
                // replacing the active set with a one-shot STEP breakpoint, so the UI keeps
                // showing the user's breakpoints while the thread stops at the next item.
                if (debug_action != null && debug_action.equalsIgnoreCase("STEP")) {
                    dsess.getTestingSession().setBreakPointString(breakpoints);
                    dsess.getTestingSession().setCurrentBreakPoint(null);
                    setPausedFalse = true;
                    dsess.setStepForward(true);
                    breakpoints = "{ \"breakpoint\": [{ \"breakpoint_type\":\"workflow\", \"break_on\":\"STEP\"}]}";
                }

                if (debug_action != null && debug_action.equalsIgnoreCase("RESUME")) {
                    dsess.getTestingSession().setBreakPointString(breakpoints);
                    dsess.getTestingSession().setCurrentBreakPoint(null);
                    setPausedFalse = true;
                }

                // STOP cancels and deregisters the session. The code below still applies
                // breakpoints to the same object and renders its state for the reply.
                if (debug_action != null && debug_action.equalsIgnoreCase("STOP")) {
                    dsess.getTestingSession().setCurrentBreakPoint(null);
                    setPausedFalse = true;
                    cancelPreviousDebug(dsess);
                }

                // PAUSE swaps in a STEP breakpoint but does not clear the paused flag, so a
                // running thread stops at its next item.
                if (debug_action != null && debug_action.equalsIgnoreCase("PAUSE")) {
                    dsess.getTestingSession().setBreakPointString(breakpoints);
                    dsess.getTestingSession().setCurrentBreakPoint(null);
                    breakpoints = "{ \"breakpoint\": [{ \"breakpoint_type\":\"workflow\", \"break_on\":\"STEP\"}]}";
                }

                // Marks the session so that a later start_test_template call resumes this workflow
                // session inside its translation instead of creating a new template session.
                if (debug_action != null && debug_action.equalsIgnoreCase("STEPIN")) {
                    dsess.getTestingSession().setBreakPointString(breakpoints);
                    dsess.getTestingSession().setCurrentBreakPoint(null);
                    dsess.isTestByTemplateFromTestByWorkflow = true;
                    setPausedFalse = true;
                    breakpoints = "{ \"breakpoint\": [{ \"breakpoint_type\":\"STEPIN\", \"break_on\":\"TRANSLATE\"}]}";
                }

                if (debug_action != null && debug_action.equalsIgnoreCase("STEPOUT")) {
                    dsess.getTestingSession().setCurrentBreakPoint(null);
                    setPausedFalse = true;
                    dsess.setStepForward(true);
                    dsess.isTestByTemplateFromTestByWorkflow = false;
                    breakpoints = "{ \"breakpoint\": [{ \"breakpoint_type\":\"workflow\", \"break_on\":\"STEP\"}]}";
                }


                Log.debug(getClass(), user + " Setting breakpoints:" + breakpoints);
                // The chosen breakpoints go to the testing session and then to the workflow, which
                // reads them from the testing session. An absent breakpoints parameter with no
                // matching action sets null here.
                dsess.getTestingSession().setBreakPoint(breakpoints);

                if (dsess.getWorkflow() != null) {
                    dsess.getWorkflow().updateBreakPoints(dsess.getTestingSession().getBreakPoints());
                }

                // Passes the action name, which may be null, to the session thread. The paused
                // flag is cleared afterwards, only for actions that resume execution.
                dsess.setUiEvent(debug_action);
                if (setPausedFalse) {
                    dsess.setPaused(false);
                }
                json = new WorkFlowTemplateMaintenance(maxUserData * 1024).getTemplateJSON(dsess.getWorkflow().getWfGroup(),
                        dsess.getWorkflow(), dsess.getCurrentState(), dsess.getTestingSession().getBreakPointString());
            }
        } else if ("get_workflow_results".equals(action)) {
            DebugSession dsess = getDeubgSession(user);
            String location = request.get("location");
            boolean download = request.get("fulldownload") != null;
            // With no location, the session's outbound JSON is returned as is. With no location
            // and no session, the reply stays "".
            if (location == null && dsess != null && dsess.testingSession.outboundJson != null) {
                //not a file so just display as is
                json = dsess.testingSession.outboundJson.toString();
            }
            File file = location == null ? null : new File(location);
            // result files lie in the data archive or temp folder; no other file is read
            Path path = file == null ? null : file.toPath().toAbsolutePath().normalize();
            // Reads the file only when it exists and its normalized absolute path lies under the
            // data archive root or the temp root. Any other given location gets the "Unable to
            // locate file." JSON.
            if (file != null && file.exists() && (path.startsWith(Paths.get(BridgeGateController.getInstance().getDataArchiveRootDir()).toAbsolutePath().normalize())
                    || path.startsWith(Paths.get(BridgeGateController.getInstance().getDataTempRootDir()).toAbsolutePath().normalize()))) {
                String data = "";
                // The fulldownload parameter counts when present with any value. Without it, a
                // file larger than the limit is cut to maxUserData * 1024 bytes (2,048,000 for the
                // default 2000) and two localized notices are appended. The second notice carries
                // the limit in kilobytes.
                if (!download && file.length() > (maxUserData * 1024)) {
                    byte[] bytes = new byte[(maxUserData * 1024)];
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        // only read up to the display limit
                        fis.read(bytes);
                    } finally {
                        if (fis != null) {
                            fis.close();
                        }
                    }

                    String resultData = "\r\n\r\n"
                            + LocalizedText.getLocalizedString("MSG_DATA_TOO_LARGE_TO_DISPLAY_TBW");
                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString(
                            "MSG_DATA_TOO_LARGE_TO_DISPLAY_HOW_TO_MODIFY_SEND_DATA"));
                    dt.setNextPlaceHolder("" + maxUserData);
                    resultData = resultData + "\r\n\r\n" + dt.getText();
                    byte[] resB = Bytes.concat(bytes, resultData.getBytes(StandardCharsets.UTF_8));
                    // Base64 lets binary or non-UTF-8 content travel inside a JSON string value.
                    // The file type comes from content detection on the file.
                    data = Base64.encodeBase64String(resB);
                } else {
                    data = Base64.encodeBase64String(Files.readAllBytes(file.toPath()));
                }

                StringBuilder jsonS = new StringBuilder();
                jsonS.append("{");
                jsonS.append(jsonName("file_type", FileUtil.getFileTypeFromTika(file), true));
                jsonS.append(jsonName("data", data));
                jsonS.append("}");
                json = jsonS.toString();
            } else if (file != null) {
                json = "{ \"file_type\": \"Unknown\",\"error\":\"Unable to locate file.\"}";
            }
        } else if ("get_test_workflow_state".equals(action)) {
            DebugSession dsess = getDeubgSession(user);
            if (dsess == null) {
                json = getErrorJSON("Debug session terminated. Rerun the test.");
            } else {
                json = new WorkFlowTemplateMaintenance(maxUserData * 1024).getTemplateJSON(dsess.getWorkflow().getWfGroup(),
                        dsess.getWorkflow(), dsess.getCurrentState(), dsess.getTestingSession().getBreakPointString());
            }
        } else if ("start_test_template".equals(action)) {
            DebugSession dsess = getDeubgSession(user);
            String breakPointString = request.get("breakpoints");
            if (breakPointString != null) {
                breakPointString = URLDecoder.decode(request.get("breakpoints"), "UTF-8");
            }

            // A workflow session that stepped into a translation (STEPIN) is resumed here, with
            // the new breakpoints and the paused flag cleared, instead of starting a separate
            // template test.
            if (dsess != null && dsess.isTestByTemplateFromTestByWorkflow) {
                dsess.getTestingSession().setCurrentBreakPoint(null);
                dsess.getTestingSession().setBreakPoint(breakPointString);
                dsess.setPaused(false);

                if (dsess.getTestingSession().outboundJson == null) {
                    dsess.setJSONTempalte();
                }
                json = getTestTemplateDebugSessionData(dsess) ;

            } else {
                // No running test by workflow session so just start a test by template session
                if (dsess != null) {
                    cancelPreviousDebug(dsess);
                }

                // create a new session; there is no workflow for test by template
                sessionId = UUID.randomUUID().toString();
                // A template test has no workflow. Settings are applied and breakpoints set before
                // the session is registered and its thread started.
                dsess = new DebugSession(sessionId, null);
                dsess.setStepForward(false);
                dsess.isStartedByTestByTemplate = true;

                saveTestTemplateSettings(dsess, request);
                dsess.getTestingSession().setBreakPoint(breakPointString);
                dsess.getTestingSession().setCurrentWFItem(null);
                debugSessions.put(user, dsess);
                dsess.setUser(user);
                dsess.setInEncoding("UTF-8");
                dsess.setOutEncoding("UTF-8");

                if (currentAccount != null && account.equals(currentAccount.getAccountName())) {
                    dsess.setAccount(currentAccount);

                } else {
                    dsess.setAccount(new Account(account));
                }

                String testData = "";

                // An inbound name starting with "-- " is treated as no selection, and the test
                // data stays "". Otherwise the URL-encoded input is decoded, its line endings are
                // adapted to the template's delimiter, and the result is saved per user for
                // get_test_data.
                if (request.get("inbound") != null && !request.get("inbound").startsWith("-- ")) {
                    if (request.get("input") != null) {
                        testData = URLDecoder.decode(request.get("input"), "UTF-8");
                    }
                    // Loads the inbound template structure only to read its header for
                    // line-delimiter handling.
                    String jsoninTemp = new InboundTemplateMaintenance().getTemplateJSON(account + "/" + request.get("wfgroupname_in")
                            + "/inbound_templates/" + request.get("inbound") + ".xml", true);
                    if (testData != null && testData.length() > 0) {
                        testData = adjustForCRLF(testData, jsoninTemp);
                    }

                    saveTestData(user, testData);
                }

                dsess.setTestData(testData);

                dsess.setUiEvent("START");
                dsess.setName("DEBUG_THREAD_" + user);
                dsess.start();

                json = getTestTemplateDebugSessionData(dsess);
            }

        } else if ("save_test_template_settings".equals(action)) {
            // Without a live session, a throwaway session is created only to carry the settings.
            // It is never registered, so only the preference writes last.
            DebugSession dsess = getDeubgSession(user);
            if(dsess == null) {
                sessionId = UUID.randomUUID().toString();
                dsess = new DebugSession(sessionId, null);
            }
            saveTestTemplateSettings(dsess, request);

            json = "{\"status\":\"success\"}";
        } else if ("report_js_error".equals(action)) {
            DebugSession dsess = getDeubgSession(user);
            if(dsess == null) {
                sessionId = UUID.randomUUID().toString();
                dsess = new DebugSession(sessionId, null);
            }
            // Builds a subject and body from the browser's error fields and passes them, with the
            // stack text, to the controller's support notification.
            String subject = "Javascript error on " + request.get("source") + ": " + request.get("message");
            String  body = "Error on source: " + request.get("source") + " lineno: " + request.get("lineno") + " colno: " + request.get("colno");
            String  stackTrace = request.get("error");
            BridgeGateController.notifyBridgeGateSupport(subject, body, stackTrace);

            json = "{\"status\":\"success\"}";
        } else if ("test_template_action".equals(action)) {
            String breakpoints = request.get("breakpoints");
            if (breakpoints != null) {
                breakpoints = URLDecoder.decode(breakpoints, "UTF-8");
            }
            DebugSession dsess = getDeubgSession(user);
            boolean setPausedFalse = false;

            // Prepares the outbound JSON template before any action, so later get_template_data
            // calls have something to return.
            if(dsess != null && dsess.getTestingSession().outboundJson == null) {
                dsess.setJSONTempalte();
            }

            if (dsess == null) {
                json = getErrorJSON("Debug session terminated. Rerun the test.");
            } else {
                // The type parameter, default "body", sets the breakpoint_type for STEP and
                // NEXT_RECORD. For example, a STEP with no type gives
                // {"breakpoint_type":"body","break_on":"STEP"}.
                String bptype = (request.get("type") == null ? "body" : request.get("type"));
                String debug_action = request.get("debug_action");
                if (debug_action != null && debug_action.equalsIgnoreCase("STEP")) {
                    dsess.getTestingSession().setCurrentBreakPoint(null);
                    setPausedFalse = true;
                    breakpoints = "{ \"breakpoint\": [{ \"breakpoint_type\":\"" + bptype + "\", \"break_on\":\"STEP\"}]}";
                }

                if (debug_action != null && debug_action.equalsIgnoreCase("NEXT_RECORD")) {
                    dsess.getTestingSession().setCurrentBreakPoint(null);
                    setPausedFalse = true;
                    breakpoints = "{ \"breakpoint\": [{ \"breakpoint_type\":\"" + bptype + "\", \"break_on\":\"NEXT_RECORD\"}]}";
                }


                if (debug_action != null && debug_action.equalsIgnoreCase("RESUME")) {
                    dsess.getTestingSession().setCurrentBreakPoint(null);
                    setPausedFalse = true;
                }

                if (debug_action != null && debug_action.equalsIgnoreCase("STOP")) {
                    dsess.getTestingSession().setCurrentBreakPoint(null);
                    setPausedFalse = true;
                    cancelPreviousDebug(dsess);
                }

                // PAUSE always uses the body breakpoint type, whatever the type parameter says,
                // and leaves the paused flag as it is.
                if (debug_action != null && debug_action.equalsIgnoreCase("PAUSE")) {
                    dsess.getTestingSession().setCurrentBreakPoint(null);
                    breakpoints = "{ \"breakpoint\": [{ \"breakpoint_type\":\"body\", \"break_on\":\"STEP\"}]}";
                }

                Log.debug(getClass(), user + " Setting breakpoints:" + breakpoints);
                dsess.getTestingSession().setBreakPoint(breakpoints);

                dsess.setUiEvent(debug_action);
                if (setPausedFalse) {
                    dsess.setPaused(false);
                }
                json = getTestTemplateDebugSessionData(dsess);
            }
        } else if ("get_template_data".equals(action)) {
            DebugSession dsess = getDeubgSession(user);
            String debug_action = request.get("in_out");
            // The "in_out" value selects the template side: "IN" (exact case) returns the inbound
            // JSON, and anything else, including null, returns the outbound JSON.
            if ("IN".equals(debug_action)) {
                if (dsess != null &&  dsess.testingSession.inboundJson != null) {
                    json = dsess.testingSession.inboundJson.toString();
                }
            } else {
                if (dsess != null &&  dsess.testingSession.outboundJson != null) {
                    // While stopped at a breakpoint, the outbound template JSON is cleared from
                    // that breakpoint's ID before it is serialized.
                    if(dsess.getTestingSession().getCurrentBreakPoint() != null) {
                        dsess.getTestingSession().clearOutboundJsonTempalteFrom(dsess.getTestingSession().getCurrentBreakPointID());
                    }
                    json = dsess.testingSession.outboundJson.toString();
                }
            }
        } else if ("get_test_template_state".equals(action)) {
            DebugSession dsess = getDeubgSession(user);
            if (dsess == null) {
                json = getErrorJSON("Debug session terminated. Rerun the test.");
            } else {
                json = getTestTemplateDebugSessionData(dsess);
            }
        } else if ("get_test_template_output".equals(action)) {
            DebugSession dsess = getDeubgSession(user);
            if (dsess == null) {
                json = getErrorJSON("Debug session terminated. Rerun the test.");
            } else {
                // return the first non-empty output of the first output file
                if (dsess.wfSession != null && dsess.wfSession.getTmpOutboundFileNames() != null) {
                    try {
                        Iterator it = dsess.wfSession.getTmpOutboundFileNames().keySet().iterator();
                        if (it.hasNext()) {
                            String key = (String) it.next();
                            List<DataStream> dsList = dsess.wfSession.getTmpOutboundFileNames().get(key);
                            for (DataStream ds : dsList) {
                                String data = ds.getAsString(dsess.wfSession.getEncoding());
                                if (data != null && data.length() != 0) {
                                    json = data;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.exception(getClass(), e);
                    }
                }
                // Switches the reply content type to XML when the output starts with "<" or
                // contains "<?xml" and does not start like an HTML page. For example, "<order>..."
                // is sent as text/xml and "<html>..." is not. The switch stays on the instance.
                if (!json.startsWith("<!doctype html>") && !json.startsWith("<html") && (json.indexOf("<?xml") != -1 || json.startsWith("<"))) {
                    contentType = "text/xml;";
                }
            }
        } else {
            // Unknown actions get status 500 and a plain-text reply that names the action.
            returnCode = HTTP_ERROR_STATUS;
            return "Unknown action " + action;
        }

        // Any value of the pretty parameter, even an empty one, reformats the JSON before it is
        // returned.
        if (pretty != null) {
            return JsonFormatter.prettyPrint(json);
        }
        return json;

    }

    /**
     * Copies template-test choices from the request into the session and the preferences store. A
     * missing "outbound" parameter makes indexOf throw. The catch prints the trace, and every
     * setting after that point is skipped.
     */
    private void saveTestTemplateSettings(DebugSession dsess, HashMap<String, String> request) {
        try {


            dsess.setWfGroupNameIn(request.get("wfgroupname_in"));

            String outTemplate = request.get("outbound");
            String fullOutTemp = outTemplate;
            // "grp/tpl" gives group "grp" and template "tpl". A bare "tpl" takes its group from
            // wfgroupname_out, and fullOutTemp becomes "grp/tpl" for the stored preference.
            int idx = outTemplate.indexOf("/");
            if (idx > 0) {
                dsess.setWfGroupNameOut(outTemplate.substring(0, idx));
                dsess.setOutbound(outTemplate.substring(idx + 1));
            } else {
                dsess.setOutbound(outTemplate);
                dsess.setWfGroupNameOut(request.get("wfgroupname_out"));
                fullOutTemp = request.get("wfgroupname_out") + "/"+  fullOutTemp;
            }

            dsess.setInbound(request.get("inbound"));
            dsess.setInEncoding("UTF-8");
            dsess.setOutEncoding("UTF-8");

            // All inbound options are reset first, so the session reflects only what this request
            // enables.
            dsess.getInboundTemplateOptions().setAllOptionsToFalse();

            Preferences prefs = Preferences.of("/bridgegate/client/4.0/TestTemplateSash");
            // The sub-flags count only when in_val is "true". Each stored sub-flag keeps its raw
            // request value, or "false" when the flag is absent.
            if ("true".equalsIgnoreCase(request.get("in_val"))) {
                prefs.put("IN_VAL", "TRUE");
                dsess.getInboundTemplateOptions().setValidationEnabled(true);
                dsess.getInboundTemplateOptions().setElementValidationEnabled("true".equalsIgnoreCase(request.get("in_val_elmt")));
                prefs.put("IN_VAL_ELMT", request.get("in_val_elmt") != null ? request.get("in_val_elmt"):"false");
                dsess.getInboundTemplateOptions().setSegmentValidationEnabled("true".equalsIgnoreCase(request.get("in_val_seg")));
                prefs.put("IN_VAL_SEG", request.get("in_val_seg") != null ? request.get("in_val_seg"):"false");
                dsess.getInboundTemplateOptions().setFunctionalGroupValidationEnabled("true".equalsIgnoreCase(request.get("in_val_func")));
                prefs.put("IN_VAL_FUNC", request.get("in_val_func") != null ? request.get("in_val_func"):"false");
                dsess.getInboundTemplateOptions().setTransactionSetValidationEnabled("true".equalsIgnoreCase(request.get("in_val_trans")));
                prefs.put("IN_VAL_TRANS", request.get("in_val_trans") != null ? request.get("in_val_trans"):"false");
            } else {
                prefs.put("IN_VAL", "false");
                prefs.put("IN_VAL_ELMT","false");
                prefs.put("IN_VAL_SEG", "false");
                prefs.put("IN_VAL_FUNC", "false");
                prefs.put("IN_VAL_TRANS", "false");
            }

            dsess.getOutboundTemplateOptions().setAllOptionsToFalse();

            // Mirrors the inbound handling for the out_val flags, after the outbound options have
            // been reset.
            if ("true".equalsIgnoreCase(request.get("out_val"))) {
                prefs.put("OUT_VAL", "TRUE");
                dsess.getOutboundTemplateOptions().setValidationEnabled(true);
                dsess.getOutboundTemplateOptions().setElementValidationEnabled("true".equalsIgnoreCase(request.get("out_val_elmt")));
                prefs.put("OUT_VAL_ELMT", request.get("out_val_elmt") != null ? request.get("out_val_elmt"):"false");
                dsess.getOutboundTemplateOptions().setSegmentValidationEnabled("true".equalsIgnoreCase(request.get("out_val_seg")));
                prefs.put("OUT_VAL_SEG", request.get("out_val_seg") != null ? request.get("out_val_seg"):"false");
                dsess.getOutboundTemplateOptions().setFunctionalGroupValidationEnabled("true".equalsIgnoreCase(request.get("out_val_func")));
                prefs.put("OUT_VAL_FUNC", request.get("out_val_func") != null ? request.get("out_val_func"):"false");
                dsess.getOutboundTemplateOptions().setTransactionSetValidationEnabled("true".equalsIgnoreCase(request.get("out_val_trans")));
                prefs.put("OUT_VAL_TRANS", request.get("out_val_trans") != null ? request.get("out_val_trans"):"false");
            } else {
                prefs.put("OUT_VAL", "false");
                prefs.put("OUT_VAL_ELMT","false");
                prefs.put("OUT_VAL_SEG", "false");
                prefs.put("OUT_VAL_FUNC", "false");
                prefs.put("OUT_VAL_TRANS", "false");
            }

            // Stores the last chosen templates, with "" in place of missing values.
            prefs.put("INBOUND_TEMPLATE_WORKFLOW_GROUP", request.get("wfgroupname_in") != null ? request.get("wfgroupname_in"):"");
            prefs.put("INBOUND_TEMPLATE", request.get("inbound") != null ? request.get("inbound"):"");
            prefs.put("OUTBOUND_TEMPLATE", fullOutTemp != null ? fullOutTemp:"");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the names in an org.json array. For example, {"grp/a","grp/b"} becomes
     * {"outbound_templates": ["grp/a","grp/b"]}.
     */
    private String createJsonFromOutboundList(String[] dependentOutboundTemplates) {
        StringBuilder json = new StringBuilder();
        json.append("{\"outbound_templates\": " +  new JSONArray(Arrays.asList(dependentOutboundTemplates)));
        json.append("}");
        return json.toString();
    }

    /**
     * Within the account folder whose name matches the group, ignoring case, returns
     * "group/template" names, lower-cased, for outbound XML templates that declare no inbound
     * dependency.
     */
    public static String[] getStaticOutboundTemplates(String accountName, String selectedGroupName) {
        ArrayList<String> retVal = new ArrayList<String>();

        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
        File acctRootDir = new File(accountRoot + "/" + accountName);
        File[] workflowGroupDirs = acctRootDir.listFiles();
        if (workflowGroupDirs != null) {
            for (int i = 0; i < workflowGroupDirs.length; i++) {
                File workflowGroupDir = workflowGroupDirs[i];
                if (workflowGroupDir.isDirectory() && selectedGroupName.equalsIgnoreCase(workflowGroupDir.getName())) {
                    File outboundDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates");
                    File[] files = outboundDir.listFiles();
                    if (files != null) {
                        for (int j = 0; j < files.length; j++) {
                            File file = files[j];
                            if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                                try {
                                    boolean hasDependency = false;

                                    BufferedReader in = UnicodeSupport.createBufferedReader(file, "UTF-8");
                                    String thisDependency = "";
                                    while ( (thisDependency = in.readLine()) != null ) {
                                        // A DEPENDENCIES line ending in "/inbound_templates/\"/>"
                                        // names no template, so it does not count. Scanning stops
                                        // at the first line that does count.
                                        if(thisDependency.indexOf("DEPENDENCIES") != -1 && !thisDependency.endsWith("/inbound_templates/\"/>")){
                                            hasDependency = true;
                                        }
                                        if(hasDependency){
                                            break;
                                        }
                                    }
                                    if(!hasDependency){
                                        String templateName = file.getName().substring(0, file.getName().lastIndexOf(".xml")).toLowerCase();
                                        retVal.add((workflowGroupDir.getName() + "/" + templateName).toLowerCase());
                                    }
                                    in.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return retVal.toArray(new String[retVal.size()]);
    }



    /**
     * Error replies share one shape: an object with current_state "ERROR" and the message. The UI
     * can tell them from normal state JSON by that field.
     */
    private String getErrorJSON(String msg) {
        StringBuilder json = new StringBuilder();
        json.append("{");
        json.append(jsonName("current_state", "ERROR", true));
        json.append(jsonName("message", msg));
        json.append("}");
        return json.toString();
    }
    /**
     * Builds the poll reply for a test session: session id, state, per-item session and
     * trading-partner data, status and error texts, the current breakpoint, an access time and any
     * translated output. Each field is added with a separating comma.
     */
    private String getTestTemplateDebugSessionData(DebugSession dsess) {
        StringBuilder json = new StringBuilder();
        if (dsess == null) {
            return getErrorJSON("Debug session terminated. Rerun the test.");
        }
        json.append("{");
        json.append(jsonName("session_id", dsess.getSessionId(), true));

        IWorkflowItem wfitem = dsess.getTestingSession().getCurrentWFItem();
        // Reports the session's own state while there is no current item or the item is
        // NOT_EXECUTED, PROCESSING or PAUSED. Any other item status is reported as FINISHED.
        if (wfitem == null || wfitem.getStatus().equals("NOT_EXECUTED") ||
                wfitem.getStatus().equals("PROCESSING") ||
                wfitem.getStatus().equals("PAUSED")) {
            json.append(jsonName("current_state", dsess.getCurrentState(), true));
        } else {
            json.append(jsonName("current_state", "FINISHED", true));
        }

        if (dsess.getTestingSession().getCurrentWFItem() != null) {
            StatusContainer sc = wfitem.getStatusContainer();
            Map<String, String> varMap = sc.getSessionVarMap();
            // SESSION_DATA appears only when the item has local session variables. Their keys are
            // localized. Global variables are added to the same object with " (GLOBAL_DATA)"
            // appended to the key, but only in that case.
            if (varMap.size() > 0) {
                // JSON array of maps
                json.append("\"SESSION_DATA\": [");
                json.append( "{");
                json.append(jsonName("WFItem", wfitem.getName(), true));
                Iterator itr = varMap.keySet().iterator();
                while (itr.hasNext()) {
                    Object obj = itr.next();
                    if (obj instanceof String) {
                        addComma(json);
                        String key = (String) obj;
                        String localizedKey = LocalizedText.getCoreStringDoNotReportMissing(key);
                        Object value = varMap.get(key);
                        json.append(jsonName(localizedKey, convertToString(value)));
                    }
                }

                if (wfitem.getWfSession() != null && wfitem.getWfSession().getGlobalSessVarMap() != null) {
                    Iterator itr1 = wfitem.getWfSession().getGlobalSessVarMap().keySet().iterator();
                    while (itr1.hasNext()) {
                        Object obj = itr1.next();
                        if (obj instanceof String) {
                            addComma(json);
                            String key = (String) obj;
                            Object value = wfitem.getWfSession().getGlobalSessVarMap().get(key);
                            json.append(jsonName(key + " (GLOBAL_DATA)", convertToString(value)));
                        }
                    }

                }
                json.append( "} ]");
            }

            // Trading partner vars
            addComma(json);
            TradingPartnerInfo tpi = sc.getTradingPartnerInfo();
            json.append( "\"TP_DATA\": [");
            if (tpi != null && tpi.getTradingPartnerInfoList().size() > 0) {
                json.append( "{");
                Iterator itr = tpi.getTradingPartnerInfoList().iterator();
                while (itr.hasNext()) {
                    TradingPartnerInfo tpin = (TradingPartnerInfo) itr.next();
                    addComma(json);
                    json.append(jsonName(tpin.getFieldKey(), tpin.getFieldValue()));
                }
                json.append( "}");
            }
            json.append( "]");

            // Status text is the elapsed time since the workflow began, followed by the status
            // messages joined with <br>. The error lists are joined the same way.
            String status = LocalizedText.getLocalizedString("ELAPSED_TIME") + " " + DateUtil.formatTimeString(
                    System.currentTimeMillis() - wfitem.getBeginWorkFlowTime()) + "<br>"
                    + LocalizedText.expandCoreSubString(GeneralUtil.tokenize(sc.getStatusMessagesIterable(), "<br>"));
            String valErrs = LocalizedText.expandCoreSubString(GeneralUtil.tokenizeArrayList(sc.getValidationErrors(), "<br>"));
            String error = LocalizedText.expandCoreSubString(GeneralUtil.tokenize(sc.getProcessingErrorsIterable(), "<br>"));
            String transErrs = LocalizedText.expandCoreSubString(GeneralUtil.tokenizeArrayList(sc.getTranslationError(), "<br>"));
            String procErro = "";
            // A non-zero processing error count is added to the processing errors after a <br>.
            if (sc.getProcessingErrorCount() > 0) {
                procErro = "Processing Errors Count " + sc.getProcessingErrorCount();
            }

            addComma(json);
            try {
                // Newlines are removed from each text before it is written, and the four fields
                // are separated by explicit commas. A failure here is logged and leaves the object
                // partly written.
                json.append(jsonName("Status Messages", removeNewLines(status)) + ",");
                json.append(jsonName("Translation Errors", removeNewLines(transErrs)) + ",");
                String perrors = error;
                if (procErro.length() > 0) {
                    perrors = perrors + "<br>" + procErro;
                }
                json.append(jsonName("Processing Errors", removeNewLines(perrors)) + ",");
                json.append(jsonName("Validation Errors", removeNewLines(valErrs)));

            }catch (Exception e) {
                Log.exception(getClass(), e);
            }
        }

        if (dsess.getTestingSession().getCurrentBreakPoint() != null) {
            addComma(json);
            // The breakpoint's toJson output is inserted as raw JSON, not as a quoted string.
            json.append( "\"current_breakpoint\":" + dsess.getTestingSession().getCurrentBreakPoint().toJson());

        } else if ("PAUSED".equals(dsess.getCurrentState())) {
            Log.debug(getClass(), dsess.getTestingSession().user + " Pause with no breakpoint: CBP="+
                    dsess.getTestingSession().getCurrentBreakPoint());
            Log.debug(getClass(), dsess.getTestingSession().user + " Current State = "+ dsess.getCurrentState());

        }

        addComma(json);
        json.append(jsonName("last_access_time", "" + System.currentTimeMillis()));
        addComma(json);
        json.append("\"translated_data\": [");

        // Adds one entry per non-empty output stream, with the output file key as its id. A stream
        // backed by an existing file is read as UTF-8, and any other stream is converted with the
        // session's encoding.
        if (dsess.wfSession != null && dsess.wfSession.getTmpOutboundFileNames() != null) {
            try {
                Iterator it = dsess.wfSession.getTmpOutboundFileNames().keySet().iterator();
                while (it.hasNext()){
                    String key = (String)it.next();
                    List<DataStream> dsList = dsess.wfSession.getTmpOutboundFileNames().get(key);
                    for(DataStream ds : dsList){
                        String data = "";
                        if(ds.getFile() != null && ds.getFile().exists()) {
                            data = Files.readString(Path.of(ds.getFile().getAbsolutePath()), StandardCharsets.UTF_8);
                        } else {
                            data = ds.getAsString(dsess.wfSession.getEncoding());
                        }
                        if(data != null && data.length() != 0){
                            addComma(json);
                            json.append("{");
                            json.append(jsonName("id",key));
                            addComma(json);
                            if(dsess.testingSession.getOutputTemplateXMLParser(key) != null){
                                // When an output template parser exists for this key, its
                                // aggregated output is appended to the data. ofNullable turns a
                                // null toString result into "".
                                data = data + Optional.ofNullable(dsess.testingSession.getOutputTemplateXMLParser(key).getOutDataAggregator().getAggregateData().toString()).orElse("");
                            }
                            json.append(jsonName("data", data));
                            json.append("}");
                        }
                    }
                }
            } catch (Exception e) {
                Log.exception(getClass(), e);
            }
        }


        json.append("]");


        json.append("}");
        return json.toString();
    }


    /**
     * Sends raw bytes with their exact length. No content type is set here, so static files rely
     * on the header chosen in handle. Closing the body ends the exchange.
     */
    private void sendResponse(HttpExchange exchange, int code, byte[] data) throws Exception {
        exchange.sendResponseHeaders(code, data.length);
        OutputStream os = exchange.getResponseBody();
        os.write(data);
        os.close();
    }

    /**
     * The declared length is the UTF-8 byte count, not the character count. For example, "é"
     * counts as 2 bytes.
     */
    private void sendResponse(HttpExchange exchange, int code, String data) throws Exception {
        String encoding = "UTF-8";
        Headers hds = exchange.getResponseHeaders();
        hds.set("Content-Type", contentType + " charset="+encoding);
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /**
     * Values are not URL-decoded here. Handlers decode breakpoints and input themselves. A key is
     * lower-cased only when it has a value, and a bare "Flag" is stored as "Flag" mapped to "".
     * For "a=b=c", only "b" is kept as the value of "a".
     */
    private HashMap<String, String> createMapFromQueryParams(String query) {
            HashMap<String, String> returnMap = new HashMap<String, String>();
            if(query != null) {
                String[] queryParams = query.split(AND_DELIMITER);
                if (queryParams.length > 0) {
                    for (String qParam : queryParams) {
                        try {
                            String[] param = qParam.split(EQUAL_DELIMITER);
                            if (param.length > 0) {
                                if (param.length == 1 || param[1] == null) {
                                    returnMap.put(param[0], "");
                                } else {
                                    returnMap.put(param[0].toLowerCase(), param[1]);
                                }
                            }
                        } catch (Exception e) {
                            Log.error(getClass(),"Exception in parsing Query param", e);
                        }
                    }
                }
            }
        return returnMap;
    }

    /**
     * Lists the account's workflow groups, sorted ignoring case and skipping non-folders, each
     * with its templates from the given subfolder. Returns "" when the account folder cannot be
     * listed, and the error JSON on any other failure.
     */
    public String getTemplateListJSON(String account, String folderType) {
        try {
            StringBuilder json = new StringBuilder();
            String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
            File acctRootDir = new File(accountRoot + "/" + account);
            File[] workflowGroupDirs = acctRootDir.listFiles();
            if (workflowGroupDirs != null) {
                ArrayList<String> orderedWfGroupList = new ArrayList<String>();
                HashMap<String, File> hm = new HashMap<String,File>();
                for (int i = 0; i < workflowGroupDirs.length; i++) {
                    File workflowGroupDir = workflowGroupDirs[i];
                    hm.put(workflowGroupDir.getName(), workflowGroupDir);
                    orderedWfGroupList.add(workflowGroupDir.getName());
                }
                Collections.sort(orderedWfGroupList, String.CASE_INSENSITIVE_ORDER);

                json.append("{\"workflow_groups\": [");
                boolean firstTimeW = true;
                for (int i = 0; i < orderedWfGroupList.size() ; i++ ) {
                    String key = orderedWfGroupList.get(i);
                    File workflowGroupDir = hm.get(key);
                    if (workflowGroupDir.isDirectory()) {
                        if (!firstTimeW) {
                            json.append(",");
                        }
                        firstTimeW = false;
                        json.append("{ \"name\":" + quote(workflowGroupDir.getName().toLowerCase()));

                        json.append("," + quote(folderType) + ": [");
                        File inboundDir = new File(workflowGroupDir.getAbsolutePath() + "/" + folderType);
                        File[] files = inboundDir.listFiles();

                        if (files != null) {
                            ArrayList<String> orderedFileList = new ArrayList<String>();
                            for (int j = 0; j < files.length; j++) {
                                File file = files[j];
                                if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                                    // Strips the four-character ".xml" and lower-cases the rest,
                                    // so "Orders.xml" becomes "orders". HTML files keep their full
                                    // name and are marked as DOCUMENT.
                                    String templateName = file.getName().substring(0, file.getName().length() - 4).toLowerCase();
                                    orderedFileList.add(templateName);
                                } else if (FileUtil.isHTML(file.getAbsolutePath())) {
                                    String templateName = file.getName().toLowerCase();
                                    orderedFileList.add(templateName);
                                }
                            }

                            Collections.sort(orderedFileList, String.CASE_INSENSITIVE_ORDER);

                            boolean firstTime = true;
                            for(int j = 0; j < orderedFileList.size(); j++) {
                                String templateName = orderedFileList.get(j);
                                if(!firstTime) {
                                    json.append(",");
                                }
                                json.append("{ \"name\":" + quote(templateName) + ", \"type\":");
                                if (FileUtil.isHTML(templateName)) {
                                    json.append(quote("DOCUMENT"));
                                } else {
                                    json.append(quote("TEMPLATE"));
                                    // Reads the FILETYPE header of each template as its datatype.
                                    // A template that fails to parse is listed without a datatype.
                                    if("inbound_templates".equals(folderType)) {
                                        try {
                                            InboundTemplateMaintenance itm = new InboundTemplateMaintenance();
                                            itm.parseTemplate(account + "/" + workflowGroupDir.getName().toLowerCase() + "/inbound_templates/" + templateName + ".xml", false);
                                            String type = (String) itm.getTemplateHeader().get("FILETYPE");
                                            json.append(", \"datatype\":" + quote(type));
                                        } catch (Exception ote) {
                                            ote.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            OutboundTemplateMaintenance otm = new OutboundTemplateMaintenance();
                                            otm.parseTemplate(account + "/" + workflowGroupDir.getName().toLowerCase() + "/outbound_templates",
                                                    templateName + ".xml", false);
                                            String type = (String) otm.getTemplateHeader().get("FILETYPE");
                                            json.append(", \"datatype\":" + quote(type));
                                        } catch (Exception ote) {
                                            ote.printStackTrace();
                                        }
                                    }
                                }
                                json.append("}");
                                firstTime = false;
                            }
                        }
                        json.append("]}");
                    }
                }
                json.append("]}");
            }
            return json.toString();
        }catch (Exception e){
            e.printStackTrace();
            return getErrorJSON("Unable to load Templates.");
        }
    }

    private String quote(String str) {
        return TextUtil.quoteJSON(str);
    }

    /**
     * Scans the outbound templates of every workflow group in the account for a DEPENDENCIES value
     * that names the given inbound template, compared without case. Returns matches as lower-cased
     * "group/template" names, at most one per file.
     */
    public static String[] getDependentOutboundTemplates(String accountName, String inboundWorkflowGroup, String inboundTemplate){
        ArrayList<String> retVal = new ArrayList<String>();
        String dependency = inboundWorkflowGroup + "/inbound_templates/" + inboundTemplate;
        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
        File acctRootDir = new File(accountRoot + "/" + accountName);
        File[] workflowGroupDirs = acctRootDir.listFiles();
        if (workflowGroupDirs != null) {
            for (int i = 0; i < workflowGroupDirs.length; i++) {
                File workflowGroupDir = workflowGroupDirs[i];
                String currentWFG = workflowGroupDir.getName();
                if (workflowGroupDir.isDirectory()) {
                    File outboundDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates");
                    File[] files = outboundDir.listFiles();
                    if (files != null) {
                        for (int j = 0; j < files.length; j++) {
                            File file = files[j];
                            if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                                try {
                                    BufferedReader in = UnicodeSupport.createBufferedReader(file, "UTF-8");
                                    String thisDependency = "";
                                    while ( (thisDependency = in.readLine()) != null ) {
                                        if(thisDependency.indexOf("DEPENDENCIES") == -1){
                                            continue;
                                        }
                                        thisDependency = thisDependency.toLowerCase();
                                        // Skips the 14 characters of `dependencies="` and cuts at
                                        // the next quote. For example,
                                        // `DEPENDENCIES="grp/inbound_templates/po,"` becomes
                                        // "grp/inbound_templates/po," and then loses its trailing
                                        // comma.
                                        thisDependency = thisDependency.substring(thisDependency.indexOf("dependencies=\"") + 14);
                                        thisDependency = thisDependency.substring(0, thisDependency.indexOf("\""));
                                        if(thisDependency != null && thisDependency.endsWith(",")){
                                            thisDependency = thisDependency.substring(0, thisDependency.length()-1);
                                        }
                                        // A bare dependency name is taken to belong to the inbound
                                        // group given in the call, so "po" becomes
                                        // "<group>/inbound_templates/po" before the comparison.
                                        if(thisDependency != null && thisDependency.indexOf("/") == -1){
                                            thisDependency = inboundWorkflowGroup + "/inbound_templates/" + thisDependency;
                                        }
                                        if(thisDependency != null && (thisDependency.toLowerCase().equals(dependency.toLowerCase()))){
                                            String templateName = file.getName().substring(0, file.getName().lastIndexOf(".xml")).toLowerCase();
                                            retVal.add((currentWFG + "/" + templateName).toLowerCase());
                                            break;
                                        }
                                    }
                                    in.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return retVal.toArray(new String[retVal.size()]);
    }

    /**
     * Reads the template JSON up to the first "BODY". A CRLF delimiter, plain or URL-encoded,
     * turns each "\n" into "\r\n", and a CR delimiter turns it into "\r". Without "BODY", or with
     * a JSON string of 10 characters or fewer, the data is returned unchanged.
     */
    private String adjustForCRLF(String testData, String jsonTemplate){
        try {

            if(jsonTemplate != null && jsonTemplate.length() > 10) {
                String tempHeader = jsonTemplate.substring(0, jsonTemplate.indexOf("BODY"));
                if (tempHeader != null && (tempHeader.indexOf("LINEDELIMITER\":\"CRLF\"") > 0 ||
                        tempHeader.indexOf("LINEDELIMITER\":\"%0D%0A\"") > 0)) {
                    testData = testData.replaceAll("\n", "\r\n");
                } else if (tempHeader != null && (tempHeader.indexOf("LINEDELIMITER\":\"CR\"") > 0 ||
                        tempHeader.indexOf("LINEDELIMITER\":\"%0D\"") > 0)) {
                    testData = testData.replaceAll("\n", "\r");
                }
            }
        } catch (Exception e) {
        }
        return testData;
    }
    /**
     * Lists one group's inbound template names, lower-cased and sorted ignoring case, under the
     * key "outbound_templates". A missing folder gives an empty array.
     */
    public String getInboundTemplates(String accountName, String inboundWorkflowGroup) {
        ArrayList<String> retVal = new ArrayList<String>();

        StringBuilder json = new StringBuilder();
        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();

        File acctRootDir = new File(accountRoot + "/" + accountName + "/"+ inboundWorkflowGroup +"/inbound_templates" );
        File[] files = acctRootDir.listFiles();
        json.append("{ \"outbound_templates\" : [");
        if (files != null) {
            ArrayList<String> orderedFileList = new ArrayList<String>();
            for (int j = 0; j < files.length; j++) {
                File file = files[j];
                if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                    String templateName = file.getName().substring(0, file.getName().length() - 4).toLowerCase();
                    orderedFileList.add(templateName);
                } else if (FileUtil.isHTML(file.getAbsolutePath())) {
                    String templateName = file.getName().toLowerCase();
                    orderedFileList.add(templateName);
                }
            }
            Collections.sort(orderedFileList, String.CASE_INSENSITIVE_ORDER);

            for (int j = 0; j < orderedFileList.size(); j++){
                String templateName = orderedFileList.get(j);
                addComma(json);
                json.append(quote(templateName));
            }
        }
        json.append("]}");
        return json.toString();
   }
}
