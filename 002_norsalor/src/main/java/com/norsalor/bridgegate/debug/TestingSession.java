/*
 * Tracks one interactive testing run over translation and workflow execution: the breakpoints
 * parsed from JSON, the breakpoint last hit, JSON snapshots of the inbound and outbound templates,
 * and a pause handshake with event listeners. The executing thread asks shouldBreak or
 * shouldCondBreak whether to stop at a structure item. When it stops, it calls a notify overload
 * that publishes a TestingEvent on a local topic and polls until another thread calls
 * setEventProcessed. The action stored through setAction while it waits is returned, and STOP also
 * ends any current workflow. setDebugSession must be called before setTranslateDetails,
 * shouldBreak or shouldCondBreak, which all read the DebugSession.
 */
package com.norsalor.bridgegate.debug;

import com.google.common.base.Strings;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutputTemplateXMLParser;
import com.norsalor.bridgegate.Translator;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestingSession {
	
	/**
	 * Workflow item of the latest workflow notify; setAction(STOP) uses it to flag its workflow
	 * session to stop.
	 */
	private volatile IWorkflowItem currentWFItem = null;
	/**
	 * Output template parsers keyed by outbound id; a later parser with the same id replaces the
	 * earlier one.
	 */
	private volatile HashMap<String,OutputTemplateXMLParser> otXMLp = new HashMap<String,OutputTemplateXMLParser>();
	/**
	 * Written by the listener thread through setAction and read by the paused thread after the
	 * wait loop, hence volatile. It starts at STOP, so notify(int,String) throws DEBUG_STOP unless
	 * setAction changes it while a notify is waiting.
	 */
	private volatile int action = STOP;
	/**
	 * Handshake flag: each notify sets it true and spins until setEventProcessed clears it from
	 * another thread.
	 */
	private volatile boolean processingEvent = false;
	/**
	 * Values for action; they are plain mutable statics, compared with == against action.
	 */
	public static int RUN = 0;
	public static int STOP = 1;
	public static int PAUSE = 2;
	public static int FINISHED = 3;
	
	public JSONObject inboundJson;
	public JSONObject blankInboundJson;
	public JSONObject outboundJson;
	/**
	 * Threshold for clearing outbound JSON: one more than the id passed to
	 * clearOutboundJsonTempalteFrom, so only items after that id are blanked.
	 */
	private int clearFromId = 0;
	/**
	 * Latch for one clearing pass: once any visited item reaches clearFromId, checkJsonId reports
	 * true for every later item in traversal order.
	 */
	private boolean alreadyFoundClearId = false;
	
	//Misc
	public String translationFileName = "";
	public boolean debugTranslate = false;
	
	//BreakPoint
	ArrayList<BreakPoint> breakPoints = new ArrayList<BreakPoint>();
	/**
	 * Set when shouldBreak or shouldCondBreak matches, so listeners can read which breakpoint
	 * paused execution.
	 */
	BreakPoint currentBreakPoint = null;
	/**
	 * Distinct output file names, in first-added order.
	 */
	ArrayList<String> outputFileList = new ArrayList<String>();
	public String user = "";
	
	private String breakPointString = "";
	
	private DebugSession debugSession = null;

	public TestingSession(boolean debug){
		debugTranslate = debug;
	}
	
	public BreakPoint getCurrentBreakPoint() {
		return currentBreakPoint;
	}
	
	/**
	 * Assumes a breakpoint has been hit; a null currentBreakPoint throws here. Conditional
	 * breakpoints report their next structure id instead of their own.
	 */
	public String getCurrentBreakPointID() {
		if(currentBreakPoint.hasCondition())
			return currentBreakPoint.getNextStructureId();
		else
			return currentBreakPoint.getStructureId();
	}
	
	public boolean isDebugTranslate() {
		return debugTranslate;
	}

	public void setCurrentBreakPoint(BreakPoint bp) {
		Log.debug(getClass(), this.user+" Setting/Clearing current BP:" + bp);
		this.currentBreakPoint = bp;
	}
	
	public void setDebugSession(DebugSession dbs) {
		debugSession = dbs;
	}
	
	public DebugSession getDebugSession() {
		return debugSession;
	}
	
	public void setBreakPointString(String breakPointStr) {
		this.breakPointString = breakPointStr;
	}
	
	public String getBreakPointString() {
		return breakPointString;
	}
	
	public ArrayList<BreakPoint> getBreakPoints() {
		return breakPoints;
	}
	/**
	 * Expects an object with a "breakpoint" array. Strings of two characters or fewer, such as
	 * "{}", just leave the list empty. A missing key or malformed JSON also ends with an empty
	 * list, since the catch clears whatever was partly added. optString fills absent fields with
	 * "".
	 */
	public void setBreakPoint(String breakPointStr) {
		try{
			breakPoints.clear();
			if(breakPointStr != null && breakPointStr.length() > 2){
				JSONObject jsonTop = new JSONObject(breakPointStr);
				JSONArray bp = (JSONArray)jsonTop.get("breakpoint");
				if(bp != null){
					for (int r = 0; r < bp.length(); r++) {
						JSONObject bpX = bp.getJSONObject(r);

						BreakPoint breakPoint = new BreakPoint();
						breakPoint.setBreakpoint_type(bpX.optString("breakpoint_type"));
						breakPoint.setBreak_on(bpX.optString("break_on"));
						breakPoint.setOutboundName(bpX.optString("outbound_name"));
						breakPoint.setStructureId(bpX.optString("structure_id"));
						breakPoint.setCondition(bpX.optString("condition"));
						breakPoint.setCondition_value(bpX.optString("condition_value"));
						breakPoint.setCondition_option(bpX.optString("condition_option"));
						breakPoints.add(breakPoint);
					}
				}
			}
		} catch(Exception e){
			breakPoints.clear();
			Log.exception(getClass(), e);
		}
	}

	/**
	 * Skips a name already in the list, so repeated calls keep one entry per file.
	 */
	public void addTranslationOutputFilename(String fn){
		if(!outputFileList.contains(fn)){
			outputFileList.add(fn);
		}
	}

	/**
	 * Copies the first inbound conditional template and the first outbound parser's template into
	 * the DebugSession as "location/name" paths. The outbound file name is also appended to
	 * fileTimeTemplateList after a "|", so "a.xml" becomes "a.xml|b.xml".
	 */
	public void setTranslateDetails(Translator translator){
		if(translator.getInTemplate().getConditionalTemplate() != null && translator.getInTemplate().getConditionalTemplate().size() > 0){
			String currIn = translator.getInTemplate().getConditionalTemplate().get(0).getTemplateLocation() + "/" + translator.getInTemplate().getConditionalTemplate().get(0).getTemplateName();
			if(this.debugSession.inbound == null || !this.debugSession.inbound.equalsIgnoreCase(currIn)){
				this.debugSession.inbound = currIn;
			}
		}
		//Outbounds
		if(translator.getTranslatorInfo() != null && translator.getTranslatorInfo().getOutTemplateParsers() != null && translator.getTranslatorInfo().getOutTemplateParsers().size() >= 1){

			OutputTemplateXMLParser obfp = translator.getTranslatorInfo().getOutTemplateParsers().get(0);
			OutboundTemplate currentOutboundTemplate = obfp.getOutboundTemplate();	
			this.debugSession.outbound = currentOutboundTemplate.getTemplateLocation()+"/"+ currentOutboundTemplate.getTemplateFileName();
			this.debugSession.fileTimeTemplateList = this.debugSession.fileTimeTemplateList+"|"+currentOutboundTemplate.getTemplateFileName();
		}
	}
	
	/**
	 * Unconditional check, walking breakpoints in list order and stopping at the first match;
	 * breakType is compared ignoring case. A match is stored as currentBreakPoint, and its
	 * structure id and item type are overwritten with the current position. Later reads therefore
	 * see where execution stopped, not the configured id.
	 */
	public boolean shouldBreak(String breakType, long structureId, String name, String itemtype ){
		Iterator<BreakPoint> bpi = breakPoints.iterator();
		while(bpi.hasNext()){
			BreakPoint bp = bpi.next();
			if(bp.getBreakpoint_type().equalsIgnoreCase(breakType)){
				String outboundTemplateName = bp.getOutboundName();
				// Keeps only the part after the first slash when one appears past index 0:
				// "maps/orders.xml" becomes "orders.xml", so it can be compared with the session's
				// outbound name.
				if(outboundTemplateName != null && outboundTemplateName.indexOf("/") > 0){
					outboundTemplateName = outboundTemplateName.substring(outboundTemplateName.indexOf("/")+1);
				}
				// Normalises the session's outbound value in the same way before the id comparison
				// below.
				if(debugSession.getOutbound() != null && debugSession.getOutbound().indexOf("/") > 0){
					debugSession.setOutboundFromPath(debugSession.getOutbound());
				}
				// A STEPIN breakpoint stops at every TRANSLATE item, whatever its break_on or id.
				if(((bp.getBreakpoint_type().equalsIgnoreCase("STEPIN") && itemtype.equalsIgnoreCase("TRANSLATE")))){
					currentBreakPoint = bp;
					currentBreakPoint.setStructureId(Strings.nullToEmpty(""+structureId));
					currentBreakPoint.setItemType(Strings.nullToEmpty(itemtype));
					Log.debug(getClass(), this.user+" Encountered BP - Setting Current BP Is="+currentBreakPoint.toJson());
					return true;
				}
				else if(((bp.getBreak_on().equalsIgnoreCase("STEP") || (bp.getBreak_on().equalsIgnoreCase("NEXT_RECORD") && itemtype.equalsIgnoreCase("LOOP")))) ){
					currentBreakPoint = bp;
					currentBreakPoint.setStructureId(Strings.nullToEmpty(""+structureId));
					currentBreakPoint.setItemType(Strings.nullToEmpty(itemtype));
					Log.debug(getClass(), this.user+" Encountered BP - Setting Current BP Is="+currentBreakPoint.toJson());
					return true;
				}
				else if(((itemtype.equalsIgnoreCase("LOOP") || itemtype.equalsIgnoreCase("CONDITIONAL_ITEM_LIST"))) && bp.getBreak_on().equalsIgnoreCase("id") && bp.getStructureId().equals(""+structureId) && outboundTemplateName.equalsIgnoreCase(debugSession.getOutbound()) ){
					currentBreakPoint = bp;
					currentBreakPoint.setStructureId(Strings.nullToEmpty(""+structureId));
					currentBreakPoint.setItemType(Strings.nullToEmpty(itemtype));
					Log.debug(getClass(), this.user+" Encountered BP - Setting Current BP Is="+currentBreakPoint.toJson());
					return true;
				}
			}			
		}
		return false;
	}
	
	/**
	 * Handles only break_on "id" breakpoints whose structure id equals the current one. With a
	 * condition, the item's data is tested against condition_value. Without one, the breakpoint
	 * fires whenever the outbound template names agree. Null data is treated as "".
	 */
	public boolean shouldCondBreak(String breakType, long structureId, String name, String itemtype , String data){
		if(data == null)
			data = "";
		Iterator<BreakPoint> bpi = breakPoints.iterator();
		while(bpi.hasNext()){
			BreakPoint bp = bpi.next();
			if(bp.getBreakpoint_type().equalsIgnoreCase(breakType)){
				String outboundTemplateName = bp.getOutboundName();
				if(outboundTemplateName != null && outboundTemplateName.indexOf("/") > 0){
					outboundTemplateName = outboundTemplateName.substring(outboundTemplateName.indexOf("/")+1);
				}
				if(bp.getBreak_on().equalsIgnoreCase("id") && bp.getStructureId().equals(""+structureId)){
					String value = bp.getCondition_value();
					int caseSensitive = 0;
					// Both sides are trimmed before any comparison, so " 5 " EQUALS "5" is true.
					if(bp.hasCondition()){ 
						data = data.trim();
						value = value.trim();
						// IGNORE_CASE lowercases both sides for the plain string tests and passes
						// the CASE_INSENSITIVE flag to the regex compile.
						if("IGNORE_CASE".equalsIgnoreCase(bp.getCondition_option())){
							data = data.toLowerCase();
							value = value.toLowerCase();
							caseSensitive = Pattern.CASE_INSENSITIVE;
						}
						if(bp.getCondition().equalsIgnoreCase("EQUALS")){
							if(data.equals(value)){
								currentBreakPoint = bp;
								Log.debug(getClass(), this.user+" Setting Current BP Is="+currentBreakPoint.toJson());
								return true;
							}
						}
						else if(bp.getCondition().equalsIgnoreCase("CONTAINS")){
							if(data.contains(value)){
								currentBreakPoint = bp;
								Log.debug(getClass(), this.user+" Setting Current BP Is="+currentBreakPoint.toJson());
								return true;
							}
						} else if(bp.getCondition().equalsIgnoreCase("EMPTY")){
							// EMPTY ignores condition_value and matches data that is blank after
							// trimming.
							if(data.length() == 0){
								currentBreakPoint = bp;
								Log.debug(getClass(), this.user+" Setting Current BP Is="+currentBreakPoint.toJson());
								return true;
							}
						}
						else if(bp.getCondition().equalsIgnoreCase("STARTS_WITH")){
							if(data.startsWith(value)){
								currentBreakPoint = bp;
								Log.debug(getClass(), this.user+" Setting Current BP Is="+currentBreakPoint.toJson());
								return true;
							}
						}
						else if(bp.getCondition().equalsIgnoreCase("ENDS_WITH")){
							if(data.endsWith(value)){
								currentBreakPoint = bp;
								Log.debug(getClass(), this.user+" Setting Current BP Is="+currentBreakPoint.toJson());
								return true;
							}
						}
						else if(bp.getCondition().equalsIgnoreCase("LESS_THAN")){
							// Compares numerically when both sides parse as floats: "9" < "10" is
							// true. If either fails to parse, it falls back to String.compareTo:
							// "abc" < "b" is true.
							try{
								if((Float.parseFloat(data)) < (Float.parseFloat(value))){
									currentBreakPoint = bp;
									Log.debug(getClass(), this.user+" Setting Current BP Is="+currentBreakPoint.toJson());
									return true;
								}
							} catch(Exception e){
								if(data.compareTo(value) < 0){
									currentBreakPoint = bp;
									Log.debug(getClass(), this.user+" Setting Current BP Is="+currentBreakPoint.toJson());
									return true;
								}
							}
						}
						else if(bp.getCondition().equalsIgnoreCase("GREATER_THAN")){
							// Same numeric-then-lexicographic rule as LESS_THAN: "10" > "9" is
							// true numerically, while "b" > "abc" is true by compareTo.
							try{
								if((Float.parseFloat(data)) > (Float.parseFloat(value))){
									currentBreakPoint = bp;
									Log.debug(getClass(), this.user+" Setting Current BP Is="+currentBreakPoint.toJson());
									return true;
								}
							} catch(Exception e){
								if(data.compareTo(value) > 0){
									currentBreakPoint = bp;
									Log.debug(getClass(), this.user+" Setting Current BP Is="+currentBreakPoint.toJson());
									return true;
								}
							}
						}
						else if(bp.getCondition().equalsIgnoreCase("REGULAR_EXPRESSION")){
							// TextUtil.getRegex is tried first; if it returns null the pattern is
							// compiled directly. matches() needs the whole data to match, not a
							// substring. A bad pattern is logged and does not break.
							try{
								Pattern p = TextUtil.getRegex(value, caseSensitive);
								if(p == null)
									p = Pattern.compile(value, caseSensitive);
								if(p.matcher(data).matches()){
									currentBreakPoint = bp;
									Log.debug(getClass(), this.user+" Setting Current BP Is="+currentBreakPoint.toJson());
									return true;
								}
							} catch(Exception ex){
								Log.error(getClass(), "Error in debug regex", ex);
							}
						}
					}
					else{
						//check out bound name
						if(debugSession.getOutbound() != null && debugSession.getOutbound().indexOf("/") > 0){
							debugSession.setOutboundFromPath(debugSession.getOutbound());
						}
						// A session with no outbound set fires for any template. Otherwise the
						// names must match exactly, case included.
						if(debugSession.getOutbound() == null || outboundTemplateName.equals(debugSession.getOutbound())){
							currentBreakPoint = bp;
							Log.debug(getClass(), this.user+" Setting Current BP="+currentBreakPoint.toJson());
							return true;
						}						
					}
				}
			}			
		}
		return false;
	}
	
	/**
	 * Blocks the calling thread: it publishes a TestingEvent on the translate topic, then sleeps
	 * in 100 ms steps until setEventProcessed is called. Any exception, including an interrupt, is
	 * swallowed, and execution falls through to the action check. STOP is raised as
	 * BridgeGateException "DEBUG_STOP" so the translation unwinds; any other action is returned.
	 */
	public synchronized int notify(int type, String status) throws BridgeGateException{
		try{
			processingEvent = true;
			if(type == TestingEvent.BREAK_UNTIL_RESUME) {
				// Logs the caller's frame (index 1 of a fresh stack trace) to show which code path
				// requested the pause.
				Log.debug(getClass(), this.user+" Where did the notify come from: " +new Throwable().getStackTrace()[1].toString());
				if(this.currentBreakPoint != null) {
					Log.debug(getClass(), this.currentBreakPoint.toJson());
				}
			}
			TestingEvent tst = new TestingEvent(type, status, new Date(), this);
			BridgeGateLocalEventPublisher.getInstance().publishEvent(tst, "topic/bridgegate/testing/translate");
			while(processingEvent == true){
				Thread.sleep(100);
			}
		} catch(Exception e){
		}
		if(action == STOP){
			throw new BridgeGateException("DEBUG_STOP");
		}
		return action;
	}
	
	/**
	 * Registers the parser before publishing so listeners can look it up by outbound id while
	 * paused. It waits like the other notify overloads but returns STOP instead of throwing.
	 */
	public synchronized int notify(OutputTemplateXMLParser otxp, int type, String status){
		addOutputTemplateXMLParser(otxp);
		try{
			processingEvent = true;
			TestingEvent tst = new TestingEvent(type, status, new Date(), this);
			BridgeGateLocalEventPublisher.getInstance().publishEvent(tst, "topic/bridgegate/testing/translate");
			while(processingEvent == true){
				Thread.sleep(100);
			}
		} catch(Exception e){
		}
		return action;
	}
	
	public void addOutputTemplateXMLParser(OutputTemplateXMLParser otxp){
		otXMLp.put(otxp.getOutboundId(), otxp);
	}

	/**
	 * Parses the string twice so blankInboundJson is a separate, unmodified copy. Null clears only
	 * inboundJson; the previous blank copy stays.
	 */
	public void setInboundJsonTemplate(String jsonStr){
		if(jsonStr != null){
			inboundJson = new JSONObject(jsonStr);
			blankInboundJson = new JSONObject(jsonStr);
		}
		else{
			inboundJson = null;
		}
	}
	
	public void setOutboundJsonTemplate(String jsonStr){
		outboundJson = new JSONObject(jsonStr);
	}
	
	/**
	 * Blanks values recorded in the outbound JSON for every item after the given structure id. For
	 * id "12", clearFromId is 13: the first item with STRUCTURE_ID 13 or more, and everything
	 * visited after it, is cleared, while earlier items are kept. A non-numeric id throws
	 * NumberFormatException.
	 */
	public void clearOutboundJsonTempalteFrom(String id){
		clearFromId = Integer.parseInt(id);
		clearFromId ++;
		alreadyFoundClearId = false;
		if(outboundJson.getJSONObject("TEMPLATE") != null){
			if(outboundJson.getJSONObject("TEMPLATE").getJSONObject("BODY") != null){
				JSONArray jsonRecordList = (JSONArray)outboundJson.getJSONObject("TEMPLATE").getJSONObject("BODY").get("RECORD_DETAILS");
				clearOutboundJsonTempalteFrom(jsonRecordList);
			}
		}
	}
	
	/**
	 * STRUCTURE_ID is read as a string and parsed; missing or non-numeric ids leave the latch
	 * unchanged, since the parse error is swallowed.
	 */
	private boolean checkJsonId(JSONObject jidS){
		if(alreadyFoundClearId)
			return alreadyFoundClearId;
		try{
			if(jidS != null && jidS.has("STRUCTURE_ID")){
				int jid = Integer.parseInt(jidS.getString("STRUCTURE_ID"));
				if(jid >= clearFromId){
					alreadyFoundClearId = true;
				}
			}
		}catch(Exception e){
		}
		return alreadyFoundClearId;
	}
	
	/**
	 * Cuts DETAILS at its first "=", so "total=42" becomes "total". A string starting with "=" or
	 * without one is left as is.
	 */
	private void removeAfterEquals(JSONObject jobj){
		if(jobj != null && jobj.has("DETAILS")){
			String s = jobj.getString("DETAILS");
			int i = s.indexOf("=");
			if(i > 0){
				jobj.put("DETAILS", s.substring(0,i));
			}
		}
	}
	
	/**
	 * Depth-first over the record list, with the handling chosen by which key an element has. The
	 * traversal order decides where the clearing latch turns on. Each element has its own try, so
	 * a malformed entry is logged and the rest are still processed. It always returns true.
	 */
	private boolean clearOutboundJsonTempalteFrom(JSONArray jsonRecordList){
		for(int i =0; i < jsonRecordList.length(); i++){
			try{
			JSONObject recordDetails = (JSONObject)jsonRecordList.get(i);
			// A RECORD wrapper is not itself checked; only its nested RECORD_DETAILS are visited.
			if(recordDetails.has("RECORD")){
				if(recordDetails.getJSONObject("RECORD").has("RECORD_DETAILS")){
					JSONArray record = (JSONArray)recordDetails.getJSONObject("RECORD").get("RECORD_DETAILS");
					clearOutboundJsonTempalteFrom(record);
				}
			}
			else if(recordDetails.has("IF")){
				// An IF block is checked through the id on its CONDITIONLIST, then recurses into
				// the conditions, the IF field list and, if present, the ELSE field list.
				JSONObject ifMap = recordDetails.getJSONObject("IF");				
				JSONObject conMap = ifMap.getJSONObject("CONDITIONLIST");
				if(conMap != null){
					if(checkJsonId(conMap)){
						ifMap.put("DATA", "");
						removeAfterEquals(ifMap);
					}
					clearOutboundJsonTempalteFrom(conMap.getJSONArray("CONDITION"));
					clearOutboundJsonTempalteFrom((JSONArray)recordDetails.getJSONObject("IF").get("IF_FIELDLIST"));
					if(recordDetails.has("ELSE")){
						clearOutboundJsonTempalteFrom((JSONArray)recordDetails.getJSONObject("ELSE").get("ELSE_FIELDLIST"));
					}
				}
			}

			else if(recordDetails.has("CONDITION") || recordDetails.has("OPERATOR")){
				if(checkJsonId(recordDetails)){
					recordDetails.put("DATA", "");
					removeAfterEquals(recordDetails);
				}

			}
			else if(recordDetails.has("CUSTOM_FIELD")){
				JSONObject fieldMap = recordDetails.getJSONObject("CUSTOM_FIELD");
				if(checkJsonId(fieldMap)){
					if(fieldMap.has("QUERY")){
						JSONObject query = (JSONObject)fieldMap.get("QUERY");
						query.put("VALUE", "");
					}
					if(fieldMap.has("IN_ARG")){
						JSONArray inArgs = (JSONArray)fieldMap.get("IN_ARG");
						for(int j =0 ; j < inArgs.length(); j++){
							JSONObject inarg = (JSONObject)inArgs.get(j);
							inarg.put("VALUE", "");
						}
					}
					if(fieldMap.has("OUT_ARG")){
						JSONArray outArgs = (JSONArray)fieldMap.get("OUT_ARG");
						for(int j =0 ; j < outArgs.length(); j++){
							JSONObject outarg = (JSONObject)outArgs.get(j);
							outarg.put("VALUE", "");
						}
					}
					if(fieldMap.has("EXECUTION_DETAILS") && fieldMap.get("EXECUTION_DETAILS") instanceof JSONArray){
						JSONArray outArgs = (JSONArray)fieldMap.get("EXECUTION_DETAILS");
						for(int j =0 ; j < outArgs.length(); j++){
							JSONObject outarg = (JSONObject)outArgs.get(j);
							outarg.put("DETAILS", "");
						}
					}

				}
			}
			else if(recordDetails.has("PLUGIN")){
				JSONObject fieldMap = recordDetails.getJSONObject("PLUGIN");
				if(fieldMap.has("CLASS")){
					if(checkJsonId(fieldMap)){
						if(fieldMap.has("IN_ARG")){
							JSONArray inArgs = (JSONArray)fieldMap.get("IN_ARG");
							for(int j =0 ; j < inArgs.length(); j++){
								JSONObject inarg = (JSONObject)inArgs.get(j);
								inarg.put("VALUE", "");
							}
						}
						if(fieldMap.has("OUT_ARG")){
							JSONArray outArgs = (JSONArray)fieldMap.get("OUT_ARG");
							for(int j =0 ; j < outArgs.length(); j++){
								JSONObject outarg = (JSONObject)outArgs.get(j);
								outarg.put("VALUE", "");
							}
						}
					}
				}
			}
			else if(recordDetails.has("FIELD")){
				JSONObject fieldMap = recordDetails.getJSONObject("FIELD");
				if(checkJsonId(fieldMap)){
					fieldMap.put("DATA", "");
				}
			}
			else if(checkJsonId(recordDetails)){
				recordDetails.put("DATA", "");
				removeAfterEquals(recordDetails);
			}
			} catch(Exception e){
				Log.exception(getClass(), e);
			}
		}
		return true;
	}
	
	/**
	 * Workflow variant: it stores the item first so a STOP set while paused can end its workflow
	 * session. It publishes on the workflow topic and returns the action rather than throwing.
	 */
	public synchronized int notify(IWorkflowItem itm, int type, String status){
		currentWFItem = itm;
		try{
			processingEvent = true;
			TestingEvent tst = new TestingEvent(type, status, new Date(),this);
			BridgeGateLocalEventPublisher.getInstance().publishEvent(tst, "topic/bridgegate/testing/workflow");
			while(processingEvent == true){
				Thread.sleep(100);
			}
		} catch(Exception e){
		}
		return action;
	}
	public void setCurrentWFItem(IWorkflowItem currentWFItem) {
		this.currentWFItem = currentWFItem;
	}
	/**
	 * Releases the thread spinning in notify; this method is not synchronized, so it can run while
	 * notify holds the lock.
	 */
	public void setEventProcessed(){
		processingEvent = false;
	}
	/**
	 * STOP also flags the current workflow item's session, when both exist, to stop the workflow.
	 */
	public void setAction(int act){
		action = act;
		//If we are stopping and we have a wf item... then set the stop workflow in the session
		if(action == STOP){
			if(currentWFItem != null){
				if(currentWFItem.getWfSession() != null){
					currentWFItem.getWfSession().setStopWorkflow(true);
				}
			}
		}
	}
	public OutputTemplateXMLParser getOutputTemplateXMLParser(String id){
		return otXMLp.get(id);
	}
	public int getAction(){
		return action;
	}
	public IWorkflowItem getCurrentWFItem() {
		return currentWFItem;
	}
}
