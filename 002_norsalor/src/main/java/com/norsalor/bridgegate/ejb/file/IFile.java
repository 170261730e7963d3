/*
 * Declares the file operations used elsewhere: text and byte reads, reads from history, and writes
 * and deletes addressed locally, to one named server or to all servers, plus directory listing,
 * creation and copying. Most methods pair a path or name with an int prefix. prefixFile takes the
 * same pair and returns a String. Text limits differ by family: getFile takes an int maxChars,
 * while locateFile takes a long. The stats reads return a raw HashMap, so callers cast the values
 * they read.
 */
package com.norsalor.bridgegate.ejb.file;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.oam.synchronizer.FileStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File operations
 * */
public interface IFile {

    /**
     * maxChars is an int here, whereas every locateFile overload takes a long.
     */
    String getFile(String fileName, int prefix, int maxChars);

    /**
     * The charset is passed as a name String, so the compiler cannot check it.
     */
    String getFile(String fileName, int prefix, int maxChars, String charsetName);

    byte[] getFileAsBinary(String fileName, int prefix);

    byte[] getFileAsBinaryFromHistory(String fileName, int prefix);

    /**
     * Takes only a file name and a prefix.
     */
    String getFile(String fileName, int prefix);

    /**
     * Puts ipAddress ahead of fileName and ends with readAsRandomAccess, while locateFile puts
     * that flag before the charset name.
     */
    String getFile(String ipAddress, String fileName, int prefix, int maxChars, boolean readAsRandomAccess);

    byte[] getFileAsBinary(String ipAddress, String fileName, int prefix);

    HashMap getFileWithStats(String fileName, int prefix, int maxChars, String charsetName);

    HashMap getFileWithStatsFromHistory(String fileName, int prefix, int maxChars, String charsetName);

    void writeFileToAllServers(String fileData, String fileName, int prefix) throws BridgeGateException;

    void writeFileToAllServers(String fileData, String fileName, int prefix, String prefStr) throws BridgeGateException;

    void writeFileToAllServers(byte[] fileData, String fileName, int prefix) throws BridgeGateException;

    /**
     * The only writeFileToServer overload that declares no BridgeGateException.
     */
    void writeFileToServer(String serverName, String fileData, String fileName, int prefix);

    void writeFileToServer(String serverName, String fileData, String fileName, int prefix, String charsetName) throws BridgeGateException;

    /**
     * Same argument order as the String overloads, with the data as bytes.
     */
    void writeFileToServer(String serverName, byte[] fileData, String fileName, int prefix) throws BridgeGateException;

    /**
     * Returns void and declares no checked exception, unlike every writeFileToAllServers overload.
     */
    void deleteFileFromAllServers(String fileName, int prefix);

    boolean deleteFile(String fileName);

    boolean deleteFile(String fileName, int prefix);

    void writeFile(String fileData, String fileName, int prefix) throws BridgeGateException;

    void writeFile(String fileData, String fileName, int prefix, String charsetName) throws BridgeGateException;

    void writeFile(String fileData, String fileName, int prefix, String charsetName, String prefStr) throws BridgeGateException;

    void writeFile(byte[] fileData, String fileName, int prefix) throws BridgeGateException;

    void setFileLastModified(String filePath, int prefix, long lastModified);

    /**
     * Neither directory-stats overload takes a prefix, and this one also takes a caller-supplied
     * errorFileList.
     */
    List<FileStats> getFileStatsForDirectory(String path, String extension, List<String> errorFileList);

    List<FileStats> getFileStatsForDirectory(String path, String extension);

    String[] getDirectoryListing(String path, int prefix, String extension);

    String locateFile(String fileName, int prefix, long maxChars);

    String locateFile(String fileName, int prefix, long maxChars, String charsetName);

    String locateFile(String fileName, int prefix, long maxChars, boolean readAsRandomAccess, String charsetName);

    /**
     * Returns a typed Map<String, String>, while getFileWithStatsFromHistory returns a raw
     * HashMap.
     */
    Map<String, String> locateFileFromHistory(String fileName, int prefix, long maxChars, String charsetName);

    byte[] locateFileAsBinary(String fileName, int prefix);

    byte[] locateFileAsBinaryFromHistory(String fileName, int prefix);

    String prefixFile(String fileName, int prefix);

    void clearTemplateCache();

    void createDirectory(String path, int prefix) throws BridgeGateException;

    /**
     * Takes a server name ahead of the path, while createDirectory takes only the path.
     */
    void createDirOnServer(String serverName, String filePath, int prefix) throws BridgeGateException;

    void copyFile(String source, String target, int prefix) throws BridgeGateException;

    void copyFilesOnServer(String serverName, String source, String target, int prefix) throws BridgeGateException;

    /**
     * Takes only a name, with no prefix and no limit, and declares no checked exception.
     */
    String getFileFromCluster(String fileName);
}
