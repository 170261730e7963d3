/*
 * Exposes a directory on the local file system as a workflow data source and target. On the
 * inbound side, getFileList and refreshFileList list a directory by mask and by minimum and
 * maximum file age, sort the result, and store it with setFileListing. readDataFromAdapter then
 * takes the first entry of that stored listing, or scans the directory itself when no listing is
 * stored. It waits on the file, fills the item's session variables, moves or copies the file to a
 * per-transaction archive name, and returns it as a DataStream. On the outbound side,
 * writeDataToAdapter copies, moves or appends a DataStream into a configured directory, or appends
 * it to a compressed archive. The session-variable methods translate between core names and
 * localized names, and deleteFromAdapter and peekFromAdapter act only on files below the
 * configured location.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.FilePropertiesComparator;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.adapter.file.IGetDataFileFilter;
import com.norsalor.bridgegate.compressor.CompressorFactory;
import com.norsalor.bridgegate.compressor.ICompressor;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Iplugin;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.util.FileUtil;
import com.norsalor.util.Timer;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.tools.ant.DirectoryScanner;

/** Gets and Sends Inbound/Outbound File Adapter Service */
public class FileAdapter extends AdapterBase implements IAdapter
{

  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** file filter plugin, loaded on first use */
  private IGetDataFileFilter fileInUsePlugin = null;
  /**
   * Makes the plugin lookup in getExternalFileFilter run at most once. It is cleared after the
   * first attempt whether or not a plugin was found, so a missing or invalid plugin is not looked
   * up again and null keeps being returned.
   */
  private boolean updateFileInUsePlugin = true;

  protected int successCount = 0;
  protected transient BufferedInputStream iStream = null;
  
  /** 
   * Default Constructor
   *
   */
  public FileAdapter(){}

  /**
   * returns true since this Adapter supports 
   * both Sending and Getting Data (ie. both Outbound and Inbound)
   * @see com.norsalor.bridgegate.adapter.AdapterBase#isServiceSupported()
   */
  public boolean isServiceSupported()
  {
    return true;
  }

  /**
   * @return FILE as the AdapterType (ie. a String constant AdapterType)
   * @see com.norsalor.bridgegate.adapter.AdapterBase#getAdapterType()
   */
  public String getAdapterType()
  {
    return "FILE";
  }
  
  /**
   * The status argument is ignored and nothing is done here.
   */
  public void closeDataCollector(boolean status){}

