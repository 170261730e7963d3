/*
 * Converts schedule templates between XML files and Schedule objects in both directions.
 * readTemplate parses a file with DOM. createSchedule then picks the SCHEDULE element under a
 * SCHEDULE_DEFINITION root, and buildSchedule copies its attributes and its COMMENTS, CALENDAR and
 * WORKFLOW_KEY descendants onto a new Schedule. Writing runs the other way: getTemplateXML builds
 * a DOM through addScheduleElement and prints it, and saveScheduleEx stores that text under
 * account/group/schedules/name.xml, all in lower case, and then updates the file's revision id.
 * Comments are URL-encoded as UTF-8 on write and decoded on read. All members are static and share
 * only the tag-name constants.
 */
package com.norsalor.bridgegate.scheduler;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.XMLParserUtil;
import com.norsalor.bridgegate.atomic.InconsistentStateException;
import com.norsalor.bridgegate.atomic.Transaction;
import com.norsalor.bridgegate.atomic.TransactionException;
import com.norsalor.bridgegate.util.TemplateRevisionUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.bridgegate.workflow.WorkflowKey;
import com.norsalor.bridgegate.xml.DOM;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ScheduleTemplateMaintenance {
  /**
   * Folder placed between the workflow group directory and the schedule file; saveScheduleEx and
   * doesScheduleFileNameExist build the same path with it.
   */
  public static final String SCHEDULES_FOLDER = "schedules".intern();

	/**
	 * Required root tag: createSchedule returns null for any other root, and getTemplateXML writes
	 * it as the root carrying BUILD, VERSION, LAST_MODIFIED_USER and REVISION_ID.
	 */
	public static final String SCHEDULE_DEFINITION   = "SCHEDULE_DEFINITION".intern();
	public static final String SCHEDULE = "SCHEDULE".intern();
	public static final String CALENDAR = "CALENDAR".intern();
	public static final String COMMENTS = "COMMENTS".intern();

	public static final String WORKFLOW_KEY = "WORKFLOW_KEY".intern();


  /**
   * Reads the schedule template XML file and builds the Schedule from its content.
   */
  public static Schedule readTemplate(WorkflowGroup wfGroup, String templateFileName) throws BridgeGateException {
    Long lastModifiedTime;
    Document doc;
    String scheduleName;
    try {
      File parsedFile = new File(templateFileName);
      lastModifiedTime = parsedFile.lastModified();
      doc = DOM.parse(parsedFile);
      // Starts as null so that, if the name cannot be taken from the path below, the NAME
      // attribute read by buildSchedule is kept.
      scheduleName = null;    
    } catch (Exception e) {
      // Any open or parse failure is rethrown with the file name attached; nothing below runs.
      throw new BridgeGateException("An error has occurred reading the Schedule template, templateFileName=" + templateFileName + ". Error Message: " + e.getMessage(), e);
    }
   
    try {
      // Capture the schedule name from the file name without extension
      templateFileName = templateFileName.replaceAll("\\\\", "/");
      String schedName = templateFileName.substring(templateFileName.lastIndexOf("/") + 1);
      scheduleName = schedName.substring(0, schedName.lastIndexOf(".xml"));
    } catch (Exception e) {
      e.printStackTrace();
    }

    Schedule schedule = ScheduleTemplateMaintenance.createSchedule(doc.getDocumentElement(), wfGroup.getAccountName(), wfGroup.getName());
    // A name taken from the file overrides the NAME attribute and keeps its case, whereas
    // buildSchedule lower-cases NAME.
    if (scheduleName != null) {
      schedule.setName(scheduleName);
    }
    schedule.setFileLastModifiedTime(lastModifiedTime);
    return schedule;
  }


  /**
   * Returns the Schedule built from the first SCHEDULE element directly under a
   * SCHEDULE_DEFINITION root, or null for a wrong root or when no such child exists; root-level
   * REVISION_ID and LAST_MODIFIED_USER then replace the schedule's values when non-empty and
   * different, ignoring case.
   */
  private static Schedule createSchedule(Element schedulesParent, String accountName, String wfGroupName) {
    if (!schedulesParent.getNodeName().equals(ScheduleTemplateMaintenance.SCHEDULE_DEFINITION)) return(null);
    String revisionId = null;
    String lastModifiedUser = null;

    // Check for a revisionId and last modified user
    NamedNodeMap attrs = schedulesParent.getAttributes();
    for (int j = 0; j < attrs.getLength(); j++) { 
      Node attr = attrs.item(j);
      if (attr.getNodeName().equals("REVISION_ID")) {
        revisionId = attr.getNodeValue(); 
      } else if (attr.getNodeName().equals("LAST_MODIFIED_USER")) {
        lastModifiedUser = attr.getNodeValue(); 
      }
    }

    NodeList nodes = schedulesParent.getChildNodes();
    if (nodes == null) return(null);

    Schedule sched;
    // Only element children are examined, and the method returns at the first SCHEDULE match, so
    // later SCHEDULE siblings are ignored.
    for (int i = 0; i < nodes.getLength(); i++) {
      Node currNode = nodes.item(i);
      if (currNode.getNodeType() == Node.ELEMENT_NODE) {
        String currNodeName = currNode.getNodeName();

        if (currNodeName.equals(ScheduleTemplateMaintenance.SCHEDULE)) {
          sched = buildSchedule(accountName, wfGroupName, (Element)currNode);
          if (revisionId != null && !revisionId.isEmpty() && !revisionId.equalsIgnoreCase(sched.getRevisionId())) {
            sched.setRevisionId(revisionId); // The root's revision id takes precedence
          }

          if (lastModifiedUser != null && !lastModifiedUser.isEmpty() && !lastModifiedUser.equalsIgnoreCase(sched.getLastModBy())) {
            sched.setLastModBy(lastModifiedUser); // The root's last modified user takes precedence
          }
          
          return(sched);
        }
      }
    }
    return(null);
  }

  /**
   * Returns null when the SCHEDULE element has no attributes; otherwise each non-empty attribute
   * is matched by name and unknown names are ignored. That includes WF_GROUP and REAL_TIME, which
   * addScheduleElement writes, because account and group come from the parameters instead.
   */
  private static Schedule buildSchedule(String accountName, String wfGroupName, Element scheduleElement) {
    // Get the set of attributes
    NamedNodeMap attrs = scheduleElement.getAttributes();

    if(attrs.getLength() == 0) {
      return null;
    }

    Schedule schedule = new Schedule();
    schedule.setAccountName(accountName);
    schedule.setWfGroup(wfGroupName);

    for (int j = 0; j < attrs.getLength(); j++) { 
      int valueInt;
      Node attr = attrs.item(j);
      String name = attr.getNodeName();
      String value = attr.getNodeValue();

      // One integer is derived per attribute for the numeric setters; non-numeric text gives 0,
      // and so does integral text that overflows int, e.g. "99999999999" passes isIntegralNumeric,
      // parseInt throws, and the value becomes 0.
      if (value != null && !value.isEmpty() && TextUtil.isIntegralNumeric(value)) {
        try {
          valueInt = Integer.parseInt(value);
        } catch (Exception e) {
          valueInt = 0;
        }
      } else {
        valueInt = 0;
      }

      // Empty or missing values are skipped entirely, so their setters are never called and the
      // Schedule keeps its own defaults.
      if (value == null || value.length()==0) {
        // do nothing
      } else if(name.equals("START_DATE")) {
        Timestamp time = LegacySchedule.getTimestampFromString(value, null);
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        schedule.setStartDate(cal);
      } else if(name.equals("END_DATE")) {
        Timestamp time = LegacySchedule.getTimestampFromString(value, null);
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        schedule.setEndDate(cal);
      } else if(name.equals("TIME")) {
        // Time is in "HH:mm" format only
        Timestamp time = LegacySchedule.getTimestampFromString(value, "HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        schedule.setTime(cal);
      } else if(name.equals("END_TIME")) {
        Timestamp time = LegacySchedule.getTimestampFromString(value, "HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        schedule.setEndTime(cal);
      } else if(name.equals("RUN_TIME")) {
        Timestamp time = LegacySchedule.getTimestampFromString(value, "HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        schedule.setRunTime(cal);
      } else if(name.equals("INTERVAL_UNIT")) {
        schedule.setIntervalUnit(value);
      } else if(name.equals("INTERVAL_UNIT_TYPE")) {
        schedule.setIntervalUnitType(valueInt);
      } else if(name.equals("INTERVAL_QTY")) {
        schedule.setIntervalQty(valueInt);
      } else if(name.equals("ENABLED")) {
        // Only "FALSE", in any case, disables the schedule; any other non-empty text such as "no"
        // enables it.
        if ("FALSE".equalsIgnoreCase(value)) {
          schedule.setEnabled(false);
        } else {
          schedule.setEnabled(true); // Default is true
        }
      } else if(name.equals("CONCURRENT")) {
        if ("FALSE".equalsIgnoreCase(value)) { // Defaults to true, so unchecked to NOT allow concurrent runs...
          schedule.setRunConcurrent(false);
        } else {
          schedule.setRunConcurrent(true); 
        }
      } else if(name.equals("DAY_OF_MONTH")) {
        schedule.setDayOfMonth(valueInt);
      } else if(name.equals("WEEK_OF_MONTH")) {
        schedule.setWeekOfMonth(valueInt);
      } else if(name.equals("DAY_OF_WEEK")) {
        schedule.setDayOfWeek(valueInt);
      } else if(name.equals("MONTH_OF_YEAR")) {
        schedule.setMonthOfYear(valueInt);
      } else if(name.equals("INCLUDE_DAYS")) {
        // Keeps only day numbers 1 to 7, e.g. "1,,3,9,x" sets days 1 and 3, skipping the empty
        // piece, the out-of-range 9 and the non-numeric x.
        String[] includeDays = value.split("\\,");
        for(String includeDay : includeDays) {
          if (null==includeDay || "".equals(includeDay)) {
            continue;
          }
          try {
            int dayNum = Integer.parseInt(includeDay);
            if (dayNum>0 && dayNum < 8){
              schedule.setIncludeDays(dayNum, true);
            }
          } catch (NumberFormatException e) {
            // Not numeric skip this element.
          }
        }
      } else if(name.equals("CRON_STRING")) {
        try {
          // An unparsable cron string is ignored and the builder keeps whatever expression it
          // already held.
          schedule.getCronExprBuilder().setToCronString(value);
        } catch (ParseException e) {
          // Do nothing
        }
      } else if(name.equals("PRIORITY")) {
        schedule.setPriority(value);
      } else if(name.equals("NAME")) {
        // Lower-cased so that it matches the lower-case file names produced by saveScheduleEx.
        schedule.setName(value.toLowerCase());
      } else if(name.equals("RUN_ON_SERVER")) {
        schedule.setRunOnServer(value);
      } else if(name.equals("REVISION_ID")) {
        schedule.setRevisionId(value);
      } else if(name.equals("MISFIRE_INSTRUCTION")) {
        // The raw text is passed through getMisfireInstructionCore before storing;
        // addScheduleElement applies the same call when writing.
        schedule.setMisfireInstruction(schedule.getMisfireInstructionCore(value));
      }
    }

    // Set a default misfire policy when the template has none
    if (null == schedule.getMisfireInstruction()) {
      // Default chosen only when the template has no MISFIRE_INSTRUCTION: with the global
      // do-nothing flag, an ADVANCED (cron) unit gets DO_NOTHING and every other unit gets
      // RESCHEDULE_NEXT_WITH_EXISTING_COUNT; without the flag every schedule gets SMART_POLICY.
      if (BridgeGateController.isScheduleMisfireDoNothing()) {
        if (schedule.getIntervalUnit().equalsIgnoreCase("ADVANCED")){
          schedule.setMisfireInstruction(schedule.getMisfireInstructionCore("MISFIRE_INSTRUCTION_DO_NOTHING"));
        } else {
          schedule.setMisfireInstruction(schedule.getMisfireInstructionCore("MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_EXISTING_COUNT"));
        }
      } else {
        schedule.setMisfireInstruction(schedule.getMisfireInstructionCore("MISFIRE_INSTRUCTION_SMART_POLICY"));
      }
    }

    // Get the comments if they exist.
    NodeList cmtsElems = scheduleElement.getElementsByTagName(COMMENTS);
    // getElementsByTagName searches all descendants, not only direct children, and decodeComments
    // never returns null, so each COMMENTS element overwrites the previous and the last one in
    // document order wins.
    for (int i = 0; i < cmtsElems.getLength(); i++) {
      Node cmtsElem = cmtsElems.item(i);
      String cmts = decodeComments(cmtsElem.getChildNodes());
      if (cmts != null) {
        schedule.setComments(cmts);
      }
    }

    // Get the child calendar elements of the schedule element
    NodeList calElems = scheduleElement.getElementsByTagName(CALENDAR);
    // Only the NAME attribute of each CALENDAR element is used; calendars without a non-empty NAME
    // are dropped.
    for (int i = 0; i < calElems.getLength(); i++) {
      Node calElem = calElems.item(i);
      attrs = calElem.getAttributes();

      String calName = null;

      // Get the set of attributes
      for (int j = 0; j < attrs.getLength(); j++) {
        Node attr = attrs.item(j);
        String name = attr.getNodeName();
        String value = attr.getNodeValue();

        if ((value == null) || (value.length() == 0)) {
          continue; // go to the next one
        } else if ("NAME".equals(name)) {
          calName = value;
        } 
      }
      if (calName != null) {
        schedule.addCalendarName(calName);
      }
    }

    // Workflows of the schedule element
    NodeList wfKeyElems = scheduleElement.getElementsByTagName(WORKFLOW_KEY);
    for (int i = 0; i < wfKeyElems.getLength(); i++) {
      Node wfKeyElem = wfKeyElems.item(i);
      attrs = wfKeyElem.getAttributes();

      WorkflowKey wfKey = new WorkflowKey();
      // The account comes from the caller, not from the XML, because addScheduleElement writes
      // only group and name for each workflow.
      wfKey.setAccountName(accountName);

      // Get the set of attributes
      for (int j = 0; j < attrs.getLength(); j++) {
        Node attr = attrs.item(j);
        String name = attr.getNodeName();
        String value = attr.getNodeValue();

        if ((value == null) || (value.length() == 0)) {
          continue; // go to the next one
        } else if ("WF_GROUP".equals(name)) {
          wfKey.setWorkflowGroup(value);
        } else if ("WF_NAME".equals(name)) {
          wfKey.setWorkflowName(value);
        } 
      }
      // A workflow is kept only when both WF_GROUP and WF_NAME were present and non-empty.
      boolean validKey = (wfKey.getWorkflowGroup() != null) && (wfKey.getWorkflowName() != null);
      if (validKey) {
        schedule.addWorkflow(wfKey);
      }
    }

    return(schedule);
  }


  /**
   * Saves the XML template.
   *   return: An output string of the XML contents
   *           or "ERROR" if an exception occurred.
   */
  public static String saveSchedule(Schedule sched) {
    // Always writes to disk; see the two-argument overload for error handling.
    return (saveSchedule(sched, true));
  }

  /**
   * Runs without a transaction (null is passed) and turns each of the three checked exceptions
   * into a log entry plus the string "ERROR". A failure inside getTemplateXML yields null instead,
   * because that method catches its own exceptions.
   */
  public static String saveSchedule(Schedule sched, boolean doSave) {
    try {
      return (saveScheduleEx(sched, null, doSave));
    } catch (IOException e) {
      Log.exception(ScheduleTemplateMaintenance.class, e);
      e.printStackTrace();
      return ("ERROR");
    } catch (InconsistentStateException e) {
      Log.exception(ScheduleTemplateMaintenance.class, e);
      e.printStackTrace();
      return ("ERROR");
    } catch (TransactionException e) {
      Log.exception(ScheduleTemplateMaintenance.class, e);
      e.printStackTrace();
      return ("ERROR");
    }
  }


  /**
   * Saves the XML template.
   * Returns: An output string of the XML contents
   */
  public static String saveScheduleEx(Schedule sched, Transaction trx, boolean doSave) throws IOException, InconsistentStateException, TransactionException  {
    // Path relative to the account root, e.g. account "Main", group "Feeds", name "Daily" gives
    // "main/feeds/schedules/daily.xml" with the platform separator.
    String qualifiedSchedName = sched.getAccountName().toLowerCase() + File.separator + 
                                 sched.getWfGroup().toLowerCase() + File.separator +
                                 SCHEDULES_FOLDER + File.separator +
                                 sched.getName().toLowerCase() + ".xml";

		String physicalFileName = BridgeGateController.getInstance().getAccountRootDir() + File.separator + qualifiedSchedName;
		// The XML is built even when doSave is false, so callers can get the text without touching
		// the file.
		String xmlStr = getTemplateXML(sched);
		if (doSave) {
      File schedXMLFile = new File(physicalFileName);
			// The write is handed the caller's transaction, which is null when reached through
			// saveSchedule.
			UnicodeSupport.outToFile(schedXMLFile, xmlStr, "UTF-8", trx);

      // Update the revision id of the saved file
      qualifiedSchedName = qualifiedSchedName.replaceAll("\\\\", "\\/");
      TemplateRevisionUtil.updateRevisionId(schedXMLFile, "/bridgegate/" + qualifiedSchedName);
		}
		return xmlStr;
  }

  public static String getTemplateXML(Schedule sched) {
    StringBuffer xmlBuffer = new StringBuffer();
    try {
      // The Xerces DOM implementation is loaded reflectively; any failure in building or printing
      // is logged and null is returned instead of XML.
      Document doc = (Document)Class.forName("org.apache.xerces.dom.DocumentImpl").newInstance();
      Element root = doc.createElement(ScheduleTemplateMaintenance.SCHEDULE_DEFINITION);
      root.setAttribute("BUILD", Version.getBuild());
      root.setAttribute("VERSION", Version.getVersion());
      root.setAttribute("LAST_MODIFIED_USER", sched.getLastModBy());
      root.setAttribute("REVISION_ID", sched.getRevisionId());

      ScheduleTemplateMaintenance.addScheduleElement(sched, doc, root);

      // append the root Element to the document
      doc.appendChild(root);

      XMLParserUtil.instance.printDOMTree(doc, xmlBuffer, "Doc", true, true);

    }catch(Exception e){
      e.printStackTrace();
      Log.exception(ScheduleTemplateMaintenance.class, e);
      return(null);
    }
    return(xmlBuffer.toString());
  }

  /**
   * Writes dates as MM/dd/yyyy and times as HH:mm:ss. Numeric fields are written only when
   * non-zero, matching the 0 that buildSchedule uses for absent values, while PRIORITY, ENABLED,
   * CONCURRENT and REAL_TIME are always written.
   */
  private static void addScheduleElement(Schedule sch, Document doc, Element parent) {
    SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");

    Element schElement = doc.createElement(ScheduleTemplateMaintenance.SCHEDULE);
    if (sch.getStartDate() != null) {
      String start_date = formatDate.format(sch.getStartDate().getTime()).toString();
      schElement.setAttribute("START_DATE", start_date);
    }
    if (sch.getEndDate() != null) {
      String end_date = formatDate.format(sch.getEndDate().getTime()).toString();
      schElement.setAttribute("END_DATE", end_date);
    }
    if (sch.getTime() != null) {
      String time = formatTime.format(sch.getTime().getTime()).toString();
      schElement.setAttribute("TIME", time);
    }
    if (sch.getEndTime() != null) {
      String time = formatTime.format(sch.getEndTime().getTime()).toString();
      schElement.setAttribute("END_TIME", time);
    }
    if (sch.getRunTime() != null) {
      String time = formatTime.format(sch.getRunTime().getTime()).toString();
      schElement.setAttribute("RUN_TIME", time);
    }
    if (sch.getWfGroup() != null && sch.getWfGroup().length() != 0 ) {
      schElement.setAttribute("WF_GROUP", sch.getWfGroup());
    }
    if (sch.getIntervalUnit() != null && sch.getIntervalUnit().length() != 0) {
      schElement.setAttribute("INTERVAL_UNIT", sch.getIntervalUnit());
    }
    if (sch.getIntervalUnitType() != 0){
      schElement.setAttribute("INTERVAL_UNIT_TYPE", ""+sch.getIntervalUnitType());
    }
    if (sch.getIntervalQty() != 0 ) {
      schElement.setAttribute("INTERVAL_QTY", "" + sch.getIntervalQty());
    }
    if (sch.getDayOfMonth() != 0) {
      schElement.setAttribute("DAY_OF_MONTH", "" + sch.getDayOfMonth());
    }
    if (sch.getWeekOfMonth() != 0) {
      schElement.setAttribute("WEEK_OF_MONTH", "" + sch.getWeekOfMonth());
    }
    if (sch.getDayOfWeek() != 0) {
      schElement.setAttribute("DAY_OF_WEEK", "" + sch.getDayOfWeek());
    }
    if (sch.getMonthOfYear() != 0) {
      schElement.setAttribute("MONTH_OF_YEAR", "" + sch.getMonthOfYear());
    }
    String includeDaysStr = QuartzImplUtils.genDayOfWeekString(sch);
    // INCLUDE_DAYS is omitted when no days are selected, and buildSchedule then sets none.
    if (includeDaysStr.length()>0) {
      schElement.setAttribute("INCLUDE_DAYS", includeDaysStr);
    }
    if (sch.getName() != null && sch.getName().length() != 0) {
      schElement.setAttribute("NAME", sch.getName());
    }
    if (sch.getRunOnServer() != null && sch.getRunOnServer().length() != 0) {
      schElement.setAttribute("RUN_ON_SERVER", sch.getRunOnServer());
    }
    schElement.setAttribute("PRIORITY", "" + sch.getPriority());
    // Exact-case comparison here, whereas buildSchedule's misfire default compares the unit
    // ignoring case.
    if("ADVANCED".equals(sch.getIntervalUnit())) {
      schElement.setAttribute("CRON_STRING", sch.getCronExprBuilder().toString());
    }
    schElement.setAttribute("ENABLED", (sch.isEnabled()?"TRUE":"FALSE"));
    schElement.setAttribute("CONCURRENT", (sch.runConcurrent()?"TRUE":"FALSE"));
    schElement.setAttribute("REAL_TIME", (sch.isRealTime()?"TRUE":"FALSE"));
    if (sch.getMisfireInstruction() != null && sch.getMisfireInstruction().length() != 0) {
      schElement.setAttribute("MISFIRE_INSTRUCTION", sch.getMisfireInstructionCore(sch.getMisfireInstruction()));
    }

    // Add comments child if they exist
    if (sch.getComments() == null || sch.getComments().length() <= 0) {
      // do nothing
    } else {
      Element cmtsElement = doc.createElement(ScheduleTemplateMaintenance.COMMENTS); 
      // URL-encoding keeps the text safe as element content, e.g. "a b&c" is stored as "a+b%26c".
      String cmts = encodeComments(sch.getComments());
      Text cmtsNode = doc.createTextNode(cmts);
      cmtsElement.appendChild(cmtsNode);
      schElement.appendChild(cmtsElement);
    }

    // Add calendar children
    Iterator<String> iter = sch.getCalendarNames().iterator();
    while (iter.hasNext()) {
      String calName = iter.next();
      Element calElement = doc.createElement(ScheduleTemplateMaintenance.CALENDAR); 
      calElement.setAttribute("NAME", calName);
      schElement.appendChild(calElement);
    }

    // Add workflow children
    for (WorkflowKey wfKey : sch.getWorkflows()) {
      Element wfKeyElement = doc.createElement(ScheduleTemplateMaintenance.WORKFLOW_KEY); 
      wfKeyElement.setAttribute("WF_GROUP", wfKey.getWorkflowGroup()); 
      wfKeyElement.setAttribute("WF_NAME", wfKey.getWorkflowName()); 
      schElement.appendChild(wfKeyElement);
    }

    parent.appendChild(schElement);
  }
  
  /*
   * Checks to see if a schedule with the passed in name exists.  Checks just by file,
   * does not load template.
   */
   public static boolean doesScheduleFileNameExist(WorkflowGroup wfGroup, String name) {
      try{
        // Same lower-cased account/group/schedules/name.xml layout as saveScheduleEx, checked on
        // disk without parsing.
        String path = BridgeGateController.getInstance().getAccountRootDir() + File.separator + wfGroup.getAccountName().toLowerCase() + File.separator + wfGroup.getName().toLowerCase() + File.separator + SCHEDULES_FOLDER + File.separator + name.toLowerCase() + ".xml";
        File f = new File(path);
        return f.exists();
      } catch(Exception e){}
      return true;
    }

	/**
	 * Null comments and encoding failures both yield an empty string.
	 */
	private static String encodeComments(String comments) {
    String encoded = "";
    try {
      encoded = ((comments != null) ? URLEncoder.encode(comments, "UTF-8") : "");
    } catch (Exception e) {
      Log.debug(ScheduleTemplateMaintenance.class, "Exception encoding Comments: " + comments);
      e.printStackTrace();
    }
    return encoded;
  }

	/**
	 * Decodes only the first TEXT_NODE child and skips other node types such as CDATA; it returns
	 * an empty string when there is none or when decoding fails, e.g. "a+b%26c" becomes "a b&c".
	 */
	private static String decodeComments(NodeList commentChildren) {
    String decoded = "";
    for (int j = 0; j < commentChildren.getLength(); j++) {
      Node commentNode = commentChildren.item(j);
      if (commentNode.getNodeType() != Node.TEXT_NODE) {
        continue;
      }
      try {
        decoded = URLDecoder.decode((commentNode.getNodeValue() != null) ? commentNode.getNodeValue() : "", "UTF-8");
      } catch (Exception e) { 
        Log.debug(ScheduleTemplateMaintenance.class, "Exception decoding Comments: " + commentNode.getNodeValue());
        e.printStackTrace();
      }
      break; // only the first text node holds the comments
    }
    return decoded;
  }
}
