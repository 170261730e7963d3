package com.norsalor.bridgegate.validator.edi;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.validation.EDIErrorCode;
import com.norsalor.bridgegate.db.validation.EDIErrorLevel;
import com.norsalor.bridgegate.domain.audit.EDIErrorObject;

/**
 * A component of a composite element. The field number is that of the composite in the segment;
 * the component number (one-based) is its position within the composite.
 */
public class ComponentElementInfo extends SimpleElementInfo {

	private final CompositeElementInfo composite;
	private final int componentNumber;

	public ComponentElementInfo(SegmentInfo segment, CompositeElementInfo composite, String data, int repetition, int fieldNumber,
			Field field, int componentNumber) {
		// fieldNumber is the composite's position, so all components of one composite share it;
		// componentNumber tells them apart.
		super(segment, data, repetition, fieldNumber, field);
		this.composite = composite;
		this.componentNumber = componentNumber;
	}

	public CompositeElementInfo getComposite() {
		return composite;
	}

	public int getComponentNumber() {
		return componentNumber;
	}

	@Override
	public EDIErrorObject createEDIError(EDIErrorCode code, EDIErrorLevel level) {
		EDIErrorObject err = super.createEDIError(code, level);
		// Adds the component position to the element error, which already carries the composite's
		// field number and the data.
		err.setComponentNum(Integer.toString(componentNumber));
		return err;
	}
}
