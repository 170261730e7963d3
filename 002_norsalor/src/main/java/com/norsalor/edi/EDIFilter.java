/*
 * Hook that EDIContainer.print calls on each segment just before rendering it.
 */
package com.norsalor.edi;

public interface EDIFilter {
	public void doFilter(EDISegment segment);
}
