/*
 * Holds EDI-specific template option flags on top of the inherited template options, and converts
 * them to and from a string map whose values are "TRUE" or "FALSE". The map constructor reads five
 * keys, and getOptionsMap writes four of them back over a copy of the parent's map. The copy
 * constructor carries all five flags, while the constructor taking a plain TemplateOptions leaves
 * them at their field defaults.
 */
package com.norsalor.bridgegate;

import java.util.HashMap;

public class EDITemplateOptions extends TemplateOptions {
	
	/**
	 * Defaults used by the no-argument constructor and by the TemplateOptions constructor: the
	 * four validation flags start on and excess-element suppression starts off.
	 */
	private boolean elementValidationEnabled = true;
	private boolean segmentValidationEnabled = true;
	private boolean functionalGroupValidationEnabled = true;
	private boolean transactionSetValidationEnabled = true;
	private boolean suppresEDIExcessElements = false;
	
	public EDITemplateOptions() {
		super();
		
	}
	
	/**
	 * Each flag is true only when its key holds "TRUE" in any case, so an absent key or any other
	 * value gives false. An empty map therefore turns off all four validation flags, which the
	 * no-argument constructor leaves on.
	 */
	public EDITemplateOptions(HashMap<String, String> options) {
		super(options);
		setElementValidationEnabled("TRUE".equalsIgnoreCase(options.get("ELEMENT_VALIDATE_DATA")));
		setSegmentValidationEnabled("TRUE".equalsIgnoreCase(options.get("SEGMENT_VALIDATE_DATA")));
		setFunctionalGroupValidationEnabled("TRUE".equalsIgnoreCase(options.get("FUNCTIONAL_GROUP_VALIDATE_DATA")));
		setTransactionSetValidationEnabled("TRUE".equalsIgnoreCase(options.get("TRANSACTIONSET_VALIDATE_DATA")));
		setSuppresEDIExcessElements("TRUE".equalsIgnoreCase(options.get("SUPPR_EDI_VALID_ELEM_TOO_MANY")));
	}
	
	/**
	 * Also clears the inherited validation flag through setValidationEnabled, not just the five
	 * flags declared here.
	 */
	public void setAllOptionsToFalse() {
		setValidationEnabled(false);
		setElementValidationEnabled(false);
		setSegmentValidationEnabled(false);
		setFunctionalGroupValidationEnabled(false);
		setTransactionSetValidationEnabled(false);
		setSuppresEDIExcessElements(false);
	}

	/**
	 * Only the inherited state is copied, so the EDI flags keep their field defaults.
	 */
	public EDITemplateOptions(TemplateOptions options) {
		super(options);
	}
	
	public EDITemplateOptions(EDITemplateOptions options) {
		super(options);
		setElementValidationEnabled(options.isElementValidationEnabled());
		setSegmentValidationEnabled(options.isSegmentValidationEnabled());
		setFunctionalGroupValidationEnabled(options.isFunctionalGroupValidationEnabled());
		setTransactionSetValidationEnabled(options.isTransactionSetValidationEnabled());
		setSuppresEDIExcessElements(options.isSuppresEDIExcessElements());
	}
	
	public boolean isElementValidationEnabled() {
		return elementValidationEnabled;
	}
	public void setElementValidationEnabled(boolean elementValidationEnabled) {
		this.elementValidationEnabled = elementValidationEnabled;
	}
	public boolean isSegmentValidationEnabled() {
		return segmentValidationEnabled;
	}
	public void setSegmentValidationEnabled(boolean segmentValidationEnabled) {
		this.segmentValidationEnabled = segmentValidationEnabled;
	}
	public boolean isFunctionalGroupValidationEnabled() {
		return functionalGroupValidationEnabled;
	}
	public void setFunctionalGroupValidationEnabled(boolean functionalGroupValidationEnabled) {
		this.functionalGroupValidationEnabled = functionalGroupValidationEnabled;
	}
	public boolean isTransactionSetValidationEnabled() {
		return transactionSetValidationEnabled;
	}

	public void setTransactionSetValidationEnabled(boolean transactionSetValidationEnabled) {
		this.transactionSetValidationEnabled = transactionSetValidationEnabled;
	}
	
	public void setSuppresEDIExcessElements(boolean suppresEDIExcessElements) {
		this.suppresEDIExcessElements  = suppresEDIExcessElements;
	}

	public boolean isSuppresEDIExcessElements() {
		return suppresEDIExcessElements;
	}

	/**
	 * The parent's entries are copied into a new map first, so the four validation keys written
	 * next override any same-named parent entries.
	 */
	@Override
	public HashMap<String, String> getOptionsMap() {
		HashMap<String, String> options = new HashMap<String, String>();
		options.putAll(super.getOptionsMap());
		options.put("ELEMENT_VALIDATE_DATA", isElementValidationEnabled()? "TRUE": "FALSE");
		options.put("SEGMENT_VALIDATE_DATA", isSegmentValidationEnabled()? "TRUE": "FALSE");
		options.put("TRANSACTIONSET_VALIDATE_DATA", isTransactionSetValidationEnabled()? "TRUE": "FALSE");
		options.put("FUNCTIONAL_GROUP_VALIDATE_DATA", isFunctionalGroupValidationEnabled()? "TRUE": "FALSE");
		return options;
	}
}
