package com.norsalor.bridgegate.util;

import com.norsalor.bridgegate.BGDate;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Function2;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationUtil {

	/**
	 * Parse the fields of a record into a list.
	 * 
	 * @param rec
	 *            String with fields surrounded w/ '\"' and separated by ','
	 * @param numFields
	 * 
	 * @return ArrayList with one element for each field in the record.
	 */
    public ArrayList parseRecord(String rec, int numFields) {
  	    // numFields only sizes the list; the field count comes from the text, which must start and
  	    // end with a quote. For example, "a","b","c" yields a, b and c. The first search starts at
  	    // index 1 and each later one 3 past the previous separator. The last field ends one
  	    // character before the closing quote.
  	    ArrayList fields = new ArrayList(numFields);
	    // Fields are split on the three-character sequence quote-comma-quote; scanning starts just
	    // past the opening quote so the first field is included.
	    int ndx = -2;
	    int lastNdx = 0;
	    boolean endFound = false;
	    while (!endFound) {
	      lastNdx = ndx + 3;
	      ndx = rec.indexOf("\",\"", lastNdx);
	      if (ndx == -1) {
	        ndx = rec.length() - 1;
	        endFound = true;
	      }
	      String fld = rec.substring(lastNdx, ndx);
	      fields.add(fld);
	    }
	    
	    return fields;
	  }
	
	/**
	 * Utility method to fill a relation from a list.
	 * @param list 
	 * @param recType Record type the list is to be assigned.
	 * @param mapName MapName the list element is to be placed for each record.
	 * @param rel Relation the values are to be stored.
	 */
	public static void fillRelation(Iterable<String> list, final String recType, final String mapName, Relation rel) {
		// Items whose localized text equals the "no status messages" sentence are dropped. Each
		// remaining item becomes a child of type recType that holds the text under mapName.
		ArrayList retList = new ArrayList(1);

		for (String item : list) {
			Relation eRel = new Relation();
			eRel.setType(recType);
			eRel.setParentRelation(rel);

			String es = LocalizedText.expandCoreSubString(item,
					Locale.getDefault(), false);
			if (!es.equals("There are no status messages to report.")) {
				eRel.put(mapName, es);
				retList.add(eRel);
			}

		}
		// New children are appended to any list already stored under recType, so repeated calls
		// accumulate. If no child survives, rel is left unchanged.
		if (retList.size() > 0) {
			ArrayList existingList = (ArrayList) rel.getRelationMap().get(
					recType);
			if (existingList != null) {
				existingList.addAll(retList);
				rel.put(recType, existingList);
			} else {
				rel.put(recType, retList);
			}
		}
	}


	/**
	 * Utility method to parse a parent string.
	 * 
	 * @param parentString The parent nesting string that is to be folded in.
	 * @param fldRecType Parseable record type to be added to parent string.
	 * @return ArrayList Folded into a list.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ArrayList getParentList(String parentString, String fldRecType) {

		ArrayList recTypeList = new ArrayList(1);

		if (parentString != null) {
			HashMap recordMap = new HashMap();

			recordMap.put("FIELD_SEPARATOR", "\u001f");
			recordMap.put("RECORD_SEPARATOR", "\u001e");
			ArrayList recordList = new ArrayList();
			recordList.add("MAPNAME");
			recordMap.put("RECORD_LIST", recordList);

			ArrayList records = DataFormatUtil.parseRecord(parentString,
					recordMap);
			Iterator rli = records.iterator();
			while (rli.hasNext()) {
				HashMap hm = (HashMap) rli.next();
				String recTypeVal = (String) hm.get("MAPNAME");
				if (recTypeVal != null) {
					recTypeList.add(recTypeVal);
				}
			}
			// fldRecType is added only when parentString is non-null, and in either case an empty
			// result becomes ["NONE"]; for example, (null, "X") returns ["NONE"].
			if (fldRecType != null) {
				recTypeList.add(fldRecType);
			}
		}
		if (recTypeList.size() == 0) {
			recTypeList.add("NONE");
		}

		return recTypeList;
	}
	
	public static List<String> getLineage(String parentType, String type) {
		List<String> lineage = new ArrayList<String>();
		if(parentType != null) {
			StringTokenizer st = new StringTokenizer(parentType,"\u001e");
			while(st.hasMoreTokens()) {
				lineage.add(st.nextToken());
			}
		}
		
		if(type != null && !type.isEmpty()) {
			lineage.add(type);
		}
		
		return lineage;
	}
	
	/**
	 * getEager reads the relation's map directly, while getPatient goes through getData. Both take
	 * the relation and a key.
	 */
	public static Function2<Relation,String,Object> getEager = new Function2<Relation,String,Object>() {

		@Override
		public Object apply(Relation arg1, String arg2) {
			return arg1.getRelationMap().get(arg2);
		}
		
	};

	public static Function2<Relation,String,Object> getPatient = new Function2<Relation,String,Object>() {

		@Override
		public Object apply(Relation arg1, String arg2) {
			return arg1.getData(arg2);
		}
		
	};
	
	/**
	 * Climbs from input's parsed record to that record's parent. It creates a Relation of the
	 * parent's type that holds input as a child and becomes input's parent, then repeats from the
	 * new relation. Because of the return inside the loops, only the first element of each Option
	 * is used. The topmost relation created is returned, or input itself when there is no parsed
	 * record or parent.
	 */
	public static Relation addEmptyRelationsToRoot(final Relation input) {
		for(final com.norsalor.bridgegate.Record current : Option.of(input.getParsedRelationRecord())){
			for(final com.norsalor.bridgegate.Record parent : Option.of(current.getParentRecord())) {
				Relation rel = new Relation();
				rel.setType(parent.getRecordType());
				rel.addRelation(input);
				rel.setParsedRelationRecord(parent);
				input.setParentRelation(rel);
				return addEmptyRelationsToRoot(rel);
			}
		
		}
		return input;
	}
	
	public static void updateJSONTemplateWithRelation(Relation relation, JSONObject intemplate, int relationCnt) {
		
		try {
			if (intemplate != null && relation != null) {
				//Check if this is an XML Template
				boolean isXML = false;
				// FILETYPE decides whether the child copies made in updateJSON also get a DATA
				// value from the child relation.
				if("XML".equalsIgnoreCase((String)intemplate.getJSONObject("TEMPLATE").getJSONObject("TEMPLATE_HEADER").get("FILETYPE"))) {
					isXML = true;
				}
				
				//Formally populate RECORD_NUMBER before we iterate the fields which can contain RECORD_NUMBER
				intemplate.getJSONObject("TEMPLATE").getJSONObject("TEMPLATE_HEADER").put("RECORD_NUMBER", ""+relationCnt);

				// BODY is required, while HEADER and TRAILER records are filled only when present.
				JSONArray jsonRecordList = (JSONArray)intemplate.getJSONObject("TEMPLATE").getJSONObject("BODY").get("RECORD");
				updateJSON(jsonRecordList,relation, null, isXML);
				if(intemplate.getJSONObject("TEMPLATE").has("HEADER") && 
						intemplate.getJSONObject("TEMPLATE").getJSONObject("HEADER").has("RECORD")) {
					jsonRecordList = (JSONArray)intemplate.getJSONObject("TEMPLATE").getJSONObject("HEADER").get("RECORD");
					updateJSON(jsonRecordList,relation, null, isXML);
				}
				if(intemplate.getJSONObject("TEMPLATE").has("TRAILER") && 
						intemplate.getJSONObject("TEMPLATE").getJSONObject("TRAILER").has("RECORD")) {
					jsonRecordList = (JSONArray)intemplate.getJSONObject("TEMPLATE").getJSONObject("TRAILER").get("RECORD");
					updateJSON(jsonRecordList,relation, null, isXML);
				}
				
			}
		} catch (Exception e) {
			// Any failure, including a missing TEMPLATE key, is logged and swallowed. Entries
			// already filled stay filled, and the caller sees no exception.
			Log.error(RelationUtil.class, "Error updating JSON From Relation",e);
		
		}
		
	}
	
	public static void updateJSON(JSONArray jsonRecordList, Relation relation, String fullParentString, boolean isXML) throws Exception {
		for(int i =0; i < jsonRecordList.length(); i++) {
			JSONObject record = (JSONObject) jsonRecordList.get(i);
			JSONArray recDetails = (JSONArray)record.get("RECORD_DETAILS");
			JSONObject subrecord = null;
			if(record.has("RECORD")){
				// The first nested record is copied so that each expanded child can get its own
				// copy of the sub-template.
				subrecord = new JSONObject(((JSONObject)((JSONArray) record.get("RECORD")).get(0)).toMap());
			}
			String parent = (String)record.get("PARENT");
			String newFullParentString = null;
			if( fullParentString != null) {
				newFullParentString = fullParentString+ "\u001e" + parent;
			}else {
				newFullParentString = parent;
			}
			
			String rectype = (String)record.get("TYPE");
			String icon = (String)record.get("ICON_DISPLAY");
			ArrayList theChildList = relation.getList(rectype,newFullParentString);

			// With two or more children, the template record is replaced by one copy per child.
			// With zero or one child, the template is filled in place from the whole relation.
			if(theChildList != null && theChildList.size() > 1) {
				JSONArray newRecord = new JSONArray();
				
				JSONObject detSub = new JSONObject();
				
				JSONArray detSubArr = new JSONArray();
				
				detSubArr.put(detSub);
					
				record.put("ICON_DISPLAY", icon);
				record.put("PARENT", parent);
				record.put("TYPE", rectype);
				record.put("RECORD", newRecord);
				record.remove("RECORD_DETAILS");

				for(int l =0; l < theChildList.size(); l++) {

					if(l == 0) {
						// The template at position i is removed once; each copy that
						// follows is then inserted at the shifting position.
						jsonRecordList.remove(i);
					}
					// Reparsing the string gives each copy its own field objects, so filling one
					// copy does not overwrite another copy's DATA.
					JSONArray newRecDetail = new JSONArray(recDetails.toString());
					JSONObject recS = new JSONObject();
					recS.put("ICON_DISPLAY", icon);
					recS.put("PARENT", parent);
					// For example, the second of three children gets the type "ITEM (2 of 3)".
					recS.put("TYPE", rectype+" ("+(l+1)+" of "+theChildList.size()+")");
					recS.put("RECORD_DETAILS", newRecDetail);

					if(subrecord != null) {
						recS.put("RECORD", new JSONArray().put(new JSONObject(subrecord.toMap())));
					}
					
					if(isXML) {
						if(theChildList.get(l) instanceof Relation) {
							try {
								Relation r = (Relation)theChildList.get(l);
								// In XML templates, each copy carries the child's value under the
								// upper-cased record type; a failure leaves DATA unset.
								recS.put("DATA", r.getData(rectype.toUpperCase()));
							}catch(Exception e){
								
							}
						}
						
					}
					
					Relation childRelation = (Relation)theChildList.get(l);
					fillInRecordDetails(newRecDetail,recS,parent,newFullParentString,rectype,childRelation,isXML);
					insertAt(jsonRecordList, i, recS);
					
					// i advances after each insert except the last, so the loop's own increment
					// lands on the next original record. For 3 children at i=0, the copies go to
					// 0, 1 and 2, and the loop resumes at 3.
					if(l < theChildList.size() - 1) {
						i = i +1;
					}

				}
					
			}else {
				fillInRecordDetails(recDetails,record,parent,newFullParentString,rectype,relation,isXML);
			}
		}
				
	}
	
	/**
	 * Shifts elements one place to the right starting from the end, then writes the value.
	 * Inserting X at 0 into [A, B] gives [A, B, B], then [A, A, B], then [X, A, B].
	 */
	private static void insertAt(JSONArray arr, int index, Object value) throws Exception {
		for(int j = arr.length(); j > index; j--) {
			arr.put(j, arr.get(j - 1));
		}
		arr.put(index, value);
	}
	
	private static void fillInRecordDetails(JSONArray recDetails, JSONObject record, String parent, String fullParentString, String rectype, Relation relation, boolean isXML) throws Exception {
		for(int r =0; r < recDetails.length(); r++) {
			JSONObject fieldsMap = recDetails.getJSONObject(r);
			if(fieldsMap.has("FIELD")) {
				JSONObject fieldMap = fieldsMap.getJSONObject("FIELD");
				String mapname = (String)fieldMap.get("MAPNAME");
				if(mapname != null){
					Object obj = relation.getDataObjectPatient(rectype, mapname,isXML,false,parent);

					// DATA is cleared first, so a field with no value ends up empty rather than
					// keeping its template text.
					fieldMap.put("DATA", "");
					if(obj != null) {

						if(obj instanceof String) {
							fieldMap.put("DATA", obj.toString());
						}else if(obj instanceof BGDate && fieldMap.has("PATTERN")){
							BGDate bgdate = (BGDate) obj;
							String pattern = (String) fieldMap.get("PATTERN");
							try {
								fieldMap.put("DATA", DateUtil.format((Date)obj, pattern, bgdate.getTimeZone()));
							} catch (Exception e) {
								fieldMap.put("DATA", obj.toString());
							}

						}else {
							fieldMap.put("DATA", obj.toString());
						}
					}
					
				}
			}
		}
		
		// Nested records are filled from the same relation and parent path by recursing through
		// updateJSON.
		if(record.has("RECORD")) {
			updateJSON((JSONArray)(record.get("RECORD")),relation,fullParentString,isXML);
		}
	}
	
}
