package com.norsalor.bridgegate.validator.edi;

import com.norsalor.bridgegate.db.validation.EDICodeSetDictionary;
import com.norsalor.bridgegate.db.validation.EDIErrorCode;
import com.norsalor.bridgegate.db.validation.EDIErrorLevel;
import com.norsalor.bridgegate.domain.audit.EDIErrorObject;

import java.util.Map;

/**
 * Position of an inbound EDI item (segment or element) within its envelope: the segment count,
 * the control numbers of the enclosing functional group and transaction set, and the delimiters
 * in force. Creates the EDI errors reported for the item.
 */
public abstract class Info {

	/**
	 * May be null; errors are then made with the code's name and no release version.
	 */
	private final EDICodeSetDictionary codeDict;
	private final String lastFuncGrpCtrlNum;
	private final String lastTransSetCtrlNum;
	private final int segmentCount;
	private final String groupDelimiter;
	private final String repetitionDelimiter;

	protected Info(EDICodeSetDictionary codeDict, String lastFuncGrpCtrlNum, String lastTransSetCtrlNum, int segmentCount,
			String groupDelimiter, String repetitionDelimiter) {
		this.codeDict = codeDict;
		this.lastFuncGrpCtrlNum = lastFuncGrpCtrlNum;
		this.lastTransSetCtrlNum = lastTransSetCtrlNum;
		this.segmentCount = segmentCount;
		this.groupDelimiter = groupDelimiter;
		this.repetitionDelimiter = repetitionDelimiter;
	}

	/**
	 * Creates an inbound error of the given code, looked up in the code set dictionary for the
	 * level. Transaction set and functional group errors carry acknowledgement code R.
	 */
	public EDIErrorObject createEDIError(EDIErrorCode code, EDIErrorLevel level) {
		EDIErrorObject err = new EDIErrorObject();
		err.setErrPrefxType("Inbound");
		err.setCodeType(code);
		if (codeDict != null) {
			err.setEdiReleaseVersion(codeDict.getEdiReleaseVersion());
		}
		// Only the four levels below are looked up; any other level, or no dictionary, leaves the
		// map null.
		Map<?, ?> codeMap = null;
		if (codeDict != null) {
			if (level == EDIErrorLevel.ELEMENT) {
				codeMap = (Map<?, ?>) codeDict.lookupFieldErrCode(code.name());
			} else if (level == EDIErrorLevel.SEGMENT) {
				codeMap = (Map<?, ?>) codeDict.lookupSegmentErrCode(code.name());
			} else if (level == EDIErrorLevel.TRANSSET) {
				codeMap = (Map<?, ?>) codeDict.lookupTransSetErrCode(code.name());
			} else if (level == EDIErrorLevel.FUNCGRP) {
				codeMap = (Map<?, ?>) codeDict.lookupFuncGrpErrCode(code.name());
			}
		}
		// Set regardless of the lookup, so transaction set and group errors carry R even without a
		// dictionary entry.
		if (level == EDIErrorLevel.TRANSSET || level == EDIErrorLevel.FUNCGRP) {
			err.setAckCode("R");
		}
		if (codeMap != null) {
			err.setErrCode((String) codeMap.get("code"));
			err.setErrString((String) codeMap.get("errStr"));
		} else {
			// With no mapping, the enum name is used as the code and no error text is set.
			err.setErrCode(code.name());
		}
		// validators compare the type with ==, so it must be the interned constant
		String valType = codeMap != null ? (String) codeMap.get("valType") : null;
		// Without a valType the level's name is used, for example "ELEMENT".
		err.setValType(valType != null ? valType.intern() : level.name().intern());
		err.setFctGroupCtrlNum(lastFuncGrpCtrlNum);
		err.setTSetCtrlNum(lastTransSetCtrlNum);
		// Stored as text, so a segment count of 3 becomes "3".
		err.setSegPos(Integer.toString(segmentCount));
		return err;
	}

	public EDICodeSetDictionary getCodeDict() {
		return codeDict;
	}

	public String getLastFuncGrpCtrlNum() {
		return lastFuncGrpCtrlNum;
	}

	public String getLastTransSetCtrlNum() {
		return lastTransSetCtrlNum;
	}

	/** @return the position of the segment within its transaction set (ST is 1) */
	public int getSegmentCount() {
		return segmentCount;
	}

	public String getGroupDelimiter() {
		return groupDelimiter;
	}

	public String getRepetitionDelimiter() {
		return repetitionDelimiter;
	}
}
