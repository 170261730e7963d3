/*
 * Holds one EDI validation error: its place in the interchange (control numbers, segment, loop,
 * element, component and repetition), its level and code, and the offending data. Setters fill it
 * field by field. isForSegment matches it to a segment of a transaction set, equals and hashCode
 * let a set keep one copy of each error, and toString builds the status message.
 */
package com.norsalor.bridgegate.domain.audit;

import com.norsalor.bridgegate.db.validation.EDIErrorCode;

import java.io.Serializable;
import java.util.Objects;

/**
 * One EDI validation error, as reported in an acknowledgement (997/999): where it is (control
 * numbers of the functional group and transaction set, segment id, loop id and position, element
 * and component number, repetition), what it is (validation type ELEMENT, SEGMENT, TRANSSET or
 * FUNCGRP, error code and text) and the offending data.
 */
public class EDIErrorObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Prefix put before "EDI error" in toString, such as Inbound in its example; it is left out
	 * when null.
	 */
	private String errPrefxType;
	private String ediReleaseVersion;
	private String fctGroupCtrlNum;
	private String tSetCtrlNum;
	private String segId;
	private String loopId;
	private String segPos;
	private String elementNum;
	private String elementId;
	private String componentNum;
	private String repetitionNum;
	/**
	 * Level name: ELEMENT, SEGMENT, TRANSSET or FUNCGRP. EDIErrorContainer.addError drops errors
	 * whose valType is none of these.
	 */
	private String valType;
	private EDIErrorCode codeType;
	private String errCode;
	private String errString;
	private String ackCode;
	private String badData;

	/**
	 * @return true when this error belongs to the given segment (same id, loop and position) of the
	 *         given transaction set and functional group
	 */
	public boolean isForSegment(EDISegmentInfo segment, String tSetCtrlNum, String fctGroupCtrlNum) {
		// A null segment never matches; each of the five fields is compared with Objects.equals,
		// so a field that is null on both sides counts as equal.
		return segment != null && Objects.equals(segId, segment.getSegmentId()) && Objects.equals(loopId, segment.getLoopId())
				&& Objects.equals(segPos, segment.getSegmentPosition()) && Objects.equals(this.tSetCtrlNum, tSetCtrlNum)
				&& Objects.equals(this.fctGroupCtrlNum, fctGroupCtrlNum);
	}

	public String getErrPrefxType() { return errPrefxType; }
	public void setErrPrefxType(String errPrefxType) { this.errPrefxType = errPrefxType; }
	public String getEdiReleaseVersion() { return ediReleaseVersion; }
	public void setEdiReleaseVersion(String ediReleaseVersion) { this.ediReleaseVersion = ediReleaseVersion; }
	public String getFctGroupCtrlNum() { return fctGroupCtrlNum; }
	public void setFctGroupCtrlNum(String fctGroupCtrlNum) { this.fctGroupCtrlNum = fctGroupCtrlNum; }
	public String getTSetCtrlNum() { return tSetCtrlNum; }
	public void setTSetCtrlNum(String tSetCtrlNum) { this.tSetCtrlNum = tSetCtrlNum; }
	public String getSegId() { return segId; }
	public void setSegId(String segId) { this.segId = segId; }
	public String getLoopId() { return loopId; }
	public void setLoopId(String loopId) { this.loopId = loopId; }
	public String getSegPos() { return segPos; }
	public void setSegPos(String segPos) { this.segPos = segPos; }
	/**
	 * Stores the decimal text, so setSegPos(5) and setSegPos("5") store the same value, while "05"
	 * would not match 5.
	 */
	public void setSegPos(int segPos) { this.segPos = Integer.toString(segPos); }
	public String getElementNum() { return elementNum; }
	public void setElementNum(String elementNum) { this.elementNum = elementNum; }
	public String getElementId() { return elementId; }
	public void setElementId(String elementId) { this.elementId = elementId; }
	public String getComponentNum() { return componentNum; }
	public void setComponentNum(String componentNum) { this.componentNum = componentNum; }
	public String getRepetitionNum() { return repetitionNum; }
	public void setRepetitionNum(String repetitionNum) { this.repetitionNum = repetitionNum; }
	public String getValType() { return valType; }
	public void setValType(String valType) { this.valType = valType; }
	public EDIErrorCode getCodeType() { return codeType; }
	public void setCodeType(EDIErrorCode codeType) { this.codeType = codeType; }
	public String getErrCode() { return errCode; }
	public void setErrCode(String errCode) { this.errCode = errCode; }
	public String getErrString() { return errString; }
	public void setErrString(String errString) { this.errString = errString; }
	public String getAckCode() { return ackCode; }
	public void setAckCode(String ackCode) { this.ackCode = ackCode; }
	public String getBadData() { return badData; }
	public void setBadData(String badData) { this.badData = badData; }

	/** Errors are equal when every detail is: a set of errors keeps each reported error once. */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof EDIErrorObject)) {
			return false;
		}
		EDIErrorObject e = (EDIErrorObject) o;
		// Fields left out here (ediReleaseVersion, errPrefxType, codeType, ackCode) don't separate
		// errors: a LinkedHashSet keeps the first of two errors that differ only in these and
		// ignores the second.
		return Objects.equals(fctGroupCtrlNum, e.fctGroupCtrlNum) && Objects.equals(tSetCtrlNum, e.tSetCtrlNum) && Objects.equals(segId, e.segId)
				&& Objects.equals(loopId, e.loopId) && Objects.equals(segPos, e.segPos) && Objects.equals(elementNum, e.elementNum)
				&& Objects.equals(elementId, e.elementId) && Objects.equals(componentNum, e.componentNum)
				&& Objects.equals(repetitionNum, e.repetitionNum) && Objects.equals(valType, e.valType) && Objects.equals(errCode, e.errCode)
				&& Objects.equals(errString, e.errString) && Objects.equals(badData, e.badData);
	}

	@Override
	public int hashCode() {
		// Hashes a subset of the fields that equals compares, which keeps equal errors at equal
		// hashes; errors differing only in loop, element id, repetition, text or data collide but
		// stay distinct.
		return Objects.hash(fctGroupCtrlNum, tSetCtrlNum, segId, segPos, elementNum, componentNum, valType, errCode);
	}

	/** The status message of the error, for example "Inbound EDI error 1 (Required Data Element Missing) in segment N1 at position 5, element 2 [GS 12, ST 0001]". */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A null code leaves the message at "EDI error " before the other parts.
		sb.append(errPrefxType != null ? errPrefxType + " " : "").append("EDI error ").append(errCode != null ? errCode : "");
		if (errString != null) {
			sb.append(" (").append(errString).append(')');
		}
		// Segment id and position are independent: a position prints even without a segment id.
		if (segId != null) {
			sb.append(" in segment ").append(segId);
			// An empty loop id is left out, like a null one.
			if (loopId != null && !loopId.isEmpty()) {
				sb.append(" of loop ").append(loopId);
			}
		}
		if (segPos != null) {
			sb.append(" at position ").append(segPos);
		}
		// Component and repetition show only when an element number is set.
		if (elementNum != null) {
			sb.append(", element ").append(elementNum);
			if (componentNum != null) {
				// The component follows the element with a dash: element 2, component 1 gives ",
				// element 2-1".
				sb.append('-').append(componentNum);
			}
			if (repetitionNum != null && !repetitionNum.isEmpty()) {
				sb.append(" repetition ").append(repetitionNum);
			}
		}
		if (badData != null && !badData.isEmpty()) {
			sb.append(", data '").append(badData).append('\'');
		}
		// Shown when either control number is set, with the missing one left blank: only GS 12
		// gives " [GS 12, ST ]".
		if (fctGroupCtrlNum != null || tSetCtrlNum != null) {
			sb.append(" [GS ").append(fctGroupCtrlNum != null ? fctGroupCtrlNum : "").append(", ST ").append(tSetCtrlNum != null ? tSetCtrlNum : "")
					.append(']');
		}
		return sb.toString();
	}
}
