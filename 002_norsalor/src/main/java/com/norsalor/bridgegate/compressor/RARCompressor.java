/*
 * Drives an external RAR command-line program to build archives from workflow source files, to
 * unpack archives, and to copy one archive's contents into another. The constructor resolves the
 * executable path once. The addFiles variants write a list of paths to a temporary list file and
 * hand it to doAdd, which runs the "a" command. extract runs the "x" command on a temporary copy
 * of the archive and copies the result to the requested folder. appendFromArchive chains the two:
 * it extracts into a scratch folder, optionally renames the last entry, then adds the whole
 * folder. Every scratch file and folder is created under the controller's root "temp" directory
 * through getTempDir.
 */
package com.norsalor.bridgegate.compressor;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.DirectoryScanner;

/**
 * Cloning goes through Object.clone, so a clone carries the same resolved executable path,
 * relative-path flag and platform flag without rereading the controller configuration.
 */
public class RARCompressor implements Cloneable, ICompressor {
    
	/**
	 * Full path handed to ProcessBuilder as the program to run. It is built in the constructor
	 * from the "RAR" entry of the compression map and uses backslashes on Windows.
	 */
	private String rarExecutable;
        /**
         * Set once from the os.name property. It selects the path separator used when building
         * arguments and the line ending written to list files.
         */
        private boolean isWindows = false;
        public static String DEFAULT_RAR_EXE = "/bridgegate/utils/rar.exe";
        /**
         * Raw SOFTWARE_PATH_RELATIVE setting, kept so doAdd can add an extra parent-directory
         * prefix to a relative executable path when rar runs one folder deeper.
         */
        private String pathRelative;

	/**
	 * When SOFTWARE_PATH_RELATIVE is "TRUE" in any case, the configured path is joined to the root
	 * dir. For example, root "/opt/bg" and RAR_SOFTWARE_PATH "utils/rar" give "/opt/bg/utils/rar";
	 * otherwise the configured value is used as given.
	 */
	public RARCompressor() {
            Map<String,Map<String,String>> compressorList = BridgeGateController.getInstance().getCompressionMap();
            if(compressorList != null) {
                Map<String,String> rarProps = compressorList.get("RAR");
                if(rarProps != null) {
                    pathRelative = rarProps.get("SOFTWARE_PATH_RELATIVE");
                    if("TRUE".equalsIgnoreCase(pathRelative)) {
                        rarExecutable = BridgeGateController.getRootDir() + "/" + rarProps.get("RAR_SOFTWARE_PATH");
                    } else {
                        rarExecutable = rarProps.get("RAR_SOFTWARE_PATH");
                    }
                }
            }
            // The match ignores case and looks for the substring, so a value such as "Windows 10"
            // sets the flag.
            isWindows = System.getProperties().getProperty("os.name").toUpperCase().contains("WINDOWS");
            // The conversion runs after the root dir is joined, so the "/" inserted by that join
            // also becomes a backslash.
            if(isWindows) rarExecutable = rarExecutable.replace('/','\\');
	}

    /**
     * A null password makes every rar command below pass an empty argument in place of the -hp
     * switch.
     */
    public boolean appendFromArchive(String destArchiveName, File sourceArchive, WFSession wfSession, IWorkflowItem wfItem, String archiveEntryName) throws Exception {
        return appendFromArchive(destArchiveName, sourceArchive, wfSession, wfItem, archiveEntryName, null);
    }
    
