package com.norsalor.bridgegate.validator.edi;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.validation.EDIErrorCode;
import com.norsalor.bridgegate.db.validation.EDIErrorLevel;
import com.norsalor.bridgegate.domain.audit.EDIErrorObject;

/**
 * A simple element, defined by a {@link Field} of the segment's record.
 */
public class SimpleElementInfo extends ElementInfo {

	private final Field field;

	public SimpleElementInfo(SegmentInfo segment, String data, int repetition, int fieldNumber, Field field) {
		super(segment, data, repetition, fieldNumber);
		this.field = field;
	}

	public Field getField() {
		return field;
	}

	@Override
	public EDIErrorObject createEDIError(EDIErrorCode code, EDIErrorLevel level) {
		EDIErrorObject err = super.createEDIError(code, level);
		if (field != null) {
			// as for composites, the first repetition is not numbered
			if (field.isRepeatingField() && getRepetition() > 0) {
				err.setRepetitionNum(Integer.toString(getRepetition()));
			}
			// Without a field the error keeps only what the base class set.
			err.setElementId(field.getElementID());
		}
		return err;
	}
}
