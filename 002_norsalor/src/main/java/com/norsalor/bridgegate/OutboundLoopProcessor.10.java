package com.norsalor.bridgegate;
import com.norsalor.bridgegate.aggregator.OutDataAggregator;
import com.norsalor.bridgegate.aggregator.XMLOutDataAggregator;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONObject;

public class OutboundLoopProcessor
{
	String relationDebugType = "body";
	private OutDataAggregator dataAggregator = null;
	private WFSession wfSession;
	private String id = "";
	private OutputTemplateXMLParser obfp;


	/**
	 * Processes one output field: an optional debugger break, data-type hooks, XML attributes, the
	 * value itself, validation, closing the loop and an optional conditional break, in that order.
	 */
	private void processFieldDet(Field tempField, Relation outerRelation, DataFormatter lformatter, boolean isLoopField, Loop loop, String recordType, String elementName, String fieldType, String putInSession, String mapName, Object dataObject, boolean isLastOrNonRepeatingLoop, boolean isLastField) throws BridgeGateException {

		// This break fires before any data is produced, so the debugger stops with the field still
		// unprocessed.
		if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()) {
			if(wfSession.getTestingSession().shouldBreak(relationDebugType, tempField.structureIndex, tempField.getDescr(), tempField.getFieldType())) {
				wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
			}
		}

		dataAggregator.processDataTypeSpecificFields(tempField);

		ArrayList attribFieldList = tempField.getAttributeList();
		// Attributes are only emitted here for non-loop fields.
		if (!isLoopField) {
			processXMLAttribFields(attribFieldList, outerRelation, elementName, false, loop, tempField);
		}

		String formattedData = null;

