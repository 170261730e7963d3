/*
 * Keeps the cloud-share bookkeeping in four tables through pooled JDBC connections: file records
 * in bg_cloud_file, per-file activity in bg_cloud_history, share links in bg_cloud_share_link and
 * portal branding in bg_cloud_branding. Callers reach it through the lazily created singleton from
 * getInstance. Activity logging (logFileActivity, logCloudHistory, logRTPActivity, deleteFile)
 * first resolves a file ID, creating a row through addCloudFileIfNonExistent when none is active,
 * and then appends a history row with insertHistory. Deletion is soft: the file row's status
 * becomes FILE_DELETE, and the lookups that ask for active rows skip it. Share links that were
 * downloaded before the start of yesterday and flagged for deletion are found in one query, and
 * expiredLinksFilesCleanup then removes their files, their link rows, or both.
 */
package com.norsalor.bridgegate.db;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.cloud.Branding;
import com.norsalor.bridgegate.cloud.CloudFile;
import com.norsalor.bridgegate.cloud.CloudFileHistory;
import com.norsalor.bridgegate.cloud.CloudFileLink;
import com.norsalor.bridgegate.cloud.CloudHistoryItem;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.db.managed.ManagedDataType;
import com.norsalor.bridgegate.db.managed.ManagedResultSet;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.db.managed.ManagedValue;
import com.norsalor.bridgegate.db.managed.values.IntValue;
import com.norsalor.bridgegate.db.managed.values.ManagedValueFactory;
import com.norsalor.bridgegate.security.AES;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Singleton persister whose query helpers closeDBObjects and quote are inherited, not declared
 * here; most methods take one pooled connection per call and release it before returning.
 */
public class CloudPersister extends DBUtils
{
	private static final long serialVersionUID = 1L;
	/**
	 * Action codes written to bg_cloud_history.ACTION; FILE_DELETE is also the status value that
	 * marks a bg_cloud_file row as soft-deleted.
	 */
	public static final String FILE_UPLOAD = "FILE_UPLOAD";
	public static final String FILE_DOWNLOAD = "FILE_DOWNLOAD";
	public static final String FILE_RENAME = "FILE_RENAME";
	public static final String FILE_DELETE = "FILE_DELETE";
	public static final String FILE_REPLACE = "FILE_REPLACE";
	public static final String SEND_LINK = "SEND_LINK";
	public static final String REALTIME_PROCESS = "REALTIME_PROCESS";
	public static final String DELETE_LINK = "DELETE_LINK";
	
	/**
	 * Static formatters that addDate uses to render literal date bounds into activity queries; the
	 * date-only form is combined with a fixed time suffix.
	 */
	private static final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

	BridgeGateController bg = BridgeGateController.getInstance();

	/**
	 * Holds the single instance, created on the first getInstance call and reused afterwards.
	 */
	private static CloudPersister cloudHistoryPersister = null;

	private CloudPersister() 
	{
		// Nothing to do
	}
	public static CloudPersister getInstance()
	{
		// The instance is built on first use only, so every later call returns the same object
		// that the static cleanup helpers also reach.
		if (cloudHistoryPersister == null) 
		{	try
			{
				cloudHistoryPersister = new CloudPersister();
			}
			catch(Exception e){
				Log.error(CloudPersister.class, " getInstance() Exception:" + e.getMessage());
		}
		}
		return cloudHistoryPersister;
	}
		
	/**
	 * Returns the ID of the newest active file row with this exact filename and normalised
	 * directory, and inserts a new row when none exists. Matching ignores userName and account;
	 * both only fill the result or the new row. Insert failures surface as BridgeGateException
	 * from insertCloudFile.
	 */
	public String addCloudFileIfNonExistent(String filePath,String fileName,String account, String userName)
	{
		String fileID = null;
		String normalizedPath = FileUtil.makePathConsistant(filePath);
		// Check if file exists
		CloudFile cf = getCloudFileByInfo(userName,fileName,normalizedPath,null, true);
		
		// A null result or a blank ID both count as not found and lead to an insert.
		if(cf != null && !Strings.isNullOrEmpty(cf.getFileID()))
		{
			fileID = cf.getFileID();
		}
		
		if(Strings.isNullOrEmpty(fileID))
		{
			// The size is read from the path as given, while the stored DIRECTORY is the
			// normalised form of that same path.
			fileID = insertCloudFile(fileName,normalizedPath, CloudFilePersister.getFileSize(filePath,fileName),account,userName);
		}
					
		return fileID;
	}
	
	/***
	 * 
	 * @param hist - CloudFileHistory object
	 * @param userName - Used to resolve the user root folder
	 * @return FileID
	 */
	public String logFileActivity(CloudFileHistory hist, String userName)
	{
		// The caller must supply a history list with at least one entry, since get(0) below throws
		// on an empty list and the exception is not caught here.
		String path = null;

		// A directory that already carries the user root is used as is; otherwise the user's root
		// is joined with the relative directory so that lookups match the stored full path.
		if(hist.isDirectoryIncludesUserRoot())
		{
			path = hist.getDirectory();
		}
		else
		{
			path = CloudFilePersister.getUserRootIncludingCurrentDirectory(CloudFilePersister.getUserRoot(userName), hist.getDirectory());
		}

		// Only the first history item is used
		CloudHistoryItem itm = hist.getCloudHistoryList().get(0);

		// A null first item writes nothing and returns whatever file ID hist already held.
		if(itm!=null) 
		{	
			// An upload always ends on a fresh file row whenever an active one already exists, so
			// every upload version gets its own ID and history.
			if(FILE_UPLOAD.equals(itm.getAction()))
			{
				// If file already exists, mark it deleted
				CloudFile cf = getCloudFileByInfo(userName,hist.getFilename(),path,null, true);
				
				if(cf != null && !Strings.isNullOrEmpty(cf.getFileID()))
				{
					// find history for file to determine if realtime
					CloudFileHistory existingFilesCh = new CloudFileHistory();
					existingFilesCh.setFileID(cf.getFileID());
					fillinHistoryItems(existingFilesCh);

					// A FILE_REPLACE entry is logged against the old row only when that row's
					// history has no REALTIME_PROCESS entry.
					if(!existingFilesCh.hasActionOfType(CloudPersister.REALTIME_PROCESS))
					{
						insertHistory(hist.getAccount(), itm.getSourceUser(), cf.getFileID(), itm.getActionUser(), CloudPersister.FILE_REPLACE, itm.getIpaddress(), itm.getProtocal(), "File Replaced", null);
					}
					
					// Mark it deleted
					updateFileStatus(cf.getFileID(),FILE_DELETE);
				}

				// Create new file record, set file id
				hist.setFileID(addCloudFileIfNonExistent(path,hist.getFilename(),hist.getAccount(),hist.getUser()));
			}
			else
			{
				// For non-upload actions a file ID already set on hist is trusted as is, with no
				// lookup and no status change.
				if(hist.getFileID() == null)
				{
					// Look up the file by its old name and store the new name
					if(FILE_RENAME.equals(itm.getAction()))
					{
						// The row is found or created under the old name and then renamed in
						// place, so the file keeps the same ID across the rename.
						hist.setFileID(addCloudFileIfNonExistent(path,hist.getRenameFrom(),hist.getAccount(),hist.getUser()));
						
						updateFileName(hist.getFileID(), hist.getFilename());
					}
					else
					{
						if(FILE_DELETE.equals(itm.getAction()))
						{
							// A record is made to exist before the delete so the FILE_DELETE
							// history row has an ID to point at.
							hist.setFileID(addCloudFileIfNonExistent(path,hist.getFilename(),hist.getAccount(),hist.getUser()));

							// Mark it deleted
							updateFileStatus(hist.getFileID(),FILE_DELETE);
						}
						else
						{
							hist.setFileID(addCloudFileIfNonExistent(path,hist.getFilename(),hist.getAccount(),hist.getUser()));
						}
					}	
				}
			}
			
			// Every action, uploads included, ends in one history row carrying the item's own
			// action, description and transaction ID against the resolved file ID.
			insertHistory(hist.getAccount(), itm.getSourceUser(), hist.getFileID(), itm.getActionUser(), itm.getAction(), itm.getIpaddress(), itm.getProtocal(), itm.getDescription(), itm.getTransactionId());
		}
		
		return hist.getFileID();
	}
	