    public boolean appendFromArchive(String destArchiveName, File sourceArchive, WFSession wfSession, IWorkflowItem wfItem, String archiveEntryName, String password) throws Exception {
    	/*
    	 * The source archive is extracted into a temp directory, the last entry is
    	 * optionally renamed, and the temp directory is then added to the destination archive
    	 */
    	boolean retVal = false;
    	try {
	    	File rootBgTempDir = getTempDir(null);
	    	// The temp file is created and then deleted only to reserve a unique name such as
	    	// "rar123ext". getTempDir then recreates that name as a directory under the root temp
	    	// folder.
	    	File tempExtractDir = File.createTempFile("rar", "ext", rootBgTempDir);
	    	String tempExtractDirName = tempExtractDir.getName();
	    	tempExtractDir.delete();
	    	
	    	File extractBgTempDir = getTempDir(tempExtractDirName);
	    	String extractBgTempDirName = extractBgTempDir.getPath();
	    	// Separators are made uniform for the platform, so both the folder passed to rar and
	    	// the paths built below by string concatenation use one style.
	    	if(this.isWindows) {
	    		extractBgTempDirName = extractBgTempDirName.replace('/', '\\');
	    	} else {
	    		extractBgTempDirName = extractBgTempDirName.replace('\\', '/');
	    	}

	    	// The source is copied to a uniquely named temp file with a .rar extension, so
	    	// extraction never touches the caller's archive file.
	    	File tempArchive = File.createTempFile("rarex", ".rar", rootBgTempDir);
	    	String tempArchiveName = tempArchive.getPath();
	    	tempArchive.delete();
	    	FileUtil.copyFile(sourceArchive.getPath(), tempArchiveName);
	    	// Each returned entry is a path relative to extract's own scratch folder and keeps its
	    	// leading separator. The files themselves end up copied into extractBgTempDirName.
	    	String[] tmpFiles = extract(tempArchiveName, extractBgTempDirName, wfSession, wfItem, null, password);
        	// An empty listing returns false at once. A null listing, which extract returns when
        	// rar exits non-zero, raises an exception that the catch below logs, so the method
        	// again yields false.
        	if(tmpFiles.length < 1) return false;

        	if(archiveEntryName!=null && archiveEntryName.length() > 0) {
	        	StringBuilder path = new StringBuilder();
	        	StringBuilder file = new StringBuilder();
	        	// Every entry but the last is appended to path with a trailing "/", and the last
	        	// entry becomes file. For example, {"\\one", "\\two.csv"} gives path "one/" and
	        	// file "two.csv".
	        	for(int i=0;i<tmpFiles.length;i++) {
	        		String tmpFile = tmpFiles[i];
	        		if(tmpFile.startsWith("\\") || tmpFile.startsWith("/")) tmpFile = tmpFile.substring(1);
	        		if(i < (tmpFiles.length - 1)) {
	        			path.append(tmpFile).append("/");
	        		} else {
	        			file.append(tmpFile);
	        		}
	        	}
	        	// Rename the last extracted entry to the requested entry name
	        	if(archiveEntryName!=null && archiveEntryName.length() > 0 && !file.toString().equals(archiveEntryName)) {
	        		createRenamedFile(extractBgTempDirName + "/" + path.toString(), archiveEntryName, new File(extractBgTempDirName + "/" + path.toString() + "/" + file.toString()));
	        		new File(extractBgTempDirName + "/" + path.toString() + "/" + file.toString()).delete();
	        	}
        	}
        	// NOW, you just have to add the files.	
        	File destArchive = new File(destArchiveName);
        	// A directory is passed in place of a list file, so doAdd takes its recursive branch
        	// and runs rar from inside this scratch folder. The cast requires wfItem to be a
        	// SendData; any other type ends in the catch and false.
        	retVal = doAdd(((SendData)wfItem).isSourceFilePreservePaths(), destArchive.getPath(), new File(extractBgTempDirName), wfItem, password);
 
        	// Cleanup of the scratch tree and the temp archive copy happens only when every
        	// earlier step succeeded; an exception skips straight to the catch.
        	deleteDirs(new File(extractBgTempDirName));
        	new File(tempArchiveName).delete();
    	} catch(Exception e) {
    		Log.error(this.getClass(), e.getMessage(), e);
    	}
		return retVal;    	
    }

	@Deprecated
	public boolean addFile(String archiveName, String archiveEntryName, File inputFile, WFSession wfSession) throws Exception  {
		boolean retVal = false;
                try {
                    String tempDir = BridgeGateController.getInstance().getDataArchiveRootDir() + "/" + wfSession.getAccount().getAccountName() + "/" + wfSession.getWorkflow().getWorkflowGroupName() +"/" + FileUtil.getArchiveDateString(wfSession.getOriginalTransDate());
                    String[] tmpFiles = extract(inputFile.toString(), tempDir, wfSession, null, null);
                    if(tmpFiles.length < 1) return false;

                    // The first listed entry is resolved against the input archive's parent
                    // folder, not against tempDir where extract copied the files.
                    File tmpFile = new File(inputFile.getParent() + "/" + tmpFiles[0]);  //The 1st tmp file
                    File renamedFile = createRenamedFile(tempDir, archiveEntryName, tmpFile);
                    tmpFile.delete();

                    File bgTempDir = getTempDir(null);
                    //Create the file list
                    File fileList = File.createTempFile("file", ".lst", bgTempDir);
                    // The list file holds one line with the platform's line ending, which rar
                    // reads through the "@" list syntax in doAdd.
                    try (FileOutputStream out = new FileOutputStream(fileList)) {
                        if(!isWindows) {
                            String outString = renamedFile +"\n";
                            out.write(outString.getBytes());
                        } else {
                            String outString = renamedFile +"\r\n";
                            out.write(outString.getBytes());
                        }
                    }

                    // NOW, you just have to add the files.
                    retVal = doAdd(false, archiveName, fileList, null);

                    renamedFile.delete();
                    fileList.delete();
                } catch(Exception e) {
                    Log.error(this.getClass(), e.getMessage(), e);
                }
                return retVal;
	}

