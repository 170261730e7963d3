/*
 * Packs files into ZIP archives and unpacks ZIP, TAR, TGZ and GZ files through the TrueZIP virtual
 * file system, then reports counts and names back to a workflow item and its session. Writers
 * resolve the archive through create(), which picks a plain ZipDriver detector or a WinZip AES
 * detector keyed by a password. Each public operation pushes its own TConfig, adds ENCRYPT output
 * when a password is given, and unmounts before the config is closed so TrueZIP writes pending
 * changes to disk. Extraction copies entries into a folder and names them with getFileListing, and
 * single-entry reads go through a temporary file beside the archive.
 */
package com.norsalor.bridgegate.compressor;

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

import de.schlichtherle.truezip.crypto.param.AesKeyStrength;
import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TConfig;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TVFS;
import de.schlichtherle.truezip.fs.FsController;
import de.schlichtherle.truezip.fs.FsDriverProvider;
import de.schlichtherle.truezip.fs.FsModel;
import de.schlichtherle.truezip.fs.FsOutputOption;
import de.schlichtherle.truezip.fs.FsSyncException;
import de.schlichtherle.truezip.fs.archive.zip.ZipDriver;
import de.schlichtherle.truezip.fs.archive.zip.ZipDriverEntry;
import de.schlichtherle.truezip.fs.sl.FsDriverLocator;
import de.schlichtherle.truezip.socket.sl.IOPoolLocator;
import de.schlichtherle.truezip.util.BitField;
import de.schlichtherle.truezip.zip.WinZipAesParameters;
import de.schlichtherle.truezip.zip.ZipCryptoParameters;
import de.schlichtherle.truezip.zip.ZipKeyException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipFile;

import org.apache.tools.ant.DirectoryScanner;

/**
 * Declares no fields, so instances share no state; each call builds its own detectors and TConfig,
 * and clone() only yields another empty instance.
 */