	/***
	 * This Method will strip all folder path from fullpath including userRoot
	 * Strip the path back to the FTP userRoot
	 * @param path
	 * @return path from userRootDir
	 * Example Path  /home/bridgegate/testing/real/ userRootDir = /home/bridgegate/testing/ return real/
	 */
	public static String getRootStrippedFTPPath(String path, String userRootDir)
	{
		// Returns the part of path after the first occurrence of the root plus a trailing slash,
		// or the whole normalised path when the root does not occur. For path "/srv/ftp/alice/in"
		// and root "/srv/ftp", assuming normalisation leaves both unchanged, the root becomes
		// "/srv/ftp/" and the result is "alice/in". A null path gives an empty string. A null root
		// becomes "/", so "/a/b" yields "a/b". Any exception is logged at debug level and the
		// value computed so far is returned.
		String rootStrippedPath = path!=null ? FileUtil.makePathConsistant(path) : "";
		try
		{
			if(path!=null)
			{
				// Strip the path back to the userRoot
				String userRootPath = userRootDir!=null ? FileUtil.makePathConsistant(userRootDir) : "";
				
				if(!userRootPath.endsWith("/"))
					userRootPath += "/";
				
				if(rootStrippedPath.contains(userRootPath))
				{
					// indexOf locates the first match, so any text before the root is dropped
					// together with it.
					rootStrippedPath = rootStrippedPath.substring(rootStrippedPath.indexOf(userRootPath)+userRootPath.length());
				}
			}
		}
		catch(Exception ex)
		{
			Log.debug(CloudPersister.class, "getRootStrippedFTPPath() error:" + ex.getMessage(),ex);
		}
		
		return rootStrippedPath;
	}
	
	/**
	 * Records that a workflow processed a file: it finds the file's active row, rewrites the first
	 * history item as a REALTIME_PROCESS entry, soft-deletes the row and appends one history row
	 * tagged with transID. A null hist returns at once, and nothing is written when no file ID can
	 * be resolved.
	 */
	public void logRTPActivity(CloudFileHistory hist, String keyName, String transID)
	{
		if(hist==null)
		{
			return;
		}
		
		// Only the first history item is used
		CloudHistoryItem itm = hist.getCloudHistoryList().get(0);
		
		if(hist.getFileID()==null)
		{
			// Without a known ID, the file is searched by its directory relative to the FTP user
			// root and its filename, among active rows only.
			String rootStripedPath = getRootStrippedFTPPath(hist.getDirectory(),BridgeGateController.getInstance().ftpUserRoot);
			
			// Any '*' in the filename acts as a wildcard in this lookup, and the newest match
			// wins.
			CloudFile cf = getCloudFileByFilename(rootStripedPath,hist.getFilename(),true);
			
			if(cf!=null)
			{
				hist.setFileID(cf.getFileID());
			}
		}
		
		if(itm!=null && hist.getFileID()!=null)
		{		
			// The caller's item is changed in place, so the description, IP address and action
			// seen by the caller afterwards are the ones written here.
			itm.setDescription("File processed by Workflow " + keyName);
			itm.setIpaddress(BridgeGateController.getInstance().getProxyServerLoadStats().getIpAddress());
			itm.setAction(CloudPersister.REALTIME_PROCESS);

			// Mark it deleted
			getInstance().updateFileStatus(hist.getFileID(),CloudPersister.FILE_DELETE);
			
			insertHistory(hist.getAccount(), itm.getSourceUser(), hist.getFileID(), itm.getActionUser(), itm.getAction(), itm.getIpaddress(), itm.getProtocal(), itm.getDescription(), transID);
		}

	}

	// CRUD ACTIONS
	private String insertCloudFile(final String filename, final String directory, final long size, final String accountId, final String userId)
	{
		try {
			return DBPool.with(new ManagedConnection<String>() {
				@Override
				public String process(Connection conn) throws SQLException {
					new ManagedStatement(
							"INSERT INTO bg_cloud_file (FILENAME, DIRECTORY, SIZE, ACCOUNT, SOURCE_USER, BG_TIMESTAMP) VALUES (?, ?, ?, ?,?, ?)",
							ImmutableList.of(
									ManagedValueFactory.stringVal(filename),
									ManagedValueFactory.stringVal(FileUtil.makePathConsistant(directory)),
									ManagedValueFactory.longVal(size),
									ManagedValueFactory.stringVal(accountId),
									ManagedValueFactory.stringVal(userId),
									ManagedValueFactory.timestampVal(System.currentTimeMillis())
							)).executeUpdate(conn);

					return new ManagedStatement("SELECT last_insert_id() as ID")
							.executeQuery(conn, new ManagedResultSet<String>() {
								@Override
								public String process(ResultSet rs) throws SQLException {
									rs.next();
									return rs.getString("ID");
								}
							});
				}
			});
		}
		catch(Exception e){
			Log.exception(getClass(), e);
			throw new BridgeGateException("Logging new Cloud File History Exception: " + e.getMessage(), e);
		}
	}

	
	/**
	 * Appends one history row; ACTION_DATE and BG_TIMESTAMP both take the current time, from two
	 * separate clock reads. Failures are only logged, so callers go on and return their file ID
	 * even when no history row was stored.
	 */
	public void insertHistory(final String account, final String user, final String fileID, final String actionUser, final String action, final String ipAddress, final String protocol, final String descr, final String transID)
	{
		Connection conn=null;

		try
		{
			DBPool.with(new ManagedConnection<Void>() {
				@Override
				public Void process(Connection conn) throws SQLException {
					new ManagedStatement("INSERT INTO bg_cloud_history " +
							"(ACCOUNT, SOURCE_USER, CLOUD_FILE_ID, ACTION_USER, ACTION, IP_ADDRESS, PROTOCAL,  DESCRIPTION, TRANSACTION_ID, ACTION_DATE,BG_TIMESTAMP) " +
							"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)",
							ImmutableList.of(
									ManagedValueFactory.stringVal(account),
									ManagedValueFactory.stringVal(user),
									ManagedValueFactory.stringVal(fileID),
									ManagedValueFactory.stringVal(actionUser),
									ManagedValueFactory.stringVal(action),
									ManagedValueFactory.stringVal(ipAddress),
									ManagedValueFactory.stringVal(protocol),
									ManagedValueFactory.stringVal(descr),
									ManagedValueFactory.longVal(transID),
									ManagedValueFactory.timestampVal(System.currentTimeMillis()),
									ManagedValueFactory.timestampVal(System.currentTimeMillis())
							)).executeUpdate(conn);
					return null;
				}
			});
		}
		catch(Exception e){
			Log.exception(getClass(), e);
		}
	}
	
	/**
	 * Builds a history whose header fields come from the given CloudFile and whose items are every
	 * history row for that file ID and the user's name as SOURCE_USER. The query has no ORDER BY,
	 * so item order is whatever the database returns. Any exception, including one from a null
	 * user, is logged and yields null rather than an exception.
	 */
	public CloudFileHistory getCloudFileHistory(final CloudFile file, final User user)
	{
		try {
			 return DBPool.with(new ManagedConnection<CloudFileHistory>() {
				@Override
				public CloudFileHistory process(Connection conn) throws SQLException {
					return new ManagedStatement("SELECT ID, ACCOUNT, SOURCE_USER, \n" +
							"  ACTION_USER, IP_ADDRESS, PROTOCAL, \n" +
							"  DESCRIPTION, ACTION, ACTION_DATE, \n" +
							"  TRANSACTION_ID \n" +
							"  FROM bg_cloud_history \n" +
							"  WHERE CLOUD_FILE_ID=? AND SOURCE_USER=?;",
							ImmutableList.of(
									ManagedValueFactory.stringVal(file.getFileID()),
									ManagedValueFactory.stringVal(user.getUserName())
							)).executeQuery(conn, new ManagedResultSet<CloudFileHistory>() {
						@Override
						public CloudFileHistory process(ResultSet rs) throws SQLException {
							CloudFileHistory history = new CloudFileHistory();
							history.setFileID(file.getFileID());
							// Size is copied only when it is a whole number, so a null or
							// non-numeric size leaves the history's size unset.
							if(file.getSize()!=null && TextUtil.isIntegralNumeric(file.getSize()))
							{
								history.setSize(Long.parseLong(file.getSize()));
							}
							history.setCreateTime(file.getCreateTime());
							history.setFilename(file.getFilename());
							history.setDirectory(file.getDirectory());
							history.setAccount(file.getAccount());
							history.setUser(file.getUser());

							while(rs.next())
							{
								CloudHistoryItem ci = new CloudHistoryItem();
								ci.setAccount(rs.getString("ACCOUNT"));
								ci.setSourceUser(rs.getString("SOURCE_USER"));
								ci.setActionUser(rs.getString("ACTION_USER"));
								ci.setIpaddress(rs.getString("IP_ADDRESS"));
								ci.setProtocal(rs.getString("PROTOCAL"));
								ci.setDescription(rs.getString("DESCRIPTION"));
								ci.setAction(rs.getString("ACTION"));
								ci.setActionDate(rs.getTimestamp("ACTION_DATE"));
								ci.setTransactionId(rs.getString("TRANSACTION_ID"));
								history.addCloudHistory(ci);
							}
							return history;
						}
					});
				}
			});
		}
		catch(Exception e) {
			Log.info(getClass(), "Could not retrieve file history for " + file);
			Log.debug(getClass(), e);
			return null;
		}
	}