    public DataStream addFiles(String archiveName, HashMap<String, String> fileList, WFSession wfSession, IWorkflowItem wfItem) throws Exception {
        return addFiles(archiveName, fileList, wfSession, wfItem, null);
    }
    
    /**
     * Paths are not preserved in this overload, so entries are stored by file name only.
     */
    public DataStream addFiles(String archiveName, HashMap<String, String> fileList, WFSession wfSession, IWorkflowItem wfItem, String password) throws Exception {
        return addFiles( archiveName, fileList, wfSession, wfItem, password, false);
    }
    
    /**
     * add files (temp files for example) to the compressor
     * 
     * Compressor will maintain and rename based on input
     * @param fileList
     * @param preservePaths
     * @param password
     * @param archiveName
     * @param wfSession
     * @param wfItem
     * @return 
     */
    public DataStream addFiles(String archiveName, HashMap<String, String> fileList, WFSession wfSession, IWorkflowItem wfItem, String password, boolean preservePaths) throws Exception {
		boolean retVal = false;
                try {

                        // Folder used for renamed copies when an in-place rename fails: data
                        // archive root, then account name, workflow group and archive date string.
                        String tempDir = BridgeGateController.getInstance().getDataArchiveRootDir() + "/" + wfSession.getAccount().getAccountName() + "/" + wfSession.getWorkflow().getWorkflowGroupName() +"/" + FileUtil.getArchiveDateString(wfSession.getOriginalTransDate());

                        File bgTempDir = getTempDir(null);

                        //Create the file list
                        File listOfFiles = File.createTempFile("file", ".lst", bgTempDir);
                        // renamedFiles always receives an original and its renamed file together,
                        // in that order, so the finally block can read them back two at a time.
                        // fileCopies holds only temporary copies, which are deleted.
                        List<File> renamedFiles = new LinkedList();
                        List<File> fileCopies = new LinkedList();
                        try {

                            //put file list to disk and create renamed files if needed
                            StringBuilder fileListing = new StringBuilder();
                            // Each key is a source path and each value the wanted entry name. A
                            // null or empty name, or a path already ending with that name, leaves
                            // the file as is. For example, "/in/data.txt" mapped to "report.txt"
                            // becomes "/in/report.txt".
                            for (Object key : fileList.keySet()) {
                                    File inputFile = new File(key.toString());
                                    String newFileName = fileList.get(key).toString();
                                    boolean renamed = false;
                                    File renamedFile = null;
                                    if(newFileName != null && newFileName.length() > 0 && !inputFile.getPath().endsWith(newFileName)) {
                                        //Attempt to rename file (so don't have to read data)
                                        renamedFile = new File(inputFile.getParentFile(), newFileName);
                                        try {
                                            // A rename inside the same folder avoids reading the
                                            // data. A SecurityException is treated the same as a
                                            // false result and falls through to copying.
                                            renamed = inputFile.renameTo(renamedFile);
                                        } catch (SecurityException securityException) {
                                        }
                                        if (renamed) {
                                            renamedFiles.add(inputFile);
                                            renamedFiles.add(renamedFile);
                                        } else {
                                            //Rename failed, copy data to new file with different name
                                            renamedFile = createRenamedFile(tempDir, newFileName, inputFile);
                                            fileCopies.add(renamedFile);
                                            renamed = true;
                                        }
                                    }
                                    String fileToCompress = renamed ? renamedFile.getAbsolutePath() : inputFile.getAbsolutePath();
                                    fileListing.append(fileToCompress);
                                    // The line.separator system property decides the line ending;
                                    // the platform-based default applies only when that property
                                    // is absent.
                                    fileListing.append(System.getProperty("line.separator", isWindows ? "\r\n" : "\n"));
                            }

                            FileWriter fileListWriter = new FileWriter(listOfFiles);
                            fileListWriter.write(fileListing.toString());
                            fileListWriter.close();

                            boolean doTempArchive = false;
                            String tempArchiveName;
                            // Archive names whose last three characters are "DAT", in any case,
                            // are first built as a temporary .rar file. That file is copied to the
                            // real name only after a successful add. For example, "out.dat" is
                            // built as "rararc123.rar" and then copied.
                            if(archiveName.substring(archiveName.length() - 3).equalsIgnoreCase("DAT")) {
                                    File tempArchive = File.createTempFile("rararc", ".rar", bgTempDir);
                                    tempArchiveName = tempArchive.getPath();
                                    tempArchive.delete();
                                    doTempArchive = true;
                            } else {
                                    tempArchiveName = archiveName;
                            }

                            // NOW, you just have to add the files.
                            retVal = doAdd(preservePaths, tempArchiveName, listOfFiles, wfItem, password);

                            listOfFiles.delete();

                            if(doTempArchive && retVal) {
                                    FileUtil.copyFile(tempArchiveName, archiveName);
                                    new File(tempArchiveName).delete();
                            }
                         } finally {
                            //rename any renamed files back to their original names
                            Iterator<File> renamedIter = renamedFiles.iterator();
                            while (renamedIter.hasNext()) {
                                File originalFile = renamedIter.next();
                                File renamedFile = renamedIter.next();
                                renamedFile.renameTo(originalFile);
                            }
                            //delete any temp copies
                            fileCopies.forEach(File::delete);
                        }
                } catch(Exception e) {
                    Log.error(this.getClass(), e.getMessage(), e);
                }
                // Failures, including exceptions logged by the catch above, give null instead of a
                // stream over the archive.
                if(retVal == false) return null;
                return new DataStream(new File(archiveName));
    }

