/*
 * Describes one configurable adapter argument and renders its state as form values, using a props
 * map of saved configuration. An argument is a simple field, a checkbox, a select or radio list,
 * or a table, depending on which constructor filled it. keyList and compareList drive isChecked,
 * and optionArgList (or keyList alone) drives isSelected; getSelected and getChecked turn those
 * answers into HTML attributes. isSelected keeps a selectionFound flag on the instance, so its
 * results depend on the order in which options are tested. RuntimeArg loads account and
 * trading-partner names from the persisters.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.TradingPartnerPersister;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for setting Arg Fields
 */
public class AdapterArg implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;
	
	//-- type, label, idName, defaultValue, html, selectionList
	protected String defaultValue = null;
	/**
	 * Markup for a single-value argument; table arguments use htmlList instead.
	 */
	protected String html = null;
	/**
	 * Explicit id; when null or empty, getIdName and getKeyValueArgPropsKey fall back to the
	 * single key or valueKey.
	 */
	protected String idName = null;
	protected String label = null;
	/**
	 * Options offered by a select or radio argument.
	 */
	protected List<String> selectionList = new ArrayList<>();
	/**
	 * Compared with "RADIO" in getSelected to choose checked over selected; other values are kept
	 * as given.
	 */
	protected String type = null;

	/**
	 * Props key used by getInputValue and the id helpers when keyList does not hold exactly one
	 * key.
	 */
	protected String valueKey = null;
	/**
	 * Values that isChecked compares with the props of each key; the markers "NOTNULL" and
	 * "ISNULL" match any non-empty value and an absent key respectively.
	 */
	protected List<String> compareList = new ArrayList<>();
	protected List<String> keyList = new ArrayList<>();

	/**
	 * Per-option key and compare lists; when non-empty, isSelected uses them instead of keyList.
	 */
	protected List<OptionArg> optionArgList = new ArrayList<>();
	
	/**
	 * Parallel per-column lists for table arguments, filled only by the table constructor.
	 */
	protected List<String> columnList = new ArrayList<>();
	protected List<String> idnameList = new ArrayList<>();
	protected List<String> defaultValList = new ArrayList<>();
	protected List<String> htmlList = new ArrayList<>();
	protected boolean allowAddDelete = true;
	
	protected String runtimeAccountName = null;
	protected String runtimeUserName = null;
	
	/**
	 * Set once any isSelected call returns true and never reset, so it spans all options rendered
	 * with this instance.
	 */
	boolean selectionFound = false;

	public AdapterArg() {
		super();

	}

	/**
	 * Builds a checkbox-style argument. Null key or compare arrays leave the lists empty, which
	 * makes isChecked fall through to false.
	 */
	public AdapterArg(String theType, String theLabel, String theIdName, String[] theKey, String[] theCompare, String theDefaultValue, String theHtml) {
		super();
		type = theType;
		label = theLabel;
		idName = theIdName;
        if( theKey != null ) {
        	Collections.addAll( keyList, theKey );
        }
        if( theCompare != null ) {
        	Collections.addAll( compareList, theCompare );
        }

		defaultValue = theDefaultValue;
		html = theHtml;
	}
	/**
	 * Same as the array form, but the selection list is stored as the given reference rather than
	 * copied into the field's own list.
	 */
	public AdapterArg(String theType, String theLabel, String theIdName, List<String> theSelectionList, String[] theKey, String[] theCompare, String theDefaultValue, String theHtml) {

		super();
		type = theType;
		label = theLabel;
		idName = theIdName;
        selectionList = theSelectionList;
        if( theKey != null ) {
        	Collections.addAll( keyList, theKey );
        }
        if( theCompare != null ) {
        	Collections.addAll( compareList, theCompare );
        }

		defaultValue = theDefaultValue;
		html = theHtml;
	}
	public AdapterArg(String theType, String theLabel, String theIdName, String[] theSelectionList, String[] theKey, String[] theCompare, String theDefaultValue, String theHtml) {

		super();
		type = theType;
		label = theLabel;
		idName = theIdName;
        if( theSelectionList != null ) {
            Collections.addAll( selectionList, theSelectionList );
        }
        if( theKey != null ) {
        	Collections.addAll( keyList, theKey );
        }
        if( theCompare != null ) {
        	Collections.addAll( compareList, theCompare );
        }

		defaultValue = theDefaultValue;
		html = theHtml;
	}

	/**
	 * Select or radio argument whose options each carry their own keys and compare values,
	 * evaluated by isSelected and getValueForArgOption.
	 */
	public AdapterArg(String theType, String theLabel, String theIdName, String[] theSelectionList, OptionArg[] theOptionArgList, String theDefaultValue, String theHtml) {

		super();
		type = theType;
		label = theLabel;
		idName = theIdName;
        if( theSelectionList != null ) {
            Collections.addAll( selectionList, theSelectionList );
        }
        if( theOptionArgList != null ) {
        	Collections.addAll( optionArgList, theOptionArgList );
        }

		defaultValue = theDefaultValue;
		html = theHtml;
	}

	// For Table Input

	public AdapterArg(String theType, String theLabel, String theIdName, String[] theColumnList, String[] theIdnameList, boolean theAddDelete, String[] theDefaultvValList, String[] theHtmlList) {

		super();
		type = theType;
		label = theLabel;
		idName = theIdName;
        if( theColumnList != null ) {
            Collections.addAll( columnList, theColumnList );
        }
        if( theIdnameList != null ) {
        	Collections.addAll( idnameList, theIdnameList );
        }
        if( theDefaultvValList != null ) {
        	Collections.addAll( defaultValList, theDefaultvValList );
        }
        if( theHtmlList != null ) {
        	Collections.addAll( htmlList, theHtmlList );
        }
        
		allowAddDelete = theAddDelete;
	
	}

	public List<String> getCompareList() {
		return compareList;
	}

	public void setCompareList(List<String> compareList) {
		this.compareList = compareList;
	}

	public List<String> getKeyList() {
		return keyList;
	}
	public void setKeyList(List<String> keyList) {
		this.keyList = keyList;
	}
	public String getLabel() {
		return label != null?label:"";
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public List<String> getSelectionList() {
		return selectionList;
	}

	public void setSelectionList(List<String> selectionList) {
		this.selectionList = selectionList;
	}

	public boolean isAllowAddDelete() {
		return allowAddDelete;
	}

	public void setAllowAddDelete(boolean allowAddDelete) {
		this.allowAddDelete = allowAddDelete;
	}

	/**
	 * Maps an option to the first compare value of the OptionArg with the same argOption, or
	 * returns the option unchanged when none matches. If several OptionArgs share the option, the
	 * last one wins because the loop does not stop.
	 */
	public String getValueForArgOption(String theArgOption) {
		String retVal = theArgOption;
		
		if(optionArgList != null && !optionArgList.isEmpty()) {
			for(AdapterArg.OptionArg anOptionArg:optionArgList){
				if(anOptionArg != null) {
					if(theArgOption != null && theArgOption.equals(anOptionArg.argOption)) {
						List<String> optionArgCompareList = anOptionArg.optionArgCompareList;
						if(optionArgCompareList != null) {
							retVal = optionArgCompareList.get(0);
						}
					}
				}
			}			
		}
		return retVal; 
	}

	public String getType() {
		return type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getValueKey() {
		return valueKey;
	}

	public void setValueKey(String valueKey) {
		this.valueKey = valueKey;
	}


	public List<String> getColumnList() {
		return columnList;
	}


	public void setColumnList(List<String> columnList) {
		this.columnList = columnList;
	}


	public List<String> getIdnameList() {
		return idnameList;
	}


	public void setIdnameList(List<String> idnameList) {
		this.idnameList = idnameList;
	}


	public List<String> getHtmlList() {
		return htmlList;
	}


	public void setHtmlList(List<String> htmlList) {
		this.htmlList = htmlList;
	}


	public List<String> getDefaultValList() {
		return defaultValList;
	}


	public void setDefaultValList(List<String> defaultValList) {
		this.defaultValList = defaultValList;
	}

	@Override
	public String toString() {
		return label != null?label:"";
	}
	/**
	 * For each key, each compare value is tested; a match returns true at once. A non-match sets
	 * the result to whether defaultValue is "TRUE", so the default still decides when nothing
	 * matches. Example: keys [MODE], compare ["ON"], props MODE="OFF", default "TRUE" gives true;
	 * props MODE="ON" gives true regardless of default; an empty string value never matches, not
	 * even "ISNULL".
	 */
	public boolean isChecked(Map<String,String> props) {
		boolean retVal = false;
		if(compareList != null && keyList != null && props != null) {
			for(String key:keyList) {
				if(key != null && props != null){
					String propsValue = props.get(key);
					for(String compareValue:compareList) {
						if( (propsValue != null && !propsValue.isEmpty() && compareValue != null && (propsValue.equals(compareValue) || "NOTNULL".equals(compareValue))) ||
								(propsValue == null && "ISNULL".equals(compareValue))   ) {
							retVal = true;
							break;
						}
						else {
							retVal = getDefaultValue() != null && "TRUE".equals(defaultValue);
						}
					}
				}
				if(retVal) break;
			}
		}
		return retVal;
	}

	/**
	 * For a matching OptionArg, each key is paired by position with a compare value; the counter
	 * only advances on a match, and the first miss ends the loop. Example: option "BIN" with keys
	 * [TYPE], compare ["BINARY"] and props TYPE="BINARY" is selected.
	 */
	public boolean isSelected(String theOptionArgValue, Map<String,String> props) {
		boolean retVal = false;
		if(optionArgList != null && !optionArgList.isEmpty()) {
			for(AdapterArg.OptionArg anOptionArg:optionArgList){
				if(anOptionArg != null && props != null) {
					if(theOptionArgValue != null && theOptionArgValue.equals(anOptionArg.argOption)) {
						List<String> optionArgKeyList = anOptionArg.optionArgKeyList;
						List<String> optionArgCompareList = anOptionArg.optionArgCompareList;
						if(optionArgCompareList != null  && optionArgKeyList != null && props != null) {
							int counter = 0;
							for(String key:optionArgKeyList) {
								if(key != null && props != null) {
									String propsValue = props.get(key);
									String compareValue = optionArgCompareList.get(counter);
									if( (propsValue != null && compareValue != null && (propsValue.equals(compareValue) || "NOTNULL".equals(compareValue))) ||
											(propsValue == null && "ISNULL".equals(compareValue))   ) {
										retVal = true;
										counter++;
									}
									else {
										// A miss still selects the default option, but only when
										// useDefaultSelection finds no option key set in props, so
										// a configured value always overrides the default.
										retVal = defaultValue != null && theOptionArgValue.equals(defaultValue) && useDefaultSelection(optionArgList, props);
										break;
									}
								}
		
							}
						}
					}
				}
				if(retVal) break;
			}			
		}
		else if(compareList != null && keyList != null && props != null) {
			for(String key:keyList) {
				if(key != null && props != null){
					String propsValue = props.get(key);
					if(theOptionArgValue != null && theOptionArgValue.equals(propsValue)) {
						retVal = true;
					}
					else {
						retVal = defaultValue != null && theOptionArgValue.equals(defaultValue) && useDefaultSelection(optionArgList, props);
						break;
					}
				}
			}
		}
        // Once a real option matched, later calls for the "none" placeholder on this instance are
        // no longer marked selected; the order options are rendered in therefore matters.
        if( retVal ) {
            this.selectionFound = true;
        } else if( !this.selectionFound && "none".equals( theOptionArgValue ) || "--select--".equals(theOptionArgValue) ) {
            retVal = true;
        }
		return retVal;
	}
	/**
	 * Only when keyList holds exactly one key is that key read; otherwise valueKey is read. Either
	 * way a missing props value leaves the default, or "" when there is no default.
	 */
	public String getInputValue(Map<String,String> props) {
		String retVal = getDefaultValue() != null ? getDefaultValue() : "";
		
		if(keyList != null && props != null && keyList.size() == 1) {
			for(String key:keyList) {
				if(key != null && props != null){
					String propsValue = props.get(key);
					if( propsValue != null ) {
						retVal = propsValue;
                        break;
					}
				}
			}
		}
        else if( valueKey != null && props != null ) {
			String propsValue = props.get( valueKey );
            if( propsValue != null ) {
                retVal = propsValue;
            }
        }
		
		return retVal;
	}
	/**
	 * Always prefixed with "arg_". Example: empty idName and keyList [PORT] give "arg_PORT"; with
	 * two keys and no valueKey the result is just "arg_".
	 */
	public String getIdName() {
		String retVal = "arg_";
		if(idName != null && !idName.isEmpty()) {
			retVal += idName;
		}
		else if(keyList != null && keyList.size() == 1) {
			for(String key:keyList) {
				if(key != null){
					retVal += key;
				}
			}
		}
		else if(valueKey != null) {
			retVal += valueKey;
		}
		return retVal;
	}

	public void setIdName(String theIdName) {
        idName = theIdName;
    }

	/**
	 * Same fallback order as getIdName without the prefix, and a trailing "_KV" is removed, so
	 * idName "HEADERS_KV" gives "HEADERS".
	 */
	public String getKeyValueArgPropsKey() {
		String retVal = "";
		if(idName != null && !idName.isEmpty()) {
			retVal += idName;
		}
		else if(keyList != null && keyList.size() == 1) {
			for(String key:keyList) {
				if(key != null){
					retVal += key;
				}
			}
		}
		else if(valueKey != null) {
			retVal += valueKey;
		}
		if(retVal.endsWith("_KV")){
			retVal = retVal.substring(0, retVal.length() - 3);
		}
		return retVal;
	}
	public String getChecked(Map<String,String> props) {
		String retVal = "";
		if(isChecked(props)){
			retVal = "checked='checked'";
		}
		return retVal;
	}

	public String getSelected(String theArgOption, Map<String,String> props) {
		String retVal = "";
		if(isSelected(theArgOption, props)){
			if("RADIO".equals(type)) {
				retVal = "checked='checked'";
			}
			else {
				retVal = "selected='selected'";
			}
		}
		return retVal;
	}
	/**
	 * Looks up idName with a leading "arg_" removed; returns null when props lack that key and ""
	 * only when props is null.
	 */
	public String getSelectedPropValue(Map<String,String> props) {
		String retVal = "";
		if(props != null) {
			String propKey = idName;
			if(idName.startsWith("arg_")) {
				propKey = idName.substring(4);
			}
			retVal = props.get(propKey);
		}
		return retVal;
	}

	/**
	 * The parameter shadows the field. Returns true only when no key of any option has a non-null
	 * value in props, that is, nothing has been configured yet for this argument.
	 */
	public boolean useDefaultSelection(List<AdapterArg.OptionArg> optionArgList, Map<String,String> props) {
		boolean retVal = true;
		for(AdapterArg.OptionArg anOptionArg:optionArgList){
			if(anOptionArg != null && props != null) {
				List<String> optionArgKeyList = anOptionArg.optionArgKeyList;
				List<String> optionArgCompareList = anOptionArg.optionArgCompareList;
				if(optionArgCompareList != null  && optionArgKeyList != null && props != null) {
					for(String key:optionArgKeyList) {
						if(key != null && props != null) {
							if(props.get(key) != null) {
								retVal = false;
								break;
							}
						}
					}
					if(!retVal) {
						break;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * The map key is stripped of "arg_" and "_KV" before lookup, so "arg_HDR_KV", "arg_HDR" and
	 * "HDR_KV" all read attribute "HDR". Any exception, such as a null key or map, is logged and
	 * the map built so far is returned.
	 */
	public Map<String, String> getKeyValuesForArg(HashMap<String, String> attributeMap, String theMapKey) {
		Map<String, String> retVal = new HashMap<>();
        try {
			if(theMapKey.startsWith("arg_") && theMapKey.endsWith("_KV")){
				theMapKey = theMapKey.substring("arg_".length(), theMapKey.length() - "_KV".length());
			}
			else if( theMapKey.startsWith("arg_") ) {
				theMapKey = theMapKey.substring("arg_".length());
			}
			else if(theMapKey.endsWith("_KV")){
				theMapKey = theMapKey.substring(0, theMapKey.length() - "_KV".length());
			}
			String httpCustomHeaderFields = attributeMap.get(theMapKey);
			if(httpCustomHeaderFields != null && !httpCustomHeaderFields.isEmpty()) {
				// Pairs are separated by the record separator, key and value by the unit separator.
				String[] pairs = httpCustomHeaderFields.split("\u001E");
				if (pairs != null) {
					for (int i = 0; i < pairs.length; i++) {
						String thisPair = pairs[i];
						// A pair without a unit separator becomes a key with value ""; pairs with
						// an empty key are skipped, and a repeated key keeps the last value.
						String[] keyValue = thisPair.split("\u001F");
						String key = "";
						if (keyValue.length > 0) {
							key = keyValue[0];
						}
						String value = "";
						if (keyValue.length > 1) {
							value = keyValue[1];
						}
						if (key.length() > 0) {
							retVal.put(key, value);
						}
					}
				}
			}

		} catch (Exception ex) {
			Log.error(this.getClass(), " getKeyValuesForArg() error: ", ex);
		}

		return retVal;
	}
	
	/**
	 * Inner class, so each option is tied to an enclosing AdapterArg instance. Keys and compare
	 * values are matched by position in isSelected.
	 */
	public class OptionArg implements Serializable {
		protected String argOption = null;
		protected List<String> optionArgCompareList = new ArrayList<>();
		protected List<String> optionArgKeyList = new ArrayList<>();
		
		public OptionArg(String theArgOption, String[] theKey, String[] theCompare) {
			super();
			argOption = theArgOption;
	        if( theKey != null ) {
	            for( int i = 0;  i < theKey.length;  i++ ) {
	            	optionArgKeyList.add( theKey[ i ] );
	            }
	        }
	        if( theCompare != null ) {
	            for( int i = 0;  i < theCompare.length;  i++ ) {
	            	optionArgCompareList.add( theCompare[ i ] );
	            }
	        }
		}
	}




	public static class RuntimeArg {
		protected static String methodToCall = null;

		public RuntimeArg(String theMethodToCall) {
			super();
			methodToCall = theMethodToCall;
		}

		private static String[] getStringArrayFromMethod(Map<String, String> theConfigurationProperties) {
			String[] retVal = null;
			try{

				if("getTradingPartnerNamesForAccountName".equals(methodToCall)){
					try {
						String theAccountName = theConfigurationProperties.get("ACCOUNT");
						if(theAccountName != null){
							retVal = getTradingPartnerNamesForAccountName(theAccountName);
						}
					} catch (Exception ex) {
						if(Log.isDebug(RuntimeArg.class)) Log.debug(RuntimeArg.class, " getStringArrayFromMethod() error calling getTradingPartnerNamesForAccountName ", ex);
					}
				}
				else if("getAccountsFromServer".equals(methodToCall)) {
					try {
						String theUserName = theConfigurationProperties.get("USERNAME");
						if(theUserName != null){
							retVal = getAccountsFromServer(theUserName);
						}
					}catch (Exception ex) {
						if(Log.isDebug(RuntimeArg.class)) Log.debug(RuntimeArg.class, " getStringArrayFromMethod() error calling getAccountsFromServer ", ex);
					}
				}
			}
			catch (Exception e) {
				if(Log.isDebug(RuntimeArg.class)) Log.debug(RuntimeArg.class, " getStringArrayFromMethod() error ", e);
			}

			return retVal;
		}
		/**
		 * Returns the user's account names as an array, or null when the user is unknown, has no
		 * accounts, or the lookup throws; errors are only logged at debug level.
		 */
		private static String[] getAccountsFromServer(String theUserName) {
			String[] retVal = null;
			try{
				if(theUserName!=null){
				AdminPersister db = AdminPersister.getInstance();
				User user = db.getUserWithoutPassword(theUserName);	
					if(user != null) {
						ArrayList<String> accounts =user.getAccountNames();
						if(accounts != null && !accounts.isEmpty()) {
							retVal = accounts.toArray(new String[accounts.size()]);
							}
					}
				}
			} 
				catch (Exception ex) {
					if(Log.isDebug(RuntimeArg.class)){
						Log.debug(RuntimeArg.class, " getAccountsFromServer() error getting Account Names ", ex);
					}
					
				}
			return retVal;
		}


		/**
		 * Returns the trading partner names for the account, or null when the persister returns
		 * null or throws; an empty list gives an empty array, not null.
		 */
		private static String[] getTradingPartnerNamesForAccountName(String theAccountName) {
			String[] retVal = null;
			
			try {
				if(theAccountName!=null) {
					TradingPartnerPersister db = TradingPartnerPersister.getInstance();
					List<String> names = db.getTradingPartnerNamesForAccountName(theAccountName);
					if (names != null) {
						retVal = names.toArray(new String[names.size()]);
					}

				}
			} catch (Exception ex) {
				if(Log.isDebug(RuntimeArg.class)){
					Log.debug(RuntimeArg.class, " getTradingPartnerNamesForAccountName() error getting TradingPartnerNames For AccountName ", ex);
				}
				
			}

			return retVal;
		}
	}

}