	/**
	 * activityFilter - [ID, Filename, Action, ProtocalUsed, TransactionID, StartDate, EndDate]
	 */
	public List<CloudFileHistory> getActivityHistory(String account, String user, String directory, List<String> activityFilter) throws BridgeGateException
	{
		// Returns one CloudFileHistory per matching file of the user, each carrying either the
		// matching history rows or, when a history-column filter was used, the file's full
		// history. The optional directory and the filter narrow the join of file and history rows.
		// Any exception is logged and the list built so far is returned, which may be partial or
		// empty.
		Connection conn=null; 
		List<CloudFileHistory> list = new ArrayList<CloudFileHistory>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();
			// Values bound to the query placeholders, in order
			List<String> params = new ArrayList<String>();
	        // params collects the values for every '?' in the order they are appended, so each new
	        // condition must add its clause and its value together.
	        StringBuilder query = new StringBuilder("SELECT f.ID, f.SIZE,f.BG_TIMESTAMP as CREATETIME, f.FILENAME, f.DIRECTORY, f.ACCOUNT, h.SOURCE_USER, ACTION_USER, ACTION, IP_ADDRESS, PROTOCAL,  DESCRIPTION, ACTION_DATE, STATUS, TRANSACTION_ID FROM ");
	        query.append("bg_cloud_file f, bg_cloud_history h WHERE f.ID = h.CLOUD_FILE_ID");
	        query.append(" AND f.SOURCE_USER=? ");
	        params.add(user);
	        
	        if(directory!=null && directory.length()!=0)
	        {
	        	query.append(" AND f.DIRECTORY=? ");
	        	// The directory is normalised before binding so it compares equal to the stored
	        	// normalised DIRECTORY.
	        	params.add(FileUtil.makePathConsistant(directory));
	        }
	        
	    	boolean filterUsedAgainstHistorytable=false;
	        // A non-empty filter must hold at least seven entries, because indexes 0 to 6 are read
	        // unconditionally; a shorter list throws, and the method returns an empty list.
	        if(activityFilter!=null && !activityFilter.isEmpty())
	        {
		       	if(activityFilter.get(0)!=null && !activityFilter.get(0).isEmpty())
		        {
		        	query.append(" AND f.ID=? ");
		        	params.add(activityFilter.get(0));
		        }	
		       	if(activityFilter.get(1)!=null && !activityFilter.get(1).isEmpty())
		        {
		        	query.append(" AND f.FILENAME" + " LIKE" + " ? ");
		        	// The filename filter matches as a substring: "rep" becomes "%rep%" and also
		        	// matches "report.csv".
		        	params.add("%" + activityFilter.get(1) + "%");
		        }	
		     	// Filters on ACTION, PROTOCAL or TRANSACTION_ID restrict which history rows join.
		     	// The flag therefore makes the loop below pick files from the matching rows and
		     	// then load each file's complete history separately, instead of showing only the
		     	// rows that matched.
		     	if(activityFilter.get(2)!=null && !activityFilter.get(2).isEmpty())
		        {
		        	query.append(" AND ACTION=? ");
		        	params.add(activityFilter.get(2));
		        	filterUsedAgainstHistorytable=true;
		        }	
		     	if(activityFilter.get(3)!=null && !activityFilter.get(3).isEmpty())
		        {
		        	query.append(" AND PROTOCAL=? ");
		        	params.add(activityFilter.get(3));
		        	filterUsedAgainstHistorytable=true;
		        }		
		     	if(activityFilter.get(4)!=null && !activityFilter.get(4).isEmpty())
		        {
		        	query.append(" AND TRANSACTION_ID=? ");
		        	params.add(activityFilter.get(4));
		        	filterUsedAgainstHistorytable=true;
		        }
	        	Date startDate = null;
				if(activityFilter.get(5)!=null && !activityFilter.get(5).isEmpty())
		        {
		        	startDate = DateUtil.convertDateMMDDYYYY(activityFilter.get(5));
		        }
			    
	        	Date endDate = null;
				if(activityFilter.get(6)!=null && !activityFilter.get(6).isEmpty())
		        {
		        	endDate = DateUtil.convertDateMMDDYYYY(activityFilter.get(6));
		        }
				// Date bounds apply to the file's creation timestamp and are written as literals
				// through addDate, not as '?' parameters, so they do not shift the binding order
				// in params.
				if(startDate != null || endDate !=null)
		        {
					// With only a start date, the end defaults to today, giving "yyyy-MM-dd
					// 00:00:00" of the start day up to "yyyy-MM-dd 23:59:59" of today, exclusive.
					if(startDate != null && endDate==null)
					{
					    endDate = new Date();
			            query = getStartAndEndDateForQuery(query, "f.BG_TIMESTAMP", startDate, endDate, true);
					}
					else if(startDate == null && endDate!=null)
					{
						// With only an end date there is no lower bound, just f.BG_TIMESTAMP below
						// that day's "23:59:59".
						addDate(query, endDate, true, " AND f.BG_TIMESTAMP < ", " 23:59:59 ");
					}
		        	else
		        	{
			            query = getStartAndEndDateForQuery(query, "f.BG_TIMESTAMP", startDate, endDate, true);
		        	}
		        }
	        }

	        // Sorting by f.ID first keeps all rows of one file together, which the grouping loop
	        // below depends on; h.ID DESC lists each file's newest history rows first.
	        query.append(" order by f.ID, f.FILENAME, h.ID DESC");
			Log.debug(CloudPersister.class, query);
			stmt = conn.prepareStatement(query.toString());
			// JDBC parameters are 1-based, hence i + 1; all values are bound as strings, the file
			// ID included.
			for(int i = 0; i < params.size(); i++)
			{
				stmt.setString(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			
			CloudFileHistory ch = new CloudFileHistory();
			String lastFileID = null;
			while(rs.next())
			{
				// A new header starts whenever the ID differs from the previous row's, so rows for
				// one file fill a single CloudFileHistory. This holds only while the ORDER BY
				// above keeps them contiguous.
				if(lastFileID == null || !lastFileID.equals(rs.getString("ID")))
				{
					ch = new CloudFileHistory();
					
					lastFileID = rs.getString("ID");
					ch.setFileID(lastFileID);
					// getLong reads a NULL SIZE as 0.
					ch.setSize(rs.getLong("SIZE"));
					ch.setCreateTime(rs.getTimestamp("CREATETIME"));
					ch.setFilename(rs.getString("FILENAME"));
					ch.setDirectory(rs.getString("DIRECTORY"));
					ch.setAccount(rs.getString("ACCOUNT"));
					ch.setUser(rs.getString("SOURCE_USER"));
					ch.setStatus(rs.getString("STATUS"));
					list.add(ch);
					
					// With a history filter active, the full history is loaded once per file,
					// newest ACTION_DATE first, through a second pooled connection while this one
					// stays open.
					if(filterUsedAgainstHistorytable)
					{
						fillinHistoryItems(ch);
					}
				}
				
				// Without such a filter, each joined row becomes one history item on the current
				// file's header.
				if(!filterUsedAgainstHistorytable)
				{
					CloudHistoryItem ci = new CloudHistoryItem();
					ci.setAccount(rs.getString("ACCOUNT"));
					ci.setSourceUser(rs.getString("SOURCE_USER"));
					ci.setActionUser(rs.getString("ACTION_USER"));
					ci.setIpaddress(rs.getString("IP_ADDRESS"));
					ci.setProtocal(rs.getString("PROTOCAL"));
					ci.setDescription(rs.getString("DESCRIPTION"));
					ci.setAction(rs.getString("ACTION"));
					ci.setActionDate(rs.getTimestamp("ACTION_DATE"));
					ci.setTransactionId(rs.getString("TRANSACTION_ID"));
					ch.addCloudHistory(ci);
				}
			}			
		}
		catch(Exception e){
			Log.exception(CloudPersister.class, e);
			return list;
		}
		finally{
			closeDBObjects(rs, stmt, conn);
		}
		return list;		
	}
	
	/**
	 * Appends every history row of ch's file ID to ch, newest ACTION_DATE first, and copies the
	 * account from ch rather than from the row. Errors are logged and leave whatever items were
	 * already added.
	 */
	private void fillinHistoryItems(CloudFileHistory ch)
	{
		Connection conn=null; 
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();
	        StringBuilder query = new StringBuilder("SELECT SOURCE_USER, ACTION_USER, ACTION, IP_ADDRESS, PROTOCAL,  DESCRIPTION, ACTION_DATE, TRANSACTION_ID FROM ");
	        query.append("bg_cloud_history WHERE CLOUD_FILE_ID = ?");

	        query.append(" order by ACTION_DATE DESC");
			Log.debug(CloudPersister.class, query);
			stmt = conn.prepareStatement(query.toString());
			stmt.setString(1, ch.getFileID());
			rs = stmt.executeQuery();
			
			while(rs.next())
			{
				CloudHistoryItem ci = new CloudHistoryItem();
				ci.setAccount(ch.getAccount());
				ci.setSourceUser(rs.getString("SOURCE_USER"));
				ci.setActionUser(rs.getString("ACTION_USER"));
				ci.setIpaddress(rs.getString("IP_ADDRESS"));
				ci.setProtocal(rs.getString("PROTOCAL"));
				ci.setDescription(rs.getString("DESCRIPTION"));
				ci.setAction(rs.getString("ACTION"));
				ci.setActionDate(rs.getTimestamp("ACTION_DATE"));
				ci.setTransactionId(rs.getString("TRANSACTION_ID"));
				ch.addCloudHistory(ci);
			}
		}
		catch(Exception e){
			Log.exception(CloudPersister.class, e);
			return;
		}
		finally{
			closeDBObjects(rs, stmt, conn);
		}
	}
		
