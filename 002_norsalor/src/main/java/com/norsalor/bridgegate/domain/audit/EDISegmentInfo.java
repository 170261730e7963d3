package com.norsalor.bridgegate.domain.audit;

import java.io.Serializable;

/**
 * Identifies an outbound EDI segment for error reporting: segment id, loop id and the segment's
 * position in its transaction set.
 */
public class EDISegmentInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String segmentId;
	private final String loopId;
	private final String segmentPosition;

	/**
	 * All three values are fixed here and have no setters. The position is kept as text, like the
	 * two ids.
	 */
	public EDISegmentInfo(String segmentId, String loopId, String segmentPosition) {
		this.segmentId = segmentId;
		this.loopId = loopId;
		this.segmentPosition = segmentPosition;
	}

	public String getSegmentId() {
		return segmentId;
	}

	public String getLoopId() {
		return loopId;
	}

	public String getSegmentPosition() {
		return segmentPosition;
	}
}
