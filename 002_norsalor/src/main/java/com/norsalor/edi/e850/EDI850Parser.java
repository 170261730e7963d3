/*
 * Turns the lines of an EDI 850 text into a tree of segment holders and renders that tree as
 * readable text. parse reads the lines once and keeps the latest interchange, ST group, N1 loop,
 * item and subline as cursors. Each line's tag decides which cursor it is attached to, so the
 * order of the lines sets the nesting. translate takes one top-level holder and formats its ST
 * groups, using the base class translator for code lookups.
 */
package com.norsalor.edi.e850;

import com.norsalor.edi.EDIContainer;
import com.norsalor.edi.EDIDelimiter;
import com.norsalor.edi.EDIParser;
import com.norsalor.edi.EDIParserSegment;
import com.norsalor.edi.EDISegment;
import com.norsalor.edi.UnExpectedSegmentException;
import com.norsalor.edi.e850.seg.EDI850Segment;
import com.norsalor.edi.e850.seg.EDI850Segment_Item;
import com.norsalor.edi.e850.seg.EDI850Segment_N1;
import com.norsalor.edi.e850.seg.EDI850Segment_SLN;
import com.norsalor.edi.e850.seg.EDI850Segment_ST;

import java.io.FileNotFoundException;
import java.io.IOException;

public class EDI850Parser extends EDIParser {

  public EDI850Parser( String sFileName ) throws IOException, UnExpectedSegmentException {
    super( sFileName );
  }

  public EDI850Parser(String sFileName, EDIDelimiter delim) throws UnExpectedSegmentException, FileNotFoundException, IOException {
    super(sFileName, delim);
  }

  public EDI850Parser( boolean bByContent, String sSource ) throws IOException, UnExpectedSegmentException {
    super( bByContent, sSource );
  }

  public EDI850Parser(boolean bByContent, String sSource, EDIDelimiter delim) throws FileNotFoundException, UnExpectedSegmentException, IOException {
    super(bByContent, sSource, delim);
  }

  @Override
  public void parse(String[] sLines) {
    // These values only mark which loop the parser is in. iLoop becomes sPol at each PO1 and sSln
    // at each SLN, and it decides where a PID goes. PO1 then PID puts it on the item; PO1, SLN,
    // PID puts it on the subline. iLoop stays sSln until the next PO1.
    int none = 1000;
    int sPol = 1001;
    int sSln = 1002;
    int iLoop = none;
    // Starting from an empty array means each call replaces any earlier result.
    ediSegmentArray = new EDI850Segment[0];
    // The cursors are null until their opening segment is seen. An ISA must come before GS and ST,
    // an ST before the transaction-level tags and N1, an N1 before N2 to N4, and a PO1 before SLN.
    EDI850Segment lastEDI850Segment = null;
    EDI850Segment_ST lastEDI850STSegment = null;
    EDI850Segment_N1 lastEDI850N1LoopSegment = null;
    EDI850Segment_Item lastEDI850ItemSegment = null;
    EDI850Segment_SLN lastEDI850SubLineSegment = null;
    for ( String line : sLines ) {
      // Lines that are blank after trimming are skipped, and a tag that is not listed below is
      // dropped without error.
      line = line.trim();
      if ( line.length() > 0 ) {
        EDISegment segment = new EDISegment( line.split( formatDelimiter( delimiter.getElementDelimiter() )));
        String sFirstElement = segment.get( 0 );
        // A single-valued segment overwrites its field, so a second AMT in one ST replaces the
        // first. DTM, PER and REF are instead passed to EDIContainer.addTo along with the current
        // array.
        if ( sFirstElement.equals( "AMT" )) {
          lastEDI850STSegment.AMT = segment;
        }
        else if ( sFirstElement.equals( "BEG" )) {
          lastEDI850STSegment.BEG = segment;
        }
        else if ( sFirstElement.equals( "CTT" )) {
          lastEDI850STSegment.CTT = segment;
        }
        else if ( sFirstElement.equals( "CUR" )) {
          lastEDI850STSegment.CUR = segment;
        }
        else if ( sFirstElement.equals( "DTM" )) {
          lastEDI850STSegment.DTM = EDIContainer.addTo( lastEDI850STSegment.DTM, segment );
        }
        else if ( sFirstElement.equals( "GS" )) {
          lastEDI850Segment.GS = segment;
        }
        else if ( sFirstElement.equals( "GE" )) {
          lastEDI850Segment.GE = segment;
        }
        else if ( sFirstElement.equals( "IEA" )) {
          lastEDI850Segment.IEA = segment;
        }
        else if ( sFirstElement.equals( "ISA" )) {
          // Each ISA starts a new top-level holder and registers it. The GS, GE and IEA lines and
          // the ST groups that follow attach to it.
          lastEDI850Segment = new EDI850Segment();
          lastEDI850Segment.ISA = segment;
          addEDIParserSegment( lastEDI850Segment );
        }
        else if ( sFirstElement.equals( "N1" )) {
          lastEDI850N1LoopSegment = new EDI850Segment_N1();
          lastEDI850N1LoopSegment.N1 = segment;
          lastEDI850STSegment.addEDI850N1Segment( lastEDI850N1LoopSegment );
        }
        else if ( sFirstElement.equals( "N2" )) {
          lastEDI850N1LoopSegment.N2 = segment;
        }
        else if ( sFirstElement.equals( "N3" )) {
          lastEDI850N1LoopSegment.N3 = segment;
        }
        else if ( sFirstElement.equals( "N4" )) {
          lastEDI850N1LoopSegment.N4 = segment;
        }
        else if ( sFirstElement.equals( "PER" )) {
          lastEDI850STSegment.PER = EDIContainer.addTo( lastEDI850STSegment.PER, segment );
        }
        else if ( sFirstElement.equals( "PID" )) {
          if ( iLoop == sPol ) {
            lastEDI850ItemSegment.PID = segment;
          }
          else {
            lastEDI850SubLineSegment.PID = segment;
          }
        }
        else if ( sFirstElement.equals( "PO1" )) {
          iLoop = sPol;
          lastEDI850ItemSegment = new EDI850Segment_Item();
          lastEDI850ItemSegment.PO1 = segment;
          lastEDI850STSegment.addEDI850ItemSegment( lastEDI850ItemSegment );
        }
        else if ( sFirstElement.equals( "REF" )) {
          lastEDI850STSegment.REF = EDIContainer.addTo( lastEDI850STSegment.REF, segment );
        }
        else if ( sFirstElement.equals( "SE" )) {
          lastEDI850STSegment.SE = segment;
        }
        else if ( sFirstElement.equals( "SLN" )) {
          iLoop = sSln;
          lastEDI850SubLineSegment = new EDI850Segment_SLN();
          lastEDI850SubLineSegment.SLN = segment;
          lastEDI850ItemSegment.addEDI850SublineSegment( lastEDI850SubLineSegment );
        }
        else if ( sFirstElement.equals( "ST" )) {
          lastEDI850STSegment = new EDI850Segment_ST();
          lastEDI850STSegment.ST = segment;
          lastEDI850Segment.addEDI850STSegment( lastEDI850STSegment );
        }
      }
    }
  }