	/**
	 * Appends a ">= start 00:00:00" bound and a "< end 23:59:59" bound on the given column;
	 * addDate skips a null date, so either bound may be left out.
	 */
	private StringBuilder getStartAndEndDateForQuery(StringBuilder query, String column, Date start, Date end, boolean dateOnly)
	{
		if(query==null)
    	{
    		query = new StringBuilder(" AND ");
    	}
        
		addDate(query,start,dateOnly," AND " + column + " >= "," 00:00:00 ");
		addDate(query,end,dateOnly," AND " + column + " < "," 23:59:59 ");
		
		return query;
	}
	
	/**
	 * Renders date with the date-only pattern plus suffix, or with the date-time pattern and no
	 * suffix, quotes it through quote and appends it after prefix. Example: dateOnly true, prefix
	 * " AND f.BG_TIMESTAMP >= " and suffix " 00:00:00 " append that prefix followed by the quoted
	 * "yyyy-MM-dd 00:00:00 ", with the suffix's spaces inside the literal. A null date appends
	 * nothing.
	 */
	private StringBuilder addDate(StringBuilder query, Date date, boolean dateOnly, String prefix, String suffix) 
	{
		SimpleDateFormat formatter;
		if (dateOnly) 
		{
			formatter = dateFormatter;
		} 
		else 
		{
			formatter = dateTimeFormatter;
			suffix = ""; 
		}
		
		if (date != null) 
		{
			query.append(prefix);
			query.append(quote((formatter.format(date) + suffix)));
		}
		return query;
	}	
	
	/**
	 * Stamps the first download time of a link: the DOWNLOADED_ON IS NULL condition makes later
	 * downloads leave it unchanged. That stamp is what getShareLinksExpiredBeforeMidnightYesterday
	 * later compares against. Errors are rethrown as BridgeGateException after logging.
	 */
	public void updateShareLinkDownloadedOn(final String fileID, final String link)
	{
		Connection conn=null; 
		try
		{
			conn = DBPool.getConnection();
			new ManagedStatement(
					"UPDATE bg_cloud_share_link SET DOWNLOADED_ON=NOW() WHERE CLOUD_FILE_ID=? AND LINK=? and DOWNLOADED_ON IS NULL",
					ImmutableList.of(
							ManagedValueFactory.stringVal(fileID),
							ManagedValueFactory.stringVal(link)
					)).executeUpdate(conn);
		}
		catch(Exception e) {
			Log.exception(CloudPersister.class, e);
			throw new BridgeGateException("Creating Cloud Share Link Exception:" + e.getMessage(), e);
		}
		finally {
			try{ if(conn!=null) conn.close();} catch(Exception e){Log.exception(CloudPersister.class, e);}
		}
	}
		
	/**
	 * Sets a file row's status, which is how soft deletion works. An unknown ID updates no rows
	 * without error, and a null ID matches nothing because ID=NULL is never true in SQL.
	 */
	public void updateFileStatus(final String fileID, final String status)
	{
		Connection conn=null; 
		try
		{
			conn = DBPool.getConnection();
			new ManagedStatement(
					"UPDATE bg_cloud_file SET status = ? WHERE ID=?",
					ImmutableList.of(
							ManagedValueFactory.stringVal(status),
							ManagedValueFactory.stringVal(fileID)
					)).executeUpdate(conn);
		}
		catch(Exception e) {
			Log.exception(CloudPersister.class, e);
			throw new BridgeGateException("Updating Cloud Status Exception:" + e.getMessage(), e);
		}
		finally {
			try{ if(conn!=null) conn.close();} catch(Exception e){Log.exception(CloudPersister.class, e);}
		}
	}
	
	/**
	 * Renames a file row in place and keeps its ID and history; an unknown ID updates nothing, and
	 * failures are rethrown as BridgeGateException.
	 */
	public void updateFileName(final String fileID, final String filename)
	{
		Connection conn=null; 
	
		try
		{
			conn = DBPool.getConnection();
			new ManagedStatement(
					"UPDATE bg_cloud_file SET filename = ? WHERE ID=?",
					ImmutableList.of(
							ManagedValueFactory.stringVal(filename),
							ManagedValueFactory.stringVal(fileID)
					)).executeUpdate(conn);
		}
		catch(Exception e) {
			Log.exception(CloudPersister.class, e);
			throw new BridgeGateException("Updating Cloud Filename Exception:" + e.getMessage(), e);
		}
		finally {
			try{ if(conn!=null) conn.close();} catch(Exception e){Log.exception(CloudPersister.class, e);}
		}
	}
	
	/**
	 * Finds the newest (highest ID) file row whose directory and filename match as LIKE patterns,
	 * optionally among active rows only, and returns null when none matches. Failures are rethrown
	 * as BridgeGateException.
	 */
	public CloudFile getCloudFileByFilename(String directory, String filename, boolean activeFilesOnly) throws BridgeGateException
	{
		Connection conn=null; 
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CloudFile cf = null; 
		try
		{
			// Turn * wildcards into SQL % wildcards
			filename = TextUtil.replace(filename, "*", "%");
			
			conn = DBPool.getConnection();
	        StringBuilder query = new StringBuilder("SELECT ID, ACCOUNT,SIZE,FILENAME,DIRECTORY FROM ");
	        query.append("bg_cloud_file WHERE DIRECTORY like ? and FILENAME like ?");

	        if(activeFilesOnly)
	        {
	        	query.append(" and ( STATUS IS NULL OR STATUS<>? ) ");
	        }
	        
	        query.append(" ORDER BY ID desc");
			Log.debug(CloudPersister.class, query);
			stmt = conn.prepareStatement(query.toString());
			
			stmt.setString(1, FileUtil.makePathConsistant(directory));
			stmt.setString(2, filename);
			
			// The third parameter exists only when the active-only clause was appended, so both
			// checks must stay in step.
			if(activeFilesOnly)
			{
				stmt.setString(3, FILE_DELETE);
			}
	
			rs = stmt.executeQuery();
			if(rs.next())
			{
				cf = new CloudFile();
				cf.setFileID(rs.getString("ID"));
				cf.setAccount(rs.getString("ACCOUNT"));
				cf.setSize(rs.getString("SIZE"));
				cf.setFilename(rs.getString("FILENAME"));
				cf.setDirectory(rs.getString("DIRECTORY"));
			}
		}
		catch(Exception e)
		{
			Log.exception(CloudPersister.class, e);
			throw new BridgeGateException("Accessing Cloud getCloudFileByFilename Exception:" + e.getMessage(), e);
		}
		finally
		{
			closeDBObjects(rs, stmt, conn);
		}

		return cf;
	}

	/**
	 * Returns the newest matching file row, by ID when fileId is given, else by exact filename and
	 * normalised directory, optionally active rows only. Filename, directory and user in the
	 * result are the arguments, not the row's values, so an ID lookup with null name arguments
	 * returns a CloudFile with those fields null. Returns null when nothing matches; failures are
	 * rethrown as BridgeGateException.
	 */
	public CloudFile getCloudFileByInfo(String userId, String filename, String directory, String fileId, boolean active) throws BridgeGateException
	{
		Connection conn=null; 
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CloudFile cf = null; 
		try
		{
			conn = DBPool.getConnection();
			StringBuilder query = new StringBuilder("SELECT ID,SIZE,ACCOUNT,BG_TIMESTAMP FROM bg_cloud_file");

			if(fileId!=null)
			{
				query.append(" WHERE ID= ? ");
			}
			else
			{
				query.append(" WHERE FILENAME= ? ");
				query.append(" AND DIRECTORY= ? ");
			}
			if(active)
			{
				query.append(" AND ( STATUS IS NULL OR STATUS<>'FILE_DELETE' ) ");
			}

			query.append(" ORDER BY ID desc");
			Log.debug(CloudPersister.class, query);
			stmt = conn.prepareStatement(query.toString());

			if(fileId!=null)
			{
				stmt.setString(1, fileId);
			}
			else
			{
				stmt.setString(1, filename);
				stmt.setString(2, FileUtil.makePathConsistant(directory));
			}

			rs = stmt.executeQuery();
			if(rs.next())
			{
				cf = new CloudFile();
				cf.setFileID(rs.getString("ID"));
				cf.setSize(rs.getString("SIZE"));
				cf.setAccount(rs.getString("ACCOUNT"));
				cf.setUser(userId);
				cf.setFilename(filename);
				cf.setDirectory(directory);
				cf.setCreateTime(rs.getTimestamp("BG_TIMESTAMP"));
			}
		}
		catch(Exception e)
		{
			Log.exception(CloudPersister.class, e);
			throw new BridgeGateException("Accessing Cloud Link Exception:" + e.getMessage(), e);
		}
		finally
		{
			closeDBObjects(rs, stmt, conn);
		}

		return cf;
	}	

