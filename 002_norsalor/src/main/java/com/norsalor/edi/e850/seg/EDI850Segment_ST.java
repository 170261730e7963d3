/*
 * Holds one ST group. BEG, CUR, CTT, AMT and SE are single fields, while REF, PER and DTM are
 * arrays that parse fills. The two add methods append N1 loops and items by copying the array into
 * a list and back, which keeps the input order. Every field starts as an empty object or array, so
 * translate can loop over them even when the group has none.
 */
package com.norsalor.edi.e850.seg;

import com.norsalor.edi.EDISegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EDI850Segment_ST {
  
  public EDISegment ST = new EDISegment();
  public EDISegment CUR = new EDISegment();
  public EDISegment BEG = new EDISegment();
  public EDISegment [] REF = new EDISegment[0];
  public EDISegment [] PER = new EDISegment[0];
  public EDISegment [] DTM = new EDISegment[0];
  public EDI850Segment_N1 [] N1_Loop = new EDI850Segment_N1 [0];
  public EDI850Segment_Item [] items = new EDI850Segment_Item [0];
  public EDISegment CTT = new EDISegment();
  public EDISegment AMT = new EDISegment();
  public EDISegment SE = new EDISegment();
  
  public void addEDI850ItemSegment( EDI850Segment_Item seg ) {
    List<EDI850Segment_Item> v = new ArrayList<EDI850Segment_Item>( Arrays.asList( items ));
    v.add( seg );
    items = new EDI850Segment_Item[v.size()];
    v.toArray( items );
  }
  
  public void addEDI850N1Segment( EDI850Segment_N1 seg ) {
    List<EDI850Segment_N1> v = new ArrayList<EDI850Segment_N1>( Arrays.asList( N1_Loop ));
    v.add( seg );
    N1_Loop = new EDI850Segment_N1[v.size()];
    v.toArray( N1_Loop );
  }
  
}
