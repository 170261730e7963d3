/*
 * Reads a text file from whichever cluster member holds it by sending small serializable tasks to
 * the members through the cluster that ClusterProxy supplies. The getFile path works in two
 * rounds. First, findFile asks every member to run FileExists and keeps only the members whose
 * answer was true. Then getFile asks those members one at a time to run FileRetrieve and returns
 * the first non-null content. Across the two rounds the file name and the prefix are passed
 * unchanged, so each member resolves the same prefixed path locally. Of the other operations
 * shown, prefixFile does its work locally through FileUtil.
 */
package com.norsalor.bridgegate.cluster;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.cluster.proxy.ClusterProxy;
import com.norsalor.bridgegate.ejb.file.IFile;
import com.norsalor.oam.synchronizer.FileStats;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

@SuppressWarnings("deprecation")
public class FileClusterUtilities extends ClusterProxy implements IFile
{
    /**
     * The member must not be null, because ClusterProxy rejects null; the read path below queries
     * all members rather than only this target.
     */
    public FileClusterUtilities ( final Member target )
    {
        super ( target );
    }
    // Cluster members that report the file as present
    private Iterable<Member> findFile ( String fileName, int prefix )
    {
        // Each member receives its own copy of the FileExists task, and the map pairs every member
        // with the pending Boolean result of its existence check.
        final Map<Member, Future<Boolean>> existsMap = getCluster ().runOnServers ( getCluster ().members () , new FileExists ( fileName, prefix ) );
        // Guava's FluentIterable is lazy, so the filter and transform run only when the caller
        // iterates; each future is therefore awaited during that loop, one entry at a time, and
        // not here.
        return FluentIterable.from ( existsMap.entrySet() ).filter ( new ReturnedTrue() ).transform ( CollectionUtil.getKey ( existsMap ) );

    }
    @Override
    public String getFile ( String fileName, int prefix, int maxChars )
    {
        // This overload fixes the charset name to UTF-8, so callers that omit it always read the
        // file as UTF-8.
        return getFile ( fileName, prefix, maxChars, StandardCharsets.UTF_8.name () );
    }

    @Override
    public String getFile ( String fileName, int prefix, int maxChars, String charsetName )
    {
        // Iterating this iterable is what blocks on the existence checks, because ReturnedTrue
        // waits on each member's future in turn.
        Iterable<Member> localTarget = findFile ( fileName, prefix );
        String data = null;
        for ( Member member : localTarget )
        {
            try
            {
                // The get() call blocks until that member has finished reading its local copy; the
                // read is always sequential here, because randomAccess is passed as false.
                data = getCluster()
                        .runOnServer (
                                member, new FileRetrieve ( fileName, prefix, maxChars, charsetName, false ) ).get ();
                // A null result counts as no content, so the next member that reported the file is
                // tried instead of returning early.
                if ( data == null )
                    continue;
                return data;
            }
            catch ( InterruptedException | ExecutionException e )
            {
                // A failure on one member is logged and does not abort the search; the loop moves
                // on to the next candidate.
                Log.info (
                        getClass (),
                        "Could not retrieve file information from target " + member + ": " + e.getMessage () );
                Log.debug ( getClass (), e );
            }
        }
        // This line is reached only when no member produced non-null content, including when no
        // member has the file, so the result here is always null.
        return data;
    }
    /**
     * Keeps an entry only when its future yields true; an interrupted or failed existence check is
     * logged and treated as the file being absent on that member.
     */
    private static final class ReturnedTrue implements Predicate<Map.Entry<Member, Future<Boolean>>>
    {
        @Override
        public boolean apply ( Map.Entry<Member, Future<Boolean>> input )
        {
            boolean result = false;
            try
            {
                result = input.getValue ().get ();
            }
            catch ( InterruptedException | ExecutionException e )
            {
                Log.debug ( getClass (), "Could not retrieve data from " + input.getKey () );
            }
            return result;
        }
    }

    /**
     * Being Serializable lets this task be shipped to another member, where call() reads that
     * member's own filesystem and not the caller's.
     */
    public static final class FileRetrieve implements Callable<String>, Serializable
    {
        private static final long serialVersionUID = 1L;
        private final String fileName;
        private final int prefix;
        private final int maxChars;
        private final String charsetName;
        private final boolean randomAccess;

        public FileRetrieve ( String fileName, int prefix, int maxChars, String charset, boolean randomAccess )
        {
            this.fileName = fileName;
            this.prefix = prefix;
            this.maxChars = maxChars;
            this.charsetName = charset;
            this.randomAccess = randomAccess;
        }
        @Override
        public String call () throws FileNotFoundException, IOException
        {
            // The charset is resolved from its name on the member that executes the task, which is
            // why only the name travels with the task.
            final Charset charset = FileUtil.getCharsetOrUTF8 ( charsetName );
            // The values maxChars and randomAccess are passed through as given; for example
            // getFile(name, prefix) sends maxChars -1 with randomAccess false.
            return FileUtil.readLocalFile ( fileName, prefix, maxChars, randomAccess, charset );
        }
    }

