/*
 * A workflow item that only documents the workflow: running it changes nothing in the session and
 * just marks itself executed, successful and complete, while it still reports that it performed no
 * action. Its saved attributes are its name, id, visual location and link, action and enabled
 * flag.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A comment placed in a workflow. It documents the workflow and does nothing when run.
 */
public class CommentItem extends WorkflowItem {
	private static final long serialVersionUID = 1L;

	/**
	 * The setter turns null into the empty string, so this is never null.
	 */
	private String comment = "";

	public CommentItem() {
		super();
		setAction(COMMENT);
		setType(COMMENT);
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment == null ? "" : comment;
	}

	@Override
	public WFSession execute(WFSession wfS) {
		// The session passes through unchanged, so the next item runs on the same variables.
		setWfSession(wfS);
		setExecuted(true);
		setStatus(STATUS_SUCCESS);
		setComplete(true);
		return wfS;
	}

	@Override
	public String getImagePath16() {
		// All three 16-pixel image getters return this same icon.
		return ImageUtil.imgComment16;
	}

	@Override
	public String getImagePath24x16() {
		return ImageUtil.imgComment16;
	}

	@Override
	public String getWithDescrImagePath16() {
		return ImageUtil.imgComment16;
	}

	@Override
	public String getImagePath32() {
		return ImageUtil.imgComment32;
	}

	@Override
	public String getNameAndType() {
		return LocalizedText.getLocalizedString("COMMENT") + ": " + getName();
	}

	@Override
	public ArrayList getSessionVarNames(String idIn) {
		return new ArrayList();
	}

	@Override
	public HashMap getTemplateAttribs() {
		// The comment text is not among these attributes.
		HashMap attribMap = new HashMap();
		attribMap.put("NAME", getName());
		attribMap.put("ID", getId());
		attribMap.put("VLOC", getVisualLocation());
		attribMap.put("VLINK", getVisualLink());
		attribMap.put("ACTION", getAction());
		attribMap.put("ENABLED", isEnabled() ? "TRUE" : "FALSE");
		return attribMap;
	}

	@Override
	public boolean performedAction() {
		// Always false, even though execute sets STATUS_SUCCESS, so a comment never counts as
		// having acted.
		return false;
	}

	@Override
	public String toString() {
		return "CommentItem";
	}
}
