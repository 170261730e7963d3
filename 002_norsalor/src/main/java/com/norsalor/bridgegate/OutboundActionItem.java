/*
 * Describes one outbound action with a name, id, action name and type string. It keeps static
 * tables that translate the two action codes, CLOSE_CUSTOMDB and STOP_LOOPING, to and from
 * localized display text. getLocalizedActionTypes builds the tables and a display list during
 * class initialisation, so the translation methods work without any set-up call.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.Serializable;
import java.util.HashMap;

public class OutboundActionItem extends TemplateItem implements Serializable, Cloneable {
	private static final long	serialVersionUID	= 1;
	
		
	String actionName = "";
	String name = "";
	/**
	 * New items start with type "ACTION" and empty name and action name; id and actionParent start
	 * null.
	 */
	String type = "ACTION";
	String id;
	String actionParent;
	
	/**
	 * Int codes returned by getActionTypeByName for the matching code names.
	 */
	public static final int CLOSE_CUSTOMDB = 1;
	public static final int STOP_LOOPING = 2;
	
    	/**
    	 * These must stay declared above localizedActionTypeList: static initialisers run in text
    	 * order, and declared below, their null initialisers would run after
    	 * getLocalizedActionTypes had filled them and wipe the maps.
    	 */
    	private static HashMap localizedToActionType = null;
    	private static HashMap actionTypesToLocalized = null;
	private static String[] localizedActionTypeList = getLocalizedActionTypes();
		
	
	/**
	 * Copies only type and name; actionName, id and actionParent keep a new item's defaults.
	 */
	public Object clone() {
		OutboundActionItem copy = new OutboundActionItem();
		copy.type = type;
		copy.setName(new String(getName()));
		return copy;
	}

	public String toString() {
		String tag = LocalizedText.getLocalizedString("ACTION");
		if (name != null && name.trim().length() > 0)
			tag = tag + ": " + name;
		else
			tag = tag + ": " + LocalizedText.getLocalizedString("UNNAMED");
		return tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setId(String id) {
		// Interns the id, so equal ids share one String instance; a null id throws
		// NullPointerException here.
		this.id = id.intern();
	}
	public String getId() {
		return id;
	}
	
	public void setActionType(String type) {
		this.type = type;
	}
	public String getActionType() {
		return type;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public String getActionName() {
		return actionName;
	}
	/**
	 * Any name other than the two codes, including null, gives -1.
	 */
	public int getActionTypeByName(String actionName) {
		int actionType = -1;
		if ("CLOSE_CUSTOMDB".equals(actionName)) { actionType = OutboundActionItem.CLOSE_CUSTOMDB; } 
		else if ("STOP_LOOPING".equals(actionName)) { actionType = OutboundActionItem.STOP_LOOPING; }
		return actionType;
	}

	public static String[] getLocalizedActionTypes() {

		// Built only once; later calls return the same array, whose first entry is the localized
		// "SELECT" prompt ahead of the two action types.
		if (localizedActionTypeList == null) {
			localizedToActionType = new HashMap();
			localizedToActionType.put(LocalizedText.getLocalizedString("CLOSE_CUSTOMDB") , "CLOSE_CUSTOMDB");
			localizedToActionType.put(LocalizedText.getLocalizedString("STOP_LOOPING") , "STOP_LOOPING");

			actionTypesToLocalized = new HashMap();
			actionTypesToLocalized.put("CLOSE_CUSTOMDB", LocalizedText.getLocalizedString("CLOSE_CUSTOMDB") );
			actionTypesToLocalized.put("STOP_LOOPING", LocalizedText.getLocalizedString("STOP_LOOPING") );

			localizedActionTypeList = new String[] { 
				LocalizedText.getLocalizedString("SELECT") ,
				LocalizedText.getLocalizedString("CLOSE_CUSTOMDB") ,
				LocalizedText.getLocalizedString("STOP_LOOPING") 
			};
		}
		return localizedActionTypeList;
	}
	
	/**
	 * Falls back to returning the argument unchanged when no mapping exists; the reverse lookup
	 * below does the same.
	 */
	public static String getLocalizedTypeFromActionType(String type) {
		String str = (String)actionTypesToLocalized.get(type);
		if (str == null)
			str = type;
		return str;
	}

	public static String getActionTypeFromLocalizedType(String type) {
		String str = (String)localizedToActionType.get(type);
		if (str == null)
			str = type;
		return str;
	}

}
