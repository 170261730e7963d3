package com.norsalor.bridgegate.warnings;

import com.norsalor.bridgegate.localization.DynamicText;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A problem found when checking a template, workflow, schedule or plugin before it is saved: the
 * item it concerns, its type, the warning code and the message, whose placeholders are filled
 * one by one.
 */
public class Warning implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final String workflowGroup;
	private final String type;
	private final int code;
	private String message;
	/**
	 * Transient: writeObject stores the filled text as the message, so a read-back warning starts
	 * with filled null and returns that text.
	 */
	private transient DynamicText filled;

	public Warning(String name, String workflowGroup, String type, int code, String message) {
		this.name = name;
		this.workflowGroup = workflowGroup;
		this.type = type;
		this.code = code;
		this.message = message;
	}

	/** Fills the next placeholder ({0}, then {1}, ...) of the message with the value. */
	public void setNextPlaceHolder(String value) {
		if (filled == null) {
			// Built on the first placeholder, from the message as it stands at that moment.
			filled = new DynamicText(message);
		}
		filled.setNextPlaceHolder(value);
	}

	public String getName() { return name; }
	public String getWorkflowGroup() { return workflowGroup; }
	public String getType() { return type; }
	public int getCode() { return code; }
	public String getMessage() { return filled == null ? message : filled.getText(); }

	public void setMessage(String message) {
		this.message = message;
		// Placeholders filled so far are dropped; later calls fill the new message from its first
		// placeholder.
		this.filled = null;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		ObjectOutputStream.PutField fields = out.putFields();
		fields.put("name", name);
		fields.put("workflowGroup", workflowGroup);
		fields.put("type", type);
		fields.put("code", code);
		// The message goes out with its placeholders already filled.
		fields.put("message", getMessage());
		out.writeFields();
	}

	@Override
	public String toString() {
		return getMessage() + " (WRN" + code + ")";
	}
}
