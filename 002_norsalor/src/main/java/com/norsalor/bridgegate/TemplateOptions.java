package com.norsalor.bridgegate;

import java.util.HashMap;

/**
 * Options a template is run with; validation is on unless turned off.
 */
public class TemplateOptions {
	private boolean validationEnabled = true;

	public TemplateOptions() {
	}

	/** VALIDATE_DATA turns validation on only for "TRUE" in any case. */
	public TemplateOptions(HashMap<String, String> options) {
		// A missing key counts as off, so this constructor disables validation unless it is asked
		// for, while the no-argument constructor leaves it on.
		setValidationEnabled("TRUE".equalsIgnoreCase(options.get("VALIDATE_DATA")));
	}

	public TemplateOptions(TemplateOptions options) {
		setValidationEnabled(options.isValidationEnabled());
	}

	public boolean isValidationEnabled() {
		return validationEnabled;
	}

	public void setValidationEnabled(boolean validationEnabled) {
		this.validationEnabled = validationEnabled;
	}

	public HashMap<String, String> getOptionsMap() {
		HashMap<String, String> options = new HashMap<String, String>();
		// This map reads back through the map constructor to the same setting.
		options.put("VALIDATE_DATA", validationEnabled ? "TRUE" : "FALSE");
		return options;
	}
}
