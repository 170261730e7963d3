/*
 * Connects workflow steps to Azure Data Lake Storage through SDK clients obtained from AzureUtils.
 * readDataFromAdapter picks one file per call from a stored file listing, a literal name, or a
 * wildcard listing of the file system. It downloads that file into a DataStream, deletes it unless
 * DELETE is false, and records its name, location, size and date as workflow item variables.
 * Matches not yet read are stored back as the file listing and counted in REMAINING_FILES, so the
 * next call continues with them. writeDataToAdapter uploads or appends a DataStream to a named
 * file, and setPDCProperty turns form checkboxes into the attributes both paths test.
 */
package com.norsalor.bridgegate.adapter;

import com.azure.core.http.rest.PagedIterable;
import com.azure.storage.file.datalake.DataLakeDirectoryClient;
import com.azure.storage.file.datalake.DataLakeFileClient;
import com.azure.storage.file.datalake.DataLakeFileSystemClient;
import com.azure.storage.file.datalake.DataLakeServiceClient;
import com.azure.storage.file.datalake.models.ListPathsOptions;
import com.azure.storage.file.datalake.models.PathInfo;
import com.azure.storage.file.datalake.models.PathItem;
import com.azure.storage.file.datalake.models.PathProperties;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.adapter.azure.AzureUtils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.compress.utils.Lists;

/**
 * Each read or write call takes its attributes afresh from attributeMap, passes them through
 * expandWithSessionVars and asks AzureUtils for clients. What carries over between calls is the
 * stored file listing, the file name override, the session's processed-files set and the
 * hasMoreData flag.
 */
public class AzureAdapter extends AdapterBase implements IAdapter {


    private static final long serialVersionUID = 1L;

    private DataStream inboundDataStream = null;

    public String getAdapterType() {
        return "AZURE";
    }

