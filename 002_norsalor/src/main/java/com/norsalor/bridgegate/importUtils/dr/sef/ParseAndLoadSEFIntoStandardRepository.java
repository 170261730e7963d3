/*
 * Loads an X12 SEF file into an HSQLDB repository for one release, then compares each transaction
 * set's segment order in the SEF with what the repository returns and prints the differences. main
 * resolves the repository path for "edi_<release>" and calls load to rebuild the tables. Only
 * after that does it ask DocRepFactory for the release's accessor. load first turns the note and
 * code sections into SQL text, then runs the bundled DDL script, that text and positional inserts
 * of the parsed definitions. The static releaseUID is read by load and the three parse methods, so
 * main must set it before load runs.
 */
package com.norsalor.bridgegate.importUtils.dr.sef;

import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessage;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessageSegment;
import com.norsalor.bridgegate.importUtils.dr.edi.IEDIDocRepAccessor;

import com.norsalor.bridgegate.importUtils.dr.edi.EDIRelease;
import com.norsalor.bridgegate.importUtils.dr.edi.EDISegmentDataElement;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIStandard;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ParseAndLoadSEFIntoStandardRepository
{
	
	/**
	 * Release key from the second argument, such as 7010; most inserted rows carry it in their
	 * RELEASE_UID column.
	 */
	private static String releaseUID;
	private static int uid = 0;
	
	public static void main(String[] args) 
	throws Exception
	{
		// Both a file path and a release are required; with fewer arguments the tool exits with
		// status -1.
		if( args.length < 2 )
		{
			System.out.println("Arguments Usage: ");
			System.out.println("1. path to the sef file");
			System.out.println("2. edi version release ie 7010");
			System.exit(-1);
		}
		
		try
		{
			String filePath = args[0];
			releaseUID = args[1];

	  	String repoName = "edi_" + releaseUID;
	  	Map<String, String> repos = DocRepFactory.loadDrRepositories();
	  	String repoDNS = repos.get(repoName);
	  	if( repoDNS == null )
	  	{
	  		// a new release gets its repository file beside the others: <data_formats>/X12/edi_x12_<release>
	  		String base = DocRepFactory.getValidDocRepPath();
	  		// Falls back to conf/data_formats under the working directory when getValidDocRepPath
	  		// returns null.
	  		repoDNS = (base != null ? base : System.getProperty("user.dir") + File.separator + "conf" + File.separator + "data_formats")
	  				+ File.separator + "X12" + File.separator + "edi_x12_" + releaseUID;
	  		repos.put(repoName, repoDNS);
	  	}
	  	// load runs first, so the tables at repoDNS already hold this file's definitions when the
	  	// accessor is requested.
	  	load(filePath, repoDNS);
	  	IDocRepFactory df = DocRepFactory.getEdiFactory();
	  	IEDIDocRepAccessor repository = (IEDIDocRepAccessor)df.getDocRepository(releaseUID);
	  	
			List<EDIMessage> sefmsg = SEFDocRepAccessor.loadSEFSets(filePath);
			
			for( int i = 0, size = sefmsg.size(); i < size; i++ )
			{
				EDIMessage sefEDIMsg = sefmsg.get(i);
				String tid = sefEDIMsg.getTrxSetID();
				List<EDIMessageSegment> repo_segs = repository.getMessageSegments(tid);
				System.out.print("Checking EDI Message " + tid);
				// A null segment list means the repository has no set with this ID.
				if( repo_segs == null )
				{
					System.out.println(" - Misssing EDI Message XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
				}
				else
				{
					System.out.print(" - Checking Segments ");
					boolean found = false;
					SEFDocRepAccessor sefRep = new SEFDocRepAccessor(filePath, tid);
					List<EDIMessageSegment> sef_segs = sefRep.getMessageSegments(tid);
					int k = 0;
					// Walks the SEF segments against the repository in step. For repository ST,
					// BEG, N1 and SEF ST, REF, BEG, N1: ST matches (k=1), REF against BEG prints
					// NEW REF, the lookahead finds BEG (k=2), then N1 matches. If none of the
					// three SEF segments tried matches, the repository segment is still passed
					// over because k has already moved.
					for( int j = 0; j < sef_segs.size(); j++ )
					{
						EDIMessageSegment sefSeg = sef_segs.get(j);
						// This compares against k, the index the repository list is walked with.
						// Extra SEF segments may advance j past k, so j is not used here.
						if( repo_segs.size() <= k )
						{
							// Once the repository list is used up, each remaining SEF segment is
							// reported as missing.
							System.out.print(" MISSING " + sefSeg.getSegmentID());
						}
						else
						{
							EDIMessageSegment repoSeg = repo_segs.get(k++);
							
							if( !sefSeg.getSegmentID().equals(repoSeg.getSegmentID()) )
							{
								System.out.print(" NEW " + sefSeg.getSegmentID());
								// Looks ahead at most two more SEF segments for a match to the
								// same repository segment. The lookahead stops at the end of the
								// list of SEF segments.
								if( ++j >= sef_segs.size() ) break; // check next seg
								sefSeg = sef_segs.get(j);
								if( !sefSeg.getSegmentID().equals(repoSeg.getSegmentID()) )
								{
									System.out.print(" NEW " + sefSeg.getSegmentID());
									if( ++j >= sef_segs.size() ) break;
									sefSeg = sef_segs.get(j);
									if( !sefSeg.getSegmentID().equals(repoSeg.getSegmentID()) )
									{
										System.out.print(" NEW " + sefSeg.getSegmentID());
									}
								}
							}
						}
					}
					System.out.println(""); // newline
				}
			}
		}
		catch( Exception e )
		{
			// Any failure, including one inside load, is printed, and main then returns without a
			// non-zero exit status.
			e.printStackTrace();
		}
	}

	/**
	 * Creates the repository tables in the HSQLDB file dsn anew and fills them from the SEF file:
	 * the standard, release, sets, segments, elements and composites from its definitions, the
	 * segment and composite rules and the code lists from its .SEGNOTES, .COMNOTES and .ELMCODES
	 * sections (a key line, then a text line).
	 */
	static void load( String filePath, String dsn ) throws Exception
	{
		// Collects the generated INSERT statements, each ending in ";\r\n", which is also the
		// separator used to split them later.
		StringWriter notes = new StringWriter();
		try( BufferedReader reader = Files.newBufferedReader(Paths.get(filePath), StandardCharsets.ISO_8859_1);
				BufferedWriter writer = new BufferedWriter(notes) )
		{
			String section = "", line;
			// The mark before each read lets reset rewind to the start of a content line, so the
			// parse method reads it again as the key line followed by its text line. A line longer
			// than the 8192-character mark limit can make reset fail.
			for( reader.mark(8192); ( line = reader.readLine() ) != null; reader.mark(8192) )
			{
				// Section headers start with a dot and are upper-cased before matching; content
				// lines outside the three note and code sections are ignored.
				if( line.startsWith(".") ) section = line.trim().toUpperCase();
				else if( line.trim().isEmpty() ) continue;
				else if( section.equals(".SEGNOTES") ) { reader.reset(); parseSegNote(reader, writer); }
				else if( section.equals(".COMNOTES") ) { reader.reset(); parseComNote(reader, writer); }
				else if( section.equals(".ELMCODES") ) { reader.reset(); parseEleCode(reader, writer); }
			}
		}
		// A second accessor with no set ID supplies the parsed SEF definitions and the segment and
		// composite element lists.
		SEFDocRepAccessor sef = new SEFDocRepAccessor(filePath, null);
		SEF file = sef.getSef();
		// One-element arrays act as out-parameters that getStandardAndRelease fills.
		EDIStandard[] std = new EDIStandard[1];
		EDIRelease[] rel = new EDIRelease[1];
		sef.getStandardAndRelease(releaseUID, std, rel);
		try( Connection conn = DriverManager.getConnection("jdbc:hsqldb:" + dsn, "sa", "");
				Statement stmt = conn.createStatement() )
		{
			String ddl = new String(ParseAndLoadSEFIntoStandardRepository.class.getResourceAsStream("edi_repository.sql").readAllBytes(), StandardCharsets.UTF_8);
			// Comment lines are blanked before the split on semicolons, so a semicolon inside a
			// comment cannot cut a statement. The note statements are appended so they run after
			// the tables exist.
			List<String> script = new ArrayList<>(Arrays.asList(ddl.replaceAll("(?m)^--.*$", "").split(";\\s*")));
			script.addAll(Arrays.asList(notes.toString().split(";\r\n")));
			for( String sql : script )
			{
				// Empty fragments, such as the text after the last semicolon, are skipped.
				if( !sql.trim().isEmpty() ) stmt.execute(sql);
			}
			// Values are bound by position, so each call must list every column of its table in
			// table order.
			insert(conn, "STANDARD", std[0].getStandardID(), std[0].getResponsibleAgencyCode(), std[0].getDescription());
			insert(conn, "RELEASE", releaseUID, rel[0].getReleaseVersion(), std[0].getStandardID());
			for( EDIMessage msg : SEFDocRepAccessor.loadSEFSets(filePath) )
			{
				insert(conn, "MESSAGE", msg.getTrxSetID(), releaseUID, msg.getName(), null, rel[0].getReleaseVersion());
				for( EDIMessageSegment seg : sef.getMessageSegments(msg.getTrxSetID()) )
				{
					insert(conn, "MESSAGE_SEGMENT", msg.getTrxSetID(), releaseUID, seg.getArea(), seg.getPosNo(), seg.getSegmentID(),
							seg.getRequirement(), seg.getMaxUse(), seg.getLoopLevel(), seg.getStartsLoopID());
				}
			}
			for( String segID : file.getDefinitions(".SEGS").keySet() )
			{
				insert(conn, "SEGMENT", segID, releaseUID, file.getDefinitions(".TEXT,SEGS").get(segID));
				for( EDISegmentDataElement el : sef.getSegmentElements(segID) )
				{
					insert(conn, "SEGMENT_DATA_ELEMENT", segID, releaseUID, el.getRefNo(), el.getDataElementID(), el.getRequirement(), el.getMaxRepetition());
				}
			}
			for( String comID : file.getDefinitions(".COMS").keySet() )
			{
				// Composites also go into DATA_ELEMENT, with null and two zeros filling the
				// columns that an element's parts fill below.
				insert(conn, "DATA_ELEMENT", comID, releaseUID, file.getDefinitions(".TEXT,COMS").get(comID), null, 0, 0);
				for( EDISegmentDataElement el : sef.getCompositeElements(comID) )
				{
					insert(conn, "COMPOSITE_ELEMENT_DETL", comID, releaseUID, el.getRefNo(), el.getDataElementID(), el.getRequirement());
				}
			}
			for( Map.Entry<String, String> elm : file.getDefinitions(".ELMS").entrySet() )
			{
				// Each .ELMS value needs at least three comma-separated parts: a value like X,1,30
				// stores "X", 1 and 30L. Fewer parts or a non-numeric number throws and ends the
				// load.
				String[] t = elm.getValue().split(",");
				insert(conn, "DATA_ELEMENT", elm.getKey(), releaseUID, file.getDefinitions(".TEXT,ELMS").get(elm.getKey()), t[0],
						Integer.parseInt(t[1].trim()), Long.parseLong(t[2].trim()));
			}
			// HSQLDB's CHECKPOINT writes the database state to its files before the connection
			// closes.
			stmt.execute("CHECKPOINT");
		}
	}

	/**
	 * The placeholder count follows the values, so three values give VALUES(?,?,?). The table name
	 * is concatenated into the SQL, and at least one value is required because repeat rejects a
	 * negative count.
	 */
	private static void insert( Connection conn, String table, Object... values ) throws Exception
	{
		try( PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " VALUES(?" + ",?".repeat(values.length - 1) + ")") )
		{
			for( int i = 0; i < values.length; i++ ) ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	/**
	 * Consumes a key line and its text line even when the note is skipped, so the caller's loop
	 * resumes after the pair. Only notes whose third key field is N are kept; with key N1,1,N the
	 * segment ID is N1. Single quotes in the text are doubled for the SQL literal, and a missing
	 * text line is stored as the text null.
	 */
	private static void parseSegNote( BufferedReader reader, BufferedWriter writer ) throws IOException
	{
		String[] keyLine = reader.readLine().split(",");
		String segmentID = keyLine[0];
		String noteType = keyLine[2];
		String noteText = reader.readLine();
		if( !noteType.equals("N") ) return;
		if( noteText != null ) noteText = noteText.replace("'", "''");
		String sql = "INSERT INTO SEGMENT_RULE(SEGMENT_ID, RELEASE_UID, RULE_TEXT) "
						   + "VALUES('" + segmentID + "', '" + releaseUID + "', '" + noteText + "');\r\n";
		writer.write(sql);
	}
	  
  /**
   * Turns one code entry into an INSERT: the key fields are element number, optional partition
   * number and code value, and the next line is the description. The PARTITION_NUMBER column and
   * its unquoted value appear only when the second key field is non-blank, so the key 100,,A1
   * leaves the column out. Every statement uses the current value of uid as its key.
   */
  private static void parseEleCode( BufferedReader reader, BufferedWriter writer ) throws IOException
  {
  	String[] keyLine = reader.readLine().split(",");
  	String dataElemNum = keyLine[0];
  	String partNum = keyLine[1];
  	if( partNum.trim().equals("") ) partNum = null;
  	String codeValue = keyLine[2].replace("'", "''");
  	String description = reader.readLine().replace("'", "''");
    String sql = "INSERT INTO DATA_ELEMENT_CODE(DATA_ELEMENT_CODE_UID, DATA_ELEMENT_ID, RELEASE_UID, "
    				   + (partNum==null?"":"PARTITION_NUMBER, ")
						   + "VALUE, DESCRIPTION) VALUES('" + uid + "', '" 
						   + dataElemNum + "', '" + releaseUID + "'" 
  						 + (partNum==null?"":", " + partNum) + ", '" 
						   + codeValue + "', '" + description + "');\r\n";
    writer.write(sql);
  }
  
	
	/**
	 * Works like parseSegNote but writes COMPOSITE_RULE rows keyed by composite ID.
	 */
	private static void parseComNote( BufferedReader reader, BufferedWriter writer ) throws IOException
	{
		String[] keyLine = reader.readLine().split(",");
		String compositeID = keyLine[0];
		String noteType = keyLine[2];
		String noteText = reader.readLine();
		if( !noteType.equals("N") ) return;
		if( noteText != null ) noteText = noteText.replace("'", "''");
		String sql = "INSERT INTO COMPOSITE_RULE(COMPOSITE_ID, RELEASE_UID, RULE_TEXT) "
						   + "VALUES('" + compositeID + "', '" + releaseUID + "', '" + noteText + "');\r\n";
		writer.write(sql);
	}
}