@SuppressWarnings(value = { "all" })
public class ZipCompressor
    implements Cloneable, ICompressor
{

    // Passing a null password makes create() take the plain ZipDriver branch.
    private TFile create( String archiveName )
    {
        return create( archiveName, null );
    }

    // Resolves archiveName as a TrueZIP archive whose suffix is DAT or ZIP, reusing an existing
    // archive or creating an empty one. Returns null for a null or empty name, or when mkdirs()
    // fails. With a password, the detector wraps CustomZipDriver keyed by password.getBytes(),
    // which encodes in the platform default charset. Any exception is logged and the TFile built
    // so far is returned, which may be null or a path that was never created.
    public TFile create( String archiveName, String password )
    {
        TFile archiveFile = null;
        try
        {
            if ( archiveName == null || archiveName.isEmpty() )
            {
                return null;
            }

            if ( password != null && !password.isEmpty() )
            {
                TArchiveDetector detector = winZipAesArchiveDetector( FsDriverLocator.SINGLETON,
                    "DAT|ZIP", password.getBytes() );
                archiveFile = new TFile( archiveName, detector );
            }
            else
            {
                archiveFile =
                    new TFile( archiveName, new TArchiveDetector( "DAT|ZIP",
                        new ZipDriver( IOPoolLocator.SINGLETON ) ) );
            }
            // An existing archive is returned as is, so callers append entries to it rather than
            // starting a new one.
            if ( archiveFile.exists() )
            {
                return archiveFile;
            }
            // On a TFile that the detector recognises as an archive, mkdirs() creates an empty
            // archive file instead of a directory.
            if ( archiveFile.mkdirs() )
            {
                return archiveFile;
            }
            return null;
        }
        catch ( Exception e )
        {
            Log.error( getClass(), e.getMessage(), e );
        }
        return archiveFile;
    }

    @Override public boolean appendFromArchive( String destArchiveName, File sourceArchive, WFSession wfSession,
        IWorkflowItem wfItem, String archiveEntryName ) throws Exception
    {
        return appendFromArchive( destArchiveName, sourceArchive, wfSession, wfItem, archiveEntryName, null );
    }

    // Copies every entry of sourceArchive into destArchiveName. When archiveEntryName is given, it
    // then copies the first file listed in the source again under that name, in the same folder,
    // and removes the original entry. Returns false for an empty listing or a failed unmount.
    // Other exceptions propagate to the caller, and in every case the finally block closes the
    // config.
    @Override public boolean appendFromArchive( String destArchiveName, File sourceArchive, WFSession wfSession,
        IWorkflowItem wfItem, String archiveEntryName, String password ) throws Exception
    {
        // TConfig.push() opens a thread-local configuration layer, and config.close() in finally
        // pops it, so the ENCRYPT preference set below never outlives this call.
        TConfig config = TConfig.push();
        try
        {
            TFile srcArc;
            TFile dstArc;
            // The same password detector is used for source and destination, so the entries are
            // read and written with one password.
            if ( password != null && !password.isEmpty() )
            {
                config.setOutputPreferences( config.getOutputPreferences().or( BitField.of( FsOutputOption.ENCRYPT ) ) );
                final TArchiveDetector detector = winZipAesArchiveDetector( FsDriverLocator.SINGLETON, "DAT|ZIP",
                    password.getBytes() );
                srcArc = new TFile( sourceArchive.getPath(), detector );
                dstArc = new TFile( destArchiveName, detector );
            }
            else
            {
                // The source gets an explicit DAT|ZIP detector, while the destination uses TFile's
                // default detector.
                srcArc =
                    new TFile( sourceArchive.getPath(), new TArchiveDetector( "DAT|ZIP",
                        new ZipDriver( IOPoolLocator.SINGLETON ) ) );
                dstArc = new TFile( destArchiveName );
            }
            // Because srcArc is an archive, cp_rp copies its entries recursively into dstArc and
            // keeps their attributes, such as modification times.
            srcArc.cp_rp( dstArc );

            //       -----------------------   IF CHANGING FILE NAME

            if ( archiveEntryName != null && archiveEntryName.length() > 0 )
            {

                // replaceFirst takes a regex, so the dot matches any character, and the first
                // "xDAT" in the whole path is removed. For example, "/in/ORDERS.DAT" gives
                // "/in/ORDERS", and "/UPDATES/a.zip" gives "/UES/a.zip". The match is case
                // sensitive, so ".dat" is left alone, and the path is then unchanged with no copy
                // made.
                String tmpArchive = srcArc.toString().replaceFirst( ".DAT", "" );
                // Records whether a separate copy now exists, so only that copy is deleted at the
                // end and never the caller's source.
                boolean tmpCopied = !tmpArchive.equals( srcArc.toString() );
                if ( tmpCopied )
                {
                    FileUtil.copyFile( srcArc.toString(), tmpArchive );
                }
                ArrayList< TFile > listOfFiles = getFileListing( new TFile( tmpArchive ) );
                // Returning here skips the unmount calls below, but the finally block still closes
                // the config.
                if ( listOfFiles.size() < 1 )
                {
                    return false;
                }

                // Only the first file in the listing is renamed, and the listing follows the order
                // that listFiles returns.
                TFile tmpFile = listOfFiles.get( 0 );

                // Strips the archive path from the file's parent to get its folder inside the
                // archive. For example, parent "/in/ORDERS/sub" with tmpArchive "/in/ORDERS" gives
                // "/sub", so the new entry is placed in that same folder.
                String relPath = tmpFile.getParent().replace( tmpArchive, "" );
                TFile archiveEntry =
                    new TFile( dstArc + "/" + ( relPath.length() > 0 ? relPath + "/" : "" ) + archiveEntryName,
                        new TArchiveDetector( "DAT|ZIP", new ZipDriver( IOPoolLocator.SINGLETON ) ) );
                // Creates the empty entry first, and the cp_r below fills it with the listed
                // file's content.
                archiveEntry.createNewFile();

                new TFile( tmpFile ).cp_r( archiveEntry );
                // When the names differ, the copy that cp_rp placed under the old name is removed,
                // so only the renamed entry remains. A name that differs only in letter case keeps
                // the original entry.
                if ( !tmpFile.getName().equalsIgnoreCase( archiveEntryName ) )
                {
                    new TFile( dstArc + "/" + ( relPath.length() > 0 ? relPath + "/" : "" ) + tmpFile.getName() ).rm();
                }

                // delete the temporary archive copy
                if ( tmpCopied )
                {
                    // rm_r removes the temporary copy, including its contents when TrueZIP treats
                    // it as an archive.
                    new TFile( tmpArchive ).rm_r();
                }
            }
            // Unmounting writes pending changes to the archive files on disk, and a failure here
            // raises the FsSyncException caught below.
            TVFS.umount( srcArc );
            TVFS.umount( dstArc );
        }
        catch ( FsSyncException e )
        {
            // Only sync failures are turned into false here, after logging.
            Log.error( getClass(), e.getMessage(), e );
            return false;
        }
        finally
        {
            config.close();
        }
        return true;
    }

    // Delegates with a null password, so the archive is created with the plain ZipDriver.
    @Deprecated @Override public boolean addFile( String archiveName, String archiveEntryName, File inputFile,
        WFSession wfSession )
        throws Exception
    {
        return addFile( archiveName, archiveEntryName, inputFile, wfSession, null );
    }

    // Creates or reuses the archive, then writes one entry named archiveEntryName. The content is
    // the first file listed under inputFile, read from the ".DAT"-stripped copy when that copy was
    // made. Only IOExceptions are caught and logged; any other exception propagates to the caller.
    @Deprecated public boolean addFile( String archiveName, String archiveEntryName, File inputFile,
        WFSession wfSession, String password )
        throws Exception
    {
        try
        {
            // create() returns null for an empty name or a failed mkdirs, which ends the call with
            // false before any entry is touched.
            TFile archiveFile = create( archiveName, password );
            if ( archiveFile == null )
            {
                return false;
            }
            TFile archiveEntry = null;
            // TrueZIP splits the path at the archive suffix, so the text after archiveName plus
            // "/" becomes the entry path inside the archive.
            archiveEntry =
                new TFile( archiveName + "/" + archiveEntryName, new TArchiveDetector( "DAT|ZIP",
                    new ZipDriver( IOPoolLocator.SINGLETON ) ) );
            // Creates the entry, or keeps it if it exists, before content is copied into it.
            archiveEntry.createNewFile();
            // When the name has ".DAT", the input is copied to a name without it; the first file
            // listed inside becomes the entry content.
            String tmpFile = inputFile.toString().replaceFirst( ".DAT", "" );
            boolean tmpCopied = !tmpFile.equals( inputFile.toString() );
            if ( tmpCopied )
            {
                FileUtil.copyFile( inputFile.toString(), tmpFile );
            }
            // Lists only regular files, recursing into folders, so a directory or archive input
            // yields its first contained file.
            ArrayList< TFile > listOfFiles = getFileListing( new TFile( tmpFile ) );
            if ( listOfFiles.size() < 1 )
            {
                return false;
            }
            // Copies the content of the first listed file into the entry, and the copy is wrapped
            // in a new TFile that uses the default detector.
            new TFile( listOfFiles.get( 0 ) ).cp_r( archiveEntry );
            if ( tmpCopied )
            {
                new TFile( tmpFile ).rm_r();
            }
            // Unmounting writes the new entry into the archive file. Until then the change may
            // exist only in TrueZIP's buffers.
            TVFS.umount( archiveFile );
        }
        catch ( IOException e )
        {
            // The IOException is logged and the call reports false instead of throwing.
            Log.error( getClass(), e.getMessage(), e );
            return false;
        }
        // False comes from a failed create, an empty listing or a logged IOException.
        return true;
    }

    @Override public DataStream addFiles( String archiveName, HashMap< String, String > fileList, WFSession wfSession,
        IWorkflowItem wfItem )
        throws Exception
    {
        return addFiles( archiveName, fileList, wfSession, wfItem, null );
    }

    // Treats each map key as a source path and its value as the entry name, and writes all of them
    // into one archive. Returns a DataStream over archiveName, or null when create() fails or an
    // IOException occurs.
    @Override public DataStream addFiles( String archiveName, HashMap< String, String > fileList, WFSession wfSession,
        IWorkflowItem wfItem, String password )
        throws Exception
    {
        // The archive is created before the config is pushed, so create() itself runs under the
        // caller's TrueZIP settings.
        TFile archiveFile = create( archiveName, password );
        TConfig config = TConfig.push();
        try
        {
            if ( archiveFile == null )
            {
                return null;
            }
            // ENCRYPT in this config layer makes entries written through the password driver come
            // out WinZip AES encrypted.
            if ( password != null && !password.isEmpty() )
            {
                config.setOutputPreferences( config.getOutputPreferences().or( BitField.of( FsOutputOption.ENCRYPT ) ) );
            }
            // A HashMap gives no fixed order, so entries can be written to the archive in any
            // order, not in insertion order.
            for ( Map.Entry< String, String > entry : fileList.entrySet() )
            {
                String fileName = entry.getKey();
                String newFileName = entry.getValue();
                String archiveEntryName = newFileName;
                try
                {
                    // Applies only to a one-file map with a SendData item. The adapter attribute
                    // FILE_NAME_WITHIN_ZIP, expanded with session variables, then overrides the
                    // entry name. The chosen name is stored back in the session under the same
                    // key. Any failure while resolving the name is logged, and the name from the
                    // map is kept.
                    if ( fileList.size() == 1 && wfItem instanceof SendData )
                    {
                        String archiveEntryNameVar =
                            ( (String) ( (SendData) wfItem )
                                .getOutboundTemplate()
                                .getAdapter( wfSession, ( (SendData) wfItem ).getId() )
                                .getAdapterAttributeMap()
                                .get( "FILE_NAME_WITHIN_ZIP" ) );
                        archiveEntryNameVar = ( (SendData) wfItem )
                                .getOutboundTemplate()
                                .getAdapter( wfSession, ( (SendData) wfItem ).getId() )
                                .expandWithSessionVars( ( (SendData) wfItem ).getOutboundId(),
                                archiveEntryNameVar, "FILENAME" );

                        // A null or empty expansion leaves the map's entry name in place.
                        if ( archiveEntryNameVar != null && !archiveEntryNameVar.isEmpty() )
                        {
                            archiveEntryName = archiveEntryNameVar;
                            wfSession.addWfItemVar( ( (SendData) wfItem ).getId(), "FILE_NAME_WITHIN_ZIP", archiveEntryName );
                        }
                    }
                }
                catch ( Exception ex )
                {
                    Log.error( getClass(), ex.getMessage(), ex );
                }

                // This path uses OverrideZipDriver for the entry, where the other writers in this
                // class use ZipDriver.
                TFile archiveEntry = new TFile( archiveName + "/" + archiveEntryName, new TArchiveDetector( "DAT|ZIP",
                    new OverrideZipDriver( IOPoolLocator.SINGLETON ) ) );
                archiveEntry.createNewFile();

                // cp_r copies recursively, so a source directory has its whole tree copied under
                // the entry name.
                new TFile( fileName ).cp_r( archiveEntry );
            }
            // Writes all entries added in the loop to disk before the DataStream is built.
            TVFS.umount( archiveFile );
        }
        catch ( IOException e )
        {
            // The IOException is logged, and null tells the caller that no archive stream is
            // available.
            Log.error( getClass(), e.getMessage(), e );
            return null;
        }
        finally
        {
            config.close();
        }
        // A stream is returned only when no IOException occurred.
        return new DataStream( new File( archiveName ) );
    }

    @Override public DataStream addFiles( String archiveName, WFSession wfSession, IWorkflowItem wfItem )
        throws Exception
    {
        return addFiles( archiveName, wfSession, wfItem, null );
    }

    // Scans the SendData item's source directory with its masks and copies each match into the
    // archive. It then deletes the sources unless the item says not to. Finally it records the
    // count in the session variable NUM_OF_COMPRESSED_FILES and in the status messages. A missing
    // directory or zero matches marks the item STATUS_SUCCESS_NO_DATA and returns null. Every
    // exception, including the BridgeGateExceptions thrown inside, is rethrown as a new
    // BridgeGateException that carries only the message.
    @Override public DataStream addFiles( String archiveName, WFSession wfSession, IWorkflowItem wfItem, String password )
        throws Exception
    {
        // Declared outside the try block so the DataStream built after the finally block can read
        // it.
        TFile archiveFile = null;
        TConfig config = TConfig.push();
        try
        {
            // wfItem is cast to SendData without a check, so any other item type raises
            // ClassCastException, which the outer catch turns into a BridgeGateException.
            String sourcePath = ( (SendData) wfItem ).getSourceFileDirectory();

            if ( sourcePath == null || sourcePath.length() == 0 )
            {
                wfItem.appendStatusMessage( LocalizedText.getLocalizedString( "ERR_SOURCE_DIR_NOT_SPECIFIED" ) );
                throw new BridgeGateException( LocalizedText.getLocalizedString( "ERR_SOURCE_DIR_NOT_SPECIFIED" ) );
            }

            ( (SendData) wfItem )
                    .getOutboundTemplate()
                    .getAdapter( wfSession, wfItem.getId() )
                    .setSession( wfSession ); // set the session we are currently using

            // setSession runs first, so the adapter expands FILE_LOCATION against the session in
            // use for this call.
            sourcePath = ( (SendData) wfItem )
                    .getOutboundTemplate()
                    .getAdapter( wfSession, wfItem.getId() )
                    .expandWithSessionVars( wfItem.getId(), sourcePath, "FILE_LOCATION" );

            if ( sourcePath == null || sourcePath.length() == 0 )
            {
                wfItem.appendStatusMessage( LocalizedText.getLocalizedString( "ERR_SOURCE_DIR_VAR_EMPTY" ) );
                throw new BridgeGateException( LocalizedText.getLocalizedString( "ERR_SOURCE_DIR_VAR_EMPTY" ) );
            }

            // A missing directory counts as success with no data, not as an error, and no archive
            // is created.
            if ( !( new TFile( sourcePath ) ).exists() )
            {
                wfItem.appendStatusMessage( LocalizedText.encodeKey( "WARN_NO_MATCHING_DIRECTORY" ) );
                wfItem.setComplete( true );
                wfItem.setStatus( IWorkflowStatus.STATUS_SUCCESS_NO_DATA );
                return null;
            }

            sourcePath = new TFile( sourcePath ).getNormalizedAbsolutePath();

            String sourcePathNoDrive = "";

            // Drops the drive prefix. For "C:\data\in" the substring after ":" gives "\data\in",
            // and a path with no colon, such as "/data/in", stays whole because indexOf returns
            // -1. For a UNC path the first split element is empty, so replaceFirst with an empty
            // regex leaves the path unchanged.
            if ( sourcePath.startsWith( "\\\\" ) || sourcePath.startsWith( ".." ) )
            {
                String[] splitSrc = sourcePath.split( "\\\\" );
                if ( splitSrc.length > 0 )
                {
                    sourcePathNoDrive = sourcePath.replaceFirst( splitSrc[ 0 ], "" );
                }
            }
            else
            {
                sourcePathNoDrive = sourcePath.substring( sourcePath.indexOf( ":" ) + 1 );
            }

            String sourceMaskString = ( (SendData) wfItem ).getSourceFileMask();
            String[] sourceMasks = null;

            // Masks are colon separated and trimmed. For example, "*.txt : *.csv" gives {"*.txt",
            // "*.csv"}, and a blank string trims to one empty mask, which falls back to {"*",
            // "*.*"}.
            if ( sourceMaskString != null && sourceMaskString.length() > 0 )
            {
                sourceMasks = sourceMaskString.split( ":" );

                for ( int x = 0; x < sourceMasks.length; x++ )
                {
                    sourceMasks[ x ] = sourceMasks[ x ].trim();
                }
                if ( sourceMasks.length == 1 && sourceMasks[ 0 ].length() == 0 )
                {
                    sourceMasks = new String[] { "*", "*.*" };
                }
            }
            else
            {
                sourceMasks = new String[] { "*", "*.*" };
            }

            // The archive is created only after the source directory checks pass, so a missing
            // directory never leaves an archive file behind.
            archiveFile = create( archiveName, password );
            if ( archiveFile == null )
            {
                return null;
            }
            if ( password != null && !password.isEmpty() )
            {
                config.setOutputPreferences( config.getOutputPreferences().or( BitField.of( FsOutputOption.ENCRYPT ) ) );
            }

            // Ant's DirectoryScanner matches the masks against paths relative to sourcePath, and a
            // mask of "*" matches only files directly in that folder. getIncludedFiles returns
            // relative paths such as "sub/a.txt".
            final DirectoryScanner defScan = new DirectoryScanner();
            defScan.setIncludes( sourceMasks );
            defScan.setBasedir( sourcePath );
            defScan.scan();

            final String[] defFiles = defScan.getIncludedFiles();

            // With no matches the item is marked complete with no data, a zero count is reported,
            // and null is returned.
            if ( defFiles.length == 0 )
            {
                wfItem.appendStatusMessage( LocalizedText.encodeKey( "WARN_NO_FILES_FOUND_MATCHING_MASK" ) );
                wfItem.setComplete( true );
                wfItem.setStatus( IWorkflowStatus.STATUS_SUCCESS_NO_DATA );

                // DynamicText fills its placeholders in call order: first the file count, then the
                // format name "ZIP".
                DynamicText dt = new DynamicText( LocalizedText.getLocalizedString( "MSG_COMPRESSED_FILES" ) );
                dt.setNextPlaceHolder( "0" );
                dt.setNextPlaceHolder( "ZIP" );
                wfItem.appendStatusMessage( dt.getText() );
                wfSession.addWfItemVar( wfItem.getId(), "NUM_OF_COMPRESSED_FILES", "0" );
                return null;
            }

            String fileName = "";
            TFile archiveEntry = null;

            for ( int x = 0; x < defFiles.length; x++ )
            {
                fileName = defFiles[ x ];

                String archiveEntryName = fileName;

                try
                {
                    // Same entry-name override as the map version of addFiles, but the test here
                    // is that exactly one file matched the masks.
                    if ( defFiles.length == 1 && wfItem instanceof SendData )
                    {
                        String archiveEntryNameVar =
                            ( (String) ( (SendData) wfItem )
                                    .getOutboundTemplate()
                                    .getAdapter( wfSession, ( (SendData) wfItem ).getId() )
                                    .getAdapterAttributeMap()
                                    .get( "FILE_NAME_WITHIN_ZIP" ) );

                        // expand session vars in the configured entry name
                        archiveEntryNameVar = ( (SendData) wfItem )
                                    .getOutboundTemplate()
                                    .getAdapter( wfSession, ( (SendData) wfItem ).getId() )
                                    .expandWithSessionVars( ( (SendData) wfItem ).getOutboundId(),
                                        archiveEntryNameVar, "FILENAME" );

                        if ( archiveEntryNameVar != null && !archiveEntryNameVar.isEmpty() )
                        {
                            archiveEntryName = archiveEntryNameVar;
                            wfSession.addWfItemVar( ( (SendData) wfItem ).getId(), "FILE_NAME_WITHIN_ZIP", archiveEntryName );
                        }
                    }
                }
                catch ( Exception ex )
                {
                    Log.error( getClass(), ex.getMessage(), ex );
                }

                // With preserve paths on, each entry goes under the drive-less source folder. For
                // example, source "C:\data\in" and file "a.txt" give archiveName +
                // "/\data\in/a.txt".
                if ( ( (SendData) wfItem ).isSourceFilePreservePaths() )
                {
                    archiveEntry =
                        new TFile( archiveName + "/" + sourcePathNoDrive + "/" + archiveEntryName,
                            new TArchiveDetector( "DAT|ZIP", new ZipDriver( IOPoolLocator.SINGLETON ) ) );
                }
                else
                {
                    archiveEntry =
                        new TFile( archiveName + "/" + archiveEntryName, new TArchiveDetector( "DAT|ZIP",
                            new ZipDriver( IOPoolLocator.SINGLETON ) ) );
                }
                archiveEntry.createNewFile();

                // TArchiveDetector.NULL makes the source file be read as plain bytes, so a matched
                // file ending in .zip is copied whole and not opened as an archive.
                new TFile( sourcePath + "/" + fileName, TArchiveDetector.NULL ).cp_r( archiveEntry );
            }
            // The archive is unmounted before any source is deleted, so its contents are on disk
            // before the originals go.
            TVFS.umount( archiveFile );
            if ( !( (SendData) wfItem ).isSourceFileDoNotDelete() )
            {
                for ( String defFile : defFiles )
                {
                    ( new TFile( sourcePath + "/" + defFile ) ).rm();
                }
            }

            DynamicText dt = new DynamicText( LocalizedText.getLocalizedString( "MSG_COMPRESSED_FILES" ) );
            dt.setNextPlaceHolder( String.valueOf( defFiles.length ) );
            dt.setNextPlaceHolder( "ZIP" );

            wfItem.appendStatusMessage( dt.getText() );

            // With tracing on, at most ten names are listed under a heading, and "..." follows
            // when there are more. For example, 13 files give the heading, ten names and "...".
            if ( wfSession.isTracingEnabled )
            {
                int maxListCount = defFiles.length > 10 ? 10 : defFiles.length;

                for ( int x = 0; x < maxListCount; x++ )
                {
                    if ( x == 0 )
                    {
                        wfItem.appendStatusMessage( LocalizedText.getLocalizedString( "MSG_COMPRESSED_FILES_LIST" ) );
                    }
                    wfItem.appendStatusMessage( "&nbsp;&nbsp;" + defFiles[ x ] );
                }
                if ( defFiles.length > 10 )
                {
                    wfItem.appendStatusMessage( "..." );
                }
            }
            wfSession.addWfItemVar( wfItem.getId(), "NUM_OF_COMPRESSED_FILES", "" + defFiles.length );
        }
        catch ( Exception e )
        {
            // Wrapping keeps only the message, so the original exception type and stack trace do
            // not reach the caller.
            throw new BridgeGateException( e.getMessage() );
        }
        finally
        {
            config.close();
        }

        DataStream returnStream = null;
        // Every path that left archiveFile null has already returned or thrown, so it is non-null
        // here.
        if ( archiveFile.getPath() != null && archiveFile.getPath().length() > 0 )
        {
            returnStream = new DataStream( new File( archiveFile.getPath() ) );
        }
        return returnStream;
    }


    /**
     * Dequeue decompressed file
     */
    @Override
    public String[] extract( String archiveName, String systemExtractionPath, WFSession wfSession, IWorkflowItem wfItem, IAdapter iadapter )
    {
        return extract( archiveName, systemExtractionPath, wfSession, wfItem, iadapter, null );
    }

    /*
     * extracting zip file in tmp folder and returning extracted 
     * files name in string array
     */
    @Override
    public String[] extract( String archiveName, String systemExtractionPath, WFSession wfSession, IWorkflowItem wfItem, IAdapter iadapter, String password )
    {
        String[] fileList = {};

        TConfig config = TConfig.push();
        try
        {

            String origFileName = (String) wfSession.getWfItemVar( wfItem.getId(), "FILENAME" );
            String sourceFileExt = "zip";
            String sourceFileNoPath = origFileName;
            String sourceFileNameNoExt = origFileName;

            // Only "/" is treated as a folder separator. For example, "in/orders.tar.gz" gives
            // sourceFileNoPath "orders.tar.gz", ext "gz" and sourceFileNameNoExt "orders.tar". A
            // name with no dot keeps ext "zip" and the full name.
            if ( origFileName.lastIndexOf( '/' ) != - 1 )
            {
                sourceFileNoPath = origFileName.substring( origFileName.lastIndexOf( '/' ) + 1 );

            }
            if ( sourceFileNoPath.lastIndexOf( "." ) != - 1 )
            {
                sourceFileExt = sourceFileNoPath.substring( sourceFileNoPath.lastIndexOf( "." ) + 1 );
                sourceFileNameNoExt = sourceFileNoPath.substring( 0, sourceFileNoPath.length() - sourceFileExt.length() - 1 );
            }

            // For example, archiveName "/tmp/x123" with ext "gz" gives "/tmp/x123.gz", which is
            // the copy that detection and extraction work on.
            String archiveNamePlusExt = archiveName + "." + sourceFileExt;

            /**
             * Need to append zip or gz depending on what file type it is
             */
            FileUtil.copyFile( archiveName, archiveNamePlusExt );

            TFile archiveFile = null;
            try
            {
                if ( password != null && !password.isEmpty() )
                {
                    config.setOutputPreferences( config.getOutputPreferences().or( BitField.of( FsOutputOption.ENCRYPT ) ) );
                }

                // TGZ, GZ and TAR are opened with TArchiveDetector.ALL, which uses every archive
                // driver found on the class path.
                if ( sourceFileExt.equalsIgnoreCase( "TGZ" ) || sourceFileExt.equalsIgnoreCase( "GZ" ) || sourceFileExt.equalsIgnoreCase( "TAR" ) )
                {
                    TArchiveDetector detector = null;
                    if ( password != null && !password.isEmpty() )
                    {
                        detector = TArchiveDetector.ALL;
                    }
                    else
                    {
                        detector = TArchiveDetector.ALL;
                    }
                    archiveFile = new TFile( archiveNamePlusExt, detector );
                }
                else
                {
                    // Any other extension, such as "dat", is mapped to ZipDriver, or to the AES
                    // driver when a password is given. The mapping sits on top of the drivers in
                    // ALL, so a .dat file is read as ZIP.
                    TArchiveDetector detector = null;
                    if ( password != null && !password.isEmpty() )
                    {
                        detector = winZipAesArchiveDetector( TArchiveDetector.ALL, sourceFileExt, password.getBytes() );
                    }
                    else
                    {
                        detector = new TArchiveDetector( TArchiveDetector.ALL, sourceFileExt, new ZipDriver(
                            IOPoolLocator.SINGLETON ) );
                    }
                    archiveFile = new TFile( archiveNamePlusExt, detector );
                }

                // A GZ file holds one compressed stream, not entries, so it is decompressed to a
                // single file named sourceFileNameNoExt.
                if ( sourceFileExt.equalsIgnoreCase( "GZ" ) )
                {
                    if ( doGzExtract( archiveFile, systemExtractionPath, sourceFileNameNoExt, wfItem ) )
                    {
                        fileList = new String[] { sourceFileNameNoExt };
                    }
                }
                else
                {
                    // TArchiveDetector.NULL keeps the output folder a plain directory, even when
                    // its name ends in an archive suffix.
                    TFile destination = new TFile( systemExtractionPath, TArchiveDetector.NULL );
                    if ( !destination.exists() )
                    {
                        destination.mkdirs();
                    }

                    // copy all files from the ZIP (archiveFile) to the destination
                    archiveFile.cp_r( destination );

                    // Listing the archive itself gives TFiles whose paths start with the archive
                    // path, which the loop below strips off.
                    ArrayList< TFile > listOfFiles = getFileListing( archiveFile );

                    if ( listOfFiles != null && listOfFiles.size() > 0 )
                    {
                        fileList = new String[listOfFiles.size()];

                        for ( int x = 0; x < listOfFiles.size(); x++ )
                        {
                            TFile theFile = listOfFiles.get( x );
                            // Strips the archive prefix. For example, "/tmp/x123.zip/sub/a.txt"
                            // becomes "/sub/a.txt", with the leading separator kept; otherwise
                            // only the bare name is used.
                            if ( theFile.getPath().startsWith( archiveNamePlusExt ) )
                            {
                                fileList[x] = theFile.getPath().substring( archiveNamePlusExt.length() );
                            }
                            else
                            {
                                fileList[x] = theFile.getName();
                            }

                            // Only a one-entry archive records DECOMPRESSED_FILE_NAME, DATE and
                            // SIZE, taken from the entry as stored in the archive.
                            if ( listOfFiles.size() == 1 )
                            {
                                wfSession.addWfItemVar( wfItem.getId(), "DECOMPRESSED_FILE_NAME", theFile.getName() );
                                wfSession.addWfItemVar( wfItem.getId(), "DECOMPRESSED_FILE_DATE", new Date( theFile.lastModified() ) );
                                wfSession.addWfItemVar( wfItem.getId(), "DECOMPRESSED_FILE_SIZE", theFile.length() );

                            }
                        }

                    }
                    else
                    {
                        // With nothing listed, java.util.zip.ZipFile opens the file, so a damaged
                        // or non-ZIP file throws into the outer catch and is reported. A valid
                        // empty ZIP passes, and the empty array is returned.
                        testFile(new File(archiveFile.getAbsolutePath()));
                    }
                }
            }
            finally
            {
                // Runs whether extraction succeeded or not: it unmounts every archive, then
                // deletes the copy with the extension made at the start.
                TVFS.umount();
                archiveFile.rm_r();
            }
        }
        catch ( Exception e )
        {
            wfItem.appendErrorMessage( LocalizedText.getLocalizedString( "ERR_DECOMP" ) + e.getMessage() );
            Log.error( getClass(), e.getMessage(), e );
            // CustomWinZipAesParameters puts "(invalid password)" in its ZipKeyException message,
            // and this check escalates only errors whose message still contains that text.
            if ( e.getMessage() != null && e.getMessage().contains( "invalid password" ) )
            {
                throw new BridgeGateException( e.getMessage() );
            }

        } finally {
            // Errors while closing the config are swallowed, so they never replace the result or
            // an exception from above.
            try {
                if (config!=null)
                    config.close();
            } catch (Exception e) {

            }
        }

        return fileList;
    }

    // Opening with java.util.zip.ZipFile throws when the file is not a readable ZIP. The file is
    // always closed, and errors from closing are ignored.
    public static void testFile(File file) throws Exception {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            zipFile.entries();
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (final IOException ignored) {
                }
            }
        }
    }


    // Runs extractZipFile once with fixed paths and a fixed password, passing no workflow item and
    // no adapter.
    public static void main(String[] args) throws IOException {

        final String archiveName = "C:\\bridgegate\\db_history\\2018\\bg_transactions_180516";
        final String systemPath = "C:\\bridgegate\\db_history\\2018\\bg_transactions_180516";
        final String origFileName = "C:\\bridgegate\\db_history\\2018\\bg_transactions_180516.zip";
        final String password = "<password>";

        ZipCompressor zc = new ZipCompressor();

        zc.extractZipFile(archiveName, systemPath, origFileName, null, null, password);

    }

    // Works like extract(), but takes the original file name directly and does not use the
    // workflow session. It expects archiveName plus the derived extension to exist already and
    // neither copies nor deletes it. Entries are copied with cp_rp, so their attributes are kept.
    // Any failure is logged and rethrown as a BridgeGateException.
    public String[] extractZipFile( String archiveName, String systemExtractionPath, String origFileName,
        IWorkflowItem wfItem, IAdapter iadapter, String password )
    {

        String[] fileList = {};

        TConfig config = TConfig.push();
        TFile destination = null;
        try
        {
            Log.info( getClass(), "unzipping file Name: " + origFileName );
            String sourceFileExt = "zip";
            String sourceFileNoPath = origFileName;
            String sourceFileNameNoExt = origFileName;

            // Only "/" splits folders. A backslash path such as "C:\in\a.zip" keeps its folders in
            // sourceFileNoPath, while the extension still comes from the last dot, giving "zip".
            if ( origFileName.lastIndexOf( '/' ) != - 1 )
            {
                sourceFileNoPath = origFileName.substring( origFileName.lastIndexOf( '/' ) + 1 );

            }

            if ( sourceFileNoPath.lastIndexOf( "." ) != - 1 )
            {
                sourceFileExt = sourceFileNoPath.substring( sourceFileNoPath.lastIndexOf( "." ) + 1 );
                sourceFileNameNoExt = sourceFileNoPath.substring( 0, sourceFileNoPath.length() - sourceFileExt.length() - 1 );

            }

            String archiveNamePlusExt = archiveName + "." + sourceFileExt;

            TFile archiveFile = null;

            if ( password != null && !password.isEmpty() )
            {
                config.setOutputPreferences( config.getOutputPreferences().or( BitField.of( FsOutputOption.ENCRYPT ) ) );
            }

            if ( sourceFileExt.equalsIgnoreCase( "TGZ" ) || sourceFileExt.equalsIgnoreCase( "GZ" ) || sourceFileExt.equalsIgnoreCase( "TAR" ) )
            {
                TArchiveDetector detector = null;
                if ( password != null && !password.isEmpty() )
                {
                    detector = TArchiveDetector.ALL;
                }
                else
                {
                    detector = TArchiveDetector.ALL;
                }
                archiveFile = new TFile( archiveNamePlusExt, detector );
            }
            else
            {
                TArchiveDetector detector = null;
                if ( password != null && !password.isEmpty() )
                {
                    detector = winZipAesArchiveDetector( TArchiveDetector.ALL, sourceFileExt, password.getBytes() );
                }
                else
                {
                    detector = new TArchiveDetector( TArchiveDetector.ALL, sourceFileExt, new ZipDriver(
                        IOPoolLocator.SINGLETON ) );
                }
                archiveFile = new TFile( archiveNamePlusExt, detector );
            }

            if ( sourceFileExt.equalsIgnoreCase( "GZ" ) )
            {
                if ( doGzExtract( archiveFile, systemExtractionPath, sourceFileNameNoExt, wfItem ) )
                {
                    fileList = new String[] { sourceFileNameNoExt };
                }

            }
            else
            {
                destination = new TFile( systemExtractionPath, TArchiveDetector.NULL );
                if ( !destination.exists() )
                {
                    destination.mkdirs();
                }

                // cp_rp copies recursively and keeps entry attributes such as modification times
                // on the extracted files.
                archiveFile.cp_rp( destination );

                ArrayList< TFile > listOfFiles = getFileListing( archiveFile );

                if ( listOfFiles != null && listOfFiles.size() > 0 )
                {

                    fileList = new String[listOfFiles.size()];
                    for ( int x = 0; x < listOfFiles.size(); x++ )
                    {
                        TFile theFile = listOfFiles.get( x );
                        if ( theFile.getPath().startsWith( archiveNamePlusExt ) )
                        {
                            fileList[x] = theFile.getPath().substring( archiveNamePlusExt.length() );
                        }
                        else
                        {
                            fileList[x] = theFile.getName();
                        }

                    }
                }
            }
            // Unmounts every mounted archive and releases it once extraction and listing are done.
            TVFS.umount();
        }
        catch ( Exception e )
        {
            Log.error( getClass(), e.getMessage(), e );
            // The exception is logged, then rethrown with only its message.
            throw new BridgeGateException( e.getMessage() );
        }
        finally
        {
            config.close();
        }

        return fileList;
    }

    // Decompresses a gzip file one byte at a time into systemExtractionPath/sourceFileNameNoExt.
    // Because a TFile is a java.io.File, FileInputStream reads the raw bytes on disk, not an
    // archive view. A read or write error appends ERR_GZ_DECOMP to the item and returns false. If
    // appending that message itself throws, the outer catch only logs it, and false is still
    // returned because retVal was set first.
    public boolean doGzExtract( TFile archiveFile, String systemExtractionPath, String sourceFileNameNoExt, IWorkflowItem wfItem )
    {
        boolean retVal = true;

        try
        {
            try
            {
                // NULL detection keeps the output folder a plain directory, whatever its name.
                TFile outDir = new TFile( systemExtractionPath, TArchiveDetector.NULL );
                if ( !outDir.exists() )
                {
                    outDir.mkdirs();
                }

                // try-with-resources closes both streams, and closing the buffered output flushes
                // its last bytes to the file.
                try ( final BufferedInputStream in = new BufferedInputStream( new GZIPInputStream(
                        new FileInputStream( archiveFile ) ) );
                      final BufferedOutputStream out =
                              new BufferedOutputStream( new FileOutputStream( systemExtractionPath + '/'
                                      + sourceFileNameNoExt ) ) )
                {
                    int value;
                    while ( ( value = in.read() ) != - 1 )
                    {
                        out.write( (byte)value );
                    }
                }

            }
            catch ( Exception e )
            {
                wfItem.appendErrorMessage( LocalizedText.getLocalizedString( "ERR_GZ_DECOMP" ) + e.getMessage() );
                retVal = false;
            }
        }
        catch ( Exception e )
        {
            Log.error( getClass(), e.getMessage(), e );
        }

        return retVal;

    }

    // The class implements Cloneable and has no fields, so super.clone() does not throw here and
    // gives a field-free copy. Null would be returned only from the catch branch.
    @Override public Object clone()
    {
        ZipCompressor compressor = null;
        try
        {
            compressor = (ZipCompressor)super.clone();
        }
        catch ( CloneNotSupportedException cnse )
        {
            Log.error( getClass(), LocalizedText.getLocalizedString( "ERR_CLON_COMP" ) + cnse.getMessage() );
            cnse.printStackTrace();
        }
        return compressor;
    }

    // Walks the tree depth first and returns only non-directory entries, in the order that
    // listFiles reports them. A null start, an empty folder or a non-directory gives an empty
    // list. An exception is logged and the entries gathered so far are returned. Called on an
    // archive TFile, it lists the entries inside the archive.
    public static ArrayList< TFile > getFileListing( TFile startPath )
    {
        ArrayList< TFile > result = new ArrayList<>();
        if ( startPath == null )
        {
            return result;
        }
        try
        {
            File[] filesAndDirs = startPath.listFiles();

            if ( filesAndDirs == null || filesAndDirs.length == 0 )
            {
                return result;
            }

            TFile file = null;
            for ( File filesAndDir : filesAndDirs )
            {
                // TFile.listFiles() returns TFile objects, which is what lets this cast succeed.
                file = (TFile)filesAndDir;
                if ( !file.isDirectory() )
                {
                    result.add( file ); // only files are listed
                }
                // recursive call for directories
                if ( file.isDirectory() )
                {
                    List< TFile > deeperList = getFileListing( file );
                    result.addAll( deeperList );
                }
            }
        }
        catch ( Exception e )
        {
            Log.error( ZipCompressor.class, e.getMessage(), e );
        }
        return result;
    }

    /**
     * Function which is zipping folders
     */
    public void madeZipFile( String srcFolder, String destZipPath )
    {
        TFile srcFolderFile = new TFile( srcFolder );
        TFile destZipFile = new TFile( destZipPath );

        if ( !srcFolderFile.exists() )
        {
            Log.error( getClass(), "Folder path does not exist" );
            return;
        }

        if ( srcFolderFile.isFile() )
        {
            try
            {
                copyFile( srcFolder, destZipPath );
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                srcFolderFile.cp_r( destZipFile );
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }

        try
        {
            TVFS.umount();
        }
        catch ( FsSyncException e )
        {
            e.printStackTrace();
        }
    }

    /*
     * - return a file from the archive as string
     */
    @Override
    public String getFileAsString( String archiveNamePlusExt, String fullFilePath, String password )
        throws Exception
    {
        String asString = "";
        TConfig config = TConfig.push();
        try
        {
            String sourceFileExt = "zip";
            TFile archiveFile = null;

            if ( password != null && !password.isEmpty() )
            {
                config.setOutputPreferences( config.getOutputPreferences().or( BitField.of( FsOutputOption.ENCRYPT ) ) );
            }

            TArchiveDetector detector = null;
            // Only the "zip" suffix is mapped here, to the AES driver when a password is given, so
            // the archive path must end in .zip to be opened as a ZIP.
            if ( password != null && !password.isEmpty() )
            {
                detector = winZipAesArchiveDetector( TArchiveDetector.ALL, sourceFileExt, password.getBytes() );
            }
            else
            {
                detector = new TArchiveDetector( TArchiveDetector.ALL, sourceFileExt, new ZipDriver(
                    IOPoolLocator.SINGLETON ) );
            }
            archiveFile = new TFile( archiveNamePlusExt, detector );
            // The folder calculations below search for "/" in this result, so the archive path
            // needs at least one "/" for substring() to work.
            archiveNamePlusExt = FileUtil.makePathConsistant( archiveNamePlusExt );

            // string file inside archive
            TFile tmpDir =
                new TFile( archiveNamePlusExt.substring( 0, archiveNamePlusExt.lastIndexOf( "/" ) ) + "/temp",
                    TArchiveDetector.NULL );
            TFile entry = null;

            entry = new TFile( archiveNamePlusExt + "/" + fullFilePath, detector );

            if ( entry.exists() )
            {
                File file = null;
                try
                {

                    TVFS.umount();

                    // For example, archive "/data/in/a.zip" and entry "docs/readme.txt" give the
                    // temporary file "/data/in/temp/readme.txt".
                    String origFilename = fullFilePath.substring( fullFilePath.lastIndexOf( "/" ) + 1 );
                    file =
                        new File( archiveNamePlusExt.substring( 0, archiveNamePlusExt.lastIndexOf( "/" ) ) + "/" + "temp"
                            + "/" + origFilename );
                    if ( !file.getParentFile().exists() )
                    {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    // entry.output() copies the entry's bytes into the stream, and
                    // try-with-resources closes the file afterwards.
                    try ( FileOutputStream out = new FileOutputStream( file ) )
                    {
                        entry.output( out );
                    }
                    try
                    {
                        // The file is read with one read() call sized by available(), and the
                        // bytes are decoded with the platform default charset.
                        FileInputStream inStream = new FileInputStream( file );
                        byte[] result = new byte[ inStream.available() ];
                        inStream.read( result );
                        inStream.close();
                        asString = new String( result );
                    }
                    catch ( Exception ex )
                    {
                        asString = "";
                        Log.error( getClass(), " getFileAsBytes() error reading file from zip archive : "
                            + ex.getMessage() );
                    }
                    finally
                    {
                        // If delete fails, deleteOnExit() removes the temporary file when the JVM
                        // exits.
                        try
                        {
                            if ( file != null )
                            {
                                if ( !file.delete() )
                                {
                                    file.deleteOnExit();
                                }
                            }
                        }
                        catch ( Exception ex )
                        {
                            Log.error( getClass(), " getFileAsBytes() error deleting temp file : " + ex.getMessage() );
                        }
                    }

                }
                catch ( FileNotFoundException fnfe )
                {
                    // A FileNotFoundException from the temporary file leaves the result as "".
                    asString = "";
                    Log.error( getClass(), " getFileAsString() defaulting to \"\" due to:" + fnfe.getMessage() );
                }
            }

            TVFS.umount();
        }
        catch ( Exception e )
        {
            Log.error( getClass(), e.getMessage(), e );
        }
        finally
        {
            config.close();
        }

        return asString;
    }

    /*
     * - return a file from the archive as bytes
     */
    @Override
    public byte[] getFileAsBytes( String archiveNamePlusExt, String fullFilePath, String password )
        throws Exception
    {
        byte[] asBytes = null;
        TConfig config = TConfig.push();
        try
        {
            String sourceFileExt = "zip";
            TFile archiveFile = null;

            if ( password != null && !password.isEmpty() )
            {
                config.setOutputPreferences( config.getOutputPreferences().or( BitField.of( FsOutputOption.ENCRYPT ) ) );
            }

            TArchiveDetector detector = null;
            if ( password != null && !password.isEmpty() )
            {
                detector = winZipAesArchiveDetector( TArchiveDetector.ALL, sourceFileExt, password.getBytes() );
            }
            else
            {
                detector = new TArchiveDetector( TArchiveDetector.ALL, sourceFileExt, new ZipDriver(
                    IOPoolLocator.SINGLETON ) );
            }
            archiveFile = new TFile( archiveNamePlusExt, detector );
            archiveNamePlusExt = FileUtil.makePathConsistant( archiveNamePlusExt );

            // string file inside archive
            TFile tmpDir =
                new TFile( archiveNamePlusExt.substring( 0, archiveNamePlusExt.lastIndexOf( "/" ) ) + "/temp",
                    TArchiveDetector.NULL );
            TFile entry = null;

            entry = new TFile( archiveNamePlusExt + "/" + fullFilePath, detector );

            if ( entry.exists() )
            {
                File file = null;
                try
                {

                    TVFS.umount();

                    String origFilename = fullFilePath.substring( fullFilePath.lastIndexOf( "/" ) + 1 );
                    file =
                        new File( archiveNamePlusExt.substring( 0, archiveNamePlusExt.lastIndexOf( "/" ) ) + "/" + "temp"
                            + "/" + origFilename );
                    if ( !file.getParentFile().exists() )
                    {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    try ( FileOutputStream out = new FileOutputStream( file ) )
                    {
                        entry.output( out );
                    }
                    try
                    {
                        FileInputStream inStream = new FileInputStream( file );
                        // The buffer is sized by available() and filled with a single read() call.
                        asBytes = new byte[ inStream.available() ];
                        inStream.read( asBytes );
                        inStream.close();

                    }
                    catch ( Exception ex )
                    {
                        asBytes = null;
                        Log.error( getClass(), " getFileAsBytes() error reading file from zip archive : "
                            + ex.getMessage() );
                    }
                    finally
                    {
                        try
                        {
                            if ( file != null )
                            {
                                if ( !file.delete() )
                                {
                                    file.deleteOnExit();
                                }
                            }
                        }
                        catch ( Exception ex )
                        {
                            Log.error( getClass(), " getFileAsBytes() error deleting temp file : " + ex.getMessage() );
                        }
                    }

                }
                catch ( FileNotFoundException fnfe )
                {
                    // A FileNotFoundException from the temporary file leaves the result null.
                    asBytes = null;
                    Log.error( getClass(), " getFileAsBytes() defaulting to \"\" due to:" + fnfe.getMessage() );
                }
            }

            TVFS.umount();
        }
        catch ( Exception e )
        {
            Log.error( getClass(), e.getMessage(), e );
        }
        finally
        {
            config.close();
        }

        return asBytes;
    }

    // Treats outFile as a directory: it creates it and writes the input there under its own file
    // name. The name is the text after the last backslash, so "C:\in\a.txt" becomes outFile +
    // "\a.txt", while a path with only forward slashes keeps its whole path as the name. The copy
    // runs one unbuffered byte at a time.
    public void copyFile( String inFile, String outFile )
        throws IOException
    {

        String fileName = inFile.substring( inFile.lastIndexOf( '\\' ) + 1 );

        TFile f = new TFile( outFile );
        f.mkdirs();

        outFile = outFile + "\\" + fileName;

        int c;
        TFile inputFile = new TFile( inFile );
        TFile outputFile = new TFile( outFile );

        try ( FileInputStream in = new FileInputStream( inputFile );
              FileOutputStream out = new FileOutputStream( outputFile ) )
        {

            while ( ( c = in.read() ) != - 1 )
            {
                out.write( c );
            }
        }

    }

    // Deletes a file, or a folder and everything under it, ignoring each delete result. Returns 1
    // for a missing path or a single file; for a folder it returns the number of direct children
    // only. For example, two files plus one subfolder holding five files give 3.
    public static int deleteFiles( File rootPath )
    {
        if ( !rootPath.exists() )
        {
            return 1;
        }
        if ( rootPath.isDirectory() )
        {
            File[] files = rootPath.listFiles();
            for ( File file : files )
            {
                if ( file.isDirectory() )
                {
                    deleteFiles( file );
                }
                else
                {
                    file.delete();
                }
            }
            rootPath.delete();
            return files.length;
        }
        else
        {
            rootPath.delete();
            return 1;
        }
    }

    // Maps the given suffixes, separated by "|", to a CustomZipDriver keyed by the password. Any
    // other suffix falls through to the drivers of the delegate.
    public TArchiveDetector winZipAesArchiveDetector( FsDriverProvider delegate, String suffixes, byte[] password )
    {
        return new TArchiveDetector( delegate, suffixes, new CustomZipDriver( password ) );
    }

    // A ZipDriver that encodes entry names in UTF-8 and supplies the same WinZip AES parameters
    // for every archive it mounts, whatever the model or charset.
    final class CustomZipDriver extends ZipDriver
    {
        /**
         * One parameter object, and so one password, is shared by every archive this driver
         * instance handles.
         */
        final ZipCryptoParameters param;

        public CustomZipDriver( byte[] password )
        {
            super( IOPoolLocator.SINGLETON, Charset.forName( "UTF8" ) );
            param = new CustomWinZipAesParameters( password );
        }

        @Override protected ZipCryptoParameters zipCryptoParameters( FsModel model, Charset charset )
        {
            return param;
        }

        /**
         * Returns the controller unchanged, so this driver adds no decorating layer of its own.
         */
        public <M extends FsModel> FsController<M> decorate(FsController<M> controller) {
            return controller;
        }

        /**
         * Returning false tells ZipDriver that entry data copied between ZIP archives through this
         * driver need not be decompressed and recompressed.
         */
        @Override protected boolean process( ZipDriverEntry input, ZipDriverEntry output )
        {
            return false;
        }
    }

    // Supplies one fixed password for both reading and writing, with AES key strength fixed at 256
    // bits. Both the stored array and each returned password are copies made with clone(), so
    // changes to a returned array never reach the stored one.
    final class CustomWinZipAesParameters implements WinZipAesParameters
    {
        final byte[] password;

        CustomWinZipAesParameters( byte[] password )
        {
            this.password = password.clone();
        }

        @Override public byte[] getWritePassword( String name )
            throws ZipKeyException
        {
            return password.clone();
        }

        @Override public byte[] getReadPassword( String name, boolean invalid )
            throws ZipKeyException
        {
            // TrueZIP passes invalid as true after the password it was given failed. Throwing here
            // stops retries and puts "(invalid password)" in the message, which extract() checks
            // for.
            if ( invalid )
            {
                throw new ZipKeyException( name + " (invalid password)" );
            }
            return password.clone();
        }

        @Override public AesKeyStrength getKeyStrength( String name )
            throws ZipKeyException
        {
            // Every entry is written with 256-bit AES, whatever the entry name.
            return AesKeyStrength.BITS_256;
        }

        @Override public void setKeyStrength( String name, AesKeyStrength keyStrength )
            throws ZipKeyException
        {
            // The assert runs only when assertions are enabled, and the key strength passed in is
            // never stored.
            assert AesKeyStrength.BITS_256 == keyStrength;
        }
    }
}
