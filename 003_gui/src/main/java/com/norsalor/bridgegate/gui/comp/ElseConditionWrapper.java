package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.ConditionalFields;

/**
 * Tree data of the ELSE branch of a conditional field list. The else fields themselves stay in
 * the parent ConditionalFields; this node only stands for them in the outbound tree.
 */
public class ElseConditionWrapper implements Cloneable {

	private ConditionalFields parentConditionalFields;

	public ConditionalFields getParentConditionalFields() {
		return parentConditionalFields;
	}

	public void setParentConditionalField(ConditionalFields parent) {
		this.parentConditionalFields = parent;
	}

	@Override
	public Object clone() {
		try {
			// This is a shallow copy, so the clone shares the same parent ConditionalFields.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since this class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		// String.valueOf turns a null else-list name into "null".
		return parentConditionalFields == null ? "" : String.valueOf(parentConditionalFields.getElseFieldListName());
	}
}
