/*
 * Holds one N1 loop: the N1 segment and the N2, N3 and N4 lines after it.
 */
package com.norsalor.edi.e850.seg;

import com.norsalor.edi.EDISegment;

public class EDI850Segment_N1 {
  
  public EDISegment N1 = new EDISegment();
  public EDISegment N2 = new EDISegment();
  public EDISegment N3 = new EDISegment();
  public EDISegment N4 = new EDISegment();

}
