/*
 * Holds one PO1 item with its PID and its SLN sublines. addEDI850SublineSegment makes itemDetail
 * one longer on each call and keeps the input order.
 */
package com.norsalor.edi.e850.seg;

import com.norsalor.edi.EDISegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// In document parlance, a PO1
public class EDI850Segment_Item {
  public EDISegment PO1 = new EDISegment();
  public EDISegment PID = new EDISegment();
  public EDI850Segment_SLN [] itemDetail = new EDI850Segment_SLN[0];

  public void addEDI850SublineSegment( EDI850Segment_SLN sln ) {
    List<EDI850Segment_SLN> v = new ArrayList<EDI850Segment_SLN>( Arrays.asList( itemDetail ));
    v.add( sln );
    itemDetail = new EDI850Segment_SLN[v.size()];
    v.toArray( itemDetail );
  }
  
}