	/**
	 * Loads a file row by ID alone, whatever its status, so soft-deleted rows are returned too.
	 * The userId, filename and directory arguments are not used; the result's fields come from the
	 * row, and null means no row.
	 */
	public CloudFile getCloudFileByFileId(String userId, String filename, String directory, String fileId) throws BridgeGateException
	{
		Connection conn=null; 
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CloudFile cf = null; 
		try
		{
			conn = DBPool.getConnection();
	        StringBuilder query = new StringBuilder("SELECT ID, FILENAME, DIRECTORY, SIZE, STATUS, DELETE_FILE_ON, SOURCE_USER, ACCOUNT, BG_TIMESTAMP");
	        query.append(" FROM bg_cloud_file");
	        query.append(" WHERE ID= ? ");
	       
			Log.debug(CloudPersister.class, query);
			stmt = conn.prepareStatement(query.toString());
			stmt.setString(1, fileId);
			rs = stmt.executeQuery();
			if(rs.next())
			{
				cf = new CloudFile();
				cf.setFileID(rs.getString("ID"));
				cf.setFilename(rs.getString("FILENAME"));
				cf.setDirectory(rs.getString("DIRECTORY"));
				cf.setSize(rs.getString("SIZE"));
				cf.setUser(rs.getString("SOURCE_USER"));
				cf.setAccount(rs.getString("ACCOUNT"));
				cf.setCreateTime(rs.getTimestamp("BG_TIMESTAMP"));
			}
		}
		catch(Exception e)
		{
			Log.exception(CloudPersister.class, e);
			throw new BridgeGateException("Accessing Cloud Link Exception:" + e.getMessage(), e);
		}
		finally
		{
			closeDBObjects(rs, stmt, conn);
		}

		return cf;
	}
	
	public Branding getBrandingInfo() throws BridgeGateException
	{
		return getBrandingInfo(false);
	}
	
	public Branding getDefaultBrandingInfo() throws BridgeGateException
	{
		return getBrandingInfo(true);
	}
	
	/**
	 * Reads the CUSTOM branding row, or the DEFAULT row when asked. A missing row yields an empty
	 * Branding rather than null. USE_PORTAL_EMAIL 0, or NULL, which getInt reads as 0, gives false
	 * and any other value gives true.
	 */
	public Branding getBrandingInfo(boolean defaultBranding) throws BridgeGateException
	{
		Connection conn=null; 
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Branding b = new Branding(); 
		try
		{
			conn = DBPool.getConnection();
			
			String where = "WHERE TYPE='CUSTOM'";
			if(defaultBranding)
			{
				where = "WHERE TYPE='DEFAULT'";
			}
			
	        StringBuilder query = new StringBuilder("SELECT " +
	        		" `URL` , `DEFAULT_MESSAGE` , `SHARE_FROM_EMAIL` , " +
	        		"`HEADER_LEFT_FONT_COLOR` , `HEADER_LEFT_BG_COLOR` , `HEADER_TOP_FONT_COLOR` , `HEADER_TOP_BG_COLOR`, " +
	        		"`IMAGE_URL`, `USE_PORTAL_EMAIL` FROM bg_cloud_branding "+where);
	       
			Log.debug(CloudPersister.class, query);
			stmt = conn.prepareStatement(query.toString());
			rs = stmt.executeQuery();
			
			if(rs.next())
			{
				b.setURL(rs.getString("URL"));
				b.setDefaultMessage(rs.getString("DEFAULT_MESSAGE"));
				b.setShareFromEmail(rs.getString("SHARE_FROM_EMAIL"));
				
				if(rs.getInt("USE_PORTAL_EMAIL")==0)
				{
					b.setUsePortalUserEmail(false);
				}
				else
				{
					b.setUsePortalUserEmail(true);
				}

				b.setHeaderLeftFontColor(rs.getString("HEADER_LEFT_FONT_COLOR"));
				b.setHeaderLeftBGColor(rs.getString("HEADER_LEFT_BG_COLOR"));
				b.setHeaderTopFontColor(rs.getString("HEADER_TOP_FONT_COLOR"));
				b.setHeaderTopBGColor(rs.getString("HEADER_TOP_BG_COLOR"));
				b.setImageURL(rs.getString("IMAGE_URL"));
			}
		}
		catch(Exception e)
		{
			Log.exception(CloudPersister.class, e);
			throw new BridgeGateException("Accessing Cloud Branding Exception:" + e.getMessage(), e);
		}
		finally
		{
			closeDBObjects(rs, stmt, conn);
		}

		return b;
	}

	/**
	 * Wraps an int as an INT-typed managed parameter; updateBranding uses it to write the
	 * portal-email flag.
	 */
	public static ManagedValue intVal(int i)
	{
		return new ManagedValue(ManagedDataType.INT, new IntValue(i));
	}

	/**
	 * Overwrites only the CUSTOM branding row, leaving DEFAULT intact. If no CUSTOM row exists,
	 * nothing is updated and none is created. The bind order follows the SQL column list, not the
	 * argument order.
	 */
	public void updateBranding(final String brandHeaderLeftBGColor,
							   final String brandHeaderLeftFontColor, final String brandTopBGColor,
							   final String brandTopFontColor, final String brandLogo,
							   final String brandMessage, final String brandEmail, final String brandURL,
							   final int usePortalEmail)
	{
		Connection conn=null; 
		
		try
		{
			conn = DBPool.getConnection();
			new ManagedStatement(
					"UPDATE bg_cloud_branding SET URL=? , DEFAULT_MESSAGE=? , SHARE_FROM_EMAIL=? , HEADER_LEFT_FONT_COLOR=? , HEADER_LEFT_BG_COLOR=? , HEADER_TOP_FONT_COLOR=? , HEADER_TOP_BG_COLOR=?, IMAGE_URL=?, USE_PORTAL_EMAIL=? WHERE TYPE ='CUSTOM'",
					ImmutableList.of(
							ManagedValueFactory.stringVal(brandURL),
							ManagedValueFactory.stringVal(brandMessage),
							ManagedValueFactory.stringVal(brandEmail),
							ManagedValueFactory.stringVal(brandHeaderLeftFontColor),
							ManagedValueFactory.stringVal(brandHeaderLeftBGColor),
							ManagedValueFactory.stringVal(brandTopFontColor),
							ManagedValueFactory.stringVal(brandTopBGColor),
							ManagedValueFactory.stringVal(brandLogo),
							intVal(usePortalEmail)
					)).executeUpdate(conn);
		}
		catch(Exception e)
		{
			Log.exception(CloudPersister.class, e);
			throw new BridgeGateException("Updating Cloud Branding Exception:" + e.getMessage(), e);
		}
		finally
		{
			try{ if(conn!=null) conn.close();} catch(Exception e){Log.exception(CloudPersister.class, e);}	
		}
	}
	
	/**
	 * Lists only the direct children of a directory that pass the predicate, with no recursion.
	 * try-with-resources closes the stream, and IOException reaches the caller.
	 */
	private List<Path> fileListing(Path local,Predicate<Path> predicate) throws IOException
	{
		List<Path> children = new ArrayList<Path>();
		try (DirectoryStream<Path> listing = Files.newDirectoryStream(local))
		{
			for (Path child : listing) 
			{
				if(predicate.apply(child))
				{
					children.add(child);
				}
			}
		}
		return children;
	}
	
	/**
	 * Deletes a link row by its numeric ID and then re-reads that ID on the same connection;
	 * finding the row still there reports false.
	 */
	private boolean deleteShareLink(String cloudLinkId)
	{
		boolean success = true;
		Connection conn=null; 
		PreparedStatement stmt = null;
        try
    	{
    		conn = DBPool.getConnection();
            StringBuilder query = new StringBuilder("DELETE from bg_cloud_share_link where ID=?");

    		Log.debug(CloudPersister.class, query);
    		stmt = conn.prepareStatement(query.toString());
    		// The ID arrives as a string and is parsed to int here, so it must be numeric text.
    		stmt.setInt(1, Integer.parseInt(cloudLinkId));

    		stmt.execute();
    		
          // Verify that the row is gone
    		  query = new StringBuilder("SELECT * from bg_cloud_share_link where ID=?");
      		stmt = conn.prepareStatement(query.toString());
      		stmt.setInt(1, Integer.parseInt(cloudLinkId));
      		
      		ResultSet rs = stmt.executeQuery();
      		if(rs.next())
      		{
      			success = false;
      		}

        }
        catch(Exception e)
        {
            e.printStackTrace();
    	}finally
		{
			closeDBObjects(null, stmt, conn);
		}
        
		return success;
	}

