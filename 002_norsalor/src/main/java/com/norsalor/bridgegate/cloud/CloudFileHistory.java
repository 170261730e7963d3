/*
 * Holds the record of one cloud file or directory: its account and user, its location, size,
 * creation time and status string, and an ordered list of history items. Getters and setters
 * expose each field directly. addCloudHistory appends to the same live list that
 * getCloudHistoryList returns, so callers of either see the same entries. equals and hashCode are
 * built from the owner, location, size, flags, status and history fields, and hasActionOfType
 * scans the history for an item with a given action.
 */
package com.norsalor.bridgegate.cloud;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudFileHistory implements Serializable
{

  private static final long serialVersionUID = 1L;
  protected String account = null;
  protected String user = null;
  protected String fileID = null;
  protected String filename = null;
  protected String renameFrom = null;
  protected String directory = null;
  /**
   * Private, unlike the other fields, yet still included in equals, hashCode and toString.
   */
  private String fullFileDirectory = null;
  /**
   * Zero until setSize is called, so a size of 0 cannot be told apart from one never set.
   */
  protected long size = 0;

  protected Date createTime = null;

  @Override
  public int hashCode()
  {
    // Folds fields in order as result = 3 * result + hash, with null fields adding 0; for example
    // a null account turns the starting 1 into 3 * 1 + 0 = 3.
    final int prime = 3;
    int result = 1;
    result = prime * result + ((account == null) ? 0 : account.hashCode());
    result = prime * result + ((user == null) ? 0 : user.hashCode());
    result = prime * result + ((fileID == null) ? 0 : fileID.hashCode());
    result = prime * result + ((filename == null) ? 0 : filename.hashCode());
    result = prime * result + ((renameFrom == null) ? 0 : renameFrom.hashCode());
    result = prime * result + ((directory == null) ? 0 : directory.hashCode());
    result = prime * result + ((fullFileDirectory == null) ? 0 : fullFileDirectory.hashCode());
    result = prime * result + ((createTime == null) ? 0 : createTime.hashCode());
    // Long.hashCode is (int)(size ^ (size >>> 32)), so sizes differing only in how the high and
    // low halves combine can hash alike.
    result = prime * result + Long.valueOf( size ).hashCode();
    result = prime * result + Boolean.valueOf( isDirectory ).hashCode();
    result = prime * result + Boolean.valueOf( directoryIncludesUserRoot ).hashCode();
    // The list's hash depends on every item's hashCode in order, so appending an item changes this
    // record's hash; a record held in a hash set or as a map key should not gain history while
    // stored.
    result = prime * result + historyItems.hashCode();
    result = prime * result + ((status == null) ? 0 : status.hashCode());
    result = prime * result + ((createTime == null) ? 0 : createTime.hashCode());
    result = prime * result + ((status == null) ? 0 : status.hashCode());
    return result;
  }

  @Override
  public boolean equals( Object obj )
  {
    if( this == obj )
      return true;
    if( obj == null )
      return false;
    // Requires the exact same runtime class, so a subclass instance never equals a plain
    // CloudFileHistory.
    if( getClass() != obj.getClass() )
      return false;
    final CloudFileHistory other = (CloudFileHistory)obj;
    // History lists are compared with List.equals, which needs the same items in the same order.
    if( historyItems == null )
    {
      if( other.getCloudHistoryList() == null )
        return false;
    }
    else if( !historyItems.equals( other.getCloudHistoryList() ) )
      return false;
    // The remaining fields are compared with Guava's null-tolerant Objects.equal, reading the
    // other record through its getters.
    return Objects.equal( account, other.getAccount() ) && Objects.equal( user, other.getUser() ) && Objects.equal( fileID, other.getFileID() ) && Objects
        .equal( filename, other.getFilename() ) && Objects.equal( renameFrom, other.getRenameFrom() ) && Objects.equal( directory, other.getDirectory() ) && Objects
        .equal( fullFileDirectory, other.getFullFileDirectory() ) && Objects.equal( createTime, other.getCreateTime() ) && (size == other.getSize()) && (isDirectory == other
        .isDirectory()) && Objects.equal( status, other.getStatus() ) && (directoryIncludesUserRoot == other.isDirectoryIncludesUserRoot());
  }

  protected boolean isDirectory = false;
  protected String status = null;
  /**
   * Starts empty, and no method here replaces it; it only grows through addCloudHistory or through
   * the list handed out by getCloudHistoryList.
   */
  protected List<CloudHistoryItem> historyItems = new ArrayList<>();
  private boolean directoryIncludesUserRoot = false;

  /**
   * Appends without checking for null or duplicates, so the same item can appear more than once.
   */
  public void addCloudHistory( CloudHistoryItem ci )
  {
    historyItems.add( ci );
  }

  /**
   * Returns the internal list itself, so changes made through it alter this record's history,
   * equality and hash.
   */
  public List<CloudHistoryItem> getCloudHistoryList()
  {
    return historyItems;
  }

  public String getAccount()
  {
    return account;
  }

  public void setAccount( String account )
  {
    this.account = account;
  }

  public String getFileID()
  {
    return fileID;
  }

  public void setFileID( String fileID )
  {
    this.fileID = fileID;
  }

  public String getFilename()
  {
    return filename;
  }

  public void setFilename( String filename )
  {
    this.filename = filename;
  }

  public long getSize()
  {
    return size;
  }

  public void setSize( long size )
  {
    this.size = size;
  }

  public String getDirectory()
  {
    return directory;
  }

  public void setDirectory( String directory )
  {
    this.directory = directory;
  }

  public String getRenameFrom()
  {
    return renameFrom;
  }

  public void setRenameFrom( String renameFrom )
  {
    this.renameFrom = renameFrom;
  }

  public Date getCreateTime()
  {
    return createTime;
  }

  public void setCreateTime( Date createTime )
  {
    this.createTime = createTime;
  }

  public String getUser()
  {
    return user;
  }

  public void setUser( String user )
  {
    this.user = user;
  }

  public boolean isDirectory()
  {
    return isDirectory;
  }

  public void setIsDirectory( boolean isDirectory )
  {
    this.isDirectory = isDirectory;
  }

  public String getStatus()
  {
    return status;
  }

  public void setStatus( String _status )
  {
    status = _status;
  }

  public String getFullFileDirectory()
  {
    return fullFileDirectory;
  }

  public void setFullFileDirectory( String fullFileDirectory )
  {
    this.fullFileDirectory = fullFileDirectory;
  }

  public boolean isDirectoryIncludesUserRoot()
  {
    return directoryIncludesUserRoot;
  }

  public void setDirectoryIncludesUserRoot( boolean directoryIncludesUserRoot )
  {
    this.directoryIncludesUserRoot = directoryIncludesUserRoot;
  }

  @Override
  public String toString()
  {
    return "CloudFileHistory{" + "account='" + account + '\'' + ", user='" + user + '\'' + ", fileID='" + fileID + '\'' + ", filename='" + filename + '\'' + ", renameFrom='" + renameFrom + '\'' + ", directory='" + directory + '\'' + ", fullFileDirectory='" + fullFileDirectory + '\'' + ", size=" + size + ", createTime=" + createTime + ", isDirectory=" + isDirectory + ", status='" + status + '\'' + ", historyItems=" + historyItems + ", directoryIncludesUserRoot=" + directoryIncludesUserRoot + '}';
  }

  public boolean hasActionOfType( final String action )
  {
    boolean found = false;
    // A null or empty action returns false without scanning; otherwise the loop stops at the first
    // item whose action matches exactly and case-sensitively, so "RENAME" matches an item with
    // action "RENAME" but not one with "rename".
    if( (action != null) && !action.isEmpty() )
    {
      for( CloudHistoryItem item : getCloudHistoryList() )
      {
        if( action.equals( item.getAction() ) )
        {
          found = true;
          break;
        }
      }
    }
    return found;
  }
}
