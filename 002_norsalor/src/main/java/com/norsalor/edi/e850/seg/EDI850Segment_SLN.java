package com.norsalor.edi.e850.seg;

import com.norsalor.edi.EDISegment;

// In document parlance, a subline collection within an item area, area, or po1.
public class EDI850Segment_SLN {
  /**
   * One SLN subline and the last PID that followed it.
   */
  public EDISegment SLN = new EDISegment();
  public EDISegment PID = new EDISegment();

}