    /**
     * add files to the compressor based on file mask in wfItem
     *
     * Compressor will maintain and rename based on input
     *
     * @param wfItem
     * @param archiveName
     * @param wfSession
     * @return
     */
    public DataStream addFiles(String archiveName, WFSession wfSession, IWorkflowItem wfItem) throws Exception {
        return addFiles(archiveName, wfSession, wfItem, null);
    }
    /**
     * add files to the compressor based on file mask in wfItem
     *
     * Compressor will maintain and rename based on input
     *
     * @param wfItem
     * @param archiveName
     * @param wfSession
     * @param password
     * @return
     */
    public DataStream addFiles(String archiveName, WFSession wfSession, IWorkflowItem wfItem, String password) throws Exception {
	// Resolves the item's source folder, expands session variables, matches the file masks, and
	// either delegates one renamed file to the map-based overload or adds all matches through a
	// list file. On success it deletes the sources unless told to keep them and records the
	// compressed count. Any exception is rethrown as a BridgeGateException carrying only the
	// message.
	boolean retVal;
        File testFile;
        try {
            String sourcePath = ((SendData)wfItem).getSourceFileDirectory();
            if(sourcePath == null || sourcePath.length() == 0) {
                wfItem.appendStatusMessage(LocalizedText.getLocalizedString("ERR_SOURCE_DIR_NOT_SPECIFIED"));
                throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_SOURCE_DIR_NOT_SPECIFIED"));
            }
            ((SendData)wfItem).getOutboundTemplate().getAdapter(wfSession, wfItem.getId()).setSession(wfSession);
            sourcePath = ((SendData)wfItem).getOutboundTemplate().getAdapter(wfSession, wfItem.getId()).expandWithSessionVars(wfItem.getId(), sourcePath, "FILE_LOCATION");
            if(sourcePath == null || sourcePath.length() == 0) {
                wfItem.appendStatusMessage(LocalizedText.getLocalizedString("ERR_SOURCE_DIR_VAR_EMPTY"));
                throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_SOURCE_DIR_VAR_EMPTY"));
            }
            testFile = new File(sourcePath);
            // A missing source folder is not treated as an error: the item is marked complete with
            // success-no-data and null is returned.
            if(!testFile.exists()) {
                wfItem.appendStatusMessage(LocalizedText.encodeKey("WARN_NO_MATCHING_DIRECTORY"));
                wfItem.setComplete(true);
                wfItem.setStatus(IWorkflowStatus.STATUS_SUCCESS_NO_DATA);
                return null;
            }
            testFile = new File(sourcePath);
            // The canonical absolute path gives a uniform base that the scanner and every file
            // path built below share.
            sourcePath = testFile.getCanonicalFile().getAbsolutePath();
            //Put source in uniform format
            String archiveEntryName = null;
            try {
                if(wfItem instanceof SendData) {
                    // The entry name comes from the adapter attribute FILE_NAME_WITHIN_ZIP after
                    // session variable expansion. Any failure is logged and leaves
                    // archiveEntryName null, so no rename happens.
                    String archiveEntryNameVar = ((SendData)wfItem).getOutboundTemplate().getAdapter(wfSession, ((SendData)wfItem).getId()).expandWithSessionVars(((SendData)wfItem).getOutboundId(), (String)((SendData)wfItem).getOutboundTemplate().getAdapter(wfSession, ((SendData)wfItem).getId()).getAdapterAttributeMap().get("FILE_NAME_WITHIN_ZIP"), "FILENAME");
                    if(archiveEntryNameVar != null && !archiveEntryNameVar.isEmpty()) {
                          archiveEntryName = archiveEntryNameVar;
                    }
                }
            } catch(Exception ex) {
                Log.error(this.getClass(), ex.getMessage(), ex);
            }
            String[] sourceMasks;
            String sourceMaskString =  ((SendData)wfItem).getSourceFileMask(); //Could have multiple source masks in wfItem
            if(sourceMaskString != null && sourceMaskString.length() > 0) {
                    // Masks are separated by ":" and trimmed. For example, "*.csv : *.txt" gives
                    // {"*.csv", "*.txt"}. A blank single mask falls back to matching every file,
                    // the same as an absent mask.
                    sourceMasks = sourceMaskString.split(":");
                    for (int x=0; x < sourceMasks.length; x++)
                    {
                            sourceMasks[x] = sourceMasks[x].trim();  //Clean 'em up while we're here
                    }
                    if(sourceMasks.length == 1 && sourceMasks[0].length() == 0) sourceMasks = new String[] { "*", "*.*" };
            } else {
                    sourceMasks = new String[] { "*", "*.*" };  //If thy want it all we give it all
            }
            File bgTempDir = getTempDir(null);
            // The Ant scanner matches the masks against paths relative to sourcePath and returns
            // those relative paths, which is why each one is joined back onto sourcePath below.
            DirectoryScanner defScan = new DirectoryScanner();
            defScan.setIncludes(sourceMasks);
            defScan.setBasedir(sourcePath);
            defScan.scan();
            String[] defFiles = defScan.getIncludedFiles();
            // No matching files also counts as success with no data. The item still gets a
            // zero-count message and the NUM_OF_COMPRESSED_FILES variable set to "0".
            if(defFiles.length == 0) {
                    wfItem.appendStatusMessage(LocalizedText.encodeKey("WARN_NO_FILES_FOUND_MATCHING_MASK"));
                    wfItem.setComplete(true);
                    wfItem.setStatus(IWorkflowStatus.STATUS_SUCCESS_NO_DATA);
                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_COMPRESSED_FILES"));
                    dt.setNextPlaceHolder("0");
                    dt.setNextPlaceHolder("RAR");
                    wfItem.appendStatusMessage(dt.getText());
                    wfSession.addWfItemVar(wfItem.getId(), "NUM_OF_COMPRESSED_FILES", "0");
                    return null;  //Can't ZIP up what don't exist
            }
            // A single file with a requested entry name is compressed under that name
            if(archiveEntryName != null && defFiles.length == 1) {
                HashMap<String, String> filesToZip = new HashMap();
                File inputFile = new File(sourcePath + "/" + defFiles[0]);
                String zipFilePath = FileUtil.makePathConsistant(inputFile.getAbsolutePath());
                wfSession.addWfItemVar(((SendData)wfItem).getId(), "FILE_NAME_WITHIN_ZIP", archiveEntryName);
                filesToZip.put(zipFilePath,archiveEntryName); 
                wfItem.appendStatusMessage(LocalizedText.encodeKey("FRG_COMPRESS_OUT_DATA"));
                return addFiles(archiveName, filesToZip, wfSession, wfItem, password, ((SendData)wfItem).isSourceFilePreservePaths());
            } else {
                //Create the file list
                File listOfFiles = File.createTempFile("file", ".lst", bgTempDir);
                try (FileOutputStream out = new FileOutputStream(listOfFiles)) {
                    for(int x=0; x < defFiles.length; x++) {
                        File inputFile = new File(sourcePath + "/" + defFiles[x]);
                        if(!isWindows) {
                            String outString = inputFile.getPath().replace('\\', '/') +"\n";
                            out.write(outString.getBytes());
                        } else {
                            String outString = inputFile.getPath().replace('/', '\\') +"\r\n";
                            out.write(outString.getBytes());
                        }
                    }
                }
                boolean doTempArchive = false;
                String tempArchiveName;
                if(archiveName.substring(archiveName.length() - 3).equalsIgnoreCase("DAT")) {
                    File tempArchive = File.createTempFile("rararc", ".rar", bgTempDir);
                    tempArchiveName = tempArchive.getPath();
                    tempArchive.delete();
                    doTempArchive = true;
                } else {
                    tempArchiveName = archiveName;
                }

                // NOW, you just have to add the files.
                retVal = doAdd(((SendData)wfItem).isSourceFilePreservePaths(), tempArchiveName, listOfFiles, wfItem, password);

                // For DAT-named archives, the temp .rar is copied to the target name and removed
                // only when the add succeeded.
                if(doTempArchive && retVal) {
                    FileUtil.copyFile(tempArchiveName, archiveName);
                    new File(tempArchiveName).delete();
                }
                //Delete source files unless marked to keep
                if(retVal && !((SendData)wfItem).isSourceFileDoNotDelete()) {
                    for(int x=0; x < defFiles.length; x++) {
                            new File(sourcePath + "/" + defFiles[x]).delete();
                    }
                }
                listOfFiles.delete();
                //Log files compressed
                if(retVal) {
                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_COMPRESSED_FILES"));
                    dt.setNextPlaceHolder(String.valueOf(defFiles.length));
                    dt.setNextPlaceHolder("RAR");
                    wfItem.appendStatusMessage(dt.getText());
                    wfSession.addWfItemVar(wfItem.getId(), "NUM_OF_COMPRESSED_FILES", "" + defFiles.length);
                    if(wfSession.isTracingEnabled) {
                        // With tracing on, at most ten file names are listed, followed by "..."
                        // when there are more. Twelve matches, for example, give a header, ten
                        // names and "...".
                        int maxListCount = defFiles.length > 10 ? 10 : defFiles.length;
                        for(int x=0; x < maxListCount; x++) {
                            if(x == 0) wfItem.appendStatusMessage(LocalizedText.getLocalizedString("MSG_COMPRESSED_FILES_LIST"));
                            wfItem.appendStatusMessage("&nbsp;&nbsp;" + defFiles[x]);
                        }
                        if(defFiles.length > 10) wfItem.appendStatusMessage("...");
                    }
                }
            }
         } catch (Exception e) {
                // Only the message text is carried over; the original exception and its stack
                // trace are not attached.
                throw new BridgeGateException(e.getMessage());
	 }
        if(retVal == false) return null;
        return new DataStream(new File(archiveName));
    }
	
