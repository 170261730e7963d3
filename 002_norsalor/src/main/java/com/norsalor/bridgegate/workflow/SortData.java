package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Sorts the lines of the data a GetData item read, in place, before it is translated.
 * Attributes: GET_DATA_ID (the item whose data is sorted) and SORT_ORDER (ASC, the default, or
 * DESC); lines compare as text.
 */
public class SortData extends AttributesItem {
	private static final long serialVersionUID = 1L;

	public SortData() {
		super();
		setAction(SORT_DATA);
		setType(SORT_DATA);
	}

	/** The lines sorted; the last line break is kept when the text had one. */
	static String sortLines(String text, boolean descending) {
		// Needed because split drops trailing empty strings. Example: "b\r\na\r\n" splits to [b,
		// a] and returns "a\nb\n", so CRLF breaks become LF.
		boolean endsWithBreak = text.endsWith("\n");
		List<String> lines = new ArrayList<String>(Arrays.asList(text.split("\r?\n")));
		// Empty text splits into one empty string and is returned unchanged.
		if (lines.size() == 1 && lines.get(0).isEmpty()) {
			return text;
		}
		// Natural String order compares char values, so it is case-sensitive: "B" sorts before
		// "a".
		Collections.sort(lines);
		if (descending) {
			Collections.reverse(lines);
		}
		return String.join("\n", lines) + (endsWithBreak ? "\n" : "");
	}

	@Override
	public WFSession execute(WFSession wfS) {
		setWfSession(wfS);
		setExecuted(true);
		setStatus(STATUS_PROCESSING);
		try {
			// A value that is not a String throws ClassCastException, which ends as ERROR.
			String sourceId = (String) attributes.get("GET_DATA_ID");
			DataStream data = sourceId == null ? null : wfS.getInboundDataStreamMap().get(sourceId);
			// A missing id or missing data is not an error. The status is SUCCESS_NO_DATA.
			if (data == null) {
				setStatus(STATUS_SUCCESS_NO_DATA);
			} else {
				String encoding = wfS.getEncoding();
				// Anything but DESC, in any case, sorts ascending, and that includes a missing
				// attribute.
				boolean descending = "DESC".equalsIgnoreCase((String) attributes.get("SORT_ORDER"));
				String sorted = sortLines(data.getAsString(encoding), descending);
				DataStream result = new DataStream(new StringBuffer(sorted));
				result.setEncoding(encoding);
				// Replaces the stream under the same id, so later items that read this GetData
				// item get the sorted text.
				wfS.getInboundDataStreamMap().put(sourceId, result);
				setStatus(STATUS_SUCCESS);
			}
		} catch (Exception e) {
			Log.debug(getClass(), "Could not sort data: " + e.getMessage(), e);
			setStatus(STATUS_ERROR);
			appendErrorMessage(e);
		}
		setComplete(true);
		return wfS;
	}

	@Override
	public String getImagePath16() { return ImageUtil.imgSort_ARROW16; }

	@Override
	public String getImagePath24x16() { return ImageUtil.imgSort_ARROW16; }

	@Override
	public String getWithDescrImagePath16() { return ImageUtil.imgSort_ARROW16; }

	@Override
	public String getImagePath32() { return ImageUtil.imgSort_ARROW32; }

	@Override
	public String getNameAndType() {
		return LocalizedText.getLocalizedString("SORT_DATA") + ": " + getName();
	}
}