  /**
   * The argument must be the EDI850Segment that parse built, or the cast fails. For each ST the
   * output gives BEG element 3 as the order number, then the header and DTM lines, then each N1
   * loop's name and its address from N3 element 1 and N4 elements 1 to 3, then items and sublines,
   * then CTT and AMT.
   */
  @Override
  public String translate( EDIParserSegment x ) {
    StringBuilder buf = new StringBuilder();
    EDI850Segment e = ( EDI850Segment ) x;
    for ( EDI850Segment_ST stSegment : e.STArray ) {
      buf.append( "Purchase Order Number: " + stSegment.BEG.get( 3 )).append( "\n" );
      buf.append( stSegment.BEG );
      buf.append( stSegment.CUR ).append( "\n" );
      buf.append( translator.translateREFs( stSegment.REF ));
      buf.append( translator.translatePERs( stSegment.PER )).append( "\n" );
      for ( EDISegment dtm : stSegment.DTM ) {
        buf.append( translator.translateDTM01( dtm.get( 1 ))).append( ": " ).append( dtm.get( 2 )).append( "\n" );
      }
      for ( EDI850Segment_N1 n1Segment : stSegment.N1_Loop ) {
        buf.append( "Entity Type: " ).append( translator.translateN101( n1Segment.N1.get( 1 ))).append( "\n" );
        buf.append( "Name: " ).append( n1Segment.N1.get( 2 )).append( "\n" );
        buf.append( "Address: " ).append( n1Segment.N3.get( 1 )).append( " " );
        buf.append( n1Segment.N4.get( 1 )).append( ", " ).append( n1Segment.N4.get( 2 ));
        buf.append( " " ).append( n1Segment.N4.get( 3 )).append( "\n" );
      }
      for ( EDI850Segment_Item itemSegment : stSegment.items ) {
        buf.append( itemSegment.PO1 ).append( "\n" );
        buf.append( itemSegment.PID ).append( "\n" );
        for ( EDI850Segment_SLN slnSegment : itemSegment.itemDetail ) {
          buf.append( slnSegment.SLN ).append( "\n" );
          buf.append( slnSegment.PID ).append( "\n" );
        }
      }
      buf.append( stSegment.CTT ).append( "\n" );
      buf.append( stSegment.AMT ).append( "\n" );
    }
    // Every literal <br> in the built text becomes a newline.
    return buf.toString().replaceAll( "<br>", "\n" );
  }

  public static void main( String[] args ) {
    // Passes this class's own fully qualified name to the shared entry point.
    EDIParser.commonMain(args, "com.norsalor.edi.e850.EDI850Parser" );
  }

}