    public String[] extract(String archiveName, String systemExtractionPath, WFSession wfSession, IWorkflowItem wfItem,
        IAdapter iadapter) throws Exception {
        // A null password makes extract pass an empty argument in place of the -hp switch.
        return extract(archiveName, systemExtractionPath, wfSession, wfItem, iadapter, null);
    }
    
    /**
     * Returns entry paths relative to the scratch folder, each keeping a leading separator. The
     * result is null when rar exits non-zero and an empty array when an IOException or
     * InterruptedException is caught before rar's exit is checked. Other exceptions propagate to
     * the caller.
     */
    public String[] extract(String archiveName, String systemExtractionPath, WFSession wfSession, IWorkflowItem wfItem, IAdapter iadapter, String password) throws Exception {
        File tempExtractDir = null;
        File tempArchive = null;
        String[] fileListing = new String[0];
        try {
            // The archive is extracted into a temp directory whose contents
            // are then copied into the systemExtractionPath.
            
            File rootBgTempDir = getTempDir(null);
            // The same create-then-delete trick as in appendFromArchive reserves a unique folder
            // name under the root temp directory.
            tempExtractDir = File.createTempFile("rar", "ext", rootBgTempDir);
            String tempExtractDirName = tempExtractDir.getName();
            tempExtractDir.delete();
            File extractBgTempDir = getTempDir(tempExtractDirName);              
            String extractBgTempDirName = extractBgTempDir.getPath();
     
            if(this.isWindows) {
                extractBgTempDirName = extractBgTempDirName.replace('/', '\\');
            } else {
                extractBgTempDirName = extractBgTempDirName.replace('\\', '/');
            }
            //Work on a temporary copy of the archive
            tempArchive = File.createTempFile("rarex", ".rar", rootBgTempDir);
            String tempArchiveName = tempArchive.getPath();
            tempArchive.delete();
            FileUtil.copyFile(archiveName, tempArchiveName);
	    // "x" extracts with stored folders and "-o+" overwrites existing files. Without a
	    // password, an empty string still occupies that argument slot. rar runs with root/utils as
	    // its working directory.
	    ProcessBuilder pb = new ProcessBuilder(rarExecutable, "x", password != null && !password.isEmpty() ? "-hp" + password : "", "-o+", tempArchiveName, extractBgTempDirName);
	    pb.directory(new File(BridgeGateController.getRootDir() + "/utils"));	    
            Process proc = pb.start();
            // Stdout is read to the end before stderr is read. Its text is discarded when the
            // buffer is replaced for stderr.
            Reader stdOutRdr = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            int ch;
            StringBuffer logBuffer = new StringBuffer();
            while ((ch = stdOutRdr.read()) != -1) {
                logBuffer.append((char) ch);
            }
            stdOutRdr.close();
            Reader stdErrRdr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            logBuffer = new StringBuffer();
            while((ch = stdErrRdr.read()) != -1) {
                logBuffer.append((char) ch);             
            }
            stdErrRdr.close();

            String stdErr = logBuffer.toString();
            int procRetVal = proc.waitFor();
            //Report any error output; the result depends only on the exit code
            if(stdErr.length() > 0) {
                reportError(wfItem, stdErr);
            }
            fileListing = null;
            if(procRetVal == 0) {
                try {             
                    // The scratch folder path is rebuilt from the root temp folder and the
                    // reserved name, matching the folder getTempDir created.
                    tempExtractDir = new File(rootBgTempDir + File.separator + tempExtractDirName);

                    // The listing is taken from the scratch folder before copying, so the prefix
                    // stripped below is the scratch path. For example,
                    // ".../temp/rar123ext/sub/a.txt" becomes "/sub/a.txt".
                    ArrayList extractedFileListArray = FileUtil.getFileListing(tempExtractDir,true);
                    File extractionPath = new File(systemExtractionPath);
                    if(!extractionPath.exists()) extractionPath.mkdirs();
                    FileUtil.copyDirectory(tempExtractDir, new File(systemExtractionPath));
                    fileListing = new String[extractedFileListArray.size()];
                    for(int x=0; x < extractedFileListArray.size(); x++) {
                        File theFile = (File)extractedFileListArray.get(x);
                        if(theFile.getPath().startsWith(tempExtractDir.getPath())) {
                            fileListing[x] = theFile.getPath().substring(tempExtractDir.getPath().length());
                        } else {
                            fileListing[x] = theFile.getName();
                        }
                        // These session variables are set only when exactly one file was
                        // extracted: its name, last-modified date and size in bytes.
                        if(extractedFileListArray.size() == 1) { //Session vars are only set for a single extracted file
                            wfSession.addWfItemVar(wfItem.getId(), "DECOMPRESSED_FILE_NAME", theFile.getName());
                            wfSession.addWfItemVar(wfItem.getId(), "DECOMPRESSED_FILE_DATE", new Date(theFile.lastModified()));
                            wfSession.addWfItemVar(wfItem.getId(), "DECOMPRESSED_FILE_SIZE", Files.size(theFile.toPath()));
                        }
                    }
                } finally {
                    // Once rar has exited with zero, the scratch folder is removed even if copying
                    // fails. The temp archive is deleted, or marked for deletion at JVM exit when
                    // an immediate delete fails.
                    FileUtil.deleteDirectory((tempExtractDir));
                    tempArchive = new File(tempArchiveName);
                    if(!tempArchive.delete()) {
                        tempArchive.deleteOnExit();
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // These two exception types are recorded on the item and logged; fileListing keeps
            // whatever value it had when the exception was thrown.
            wfItem.appendErrorMessage(LocalizedText.getLocalizedString("ERR_DECOMP") + e.getMessage());
            Log.error(this.getClass(), e.getMessage(), e);
        }
        return fileListing;

	}
	
        @Override
        public Object clone(){
            RARCompressor compressor = null;
            try {
		compressor = (RARCompressor) super.clone();
            } catch(CloneNotSupportedException cnse) {
		Log.debug(this.getClass(), LocalizedText.getLocalizedString("ERR_CLON_COMP") + cnse.getMessage());
                cnse.printStackTrace();
            } 
            return compressor;
        }
		
	/**
	 * Starts the command with the current directory as its working directory.
	 */
	private Process run(List<String> command) throws IOException {
		return run(command, new File( "." ));
	}

	/**
	 * The caller owns the returned process: it must drain its streams and wait for it to exit.
	 */
	private Process run(List<String> command, File directory) throws IOException {
		ProcessBuilder pb = new ProcessBuilder();
		pb.command(command);
		pb.directory(directory);

		return pb.start();
	}
        
        /**
         * The message is wrapped in a RuntimeException so the debug log carries a stack trace. The
         * item error gets the localized ERR_RAR prefix.
         */
        private void reportError(IWorkflowItem wfItem, String message) {
            Log.debug(this.getClass(), new RuntimeException(message));
            wfItem.appendErrorMessage(LocalizedText.getLocalizedString("ERR_RAR") + message);
        }
        
        private boolean doAdd(boolean preservePaths, String archiveName, File fileList, IWorkflowItem wfItem) throws Exception {
            // Adds without a password.
            return doAdd(preservePaths, archiveName, fileList, wfItem, null);
        }
        
        /**
         * A regular file is treated as a rar list file; a directory is added recursively from
         * inside itself. Unlike extract, success requires both a zero exit code and empty stderr.
         */
        private boolean doAdd(boolean preservePaths, String archiveName, File fileList, IWorkflowItem wfItem, String password) throws Exception {
            Process proc;
            String stdErr = "";
            int procRetVal = 0;
            try {
               	if(this.isWindows) {                 
                        archiveName = archiveName.replace('/', '\\');
                } else {
                        archiveName = archiveName.replace('\\', '/');
                }
                // "@list" makes rar read the names from the list file. "-ep" drops folder paths
                // and "-ep2" stores full paths. "-o+" is sent only when paths are not preserved.
                // Options left out are still passed as empty arguments.
                if(!fileList.isDirectory()) {
                    List<String> cmdArray = Lists.newArrayList(
                            rarExecutable,
                            "a",
                            password != null && !password.isEmpty() ? "-hp" + password : "",
                            preservePaths ? "-ep2" : "-ep",
                            preservePaths ? "" : "-o+",
                            archiveName,
                            "@" + fileList.getPath());
                    proc = run(cmdArray, new File(BridgeGateController.getRootDir() + "/utils"));
                } else {
                    // rar runs one folder below root/temp, so a relative executable path or
                    // archive name starting with ".." gets an extra parent prefix to reach the
                    // same location from there.
                    String rarExe = rarExecutable;                    
                    if("TRUE".equalsIgnoreCase(pathRelative) && rarExe.startsWith("..")) {
                        rarExe = "..\\\\" + rarExecutable;
                    }
                    List<String> cmdArray = Lists.newArrayList(
                            rarExe,
                            "a",
                            password != null && !password.isEmpty() ? "-hp" + password : "",
                            "-r",
                            preservePaths ? "-ep2" : "-ep",
                            archiveName.startsWith("..") ? "..\\\\" + archiveName : archiveName);
                    // Only the last folder name is kept, and the working directory becomes
                    // root/temp plus that name. For example, ".../temp/rar123ext" runs in
                    // root/temp/rar123ext, so the folder must sit directly under root/temp, as
                    // getTempDir creates it.
                    String trunFolder = fileList.toString();
                    if(trunFolder != null && trunFolder.length() > 0) {
                    	if(!isWindows) {
                    		String[] splitPaths = trunFolder.split("/");
                    		if(splitPaths.length > 0) {
                    			trunFolder = splitPaths[splitPaths.length - 1];
                    		}
                    	} else {
                    		String[] splitPaths = trunFolder.split("\\\\");
                    		if(splitPaths.length > 0) {
                    			trunFolder = splitPaths[splitPaths.length - 1];  //Get deepest folder to compress
                    		}
                    	}
                    }
                    proc = run(cmdArray, new File(BridgeGateController.getRootDir() + "/temp/" + trunFolder));
                }
                // Stdout is drained and discarded before stderr is read, the same as in extract.
                Reader stdOutRdr = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                int ch;
                StringBuffer logBuffer = new StringBuffer();
                while ((ch = stdOutRdr.read()) != -1) {
                    logBuffer.append((char) ch);
                }
                stdOutRdr.close();
                Reader stdErrRdr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
                logBuffer = new StringBuffer();
                while((ch = stdErrRdr.read()) != -1) {
                    logBuffer.append((char) ch);             
                }
                stdErrRdr.close();

                stdErr = logBuffer.toString();
                procRetVal = proc.waitFor();
                //Report any error output
                if(stdErr.length() > 0) {
                    reportError(wfItem, stdErr);
                }
            } catch (IOException | InterruptedException e) {
                Log.error(this.getClass(), e.getMessage(), e);
            }
            return procRetVal == 0 && stdErr.length() <= 0;
	}
        
        /**
         * Returns root/temp, or root/temp/extraPath when extraPath is non-empty, creating any
         * missing folders. For example, "rar123ext" gives root/temp/rar123ext.
         */
        private File getTempDir(String extraPath) {
            String bgTempDirName = BridgeGateController.getRootDir() + "/temp";
            if(extraPath != null && extraPath.length() > 0) {
                bgTempDirName += "/" + extraPath;
            }
            File bgTempDir = new File(bgTempDirName);
            if(!bgTempDir.exists()) {
                bgTempDir.mkdirs();
            }
            return bgTempDir;
        }
	
        /**
         * Copies inputFile byte for byte, in 1 KB reads, to tempDir plus archiveEntryName. An
         * existing file at that path is overwritten from its start. The tempDir folder must
         * already exist.
         */
        private File createRenamedFile(String tempDir, String archiveEntryName, File inputFile) throws Exception {
            //Copy inputFile into tempDir under the archive entry name
            File renamedFile = new File(tempDir + "/" + archiveEntryName);
            renamedFile.createNewFile();
            try (InputStream in = new FileInputStream(inputFile); OutputStream out = new FileOutputStream(renamedFile)) {
                byte[] buf = new byte[1024];
                int len;

                while((len=in.read(buf)) > 0){
                    out.write(buf,0,len);
                }
            }
            return renamedFile;
        }

    /**
     * Recurses depth first so each folder is emptied before its own delete. Delete failures are
     * not reported.
     */
    public void deleteDirs(File toplevel) {
            if(toplevel.isDirectory()) {
                String[] children = toplevel.list();
                for(String aChildren : children) {
                    deleteDirs(new File(toplevel, aChildren));
                }
            }
            toplevel.delete();
        }

	public byte[] getFileAsBytes(String archiveNamePlusExt, String fullFilePath, String password) throws Exception {
		return null;
	}

	public String getFileAsString(String archiveNamePlusExt, String fullFilePath, String password) throws Exception {
		return "";
	}
}
