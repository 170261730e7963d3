/*
 * Holds one interchange as parse builds it: the ISA, GS, GE and IEA segments and its ST groups.
 * addEDI850STSegment makes STArray one longer by copying it through a list. The appended group
 * goes last.
 */
package com.norsalor.edi.e850.seg;

import com.norsalor.edi.EDIParserSegment;
import com.norsalor.edi.EDISegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EDI850Segment extends EDIParserSegment {
  
  public EDISegment ISA = new EDISegment();
  public EDISegment GS = new EDISegment();
  public EDI850Segment_ST [] STArray = new EDI850Segment_ST[0];
  public EDISegment GE = new EDISegment();
  public EDISegment IEA = new EDISegment();
  
  public void addEDI850STSegment( EDI850Segment_ST seg ) {
    List<EDI850Segment_ST> v = new ArrayList<EDI850Segment_ST>( Arrays.asList( STArray ));
    v.add( seg );
    STArray = new EDI850Segment_ST[v.size()];
    v.toArray( STArray );
  }

}