	/**
	 * Returns the files behind a link when the password fits, with no file-status filter. A row
	 * matches when its stored password is null, equals the encrypted empty string (what
	 * insertShareLink encrypts and stores for a blank password), or equals the encrypted supplied
	 * password. A null password is treated as empty. One link may cover several files, hence the
	 * list.
	 */
	public List<CloudFile> getCloudFileByLinkAndPassword(String link, String password ) throws BridgeGateException
	{
		Connection conn=null; 
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CloudFile> list = new ArrayList<CloudFile>();
		try
		{
			conn = DBPool.getConnection();
	        StringBuilder query = new StringBuilder("SELECT f.ID, f.SIZE,f.FILENAME,DIRECTORY,SOURCE_USER,ACCOUNT FROM ");
	        // HEX turns the stored bytes back into text to compare with the encrypted strings,
	        // mirroring the UNHEX used when insertShareLink stores them.
	        query.append("bg_cloud_share_link l, bg_cloud_file f WHERE l.CLOUD_FILE_ID = f.ID AND (password is null or ?=HEX(password) or ?=HEX(password) ) AND link = ?");
	        
			Log.debug(CloudPersister.class, query);
			stmt = conn.prepareStatement(query.toString());
			stmt.setString(1, AES.bridgegate_encrypt(""));
			
			if(password!=null)
			{
				stmt.setString(2, AES.bridgegate_encrypt(password));
			}
			else
			{
				stmt.setString(2, AES.bridgegate_encrypt(""));
			}
			stmt.setString(3, link);
			
			rs = stmt.executeQuery();
			
			while(rs.next())
			{
				CloudFile cf = new CloudFile();
				cf.setFileID(rs.getString("ID"));
				cf.setSize(rs.getString("SIZE"));
				cf.setFilename(rs.getString("FILENAME"));
				cf.setDirectory(rs.getString("DIRECTORY"));
				cf.setAccount(rs.getString("ACCOUNT"));
				cf.setUser(rs.getString("SOURCE_USER"));
				list.add(cf);
			}			
		}
		catch(Exception e)
		{
			Log.exception(CloudPersister.class, e);
			throw new BridgeGateException("Accessing Cloud Link Exception:" + e.getMessage(), e);
		}
		finally
		{
			closeDBObjects(rs, stmt, conn);
		}

		return list;	
	}

	/**
	 * Lists every file row joined to a link, optionally only rows whose status is not FILE_DELETE.
	 * Failures are rethrown as BridgeGateException.
	 */
	public List<CloudFile> getCloudFileListFromLink(String link, boolean activeFilesOnly) 
	{
		Connection conn=null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CloudFile> list = new ArrayList<CloudFile>();

		try
		{
			conn = DBPool.getConnection();
	        StringBuilder query = new StringBuilder("SELECT f.ID, f.SIZE,f.FILENAME,DIRECTORY,SOURCE_USER,ACCOUNT FROM ");
	        query.append("bg_cloud_share_link l, bg_cloud_file f WHERE l.CLOUD_FILE_ID = f.ID AND link = ?");
	        if(activeFilesOnly)
	        {
	        	query.append(" and ( f.STATUS IS NULL OR f.STATUS<>'FILE_DELETE' ) ");
	        }
			Log.debug(CloudPersister.class, query);
			stmt = conn.prepareStatement(query.toString());
			stmt.setString(1, link);
			rs = stmt.executeQuery();

			while(rs.next())
			{
				CloudFile cf = new CloudFile();
				cf.setFileID(rs.getString("ID"));
				cf.setSize(rs.getString("SIZE"));
				cf.setFilename(rs.getString("FILENAME"));
				cf.setDirectory(rs.getString("DIRECTORY"));
				cf.setAccount(rs.getString("ACCOUNT"));
				cf.setUser(rs.getString("SOURCE_USER"));
				list.add(cf);
			}			
		}
		catch(Exception e){
			Log.exception(CloudPersister.class, e);
			throw new BridgeGateException("Accessing Cloud Link Exception:" + e.getMessage(), e);
		}
		finally{
			closeDBObjects(rs, stmt, conn);
		}

		return list;	
	}
	