    /**
     * Builds the inbound variable names as display strings in a fixed order: nine base names, then
     * ten compression names when the ZIP attribute is non-empty. Each entry goes through
     * LocalizedText, so the list holds display strings, not the core keys that
     * getInboundCoreSessionVar maps back to.
     */
    public ArrayList getInboundLocalizedSessionVars() {
        ArrayList list = new ArrayList();
        list.add(LocalizedText.getLocalizedString("AZURE_ACCOUNT_NAME"));
        list.add(LocalizedText.getLocalizedString("AZURE_FILESYSTEM"));
        list.add(LocalizedText.getLocalizedString("AZURE_DIRECTORY"));
        list.add(LocalizedText.getLocalizedString("AZURE_FILENAME"));
        list.add(LocalizedText.getLocalizedString("FILENAME"));
        list.add(LocalizedText.getLocalizedString("FILE_LOCATION"));
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        list.add(LocalizedText.getLocalizedString("FILE_DATE"));
        list.add(LocalizedText.getLocalizedString("REMAINING_FILES"));

        // An empty ZIP value counts the same as no value and leaves the compression names out.
        // setPDCProperty stores that empty value when the compression checkbox is cleared.
        String zipAttr = (String) attributeMap.get("ZIP");
        if (zipAttr!=null && zipAttr.length()>0) {
            list.add(LocalizedText.getLocalizedString("IS_COMPRESSED"));
            list.add(LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME"));
            list.add(LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION"));
            list.add(LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE"));
            list.add(LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE"));
            list.add(LocalizedText.getLocalizedString("NUM_OF_DECOMPRESSED_FILES"));
            list.add(LocalizedText.getLocalizedString("DECOMPRESSED_FILES_LOCATION"));
            list.add(LocalizedText.getLocalizedString("DECOMPRESSED_FILE_DATE"));
            list.add(LocalizedText.getLocalizedString("DECOMPRESSED_FILE_NAME"));
            list.add(LocalizedText.getLocalizedString("DECOMPRESSED_FILE_SIZE"));
        }
        return list;
    }

    /**
     * Outbound counterpart of the inbound list. It adds CREATE_FILESYS and CREATE_DIRS after the
     * nine shared names, and the same non-empty ZIP test decides whether the compression names
     * follow.
     */
    public ArrayList getOutboundLocalizedSessionVars() {
        ArrayList list = new ArrayList();
        list.add(LocalizedText.getLocalizedString("AZURE_ACCOUNT_NAME"));
        list.add(LocalizedText.getLocalizedString("AZURE_FILESYSTEM"));
        list.add(LocalizedText.getLocalizedString("AZURE_DIRECTORY"));
        list.add(LocalizedText.getLocalizedString("AZURE_FILENAME"));
        list.add(LocalizedText.getLocalizedString("FILENAME"));
        list.add(LocalizedText.getLocalizedString("FILE_LOCATION"));
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        list.add(LocalizedText.getLocalizedString("FILE_DATE"));
        list.add(LocalizedText.getLocalizedString("REMAINING_FILES"));
        list.add(LocalizedText.getLocalizedString("CREATE_FILESYS"));
        list.add(LocalizedText.getLocalizedString("CREATE_DIRS"));

        String zipAttr = (String) attributeMap.get("ZIP");
        if (zipAttr!=null && zipAttr.length()>0) {
            list.add("IS_COMPRESSED");
            list.add("COMPRESSED_FILE_NAME");
            list.add("COMPRESSED_FILE_LOCATION");
            list.add("COMPRESSED_FILE_SIZE");
            list.add("COMPRESSED_FILE_DATE");
            list.add("NUM_OF_COMPRESSED_FILES");
            list.add("DECOMPRESSED_FILES_LOCATION");
            list.add("DECOMPRESSED_FILE_DATE");
            list.add("DECOMPRESSED_FILE_NAME");
            list.add("DECOMPRESSED_FILE_SIZE");
        }
        return list;
    }
    /**
     * Gives the starting value of each variable under its core key. Names, locations and dates
     * start as empty strings, and sizes and counts as the string 0. Compression defaults are added
     * only under the same non-empty ZIP test, with IS_COMPRESSED starting as the string false.
     */
    public HashMap getDefaultSessionVarValues() {
        HashMap map = new HashMap();
        map.put("AZURE_ACCOUNT_NAME","");
        map.put("AZURE_FILESYSTEM","");
        map.put("AZURE_DIRECTORY","");
        map.put("AZURE_FILENAME","");
        map.put("FILENAME","");
        map.put("FILE_LOCATION","");
        map.put("FILE_DATE","");
        map.put("DATA_SIZE","0");
        map.put("REMAINING_FILES", "0");

        String zipAttr = (String) attributeMap.get("ZIP");
        if (zipAttr!=null && zipAttr.length()>0) {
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
     * Maps a display name back to its core key by comparing it with the localized form of each
     * known key in turn; the first match wins. Any name without a branch, such as the one for
     * REMAINING_FILES, is returned unchanged. So a core key whose localized form differs also
     * passes through as itself.
     */
    public String getInboundCoreSessionVar(String varName) {
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("AZURE_ACCOUNT_NAME"))) {
            coreVal = "AZURE_ACCOUNT_NAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("AZURE_FILESYSTEM"))) {
            coreVal = "AZURE_FILESYSTEM";
        } else if (varName.equals(LocalizedText.getLocalizedString("AZURE_DIRECTORY"))) {
            coreVal = "AZURE_DIRECTORY";
        } else if (varName.equals(LocalizedText.getLocalizedString("AZURE_ACCOUNT_KEY"))) {
            coreVal = "AZURE_ACCOUNT_KEY";
        } else if (varName.equals(LocalizedText.getLocalizedString("AZURE_FILENAME"))) {
            coreVal = "AZURE_FILENAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("STATUS_CODE"))) {
            coreVal = "STATUS_CODE";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILENAME"))) {
            coreVal = "FILENAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILE_LOCATION"))) {
            coreVal = "FILE_LOCATION";
        } else if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
            coreVal = "DATA_SIZE";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILE_DATE"))) {
            coreVal = "FILE_DATE";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILE_TYPE"))) {
            coreVal = "FILE_TYPE";
        } else if (varName.equals(LocalizedText.getLocalizedString("IS_COMPRESSED"))) {
            coreVal = "IS_COMPRESSED";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME"))) {
            coreVal = "COMPRESSED_FILE_NAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION"))) {
            coreVal = "COMPRESSED_FILE_LOCATION";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE"))) {
            coreVal = "COMPRESSED_FILE_SIZE";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE"))) {
            coreVal = "COMPRESSED_FILE_DATE";
        } else if (varName.equals(LocalizedText.getLocalizedString("NUM_OF_COMPRESSED_FILES"))) {
            coreVal = "NUM_OF_COMPRESSED_FILES";
        }
        return coreVal;
    }

    /**
     * Same lookup and key set as the inbound version. The outbound-only names CREATE_FILESYS and
     * CREATE_DIRS have no branch and come back unchanged.
     */
    public String getOutboundCoreSessionVar(String varName) {
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("AZURE_ACCOUNT_NAME"))) {
            coreVal = "AZURE_ACCOUNT_NAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("AZURE_FILESYSTEM"))) {
            coreVal = "AZURE_FILESYSTEM";
        } else if (varName.equals(LocalizedText.getLocalizedString("AZURE_DIRECTORY"))) {
            coreVal = "AZURE_DIRECTORY";
        } else if (varName.equals(LocalizedText.getLocalizedString("AZURE_ACCOUNT_KEY"))) {
            coreVal = "AZURE_ACCOUNT_KEY";
        } else if (varName.equals(LocalizedText.getLocalizedString("AZURE_FILENAME"))) {
            coreVal = "AZURE_FILENAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("STATUS_CODE"))) {
            coreVal = "STATUS_CODE";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILENAME"))) {
            coreVal = "FILENAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILE_LOCATION"))) {
            coreVal = "FILE_LOCATION";
        } else if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
            coreVal = "DATA_SIZE";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILE_DATE"))) {
            coreVal = "FILE_DATE";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILE_TYPE"))) {
            coreVal = "FILE_TYPE";
        } else if (varName.equals(LocalizedText.getLocalizedString("IS_COMPRESSED"))) {
            coreVal = "IS_COMPRESSED";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME"))) {
            coreVal = "COMPRESSED_FILE_NAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION"))) {
            coreVal = "COMPRESSED_FILE_LOCATION";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE"))) {
            coreVal = "COMPRESSED_FILE_SIZE";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE"))) {
            coreVal = "COMPRESSED_FILE_DATE";
        } else if (varName.equals(LocalizedText.getLocalizedString("NUM_OF_COMPRESSED_FILES"))) {
            coreVal = "NUM_OF_COMPRESSED_FILES";
        }
        return coreVal;
    }

    /**
     * Reverse of the core lookup: turns a core key into its display name through LocalizedText.
     * Unlike the core lookups it also covers REMAINING_FILES, CREATE_DIRS, CREATE_FILESYS and the
     * decompression keys. Any other value, including an already localized name, is returned as
     * given.
     */
    public String getInboundLocalizedSessionVar(String varName) {
        String locVal = varName;
        if (varName.equals("AZURE_ACCOUNT_NAME")) {
            locVal = LocalizedText.getLocalizedString("AZURE_ACCOUNT_NAME");
        } else if (varName.equals("AZURE_FILESYSTEM")) {
            locVal = LocalizedText.getLocalizedString("AZURE_FILESYSTEM");
        } else if (varName.equals("AZURE_DIRECTORY")) {
            locVal = LocalizedText.getLocalizedString("AZURE_DIRECTORY");
        } else if (varName.equals("AZURE_ACCOUNT_KEY")) {
            locVal = LocalizedText.getLocalizedString("AZURE_ACCOUNT_KEY");
        } else if (varName.equals("AZURE_FILENAME")) {
            locVal = LocalizedText.getLocalizedString("AZURE_FILENAME");
        } else if (varName.equals("STATUS_CODE")) {
            locVal = LocalizedText.getLocalizedString("STATUS_CODE");
        } else if (varName.equals("FILENAME")) {
            locVal = LocalizedText.getLocalizedString("FILENAME");
        } else if (varName.equals("FILE_LOCATION")) {
            locVal = LocalizedText.getLocalizedString("FILE_LOCATION");
        } else if (varName.equals("DATA_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        } else if (varName.equals("FILE_DATE")) {
            locVal = LocalizedText.getLocalizedString("FILE_DATE");
        } else if (varName.equals("REMAINING_FILES")) {
            locVal = LocalizedText.getLocalizedString("REMAINING_FILES");
        } else if (varName.equals("CREATE_DIRS")) {
            locVal = LocalizedText.getLocalizedString("CREATE_DIRS");
        } else if (varName.equals("CREATE_FILESYS")) {
            locVal = LocalizedText.getLocalizedString("CREATE_FILESYS");
        } else if (varName.equals("IS_COMPRESSED")) {
            locVal = LocalizedText.getLocalizedString("IS_COMPRESSED");
        } else if (varName.equals("COMPRESSED_FILE_NAME")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME");
        } else if (varName.equals("COMPRESSED_FILE_LOCATION")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION");
        } else if (varName.equals("COMPRESSED_FILE_SIZE")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE");
        } else if (varName.equals("COMPRESSED_FILE_DATE")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE");
        } else if (varName.equals("NUM_OF_DECOMPRESSED_FILES")) {
            locVal = LocalizedText.getLocalizedString("NUM_OF_DECOMPRESSED_FILES");
        } else if (varName.equals("DECOMPRESSED_FILES_LOCATION")) {
            locVal =LocalizedText.getLocalizedString("DECOMPRESSED_FILES_LOCATION");
        } else if (varName.equals("DECOMPRESSED_FILE_DATE")) {
            locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILE_DATE");
        } else if (varName.equals("DECOMPRESSED_FILE_NAME")) {
            locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILE_NAME");
        } else if (varName.equals("DECOMPRESSED_FILE_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILE_SIZE");
        }
        return locVal;
    }

    /**
     * Same mapping as the inbound version, key for key.
     */
    public String getOutboundLocalizedSessionVar(String varName) {
        String locVal = varName;
        if (varName.equals("AZURE_ACCOUNT_NAME")) {
            locVal = LocalizedText.getLocalizedString("AZURE_ACCOUNT_NAME");
        } else if (varName.equals("AZURE_FILESYSTEM")) {
            locVal = LocalizedText.getLocalizedString("AZURE_FILESYSTEM");
        } else if (varName.equals("AZURE_DIRECTORY")) {
            locVal = LocalizedText.getLocalizedString("AZURE_DIRECTORY");
        } else if (varName.equals("AZURE_ACCOUNT_KEY")) {
            locVal = LocalizedText.getLocalizedString("AZURE_ACCOUNT_KEY");
        } else if (varName.equals("AZURE_FILENAME")) {
            locVal = LocalizedText.getLocalizedString("AZURE_FILENAME");
        } else if (varName.equals("STATUS_CODE")) {
            locVal = LocalizedText.getLocalizedString("STATUS_CODE");
        } else if (varName.equals("FILENAME")) {
            locVal = LocalizedText.getLocalizedString("FILENAME");
        } else if (varName.equals("FILE_LOCATION")) {
            locVal = LocalizedText.getLocalizedString("FILE_LOCATION");
        } else if (varName.equals("DATA_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        } else if (varName.equals("FILE_DATE")) {
            locVal = LocalizedText.getLocalizedString("FILE_DATE");
        } else if (varName.equals("REMAINING_FILES")) {
            locVal = LocalizedText.getLocalizedString("REMAINING_FILES");
        } else if (varName.equals("CREATE_DIRS")) {
            locVal = LocalizedText.getLocalizedString("CREATE_DIRS");
        } else if (varName.equals("CREATE_FILESYS")) {
            locVal = LocalizedText.getLocalizedString("CREATE_FILESYS");
        } else if (varName.equals("IS_COMPRESSED")) {
            locVal = LocalizedText.getLocalizedString("IS_COMPRESSED");
        } else if (varName.equals("COMPRESSED_FILE_NAME")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME");
        } else if (varName.equals("COMPRESSED_FILE_LOCATION")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION");
        } else if (varName.equals("COMPRESSED_FILE_SIZE")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE");
        } else if (varName.equals("COMPRESSED_FILE_DATE")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE");
        } else if (varName.equals("NUM_OF_DECOMPRESSED_FILES")) {
            locVal = LocalizedText.getLocalizedString("NUM_OF_DECOMPRESSED_FILES");
        } else if (varName.equals("DECOMPRESSED_FILES_LOCATION")) {
            locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILES_LOCATION");
        } else if (varName.equals("DECOMPRESSED_FILE_DATE")) {
            locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILE_DATE");
        } else if (varName.equals("DECOMPRESSED_FILE_NAME")) {
            locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILE_NAME");
        } else if (varName.equals("DECOMPRESSED_FILE_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILE_SIZE");
        }
        return locVal;
    }

    /**
     * Any semicolon returns false at once. Otherwise the whole mask must be a star, a dot, and
     * either exactly three lowercase letters or another star. So *.csv and *.* pass, while *.CSV,
     * *.json and a*.csv fail.
     */
    protected boolean isSimpleFileMask(String fileMask) {
        if (fileMask.contains(";"))
            return false;

        return fileMask.matches("^\\*\\.([a-z]{3}|\\*){1}");
    }

    /**
     * Reads at most one file per call and returns it, or null when nothing was read. The name
     * comes from the first of three sources that applies: the stored listing or override, a
     * literal AZURE_FILENAME, or a listing filtered by the directory and file name wildcards.
     * Leftover matches are stored back, and remainingCount sets hasMoreData and REMAINING_FILES at
     * the end. Callers repeat the call while more data is reported.
     */
    public DataStream readDataFromAdapter() throws Exception {


        DataStream srcDataStream = null;
        String id = wfItem.getId();
        // Resetting DATA_SIZE first means a call that reads nothing leaves 0, not a size from an
        // earlier call.
        wfSession.addWfItemVar(id, "DATA_SIZE", "0");

        long remainingCount = 0;

        // These are raw attribute values. Each goes through expandWithSessionVars before use, and
        // the directory and file name are then normalized with FileUtil.
        String accountName = (String) attributeMap.get("AZURE_ACCOUNT_NAME");
        String accountKey = (String) attributeMap.get("AZURE_ACCOUNT_KEY");
        String fileSystem = (String) attributeMap.get("AZURE_FILESYSTEM");
        String directory = (String) attributeMap.get("AZURE_DIRECTORY");
        String fileName = (String) attributeMap.get("AZURE_FILENAME");

        accountName = expandWithSessionVars(id, accountName, "AZURE_ACCOUNT_NAME");
        accountKey = expandWithSessionVars(id, accountKey, "AZURE_ACCOUNT_KEY");
        fileSystem = expandWithSessionVars(id, fileSystem, "AZURE_FILESYSTEM");
        directory = expandWithSessionVars(id, directory, "AZURE_DIRECTORY");
        // A missing directory becomes the empty string, so the contains and equals tests below
        // never see null. A present one is trimmed and passed through both FileUtil normalizers.
        if (directory != null) {
            directory = directory.trim();
            if (directory != null) {
                directory = FileUtil.makePathConsistant(directory);
                directory = FileUtil.trimCRLFWhiteSpace(directory);
            }
        } else {
            directory = "";
        }

        fileName = expandWithSessionVars(id, fileName, "AZURE_FILENAME");
        fileName = FileUtil.makePathConsistant(fileName);
        fileName = FileUtil.trimCRLFWhiteSpace(fileName);

        // A filter exists only when the value contains a star, so a null filenameFilter means a
        // literal file name. A directory of exactly * gets no filter, because that value is
        // handled as the whole file system, both when listing and when resolving the file client.
        WildcardFileFilter filenameFilter = null;
        if (fileName != null && fileName.contains("*")) {
            filenameFilter = new WildcardFileFilter(fileName);
        }
        WildcardFileFilter directoryFilter = null;
        if (directory != null && directory.contains("*") && !"*".equals(directory)) {
            directoryFilter = new WildcardFileFilter(directory);
        }

        boolean overwrite = true;
        try {
            String appendStr = (String) attributeMap.get("APPEND_FILE");
            appendStr = expandWithSessionVars(id, appendStr, "APPEND_FILE");
            if ("TRUE".equalsIgnoreCase(appendStr)) {
                overwrite = false;
            }
        } catch (Exception exx) {
        }



        // Duplicate suppression is on by default. It is turned off only when all three hold:
        // DO_NOT_PROCESS_DUPLICATE_FILES is false, the session runs a real-time workflow, and this
        // item is that workflow's first GetData step.
        Object dontProcessDupesAttrib = attributeMap.get("DO_NOT_PROCESS_DUPLICATE_FILES");
        boolean dontProcessDupes = true;
        if (dontProcessDupesAttrib != null && "false".equalsIgnoreCase((String) dontProcessDupesAttrib)) {
            GetData firstGetData = wfSession.getWorkflow().getFirstGetData();
            String firstGetDataId = firstGetData.getId();
            if (wfSession.isRealTimeWorkflow && firstGetDataId.equals(id)) {
                dontProcessDupes = false;
            }
        }

        // processedFiles is the per-item set the session keeps across calls. With suppression off
        // it is emptied on every call, so a path read before can be read again.
        Set processedFiles = wfSession.getProcessedFiles(this.wfItemId);
        if (!dontProcessDupes) {
            processedFiles.clear();
        }


        // Publishes the expanded connection values as item variables; the account key is not among
        // them.
        wfSession.addWfItemVar(this.wfItemId, "AZURE_ACCOUNT_NAME", accountName);
        wfSession.addWfItemVar(this.wfItemId, "AZURE_FILESYSTEM", fileSystem);
        wfSession.addWfItemVar(this.wfItemId, "AZURE_DIRECTORY", directory);
        wfSession.addWfItemVar(this.wfItemId, "AZURE_FILENAME", fileName);

        DataStream dataStream = null;
        // The creation argument is false here; writeDataToAdapter passes its CREATE_FILESYS and
        // CREATE_DIRS choices in the same position. directoryClient may be replaced in the
        // literal-name branch below.
        DataLakeServiceClient storageClient = AzureUtils.getDataLakeServiceClient(accountName, accountKey, (String) attributeMap.get("AZURE_ENDPOINT_URL"));
        DataLakeFileSystemClient dataLakeFileSystemClient = AzureUtils.getDataLakeFileSystemClient(storageClient, fileSystem, false);
        DataLakeDirectoryClient directoryClient = AzureUtils.getDataLakeDirectoryClient(dataLakeFileSystemClient, directory, false);
        // remaining collects candidate files, dirListing holds lowercased directory paths accepted
        // by the directory wildcard, and fileListing holds every file seen in a recursive listing.
        List<PathItem> remaining = Lists.newArrayList();
        List<String> dirListing = Lists.newArrayList();
        List<PathItem> fileListing = Lists.newArrayList();
        List<FileProperties> sessionFileListing = getFileListing();
        // Precedence groups this as (listing non-empty) or (override set), so a pending override
        // alone takes this branch. The other two branches run only when neither exists.
        if ( sessionFileListing != null && !sessionFileListing.isEmpty() || getFileNameOverride() != null) {

            try {
                if (sessionFileListing == null) {
                    sessionFileListing = Lists.newArrayList();
                }
                // The override joins the listing unless an equal entry is already there. The add
                // is done while holding the list's own monitor.
                if (getFileNameOverride() != null && !sessionFileListing.contains(getFileNameOverride())) {
                    synchronized (sessionFileListing) {
                        sessionFileListing.add(getFileNameOverride());
                    }
                }
                // The override's name replaces the configured AZURE_FILENAME as the file read on
                // this call.
                if (getFileNameOverride() != null) {
                    fileName = getFileNameOverride().getFileName();
                }

                if (sessionFileListing != null && !sessionFileListing.isEmpty()) {
                    String fullFilename = "";
                    String fpDirectory = "";
                    String fpFilename = "";
                    File dir = null;
                    List<FileProperties> tempFileListing = Lists.newArrayList();
                    // Rebuilds the listing without the file about to be read, files already
                    // processed, repeated entries and names the wildcard rejects. Each name is
                    // split at its last slash, and the filter sees only the base name:
                    // in/daily/a.csv gives in/daily and a.csv. An entry that throws during this
                    // step, such as a name with no slash, is logged and dropped.
                    for (FileProperties fp : sessionFileListing) {
                        try {
                            fullFilename = fp.getFileName();
                            fpDirectory = fullFilename.substring(0, fullFilename.lastIndexOf("/"));
                            dir = new File(fpDirectory);
                            fpFilename = fullFilename.substring(fullFilename.lastIndexOf("/") + 1);
                            // Worked case: the listing holds in/a.csv, in/b.csv and in/c.csv, the
                            // filter accepts all three base names, and fileName is in/a.csv. The
                            // loop keeps in/b.csv and in/c.csv, and remainingCount becomes 2.
                            if (filenameFilter.accept(dir, fpFilename)
                                    && !processedFiles.contains(fullFilename)
                                    && !fullFilename.equals(fileName)
                                    && !tempFileListing.contains(fp)
                            ) {
                                tempFileListing.add(fp);
                            }
                        } catch (Exception ex) {
                            Log.debug(getClass(), () -> "readData() 8 error:" + ex.getMessage(), ex);
                        }
                    }
                    // An empty result stores an empty immutable listing. The next call then leaves
                    // this branch unless an override is still set.
                    if (tempFileListing == null || tempFileListing.isEmpty()) {
                        remainingCount = 0;
                        setFileListing(ImmutableList.of());
                    } else {
                        setFileListing(tempFileListing);
                        remainingCount = tempFileListing.size();
                    }
                }
            } catch (Exception ex) {
                Log.debug(getClass(), () -> "readData() 7 error:" + ex.getMessage(), ex);
            }
        } else if (fileName != null && !fileName.isEmpty() && !fileName.contains("*")) {
            // A literal file name needs no listing. With a wildcard directory the name is searched
            // for below the fixed part of the directory, and remainingCount stays 0, so only one
            // file is read.
            remaining.clear();
            remainingCount = 0;

            if (directory != null && directory.contains("*")) {
                try {
                    String preWildcardDir = directory.contains("/") ? directory.substring(0, directory.lastIndexOf("/")) : null;
                    directoryClient = AzureUtils.getDataLakeDirectoryClient(dataLakeFileSystemClient, preWildcardDir, false);
                    // listPaths(true, false, null, null) lists recursively without user principal
                    // names. Each file whose full path ends with the literal name matches, and the
                    // last match becomes fileName as a full path. For a.csv with in/x/a.csv and
                    // in/y/a.csv, whichever is listed later wins.
                    PagedIterable<PathItem> pItems2 = directoryClient.listPaths(true, false, null, null);
                    for (PathItem pItem : pItems2) {
                        if (!pItem.isDirectory() && pItem.getName().endsWith(fileName)) {
                            fileListing.add(pItem);
                            fileName = pItem.getName();
                        }
                    }
                } catch (Exception ex) {
                    Log.debug(getClass(), () -> "readData() 13 error:" + ex.getMessage(), ex);
                }
            }
        } else {
            // Wildcard or empty file name: gather candidates, filter them, take the first and
            // store the rest.
            try {
                try {
                    PagedIterable<PathItem> pItems;
                    // Without a directory wildcard, only entries directly under the directory are
                    // listed, since ListPathsOptions is not recursive unless set. Subdirectory
                    // entries are skipped.
                    if (directory == null || !directory.contains("*")) {
                        ListPathsOptions options = new ListPathsOptions();
                        options.setPath(directory);
                        PagedIterable<PathItem> pagedIterable = dataLakeFileSystemClient.listPaths(options, null);
                        Iterator<PathItem> iterator = pagedIterable.iterator();
                        PathItem pathItem = iterator.next();
                        while (pathItem != null) {
                            if (!pathItem.isDirectory()) {
                                remaining.add(pathItem);
                            }
                            if (iterator.hasNext()) {
                                pathItem = iterator.next();
                            } else {
                                break;
                            }
                        }
                    } else {
                        // With a directory wildcard, the whole file system is listed recursively.
                        // setPath is not called, so the listing starts at the root.
                        String preWildcardDir = directory.contains("/") ? directory.substring(0, directory.lastIndexOf("/")) : null;
                        ListPathsOptions options = new ListPathsOptions();
                        options.setRecursive(true);
                        pItems = dataLakeFileSystemClient.listPaths(options, null);

                        for (PathItem pItem : pItems) {
                            // A directory is accepted in three cases: the wildcard filter matches
                            // its full path, it equals the fixed part before the last slash, or
                            // there is no filter. In this branch there is no filter only for a
                            // directory of exactly *. Accepted paths are stored lowercased, making
                            // the parent test below case-insensitive.
                            if (pItem.isDirectory()) {
                                if (directoryFilter != null && directoryFilter.accept(null, pItem.getName())) {
                                    dirListing.add(pItem.getName().toLowerCase());
                                } else if (preWildcardDir != null && pItem.getName().equals(preWildcardDir)) {
                                    dirListing.add(pItem.getName().toLowerCase());
                                } else if (directoryFilter == null) {
                                    dirListing.add(pItem.getName().toLowerCase());
                                }
                            } else {
                                fileListing.add(pItem);
                            }
                        }
                        if ("*".equals(directory)) {
                            remaining.addAll(fileListing);
                        } else {
                            String filePILocation = "";
                            for (PathItem filePI : fileListing) {
                                if (!filePI.isDirectory()) {
                                    String _location = FileUtil.makePathConsistant(filePI.getName().toLowerCase());
                                    _location = FileUtil.trimCRLFWhiteSpace(_location);
                                    filePILocation = FileUtil.getPathFromFileName(_location);
                                    if (dirListing.contains(filePILocation)) {
                                        remaining.add(filePI);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.debug(getClass(), () -> "readData() 11 error:" + ex.getMessage(), ex);
                }
                // This pass applies the file name wildcard to each candidate's full path, not just
                // its base name as in the stored-listing branch. It also drops processed files and
                // repeats, then moves the first survivor out as fileName. remaining now points at
                // tempRemaining, so removing the first item shortens it too: with survivors a, b
                // and c, a is read and b and c become the listing.
                if (remaining != null && !remaining.isEmpty()) {

                    List<PathItem> tempRemaining = Lists.newArrayList();
                    for (PathItem pi : remaining) {
                        try {
                            if (pi != null
                                    && filenameFilter.accept(null, pi.getName())
                                    && !processedFiles.contains(pi.getName())
                                    && !tempRemaining.contains(pi)) {
                                tempRemaining.add(pi);
                            }
                        } catch (Exception ex) {
                            Log.debug(getClass(), () -> "readData() 10 error:" + ex.getMessage(), ex);
                        }
                    }
                    remaining = tempRemaining;
                    if (!tempRemaining.isEmpty()) {
                        PathItem pi = tempRemaining.remove(0);
                        fileName = pi.getName();
                    }
                }
                // Only a non-empty leftover list replaces the stored listing. An empty one is
                // cleared at the end of the method, because remainingCount is then 0.
                if (remaining != null && !remaining.isEmpty()) {
                    List<FileProperties> filePropertiesList = convertToFileProperties(remaining);
                    setFileListing(filePropertiesList);
                }
            } catch (Exception ex) {
                Log.debug(getClass(), () -> "readData() 9 error:" + ex.getMessage(), ex);
            } finally {
                // Counting in finally means the count reflects whatever remaining held, even when
                // a step above threw.
                remainingCount = remaining.size();
            }
        }

        // A name with a slash, or any name when the directory is *, is resolved from the file
        // system root. A bare name is resolved inside the directory client. With no name at all,
        // the work item gets an error message and the method still finishes, reporting DATA_FOUND
        // as FALSE.
        DataLakeFileClient fileClient = null;
        if (fileName != null && !fileName.isEmpty()) {
            if (fileName.contains("/") || "*".equals(directory)) {
                fileClient = dataLakeFileSystemClient.getFileClient(fileName);
            } else {
                fileClient = directoryClient.getFileClient(fileName);
            }
        } else {
            getWorkFlowItem().appendErrorMessage("Unable to GetData from Azure, file name was not provided.");
        }
        int dataSize = 0;
        // exists() asks the service, so a listed file that has since disappeared is passed over
        // without an error message.
        if (fileClient != null && fileClient.exists()) {
            DataStream stream = null;
            boolean readDone = false;
            try {
                // Set.add returns false when the path is already present, so a repeat is not read:
                // the override is cleared and null returned. readDone is still false then, so
                // nothing is deleted, and the DATA_FOUND and REMAINING_FILES updates after this
                // block do not run. A first sighting is marked processed here, before the
                // download.
                if (dontProcessDupes) {
                    if (!processedFiles.add(fileClient.getFilePath())) {
                        this.setFileNameOverride(null);
                        stream = null;
                        return stream;
                    }
                }
                // The reported size presizes the buffer, and read downloads the whole file into
                // memory. dataSize is then replaced by the bytes actually received. readDone is
                // set right after read, so a zero-byte file counts as read and may be deleted,
                // while a failed read leaves the file in place.
                dataSize = (int) fileClient.getProperties().getFileSize();
                try (ByteArrayOutputStream boas = new ByteArrayOutputStream(dataSize);) {
                    fileClient.read(boas);
                    readDone = true;
                    dataSize = boas != null ? boas.size() : 0;
                    // With zero bytes dataStream stays null, which is what the method returns and
                    // what makes DATA_FOUND FALSE.
                    if (dataSize > 0) {
                        dataStream = new DataStream(boas);
                        String encryptDecrypt = (String) this.getAdapterAttributeMap().get("ENCRYPTION_TYPE");
                        boolean doBytes = false;
                        // The data stays as raw bytes when the session encoding is ENCODING_BYTES,
                        // or when ENCRYPTION_TYPE is set to anything but NONE, case ignored.
                        // Otherwise it is decoded with the session encoding and held as a
                        // StringBuffer. && binds tighter than ||, so the encryption test forms one
                        // operand.
                        if ("ENCODING_BYTES".equals(wfSession.getEncoding())
                                || encryptDecrypt != null && !"NONE".equalsIgnoreCase(encryptDecrypt)) {
                            doBytes = true;
                        }
                        if (doBytes) {
                            dataStream.setEncoding("ENCODING_BYTES");
                        } else {
                            String data = dataStream.getAsString(wfSession.getEncoding());
                            dataStream.setStringBuffer(new StringBuffer(data));
                        }
                        getWorkFlowItem().appendStatusMessage("Retrieved from Azure filename=" + fileName);
                    }
                }
            } catch (Exception ex) {
                Log.debug(getClass(), () -> "readData() 1 error:" + ex.getMessage(), ex);
            } finally {
                // Runs on every exit, including the skipped-duplicate return
                PathProperties fileProps = null;
                // These properties are fetched before any delete, because FILE_DATE and DATA_TYPE
                // are set from them afterwards. A failure here only leaves those two variables
                // unset.
                try {
                    fileProps = fileClient.getProperties();
                } catch (Exception ex) {
                    Log.debug(getClass(), () -> "readData() 6 error:" + ex.getMessage(), ex);
                }
                // Only a DELETE value of false, case ignored, keeps the file; a missing attribute
                // means delete. A second exists() call confirms the deletion, and either outcome
                // is reported on the work item.
                Object deleteAttrib = attributeMap.get("DELETE");
                boolean leaveFile = "false".equalsIgnoreCase((String) deleteAttrib);
                if (!leaveFile && readDone) {
                    try {
                        fileClient.delete();
                        if (fileClient.exists()) {
                            getWorkFlowItem().appendErrorMessage("Unable to delete Azure filename=" + fileName);
                        } else {
                            getWorkFlowItem().appendStatusMessage("Successfully deleted Azure filename=" + fileName);
                        }
                    } catch (Exception ex) {
                        getWorkFlowItem().appendErrorMessage("Error while deleting Azure filename=" + fileName);
                        Log.debug(getClass(), () -> "readData() 2 error:" + ex.getMessage(), ex);
                    }
                }

                // Splits the client's file path at its last slash: in/daily/a.csv gives FILENAME
                // a.csv and FILE_LOCATION in/daily. A path with no slash gives an empty location.
                // If normalizing throws, the values from getFileName and getFilePath are kept as
                // they were.
                try {
                    if (fileClient != null) {
                        String fileClientFileName = fileClient.getFileName();
                        String fileLocation = fileClient.getFilePath();
                        if (wfSession != null) {
                            try {
                                if (fileClient.getFilePath() != null) {
                                    fileClientFileName = FileUtil.makePathConsistant(fileClient.getFilePath());
                                    fileClientFileName = FileUtil.trimCRLFWhiteSpace(fileClientFileName);
                                    if (fileClientFileName.contains("/")) {
                                        fileClientFileName = fileClientFileName.substring(fileClientFileName.lastIndexOf("/") + 1);
                                    }
                                }
                            } catch (Exception ex) {
                                Log.debug(getClass(), () -> "readData() 5 error:" + ex.getMessage(), ex);
                            }
                            wfSession.addWfItemVar(id, "FILENAME", fileClientFileName);
                            try {
                                if (fileClient.getFilePath() != null) {
                                    fileLocation = FileUtil.makePathConsistant(fileClient.getFilePath());
                                    fileLocation = FileUtil.trimCRLFWhiteSpace(fileLocation);
                                    if (fileLocation.contains("/")) {
                                        fileLocation = fileLocation.substring(0, fileLocation.lastIndexOf("/"));
                                    } else {
                                        fileLocation = "";
                                    }
                                }
                            } catch (Exception ex) {
                                Log.debug(getClass(), () -> "readData() 4 error:" + ex.getMessage(), ex);
                            }
                            wfSession.addWfItemVar(id, "FILE_LOCATION", fileLocation);
                            // DATA_SIZE here is the byte count received, or 0 when the read failed
                            // or the file was a repeat. FILE_DATE is stored as a Date built from
                            // epoch milliseconds, not as a string.
                            wfSession.addWfItemVar(id, "DATA_SIZE", "" + dataSize);
                            wfSession.addWfItemVar(id, "URL", fileClient.getFileUrl());
                            if (fileProps != null) {
                                if (fileProps.getLastModified() != null) {
                                    wfSession.addWfItemVar(id, "FILE_DATE", new Date(fileProps.getLastModified().toInstant().toEpochMilli()));
                                }
                            }
                            if (fileProps != null) {
                                if (fileProps.getContentType() != null) {
                                    wfSession.addWfItemVar(id, "DATA_TYPE", fileProps.getContentType());
                                }
                            }
                        }
                        // Each status line is a LocalizedText.encodeKey marker followed by a raw
                        // value. The third line joins the file name and remaining count with an
                        // HTML line break.
                        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("_DIRECTORY_") + fileLocation);
                        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("_FILENAME_") + fileClientFileName);
                        getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_GET_") + fileClientFileName + "<br>"
                                + LocalizedText.encodeKey("FRG_REMAIN_FILES_") + remainingCount);
                    }
                } catch (Exception ex) {
                    Log.debug(getClass(), () -> "readData() 3 error:" + ex.getMessage(), ex);
                }
            }
        }
        // Runs unless the duplicate return happened, even when no file was found. DATA_FOUND is
        // TRUE only for a non-empty read.
        if (this.wfItem != null && wfSession != null) {
            wfSession.addWfItemVar(id, "DATA_SIZE", "" + dataSize);
            if (dataSize > 0) {
                wfSession.addWfItemVar(id, "DATA_FOUND", "TRUE");
            } else {
                wfSession.addWfItemVar(id, "DATA_FOUND", "FALSE");
            }
        }


        // hasMoreData follows remainingCount, not whether this call read anything. With nothing
        // left, the stored listing becomes an empty immutable list, so the next call builds a new
        // listing.
        if (remainingCount > 0) {
            this.setHasMoreData(true);
            wfSession.addWfItemVar(this.wfItem.getId(), "REMAINING_FILES", "" + remainingCount);
        } else {
            this.setHasMoreData(false);
            this.setFileListing(ImmutableList.of());
            wfSession.addWfItemVar(this.wfItem.getId(), "REMAINING_FILES", "0");
        }
        return dataStream;
    }

    /**
     * Writes the whole DataStream to one file and always returns true. Failures are added to the
     * work item as an error message and logged rather than thrown. A null stream only resets
     * DATA_SIZE and records the connection variables.
     */
    public boolean writeDataToAdapter(DataStream ds) throws Exception {
        // An explicit ID attribute names the item whose variables are set; without one, the work
        // item's own id is used.
        String id = (String) attributeMap.get("ID");
        if (id == null) {
            id = wfItem.getId();
        }
        wfSession.addWfItemVar(id, "DATA_SIZE", "0");

        String accountName = (String) attributeMap.get("AZURE_ACCOUNT_NAME");
        String accountKey = (String) attributeMap.get("AZURE_ACCOUNT_KEY");
        String fileSystem = (String) attributeMap.get("AZURE_FILESYSTEM");
        String directory = (String) attributeMap.get("AZURE_DIRECTORY");
        String fileName = (String) attributeMap.get("AZURE_FILENAME");

        accountName = expandWithSessionVars(id, accountName, "AZURE_ACCOUNT_NAME");
        accountKey = expandWithSessionVars(id, accountKey, "AZURE_ACCOUNT_KEY");
        fileSystem = expandWithSessionVars(id, fileSystem, "AZURE_FILESYSTEM");
        // Same directory handling as the read path: null becomes the empty string, and anything
        // else is trimmed and normalized.
        directory = expandWithSessionVars(id, directory, "AZURE_DIRECTORY");
        if (directory != null) {
            directory = directory.trim();
            if (directory != null) {
                directory = FileUtil.makePathConsistant(directory);
                directory = FileUtil.trimCRLFWhiteSpace(directory);
            }
        } else {
            directory = "";
        }
        // The file name is only trimmed here, not passed through makePathConsistant. It is used
        // literally inside the directory.
        fileName = expandWithSessionVars(id, fileName, "AZURE_FILENAME");
        fileName = FileUtil.trimCRLFWhiteSpace(fileName);

        // An APPEND_FILE value of TRUE, case ignored, turns overwrite off. Any other value, or an
        // exception while expanding it, leaves overwrite on.
        boolean overwrite = true;
        try {
            String appendStr = (String) attributeMap.get("APPEND_FILE");
            appendStr = expandWithSessionVars(id, appendStr, "APPEND_FILE");
            if ("TRUE".equalsIgnoreCase(appendStr)) {
                overwrite = false;
            }
        } catch (Exception exx) {
        }

        // The connection values are published before the stream is checked, so they are set even
        // when ds is null.
        wfSession.addWfItemVar(this.wfItemId, "AZURE_ACCOUNT_NAME", accountName);
        wfSession.addWfItemVar(this.wfItemId, "AZURE_FILESYSTEM", fileSystem);
        wfSession.addWfItemVar(this.wfItemId, "AZURE_DIRECTORY", directory);
        wfSession.addWfItemVar(this.wfItemId, "AZURE_FILENAME", fileName);


        if (ds != null) {
            try {
                // Each creation flag is true only for the string true, case ignored. Its raw
                // attribute value, possibly null, is also published as an item variable.
                Object createFileSystemStr = attributeMap.get("CREATE_FILESYS");
                boolean createFileSystem = "true".equalsIgnoreCase((String) createFileSystemStr);
                wfSession.addWfItemVar(this.wfItemId, "CREATE_FILESYS", createFileSystemStr);
                Object createDirsStr = attributeMap.get("CREATE_DIRS");
                boolean createDirs = "true".equalsIgnoreCase((String) createDirsStr);
                wfSession.addWfItemVar(this.wfItemId, "CREATE_DIRS", createDirsStr);

                // The creation choices reach AzureUtils here, in the position where the read path
                // passes false.
                DataLakeServiceClient storageClient = AzureUtils.getDataLakeServiceClient(accountName, accountKey, (String) attributeMap.get("AZURE_ENDPOINT_URL"));
                DataLakeFileSystemClient dataLakeFileSystemClient = AzureUtils.getDataLakeFileSystemClient(storageClient, fileSystem, createFileSystem);
                DataLakeDirectoryClient directoryClient = AzureUtils.getDataLakeDirectoryClient(dataLakeFileSystemClient, directory, createDirs);

                // offset is the current size of an existing file, where appended bytes start; it
                // stays 0 for a new file.
                long offset = 0;
                DataLakeFileClient fileClient = null;
                if (fileName != null && !fileName.isEmpty()) {
                    fileClient = directoryClient.getFileClient(fileName);
                    if (fileClient.exists()) {
                        offset = fileClient.getProperties().getFileSize();
                    }
                } else {
                    getWorkFlowItem().appendErrorMessage("Unable to SendData to Azure, file name was not provided.");
                }

                if (fileClient != null) {
                    long dataSize = ds.getDataStreamSize();
                    // Appending needs both an existing file and overwrite off. The bytes are
                    // staged at offset and then committed by flush at the new end. For example, a
                    // 100-byte file with 40 bytes appended is staged at 100 and flushed at 140.
                    // Without the flush, the staged bytes would not become part of the file.
                    if (fileClient.exists() && !overwrite) {
                        fileClient.append(ds.getAsInputStream(), offset, dataSize);
                        fileClient.flush(offset + dataSize);
                    } else {
                        // Every other case uploads the full stream. With overwrite true an
                        // existing file is replaced; with overwrite false only a new file reaches
                        // here. Only this branch records FILE_DATE, taken from the returned
                        // PathInfo.
                        PathInfo pathInfo = fileClient.upload(ds.getAsInputStream(), dataSize, overwrite);
                        if (this.wfSession != null) {
                            if (pathInfo != null && pathInfo.getLastModified() != null) {
                                this.wfSession.addWfItemVar(this.wfItem.getId(), "FILE_DATE", new Date(pathInfo.getLastModified().toInstant().toEpochMilli()));
                            }
                        }
                    }
                    getWorkFlowItem().appendStatusMessage("Data sent to Azure filename=" + fileName);



                    // Same split as the read path: the last segment of the file path becomes
                    // FILENAME and the rest FILE_LOCATION, which is empty when there is no slash.
                    String fileClientFileName = fileClient.getFileName();
                    String fileLocation = fileClient.getFilePath();
                    if (this.wfSession != null) {
                        try {
                            if (fileClient.getFilePath() != null) {
                                fileClientFileName = FileUtil.makePathConsistant(fileClient.getFilePath());
                                fileClientFileName = FileUtil.trimCRLFWhiteSpace(fileClientFileName);
                                if (fileClientFileName.contains("/")) {
                                    fileClientFileName = fileClientFileName.substring(fileClientFileName.lastIndexOf("/") + 1);
                                }
                            }
                        } catch (Exception ex) {
                            Log.debug(getClass(), () -> "writeDataToAdapter() 5 error:" + ex.getMessage(), ex);
                        }
                        this.wfSession.addWfItemVar(id, "FILENAME", fileClientFileName);
                        try {
                            if (fileClient.getFilePath() != null) {
                                fileLocation = FileUtil.makePathConsistant(fileClient.getFilePath());
                                fileLocation = FileUtil.trimCRLFWhiteSpace(fileLocation);
                                if (fileLocation.contains("/")) {
                                    fileLocation = fileLocation.substring(0, fileLocation.lastIndexOf("/"));
                                } else {
                                    fileLocation = "";
                                }
                            }
                        } catch (Exception ex) {
                            Log.debug(getClass(), () -> "writeDataToAdapter() 4 error:" + ex.getMessage(), ex);
                        }
                        this.wfSession.addWfItemVar(id, "FILE_LOCATION", fileLocation);
                        this.wfSession.addWfItemVar(this.wfItem.getId(), "DATA_SIZE", "" + dataSize);
                        this.wfSession.addWfItemVar(this.wfItem.getId(), "URL", fileClient.getFileUrl());
                        if (fileClient.getProperties() != null) {
                            if (fileClient.getProperties().getContentType() != null) {
                                this.wfSession.addWfItemVar(id, "DATA_TYPE", fileClient.getProperties().getContentType());
                            }
                        }
                    }
                    this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("_DIRECTORY_") + fileLocation);
                    this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("_FILENAME_") + fileClientFileName);
                    this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_WRITE_") + " " + fileLocation + File.separator + fileClientFileName);
                }
            } catch (Exception e) {
                // Any failure from client creation through upload ends here. A partly finished
                // append or upload is reported but not undone.
                String msg = "Unable to Send to Azure filename=" + fileName + " error:" + e.getMessage();
                getWorkFlowItem().appendErrorMessage(msg);
                Log.error(getClass(), msg, e);
            }
        }
        return true;
    }
    /**
     * Nothing is held open between calls, so closing does nothing and status is ignored.
     */
    public void closeDataCollector(boolean status) {
    }

    /**
     * Lists the configured directory without reading any file and stores the result for later
     * reads. The outstanding count and DATA_SIZE are reset first. initPredefinedSettings runs with
     * the PREDEFINED attribute and direction IN before the attributes are read.
     */
    public ArrayList<FileProperties> getFileList() throws Exception {

        ArrayList<FileProperties> fileListing = new ArrayList<FileProperties>();
        setNumOfOutstandingFiles(0);
        wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");


        initPredefinedSettings((String) this.getAdapterAttributeMap().get("PREDEFINED"), "IN");

        String id = wfItem.getId();
        String accountName = (String) attributeMap.get("AZURE_ACCOUNT_NAME");
        String accountKey = (String) attributeMap.get("AZURE_ACCOUNT_KEY");
        String fileSystem = (String) attributeMap.get("AZURE_FILESYSTEM");
        String directory = (String) attributeMap.get("AZURE_DIRECTORY");
        String fileName = (String) attributeMap.get("AZURE_FILENAME");

        accountName = expandWithSessionVars(id, accountName, "AZURE_ACCOUNT_NAME");
        accountKey = expandWithSessionVars(id, accountKey, "AZURE_ACCOUNT_KEY");
        fileSystem = expandWithSessionVars(id, fileSystem, "AZURE_FILESYSTEM");
        directory = expandWithSessionVars(id, directory, "AZURE_DIRECTORY");
        // The directory and file name are expanded but not normalized, unlike in
        // readDataFromAdapter.
        fileName = expandWithSessionVars(id, fileName, "AZURE_FILENAME");

        DataLakeServiceClient storageClient = AzureUtils.getDataLakeServiceClient(accountName, accountKey, (String) attributeMap.get("AZURE_ENDPOINT_URL"));
        // This overload of getDataLakeFileSystemClient takes no creation argument.
        DataLakeFileSystemClient dataLakeFileSystemClient = AzureUtils.getDataLakeFileSystemClient(storageClient, fileSystem);

        listFilePropertiessInDirectory(dataLakeFileSystemClient, directory, fileListing);
        // More than one entry sets hasMoreData and stores the listing, and none clears the flag.
        // Exactly one entry leaves hasMoreData and the stored listing as they were, though the
        // returned list still holds it.
        if ((fileListing.size()) > 1) {
            setHasMoreData(true);
            setNumOfOutstandingFiles(fileListing.size());
            setFileListing(fileListing);
        } else if (fileListing.size() == 0) {
            this.setHasMoreData(false);
            this.setNumOfOutstandingFiles(0);
        }

        return fileListing;
    }

    /**
     * Appends one FileProperties per entry directly under directory, since ListPathsOptions is not
     * recursive by default; directories are included because nothing filters by type. Each entry
     * records its full path, the directory as passed, the last-modified time as a Date, the
     * content length and the current epoch second. An empty listing adds nothing, because hasNext
     * is checked before the first next.
     */
    public void listFilePropertiessInDirectory(DataLakeFileSystemClient fileSystemClient, String directory, List<FileProperties> fileListing) {
        ListPathsOptions options = new ListPathsOptions();
        options.setPath(directory);
        PagedIterable<PathItem> pagedIterable = fileSystemClient.listPaths(options, null);
        Iterator<PathItem> iterator = pagedIterable.iterator();
        PathItem pathItem = iterator.hasNext() ? iterator.next() : null;
        while (pathItem != null) {
            fileListing.add(new FileProperties(
                            pathItem.getName(),
                            directory,
                            new Date(pathItem.getLastModified().toInstant().toEpochMilli()),
                            pathItem.getContentLength(),
                    ZonedDateTime.now(ZoneId.systemDefault()).toEpochSecond())
            );

            if (iterator.hasNext()) {
                pathItem = iterator.next();
            } else {
                break;
            }
        }
    }

    /**
     * Converts PathItems to FileProperties in order. The directory is the part of the full path
     * before its last slash: in/daily/a.csv gives in/daily. A name with no slash makes substring
     * throw, so that item is skipped after its stack trace is printed, and the rest still convert.
     */
    public List<FileProperties> convertToFileProperties(List<PathItem> fileListing) {
        List<FileProperties> filePropertiesList = Lists.newArrayList();
        String fullFilename = "";
        String directory = "";
        for (PathItem pathItem : fileListing) {
            try {
                fullFilename = pathItem.getName();
                directory = fullFilename.substring(0, fullFilename.lastIndexOf("/"));
                filePropertiesList.add(new FileProperties(
                                pathItem.getName(),
                                directory,
                                new Date(pathItem.getLastModified().toInstant().toEpochMilli()),
                                pathItem.getContentLength(),
                        ZonedDateTime.now(ZoneId.systemDefault()).toEpochSecond())
                );
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return filePropertiesList;
    }

    /**
     * The five core keys listed as specific to inbound items; the outbound list holds the same
     * five in the same order.
     */
    @Override
    public ArrayList getInboundSpecificKeys() {
        ArrayList retVal = new ArrayList();
        retVal.add("STATUS_CODE");
        retVal.add("FILENAME");
        retVal.add("FILE_LOCATION");
        retVal.add("DATA_SIZE");
        retVal.add("FILE_DATE");
        return retVal;
    }

    @Override
    public ArrayList getOutboundSpecificKeys() {
        ArrayList retVal = new ArrayList();
        retVal.add("STATUS_CODE");
        retVal.add("FILENAME");
        retVal.add("FILE_LOCATION");
        retVal.add("DATA_SIZE");
        retVal.add("FILE_DATE");
        return retVal;
    }


    /**
     * Reads and writes act on the service at once, so there is nothing to commit; commit, rollback
     * and finalizeAction all report false.
     */
    public boolean commit() {
        return false;
    }

    public boolean rollback() {
        return false;
    }

    public boolean finalizeAction() {
        return false;
    }

    /**
     * Describes the inbound form in display order, one AdapterArg per control, each with a
     * localized label. The account key uses a PASSWORD control. The keys DELETE, ZIP_CB and
     * DECOMPRESSION_DIRECTORY_CB are the checkboxes setPDCProperty converts for direction IN.
     */
    public List<AdapterArg> getInboundArgumentNames() {
        List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AZURE_ACCOUNT_NAME"),
                "AZURE_ACCOUNT_NAME", new String[]{"AZURE_ACCOUNT_NAME"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_AZURE_ACCOUNT_KEY"),
                "AZURE_ACCOUNT_KEY", new String[]{"AZURE_ACCOUNT_KEY"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AZURE_FILESYSTEM"),
                "AZURE_FILESYSTEM", new String[]{"AZURE_FILESYSTEM"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AZURE_DIRECTORY"),
                "AZURE_DIRECTORY", new String[]{"AZURE_DIRECTORY"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AZURE_FILENAME"),
                "AZURE_FILENAME", new String[]{"AZURE_FILENAME"}, new String[]{""}, "", ""));
        // The checkbox value is FALSE under DELETE, the one value readDataFromAdapter treats as
        // keeping the file.
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_DO_NOT_DELETE"),
                "DELETE", new String[]{"DELETE"}, new String[]{"FALSE"}, "", ""));
        // Offers the localized ZIP and RAR values and carries an onclick script attribute.
        // setPDCProperty sets ZIP from the arg_ZIP request parameter instead.
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"),
                "ZIP_CB", new String[]{"ZIP"}, new String[]{LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR")}, "", " onclick='enableDisableCompressionType();' "));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"),
                "DECOMPRESSION_DIRECTORY_CB", new String[]{"DECOMPRESSION_DIRECTORY"}, new String[]{"NOTNULL"}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"),
                "DECOMPRESSION_DIRECTORY", new String[]{"DECOMPRESSION_DIRECTORY"}, new String[]{""}, "", ""));
        return inboundArgumentNames;
    }

    /**
     * Describes the outbound form in display order. CREATE_FILESYS, CREATE_DIRS and APPEND_FILE
     * carry TRUE as their value, which writeDataToAdapter compares case-insensitively. Among the
     * outbound keys, setPDCProperty handles only APPEND_FILE and ZIP_CB.
     */
    public List<AdapterArg> getOutboundArgumentNames() {
        List<AdapterArg> outboundArgumentNames = new ArrayList<AdapterArg>();
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AZURE_ACCOUNT_NAME"),
                "AZURE_ACCOUNT_NAME", new String[]{"AZURE_ACCOUNT_NAME"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_AZURE_ACCOUNT_KEY"),
                "AZURE_ACCOUNT_KEY", new String[]{"AZURE_ACCOUNT_KEY"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AZURE_FILESYSTEM"),
                "AZURE_FILESYSTEM", new String[]{"AZURE_FILESYSTEM"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_CREATE_FILE_SYSTEM"),
                "CREATE_FILESYS", new String[]{"CREATE_FILESYS"}, new String[]{"TRUE"}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AZURE_DIRECTORY"),
                "AZURE_DIRECTORY", new String[]{"AZURE_DIRECTORY"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_CREATE_FILE_DIRECTORY"),
                "CREATE_DIRS", new String[]{"CREATE_DIRS"}, new String[]{"TRUE"}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AZURE_FILENAME"),
                "AZURE_FILENAME", new String[]{"AZURE_FILENAME"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_APPEND_FILE"),
                "APPEND_FILE", new String[]{"APPEND_FILE"}, new String[]{"TRUE"}, "", ""));
        outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS"),
                "ZIP_CB", new String[]{"ZIP"}, new String[]{LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR")}, "", " onclick='enableDisableCompressionType();' "));
        // A SELECT control under the key ZIP, offering the localized ZIP and RAR names as
        // compression types.
        outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_COMPRESSION_TYPE"),
                "ZIP", new String[]{LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR")}, new String[]{"ZIP"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_ZIP_FILE_NAME"),
                "FILE_NAME_WITHIN_ZIP", new String[]{"FILE_NAME_WITHIN_ZIP"}, new String[]{""}, "", ""));
        return outboundArgumentNames;
    }

    /**
     * Converts one submitted form field into adapter properties and returns the same map. A
     * checkbox counts as ticked when formValue is non-null. Direction IN handles DELETE, ZIP_CB
     * and DECOMPRESSION_DIRECTORY_CB; any other direction, null included, handles APPEND_FILE and
     * ZIP_CB. Other keys leave props untouched.
     */
    public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request) {
        if (direction != null && "IN".equals(direction)) {

            // The stored value is the inverse of the box: ticked gives DELETE FALSE, which keeps
            // the file on read, and unticked gives TRUE.
            if ("DELETE".equals(formKey)) {
                if (formValue != null) {
                    props.put("DELETE", "FALSE");
                } else {
                    props.put("DELETE", "TRUE");
                }
            } else if ("ZIP_CB".equals(formKey)) {
                // A ticked box takes the compression type from the arg_ZIP request parameter,
                // defaulting to ZIP. Unticking stores an empty ZIP, which the session-variable
                // methods treat as no compression, and removes the decompression directory.
                if (formValue != null) {
                    String zipType = request.getParameter("arg_ZIP");
                    props.put("ZIP", (zipType != null ? zipType : "ZIP"));
                } else {
                    props.put("ZIP", "");
                    props.remove("DECOMPRESSION_DIRECTORY");
                }
            } else if ("DECOMPRESSION_DIRECTORY_CB".equals(formKey)) {
                // Unticking removes the directory value; ticking changes nothing.
                if (formValue == null) {
                    props.remove("DECOMPRESSION_DIRECTORY");
                }
            }
        } else {
            // APPEND_FILE is always written as TRUE or FALSE, so unticking switches
            // writeDataToAdapter back to overwriting.
            if ("APPEND_FILE".equals(formKey)) {
                if (formValue != null) {
                    props.put("APPEND_FILE", "TRUE");
                } else {
                    props.put("APPEND_FILE", "FALSE");
                }
            } else if ("ZIP_CB".equals(formKey)) {
                if (formValue != null) {
                    String zipType = request.getParameter("arg_ZIP");
                    props.put("ZIP", (zipType != null ? zipType : "ZIP"));
                } else {
                    // Unticking clears ZIP and removes FILE_NAME_WITHIN_ZIP.
                    props.put("ZIP", "");
                    props.remove("FILE_NAME_WITHIN_ZIP");
                }
            }
        }

        return props;
    }
    /**
     * Builds a key from five merged attributes joined by |: account name, account key, file
     * system, directory and file name. The adapter's own attributes are used when present, and the
     * passed GetData map only when they are empty. A missing value appends the text null. If
     * anything throws, a warning is logged and whatever was appended so far is used.
     */
    public String getUniqueSvcKey(HashMap getDataAdapterAttributeMap) {

        StringBuffer retVal = new StringBuffer();
        try {
            HashMap adapterAttributeMap = this.getAdapterAttributeMap();
            if (adapterAttributeMap == null) {
                adapterAttributeMap = new HashMap();
            }
            if (adapterAttributeMap.isEmpty()) {
                if (getDataAdapterAttributeMap != null && !getDataAdapterAttributeMap.isEmpty()) {
                    adapterAttributeMap = getDataAdapterAttributeMap;
                }
            }
            // Example: account acct, key k, file system data, directory in and file a.csv give
            // acct|k|data|in|a.csv.
            HashMap mergedMap = AdapterFactory.getMergedMap(adapterAttributeMap);

            retVal.append((String) mergedMap.get("AZURE_ACCOUNT_NAME"));
            retVal.append("|");
            retVal.append((String) mergedMap.get("AZURE_ACCOUNT_KEY"));
            retVal.append("|");
            retVal.append((String) mergedMap.get("AZURE_FILESYSTEM"));
            retVal.append("|");
            retVal.append((String) mergedMap.get("AZURE_DIRECTORY"));
            retVal.append("|");
            retVal.append((String) mergedMap.get("AZURE_FILENAME"));
        } catch (Throwable th) {
            Log.warn(getWfKey(), this.getClass(), " getUniqueSvcKey() - error creating uniqueSvcKey:\n", th);
        }
        // Lowercasing makes configurations that differ only in letter case produce the same key.
        return retVal.toString().toLowerCase();
    }
    /**
     * Glob filter that readDataFromAdapter uses for both the file name and the directory. The glob
     * is converted once, by FileUtil.getRegexFromGlob, and a null or blank glob is treated as a
     * single star. As an inner class, each instance is tied to an adapter instance.
     */
    public class WildcardFileFilter implements FilenameFilter {
        String regex = null;

        public WildcardFileFilter(String glob) {
            if (glob == null || glob.trim().length() == 0) {
                glob = "*";
            }
            this.regex = FileUtil.getRegexFromGlob(glob);
        }

        /**
         * dir is ignored, and readDataFromAdapter sometimes passes null for it. The name must
         * match the whole expression, because String.matches anchors at both ends.
         */
        public boolean accept(File dir, String name) {
            return name.matches(this.regex);
        }
    }
}
