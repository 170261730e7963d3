package com.norsalor.bridgegate.importUtils.dr.hl7;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A component of an HL7 composite data type: the component's own data type, its length and
 * requirement, and its sub-components when that type is composite too.
 */
public class HL7DataStructureComponents implements Serializable {
	private static final long serialVersionUID = 1L;

	/** True when the component has sub-components. */
	public boolean hasChildren;
	/**
	 * Fixed at construction; only the sub-component list can change later.
	 */
	private final HL7DataTypes component;
	private final int length;
	private final String reqOpt;
	private List<HL7DataStructureComponents> subComponents = new ArrayList<HL7DataStructureComponents>();

	public HL7DataStructureComponents(HL7DataTypes component, int length, String reqOpt, List<HL7DataStructureComponents> subComponents) {
		this.component = component;
		this.length = length;
		this.reqOpt = reqOpt;
		// A null sub-component list means none; a list that is passed in is kept as given.
		if (subComponents != null) {
			this.subComponents = subComponents;
		}
		// Computed once from the list at construction. Later changes to the list or to this public
		// field do not keep the two in step.
		this.hasChildren = !this.subComponents.isEmpty();
	}

	public boolean hasChildren() { return hasChildren; }
	public HL7DataTypes getComponent() { return component; }
	public int getLength() { return length; }
	public String getReqOpt() { return reqOpt; }
	/**
	 * Returns the list itself, not a copy.
	 */
	public List<HL7DataStructureComponents> getSubComponents() { return subComponents; }
}
