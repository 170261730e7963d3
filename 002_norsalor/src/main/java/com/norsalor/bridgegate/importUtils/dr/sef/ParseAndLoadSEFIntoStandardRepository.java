package com.norsalor.bridgegate.importUtils.dr.sef;

import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessage;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessageSegment;
import com.norsalor.bridgegate.importUtils.dr.edi.IEDIDocRepAccessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Compares each transaction set in a SEF file with the segments stored in the repository for the
 * given release, and prints the differences.
 */
public class ParseAndLoadSEFIntoStandardRepository
{
	
	/**
	 * Set from the second argument in main and inserted into every generated SQL statement by the
	 * parse helpers.
	 */
	private static String releaseUID;
	/**
	 * Never incremented here, so every DATA_ELEMENT_CODE row gets the same UID value.
	 */
	private static int uid = 0;
	
	public static void main(String[] args) 
	throws Exception
	{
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

	  	// repoName and repoDNS are computed, but the repository is looked up by the release alone.
	  	String repoName = "edi_" + releaseUID;
	  	Map<String, String> repos = DocRepFactory.loadDrRepositories();
	  	String repoDNS = repos.get(repoName);
	  	IDocRepFactory df = DocRepFactory.getEdiFactory();
	  	IEDIDocRepAccessor repository = (IEDIDocRepAccessor)df.getDocRepository(releaseUID);
	  	
			List<EDIMessage> sefmsg = SEFDocRepAccessor.loadSEFSets(filePath);
			
			for( int i = 0, size = sefmsg.size(); i < size; i++ )
			{
				EDIMessage sefEDIMsg = sefmsg.get(i);
				String tid = sefEDIMsg.getTrxSetID();
				List<EDIMessageSegment> repo_segs = repository.getMessageSegments(tid);
				System.out.print("Checking EDI Message " + tid);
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
					for( int j = 0; j < sef_segs.size(); j++ )
					{
						EDIMessageSegment sefSeg = sef_segs.get(j);
						// This compares against j, while the repository list is walked with k.
						// Once extra SEF segments have advanced j past k, the two indexes differ.
						if( repo_segs.size() <= j )
						{
							System.out.print(" MISSING " + sefSeg.getSegmentID());
						}
						else
						{
							// k advances only when a repository segment is consumed, so it trails
							// j by the number of SEF segments reported as NEW.
							EDIMessageSegment repoSeg = repo_segs.get(k++);
							
							if( !sefSeg.getSegmentID().equals(repoSeg.getSegmentID()) )
							{
								System.out.print(" NEW " + sefSeg.getSegmentID());
								// Looks ahead at most two more SEF segments for a match to the
								// same repository segment. The lookahead reads sef_segs without a
								// bounds check, so a mismatch near the end of the list throws and
								// stops the whole run.
								j++; // check next seg
								sefSeg = sef_segs.get(j);
								if( !sefSeg.getSegmentID().equals(repoSeg.getSegmentID()) )
								{
									System.out.print(" NEW " + sefSeg.getSegmentID());
									j++;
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
			e.printStackTrace();
		}
	}

	
	private static void parseSegNote( BufferedReader reader, BufferedWriter writer ) throws IOException
	{
		// Expects a comma-separated key line with the segment ID at index 0 and the note type at
		// index 2. Fewer fields throw ArrayIndexOutOfBoundsException.
		String[] keyLine = reader.readLine().split(",");
		String segmentID = keyLine[0];
		String noteType = keyLine[2];
		if( !noteType.equals("N") ) return;
		String noteText = reader.readLine();
		// Single quotes are doubled for SQL string literals, so O'X becomes O''X. A missing text
		// line is written as the literal 'null'.
		if( noteText != null ) noteText = noteText.replace("'", "''");
		String sql = "INSERT INTO SEGMENT_RULE(SEGMENT_ID, RELEASE_UID, RULE_TEXT) "
						   + "VALUES('" + segmentID + "', '" + releaseUID + "', '" + noteText + "');\r\n";
		writer.write(sql);
	}
	  
  private static void parseEleCode( BufferedReader reader, BufferedWriter writer ) throws IOException
  {
  	String[] keyLine = reader.readLine().split(",");
  	String dataElemNum = keyLine[0];
  	String partNum = keyLine[1];
  	// A blank partition number leaves both the column and the value out, so the column list and
  	// VALUES list stay the same length.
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
	 * Same layout as parseSegNote, but writes COMPOSITE_RULE rows. Only type "N" notes produce
	 * output.
	 */
	private static void parseComNote( BufferedReader reader, BufferedWriter writer ) throws IOException
	{
		String[] keyLine = reader.readLine().split(",");
		String compositeID = keyLine[0];
		String noteType = keyLine[2];
		if( !noteType.equals("N") ) return;
		String noteText = reader.readLine();
		if( noteText != null ) noteText = noteText.replace("'", "''");
		String sql = "INSERT INTO COMPOSITE_RULE(COMPOSITE_ID, RELEASE_UID, RULE_TEXT) "
						   + "VALUES('" + compositeID + "', '" + releaseUID + "', '" + noteText + "');\r\n";
		writer.write(sql);
	}
}
