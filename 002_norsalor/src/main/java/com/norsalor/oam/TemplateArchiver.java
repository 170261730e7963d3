/*
 * Keeps the revision history of XML templates, workflows and schedules. archiveTemplate writes the
 * last-modified user into the XML text and stores the result as a new revision through
 * AdminPersister. getRevisionHistoryForFile and retrieveFileByRevisionId read revisions back from
 * the database, and updateLatestRevisionHistoryForFile fills missing Preferences keys from the
 * newest stored revision. A zip at archiveLocation holds revisions in the form "path.revisionId":
 * getLatestRevisionHistoryForFile reads one entry into Preferences, and runTemplateArchiveZipToDB
 * copies every entry into the database, then renames the zip. archiveLocation is static and shared
 * by all instances.
 */
package com.norsalor.oam;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TemplateArchiver {

	protected TemplateArchiver() {
	}

	protected void setArchiveLocation(String location) {
		// A null or empty location is ignored, so the current shared location stays in effect.
		if ( location != null && location.length() > 0 )
			TemplateArchiver.archiveLocation = location;
	}

	protected boolean archiveTemplate( String path, String data, String lastModifiedUser,
			String revisionId, String groupIdStr, String comment ) {
		long groupId = 0;
		try {
		    // If groupIdStr is null or not a number, the exception is swallowed and groupId stays
		    // 0.
		    groupId = Long.parseLong( groupIdStr );
		} catch (Exception e) {
		}
		
		// If file is a Workflow or Schedule, figure out where we can place the user (if we can)
		boolean isWorkflowOrSchedule = (data.indexOf("<INFO") == -1) && (data.indexOf("<TEMPLATE_HEADER>") == -1);
		// Any text that contains neither "<INFO" nor "<TEMPLATE_HEADER>" is treated as a workflow
		// or schedule.
		if ( isWorkflowOrSchedule ) {
			String searchStr = "LAST_MODIFIED_USER=\"";
			String searchStrOld = "LAST_MODIFIED_USER";

			if ( data.indexOf( searchStr ) != -1) { // If element already exists, just update it.
				Log.debug(getClass(),"archiveTemplate() <!!!!!!!!! CASE 3new");
				// pre ends just after the opening quote and post starts at the closing quote, so
				// only the old value is replaced. For example, with user "ann",
				// LAST_MODIFIED_USER="bob" becomes LAST_MODIFIED_USER="ann".
				String pre = data.substring( 0, data.indexOf( searchStr ) + searchStr.length() );
				data = data.substring( data.indexOf( searchStr ) + searchStr.length() );
				String post = data.substring( data.indexOf( "\"" ) );
				data = pre + lastModifiedUser + post;
			} else if ( data.indexOf( searchStrOld ) != -1 ) {
				Log.debug(getClass(),"archiveTemplate() <!!!!!!!!! CASE 3");
				// This branch handles the attribute name when it is not followed directly by =".
				// pre ends at the name and post starts at the first quote after it, so whatever
				// lies between them is replaced by =" and the user.
				String pre = data.substring( 0, data.indexOf( searchStrOld ) + searchStrOld.length() );
				data = data.substring( data.indexOf( searchStrOld ) + searchStrOld.length() );
				String post = data.substring( data.indexOf( "\"" ) );
				data = pre + "=\"" + lastModifiedUser + post;
			} else { // Otherwise, add the element.
				// The schedule check decides which root element receives the new attribute.
				boolean isSchedule = data.indexOf( "<SCHEDULE" ) > -1;
				Log.debug(getClass(),"archiveTemplate() <!!!!!!!!! CASE 4");
				if (!isSchedule) {
					searchStr = "<WORKFLOW_DEFINITION";
				} else {
					searchStr = "<SCHEDULE_DEFINITION";
				}
				// The new attribute is inserted right after the element name, ahead of any
				// attributes the element already has.
				String pre = data.substring( 0, data.indexOf( searchStr ) + searchStr.length() );
				data = data.substring( data.indexOf( searchStr ) + searchStr.length() );
				String post = data;
				data = pre + " LAST_MODIFIED_USER=\"" + lastModifiedUser + "\" " + post;
			}
			
		} else {
			// Template files record the user on an INFO element rather than on the root element.
			String searchStr = "<INFO LAST_MODIFIED_USER=\"";

			// If element already exists, just update it.
			if ( data.indexOf( searchStr ) != -1 ) {
				Log.debug(getClass(),"archiveTemplate() <!!!!!!!!! CASE 1");
				String pre = data.substring( 0, data.indexOf( searchStr ) + searchStr.length() );
				data = data.substring( data.indexOf( searchStr ) + searchStr.length() );
				String post = data.substring( data.indexOf( "\"" ) );
				data = pre + lastModifiedUser + post;
	
			// Otherwise, add the element.
			} else {
				Log.debug(getClass(),"archiveTemplate() <!!!!!!!!! CASE 2");
				searchStr = "<TEMPLATE_HEADER>";
				// When no INFO element with the user exists, a self-closing one is inserted
				// directly after the opening TEMPLATE_HEADER tag.
				String pre = data.substring( 0, data.indexOf( searchStr ) + searchStr.length() );
				data = data.substring( data.indexOf( searchStr ) + searchStr.length() );
				String post = data;
				data = pre + "<INFO LAST_MODIFIED_USER=\"" + lastModifiedUser + "\" />" + post;
			}
		}

		try {
			Template newRev = new Template( path, data, lastModifiedUser, revisionId, "", groupId, comment );
			// A persistence failure is only logged; the edited text is not kept anywhere else.
			AdminPersister.getInstance().addRevisionHistory( newRev );
		} catch ( Exception e ) {
			Log.error( getClass(), " archiveTemplate() Unable to write to template archive.", e );
		}
		// The result is true whether or not the revision was stored.
		return true;
	}
	
	/**
	 * Only keys that still hold their defaults ("0" for REVISION_ID, "unknown" for USERNAME and
	 * DATE) are overwritten; values that are already set are left alone.
	 */
	public void updateLatestRevisionHistoryForFile( String path, Preferences pref ) {
		Template latestRevision = null;
		String revisionId = pref.get( "REVISION_ID", "0" );
		String userName = pref.get( "USERNAME", "unknown" );
		String revDate = pref.get( "DATE", "unknown" );

		// The database is read only when at least one preference still holds its default.
		// Otherwise latestRevision stays null, and the checks below never dereference it because none of
		// them match.
		if (revisionId.equals("0") || userName.equals("unknown") || revDate.equals("unknown")) {
			// Paths ending in .xml or .html keep their name. Any other path gets .xml added so it
			// matches the stored name.
			if ( !path.toLowerCase().endsWith( ".xml" ) && !path.toLowerCase().endsWith( ".html" ))
				path = path + ".xml";
			latestRevision  = AdminPersister.getInstance().getLatestRevisionHistory( path );
			if( latestRevision == null ) {
				Log.debug( getClass(), "************ updateLatestRevisionHistoryForFile - No revison hist found in db for " + path );
				return;
			}
		}
		if (revisionId.equals("0")) {
			pref.put( "REVISION_ID", latestRevision.getLocalRevisionId());
		}
		if (userName.equals("unknown")) {
			pref.put( "USERNAME", latestRevision.getLastModifiedUser());
		}
		if (revDate.equals("unknown")) {
			pref.put( "DATE", latestRevision.getLastModifiedDate());
		}
		Log.debug( getClass(), "************ updateLatestRevisionHistoryForFile = " + path );
	}

	/**
	 * The result is one record per stored revision, in the order the persister returns them.
	 */
	protected String getRevisionHistoryForFile( String path ) {
		
		StringBuffer retVal = new StringBuffer();

		// Only .xml is accepted as a suffix here, unlike the .html case in
		// updateLatestRevisionHistoryForFile.
		if ( !path.toLowerCase().endsWith( ".xml" ) )
			path = path + ".xml";

		// Load all stored revisions for this path from the database.
		ArrayList<Template> filesFound = AdminPersister.getInstance().getRevisionHistory( path );
		for (int i = 0; i < filesFound.size(); i++) {
		    Template template = filesFound.get( i );
			path = template.getPath();
			String lastModifiedUser = template.getLastModifiedUser();
			String revisionId = template.getRevisionId();
			String lastModifiedDate = template.getLastModifiedDate();
			String comment = template.getComment();
			
			retVal.append( lastModifiedUser + "\u001F" + lastModifiedDate + "\u001F" + revisionId + "\u001F" + comment + "\u001F");
			long grpSize = template.getRelatedGroup().size();
			// The count of related revisions is always written, even when it is 0, so a reader can
			// tell how many revision/path pairs follow.
			retVal.append("" + grpSize);

			if(grpSize > 0)
			{
				for (int j = 0; j < template.getRelatedGroup().size(); j++ ) {
					Template grpTemp = template.getRelatedGroup().get( j );
					retVal.append( "\u001F" + grpTemp.getRevisionId() + "\u001F" + grpTemp.getPath());
				}
			}
			retVal.append("\u001E");
		}

		return retVal.toString();
	}

	/**
	 * The keys are read from the zip archive rather than the database, and only the first matching
	 * entry is used.
	 */
	public void getLatestRevisionHistoryForFile( String path, Preferences pref ) {

		if ( !path.toLowerCase().endsWith( ".xml" ) ) {
			path = path + ".xml";
		}
		ZipInputStream in = null;
		try {
			File jarFile = new File( archiveLocation );
			in = new ZipInputStream( new FileInputStream( jarFile ) );
			ZipEntry entry = null;
			
			// Search through the archive for the first entry matching the path.
			Log.debug(getClass(), "Start-> Search for path: " + path);
			while ( ( entry = in.getNextEntry() ) != null ) {
				// The match is a prefix test against names of the form "path.revisionId". The
				// entry that comes first in the zip wins, which is not necessarily the highest
				// revision.
				if ( entry.getName().startsWith( path )) {
					// We found the file the user wants to get the latest revision history for. 
					Log.debug(getClass(), "entry found: " + entry );
					String thisName = entry.getName();
					// The revision id is the text after the last dot; for example,
					// "flows/a.xml.12" gives "12".
					String revisionId = thisName.substring( thisName.lastIndexOf( "." ) + 1 );
					Date date = new Date( entry.getTime() );

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[ 1024 ];
					int len;
					// On a ZipInputStream, read returns data only for the current entry and stops
					// at its end.
					while ( ( len = in.read( buf ) ) > 0 ) {
						out.write( buf, 0, len );
					}

					// Get the data out of the Zip Entry.
					String data = out.toString();

					// Search through the data looking for the lastModifedUser and parse it out.
					// TODO this needs to be combined and made a single Utility.
					String lastModifiedUser = "";
					String searchStr = "LAST_MODIFIED_USER=\"";
					try {
						if ( data.indexOf( searchStr ) != -1 ) {
							// The value is the text between the quote that follows the attribute
							// name and the next quote.
							lastModifiedUser = data.substring( data.indexOf( searchStr ) + searchStr.length() );
							lastModifiedUser = lastModifiedUser.substring( 0, lastModifiedUser.indexOf( "\"" ) );
						} else  {
							searchStr = "LAST_MODIFIED_USER";
							String tempData = data.toString();
							if ( tempData.indexOf( searchStr ) != -1 ) {
								// In the fallback, the value runs from the end of the name up to
								// the first quote. A missing quote throws, which the catch below
								// logs, and lastModifiedUser keeps its last value.
								lastModifiedUser = tempData.substring( tempData.indexOf( searchStr ) + searchStr.length() );
								lastModifiedUser = lastModifiedUser.substring( 0, lastModifiedUser.indexOf( "\"" ) );
							}
						}
					} catch ( Exception ex ) {
						Log.debug( getClass(), " Error in getRevisionHistoryForFile(" + path + ") ", ex );
					}
					// Nothing is written to the Preferences if no entry matches or the zip cannot
					// be read.
					pref.put("USERNAME", lastModifiedUser);
					pref.put("DATE", dateFormat.format( date ));
					pref.put("REVISION_ID", revisionId);
					return;
				}
			}
			Log.debug(getClass(), "End");

		} catch ( IOException e ) {
			// I/O errors, including a missing zip file, are only printed.
			e.printStackTrace();
		} finally {
			try { if ( in != null ) in.close(); } catch ( IOException ex ) { }
		}
	}

	public void runTemplateArchiveZipToDB() {

		ZipInputStream in = null;
		try {
			File jarFile = new File( archiveLocation );
			// When the zip is absent, for example after an earlier migration renamed it, the
			// method does nothing.
			if(jarFile.exists()) {
				in = new ZipInputStream( new FileInputStream( jarFile ) );
				ZipEntry entry = null;
				while ( ( entry = in.getNextEntry() ) != null) {
					Log.debug(getClass(), "entry found: " + entry );
					String thisName = entry.getName();
					String revisionId = thisName.substring( thisName.lastIndexOf( "." ) + 1 );
					// The entry name is split at its last dot; for example, "flows/a.xml.12" gives
					// the path "flows/a.xml" and the revision "12".
					String path = thisName.substring( 0, thisName.lastIndexOf( "." ) );
					Timestamp date = new Timestamp( entry.getTime() );

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[ 1024 ];
					int len;
					while ( ( len = in.read( buf ) ) > 0 ) {
						out.write( buf, 0, len );
					}

					// Get the data out of the Zip Entry.
					String data = out.toString();

					// Search through the data looking for the lastModifedUser and parse it out.
					// TODO this needs to be combined and made a single Utility.
					String lastModifiedUser = "";
					String searchStr = "LAST_MODIFIED_USER=\"";
					try {
						if ( data.indexOf( searchStr ) != -1 ) {
							lastModifiedUser = data.substring( data.indexOf( searchStr ) + searchStr.length() );
							lastModifiedUser = lastModifiedUser.substring( 0, lastModifiedUser.indexOf( "\"" ) );
						} else  {
							searchStr = "LAST_MODIFIED_USER";
							String tempData = data.toString();
							if ( tempData.indexOf( searchStr ) != -1 ) {
								lastModifiedUser = tempData.substring( tempData.indexOf( searchStr ) + searchStr.length() );
								lastModifiedUser = lastModifiedUser.substring( 0, lastModifiedUser.indexOf( "\"" ) );
							}
						}
					} catch ( Exception ex ) {
						Log.debug( getClass(), " Error in getRevisionHistoryForFile(" + thisName + ") ", ex );
					}

					// Create the template and persist it to the database
					Template template = new Template( path, data, lastModifiedUser, revisionId, 0L, date );
					AdminPersister.getInstance().addRevisionHistory( template );

				}
				// The stream is closed before the move so the archive file is no longer held open
				// when it is renamed.
				if ( in != null ) 
					in.close();
				
				Path source = Paths.get( archiveLocation );
				Path target = Paths.get( archiveLocation + ".migrated" );
				// Renaming the archive to ".migrated" keeps a later call from importing the same
				// entries again.
				Files.move( source, target );
			}
			Log.debug(getClass(), "End");
		} catch ( IOException e ) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * The path is used exactly as given, with no .xml added. If no revision matches, the result is
	 * an empty string.
	 */
	protected String retrieveFileByRevisionId( String path, String revId ) {
		StringBuffer retVal = new StringBuffer();

		Template template = AdminPersister.getInstance().getTemplateByRevisionId( path, revId );

		// Check if we got nothing from the database.
		if ( template == null ) {
			return "";
		}

		return template.getData();
	}

	static BridgeGateController bc = BridgeGateController.getInstance();
	/**
	 * The location is read from the controller once, when the class loads, and setArchiveLocation
	 * replaces it for all instances.
	 */
	static String archiveLocation = bc.templateArchiveZipLocation;
	/**
	 * The pattern gives a two-digit year and a 12-hour clock with an AM/PM marker, and it is used
	 * for the DATE preference.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat( "MM/dd/yy hh:mma" );
}
