/*
 * Collects EDISegment objects in insertion order and renders them as one string, joining each
 * segment's toString with a segment and element delimiter. The segment and HL counters live beside
 * the list and change only through explicit calls, never from the list size. An optional EDIFilter
 * is handed each segment just before it is rendered, on every print call.
 */
package com.norsalor.edi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EDIContainer {
	private List<EDISegment> container;
	private EDIDelimiter delimiter;
	private EDIFilter filter;
	private int iSegmentCount;
	private int iHLCount;

	public EDIContainer(char segmentDelimiter, char elementDelimiter) {
		this(null, segmentDelimiter, elementDelimiter);
	}

	public EDIContainer(EDIFilter filter, char segmentDelimiter, char elementDelimiter) {
		this.filter = filter;
		container = new ArrayList<EDISegment>();
		container.clear();
		setSegmentCount(0);
		setHLCount(0);
		delimiter = new EDIDelimiter(segmentDelimiter, elementDelimiter);
	}

	public boolean add(EDISegment segment) {
		return add(segment, false);
	}

	/**
	 * Marks the segment as added, then appends it. The same segment may be added more than once,
	 * and the count rises only when the flag is true.
	 */
	public boolean add(EDISegment segment, boolean bIncrementSegmentCount) {
		if (bIncrementSegmentCount) {
			incrementSegmentCount();
		}
		segment.setAdded(true);
		return container.add(segment);
	}

	public void remove(EDISegment segment) {
		remove(segment, false);
	}

	/**
	 * Blanks every element of the given segment to "", then scans from the end so that removals do
	 * not shift indices still to be visited, dropping each segment whose isEmpty() is true. Any
	 * other segment that is already empty is dropped too, and the argument is blanked even if it
	 * was never added.
	 */
	public void remove(EDISegment segment, boolean bDecrementSegmentCount) {
		if (bDecrementSegmentCount) {
			decrementSegmentCount();
		}
		for (int i = 0; i < segment.size(); i++) {
			segment.set(i, "");
		}
		for (int i = container.size() - 1; i >= 0; i--) {
			if (container.get(i).isEmpty()) {
				container.remove(i);
			}
		}
	}

	public int getSegmentCount() {
		return iSegmentCount;
	}

	public void setSegmentCount(int i) {
		iSegmentCount = i;
	}

	public void incrementSegmentCount() {
		iSegmentCount++;
	}

	public void decrementSegmentCount() {
		iSegmentCount--;
	}

	public int getHLCount() {
		return iHLCount;
	}

	public void setHLCount(int i) {
		iHLCount = i;
	}

	public void incrementHLCount() {
		iHLCount++;
	}

	public void decrementHLCount() {
		iHLCount--;
	}

	/**
	 * Copies the segments into a new array one element longer, so two segments in gives a
	 * three-element array back; the argument array is left unchanged.
	 */
	public static EDISegment[] addTo(EDISegment[] segmentArray, EDISegment seg) {
		List<EDISegment> list = new ArrayList<EDISegment>(Arrays.asList(segmentArray));
		list.add(seg);
		segmentArray = new EDISegment[list.size()];
		list.toArray(segmentArray);
		return segmentArray;
	}

	/**
	 * Appends in place and returns the same list object.
	 */
	public static List<EDISegment> addTo(List<EDISegment> segments, EDISegment seg) {
		segments.add(seg);
		return segments;
	}

	public String print(EDIDelimiter del) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < container.size(); i++) {
			EDISegment segment = container.get(i);
			if (filter != null) {
				filter.doFilter(segment);
			}
			buf.append(segment.toString(del.getSegmentDelimiter(), del.getElementDelimiter()));
		}
		return buf.toString();
	}

	public String print() {
		return print(delimiter);
	}

	public String printBySegment() {
		// Replaces only the segment delimiter with a newline and keeps the element delimiter, so
		// each segment prints on its own line.
		EDIDelimiter del = new EDIDelimiter('\n', delimiter.getElementDelimiter());
		return print(del);
	}

	public static boolean isPrefixSegmentExist(Iterable<EDISegment> segments, EDISegment seg) {
		for (EDISegment ediSegment : segments) {
			boolean exist = true;
			// Only the first min(size) elements are compared, so [HL, 1] matches a stored [HL, 1,
			// , 20] and the reverse. A segment of size 0 on either side matches at once.
			for (int j = 0; j < Math.min(ediSegment.size(), seg.size()); j++) {
				if (!seg.get(j).equals(ediSegment.get(j))) {
					exist = false;
					break;
				}
			}

			if (exist) {
				return true;
			}
		}

		return false;
	}
}