  /**
   * Returns internationalized File Inbound Session Variables
   * @see com.norsalor.bridgegate.adapter.AdapterBase#getInboundLocalizedSessionVars()
   */
  public java.util.ArrayList getInboundLocalizedSessionVars()
  {
    // Gives the inbound variable names in display order. With a non-empty ZIP attribute, ten
    // compression entries follow the seven core ones, for 17 in all; without it the list has 7.
    ArrayList list = new ArrayList();

    // core
    list.add(LocalizedText.getLocalizedString("FILENAME"));
    list.add(LocalizedText.getLocalizedString("FILE_LOCATION"));
    list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
    list.add(LocalizedText.getLocalizedString("FILE_DATE"));
    list.add(LocalizedText.getLocalizedString("CREATED_DATE"));
    list.add(LocalizedText.getLocalizedString("REMAINING_FILES"));
    list.add(LocalizedText.getLocalizedString("FILE_TYPE"));

    // attributeMap is cast to String per key, so a non-String value stored under ZIP would throw
    // ClassCastException here.
    String zipAttr = (String) attributeMap.get("ZIP");
    if (zipAttr != null && zipAttr.length() > 0)
    {
      list.add(LocalizedText.getLocalizedString("IS_COMPRESSED"));
      list.add(LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME"));
      list.add(LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION"));
      list.add(LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE"));
      list.add(LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE"));
      list.add(LocalizedText.getLocalizedString("NUM_OF_DECOMPRESSED_FILES"));
      list.add(LocalizedText
          .getLocalizedString("DECOMPRESSED_FILES_LOCATION"));
      list.add(LocalizedText.getLocalizedString("DECOMPRESSED_FILE_DATE"));
      list.add(LocalizedText.getLocalizedString("DECOMPRESSED_FILE_NAME"));
      list.add(LocalizedText.getLocalizedString("DECOMPRESSED_FILE_SIZE"));
    }
    return list;
  }

  /**
   * Returns internationalized File Outbound Session Variables
   * @see com.norsalor.bridgegate.adapter.AdapterBase#getOutboundLocalizedSessionVars()
   */
  public java.util.ArrayList getOutboundLocalizedSessionVars()
  {
    // Builds the outbound list the same way: five core names, and six more when ZIP is non-empty.
    ArrayList list = new ArrayList();
    // core
    list.add(LocalizedText.getLocalizedString("FILENAME"));
    list.add(LocalizedText.getLocalizedString("FILE_LOCATION"));
    list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
    list.add(LocalizedText.getLocalizedString("FILE_DATE"));
    list.add(LocalizedText.getLocalizedString("FILE_TYPE"));

    String zipAttr = (String) attributeMap.get("ZIP");
    if (zipAttr != null && zipAttr.length() > 0)
    {
      list.add("IS_COMPRESSED");
      list.add("COMPRESSED_FILE_NAME");
      list.add("COMPRESSED_FILE_LOCATION");
      list.add("COMPRESSED_FILE_SIZE");
      list.add("COMPRESSED_FILE_DATE");
      list.add("NUM_OF_COMPRESSED_FILES");
    }

    return list;
  }

  /**
   * File Inbound session variable retriever... Converts internationalized names for FILE adapter 
   * session variables into their language-independent counter-parts. These core names are used by
   * the BridgeGate workflow engine
   * 
   * @param varName The variable name
   * @return the core name for the session variable
   * @see com.norsalor.bridgegate.adapter.AdapterBase#getInboundCoreSessionVar(java.lang.String)
   */
  public String getInboundCoreSessionVar(String varName)
  {
    // Reverse lookup: each branch compares the input against the localized text of one core key,
    // and the first match wins. A name that matches none comes back unchanged, and a null varName
    // throws NullPointerException on the first equals call. For example, if FILENAME localizes to
    // "X", the input "X" returns "FILENAME", while "Y" returns "Y".
    String coreVal = varName;
    if (varName.equals(LocalizedText.getLocalizedString("FILENAME")))
    {
      coreVal = "FILENAME";
    }
    else if (varName.equals(LocalizedText.getLocalizedString("FILE_LOCATION")))
    {
      coreVal = "FILE_LOCATION";
    }
    else if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")))
    {
      coreVal = "DATA_SIZE";
    }
    else if (varName.equals(LocalizedText.getLocalizedString("FILE_DATE")))
    {
      coreVal = "FILE_DATE";
    }
    else if (varName.equals(LocalizedText.getLocalizedString("CREATED_DATE")))
    {
      coreVal = "CREATED_DATE";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("REMAINING_FILES")))
    {
      coreVal = "REMAINING_FILES";
    }
    else if (varName.equals(LocalizedText.getLocalizedString("FILE_TYPE")))
    {
      coreVal = "FILE_TYPE";
    }
    else if (varName.equals(LocalizedText.getLocalizedString("IS_COMPRESSED")))
    {
      coreVal = "IS_COMPRESSED";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("COMPRESSED_FILE_NAME")))
    {
      coreVal = "COMPRESSED_FILE_NAME";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("COMPRESSED_FILE_LOCATION")))
    {
      coreVal = "COMPRESSED_FILE_LOCATION";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("COMPRESSED_FILE_SIZE")))
    {
      coreVal = "COMPRESSED_FILE_SIZE";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("COMPRESSED_FILE_DATE")))
    {
      coreVal = "COMPRESSED_FILE_DATE";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("NUM_OF_DECOMPRESSED_FILES")))
    {
      coreVal = "NUM_OF_DECOMPRESSED_FILES";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("DECOMPRESSED_FILES_LOCATION")))
    {
      coreVal = "DECOMPRESSED_FILES_LOCATION";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("DECOMPRESSED_FILE_DATE")))
    {
      coreVal = "DECOMPRESSED_FILE_DATE";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("DECOMPRESSED_FILE_NAME")))
    {
      coreVal = "DECOMPRESSED_FILE_NAME";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("DECOMPRESSED_FILE_SIZE")))
    {
      coreVal = "DECOMPRESSED_FILE_SIZE";
    }

    return coreVal;
  }

  /**
   * File Output session variable retriever... Converts internationalized names for FILE adapter 
   * session variables into their language-independent counter-parts. These core names are used by
   * the BridgeGate workflow engine
   * 
   * @param varName The variable name
   * @return the core name for the session variable
   * @see com.norsalor.bridgegate.adapter.AdapterBase#getOutboundCoreSessionVar(java.lang.String)
   */
  public String getOutboundCoreSessionVar(String varName)
  {
    // Covers only the 11 outbound keys. Inbound-only names such as CREATED_DATE, REMAINING_FILES
    // or the DECOMPRESSED_* keys fall through and are returned unchanged.
    String coreVal = varName;
    if (varName.equals(LocalizedText.getLocalizedString("FILENAME")))
    {
      coreVal = "FILENAME";
    }
    else if (varName.equals(LocalizedText.getLocalizedString("FILE_LOCATION")))
    {
      coreVal = "FILE_LOCATION";
    }
    else if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")))
    {
      coreVal = "DATA_SIZE";
    }
    else if (varName.equals(LocalizedText.getLocalizedString("FILE_DATE")))
    {
      coreVal = "FILE_DATE";
    }
    else if (varName.equals(LocalizedText.getLocalizedString("FILE_TYPE")))
    {
      coreVal = "FILE_TYPE";
    }
    else if (varName.equals(LocalizedText.getLocalizedString("IS_COMPRESSED")))
    {
      coreVal = "IS_COMPRESSED";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("COMPRESSED_FILE_NAME")))
    {
      coreVal = "COMPRESSED_FILE_NAME";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("COMPRESSED_FILE_LOCATION")))
    {
      coreVal = "COMPRESSED_FILE_LOCATION";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("COMPRESSED_FILE_SIZE")))
    {
      coreVal = "COMPRESSED_FILE_SIZE";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("COMPRESSED_FILE_DATE")))
    {
      coreVal = "COMPRESSED_FILE_DATE";
    }
    else if (varName.equals(LocalizedText
        .getLocalizedString("NUM_OF_COMPRESSED_FILES")))
    {
      coreVal = "NUM_OF_COMPRESSED_FILES";
    }

    return coreVal;
  }

  /**
   * File Inbound session var retriever... converts internally defined session variable names (ie. "core" names)
   * into their localized counterparts
   * @see com.norsalor.bridgegate.adapter.AdapterBase#getInboundLocalizedSessionVar(java.lang.String)
   */
  public String getInboundLocalizedSessionVar(String varName)
  {
    // Forward lookup for the 17 inbound core keys. Any other name, including a name that is
    // already localized, is returned as given.
    String locVal = varName;

    // core
    if (varName.equals("FILENAME"))
    {
      locVal = LocalizedText.getLocalizedString("FILENAME");
    }
    else if (varName.equals("FILE_LOCATION"))
    {
      locVal = LocalizedText.getLocalizedString("FILE_LOCATION");
    }
    else if (varName.equals("DATA_SIZE"))
    {
      locVal = LocalizedText.getLocalizedString("DATA_SIZE");
    }
    else if (varName.equals("FILE_DATE"))
    {
      locVal = LocalizedText.getLocalizedString("FILE_DATE");
    }
    else if (varName.equals("CREATED_DATE"))
    {
      locVal = LocalizedText.getLocalizedString("CREATED_DATE");
    }
    else if (varName.equals("REMAINING_FILES"))
    {
      locVal = LocalizedText.getLocalizedString("REMAINING_FILES");
    }
    else if (varName.equals("FILE_TYPE"))
    {
      locVal = LocalizedText.getLocalizedString("FILE_TYPE");
    }
    else if (varName.equals("IS_COMPRESSED"))
    {
      locVal = LocalizedText.getLocalizedString("IS_COMPRESSED");
    }
    else if (varName.equals("COMPRESSED_FILE_NAME"))
    {
      locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME");
    }
    else if (varName.equals("COMPRESSED_FILE_LOCATION"))
    {
      locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION");
    }
    else if (varName.equals("COMPRESSED_FILE_SIZE"))
    {
      locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE");
    }
    else if (varName.equals("COMPRESSED_FILE_DATE"))
    {
      locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE");
    }
    else if (varName.equals("NUM_OF_DECOMPRESSED_FILES"))
    {
      locVal = LocalizedText.getLocalizedString("NUM_OF_DECOMPRESSED_FILES");
    }
    else if (varName.equals("DECOMPRESSED_FILES_LOCATION"))
    {
      locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILES_LOCATION");
    }
    else if (varName.equals("DECOMPRESSED_FILE_DATE"))
    {
      locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILE_DATE");
    }
    else if (varName.equals("DECOMPRESSED_FILE_NAME"))
    {
      locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILE_NAME");
    }
    else if (varName.equals("DECOMPRESSED_FILE_SIZE"))
    {
      locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILE_SIZE");
    }

    return locVal;
  }

  /**
  * File Output session var retriever... converts internally defined session variable names (ie. "core" names)
  * into their localized counterparts
   * @see com.norsalor.bridgegate.adapter.AdapterBase#getOutboundLocalizedSessionVar(java.lang.String)
   */
  public String getOutboundLocalizedSessionVar(String varName)
  {
    // Forward lookup for the 11 outbound core keys. Unknown names pass through unchanged.
    String locVal = varName;

    if (varName.equals("FILENAME"))
    {
      locVal = LocalizedText.getLocalizedString("FILENAME");
    }
    else if (varName.equals("FILE_LOCATION"))
    {
      locVal = LocalizedText.getLocalizedString("FILE_LOCATION");
    }
    else if (varName.equals("DATA_SIZE"))
    {
      locVal = LocalizedText.getLocalizedString("DATA_SIZE");
    }
    else if (varName.equals("FILE_DATE"))
    {
      locVal = LocalizedText.getLocalizedString("FILE_DATE");
    }
    else if (varName.equals("FILE_TYPE"))
    {
      locVal = LocalizedText.getLocalizedString("FILE_TYPE");
    }
    else if (varName.equals("IS_COMPRESSED"))
    {
      locVal = LocalizedText.getLocalizedString("IS_COMPRESSED");
    }
    else if (varName.equals("COMPRESSED_FILE_NAME"))
    {
      locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME");
    }
    else if (varName.equals("COMPRESSED_FILE_LOCATION"))
    {
      locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION");
    }
    else if (varName.equals("COMPRESSED_FILE_SIZE"))
    {
      locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE");
    }
    else if (varName.equals("COMPRESSED_FILE_DATE"))
    {
      locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE");
    }
    else if (varName.equals("NUM_OF_COMPRESSED_FILES"))
    {
      locVal = LocalizedText.getLocalizedString("NUM_OF_COMPRESSED_FILES");
    }

    return locVal;
  }

  /* (non-Javadoc)
   * @see com.norsalor.bridgegate.adapter.AdapterBase#getDefaultSessionVarValues()
   */
  public java.util.HashMap getDefaultSessionVarValues()
  {
    // Keys here are core names, not localized ones. Counts and sizes default to "0" and names and
    // dates to the empty string. The compression group holds both NUM_OF_DECOMPRESSED_FILES and
    // NUM_OF_COMPRESSED_FILES, so one map serves both directions.
    HashMap map = new HashMap();

    map.put("FILENAME", "");
    map.put("FILE_LOCATION", "");
    map.put("FILE_DATE", "");
    map.put("DATA_SIZE", "0");
    map.put("REMAINING_FILES", "0");
    map.put("FILE_TYPE", "");

    String zipAttr = (String) attributeMap.get("ZIP");
    if (zipAttr != null && zipAttr.length() > 0)
    {
      map.put("IS_COMPRESSED", "false");
      map.put("COMPRESSED_FILE_NAME", "");
      map.put("COMPRESSED_FILE_LOCATION", "");
      map.put("COMPRESSED_FILE_SIZE", "0");
      map.put("COMPRESSED_FILE_DATE", "");
      map.put("NUM_OF_DECOMPRESSED_FILES", "0");
      map.put("DECOMPRESSED_FILES_LOCATION", "");
      map.put("NUM_OF_COMPRESSED_FILES", "0");
      map.put("DECOMPRESSED_FILE_DATE", "");
      map.put("DECOMPRESSED_FILE_NAME", "");
      map.put("DECOMPRESSED_FILE_SIZE", "");
    }
    return map;
  }

  
  
  /**
   * @throws Exception
   * @see com.norsalor.bridgegate.adapter.AdapterBase#getFileList()
   */
  public ArrayList getFileList() throws Exception
  {
    // Delegates with session updates enabled, so DATA_SIZE, the stored listing, hasMoreData and
    // the outstanding count are all refreshed.
    return getFileList(true);
  }

  /**
   * Retrieve the current file listing, based on the thresholds and "config variables"
   * as [$var/$fieldname]
   * @param allowUpdateSession whether the session variables and file listing are updated
   * @return An ArrayList of FileProperties objects
   * @throws Exception 
   */
  @SuppressWarnings("unchecked")
  public ArrayList getFileList(boolean allowUpdateSession) throws Exception
  {
    // Resolves the configuration, expands mask, location and age limits from session variables,
    // and scans with full file properties. When allowed, it stores the result as the listing that
    // readDataFromAdapter consumes.
    ArrayList fileList = new ArrayList();

    // connAttribMap starts as the very same map as attributeMap. With a predefined service it
    // becomes preDefMap, and putAll writes the current service's entries into that map object, so
    // the merged values stay in preDefMap after this call.
    Map connAttribMap = attributeMap;

    // Assigns the inherited predefined field as a side effect; initPredefinedSettings is expected
    // to fill preDefMap from it.
    predefined = (String) attributeMap.get("PREDEFINED");
    if (predefined != null)
    {
      // use pre-defined service if so defined
      initPredefinedSettings(predefined, "IN");
      // set the connection params as the Map from the pre-defined service
      if (preDefMap != null)
      {
        connAttribMap = preDefMap;

        // now put the current service's settings as overrides
        connAttribMap.putAll(attributeMap);
      }
    }

    if (allowUpdateSession)
    {
      // Resets DATA_SIZE before scanning so that a value left by an earlier file does not survive
      // an empty scan.
      wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
    }

    String fileLocation = null;

    // An explicit ID attribute takes precedence over the workflow item's id as the key used when
    // expanding session variables.
    String id = (String) attributeMap.get("ID");
    if (id == null)
    {
      id = wfItem.getId();
    }
    // Mask and location come from connAttribMap, so predefined-service values apply unless the
    // current service overrides them.
    String fileMask = expandWithSessionVars(id,
        (String) connAttribMap.get("FILENAMEMASK"), "FILENAMEMASK");
    fileLocation = expandWithSessionVars(id,
        (String) connAttribMap.get("FILE_LOCATION"), "FILE_LOCATION");
    
    // FILETIME_FILTER is given in seconds and converted to milliseconds. For example, "300"
    // becomes 300000, meaning a file must be at least five minutes old. A value that fails to
    // parse prints a stack trace and leaves 0, which disables the filter.
    long timeFilter = 0;
    try
    {
      String timeFilterStr = expandWithSessionVars(id,
          (String) connAttribMap.get("FILETIME_FILTER"), "FILETIME_FILTER");
      if (timeFilterStr != null && timeFilterStr.length() > 0)
      {
        timeFilter = Long.parseLong(timeFilterStr);

        // convert to millis
        timeFilter *= 1000;
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    // FILETIME_FILTER_MAX is the upper age limit, also in seconds. For example, "3600" becomes
    // 3600000, so only files modified within the last hour are kept. A parse failure leaves 0 and
    // disables the limit.
    long timeFilterMax = 0;
    try {
      String timeFilterMaxStr = expandWithSessionVars(id,
          (String) connAttribMap.get("FILETIME_FILTER_MAX"), "FILETIME_FILTER_MAX");
      if (timeFilterMaxStr != null && !timeFilterMaxStr.isEmpty()) {
        timeFilterMax = Long.parseLong(timeFilterMaxStr);

        // convert to millis
        timeFilterMax *= 1000;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }


    // A null or empty location skips scanning and makes the method return null rather than an
    // empty list. Callers must check for null.
    if (fileLocation != null && fileLocation.length() != 0)
    {      
      if (fileMask != null)
      {
       	// Mask and location are normalized with the same two FileUtil calls used elsewhere, so
       	// every method scans with the same path form.
       	fileMask = FileUtil.makePathConsistant(fileMask);
        fileMask = FileUtil.trimCRLFWhiteSpace(fileMask);
      }

      fileLocation = FileUtil.makePathConsistant(fileLocation);
      fileLocation = FileUtil.trimCRLFWhiteSpace(fileLocation);
 
      // The comparator is built from attributeMap, not connAttribMap, so sort settings come only
      // from the current service.
      FilePropertiesComparator fpc = new FilePropertiesComparator(attributeMap);
      // getAllFileProps is true here, so every entry carries its real modification time and size.
      fileList = getScannedFileList(fileLocation, fileMask, timeFilter, fpc, true,timeFilterMax);

      // and other items..
      if (allowUpdateSession)
      {
        // A non-empty result is stored for readDataFromAdapter. A null or empty result is replaced
        // by an empty list and hasMoreData is cleared, so the outstanding count becomes 0.
        if (fileList != null && fileList.size() != 0)
        {
          setFileListing(fileList);
        }
        else
        {
          setHasMoreData(false);
          fileList = new ArrayList();
        }
        setNumOfOutstandingFiles(fileList.size());
      }
    }
    else
    {
      // The null return happens even when allowUpdateSession is false; only the error message on
      // the workflow item depends on that flag.
      setHasMoreData(false);
      Log.debug(getWfKey(), getClass(), "No Location Set");
      if (allowUpdateSession)
      {
        getWorkFlowItem().appendErrorMessage(
            LocalizedText.encodeKey("NO_LOCATION_SET"));
      }
      return null;
    }

    return fileList;
  }

   /**
   * @param fileLocation 
   * @param fileMask 
   * @param timeFilter 
   * @param filePropertiesComparator
   * @return  List of files
   * @throws Exception
   */
  public ArrayList getScannedFileList(String fileLocation, String fileMask,
      long timeFilter, FilePropertiesComparator filePropertiesComparator) throws Exception 
      {
     // Delegates with full file properties and a max-age limit of 0, which disables the upper age
     // filter.
     return this.getScannedFileList( fileLocation,  fileMask,
       timeFilter,  filePropertiesComparator,true,0);
      }
  /**
   * @param fileLocation 
   * @param fileMask 
   * @param timeFilter
   * @param filePropertiesComparator
   * @param getAllFileProps -- when false use less cpu
   * @param timeFilterMax
   * @return  List of files
   * @throws Exception
   */
  public ArrayList getScannedFileList(String fileLocation, String fileMask,
      long timeFilter, FilePropertiesComparator filePropertiesComparator,
      boolean getAllFileProps,long timeFilterMax) throws Exception
  {
    // A single "*.xxx" or "*.*" mask uses a flat, non-recursive java.io listing. Any other mask,
    // including ";"-separated lists, goes through Ant's recursive DirectoryScanner, whose names
    // can contain subdirectories.
    String[] fileProperties = null;
    if (isSimpleFileMask(fileMask))
    {
      fileProperties = getWithDirectoryListing(fileLocation, fileMask);
    }
    else
    {
      fileProperties = getWithDirectoryScanner(fileLocation, fileMask);
    }
    //same as below...but for dirlisting it can save cpu cycles
    ArrayList<FileProperties> files = convertAndFilterFiles(fileLocation,fileProperties,timeFilter,
        getAllFileProps,timeFilterMax);

    // sort with the configured comparator
    if (filePropertiesComparator != null)
    {
      // Sorts in place. A null comparator leaves the order in which the listing produced the
      // names.
      Collections.sort(files, filePropertiesComparator);
    }

    // The logged count is the number of files left after the type, age and plugin filters.
    String ff = (files == null) ? "0" : "" + files.size();
    Log.debug(getWfKey(), getClass(), " getScannedFileList() Looking in  "
        + fileLocation + File.separator + fileMask + " Found: " + ff);

    return files;
  }

  
  /**
   * Uses Ant's recursive DirectoryScanner to get a file list
   * @param fileLocation
   * @param fileMask
   * @return the String array of the files
   * @throws Exception
   */
  protected String[] getWithDirectoryScanner(String fileLocation,
      String fileMask) throws Exception
  {
    // Returns an empty array when the location is missing, whereas getWithDirectoryListing returns
    // null for an invalid directory. convertAndFilterFiles turns both into an empty list.
    String[] files = new String[0];
    DirectoryScanner recScan =    new DirectoryScanner();

    // Each ";"-separated part becomes one include pattern. For example, "*.txt;*.csv" yields two
    // patterns.
    String[] fileMaskList = fileMask.split(";");

    if (fileLocation == null || fileLocation.length() == 0)
    {
      logInvalidDirectoryAsError(this.getClass(), "No File Location set for directory scan / file listing");
      return files;
    }

    File checkLoc = new File(fileLocation);
    // Only existence is checked; a plain file as location fails later inside scan().
    if (!checkLoc.exists())
    {
      logInvalidDirectoryAsError(this.getClass(), "File Location doesn't exist: " + fileLocation);
      return files;
    }

    // workaround to make *.* work with Ant DirectoryScanner
    if (fileMask.endsWith(".*"))
    {
      // Ant's "*.*" needs a dot in the name, so an extra pattern with the trailing ".*" removed is
      // appended. For example, "data*.*" also adds "data*", which matches an extension-less
      // "data1".
      String[] newFileList = new String[fileMaskList.length + 1];
      System.arraycopy(fileMaskList, 0, newFileList, 0, fileMaskList.length);
      fileMaskList = newFileList;
      fileMaskList[fileMaskList.length - 1] = fileMask
          .substring(0, fileMask.length() - 2);
    }

    // Include patterns are relative to the base directory. Matching is case-insensitive, so
    // "*.TXT" also picks up "a.txt".
    recScan.setIncludes(fileMaskList);
    recScan.setBasedir(fileLocation);
    recScan.setCaseSensitive(false);

    // never pick up files below a .ssh directory
    String[] excludes = {"**/.ssh/**"};
    // Excludes anything under a .ssh directory at any depth, for example "home/.ssh/keys".
    recScan.setExcludes(excludes);

    try
    {
      // A scan failure is logged as an invalid directory and rethrown unchanged to the caller.
      recScan.scan();
    }
    catch (Exception ex1)
    {
      String message = LocalizedText.getLocalizedString("ERR_INVALID_DIR")
      + " " + fileLocation;
        logInvalidDirectoryAsError(this.getClass(), message);
      throw ex1;
    }

    // Names are relative to the base directory, for example "sub/a.txt"; convertAndFilterFiles
    // joins them back onto the location.
    files = recScan.getIncludedFiles();
    return files;
  }

  /**
   * Lists the directory using java.io.File's list(FilenameFilter) with an
   * internal wildcard to regex converter
   * @param fileLocation
   * @param fileMask
   * @return the String array of the files, or null if the location is not a directory
   */
  protected String[] getWithDirectoryListing(String fileLocation,
      String fileMask)
  {
    // Lists only the top level of the directory. When the path is not a directory, null is
    // returned after logging; File.list can also return null on an I/O error.
    String[] files = null;

    File directory = new File(fileLocation);
    if (directory.isDirectory())
    {
      // The filter is an inner-class instance that converts the glob to a regular expression once,
      // then matches each name against it.
      files = directory
          .list((FilenameFilter) new WildcardFileFilter(fileMask));
    }
    else
    {
      String message = LocalizedText.getLocalizedString("ERR_INVALID_DIR")
          + " " + fileLocation;
      logInvalidDirectoryAsError(this.getClass(), message);
    }
    return files;
  }
  
  /**
   * @param fileLocation
   * @param filenames
   * @param timeFilter
   * @return
   */
  protected ArrayList<FileProperties> convertAndFilterFiles(String fileLocation, 
      String[] filenames, long timeFilter) {
     // Delegates with full file properties and no upper age limit.
     return this.convertAndFilterFiles(fileLocation, 
           filenames, timeFilter,true,0);
   }
  

  /**
   * @param fileLocation
   * @param filenames
   * @param timeFilter
   * @param getAllFileProps -- when false use less CPU
   * @param timeFilterMax
   * @return
   */
  protected ArrayList<FileProperties> convertAndFilterFiles(String fileLocation, 
               String[] filenames, long timeFilter,boolean getAllFileProps,long timeFilterMax)
   {
    // Works in three passes. The first keeps regular files that meet both age limits. The second
    // applies the optional filter plugin. The third builds FileProperties, in full or in a cheaper
    // form. A failure on one file logs it and skips it; a failure in the plugin or the outer loop
    // logs it and returns whatever was built so far.
    ArrayList<FileProperties> files = new ArrayList<FileProperties>();
    List<File> filesforExternalFiltering = new ArrayList<File>();
    // a failed directory listing gives null; return empty
    if(filenames == null) {
      //do nothing return empty
    }else {
      // One timestamp is used for the whole pass, so every file is judged against the same
      // instant.
      long now = System.currentTimeMillis();
      //first off build filter-able list
      for (String filename : filenames) {
        // The name may include subdirectories when it came from the Ant scanner.
        File file = new File(fileLocation + File.separator + filename);
        // isFile drops directories and entries that have vanished since listing. An age limit of 0
        // or less counts as disabled.
        if (file.isFile()
            && (timeFilter <= 0 || timeFilter(file.lastModified(), now, timeFilter))
            && (timeFilterMax <=0 || timeFilterMax(file.lastModified(), now, timeFilterMax))) {
          filesforExternalFiltering.add(file);
        }
      }

      try
      {
        //apply the optional file filter plugin
        List<File> filteredFiles = externalFilter(fileLocation, filesforExternalFiltering);

        //now process the list of retained acceptable files
        String sortBy = null;
        if (attributeMap != null)
        {
         // SORT_BY decides whether the cheaper path still needs the real modification time.
         sortBy = (String) attributeMap.get("SORT_BY");
        }
        
        for (File file : filteredFiles)
        {
          try
          {
            FileProperties fileProps = null;
            // Full mode always records the real modification time and the size.
            if(getAllFileProps) {
              fileProps = new FileProperties(file.getName(), file.getParent(), 
                      new Date(file.lastModified()), file.length());
            }else {
                
              //the real file time is only needed for date sorting and time filters
              if("File Date".equalsIgnoreCase(sortBy) || timeFilter > 0    
                     || timeFilterMax > 0) {
                 // In cheap mode, lastModified is read only for a "File Date" sort or an active
                 // age limit. Otherwise the current time is stored as a placeholder. The "File
                 // Size" branch and the default branch build the same properties, and every branch
                 // reads the file length.
                 fileProps = new FileProperties(file.getName(), file.getParent(), 
                            new Date(file.lastModified()), file.length());
              }else if("File Size".equalsIgnoreCase(sortBy)) {
                 //set "time" to now, since not used anyway
                 fileProps = new FileProperties(file.getName(), file.getParent(), 
                        new Date(), file.length());
              }else {
                //set "time" to now, since not used anyway
                fileProps = new FileProperties(file.getName(), file.getParent(), 
                  new Date(), file.length());
              } 
            }

            if(fileProps != null) {
              files.add(fileProps);
            }

            if (Log.isDebug(this.getClass()))
            {
              Log.debug(this.getClass(), "convertAndFilterFiles() "+ fileProps.toString() + fileProps.getFileSize());
            }
          }
          catch (Exception ex)
          {
            // The exception is logged and the loop moves on, so one unreadable file does not drop
            // the rest.
            Log.error(getWfKey(), getClass(), ex);
          }
        }
      } catch (Exception fe) {
        // Reached when the plugin or the outer loop throws; the list is returned with whatever
        // entries it already holds.
        Log.exception(getWfKey(), getClass(), fe);
      }
    }
    return files;
  }
  
  /**
   * Minimum-age check; the boundary counts as old enough. Example: lastModified 1000000 with a
   * limit of 300000 fails at now 1250000 (1300000 > 1250000) and passes at now 1300000.
   */
  private boolean timeFilter(long lastModified,long now,long timeFilter) {
    // file must be at least timeFilter millis old
    if(timeFilter <= 0) {
      return true;
    }
    return (lastModified + timeFilter) <= now;
  }

  /**
   * Maximum-age check; the boundary is inclusive. Example: now 10000000 and a limit of 3600000
   * give a cutoff of 6400000, so a file modified at 6400000 passes and one at 6399999 fails.
   */
  private boolean timeFilterMax(long lastModified,long now,long timeFilterMax) {
    // file must be at most timeFilterMax millis old
    if(timeFilterMax <= 0) {
      return true;
    }
    return (now - timeFilterMax) <= lastModified;
  }

  /**
   * @param fileLocation
   * @param files
   * @return List<File> after filter applied
   */
  public List<File> externalFilter( String fileLocation,List<File> files)  {
    // Without a plugin, the same list object is returned. With one, the plugin's returned list
    // replaces it.
    IGetDataFileFilter plugin = getExternalFileFilter();
    if(plugin != null) {
      return plugin.filter(fileLocation, files);
    }
    return files;
  }

  /**
   * Loads the file filter plugin named by FILE_FILTER_PLUGIN, only once.
   * @return the file filter plugin, or null if none is configured or usable
   */
  public IGetDataFileFilter getExternalFileFilter()
  {
    // Loads the plugin lazily on first use and caches it in fileInUsePlugin. If instantiation
    // throws, both the "failed to find" and the "not a valid filter" messages get appended,
    // because plugin is still null when the instanceof check runs.
    if (updateFileInUsePlugin && fileInUsePlugin == null)
    {
      String fileFilterPlugin = (String) attributeMap.get("FILE_FILTER_PLUGIN");
      if (fileFilterPlugin != null && !fileFilterPlugin.isEmpty())
      {
        Iplugin plugin = null;
        try
        {
          plugin = Plugin.newPluginInstance(fileFilterPlugin);
        }
        catch (BridgeGateException e)
        {
          wfSession.appendStatusMessage(e.getLocalizedMessage(), wfItemId);
          wfSession.getWfItemById(wfItemId)
              .appendErrorMessage("Failed to find the specified File Filter plugin");
          Log.debug(getWfKey(), getClass(), "Failed to find the specified File Filter plugin");
        }
        if (plugin != null && plugin instanceof IGetDataFileFilter)
        {
          fileInUsePlugin = (IGetDataFileFilter) plugin;
          // The plugin receives the session before its first filter call.
          fileInUsePlugin.setWfSession(wfSession);
        }
        else
        {
          wfSession.getWfItemById(wfItemId)
              .appendErrorMessage("Specified FileFilterPlugin is not a valid GetData File Filter ");
          Log.debug(getWfKey(), getClass(), "Specified FileFilterPlugin is not a valid GetData File Filter ");
        }
      }
      // Cleared on every path, including when FILE_FILTER_PLUGIN is absent, so a later change to
      // that attribute is not seen by this instance.
      updateFileInUsePlugin = false;
    }
    return fileInUsePlugin;
  }

  /**
   * A mask is simple when it is a single "*.xxx" or "*.*" pattern, which can
   * be served by a plain directory listing
   * @param fileMask
   * @return
   */
  protected boolean isSimpleFileMask(String fileMask)
  {
    // A mask containing ";" always goes to the Ant scanner.
    if(fileMask.contains(";")) {
      return false;
    }
    // matches() requires the whole string to fit: "*." plus exactly three lowercase letters, or
    // "*". "*.txt" and "*.*" are simple, while "*.TXT", "*.json" and "a*.txt" are not.
    return fileMask.matches("^\\*\\.([a-z]{3}|\\*)");
  }
  
  /** Stub */
  protected void initAdapterForRead(){}
  
  /** Stub */
  protected void initAdapterForWrite(){}

  /**
   * Turns listing entries back into names relative to fileLocation, because readDataFromAdapter
   * joins each name onto the location again. When the stripped, lowercased path starts with
   * testFileLoc, the first fileLocation.length() characters are cut. For example, "/in/a.txt" with
   * location "/in" becomes "/a.txt". Otherwise the path is kept whole.
   */
  private String[] convertFileProperties(List<FileProperties> files, 
         String testFileLoc,String fileLocation) {
    
    String[] fileArray = new String[files.size()];
    for (int i = 0; i < files.size(); i++)
    {
      FileProperties fp = files.get(i);
      String path = fp.toString();
      String stripPath = FileUtil.stripSlashes(path);
      if(stripPath.toLowerCase().startsWith(testFileLoc)) {
        path = path.substring(fileLocation.length());
      }
      fileArray[i] = path;
    }
    return fileArray;
  }
  /**
   * @return DataStream
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  public DataStream readDataFromAdapter()
      throws Exception
  { 
    // Picks one file per call and hands it on. It resolves the configuration, takes the stored
    // listing or scans, drops already-processed files, re-applies the age filters, sorts and
    // removes the first entry. Then it waits for the file, records session variables, and copies,
    // moves or defers the file to a TMP name in the archive directory. A null return means there
    // is nothing to process on this call. The Timer only feeds trace logging.
    Timer timer = new Timer();
    timer.start();
    
    try
    {
      // -1 marks the size as unknown. It is replaced by the listing's size, the override's size,
      // or the current file length.
      long initialFileSize = -1;
      // Resets DATA_SIZE and CREATED_DATE so that values from a previous file do not leak into an
      // empty result.
      wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
      wfSession.addWfItemVar(wfItem.getId(), "CREATED_DATE", "");

      String fileLocation = null;
      String fileMask = null;

      String id = wfItem.getId();
      String[] files = null;

      fileLocation = expandWithSessionVars(id, (String) attributeMap
          .get("FILE_LOCATION"), "FILE_LOCATION");

      // Unlike getFileList, which returns null, a missing location throws here after flagging no
      // more data.
      if (fileLocation == null || fileLocation.length() == 0)
      {
        setHasMoreData(false);
        getWorkFlowItem().appendErrorMessage(
            LocalizedText.encodeKey("NO_LOCATION_SET"));
        throw new BridgeGateException(LocalizedText
            .encodeKey("NO_LOCATION_SET"));
      }

      // for metadata / session vars
      fileLocation = FileUtil.makePathConsistant(fileLocation);
      fileLocation = FileUtil.trimCRLFWhiteSpace(fileLocation);
      // FILE_LOCATION first holds the configured directory; once a file is chosen, it is
      // overwritten with that file's parent directory.
      wfSession.addWfItemVar(wfItem.getId(), "FILE_LOCATION", fileLocation);

      fileLocation = fileLocation.trim();

      File dir = new File(fileLocation);
      
      fileMask = expandWithSessionVars(id, (String) attributeMap
          .get("FILENAMEMASK"), "FILENAMEMASK");

      // for metadata / session vars
      if (fileMask != null)
      {
        fileMask = FileUtil.makePathConsistant(fileMask);
        fileMask = FileUtil.trimCRLFWhiteSpace(fileMask);
      }
      // The mask is recorded even when null.
      wfSession.addWfItemVar(wfItem.getId(), "FILENAMEMASK", fileMask);

      getWorkFlowItem().appendStatusMessage(
          LocalizedText.encodeKey("_DIRECTORY_") + fileLocation);
      getWorkFlowItem().appendStatusMessage(
          LocalizedText.encodeKey("_FILE_MSK_") + fileMask);

      // The age limits are parsed as in getFileList: seconds become milliseconds, and bad input
      // leaves 0, which disables the limit.
      long timeFilter = 0;
      try
      {
        String timeFilterStr = expandWithSessionVars(id, (String) attributeMap
            .get("FILETIME_FILTER"), "FILETIME_FILTER");
        if (timeFilterStr != null && timeFilterStr.length() > 0)
        {
          timeFilter = Long.parseLong(timeFilterStr);
          // convert to millis
          timeFilter *= 1000;
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      
      long timeFilterMax = 0;
      try {
        String timeFilterMaxStr = expandWithSessionVars(id, (String) attributeMap
                .get("FILETIME_FILTER_MAX"), "FILETIME_FILTER_MAX");
        if (timeFilterMaxStr != null && !timeFilterMaxStr.isEmpty()) {
          timeFilterMax = Long.parseLong(timeFilterMaxStr);
          // convert to millis
          timeFilterMax *= 1000;
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      

      if (attributeMap.get("SORT_BY") != null)
      {
        getWorkFlowItem().appendStatusMessage(
            "Sort By: " + attributeMap.get("SORT_BY"));
      }

      if (attributeMap.get("SORT_ORDER") != null)
      {
        getWorkFlowItem().appendStatusMessage(
            "Sort Order: " + attributeMap.get("SORT_ORDER"));
      }
      if (timeFilter > 0)
      {
        getWorkFlowItem().appendStatusMessage(
            "Time Filter:" + timeFilter);
      }

      // leaveFile is true only when DELETE equals "false" in any case. An absent value or any
      // other value means the file is moved away. setPDCProperty stores "FALSE" when the
      // do-not-delete box is ticked.
      Object deleteAttrib = attributeMap.get("DELETE");
      // DELETE set to false leaves the file in place after processing
      boolean leaveFile = "false".equalsIgnoreCase((String) deleteAttrib);

      /*
       * "Do not process duplicates" defaults to true
       */
      Object dontProcessDupesAttrib = attributeMap.get("DO_NOT_PROCESS_DUPLICATE_FILES");
      
      // Duplicates are allowed only when the attribute is "false", the workflow is real-time, and
      // this item is the workflow's first GetData. In that case the processed set is cleared on
      // every call.
      boolean dontProcessDupes = true;
      
      //duplicates are only processed for the first Get Data of a real-time workflow
     if(dontProcessDupesAttrib != null && "false".equalsIgnoreCase((String) dontProcessDupesAttrib)) {
        GetData firstGetData = wfSession.getWorkflow().getFirstGetData();
        String firstGetDataId = firstGetData.getId();
        if(wfSession.isRealTimeWorkflow && firstGetDataId.equals(id)) {
          dontProcessDupes = false;
        }
     }
     
      // This per-item set, held by the session, records absolute paths already picked. It hides
      // files that stay in place from later calls.
      Set processedFiles = wfSession.getProcessedFiles(wfItemId);
      if (!dontProcessDupes)
      {
        processedFiles.clear();
      }

      // A path that is not a readable directory skips this whole block and reaches the
      // ERR_INVALID_DIR throw at the end.
      if (dir.isDirectory() && dir.canRead())
      {   
        // normalized location for the prefix checks
        String testFileLoc = FileUtil.stripSlashes(fileLocation);
        // Lowercased so the checks below and the prefix tests in convertFileProperties ignore
        // case.
        testFileLoc = testFileLoc.toLowerCase(); 
        // refuse root, system and .ssh directories
        if (testFileLoc.equals("c:\\") || testFileLoc.length() == 0
            || testFileLoc.equals("c:") || testFileLoc.equals("/")
            || testFileLoc.contains(".ssh") 
            || testFileLoc.startsWith("c:windows"))
        {
          // For example, a location like "/data/.ssh/in" contains ".ssh" and is refused with
          // ERR_FILE_MASK.
          throw new BridgeGateException(LocalizedText
              .getLocalizedString("ERR_FILE_MASK")
              + " " + fileLocation);
        }

        // use the stored file listing first, if none run a directory listing
        List<FileProperties> fileListing = getFileListing();
        // Operator precedence makes this (listing non-empty) OR (override set). With an override
        // but a null listing, an empty list is used in its place.
        if (fileListing != null && !fileListing.isEmpty() || getFileNameOverride() != null)
        {
          // The override branch can arrive with a null listing; a fresh list lets the override be
          // added to it.
          if (fileListing == null) {
            fileListing = new ArrayList<FileProperties>();
          }
          // add filename override if not already in the fileListing
          if (getFileNameOverride() != null && !fileListing.contains(getFileNameOverride())) {
            // Synchronized on the listing object so that the add does not interleave with other
            // code that locks the same list.
            synchronized (fileListing) {
              fileListing.add(getFileNameOverride());
            }
          }
          // The stored listing is reused without rescanning; the age filters are re-applied later
          // with fresh file times.
          files = convertFileProperties(fileListing,testFileLoc,fileLocation);
        }
        else {
          // The scan runs in cheap mode; only the names are needed here, because properties are
          // rebuilt below.
          List<FileProperties> fileList = this.getScannedFileList(
              fileLocation, fileMask, timeFilter,new FilePropertiesComparator(
                  attributeMap),false,timeFilterMax);
          files = convertFileProperties(fileList,testFileLoc,fileLocation);
        }
          
        

        // when files are left in place, skip the ones already processed
        if (leaveFile && files != null) {
          // Keeps only names whose absolute path is not in processedFiles, and replaces the array
          // only when at least one was removed. For example, [a, b, c] with /in/b already
          // processed becomes [a, c].
          List fileList = new LinkedList();
          for (int i = 0; i < files.length; i++) {
            File fileTmp = new File(fileLocation + File.separator + files[i]);

            if (!processedFiles.contains(fileTmp != null ? fileTmp.getAbsolutePath() : fileLocation + File.separator + files[i]))
            {
              fileList.add(files[i]);
            }
          }
          
          if(fileList.size() < files.length) {
            Object[] filesObj = fileList.toArray();
            files = new String[filesObj.length];
            System.arraycopy(filesObj, 0, files, 0, files.length);
          }
        }

        
        // reset outstanding file count as it is used later
        setNumOfOutstandingFiles(0);

        // The logged count is taken after the processed-file filter.
        String ff = (files == null) ? "0" : "" + files.length;
        Log.debug(getWfKey(), getClass(),
            " readDataFromAdapter() Looking in  " + fileLocation + File.separator
                + fileMask + " Found: " + ff);

        // A null array is reported as an invalid directory and ends the call with no data.
        if (files == null)
        {
          setHasMoreData(false);
          getWorkFlowItem().appendErrorMessage(
              LocalizedText.encodeKey("ERR_INVALID_DIR"));
          return null;
        }

        // No candidates: hasMoreData is cleared and null is returned.
        if (files.length == 0)
        {
          setHasMoreData(false);
          return null;
        }

        try
        {
          // Rebuilds properties for every candidate with the current size and time, re-checks both
          // age limits against now, sorts, and takes the first entry. The remaining entries become
          // the stored listing for the next call.
          String sortBy = null;
          if (attributeMap != null)
          {
           sortBy = (String) attributeMap.get("SORT_BY");
          }
          
          ArrayList fList = new ArrayList();
          
          for (int i = 0; i < files.length; i++)
          {
            try
            {
              File file = new File(fileLocation + File.separator + files[i]);
              FileProperties fileProps = null;
              
              // The real modification time is read only for a "File Date" sort or a minimum-age
              // filter. The "File Size" branch and the default branch store the current time
              // instead.
              if("File Date".equalsIgnoreCase(sortBy) || timeFilter > 0) {
                 fileProps = new FileProperties(file.getName(),file.getParent(), 
                       new Date(file.lastModified()), file.length());
              }else if("File Size".equalsIgnoreCase(sortBy)) {
                 //set "time" to now, since not used anyway
                 fileProps = new FileProperties(file.getName(), file.getParent(),new Date(),file.length());
              }else {
                //set "time" to now, since not used anyway
                fileProps = new FileProperties(file.getName(), file.getParent(),
                      new Date(), file.length());
              } 
        
              // Both limits must hold; a null properties object or an exception keeps the file
              // out.
              boolean isFileValid = true;
              long now = System.currentTimeMillis();
              // do time filter (lower limit)
              if (isFileValid && fileProps != null
                  && timeFilter > 0)
              {
                isFileValid = timeFilter(
                     fileProps.getFileTime().getTime(), now, timeFilter);
              }
  
              // do timeFilterMAx filter (upper limit)
              if (isFileValid && fileProps != null && timeFilterMax > 0) {
                isFileValid = timeFilterMax(fileProps.getFileTime().getTime(), now, timeFilterMax);
              }
              
              if (isFileValid && fileProps != null)
              {
                fList.add(fileProps);
              }
            }
            catch (Exception ex)
            {
              Log.error(getWfKey(), getClass(), ex);
            }
          }
          // Every candidate failed the age checks, so the call ends with no data.
          if (fList.size() == 0)
          {
            setHasMoreData(false);
            return null;
          }
          FilePropertiesComparator fpc = new FilePropertiesComparator(
              attributeMap);
          // After sorting, the head entry is removed and used, and the rest replaces the stored
          // listing. For example, sorted [x, y, z] picks x and leaves [y, z] for the next call.
          Collections.sort(fList, fpc);
          FileProperties fp = (FileProperties) fList.remove(0);
          String fpFileNameFixed = fp.toString();
          String stripPath = FileUtil.stripSlashes(fpFileNameFixed);
          // The same relative-name trimming as convertFileProperties, so the chosen name can be
          // joined onto fileLocation.
          if(stripPath.toLowerCase().startsWith(testFileLoc)) {
             fpFileNameFixed = fpFileNameFixed.substring(fileLocation.length());
          }        
          // The chosen name goes into slot 0, while files.length still counts every candidate from
          // before the age filters; the remaining count below is derived from that length.
          files[0]= fpFileNameFixed;
          // The size seen now is kept for the write-completion wait below.
          initialFileSize = fp.getFileSize();
          setFileListing(fList);
         }
        catch (Exception fe)
        {
          // If sorting or filtering throws, the error is logged and files[0] keeps the first name
          // from the earlier listing.
          Log.exception(getWfKey(), getClass(), fe);
        }

        // and other items..
        int remain = 0;
        int fileIndex = 0;

        // The remaining count is candidates minus the one taken. For example, 4 names give 3
        // remaining and set hasMoreData; a single name leaves 0.
        if (files.length > 1)
        {
          setNumOfOutstandingFiles(files.length - 1);
          remain = files.length - 1;
          setHasMoreData(true);
        }
        File file = null;
        // An override file takes precedence over the chosen entry. Its toString is used as the
        // full path, and its own size seeds the wait.
        if (getFileNameOverride() != null)
        {        
          fileName = getFileNameOverride().getFileName();
          file = new File(getFileNameOverride().toString());
          initialFileSize = getFileNameOverride().getFileSize();
        }
        else
        {
          fileName = files[fileIndex];
          file = new File(fileLocation + File.separator + fileName);
        }
        // Neither the listing nor the override supplied a size, so the current length is read.
        if (initialFileSize < 0)
        { 
          initialFileSize = file.length();
        }
        
        // On the last file, the processed set is cleared so that files left in place can be picked
        // again in the next round.
        if (remain == 0)
        {
          setHasMoreData(false);
          processedFiles.clear();
        }
        else
        {
          if (dontProcessDupes)
          {
            // With duplicates blocked, add() returns false for a path already taken. The override
            // is then cleared and the call returns null without processing the file.
            boolean added = processedFiles.add(file != null ? file.getAbsolutePath() : fileLocation + File.separator + fileName);
        
            if (!added)
            {
              // reset for next file
              setFileNameOverride(null);
              return null;
            }
          }
        }

        // A session-only REMAINING_FILES value replaces the computed count for the message and the
        // session variable. A non-numeric value makes parseInt throw NumberFormatException out of
        // the method.
        String tmpRemaining = wfSession.getSessionOnlyVariable("REMAINING_FILES");

        if (tmpRemaining != null)
        {
          remain = Integer.parseInt(tmpRemaining);
        }
        
        // The file disappeared after listing. If existsAndReadable reports a problem, its text
        // becomes the exception; otherwise the call returns null, and clears hasMoreData when
        // nothing remains.
        if (!file.exists())
        {
          StringBuilder sb = new StringBuilder();
          if (!FileUtil.existsAndReadable(file, sb))
          {
            throw new BridgeGateException(sb.toString());
          }

          if (remain == 0)
          {
            setHasMoreData(false);
          }
          setFileNameOverride(null);
          return null;
        }
        else
        {
          // reset for next file
          setFileNameOverride(null);
        }

        // The status shows the picked name and the remaining count, joined by an HTML line break.
        getWorkFlowItem().appendStatusMessage(
            LocalizedText.encodeKey("FRG_GET_")
                + ((file != null) ? file.getName() : fileName)
                + "<br>"
                + LocalizedText
                    .encodeKey("FRG_REMAIN_FILES_")
                    + remain);

        if (wfSession != null && wfItem != null)
        {
          // These variables describe the actual file. FILE_LOCATION now holds the file's parent
          // directory, and FILE_DATE is stored as a Date object rather than a string.
          wfSession.addWfItemVar(wfItem.getId(), "FILENAME", file.getName());
          wfSession.addWfItemVar(wfItem.getId(), "FILE_LOCATION", file
              .getParent());
          wfSession.addWfItemVar(wfItem.getId(), "FILE_DATE", new Date(file
              .lastModified()));
          wfSession.addWfItemVar(wfItem.getId(), "CREATED_DATE", FileUtil
              .getCreateTimeAsDate(file));
          wfSession.addWfItemVar(wfItem.getId(), "REMAINING_FILES", ""
              + remain);
          if (files != null && files.length > 0)
          {
            wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "TRUE");
          }
          else
          {
            wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "FALSE");
          }
        }

        // The recorded final name is the file's original path, normalized, taken before any move
        // or copy.
        if (wfItem != null && file != null)
        {
          String finalFileName = FileUtil.makePathConsistant(file
              .getAbsolutePath());
          finalFileName = FileUtil.trimCRLFWhiteSpace(finalFileName);
          wfItem.addFinalFileName(finalFileName);
        }

        Transaction trans = wfSession.getTransaction();
        // The archive directory is account and workflow group joined through makeFilePath, then
        // the archive date string. The TMP name joins transaction id, account, workflow name,
        // workflow id and item id with dots. For example, "T1", "acct", "wf", "7", "g1" give
        // "T1.acct.wf.7.g1.TMP".
        String newLocation = FileUtil.makeFilePath(
            trans.getAccountName()
                + File.separator
                + trans.getWorkflowGroupName()) 
                + File.separator
                + FileUtil.getArchiveDateString(wfSession.getArchiveDate());

        
        String newFileName = trans.getTransactionId() + "."
                + trans.getAccountName()
                + "." + wfSession.getWorkflowName() + "." + 
                wfSession.getWorkflow().getId()  + "." +
                id + ".TMP";
        
        // Blocks in waitForFileToFinishWriting with the size seen when the file was listed;
        // DATA_SIZE is then re-read from the file.
        if (file != null && file.exists() && file.isFile())
        {
          FileUtil.waitForFileToFinishWriting(file,
              initialFileSize);
        }

        // The stream first wraps the original file; the branch below may point it at the archive
        // copy instead.
        DataStream srcDataStream = new DataStream(file);
        if (wfSession != null && wfItem != null)
        {
          try
          {
            long fileSize = file.length();
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + fileSize);
            if (Log.isDebug(this.getClass()))
            {
              Log.debug(wfSession.getWorkflow()
                  .getWfKey(), this.getClass(), " after wait file: "
                  + file.getAbsolutePath() + "fIleSize="
                  + fileSize);
            }

          }
          catch (Exception ee)
          {
            Log.debug(this.getClass(), " after wait setting DATA_SIZE "
                + ee.getMessage());
          }
        }
        
        // if this is a real time workflow we need to handle the leaveFile differently
        //    ie.. we always do a move not a copy
        boolean isRealTimeWorkflowFirstGetData = false;
        // For the first GetData of a real-time workflow, a move is forced even when leaveFile is
        // set, and a warning is added. A second warning is added when more than one concurrent
        // workflow thread is allowed.
        if (wfSession.isRealTimeWorkflow)
        {
          GetData firstGetData = wfSession.getWorkflow().getFirstGetData();          
          String firstGetDataId = firstGetData.getId();
          
          if (firstGetDataId.equals(id))
          {
            isRealTimeWorkflowFirstGetData = true;
            wfItem.appendStatusMessage(LocalizedText.encodeKey("WARN_REAL_TIME_NO_LEAVE_FILE"));
            Log.debug(getWfKey(),getClass(),"Trans: " + wfSession.getTransaction().getTransactionId() + " Workflow uses RTP, and i am the first get data.");
            
            if (wfSession.getWorkflow().getMaxConcurrentWorkflowThreads() > 1)
            {
              wfItem.appendStatusMessage(
                  LocalizedText.encodeKey("WARN_REAL_TIME_CONCURRENT_IGNORE_MORE_DATA"));
            }
          }
          else
          {
            isRealTimeWorkflowFirstGetData = false;
            Log.debug(getWfKey(),getClass(),"Trans: " + wfSession.getTransaction().getTransactionId() + " Workflow uses RTP, and i am *not* the first get data.");
          }
        }
        
        
        try
        {
          if (Log.isTrace(this.getClass()))
          {
            Log.trace(wfSession.getWorkflow().getWfKey(), getClass(),
                " readDataFromAdapter() before copy/move: " + "wfkey="
                    + wfSession.getWorkflow().getWfKey() + " txnid="
                    + wfSession.getTransaction().getTransactionId() + " elapsed time=" + timer.getTimeMilli() + " ms.");
          }
        }
        catch (Exception ex)
        {
          Log.debug(this.getClass(), " readDataFromAdapter() trace 1 error: " + ex.getMessage());
        }
       
        
        // In exclusive forward-only, no-archive mode, nothing is moved or copied. If the file is
        // not to be left, its path is queued for deletion at archive time. The stream keeps
        // pointing at the original file.
        String transId = wfSession.getTransaction().getTransactionId(); 
        // if workflow is set to forward only..no archive we defer the file delete to archiving time
        if (wfSession.getWorkflow().isExclusiveForwardOnlyNoArchive(wfItem.getId()))
        {
          if (!leaveFile)
          {
            String fileAbsolutePath = srcDataStream.getFileAbsolutePath();
            wfSession.addFileListToDeleteExclusiveForwardOnlyNoArchive(fileAbsolutePath);
            Log.debug(getWfKey(), getClass(), "Trans: " + transId + " isExclusiveForwardOnlyNoArchive deferring move/copy of: " + fileAbsolutePath);
          }
        }
        else
        {
          // A copy keeps the source in place. Otherwise the file is moved, and a failed move is
          // recorded on the session and thrown.
          if (leaveFile && !isRealTimeWorkflowFirstGetData)
          {
            Log.debug(getWfKey(), getClass(), "Trans: " + transId 
                + " readDataFromAdapter() calling srcDataStream.copyFile: " 
                + newLocation + " / " + newFileName);
            srcDataStream.copyFile(newLocation 
                + File.separator + newFileName, null);
          }
          else
          {
            Log.debug(getWfKey(), getClass(), "Trans: " + transId 
                + " readDataFromAdapter() calling srcDataStream.movedFile: " 
                + newLocation + " / " + newFileName);
            boolean moved = srcDataStream.moveFile(newLocation, newFileName);
            if (!moved)
            {
              Log.debug(getWfKey(), getClass(), "Trans: " + transId 
                              + " Failed srcDataStream.movedFile: " 
                              + newLocation + " / " + newFileName);
              
              BridgeGateException be =new BridgeGateException(
                          "FileAdapter " + LocalizedText.encodeKey("ERR_ACCESS_IN_DATA_FILE_")
                              + srcDataStream.getFileLocation() + File.separator
                              + srcDataStream.getFileName());
              wfSession.appendErrorMessage(be.getMessage() + "<br>", wfItemId);
              throw be;
            }
            Log.debug(getWfKey(), getClass(), "Trans: " + transId 
                + " Success srcDataStream.movedFile: " 
                + newLocation + " / " + newFileName);
          }
          // After a copy or move, the stream is repointed at the archive TMP file, so downstream
          // steps read that file rather than the source.
          srcDataStream.setFile(new File(newLocation + File.separator
              + newFileName));
        }

        try
        {
          if (Log.isTrace(this.getClass()))
          {
            Log.trace(wfSession.getWorkflow().getWfKey(), getClass(),
                " readDataFromAdapter() after copy/move: " + "wfkey="
                    + wfSession.getWorkflow().getWfKey() + " txnid="
                    + wfSession.getTransaction().getTransactionId() + " elapsed time=" + timer.getTimeMilli() + " ms.");
          }
        }
        catch (Exception ex)
        {
          Log.debug(this.getClass(), " readDataFromAdapter() trace 2 error: " + ex.getMessage());
        }

        // dataLocation holds only the file name, either the TMP name or the original name in the
        // deferred case.
        dataLocation = srcDataStream.getFile().getName();

        if (wfSession != null && wfItem != null)
        {
          try
          {
            // The size is taken from the stream, which reflects the file it now points to.
            long fileSize = srcDataStream.getDataStreamSize();
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", ""
                + fileSize);
            if (Log.isDebug(this.getClass()))
            {
              Log.debug(wfSession.getWorkflow()
                  .getWfKey(), this.getClass(), " final file: "
                  + srcDataStream.getFile().getAbsolutePath()
                  + "fIleSize=" + fileSize);
            }

          }
          catch (Exception ee)
          {
            Log.debug(this.getClass(), " final setting DATA_SIZE "
                + ee.getMessage());
          }
        }
        
        return srcDataStream;
      }
      
      // Reached only when the location is not a readable directory.
      String message = LocalizedText.getLocalizedString("ERR_INVALID_DIR")
          + " " + fileLocation;
      logInvalidDirectoryAsError(this.getClass(), message);
      throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_DIR")
          + " " + fileLocation);
    }
    finally
    {
      // Failures while tracing are caught here so that they never replace the method's own result
      // or exception.
      try
      {
        timer.stop();
        if (Log.isTrace(this.getClass()))
        {
          Log.trace(wfSession.getWorkflow().getWfKey(), getClass(),
              " readDataFromAdapter() finished: " + "wfkey="
                  + wfSession.getWorkflow().getWfKey() + " txnid="
                  + wfSession.getTransaction().getTransactionId() + " elapsed time=" + timer.getTimeMilli() + " ms.");
        }
      }
      catch (Exception ex)
      {
        Log.debug(this.getClass(), " readDataFromAdapter() trace 3 error: " + ex.getMessage());
      }
    }
  }


  /**
   * @param ds
   * @return boolean
   * @see com.norsalor.bridgegate.adapter.IAdapter#writeDataToAdapter(com.norsalor.bridgegate.DataStream)
   */
  public boolean writeDataToAdapter(DataStream ds) throws Exception
  {
    // Resolves the output name and directory from session variables and ensures the directory
    // exists. It records session variables and the final name, then either appends into a
    // compressed archive, moves, or copies the stream. Every failure is rethrown as a
    // BridgeGateException that names the file.
    String id = (String) attributeMap.get("ID");
    if (id == null)
    {
      id = wfItem.getId();
    }
    String outFileName = expandWithSessionVars(id, (String) attributeMap
        .get("FILENAME"), "FILENAME");
    
    // metadata / session vars
    if (outFileName != null)
    {
      // The output name is normalized like inbound paths; it may still contain path parts after
      // expansion.
      outFileName = FileUtil.makePathConsistant(outFileName);
      outFileName = FileUtil.trimCRLFWhiteSpace(outFileName);
    }
    String outLocation = null;

    if (outLocation == null || outLocation.length() == 0)
    {
     // The output directory is expanded from FILE_LOCATION the same way as the name.
     outLocation = expandWithSessionVars(id, (String) attributeMap
          .get("FILE_LOCATION"), "FILE_LOCATION");
    }

    if (outLocation != null)
    {
      outLocation = outLocation.trim();
      outLocation = FileUtil.makePathConsistant(outLocation);
      outLocation = FileUtil.trimCRLFWhiteSpace(outLocation);
    }

    try
    {
      // A null location makes the File constructor throw NullPointerException. The catch below
      // turns it into an ERR_CREATE_FILE_ exception.
      File tempFile = new File(outLocation);
      if (!tempFile.isDirectory())
      {
        // A mkdirs failure is logged and reported on the item but not thrown; the write below is
        // still attempted, and its own failure surfaces through the catch.
        boolean tf = tempFile.mkdirs();
        if (!tf)
        {
            String message = LocalizedText.getLocalizedString(
                "ERR_CREATE_DIR_") + " " + outLocation;
            logInvalidDirectoryAsError(this.getClass(), message);

          wfItem.appendStatusMessage(
              LocalizedText.encodeKey("ERR_CREATE_DIR_") + outLocation);
        }
      }

      String zipAttr = (String) attributeMap.get("ZIP");

      Object objAppendFile = attributeMap.get("APPEND_FILE");
      // Boolean.valueOf yields true only for "true" in any case; null or any other value means
      // overwrite.
      boolean appendFileFlag = Boolean.valueOf((String) objAppendFile).booleanValue();
      
      // The inherited fileName and dataLocation fields take the output name before the write
      // happens.
      fileName = outFileName;
      dataLocation = fileName;
      if (wfSession != null)
      {
        wfSession.addWfItemVar(wfItem.getId(), "FILENAME", fileName);
        wfSession.addWfItemVar(wfItem.getId(), "FILE_LOCATION", outLocation);
        wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", ""
            + ds.getDataStreamSize());
        if (ds.getFile() != null)
        {
          wfSession.addWfItemVar(wfItem.getId(), "FILE_DATE", new Date(ds
              .getFile().lastModified()));
        }
      }

      // for archiving (final file name)
      if (wfItem != null && outFileName != null)
      {
        // The archive's final file name is the output directory plus the name, normalized.
        String finalFileName = FileUtil.makePathConsistant(" " + outLocation + File.separator + outFileName);
        finalFileName = FileUtil.trimCRLFWhiteSpace(finalFileName);

        wfItem.addFinalFileName(finalFileName);
      }

      getWorkFlowItem().appendStatusMessage(
          LocalizedText.encodeKey("FRG_WRITE_") + " " + outLocation
              + File.separator + outFileName);

      // The session variables and status message above are already recorded when a missing name
      // throws here; the catch rethrows it with ERR_CHK_OUT_FILE_.
      if (outFileName == null || outFileName.length() == 0)
      {
        setHasMoreData(false);
        throw new BridgeGateException(LocalizedText
            .encodeKey("ERR_NO_FILE_NAME"));
      }

      Object zipPwAttribute = attributeMap.get("USE_ZIP_PASSWORD");
      // The password is passed to the compressor only when USE_ZIP_PASSWORD is "true"; otherwise
      // null is passed.
      boolean useZipPassword = Boolean.valueOf((String) zipPwAttribute).booleanValue();

      Object zipPW = attributeMap.get("ZIP_PASSWORD");
      String zipPassword = (String) zipPW;
      // The compressed path runs only when appending and ZIP is set. ZIP set without APPEND_FILE
      // falls through to the plain copy branch.
      if (appendFileFlag && zipAttr != null && zipAttr.length() > 0)
      {
        // The compressor is chosen by the ZIP value, which is also recorded as FILE_TYPE.
        ICompressor compressor = CompressorFactory.getCompressor(zipAttr);
        wfSession.addWfItemVar(wfItem.getId(), "FILE_TYPE", zipAttr);

        String archiveName = outLocation + File.separator + outFileName;
        // The entry name inside the archive comes from FILE_NAME_WITHIN_ZIP, expanded under the
        // FILENAME variable name.
        String archiveEntryName = expandWithSessionVars(id, (String) attributeMap
            .get("FILE_NAME_WITHIN_ZIP"), "FILENAME");
        
        if (!appendFileFlag)
        {
          new File(archiveName).delete();
        }
        // Adds the stream's file into the archive at outLocation/outFileName under the entry name.
        compressor.appendFromArchive(archiveName, ds.getFile(), wfSession,
            getWorkFlowItem(), archiveEntryName, 
            useZipPassword ? zipPassword : null);
      }
      else 
      { 
        // The forward-only check uses the inbound GetData id of a SendData item, and null for
        // other item types. In that mode, the file is moved when the GetData does not leave its
        // file; a missing GetData counts as leaving the file, so a copy is made.
        if (wfSession.getWorkflow().isExclusiveForwardOnlyNoArchive(wfItem instanceof SendData ? ((SendData) wfItem).getInboundId() : null))
        {
          // do a move or a copy based on GetData's useLeaveFile setting
          GetData gd = (GetData) wfSession.getWorkflow().getWfItemById(((SendData) wfItem).getInboundId());
          boolean isLeaveFile = (gd != null ? gd.isLeaveFile() : true);
          
          if (!isLeaveFile)
          {
            String transId = wfSession.getTransaction().getTransactionId(); 
            Log.debug(getWfKey(), getClass(), "Trans: " + transId 
                + " writeDataToAdapter() calling DataStream.movedFile: " 
                + outLocation + " / " + outFileName);
            // A failed move is reported, with ERR_FILE_EXISTS_ added when the source is still
            // present, then recorded on the session and thrown.
            boolean moved = ds.moveFile(outLocation, outFileName);
            if (!moved)
            {
              Log.warn(getWfKey(), getClass(), "Trans: " + transId 
                              + " Failed DataStream.moveFile: " 
                              + outLocation + " / " + outFileName);
              String msq = LocalizedText.encodeKey("ERR_MOVE_FILE_") + ds.getFileLocation() + File.separator
              + ds.getFileName();
              
              if (new File(ds.getFileLocation() + File.separator+ ds.getFileName()).exists())
              {
                msq += LocalizedText.encodeKey("ERR_FILE_EXISTS_");
              }
              
              BridgeGateException be =new BridgeGateException(
                         "FileAdapter " + msq);
              wfSession.appendErrorMessage(be.getMessage() + "<br>", wfItemId);
              
              throw be;
            }
            Log.debug(getWfKey(), getClass(), "Trans: " + transId 
                + " Success DataStream.moveFile: " 
                + outLocation + " / " + outFileName);
          }
          else
          {
            // Copies to the target, appending when APPEND_FILE is set, using the session's
            // encoding.
            ds.copyFile(outLocation + File.separator + outFileName, appendFileFlag, wfSession.getEncoding());
          }
        }
        else {
          // The normal path: a copy honoring APPEND_FILE and the session encoding.
          ds.copyFile(outLocation + File.separator + outFileName, appendFileFlag, wfSession.getEncoding());
       }
        
      }

      return true;
    }
    catch (Exception t1)
    {
      // Every failure, including those thrown above, becomes a BridgeGateException. An empty name
      // gives the generic check-output message. Otherwise the message carries name, directory and
      // reason, for example ERR_CREATE_FILE_ + "out.txt" + _DIRECTORY_ + "/out" + _REASON_ + the
      // original message.
      if (outFileName == null || outFileName.length() < 1)
      {
        throw new BridgeGateException(LocalizedText
            .encodeKey("ERR_CREATE_FILE_")
            + outFileName + " "
            + LocalizedText.encodeKey("ERR_CHK_OUT_FILE_"));
      }
      else
      {
        String errStr = t1.getMessage();
        if (errStr == null)
        {
          errStr = "";
        }
        else
        {
          errStr = LocalizedText.encodeKey("_REASON_") + errStr;
        }

        throw new BridgeGateException(LocalizedText
            .encodeKey("ERR_CREATE_FILE_")
            + outFileName
            + LocalizedText.encodeKey("_DIRECTORY_") + outLocation + errStr);
      }
    }
  }

  /**
   * Returns an ArrayList of Inbound File-specific keys used in properties
   * files: &lt;Adapter Id&gt;Props
   * 
   * @see com.norsalor.bridgegate.adapter.IAdapter#getInboundSpecificKeys()
   */
  public java.util.ArrayList getInboundSpecificKeys()
  {
    // The three inbound keys this adapter reads from a service's properties.
    ArrayList retVal = new ArrayList();
    retVal.add("FILE_LOCATION");
    retVal.add("FILENAMEMASK");
    retVal.add("ZIP");
    return retVal;
  }

  /**
   * Returns an ArrayList of Outbound File-specific keys used in properties
   * files: &lt;Adapter Id&gt;Props
   * 
   * @see com.norsalor.bridgegate.adapter.IAdapter#getOutboundSpecificKeys()
   */
  public java.util.ArrayList getOutboundSpecificKeys()
  {
    // The five outbound keys, covering plain output, appending, and writing into an archive entry.
    ArrayList retVal = new ArrayList();
    retVal.add("FILE_LOCATION");
    retVal.add("FILENAME");
    retVal.add("APPEND_FILE");
    retVal.add("ZIP");
    retVal.add("FILE_NAME_WITHIN_ZIP");

    return retVal;
  }

  /**
   * @return boolean
   */
  public boolean commit()
  {
    // Nothing is done and false is returned; the same holds for rollback and finalizeAction.
    return false;
  }

  /**
   * @return boolean
   */
  public boolean rollback()
  {
    return false;
  }

  /**
   * @return boolean
   */
  public boolean finalizeAction()
  {
    return false;
  }

  /**
   * @return java.util.ArrayList
   */
  @SuppressWarnings("unchecked")
  public ArrayList<FileProperties> refreshFileList() throws Exception
  {
    // Works like getFileList, but also applies the leave-file and duplicate rules from
    // readDataFromAdapter. It sets hasMoreData true whenever files are found and publishes
    // REMAINING_FILES. The stored listing is reused when non-empty; otherwise the directory is
    // scanned in cheap mode.
    ArrayList<FileProperties> retFileList = new ArrayList<FileProperties>();
    Map connAttribMap = attributeMap;

    predefined = (String) attributeMap.get("PREDEFINED");
    if (predefined != null)
    {
      // use pre-defined service if so defined
      initPredefinedSettings(predefined, "IN");
      // set the connection params as the Map from the pre-defined service
      if (preDefMap != null)
      {
        connAttribMap = preDefMap;

        // now put the current service's settings as overrides
        connAttribMap.putAll(attributeMap);
      }
    }

    String fileLocation = null;

    String id = (String) attributeMap.get("ID");
    if (id == null)
    {
      id = wfItem.getId();
    }

    // The age limits are parsed from connAttribMap as in the other methods. Here a bad maximum is
    // ignored silently and stays 0.
    long timeFilter = 0;
    try
    {
      String timeFilterStr = expandWithSessionVars(id, (String) connAttribMap
          .get("FILETIME_FILTER"), "FILETIME_FILTER");
      if (timeFilterStr != null && timeFilterStr.length() > 0)
      {
        timeFilter = Long.parseLong(timeFilterStr);
        // convert to millis
        timeFilter *= 1000;
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    long timeFilterMax = 0;
    try {
      String timeFilterMaxStr = expandWithSessionVars(id, (String) connAttribMap
              .get("FILETIME_FILTER_MAX"), "FILETIME_FILTER_MAX");
      if (timeFilterMaxStr != null && timeFilterMaxStr.length() > 0) {
        timeFilterMax = Long.parseLong(timeFilterMaxStr);
        // convert to millis
        timeFilterMax *= 1000;
      }
    }
    catch (Exception ex) {
    }

    String fileMask = expandWithSessionVars(id, (String) connAttribMap
        .get("FILENAMEMASK"), "FILENAMEMASK");

    fileLocation = expandWithSessionVars(id, (String) connAttribMap
        .get("FILE_LOCATION"), "FILE_LOCATION");

    if (fileLocation != null && fileLocation.length() != 0)
    {
      // for metadata / session vars
      if (fileMask != null)
      {
        fileMask = FileUtil.makePathConsistant(fileMask);
        fileMask = FileUtil.trimCRLFWhiteSpace(fileMask);
      }
      fileLocation = FileUtil.makePathConsistant(fileLocation);
      fileLocation = FileUtil.trimCRLFWhiteSpace(fileLocation);

      // DELETE, the duplicate rule and the processed set follow the same rules as in
      // readDataFromAdapter, read here from the merged map.
      Object deleteAttrib = connAttribMap.get("DELETE");
      // DELETE set to false leaves the file in place after processing
      boolean leaveFile = "false".equalsIgnoreCase((String) deleteAttrib);

      /*
       * "Do not process duplicates" defaults to true
       */
      Object dontProcessDupesAttrib = connAttribMap.get("DO_NOT_PROCESS_DUPLICATE_FILES");
      
      boolean dontProcessDupes = true;
      
      //duplicates are only processed for the first Get Data of a real-time workflow
      if(dontProcessDupesAttrib != null && "false".equalsIgnoreCase((String) dontProcessDupesAttrib)) {
          GetData firstGetData = wfSession.getWorkflow().getFirstGetData();
          String firstGetDataId = firstGetData.getId();
          if(wfSession.isRealTimeWorkflow && firstGetDataId.equals(id)) {
            dontProcessDupes = false;
          }
      }
      
      Set processedFiles = wfSession.getProcessedFiles(wfItem.getId());
      if (!dontProcessDupes)
      {
        processedFiles.clear();
      }

      // Sort settings again come only from the current service's attributes.
      FilePropertiesComparator fpc = new FilePropertiesComparator(attributeMap);
      // A null listing stays null, so the check after it scans the directory for a null or empty
      // listing.
      ArrayList<FileProperties> fileList = getFileListing() == null ? null
          : new ArrayList<FileProperties>(getFileListing());
      if (fileList == null || fileList.isEmpty())
      {
        // Scans in cheap mode, so times are placeholders unless date sorting or an age limit needs
        // real ones.
        fileList = getScannedFileList(fileLocation, fileMask, timeFilter, fpc ,false,timeFilterMax);
      }

      // Drops files already processed, but only when at least one file remains. For example, [a,
      // b] with both processed keeps [a, b].
      if (leaveFile && fileList != null)
      {
        List tmpFileList = new ArrayList();
        for (int i = 0; i < fileList.size(); i++)
        {
          FileProperties fileProp = fileList.get(i);
          File fileTmp = new File(fileLocation + File.separator + fileProp.getFileName());

          if (!processedFiles.contains(fileTmp != null ? fileTmp.getAbsolutePath() : fileLocation + File.separator + fileProp.getFileName()))
          {
            tmpFileList.add(fileProp);
          }
        }

        if (tmpFileList != null && tmpFileList.size() > 0)
        {
          fileList = (ArrayList) tmpFileList;
        }
      }

      // reset outstanding file count as it is used later
      setNumOfOutstandingFiles(0);

      // An empty result is normalized to an empty list with no more data; a non-empty one becomes
      // the stored listing.
      if (fileList == null || fileList.size() == 0)
      {
        setHasMoreData(false);
        fileList = new ArrayList();
      }
      else
      {
        setFileListing(fileList);
        setHasMoreData(true);
      }

      retFileList = fileList;
    }
    else
    {
      // Without a location, an empty list is returned and an error is added to the item;
      // getFileList returns null in the same case.
      setHasMoreData(false);
      Log.debug(this.getWfKey(), this.getClass(), "NO LOCATION SET");
      getWorkFlowItem().appendErrorMessage(
          LocalizedText.encodeKey("NO_LOCATION_SET"));
    }

    String ff = (retFileList == null) ? "0" : "" + retFileList.size();
    Log.debug(this.getWfKey(), this.getClass(),
        " refreshFileList() Looking in  " + fileLocation + File.separator
            + fileMask + " Found: " + ff);

    // The outstanding count and REMAINING_FILES both end up equal to the returned list's size.
    setNumOfOutstandingFiles(retFileList.size());
    if (wfSession != null && wfItem != null)
    {
      wfSession.addWfItemVar(wfItem.getId(), "REMAINING_FILES", ""
          + retFileList.size());
    }

    return retFileList;
  }

  /**
   * This method determines whether distributed file processing is enabled
   * 
   * @return boolean true if the adapter uses the distributed file processing and
   *         false if it does not.
   * @see com.norsalor.bridgegate.adapter.AdapterBase#hasDistributedProcessingEnabled()
   */
  public boolean hasDistributedProcessingEnabled()
  {
    // Enabled only when ENABLE_DISTRIBUTED_FILE_PROC equals "TRUE" in any case; an absent value
    // means disabled.
    boolean distributedProcessing = false;
    String enableDistributedFileProcessing = (String) getAdapterAttributeMap()
        .get("ENABLE_DISTRIBUTED_FILE_PROC");
    if (enableDistributedFileProcessing != null
        && "TRUE".equalsIgnoreCase(enableDistributedFileProcessing))
    {
      distributedProcessing = true;
    }
    return distributedProcessing;
  }

  /**
   * Inner filename filter used by getWithDirectoryListing. It holds the regex built once from the
   * glob and tests each name in the listed directory against it.
   */
  public class WildcardFileFilter implements FilenameFilter
  {
    String regex = null;

    /** Constructor based on file-mask */
    public WildcardFileFilter(String glob)
    {
      if (glob == null || glob.trim().length() == 0)
        glob = "*"; // insure no empty string
      // A null or blank glob becomes "*" before conversion.
      regex = FileUtil.getRegexFromGlob(glob);
    }

    public boolean accept(File dir, String name)
    {
      // String.matches must cover the whole name. A match is still rejected when hasDotSshParent
      // reports a .ssh directory above it.
      boolean accepted = name.matches(regex);
      if (accepted)
      {
        /*
         * reject files below a .ssh directory
         */
        accepted = accepted && !FileUtil.hasDotSshParent(dir, name);
      }
      return accepted;
    }
  }
  
  /**
   * Logs the error message about the directory being invalid and can't be used
   * @param clazz
   * @param message
   */
  public void logInvalidDirectoryAsError(Class clazz, String message)
  {
    // Appends " for Workflow=<key>" when a key is available. The message is logged as an error
    // only when the controller's flag is set, but it is always stored under
    // PORTAL_USE_ONLY_ERR_MSG. Any exception here, such as a null session, is caught and logged at
    // debug level.
    try 
    {
      String workflowKeyMesssage = "";
      if (wfSession != null && wfSession.getWorkflow() != null && wfSession.getWorkflow().getWfKey() != null)
      {
        workflowKeyMesssage = " for Workflow=" + wfSession.getWorkflow().getWfKey();
      }
      if (BridgeGateController.getInstance().logInvalidDirectoryAsError)
      {
        Log.error(getWfKey(), getClass(), message + workflowKeyMesssage);
      }
      
      //error message kept for portal use
      wfSession.putMiscHashMapValue("PORTAL_USE_ONLY_ERR_MSG", message + workflowKeyMesssage);
    } catch (Exception ex) {
      Log.debug(getWfKey(), clazz, " logDirectoryNotFoundAsError() ", ex);
    }
    
  }
  

  /** File Adapter -specific argument names for inbound transactions
   * @return List - of AdapterArg
   * @see com.norsalor.bridgegate.adapter.AdapterBase#getInboundArgumentNames()
   */
  public List<AdapterArg> getInboundArgumentNames()
  {
    // Describes the inbound form fields. The DELETE checkbox's "FALSE" value and the ZIP_CB and
    // DECOMPRESSION_DIRECTORY_CB keys are the ones setPDCProperty turns into stored properties.
    List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();
    inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText
        .getLocalizedString("LBL_FILE_DIR"), "FILE_LOCATION",
        new String[]{"FILE_LOCATION"}, new String[]{""}, 
        "", ""));
    inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText
        .getLocalizedString("LBL_FILE_NAME_MASK"), "FILENAMEMASK",
        new String[]{"FILENAMEMASK"}, new String[]{""}, 
        "",""));
    inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText
        .getLocalizedString("BTN_DO_NOT_DELETE"), "DELETE", 
        new String[]{"DELETE"}, new String[]{"FALSE"},
        "",""));
    inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText
            .getLocalizedString("BTN_USE_ZIP_DECOMPRESS"), "ZIP_CB", 
            new String[]{"ZIP"}, new String[]{LocalizedText.getLocalizedString("ZIP"), 
                                              LocalizedText.getLocalizedString("RAR")},
        "", " onclick='enableDisableCompressionType();' "));
    inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText
            .getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"), "DECOMPRESSION_DIRECTORY_CB", 
        new String[]{"DECOMPRESSION_DIRECTORY"},new String[]{"NOTNULL"},
        "",""));
    inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText
            .getLocalizedString("LBL_DECOMPRESS_DIRECTORY"), "DECOMPRESSION_DIRECTORY", 
            new String[]{"DECOMPRESSION_DIRECTORY"}, new String[]{""},  
        "","")); 
    return inboundArgumentNames;
  }
  
  /**
   * File Adapter -specific argument names for outbound transactions:<UL>
   * <LI>TEXT FILE_LOCATION - the output directory
   * <LI>TEXT FILENAME - the base name of the Output File
   * <LI>CHECKBOX APPEND_FILE - Whether or not to append to the file
   * <LI>CHECKBOX ZIP_CB - Whether to compress file or not
   * <LI>SELECT ZIP - compression type of File Output
   * <LI>TEXT FILE_NAME_WITHIN_ZIP - the file name within the zip
   * </UL>
   * 
   * @return List - of AdapterArg
   * @see com.norsalor.bridgegate.adapter.AdapterBase#getOutboundArgumentNames()
   */
  public List<AdapterArg> getOutboundArgumentNames()
  {
    // Describes the outbound form fields. APPEND_FILE and ZIP_CB are handled by setPDCProperty,
    // and the ZIP select supplies the arg_ZIP value it reads.
    List<AdapterArg> outboundArgumentNames = new ArrayList<AdapterArg>(); 
    outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText
        .getLocalizedString("LBL_FILE_DIR"), "FILE_LOCATION",
        new String[]{"FILE_LOCATION"}, new String[]{""}, ""
        , ""));
    outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText
        .getLocalizedString("LBL_FILE_NAME"), "FILENAME",
        new String[]{"FILENAME"}, new String[]{""},""
        ,""));
    outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText
        .getLocalizedString("BTN_APPEND_FILE"), "APPEND_FILE",
        new String[]{"APPEND_FILE"}, new String[]{"TRUE"},""
        ,"")); 
    outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText
            .getLocalizedString("BTN_USE_ZIP_COMPRESS"), "ZIP_CB",
            new String[]{"ZIP"},
            new String[]{LocalizedText.getLocalizedString("ZIP"),
                         LocalizedText.getLocalizedString("RAR")},
                        "", " onclick='enableDisableCompressionType();' "));
    outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText
            .getLocalizedString("LBL_COMPRESSION_TYPE"), "ZIP",
            new String[]{LocalizedText.getLocalizedString("ZIP"),
                         LocalizedText.getLocalizedString("RAR")},
            new String[]{"ZIP"}, new String[]{""}, "", ""));  
    outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText
            .getLocalizedString("LBL_ZIP_FILE_NAME"), "FILE_NAME_WITHIN_ZIP", 
            new String[]{"FILE_NAME_WITHIN_ZIP"}, new String[]{""}, 
        "",""));
    return outboundArgumentNames;
  }
  
  @SuppressWarnings("unchecked")
  public Map<String,String> setPDCProperty(Map<String,String> props, String direction, 
                                  String formKey, String formValue,HttpServletRequest request)
  {
    // Turns checkbox presence into property values, with a null formValue meaning unticked. Any
    // direction other than "IN", including null, is treated as outbound. For example, inbound
    // DELETE ticked stores DELETE=FALSE, which readDataFromAdapter reads as leaving files in
    // place.
    if (direction != null && "IN".equals(direction))
    {
      if ("DELETE".equals(formKey))
      {
        if (formValue != null)
        {
          props.put("DELETE", "FALSE");
        }
        else
        {
          props.put("DELETE", "TRUE");
        }
      }
      else if ("ZIP_CB".equals(formKey))
      {
        if (formValue != null)
        {
          // A ticked compression box takes its type from the arg_ZIP request parameter and
          // defaults to "ZIP".
          String zipType = request.getParameter("arg_ZIP");
          props.put("ZIP", (zipType != null ? zipType : "ZIP"));
        }
        else
        {
          // Unticking compression clears ZIP and also removes the decompression directory that
          // depends on it.
          props.put("ZIP", "");
          props.remove("DECOMPRESSION_DIRECTORY");
        }
      }
      else if ("DECOMPRESSION_DIRECTORY_CB".equals(formKey))
      {
        // A ticked box leaves the entered directory untouched; only unticking removes it.
        if(formValue == null)
        {
          props.remove("DECOMPRESSION_DIRECTORY");
        }       
      }
    }
    else
    {
      // The outbound APPEND_FILE value is "TRUE" or "FALSE", which writeDataToAdapter parses with
      // Boolean.valueOf.
      if ("APPEND_FILE".equals(formKey))
      {
        if (formValue != null)
        {
          props.put("APPEND_FILE", "TRUE");
        }
        else
        {
          props.put("APPEND_FILE", "FALSE");
        }
      }
      else if ("ZIP_CB".equals(formKey))
      {
        if (formValue != null)
        {
          String zipType = request.getParameter("arg_ZIP");
          props.put("ZIP", (zipType != null ? zipType : "ZIP"));
        }
        else
        {
          // Unticking compression clears ZIP and removes the archive entry name.
          props.put("ZIP", "");
          props.remove("FILE_NAME_WITHIN_ZIP");
        }
      }
    }
    return props;
  }

  /**
   * Deletes a file from the file adapter
   */
  public String deleteFromAdapter(String files)
  {
    // Takes a "~"-separated list of paths and returns one HTML line per path. A path outside the
    // file location is refused. Any exception, including one from the location check, stops the
    // loop, and the lines gathered so far are returned.
    String retVal = "";
    try
    {
       String[] filesSplit = files.split("~");
       
       for (String file : filesSplit)
       {
         String fileConsistent = FileUtil.makePathConsistant(file);
        fileConsistent = FileUtil.trimCRLFWhiteSpace(fileConsistent);
               
        File fileToDelete = new File(fileConsistent);
        
        if (!isInFileLocation(fileToDelete))
        {
          retVal += "File " + fileConsistent + " is not in the file location, Delete action Not performed.<br>";
        }
        else if (fileToDelete.exists())
        {
          fileToDelete.delete();
          retVal += "File " + fileConsistent + " Deleted.<br>";
        } else
        {
          retVal += "File " + fileConsistent + " no longer exists, Delete action Not performed.<br>";
        }
       }
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return retVal;
  }

  /**
   * Retrieve the contents of the file
   */
  public String peekFromAdapter(String fileName, String filePath)
  {
    // Builds the path from directory and name, then normalizes it. It returns the whole file read
    // as text in the session encoding, or an HTML message when the file is outside the location or
    // missing; on an exception the result is an empty string.
    String retVal = "";
    try
    {
      String fileConsistent = FileUtil.makePathConsistant(filePath + "\\" + fileName);
      fileConsistent = FileUtil.trimCRLFWhiteSpace(fileConsistent);
      
      File fileToView = new File(fileConsistent);
     
      if (!isInFileLocation(fileToView))
      {
        retVal= "File " + fileConsistent + " is not in the file location, View not possible.<br>";
      }
      else if (fileToView.exists())
      {
        DataStream viewDataStream = new DataStream(fileToView);
        retVal= viewDataStream.getAsString(wfSession.getEncoding());
      } else
      {
        retVal= "File " + fileConsistent + " no longer exists, View not possible.<br>";
      }
      
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return retVal;
  }
  
  /**
   * Checks that the given file lies below the configured file location
   * @param file
   * @return true if the file is inside the file location
   * @throws IOException
   */
  private boolean isInFileLocation(File file) throws IOException
  {
    // Both paths are canonicalized, which resolves ".." and, on most platforms, symbolic links.
    // The method then walks the file's ancestors looking for the base. With base /in,
    // /in/sub/a.txt is inside, while /in/../etc/x resolves to /etc/x and is not. A null location
    // makes the base the current working directory.
    String base = getFileLocation();
    File baseDir = new File(base == null ? "" : base).getCanonicalFile();
    for (File p = file.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile())
    {
      if (p.equals(baseDir))
      {
        return true;
      }
    }
    return false;
  }

  public String getUniqueSvcKey() 
  {
    // Joins location and mask with "|" and lowercases the result; for example, "/In" and "*.TXT"
    // give "/in|*.txt". A null part is appended as "null", and a failure logs a warning and
    // returns the part built so far.
    StringBuffer retVal = new StringBuffer();
    try 
    {
      retVal.append(getFileLocation()); 
      retVal.append("|");
      retVal.append(getFileMask());
    } catch (Throwable th) {
      Log.warn(getWfKey(), getClass(), " getUniqueSvcKey() - error creating uniqueSvcKey:\n", th);
    }
    return retVal.toString().toLowerCase();
  }  
  
  
  /**
   * Caches the merged service configuration on first use by getConnAttribMap. It is separate from
   * the local variables of the same name in getFileList and refreshFileList, which rebuild the
   * merge on every call.
   */
  Map<String, ? extends Object> connAttribMap = null;
  
  public Map<String, ? extends Object> getConnAttribMap()
  {
    // The merge runs only while the cache is null, so later changes to PREDEFINED or attributeMap
    // are not seen. Without a predefined service, the cache is attributeMap itself.
    try {
        if (connAttribMap == null) {
            connAttribMap = attributeMap;
            predefined = (String) attributeMap.get("PREDEFINED");
            if (predefined != null) {
                // use pre-defined service if so defined
                initPredefinedSettings(predefined, "IN");
                // set the connection params as the Map from the pre-defined
                // service
                if (preDefMap != null) {
                    connAttribMap = preDefMap;

                    // now put the current service's settings as overrides
                    connAttribMap.putAll(attributeMap);
                }
            }
        }
    } catch (Exception ex) { ex.printStackTrace(); }
    return connAttribMap;
}

  public String getFileLocation()
  {
    // Resolves the location from the cached merged map with the ID-or-item-id key. It returns null
    // when the value is missing or an exception occurs.
    String fileLocation = null;
    try {
        String id = (String) attributeMap.get("ID");
        if (id == null)
        {
          id = wfItem.getId();
        }
        fileLocation = expandWithSessionVars(id,
                (String) getConnAttribMap().get("FILE_LOCATION"), "FILE_LOCATION");
        if (fileLocation != null)
        {
          fileLocation = FileUtil.makePathConsistant(fileLocation);
          fileLocation = FileUtil.trimCRLFWhiteSpace(fileLocation);
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return fileLocation;
  }
  
  public String getFileMask()
  {
    // Resolves the mask the same way as getFileLocation, returning null on a missing value or an
    // exception.
    String fileMask = null;
    try 
    {
      String id = (String) attributeMap.get("ID");
      if (id == null)
      {
        id = wfItem.getId();
      }
      fileMask = expandWithSessionVars(id, (String) getConnAttribMap().get("FILENAMEMASK"), "FILENAMEMASK");
      if (fileMask != null)
      {
        fileMask = FileUtil.makePathConsistant(fileMask);
        fileMask = FileUtil.trimCRLFWhiteSpace(fileMask);
      }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return fileMask;
  }
  
}