	/**
	 * Loads the link row with the given ID together with its file's details. A non-numeric ID
	 * fails Long.parseLong; the exception is logged and an empty list comes back.
	 */
	private List<CloudFileLink> getShareLinkInfoByLinkId(String cloudLinkId)
	{
		Connection conn = null;
		List<CloudFileLink> list = new ArrayList<CloudFileLink>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();

			StringBuilder query = new StringBuilder("SELECT l.ID, CLOUD_FILE_ID, l.BG_TIMESTAMP as CREATETIME, l.STATUS, l.LINK, f.SOURCE_USER, f.SIZE, f.FILENAME, f.DIRECTORY, f.ACCOUNT, l.EMAIL, l.DELETE_FILE_ON_DOWNLOAD, l.DELETE_LINK_ON_DOWNLOAD FROM");
			query.append(" bg_cloud_file f, bg_cloud_share_link l WHERE f.ID = l.CLOUD_FILE_ID");
			query.append(" AND l.ID =?");

			Log.debug(CloudPersister.class, query);
			stmt = conn.prepareStatement(query.toString());
			stmt.setLong(1, Long.parseLong(cloudLinkId));
			rs = stmt.executeQuery();

			while (rs.next())
			{
				CloudFileLink cfl = new CloudFileLink();
				cfl.setLinkID(rs.getString("ID"));
				cfl.setLink(rs.getString("LINK"));
				cfl.setFileID(rs.getString("CLOUD_FILE_ID"));
				cfl.setSize(rs.getString("SIZE"));
				cfl.setFilename(rs.getString("FILENAME"));
				cfl.setDirectory(rs.getString("DIRECTORY"));
				cfl.setAccount(rs.getString("ACCOUNT"));
				cfl.setUser(rs.getString("SOURCE_USER"));
				cfl.setCreateTime(rs.getTimestamp("CREATETIME"));
				cfl.setStatus(rs.getString("STATUS"));
				cfl.setActionUser(rs.getString("EMAIL"));
				// A delete flag counts as set only when the stored value is exactly 1.
				cfl.setDeleteFileOnDownload(rs.getInt("DELETE_FILE_ON_DOWNLOAD")==1);
				cfl.setDeleteLinkOnDownload(rs.getInt("DELETE_LINK_ON_DOWNLOAD")==1);
				list.add(cfl);
			}			
		}
		catch(Exception e){
			Log.exception(CloudPersister.class, e);
			return list;
		}
		finally{
			closeDBObjects(rs, stmt, conn);
		}
		return list;		
	}

	/**
	 * Finds links downloaded before the start of yesterday that ask for their file or link to be
	 * deleted. CURRENT_DATE minus one day is midnight at the start of yesterday, so a link
	 * downloaded at any time yesterday is not yet selected and turns up on the following day's
	 * run. Errors give whatever list was built so far.
	 */
	public List<CloudFileLink> getShareLinksExpiredBeforeMidnightYesterday()
	{
		Connection conn=null;
		List<CloudFileLink> list = new ArrayList<CloudFileLink>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();
			// A null connection skips the query and returns an empty list; the message is logged
			// only when not running as a proxy.
			if (conn != null)
			{
				StringBuilder query = new StringBuilder("SELECT l.ID, CLOUD_FILE_ID, l.BG_TIMESTAMP as CREATETIME, l.STATUS, l.LINK, f.SOURCE_USER, f.SIZE, f.FILENAME, f.DIRECTORY, f.ACCOUNT, l.EMAIL, l.DELETE_FILE_ON_DOWNLOAD, l.DELETE_LINK_ON_DOWNLOAD FROM");
				query.append(" bg_cloud_file f, bg_cloud_share_link l WHERE f.ID = l.CLOUD_FILE_ID");
				query.append(" AND l.DOWNLOADED_ON IS NOT NULL AND l.DOWNLOADED_ON< DATE_SUB(CURRENT_DATE(), INTERVAL 1 DAY) AND (l.DELETE_FILE_ON_DOWNLOAD>0 OR l.DELETE_LINK_ON_DOWNLOAD>0)");

				Log.debug(CloudPersister.class, query);
				stmt = conn.prepareStatement(query.toString());
				rs = stmt.executeQuery();

				CloudFileLink cfl = new CloudFileLink();
				while (rs.next())
				{
					cfl = new CloudFileLink();
					cfl.setLinkID(rs.getString("ID"));
					cfl.setLink(rs.getString("LINK"));
					cfl.setFileID(rs.getString("CLOUD_FILE_ID"));
					cfl.setSize(rs.getString("SIZE"));
					cfl.setFilename(rs.getString("FILENAME"));
					cfl.setDirectory(rs.getString("DIRECTORY"));
					cfl.setAccount(rs.getString("ACCOUNT"));
					cfl.setUser(rs.getString("SOURCE_USER"));
					cfl.setCreateTime(rs.getTimestamp("CREATETIME"));
					cfl.setStatus(rs.getString("STATUS"));
					cfl.setActionUser(rs.getString("EMAIL"));
					cfl.setDeleteFileOnDownload(rs.getInt("DELETE_FILE_ON_DOWNLOAD")==1);
					cfl.setDeleteLinkOnDownload(rs.getInt("DELETE_LINK_ON_DOWNLOAD")==1);
					list.add(cfl);
				}
			}
			else if (!BridgeGateController.isBGProxy)
			{
				Log.info(getClass(),"getShareLinksExpiredBeforeMidnightYesterday() -  DB connection is null, query was not executed.");
			}
		}
		catch (Exception e)
		{
			Log.exception(CloudPersister.class, e);
			return list;
		}
		finally
		{
			closeDBObjects(rs, stmt, conn);
		}
		return list;
	}

	/**
	 * Reads link rows by link text from the link table alone, so file fields such as size, name
	 * and directory stay unset on the results. Errors are logged and an empty or partial list is
	 * returned.
	 */
	private List<CloudFileLink> getSharedLinkInfoByLink(String link)
	{
		Connection conn=null;
		List<CloudFileLink> list = new ArrayList<CloudFileLink>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();

			StringBuilder query = new StringBuilder("SELECT l.ID, CLOUD_FILE_ID, l.BG_TIMESTAMP as CREATETIME, l.STATUS, l.LINK, l.EMAIL, l.DELETE_FILE_ON_DOWNLOAD, l.DELETE_LINK_ON_DOWNLOAD FROM");
	        query.append(" bg_cloud_share_link l WHERE link=?");

			Log.debug(CloudPersister.class, query);
			stmt = conn.prepareStatement(query.toString());
			stmt.setString(1, link);
			
			rs = stmt.executeQuery();

			while(rs.next())
			{
				CloudFileLink cfl = new CloudFileLink();
				cfl.setLinkID(rs.getString("ID"));
				cfl.setLink(rs.getString("LINK"));
				cfl.setFileID(rs.getString("CLOUD_FILE_ID"));
				cfl.setActionUser(rs.getString("EMAIL"));
				cfl.setDeleteFileOnDownload(rs.getInt("DELETE_FILE_ON_DOWNLOAD")==1);
				cfl.setDeleteLinkOnDownload(rs.getInt("DELETE_LINK_ON_DOWNLOAD")==1);
				list.add(cfl);
			}			
		}
		catch(Exception e){
			Log.exception(CloudPersister.class, e);
			return list;
		}
		finally{
			closeDBObjects(rs, stmt, conn);
		}
		return list;		
	}		
	
	/**
	 * Lists the user's share links, optionally for one normalised directory, joined with file
	 * details; ordering is by link ID first. Errors are logged and the list built so far is
	 * returned.
	 */
	public List<CloudFileLink> getShareLinks(String account, String user, String directory)
	{
		Connection conn=null;
		List<CloudFileLink> list = new ArrayList<CloudFileLink>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();

			StringBuilder query = new StringBuilder("SELECT l.ID, CLOUD_FILE_ID, l.BG_TIMESTAMP as CREATETIME, l.STATUS, l.LINK, f.SOURCE_USER, f.SIZE, f.FILENAME, f.DIRECTORY, f.ACCOUNT, l.EMAIL, l.DELETE_FILE_ON_DOWNLOAD, l.DELETE_LINK_ON_DOWNLOAD FROM");
	        query.append(" bg_cloud_file f, bg_cloud_share_link l WHERE f.ID = l.CLOUD_FILE_ID");
	        query.append(" AND f.SOURCE_USER=? ");
	        // The directory parameter is bound only when its clause was appended, keeping the
	        // positions of '?' and values aligned.
	        boolean hasDirectory = directory!=null && directory.length()!=0;
	        if(hasDirectory)
	        {
	        	query.append(" AND f.DIRECTORY=? ");
	        }
			query.append(" order by l.ID, f.FILENAME, l.BG_TIMESTAMP DESC");

			Log.debug(CloudPersister.class, query);
			stmt = conn.prepareStatement(query.toString());
			stmt.setString(1, user);
			if(hasDirectory)
			{
				stmt.setString(2, FileUtil.makePathConsistant(directory));
			}
			rs = stmt.executeQuery();

			while(rs.next())
			{
				CloudFileLink cfl = new CloudFileLink();
				cfl.setLinkID(rs.getString("ID"));
				cfl.setLink(rs.getString("LINK"));
				cfl.setFileID(rs.getString("CLOUD_FILE_ID"));
				cfl.setSize(rs.getString("SIZE"));
				cfl.setFilename(rs.getString("FILENAME"));
				cfl.setDirectory(rs.getString("DIRECTORY"));
				cfl.setAccount(rs.getString("ACCOUNT"));
				cfl.setUser(rs.getString("SOURCE_USER"));
				cfl.setCreateTime(rs.getTimestamp("CREATETIME"));
				cfl.setStatus(rs.getString("STATUS"));
				cfl.setActionUser(rs.getString("EMAIL"));
				cfl.setDeleteFileOnDownload(rs.getInt("DELETE_FILE_ON_DOWNLOAD")==1);
				cfl.setDeleteLinkOnDownload(rs.getInt("DELETE_LINK_ON_DOWNLOAD")==1);
				list.add(cfl);
			}			
		}
		catch(Exception e){
			Log.exception(CloudPersister.class, e);
			return list;
		}
		finally{
			closeDBObjects(rs, stmt, conn);
		}
		return list;		
	}		

	
	/**
	 * Treats a link as taken while any file row is joined to it, soft-deleted files included,
	 * because inactive rows are not filtered out here. The link text becomes free again only once
	 * its link rows are removed.
	 */
	public boolean isLinkUsed(String link) throws BridgeGateException
	{
		List<CloudFile> list = getCloudFileListFromLink(link,false);
		
		if(list!=null && list.size()>0)
		{
			return true;
		}
		return false;
	}	
	
	/**
	 * Gives the e-mail stored on the first link row for this link, or an empty string when no row
	 * exists or the lookup failed.
	 */
	public String getSharedWithEmailFromLink(String link)
	{
		List<CloudFileLink> list = getSharedLinkInfoByLink(link);
		
		if(list!=null && list.size()>0)
		{
			return list.get(0).getActionUser();
		}
		return "";
	}	

	
	/**
	 * Stores a new link with status SENT and the current timestamp. A null or empty password is
	 * encrypted as an empty string, and UNHEX stores the encrypted text as bytes, which the
	 * password lookup compares back through HEX. Delete flags are written as "1" or "0". Failures
	 * are rethrown as BridgeGateException.
	 */
	public void insertShareLink(final String fileID, final String link, final String password, final String email, final boolean deleteFileOnDownload, final boolean deleteLinkOnDownload)
	{
		Connection conn=null; 
	
		try
		{
			conn = DBPool.getConnection();
			new ManagedStatement(
					"INSERT INTO bg_cloud_share_link (CLOUD_FILE_ID, STATUS, LINK, PASSWORD, BG_TIMESTAMP, EMAIL, DELETE_FILE_ON_DOWNLOAD, DELETE_LINK_ON_DOWNLOAD) VALUES (?, ?, ?, UNHEX(?), ?, ?, ?, ?)",
					ImmutableList.of(
							ManagedValueFactory.stringVal(fileID),
							ManagedValueFactory.stringVal("SENT"),
							ManagedValueFactory.stringVal(link),
							ManagedValueFactory.stringVal(AES.bridgegate_encrypt(Strings.isNullOrEmpty(password) ? "" : password)),
							ManagedValueFactory.timestampVal(System.currentTimeMillis()),
							ManagedValueFactory.stringVal(email),
							ManagedValueFactory.stringVal(deleteFileOnDownload ? "1" : "0"),
							ManagedValueFactory.stringVal(deleteLinkOnDownload ? "1" : "0")
					)).executeUpdate(conn);
		}
		catch(Exception e){
			Log.exception(CloudPersister.class, e);
			throw new BridgeGateException("Creating Cloud Share Link Exception:" + e.getMessage(), e);
		}
		finally {
			try{ if(conn!=null) conn.close();} catch(Exception e){Log.exception(CloudPersister.class, e);}	
		}
	}
	
	/**
	 * Deletes a file from disk and, only when that succeeds, logs FILE_DELETE and soft-deletes its
	 * row. The record is found or created under fullFileDirectory before the deletion, while
	 * logCloudHistory resolves its record from directory, so the two refer to the same row only
	 * when both paths match. Returns false when the file could not be deleted.
	 */
	public boolean deleteFile(String accountName, String fullFileDirectory, String directory, String fileName, String userName, 
			String address, File selectedPath, String protocol, String additionalDesc)
	{
		
		// Make sure a file record exists so the deletion can be logged against it

		String fileID = addCloudFileIfNonExistent(fullFileDirectory, fileName,
				CloudFilePersister.getAccountNameFromPath(fullFileDirectory), userName);
		boolean success;
		try 
		{
		   // File.delete reports failure by returning false; an exception here, such as from a
		   // null selectedPath, is caught and also counts as failure.
		   success = selectedPath.delete();
		}
		catch(Exception ex)
		{
			success=false;
			ex.printStackTrace();
		}
		
		if(success)
		{
		 	logCloudHistory(accountName, fullFileDirectory, directory, fileName,CloudPersister.FILE_DELETE,
		 			userName,address,protocol, additionalDesc);

			CloudPersister.getInstance().updateFileStatus(fileID,CloudPersister.FILE_DELETE);
		}
		
		return success;
	}
	
	/**
	 * Builds a one-item history for a known action, resolves or creates the file row and writes
	 * the history row, returning the file ID. Size and modification time are read from fullPath
	 * only when that file exists on disk. Any Throwable, including the one a null action raises at
	 * action.equals, is logged and yields null.
	 */
	public String logCloudHistory(String account, String fullPath, String directory, String fileName, String action, String username, String ipaddress, String protocol, String additionalDesc)
	{
		try
		{
			CloudFileHistory cfh = new CloudFileHistory();
			cfh.setAccount(account);
			cfh.setDirectory(FileUtil.makePathConsistant(directory));
			cfh.setFilename(fileName);
			cfh.setUser(username);
			
			File f = new File(fullPath);
			if(f.exists())
			{
				cfh.setSize(f.length());
				cfh.setCreateTime(new Date(f.lastModified()));
			}
		
			CloudHistoryItem ci = new CloudHistoryItem();
			cfh.addCloudHistory(ci);
			// Only download and delete entries record the user as the action user; the other
			// actions leave it null.
			if(action.equals(CloudPersister.FILE_UPLOAD))
			{
				ci.setAction(CloudPersister.FILE_UPLOAD);
				ci.setDescription("File Upload");
				
			}
			else if(action.equals(CloudPersister.FILE_DOWNLOAD))
			{
				ci.setAction(CloudPersister.FILE_DOWNLOAD);
				ci.setDescription("File Download");
				ci.setActionUser(username);

			}
			else if(action.equals(CloudPersister.FILE_DELETE))
			{
				ci.setAction(CloudPersister.FILE_DELETE);
				ci.setDescription("File Delete");
				ci.setActionUser(username);

			}
			else if(action.equals(CloudPersister.DELETE_LINK))
			{
				ci.setAction(CloudPersister.DELETE_LINK);
				ci.setDescription("Link Deleted");
			}
			else if(action.equals(CloudPersister.FILE_REPLACE))
			{
				ci.setAction(CloudPersister.FILE_REPLACE);
				ci.setDescription("File Replaced");
			}
			
			if(!Strings.isNullOrEmpty(additionalDesc))
			{
				// Extra text is appended after one space, for example "File Delete" plus "On
				// Cleanup-> x" gives "File Delete On Cleanup-> x".
				ci.setDescription(ci.getDescription() + " " + additionalDesc);
			}
			
			ci.setSourceUser(username);
			ci.setAccount(account);
			ci.setIpaddress(ipaddress);
			ci.setProtocal(protocol);
			ci.setTransactionId("");
			
			// A new row's account is derived from the directory path, not taken from the account
			// argument, which goes only onto the history row.
			String fileID = addCloudFileIfNonExistent(cfh.getDirectory(), cfh.getFilename(),CloudFilePersister.getAccountNameFromPath(cfh.getDirectory()), cfh.getUser());
			cfh.setFileID(fileID);
			insertHistory(ci.getAccount(),ci.getSourceUser(),fileID,ci.getActionUser(),ci.getAction(),ci.getIpaddress(),protocol,ci.getDescription(),"");
			   
			return fileID;
		}
		catch(Throwable t)
		{
			Log.info(this.getClass(), "Exception logging Cloud status " +t.getMessage(), t);
		    Log.debug(this.getClass(), "Exception logging Cloud status ",t);
		}
		return null;
	}
	
	/**
	 * Removes a share link and writes one DELETE_LINK history row, whose description is desc
	 * followed by the link text, for each link row found. Returns false when the ID matches no
	 * link or the deletion could not be confirmed.
	 */
	public boolean deleteShareLinkAndLog(String desc, String cloudLinkId, String username, String ipaddress, String protocol)
	{
		boolean success = false;

		List<CloudFileLink> cflList = getShareLinkInfoByLinkId(cloudLinkId);
		
		for(CloudFileLink cfl:cflList)
		{
			success = deleteShareLink(cloudLinkId);
			if(success)
			{	
				insertHistory(cfl.getAccount(), username, 
						cfl.getFileID(), username, CloudPersister.DELETE_LINK,
						ipaddress, protocol, desc + cfl.getLink(),"");
			}
		}

		return success;

	}
	
	// Removes files and links whose download happened before yesterday and that were flagged for deletion
	public static void expiredLinksFilesCleanup()
	{
		// The expired links are queried once, and both passes below use filtered views of that
		// same list. A link flagged both ways therefore has its file deleted first and its link
		// row removed after.
		List<CloudFileLink> expiredLinks = CloudPersister.getInstance().getShareLinksExpiredBeforeMidnightYesterday();

		expiredFilesCleanup(Collections2.filter(expiredLinks, new Predicate<CloudFileLink>() {
			@Override
			public boolean apply(@Nullable CloudFileLink input) {
				// Collections2.filter gives a lazy view, so this predicate runs while the cleanup
				// loop iterates, not when the view is created.
				return input.isDeleteFileOnDownload();
			}
		}));

		expiredLinksCleanup(Collections2.filter(expiredLinks, new Predicate<CloudFileLink>() {
			@Override
			public boolean apply(@Nullable CloudFileLink input) {
				return input.isDeleteLinkOnDownload();
			}
		}));
	}

	/**
	 * For each link flagged for file deletion, deletes the file under the FTP user root at
	 * root/directory/filename and logs it with a blank account and "NA" user, address and
	 * protocol. The stored directory is passed both as the full directory and as the relative one.
	 */
	private static void expiredFilesCleanup(Collection<CloudFileLink> shareLinks)
	{
		for(CloudFileLink sharedLink : shareLinks)
		{
				CloudPersister.getInstance().deleteFile("", sharedLink.getDirectory(), sharedLink.getDirectory(), sharedLink.getFilename(), "NA",
						"NA", new File(BridgeGateController.getInstance().ftpUserRoot +
										"/" + sharedLink.getDirectory() + "/" + sharedLink.getFilename()),
						"NA", " On Cleanup-> " + sharedLink.getLink());
		}
	}

	/**
	 * Removes each flagged link by its link ID and logs the deletion with "NA" for user, address
	 * and protocol.
	 */
	private static void expiredLinksCleanup(Collection<CloudFileLink> shareLinks)
	{
		for(CloudFileLink sharedLink : shareLinks)
		{
			getInstance().deleteShareLinkAndLog("Link Deleted On Cleanup -> ", sharedLink.getLinkID(), "NA", "NA", "NA");
		}
	}

	/**
	 * Sums the sizes of the active file rows whose directory starts with the user's root. The
	 * leading slash is dropped before matching, so root "/alice/" gives the pattern "alice/%". An
	 * aggregate always returns one row; when nothing matches, SUM is NULL and getLong reads it as
	 * 0. Failures are rethrown as BridgeGateException.
	 */
	public static long getFTPQuotaUsed(User user)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBPool.getConnection();
			StringBuilder query = new StringBuilder("select sum(size) used from bg_cloud_file where DIRECTORY LIKE ? and (STATUS IS NULL OR status <> 'FILE_DELETE')");
			Log.debug(CloudPersister.class, query.toString());

			stmt = conn.prepareStatement(query.toString());
			String path = CloudFilePersister.getUserRoot(user);
			stmt.setString(1, (path.startsWith("/") ? path.substring(1) : path) + "%");
			rs = stmt.executeQuery();

			if (rs.next())
				return rs.getLong("used");
			else
				return 0L;
		} catch (Exception e) {
			Log.exception(CloudPersister.class, e);
			throw new BridgeGateException("Accessing Cloud getCloudFileByFilename Exception:" + e.getMessage(), e);
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
	}

	/**
	 * Computes the quota used by the FTP user named "admin" and discards the result; as an
	 * instance method it needs a CloudPersister to call it.
	 */
	public void main(String[] args)
	{
		getFTPQuotaUsed(AdminPersister.getInstance().getFTPUser("admin"));
	}
}
