package com.norsalor.bridgegate.validator.edi;

import com.norsalor.bridgegate.db.validation.EDIErrorCode;
import com.norsalor.bridgegate.db.validation.EDIErrorLevel;
import com.norsalor.bridgegate.domain.audit.EDIErrorObject;

/**
 * An element of an inbound EDI segment: its data, its position (field number) in the segment and
 * its repetition (0 for a single occurrence, 1..n for the occurrences of a repeated element).
 */
public abstract class ElementInfo extends Info {

	private final SegmentInfo segment;
	/**
	 * Protected and not final, unlike the position fields, so subclasses can set the data.
	 */
	protected String data;
	private final int repetition;
	private final int fieldNumber;

	protected ElementInfo(SegmentInfo segment, String data, int repetition, int fieldNumber) {
		// The envelope position and delimiters come from the segment, so an element reports the
		// same values as its segment.
		super(segment.getCodeDict(), segment.getLastFuncGrpCtrlNum(), segment.getLastTransSetCtrlNum(), segment.getSegmentCount(),
				segment.getGroupDelimiter(), segment.getRepetitionDelimiter());
		this.segment = segment;
		this.data = data;
		this.repetition = repetition;
		this.fieldNumber = fieldNumber;
	}

	/** The segment's error (segment and loop ids included), with this element's position and data. */
	@Override
	public EDIErrorObject createEDIError(EDIErrorCode code, EDIErrorLevel level) {
		// Starting from the segment's error keeps its segment and loop ids; only the element
		// number and the bad data are added.
		EDIErrorObject err = segment.createEDIError(code, level);
		err.setElementNum(Integer.toString(fieldNumber));
		err.setBadData(getData());
		return err;
	}

	public SegmentInfo getSegment() {
		return segment;
	}

	public String getData() {
		return data;
	}

	public int getRepetition() {
		return repetition;
	}

	public int getFieldNumber() {
		return fieldNumber;
	}
}
