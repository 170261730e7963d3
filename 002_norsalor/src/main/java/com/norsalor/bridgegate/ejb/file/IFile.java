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
     * Overloads of getFile differ only in parameter count and types. Calls with int literals must
     * match the intended arity exactly, or a different overload is chosen.
     */
    String getFile(String path, int accountId, int direction);

    String getFile(String path, int accountId, int direction, String encoding);

    /**
     * Returns raw bytes with no encoding argument, unlike the String-returning getFile overloads.
     */
    byte[] getFileAsBinary(String path, int accountId);

    byte[] getFileAsBinaryFromHistory(String path, int accountId);

    /**
     * Takes no account id, only a file name and a direction.
     */
    String getFile(String fileName, int direction);

    String getFile(String path, String file, int fileId, int accountId, boolean trim);

    /**
     * Shares the name getFileAsBinary with the (String, int) overload. The extra String parameter
     * selects this one.
     */
    byte[] getFileAsBinary(String archiveDir, String previousFile, int previousFileId);

    /**
     * Returns a raw HashMap, so callers must cast the entries they read out of it.
     */
    HashMap getFileWithStats(String fileName, int accountID, int direction, String fileNameEncoding);

    HashMap getFileWithStatsFromHistory(String historyFileName, int accountID, int direction, String historyFileNameEncoding);

    void writeFileToAllServers(String fileString, String filename, int direction) throws BridgeGateException;

    void writeFileToAllServers(String fileString, String filename, int direction, String encoding) throws BridgeGateException;

    void writeFileToAllServers(byte[] fileBytes, String filename, int direction) throws BridgeGateException;

    /**
     * This overload declares no checked exception, unlike the other writeFileToServer overloads.
     * Callers get no compile-time prompt to handle a failure.
     */
    void writeFileToServer(String fileString, String targetPath, String targetFile, int targetServer);

    void writeFileToServer(String fileString, String fileName, String fileNameEncoding, int fileId, String targetPath) throws BridgeGateException;

    /**
     * The path comes first here, ahead of the bytes, which is a different order from the String
     * overloads. Swapping two String arguments still compiles.
     */
    void writeFileToServer(String targetPath, byte[] fileBytes, String targetDirectory, int targetServer) throws BridgeGateException;

    void deleteFileFromAllServers(String archiveNumber, int accountId);

    /**
     * Reports the outcome through the boolean result, not through a checked exception.
     */
    boolean deleteFile(String fileName);

    boolean deleteFile(String fileName, int direction);

    void writeFile(String fileString, String filenamesAccount, int direction) throws BridgeGateException;

    void writeFile(String fileString, String filename, int direction, String encoding) throws BridgeGateException;

    void writeFile(String fileString, String path, int direction, String targetPath, String accountDirection) throws BridgeGateException;

    void writeFile(byte[] fileBytes, String filename, int direction) throws BridgeGateException;

    void setFileLastModified(String filePath, int fileId, long lastModified);

    List<FileStats> getFileStatsForDirectory(String fileFilter, String directory, List<String> directoryNames);

    List<FileStats> getFileStatsForDirectory(String fileFilter, String directory);

    String[] getDirectoryListing(String path, int targetServer, String dirName);

    /**
     * The second int is named fileId here, but accountID in the other locateFile overloads. All of
     * them take a plain int.
     */
    String locateFile(String fileName, int fileId, long maxLastModified);

    String locateFile(String fileName, int accountID, long maxLastModified, String fileNameEncoding);

    /**
     * The boolean parameter is what tells this overload apart from the four-argument one that
     * takes an encoding.
     */
    String locateFile(String fileName, int accountID, long maxLastModified, boolean flag, String encoding);

    /**
     * Unlike locateFile, which returns a single String, the history variant returns a
     * String-to-String map.
     */
    Map<String, String> locateFileFromHistory(String historyFileName, int accountID, long maxLastModified, String historyFileNameEncoding);

    byte[] locateFileAsBinary(String fileName, int fileId);

    byte[] locateFileAsBinaryFromHistory(String historyFileName, int fileID);

    String prefixFile(String fileName, int fileId);

    void clearTemplateCache();

    void createDirectory(String directoryPath, int directoryId) throws BridgeGateException;

    /**
     * Takes two directory paths plus an id, while createDirectory takes one path.
     */
    void createDirOnServer(String directoryPath, String directoryPath1, int directoryId) throws BridgeGateException;

    void copyFile(String fileNamePath, String fileNamePath1, int fileId) throws BridgeGateException;

    void copyFilesOnServer(String directoryPath, String directoryPath1, String fileNamePath, int fileId) throws BridgeGateException;

    String getFileFromCluster(String filePath);
}
