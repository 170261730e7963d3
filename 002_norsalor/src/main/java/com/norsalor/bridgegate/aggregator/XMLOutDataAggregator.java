package com.norsalor.bridgegate.aggregator;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * XML output aggregator that can suppress empty records: an element closed without content or
 * attributes ("&lt;A&gt;&lt;/A&gt;") is dropped from the output. Suppression is on for the whole
 * template when its SUPPRESS_EMPTY_RECORDS header is "TRUE", or while an element's own setting is
 * put in place through setSuppressEmptyRecordsOverride.
 */
public class XMLOutDataAggregator extends OutDataAggregator {

	/**
	 * A start tag without attributes, optional whitespace, then the end tag; the backreference
	 * ties the end tag to the same name.
	 */
	private static final Pattern EMPTY_ELEMENT = Pattern.compile("<([^\\s<>/!?]+)>\\s*</\\1>");

	private final boolean suppressEmptyRecords;
	private boolean suppressEmptyRecordsOverride = false;

	public XMLOutDataAggregator(HashMap templateHeader, StatusContainer statusContainer, WFSession sess,
			String itemid, String charsetName) {
		super(templateHeader, statusContainer, sess, itemid, charsetName);
		// Only the exact uppercase TRUE turns suppression on; "true" or a missing header leaves it
		// off.
		this.suppressEmptyRecords = "TRUE".equals(templateHeader.get("SUPPRESS_EMPTY_RECORDS"));
	}

	public boolean isSuppressEmptyRecordsOverride() {
		return suppressEmptyRecordsOverride;
	}

	public void setSuppressEmptyRecordsOverride(boolean suppressEmptyRecordsOverride) {
		this.suppressEmptyRecordsOverride = suppressEmptyRecordsOverride;
	}

	private boolean isSuppressing() {
		return suppressEmptyRecords || suppressEmptyRecordsOverride;
	}

	/**
	 * When suppressing, an element that is closed right after its start tag is removed instead.
	 */
	@Override
	public void closeLoop(String elementName, Field field) {
		StringBuffer sb = getAggregateSB();
		String startTag = "<" + elementName + ">";
		// Removed only when the bare start tag is the very last thing in the buffer; any content
		// written after it keeps the element.
		if (isSuppressing() && elementName != null && elementName.length() > 0
				&& sb.toString().endsWith(startTag)) {
			sb.setLength(sb.length() - startTag.length());
			return;
		}
		super.closeLoop(elementName, field);
	}

	/**
	 * When suppressing, every empty element (also ones emptied by removing an inner one) is
	 * removed from the buffer before it is sent.
	 */
	@Override
	public void sendData(String charset) throws BridgeGateException {
		if (isSuppressing()) {
			String data = getAggregateSB().toString();
			String stripped = data;
			Matcher m = EMPTY_ELEMENT.matcher(stripped);
			// Repeated until nothing matches: removing <B></B> from <A><B></B></A> leaves <A></A>,
			// and the next pass removes that.
			while (m.find()) {
				stripped = m.replaceAll("");
				m = EMPTY_ELEMENT.matcher(stripped);
			}
			// The buffer is replaced only when something was removed.
			if (stripped.length() != data.length()) {
				setAggregateSB(new StringBuffer(stripped));
			}
		}
		super.sendData(charset);
	}
}