    /**
     * A serializable existence probe that runs on each member and checks the same prefixed path
     * that a later FileRetrieve would read.
     */
    public static final class FileExists implements Callable<Boolean>, Serializable
    {
        private static final long serialVersionUID = 1L;
        private final String fileName;
        private final int prefix;

        public FileExists ( String fileName, int prefix )
        {
            this.fileName = fileName;
            this.prefix = prefix;
        }
        @Override
        public Boolean call () throws Exception
        {
            final String fullName = FileUtil.prefixFile ( fileName, prefix );
            // File.exists() also returns true for a directory, so a directory at this path would
            // count as a hit.
            return new File ( fullName ).exists ();
        }

    }

    @Override
    public String getFileFromCluster(String fileName) {
        return null;
    }



    @Override
    public String getFile(String ipAddress, String fileName, int prefix, int maxChars, boolean readAsRandomAccess)
    {
        return null;
    }

    @Override
    public byte[] getFileAsBinary(String fileName, int prefix)
    {
        return null;
    }

    @Override
    public byte[] getFileAsBinary(String ipAddress, String fileName, int prefix)
    {
        return null;
    }

    @Override
    public String getFile(String fileName, int prefix)
    {
        // Chains through the three-argument overload, so this call becomes a read with maxChars -1
        // and the UTF-8 charset.
        return getFile(fileName, prefix, -1);
    }

    @Override
    public HashMap getFileWithStats(String fileName, int prefix, int maxChars, String charsetName) {
        return null;
    }

    @Override
    public HashMap getFileWithStatsFromHistory(String fileName, int prefix, int maxChars, String charsetName) {
        return null;
    }

    @Override
    public void writeFileToAllServers(String fileData, String fileName, int prefix) throws BridgeGateException
    {

    }

    @Override
    public void writeFileToAllServers(String fileData, String fileName, int prefix, String prefStr) throws BridgeGateException
    {

    }

    @Override
    public void writeFileToAllServers(byte[] fileData, String fileName, int prefix) throws BridgeGateException
    {

    }

    @Override
    public void writeFileToServer(String serverName, String fileData, String fileName, int prefix)
    {

    }

    @Override
    public void writeFileToServer(
            String serverName, String fileData, String fileName, int prefix, String charsetName) throws BridgeGateException
    {

    }

    @Override
    public void writeFileToServer(String serverName, byte[] fileData, String fileName, int prefix) throws BridgeGateException
    {

    }

    @Override
    public void deleteFileFromAllServers(String fileName, int prefix)
    {

    }

    @Override
    public boolean deleteFile(String fileName)
    {
        return false;
    }

    @Override
    public boolean deleteFile(String fileName, int prefix)
    {
        return false;
    }

    @Override
    public void writeFile(String fileData, String fileName, int prefix) throws BridgeGateException {

    }

    @Override
    public void writeFile(String fileData, String fileName, int prefix, String charsetName) throws BridgeGateException {

    }

    @Override
    public void writeFile(String fileData, String fileName, int prefix, String charsetName, String prefStr) throws BridgeGateException {

    }

    @Override
    public void writeFile(byte[] fileData, String fileName, int prefix) throws BridgeGateException {

    }

    @Override
    public void setFileLastModified(String filePath, int prefix, long lastModified)
    {

    }

    @Override
    public ArrayList<FileStats> getFileStatsForDirectory(String path, String extension, List<String> errorFileList)
    {
        return null;
    }

    @Override
    public ArrayList getFileStatsForDirectory(String path, String extension)
    {
        return null;
    }

    @Override
    public String[] getDirectoryListing(String path, int prefix, String extension)
    {
        return null;
    }

    @Override
    public String locateFile(String fileName, int prefix, long maxChars)
    {
        return null;
    }

    @Override
    public String locateFile(String fileName, int prefix, long maxChars, String charsetName)
    {
        return null;
    }

    @Override
    public String locateFile(String fileName, int prefix, long maxChars, boolean readAsRandomAccess, String charsetName)
    {
        return null;
    }

    @Override
    public byte[] locateFileAsBinary(String fileName, int prefix)
    {
        return null;
    }

    @Override
    public byte[] locateFileAsBinaryFromHistory(String fileName, int prefix)
    {
        return null;
    }

    @Override
    public Map<String, String> locateFileFromHistory(String fileName, int prefix, long maxChars, String charsetName)
    {
        return null;
    }

    @Override
    public byte[] getFileAsBinaryFromHistory(String fileName, int prefix)
    {
        return null;
    }

    @Override
    public String prefixFile(String fileName, int prefix)
    {
        // This step needs no cluster call: the prefix is applied on the calling member only.
        return FileUtil.prefixFile(fileName, prefix);
    }

    @Override
    public void createDirectory(String path, int prefix) throws BridgeGateException
    {

    }

    @Override
    public void createDirOnServer(String serverName, String filePath, int prefix) throws BridgeGateException
    {

    }

    @Override
    public void copyFile(String source, String target, int prefix) throws BridgeGateException
    {

    }

    @Override
    public void copyFilesOnServer(String serverName, String source, String target, int prefix) throws BridgeGateException
    {

    }

    @Override
    public void clearTemplateCache() {

    }
}
