package com.norsalor.bridgegate.template;

/**
 * An EDI segment or loop of a template: its place in the EDI standard (area, loop, sequence,
 * position) and the segment or loop above it.
 */
public interface IEDIFieldParent {
	String getName();

	String getSegmentId();

	String getArea();

	String getLoopId();

	String getSequence();

	String getPositionNumber();

	/**
	 * Following it moves up the template's segment and loop nesting.
	 */
	IEDIFieldParent getEDIParent();
}
