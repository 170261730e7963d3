package com.norsalor.bridgegate.validation;

import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.TranslatorInfo;

import java.util.LinkedList;

/**
 * Base of the outbound validators of this package: what they record errors with and the loops
 * whose rules they check.
 */
public abstract class OutboundValidator extends com.norsalor.bridgegate.validator.OutboundValidator {

	/**
	 * This class has the same simple name as the one it extends, so the superclass is named in
	 * full.
	 */
	public abstract TranslatorInfo getTranslatorInfo();

	public abstract String getWfItemId();

	public abstract void setWfItemId(String wfItemId);

	/** Records an error of a record at the given place of the error list. */
	public abstract void addRecordValError(String recordDescr, String errorString, int recordErrIdx, int sectionCount);

	/** Collects the loops below a loop or conditional field list that carry rules. */
	public abstract void getRuleLoopsDeep(Object loopOrCondFlds, LinkedList<Loop> childLoops);

	/** Outbound data has no last inbound relation to check, so there is never a result. */
	public String validateLastRelation() {
		// The empty string, not null, stands for no result.
		return "";
	}
}
