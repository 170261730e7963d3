package com.norsalor.bridgegate.validator;

import com.norsalor.bridgegate.Loop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loop state of the EDI outbound validator: adds the loop's segment position in its transaction
 * set and the values written so far for each repeating element.
 */
public class EDILoopEventSet extends LoopEventSet {
	/**
	 * Final: the segment position is fixed when the loop's state is created.
	 */
	private final long segmentCount;
	private final Map<String, List<String>> repeatedFieldValues = new HashMap<String, List<String>>();

	public EDILoopEventSet(Loop loop, long loopRecNum, int aggFldRulesErrIdx, long segmentCount) {
		super(loop, loopRecNum, aggFldRulesErrIdx);
		this.segmentCount = segmentCount;
	}

	public long getSegmentCount() {
		return segmentCount;
	}

	/** Records one more occurrence of the repeating element with the given id. */
	public void addRepeatedFieldValue(String uid, String value) {
		// An id's list is created with its first value, and values keep the order in which they
		// were added.
		repeatedFieldValues.computeIfAbsent(uid, k -> new ArrayList<String>()).add(value);
	}

	/** @return the values of the element in order of occurrence, empty if it had none */
	public List<String> getRepeatedFieldValuesByUID(String uid) {
		List<String> values = repeatedFieldValues.get(uid);
		// A missing id gives a new empty list on each call, so adding to that list records
		// nothing.
		return values != null ? values : new ArrayList<String>();
	}
}
