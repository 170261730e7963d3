/*
 * Holds the settings of one tracking report tab: account and report identity, filters, paging
 * limits, a date range and column customization. Date bounds arrive as text, and getStartDate and
 * getEndDate re-derive Date values from that text on every call, storing the split-off time
 * strings as a side effect. Basic filters travel as one string that tokenize builds from a sorted
 * map of maps and untokenize parses back. Column customization is also kept as one string, written
 * by setCustomization from field tuples and parsed back by getCustomizationMap, which checks names
 * against a report, or by getCustomizationDataMap, which does not.
 */
package com.norsalor.bridgegate.db;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.data.Tuple3;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * A Serializable settings holder, so every instance field other than the constants and
 * serialVersionUID travels with the object.
 */
public class TrackingReportTab implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public static final String selectedTrackingReportDisplayDelim = " : ";
	/**
	 * Joins account name and report name in the selected report key, and separates the outer
	 * entries written by tokenize and read by untokenize.
	 */
	public static final String selectedTrackingReportKeyDelim = "~";
	
	private String id = null;
	private String accountId = null;
	private String accountName = null;
	private String advFilterStr = null;
	/**
	 * Stores entries of the form name~~show~~order, joined by "~~~".
	 */
	private String customization = null;
	private List<TrackingReportBasicFilter> basicFilterList = Lists.newArrayList();
	private String basicFilterText = null;
	private boolean isAdvanced = false;
	private int limit = 500;
	private int pageSize = 100;
	private String name = null;
	private String refreshRate = null;
	private String advancedStr = null;
	private String reportName = null;
	private String tableName = null;
	private String userId = null;
	private Date startDate = null;
	private String startDateStr = null;
	private String startTimeStr = null;
	private Date endDate = null;
	private String endDateStr = null;
	private String endTimeStr = null;
	/**
	 * Replaced by accountName~reportName in getSelectedTrackingReport once both names are set.
	 */
	private String selectedTrackingReport = "SELECT";
	private boolean retainValues = false;
	private String bgTimestamp = "";
	private static final String CHAR_ENCODING = "UTF-8";
	private String sortby = null;
	private String type = "EDI";

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAdvFilterStr() {
		return advFilterStr;
	}

	public void setAdvFilterStr(String advFilterStr) {
		this.advFilterStr = advFilterStr;
	}

	public List<TrackingReportBasicFilter> getBasicFilterList() {
		return basicFilterList;
	}

	public void setBasicFilterList(List<TrackingReportBasicFilter> basicFilterList) {
		this.basicFilterList = basicFilterList;
	}

	public String getBasicFilterText() {
		return basicFilterText;
	}

	public void setBasicFilterText(String basicFilterText) {
		this.basicFilterText = basicFilterText;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isAdvanced() {
		return isAdvanced;
	}

	public void setAdvanced(boolean advanced) {
		this.isAdvanced = advanced;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRefreshRate() {
		return refreshRate;
	}

	public void setRefreshRate(String refreshRate) {
		this.refreshRate = refreshRate;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Any Date passed to setStartDate is discarded here: the result always comes from
	 * startDateStr, and null is returned when that text is null or empty. For text such as a date,
	 * a space and then 14:30, the date part is parsed with time "14:30:00" and startTimeStr
	 * becomes "14:30". With no time part, startTimeStr is cleared and the day starts at
	 * "00:00:00".
	 */
	public Date getStartDate() {
		this.startDate = null;
		String stDateObj = null;
		if(this.getStartDateStr() != null && this.getStartDateStr().length() > 0) {
			if (this.getStartDateStr().trim().contains(" ")) {//if has time field
				stDateObj = this.getStartDateStr().split("\\s+")[0];//split string by space[s] get first part (date)
				this.setStartTimeStr(this.getStartDateStr().split("\\s+")[1]);//set the start time str
			} else { //get only the date
				stDateObj = this.getStartDateStr().trim();
				this.setStartTimeStr("");
			}
			
			// Appending ":00" assumes the time part is hours and minutes only.
			this.startDate = GeneralUtil.parseDateyyyyMMdd(stDateObj, ((this.getStartTimeStr() != null && this.getStartTimeStr().length() >0) ? this.getStartTimeStr()+":00" : "00:00:00"));
		}
		return (this.startDate != null ? this.startDate : null);
	}

	public String getStartDateStr() {
		// Empty text is reported as null, so callers need only a null check.
		return (startDateStr != null && startDateStr.length() >0) ? startDateStr : null;
	}

	public String getStartTimeStr() {
		return (startTimeStr != null && startTimeStr.length() >0) ? startTimeStr : null;
	}

	/**
	 * Mirrors getStartDate but rounds the bound up: a time such as 14:30 becomes "14:30:59", and a
	 * bare date becomes "23:59:59", so the range includes the whole last minute or day.
	 */
	public Date getEndDate() {
		this.endDate = null;
		String endDateObj = null;
		if(this.getEndDateStr() != null && this.getEndDateStr().length() > 0) {
			if (this.getEndDateStr().trim().contains(" ")) {
				endDateObj = this.getEndDateStr().split("\\s+")[0];
				this.setEndTimeStr(this.getEndDateStr().split("\\s+")[1]);
			} else {
				endDateObj = this.getEndDateStr().trim();
				this.setEndTimeStr("");
			}
			this.endDate = GeneralUtil.parseDateyyyyMMdd(endDateObj, ((this.getEndTimeStr() != null && this.getEndTimeStr().length() >0) ? this.getEndTimeStr()+":59" : "23:59:59"));
		}
		return (this.endDate != null ? this.endDate : null);
	}

	public String getEndDateStr() {
		return (endDateStr != null && endDateStr.length() >0) ? endDateStr : null;
	}

	public String getEndTimeStr() {
		return (endTimeStr != null && endTimeStr.length() >0) ? endTimeStr : null;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStartDateStr(String startDateStr) {
		this.startDateStr = startDateStr;
	}

	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setEndDateStr(String endDateStr) {
		this.endDateStr = endDateStr;
	}

	public void setEndTimeStr(String endTimeStr) {
		this.endTimeStr = endTimeStr;
	}
	
	/**
	 * Building the text calls getEndDate and getStartDate, which rewrite the stored dates and time
	 * strings. If anything throws, the trace is printed and an empty string is returned.
	 */
	@Override
	public String toString() {
		String retVal = "";
		try{
			retVal = "TrackingReportTab [id=" + id + ", name=" + name + ", accountId=" + accountId 
					+ ", userId=" + userId + ", reportName=" + reportName + ", tableName="
					+ tableName + ", isAdvanced=" + isAdvanced + ", advFilterStr=" + advFilterStr
					+ ", refreshRate=" + refreshRate + ", limit=" + limit + ", pageSize="
					+ pageSize + ", retainValues=" + retainValues +
					", endDateStr=" + endDateStr +
					", startDateStr=" + startDateStr +
					", endDate=" +
					", selectedTrackingReport=" + selectedTrackingReport
					+ this.getEndDate() + ", startDate=" + this.getStartDate() +
					", advancedStr=" + this.getAdvancedStr() +
					"]";
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Because && binds tighter than ||, the rewrite happens only when both account name and report
	 * name are non-null and the stored value is null or differs from their combination, ignoring
	 * case. For account "A" and report "R", the field becomes "A~R". Otherwise the stored value,
	 * initially "SELECT", is returned unchanged.
	 */
	public String getSelectedTrackingReport() {
		if(this.selectedTrackingReport == null && this.getAccountName() != null && this.getReportName() != null || (this.selectedTrackingReport != null && this.getAccountName() != null && this.getReportName() != null && !this.selectedTrackingReport.equalsIgnoreCase(this.getAccountName() + TrackingReportTab.selectedTrackingReportKeyDelim + this.getReportName()))){
			this.setSelectedTrackingReport(this.getAccountName() + TrackingReportTab.selectedTrackingReportKeyDelim + this.getReportName());
		}
		return selectedTrackingReport;
	}

	public void setSelectedTrackingReport(String selectedTrackingReport) {
		this.selectedTrackingReport = selectedTrackingReport;
	}

	public boolean isRetainValues() {
		return retainValues;
	}

	public void setRetainValues(boolean retainValues) {
		this.retainValues = retainValues;
	}

	/**
	 * Derived from the isAdvanced flag alone, giving "TRUE" or "FALSE".
	 */
	public String getAdvancedStr() {
		return String.valueOf(isAdvanced).toUpperCase();
	}

	public void setAdvancedStr(String _advancedStr) {
		this.advancedStr = _advancedStr;
	}

	public String getBgTimestamp() {
		return bgTimestamp;
	}

	public void setBgTimestamp(String bgTimestamp) {
		this.bgTimestamp = bgTimestamp;
	}
	
	/**
	 * Writes outer entries in the TreeMap's sorted key order as outerKey=innerPairs, separated by
	 * "~". Inner pairs are key=value separated by "|". For {a={x=1}, b={y=2}} the result is
	 * "a=x=1~b=|y=2". A null map gives an empty string.
	 */
	public static String tokenize(TreeMap<String, Map<String, String>> basicFilterMap) {
		
		String delimiter = "|";
		StringBuffer basicFilterSB = new StringBuffer();
		// Declared outside the outer loop, so it is never reset between outer entries. Every outer
		// entry after the first therefore begins its pairs with "|". untokenize tolerates this
		// because StringTokenizer skips empty tokens.
		String delim = "";
		if(basicFilterMap != null){
			String outerDelim = "";
			Iterator<String> iOut = basicFilterMap.keySet().iterator();
			while(iOut.hasNext()){
				String k = iOut.next();
				StringBuffer sb = new StringBuffer();
				Map<String, String> map = basicFilterMap.get(k);
				if(map != null){
					Set ks = map.keySet();
					Iterator i = ks.iterator();
					while(i.hasNext()){
						String key = (String) i.next();
						Object valueObj = map.get(key);
						// Only String values are written. Entries with any other value are
						// dropped.
						if(valueObj instanceof String){
							String value = (String) valueObj;
							if(value == null){
								value = "";
							}
							try {
								if(key != null){
									// URL encoding turns "=", "|" and "~" inside inner keys and
									// values into %XX escapes, so they cannot break parsing. Outer
									// keys are not encoded and must not contain "=" or "~".
									key = URLEncoder.encode(key,CHAR_ENCODING);
								}
								value = URLEncoder.encode(value,CHAR_ENCODING);
							}catch (UnsupportedEncodingException e) {
							}catch(NullPointerException npe){
								Log.debug(TrackingReportTab.class, "NULL key/value");
							}
							String nextEntry = delim + key + "=" + value;
							sb.append(nextEntry);
							delim = delimiter;
						}					
					}
				}
				String entry = outerDelim + k + "=" + sb.toString();
				basicFilterSB.append(entry);
				outerDelim = TrackingReportTab.selectedTrackingReportKeyDelim;
			}
		}
		return basicFilterSB.toString();
	}
	
	/**
	 * Reverses tokenize. The input is split on "~", each segment is split at its first "=" into an
	 * outer key and a pair list, and the list is split on "|" and then "=". Inner keys and values
	 * are URL-decoded. Parsing "a=x=1~b=|y=2" gives {a={x=1}, b={y=2}}. A null input gives an
	 * empty map.
	 */
	public static TreeMap<String, Map<String, String>> untokenize(String basicFilterString) {
		TreeMap<String, Map<String, String>> basicFilterMap = new TreeMap<String, Map<String, String>>();
		String nStr2;
		String key;
		String value;
		String nStr;
		String key1;
		String value1;
		if(basicFilterString == null){
			return basicFilterMap;
		}
		StringTokenizer sTok2 = new StringTokenizer(basicFilterString, TrackingReportTab.selectedTrackingReportKeyDelim);
		// StringTokenizer returns no tokens only when the text is made up entirely of "~"
		// characters. That text is kept whole under outer key "1" and inner key "".
		if (basicFilterString != null && basicFilterString.length() >0 && !sTok2.hasMoreTokens()) {
        	Map<String, String> mp = Maps.newHashMap();
        	mp.put("", basicFilterString); 
        	basicFilterMap.put("1", mp);
        }
		while (sTok2.hasMoreTokens()) {
        	nStr2 = sTok2.nextToken();                
            // Each segment must contain "=". Without one, indexOf returns -1 and substring throws,
            // and nothing here catches it.
            key = nStr2.substring(0,nStr2.indexOf("="));
            value = nStr2.substring(nStr2.indexOf("=")+1);
            if (key != null && value != null){
            	Map<String, String> hm = Maps.newHashMap();
            	StringTokenizer sTok = new StringTokenizer(value, "|");
            	if (value != null && value.length() >0 && !sTok.hasMoreTokens()) {
                	hm.put("", value); 
                	basicFilterMap.put(key, hm);
                }
            	while (sTok.hasMoreTokens()) {
            		nStr = sTok.nextToken();   
            		// Splitting on "=" ignores empty tokens, so "k=" yields only a key and is
            		// stored with an empty value below.
            		StringTokenizer sTok1 = new StringTokenizer(nStr, "=");
            		key1 = sTok1.nextToken();
	                if (key1 != null) {
	                	if(sTok1.hasMoreElements()) {
		                    value1 = sTok1.nextToken();
		                    // The value is trimmed before decoding. If decoding fails, the raw
		                    // text is kept.
		                    value1 = value1 != null ? value1.trim() : "";
		                    try {
		                    	key1 = URLDecoder.decode(key1,CHAR_ENCODING);
								value1 = URLDecoder.decode(value1,CHAR_ENCODING);
		                   	}catch (Exception e) {
							}
		                    hm.put(key1, value1);
	                	} else{
	                		try {
		                    	key1 = URLDecoder.decode(key1,CHAR_ENCODING);
		                   	}catch (Exception e) {
							}
	                		hm.put(key1, ""); //add with nothing as value
	                	}
	                }  
            	}
            	// A repeated outer key replaces the earlier inner map.
            	basicFilterMap.put(key, hm);
            }
		}
		return basicFilterMap;
	}

	public String getSortby() {
		return sortby;
	}

	public void setSortby(String _sortby) {
		this.sortby = _sortby;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	public String getCustomization() {
		return customization;
	}

	public void setCustomization(String _customization) {
		this.customization = _customization;
	}
	
	/**
	 * Keeps one tuple per field id, and a later tuple with the same id wins. Each tuple is then
	 * written as fieldName~~show~~order, joined by "~~~"; for example, field "amt", shown, order 3
	 * gives "amt~~true~~3". Entries come out in HashMap order, not list order. A null or empty
	 * list leaves the stored customization untouched.
	 */
	public void setCustomization(List<Tuple3<TrackingReportField,Boolean,Integer>> trFields) {
		try{
			if(trFields != null && !trFields.isEmpty()){
				String name = null;
				String show = null;
				String order = null;
				Map<String,Tuple3<TrackingReportField,Boolean,Integer>> mp = Maps.newHashMap();
				for(Tuple3<TrackingReportField,Boolean,Integer> cust : trFields){
					try{
					// A tuple whose field is null throws here. The trace is printed and that tuple
					// is skipped.
					mp.put(cust.getFirst().getId(), cust);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				if(mp != null && !mp.isEmpty()){
					StringBuilder customization = new StringBuilder();
					try{
						Map<String,String> values = null;
						Tuple3<TrackingReportField,Boolean,Integer> t3 = null;
						for(String key : mp.keySet()){
							t3 = mp.getOrDefault(key, null);
							if(t3 != null){
								name = t3.getFirst().getFieldName();
								show = t3.getSecond()+"";
								order = t3.getThird()+"";
								// Fields without a name are left out, because the name is what the
								// parsers match on.
								if(name != null){
									if(!customization.isEmpty()){
										customization.append("~~~");
									}
									customization.append(name + "~~" + show +  "~~" + order);
								}
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}finally{
						// Assigned in finally so that entries built before an exception are still
						// kept. If nothing was built, the previous value stays.
						if(customization != null && !customization.isEmpty()){
							this.customization = customization.toString();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves each stored name against the report's fields and returns tuples keyed by field id.
	 * Each tuple holds a new TrackingReportField built from the report's field. Entries with fewer
	 * than three parts, and names the report lacks, are skipped.
	 */
	public Map<String,Tuple3<TrackingReportField,Boolean,Integer>> getCustomizationMap(TrackingReport tr) {
		Map<String,Tuple3<TrackingReportField,Boolean,Integer>> mp = Maps.newHashMap();
		try{
			if(customization != null && !customization.isEmpty()){
				// Assumes tr.getFields() returns an ArrayList. The cast and the shallow clone
				// leave the report's own list unchanged.
				List<TrackingReportField> flds = (ArrayList<TrackingReportField>)tr.getFields().clone();
				Map<String, TrackingReportField> trfMap = flds.stream().
						collect(Collectors.toMap(TrackingReportField::getFieldName, x -> x));
				
				TrackingReportField tempTrf = null;
				Boolean show = Boolean.TRUE;
				Integer order = 999;
				String[] splits1 = customization.split("~~~");	//entries are separated by "~~~", each in the format "fldName~~show~~order"
				if(splits1 != null && splits1.length > 0){
					for(String s1 : splits1){
						if(s1 != null && !s1.isEmpty()){
							String[] splits2 = s1.split("~~");
							if(splits2 != null && splits2.length > 2){
								try{
									tempTrf = trfMap.getOrDefault(splits2[0], null);
									if(tempTrf != null){
										try{
											// parseBoolean never throws. Any text other than
											// "true" in any case gives false, so the catch never
											// supplies the default.
											show = Boolean.parseBoolean(splits2[1]);
										}catch(Exception ex){
											show = Boolean.TRUE;			//default if it fails
										}
										try{
											// For "amt~~true~~x" the order cannot be parsed, so
											// the field's own sort order is used.
											order = Integer.valueOf(splits2[2]);
										}catch (Exception ex) {
											order = tempTrf.getSortOrder();
										} //fall back to the field's own sort order
										mp.put(tempTrf.getId(), new Tuple3<>(new TrackingReportField(tempTrf),show,order));
									}
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return mp;
	}
	
	/**
	 * Parses the same format without a report, keyed and labelled by the stored field name.
	 * Because nothing is checked against report fields, every entry with at least three parts is
	 * kept, including names no report defines. For "amt~~yes~~x", the entry is ("amt", false,
	 * 999): "yes" is not "true", and the order falls back to 999.
	 */
	public Map<String,Tuple3<String,Boolean,Integer>> getCustomizationDataMap() {
		Map<String,Tuple3<String,Boolean,Integer>> mp = Maps.newHashMap();
		try{
			if(customization != null && !customization.isEmpty()){
				Boolean show = Boolean.TRUE;
				Integer order = 999;
				String[] splits1 = customization.split("~~~");	//entries are separated by "~~~", each in the format "fldName~~show~~order"
				if(splits1 != null && splits1.length > 0){
					for(String s1 : splits1){
						if(s1 != null && !s1.isEmpty()){
							String[] splits2 = s1.split("~~");
							if(splits2 != null && splits2.length > 2){
								try{
									try{
										show = Boolean.parseBoolean(splits2[1]);
									}catch(Exception ex){
										show = Boolean.TRUE;			//default if it fails
									}
									try{
										order = Integer.valueOf(splits2[2]);
									}catch (Exception ex) {
										order = 999;
									} //keep default if it fails
									// A name that appears twice keeps its last entry.
									mp.put(splits2[0], new Tuple3<>(splits2[0],show,order));
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return mp;
	}

}