		if (fieldType != null && fieldType == "CONSTANT") {
			formattedData = processConstantField(tempField, lformatter, isLoopField, loop, elementName, putInSession);

			if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()) {
				// A clone is updated so the debug view gets the formatted value while the template
				// field keeps its own value.
				Field newTemp = (Field)tempField.clone();
				newTemp.setValue(formattedData);
				updateOutboundJSONWithData(newTemp);
			}

		} else {
			formattedData = processNonConstantField(tempField, outerRelation, lformatter, isLoopField, loop, mapName, recordType, dataObject, elementName, putInSession);

			// Add or remove the field delimiters depending on whether any data was produced
			addRemFieldDelimiters(tempField, isLoopField, loop, isLastOrNonRepeatingLoop,(formattedData == null || formattedData.isEmpty()),isLastField);

			if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()) {
				Field newTemp = (Field)tempField.clone();
				newTemp.setValue(formattedData);
				updateOutboundJSONWithData(newTemp);
			}
		}

		// Validate the field unless it belongs to a field group loop
		if (!(loop instanceof FieldGroupLoop)) {
			validateField(tempField, loop, formattedData);
		}

		// Notify the data aggregator that we are exiting a loop
		dataAggregatorCloseLoop(dataAggregator, loop, elementName, tempField);

		// This second break runs after formatting so its condition can test the produced value in
		// formattedData.
		if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()) {
			if(wfSession.getTestingSession().shouldCondBreak(relationDebugType, tempField.structureIndex, tempField.getDescr(), tempField.getFieldType(), formattedData)) {
				wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
			}
		}
	}

	/**
	 * Writes runtime values into the debug JSON tree for the section named by relationDebugType.
	 */
	public void updateOutboundJSONWithData(Object obj) {

		try {
			// In org.json, getJSONObject throws JSONException when a key is absent instead of
			// returning null, so a missing TEMPLATE or BODY ends up in the catch below.
			if( wfSession != null && wfSession.getTestingSession() != null &&
					wfSession.getTestingSession().outboundJson != null &&
					wfSession.getTestingSession().outboundJson.getJSONObject("TEMPLATE") != null && wfSession.getTestingSession().outboundJson.getJSONObject("TEMPLATE").getJSONObject("BODY") != null ) {
				JSONObject outtemplate = wfSession.getTestingSession().outboundJson;
				JSONArray jsonRecordList = (JSONArray)outtemplate.getJSONObject("TEMPLATE").getJSONObject("BODY").get("RECORD_DETAILS");
				// BODY is the default. The header or trailer list is used only when that section
				// exists and has RECORD_DETAILS; otherwise the body list stays selected.
				if (relationDebugType.equals("header") && outtemplate.getJSONObject("TEMPLATE").has("FILE_HEADER") && outtemplate.getJSONObject("TEMPLATE").getJSONObject("FILE_HEADER").has("RECORD_DETAILS")) {
					jsonRecordList = (JSONArray)outtemplate.getJSONObject("TEMPLATE").getJSONObject("FILE_HEADER").get("RECORD_DETAILS");
				} else if (relationDebugType.equals("trailer") && outtemplate.getJSONObject("TEMPLATE").has("FILE_TRAILER") && outtemplate.getJSONObject("TEMPLATE").getJSONObject("FILE_TRAILER").has("RECORD_DETAILS")) {
					jsonRecordList = (JSONArray)outtemplate.getJSONObject("TEMPLATE").getJSONObject("FILE_TRAILER").get("RECORD_DETAILS");
				}
				updateJSONWithData(jsonRecordList, obj);
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so filling in debug data never interrupts
			// translation.
			e.printStackTrace();
			Log.exception(this.getClass(),e);
		}
	}

	/**
	 * Searches the record list depth-first for the entry whose STRUCTURE_ID matches the item's
	 * structureIndex and writes the item's data into it. It returns true only for a matched Loop
	 * or Field, or when a nested search returned true, which stops the whole search. Other item
	 * types are written where they match, but the scan goes on through the remaining entries.
	 */
	private boolean updateJSONWithData(JSONArray jsonRecordList, Object templateItem) throws Exception {
		// A null item matches nothing.
		if (templateItem == null) return false;
		for (int i=0; i < jsonRecordList.length(); i++) {
			JSONObject recordDetails = (JSONObject) jsonRecordList.get(i);
			if (recordDetails.has("RECORD")) {
				if (templateItem instanceof Loop) {
					Loop loop = (Loop)templateItem;
					JSONObject lMap = (JSONObject)recordDetails.getJSONObject("RECORD");
					String lid = lMap.getString("STRUCTURE_ID");
					// STRUCTURE_ID is stored as text, so structureIndex is compared in decimal
					// string form; for example, 42 matches "42".
					if (lid != null && lid.equals("" + loop.structureIndex)) {
						lMap.put("CURRENT_RECORD_COUNT", "" + loop.getLoopCount());
						return true;
					}
				}
				// Attributes are searched before nested record details.
				if (recordDetails.getJSONObject("RECORD").has("ATTRIBUTE_LIST")) {
					JSONArray record = (JSONArray)recordDetails.getJSONObject("RECORD").get("ATTRIBUTE_LIST");
					if (updateJSONWithData(record, templateItem)) return true;
				}
				if (recordDetails.getJSONObject("RECORD").has("RECORD_DETAILS")) {
					JSONArray record = (JSONArray)recordDetails.getJSONObject("RECORD").get("RECORD_DETAILS");
					if (updateJSONWithData(record, templateItem)) return true;
				}

			} else if (recordDetails.has("IF") && templateItem instanceof Condition) {
				Condition cond = (Condition)templateItem;
				JSONObject ifMap = (JSONObject)recordDetails.getJSONObject("IF");
				JSONObject conMap = ifMap.getJSONObject("CONDITIONLIST");
				// Only a CONDITIONLIST with a STRUCTURE_ID is updated or descended into.
				if (conMap != null && conMap.has("STRUCTURE_ID")) {
					String s_id = conMap.getString("STRUCTURE_ID");
					if (s_id != null && s_id.equals(""+cond.structureIndex)) {
						// The boolean result is stored upper-cased; for example, true becomes
						// "TRUE".
						ifMap.put("DATA",(""+cond.getReturnValue()).toUpperCase());
						ifMap.put("DETAILS",cond.toUIString());
					}
					// Each child condition is looked up in the CONDITION array of this list,
					// whether or not the parent itself matched.
					if (cond.getConditionList() != null && cond.getConditionList().size() > 0) {
						ArrayList<Condition> cl = cond.getConditionList();
						Iterator<Condition> conItr = cl.iterator();
						while(conItr.hasNext()) {
							updateJSONWithData(conMap.getJSONArray("CONDITION"), conItr.next());
						}
					}
				}
			} else if ((recordDetails.has("CONDITION") || recordDetails.has("OPERATOR")) && templateItem instanceof Condition) {
				Condition cond = (Condition) templateItem;
				if (recordDetails.has("STRUCTURE_ID")) {
					String s_id = recordDetails.getString("STRUCTURE_ID");
					if (s_id != null && s_id.equals(""+cond.structureIndex)) {
						recordDetails.put("DATA",(""+cond.getReturnValue()).toUpperCase());
						recordDetails.put("DETAILS",cond.toUIString());
					}
				}
				// Nested conditions are only searched when this entry has its own CONDITION array.
				if (recordDetails.has("CONDITION") && cond.getConditionList() != null && cond.getConditionList().size() > 0) {
					ArrayList<Condition> cl = cond.getConditionList();
					Iterator<Condition> conItr = cl.iterator();
					while(conItr.hasNext()) {
						updateJSONWithData(recordDetails.getJSONArray("CONDITION"), conItr.next());
					}
				}
			}else if (recordDetails.has("VARIABLE_LIST") && templateItem instanceof VariableCollection) {
				JSONObject fieldMap = recordDetails.getJSONObject("VARIABLE_LIST");
				VariableCollection varc = (VariableCollection) templateItem;
				String varid = fieldMap.getString("STRUCTURE_ID");
				if (varid != null && fieldMap.has("VARIABLE")) {
					JSONArray varArray = fieldMap.getJSONArray("VARIABLE");
					// Only the first VARIABLE entry with a matching id is updated.
					for (int ix=0; ix < varArray.length(); ix++) {
						JSONObject varMap = (JSONObject)varArray.get(ix);
						String id = varMap.getString("STRUCTURE_ID");
						if (id != null && id.equals("" + varc.structureIndex)) {
							varMap.put("DETAILS", varc.toUIString());
							varMap.put("DATA", varc.getIntermString());
							break;
						}
					}
				}
			} else if (recordDetails.has("TRACKING_REPORT_ITEM") && templateItem instanceof TrackingReportItem) {
				JSONObject fieldMap = recordDetails.getJSONObject("TRACKING_REPORT_ITEM");
				TrackingReportItem trkItem = (TrackingReportItem) templateItem;
				String trkId = fieldMap.getString("STRUCTURE_ID");
				// Tracking fields are matched to JSON entries by display name, not by id. Every
				// entry with that name gets the value.
				if (trkId != null && trkId.equals("" + trkItem.structureIndex)) {
					if (fieldMap.has("TRACKING_REPORT_DETAILS")) {
						JSONArray trDetailsArray = fieldMap.getJSONArray("TRACKING_REPORT_DETAILS");
						Iterator<TrackingReportField> trfItr = trkItem.getTrackingReportFieldList().iterator();
						while( trfItr.hasNext() ) {
							TrackingReportField tf = trfItr.next();
							for (int ix=0; ix < trDetailsArray.length(); ix++) {
								JSONObject trDetMap = (JSONObject) trDetailsArray.get(ix);
								JSONObject jtfld = trDetMap.getJSONObject("TRACKING_REPORT_FIELD");
								String name = jtfld.get("NAME").toString();
								if(name != null && name.equals(tf.getDisplayName())) {
									jtfld.put("DATA", tf.getValue());
								}
							}
						}
					}
				}
			} else if (recordDetails.has("VARIABLE_LIST") && templateItem instanceof VariableList) {
				JSONObject fieldMap = recordDetails.getJSONObject("VARIABLE_LIST");
				VariableList vlist = (VariableList) templateItem;
				String varid = fieldMap.getString("STRUCTURE_ID");
				if (varid != null && varid.equals("" + vlist.structureIndex)) {
					fieldMap.put("DETAILS", vlist.getName());
					// A TYPE of "VARIABLE" gets the list's current value; any other type gets the
					// JSON of all its variables.
					if ("VARIABLE".equals(fieldMap.get("TYPE"))) {
						fieldMap.put("DATA", vlist.getCurrentValue());
					} else {
						fieldMap.put("DATA", vlist.getJSONFromVariables());
					}
				}
			} else if (recordDetails.has("VARIABLE_LIST") && templateItem instanceof Variable) {
				JSONObject fieldMap = recordDetails.getJSONObject("VARIABLE_LIST");
				// Without a NAME key, a plain Variable is never written.
				if (fieldMap.has("NAME")) {
					Variable var = (Variable) templateItem;
					String varid = fieldMap.getString("STRUCTURE_ID");
					if (varid != null && fieldMap.has("VARIABLE")) {
						JSONArray varArray = fieldMap.getJSONArray("VARIABLE");
						// Unlike the VariableCollection case, this loop does not stop at the first
						// match, so every entry with the same id is updated.
						for (int ix=0; ix < varArray.length(); ix++) {
							JSONObject varMap = (JSONObject)varArray.get(ix);
							String id = varMap.getString("STRUCTURE_ID");
							if (id != null && id.equals("" + var.structureIndex)) {
								varMap.put("DETAILS", var.toUIString());
								varMap.put("DATA", var.getIntermString());
							}
						}
					}
				}
			} else if (recordDetails.has("CUSTOM_FIELD") && templateItem instanceof CustomDBField) {
				JSONObject fieldMap = recordDetails.getJSONObject("CUSTOM_FIELD");
				CustomDBField custdb = (CustomDBField) templateItem;
				String varid = fieldMap.getString("STRUCTURE_ID");
				String theQuery = "";
				if (varid != null && varid.equals("" + custdb.structureIndex)) {
					if (fieldMap.has("QUERY")) {
						JSONObject query = (JSONObject)fieldMap.get("QUERY");
						// The expanded query is kept so it can be appended to the execution
						// details further down.
						theQuery = (String)custdb.getInboundArgMap().get("EXPANDED_QUERY");
						query.put("VALUE",custdb.getInboundArgMap().get("EXPANDED_QUERY"));
					}
					if (fieldMap.has("IN_ARG")) {
						JSONArray inArgs = (JSONArray)fieldMap.get("IN_ARG");
						HashMap<String,String> pluginInArgMap = custdb.getInboundArgMap();
						boolean foundExpanded = false;
						String expandValue = "";
						Iterator<?> plgItr = pluginInArgMap.keySet().iterator();
						while( plgItr.hasNext() ) {
							String pluginKey = (String)plgItr.next();
							String pluginValue = pluginInArgMap.get(pluginKey);
							for (int j =0; j < inArgs.length(); j++) {
								JSONObject inarg = (JSONObject)inArgs.get(j);
								// Plugin keys with no ARGNAME entry are skipped. A null value is
								// shown as an empty string, and only the first matching entry is
								// set.
								if (inarg.has("ARGNAME") && inarg.get("ARGNAME").equals(pluginKey)) {
									inarg.put("VALUE", Objects.toString(pluginValue, ""));
									break;
								}
							}
						}
					}
					if (fieldMap.has("OUT_ARG")) {
						JSONArray outArgs = (JSONArray)fieldMap.get("OUT_ARG");
						ArrayList<?> outPluginFields = custdb.getOutboundFieldList();
						Field outField = null;
						Iterator<?> outPlgItr = outPluginFields.iterator();
						while(outPlgItr.hasNext()) {
							outField = (Field)outPlgItr.next();
							HashMap<?,?> plgOutMap = custdb.getOutboundArgMap();
							String pluginKey = outField.getMapName();
							// Out args are matched on the field's map name. A name missing from
							// the out map shows as an empty string.
							String pluginValue = (String)plgOutMap.get(pluginKey);
							for (int j=0; j < outArgs.length(); j++) {
								JSONObject outarg = (JSONObject)outArgs.get(j);
								if (outarg.has("MAPNAME") && outarg.get("MAPNAME").equals(pluginKey)) {
									outarg.put("VALUE", Objects.toString(pluginValue, ""));
									break;
								}

							}
						}
					}
					if (fieldMap.has("EXECUTION_DETAILS")) {
						JSONObject exeArgs = (JSONObject)fieldMap.get("EXECUTION_DETAILS");
						// The query is appended after a newline only when it is non-empty. For
						// example, "ok" with query "Q" becomes "ok\nExecuted Query:Q".
						if (theQuery != null && theQuery.length() > 0) {
							theQuery = "\nExecuted Query:"+theQuery;
						} else {
							theQuery = "";
						}
						exeArgs.put("DETAILS", custdb.getExecutionDetails()+theQuery);
					}
				}
			} else if (recordDetails.has("PLUGIN") && templateItem instanceof Plugin) {
				JSONObject fieldMap = recordDetails.getJSONObject("PLUGIN");
				if (fieldMap.has("CLASS")) {
					Plugin plugin = (Plugin) templateItem;
					String name = (String)fieldMap.get("CLASS");
					String s_id = fieldMap.getString("STRUCTURE_ID");
					// Plugin args are written only for the plugin whose id matches. The CLASS
					// value is read, but matching relies on the id alone.
					if (s_id != null && s_id.equals("" + plugin.structureIndex)) {
						if (fieldMap.has("CLASS")) {
							if (fieldMap.has("IN_ARG")) {
								JSONArray inArgs = (JSONArray)fieldMap.get("IN_ARG");
								HashMap<String,String> pluginInArgMap = plugin.getInboundArgMap();
								Iterator<?> plgItr = pluginInArgMap.keySet().iterator();
								while( plgItr.hasNext() ) {
									String pluginKey = (String)plgItr.next();
									String pluginValue = pluginInArgMap.get(pluginKey);
									for (int j =0; j < inArgs.length(); j++) {
										JSONObject inarg = (JSONObject)inArgs.get(j);
										if(inarg.has("ARGNAME") && inarg.get("ARGNAME").equals(pluginKey)) {
											inarg.put("VALUE", Objects.toString(pluginValue, ""));
											break;
										}
									}
								}
							}
							if (fieldMap.has("OUT_ARG")) {
								JSONArray outArgs = (JSONArray)fieldMap.get("OUT_ARG");
								ArrayList<?> outPluginFields = plugin.getOutboundFieldList();
								Field outField = null;
								Iterator<?> outPlgItr = outPluginFields.iterator();
								while(outPlgItr.hasNext()) {
									outField = (Field)outPlgItr.next();
									HashMap<?,?> plgOutMap = plugin.getOutboundArgMap();
									String pluginKey = outField.getMapName();
									String pluginValue = (String)plgOutMap.get(pluginKey);
									for (int j=0; j < outArgs.length(); j++) {
										JSONObject outarg = (JSONObject)outArgs.get(j);
										if(outarg.has("MAPNAME") && outarg.get("MAPNAME").equals(pluginKey)) {
											outarg.put("VALUE", Objects.toString(pluginValue, ""));
											break;
										}
									}
								}
							}
							if (fieldMap.has("EXECUTION_DETAILS")) {
								JSONObject exeArgs = (JSONObject)fieldMap.get("EXECUTION_DETAILS");
								exeArgs.put("DETAILS", plugin.getExecutionDetails());
							}
						}
					}
				}
			} else if (recordDetails.has("FIELD") && templateItem instanceof Field) {

				JSONObject fieldMap = recordDetails.getJSONObject("FIELD");
				if (fieldMap.has("STRUCTURE_ID")) {
					String sid = (String)fieldMap.get("STRUCTURE_ID");
					Field field = (Field) templateItem;
					if (sid.equals(""+field.structureIndex)) {
						fieldMap.put("DATA", field.getValue());
						return true;
					}
				}
			}

			// IF and ELSE branch lists are always searched after the type-specific handling above,
			// whichever branch ran.
			if (recordDetails.has("IF")) {
				if (updateJSONWithData((JSONArray)recordDetails.getJSONObject("IF").get("IF_FIELDLIST"), templateItem)) {
					return true;
				}
			}
			if (recordDetails.has("ELSE")) {
				if (updateJSONWithData((JSONArray)recordDetails.getJSONObject("ELSE").get("ELSE_FIELDLIST"), templateItem)) {
					return true;
				}
			}
		}
		return false;
	}

	// Closes the loop with the field's (or else the loop field's) suppress-empty-elements setting applied, then restores the previous setting
	private void dataAggregatorCloseLoop(OutDataAggregator dataAggregator, Loop loop,String elementName, Field tempField){
		boolean origSuppress = (dataAggregator != null && dataAggregator instanceof XMLOutDataAggregator) ?  ((XMLOutDataAggregator)dataAggregator).isSuppressEmptyRecordsOverride() : false;
		try{
			if(dataAggregator instanceof XMLOutDataAggregator && tempField != null){
				((XMLOutDataAggregator)dataAggregator).setSuppressEmptyRecordsOverride(tempField.suppressEmptyElements());
			}else if (dataAggregator instanceof XMLOutDataAggregator && loop.getField() != null){
				((XMLOutDataAggregator)dataAggregator).setSuppressEmptyRecordsOverride(loop.getField().suppressEmptyElements());
			}
		}catch (Exception e){
			// ignore
		}
		// The loop is closed even if setting the override failed, because those exceptions are
		// ignored.
		dataAggregator.closeLoop(elementName,tempField);
		try {
			if (dataAggregator instanceof XMLOutDataAggregator) {
				((XMLOutDataAggregator)dataAggregator).setSuppressEmptyRecordsOverride(origSuppress);
			}
		} catch (Exception e) {
			// ignore
		}
	}
	// Sends the data with the loop field's suppress-empty-elements setting applied, then restores the previous setting
	private void dataAggregatorSendData(OutDataAggregator dataAggregator, Loop loop,String charset){
		// The current override is captured first, so the loop field's setting applies only to this
		// send.
		boolean origSuppress = (dataAggregator != null && dataAggregator instanceof XMLOutDataAggregator) ?  ((XMLOutDataAggregator)dataAggregator).isSuppressEmptyRecordsOverride() : false;
		try {
			if (dataAggregator instanceof XMLOutDataAggregator && loop.getField() != null) {
				((XMLOutDataAggregator)dataAggregator)
					.setSuppressEmptyRecordsOverride(loop.getField().suppressEmptyElements());
			}
		}catch (Exception e){
			// ignore
		}
		dataAggregator.sendData(charset);

		try {
			if (dataAggregator instanceof XMLOutDataAggregator) {
				((XMLOutDataAggregator)dataAggregator).setSuppressEmptyRecordsOverride(origSuppress);
			}
		} catch (Exception e) {
			// ignore
		}
	}
	/**
	 * Returns false when no template parser is attached.
	 */
	private boolean isMappingFromInboundXML(){
		if(obfp != null)
			return obfp.isInboundXML();
		else
			return false;
	}
}
