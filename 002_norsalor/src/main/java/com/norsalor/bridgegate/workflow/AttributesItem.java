package com.norsalor.bridgegate.workflow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A workflow item that keeps the attributes it is given as its settings and saves them back with
 * its name, id, action and enabled flag. It offers no session variables and has acted when it
 * succeeded.
 */
public abstract class AttributesItem extends WorkflowItem {
	private static final long serialVersionUID = 1L;

	protected HashMap attributes = new HashMap();

	@Override
	public void setAttribs(HashMap attribMap) {
		super.setAttribs(attribMap);
		// A copy, so later changes to the caller's map do not reach the saved settings.
		attributes = new HashMap(attribMap);
	}

	@Override
	public ArrayList getSessionVarNames(String idIn) {
		return new ArrayList();
	}

	@Override
	public boolean performedAction() {
		return STATUS_SUCCESS.equals(status);
	}

	@Override
	public HashMap getTemplateAttribs() {
		HashMap attribMap = new HashMap(attributes);
		// These four keys overwrite any same-named entries from the attributes.
		attribMap.put("NAME", getName());
		attribMap.put("ID", getId());
		attribMap.put("ACTION", getAction());
		attribMap.put("ENABLED", isEnabled() ? "TRUE" : "FALSE");
		return attribMap;
	}
}
