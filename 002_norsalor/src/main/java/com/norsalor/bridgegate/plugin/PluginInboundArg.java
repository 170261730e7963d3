package com.norsalor.bridgegate.plugin;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An inbound argument a plugin declares in getInboundArgumentNames(): its name and, optionally,
 * the widget the workbench shows for it and the values offered for selection. Plugins may also
 * declare an argument by its plain name.
 */
public class PluginInboundArg implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String widgetType;
	private final ArrayList<String> selectionList;

	/**
	 * A plain argument: no widget type and no selection list, both null.
	 */
	public PluginInboundArg(String name) {
		this(name, null, null);
	}

	public PluginInboundArg(String name, String widgetType, ArrayList<String> selectionList) {
		this.name = name;
		this.widgetType = widgetType;
		this.selectionList = selectionList;
	}

	public String getName() {
		return name;
	}

	public String getWidgetType() {
		return widgetType;
	}

	/**
	 * The list as given, not copied; null when none was given.
	 */
	public ArrayList<String> getSelectionList() {
		return selectionList;
	}

	@Override
	public String toString() {
		// Just the name, so argument lists show as plain names.
		return name;
	}
}
