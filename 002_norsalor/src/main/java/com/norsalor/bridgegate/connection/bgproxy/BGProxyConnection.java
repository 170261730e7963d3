/*
 * Client side of a binary request/reply exchange with a remote proxy, sent over the connection
 * opened from BridgeGateController.bgProxyServerURL, which is re-read on every call. Each public
 * request method builds the whole request body in memory: auth line, command tag, a header joined
 * by the unit separator, and a long length slot. Only the PUT request follows that slot with
 * payload bytes. It then posts the body and reads back a UTF header and a length. The inbox
 * listing is turned into bare file names by convertToList, a GET download is written through
 * saveFile, and the other calls upload or remove remote files. All five request methods share one
 * static counter that limits how often proxy rejections are logged.
 */
package com.norsalor.bridgegate.connection.bgproxy;

import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Version;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class BGProxyConnection
{
    /**
     * Shared by all five request methods; it counts "_XX" rejection replies and goes back to zero
     * each time a rejection is logged.
     */
    private static int bgProxyRejectReportedCount = 0;
    /**
     * Returns "AUTH_DATA: cv=" followed by the URL-encoded program version, and is written first
     * in every request body.
     */
    public static String buildAuthHeader()
    {
        try
        {
            StringBuilder hdr = new StringBuilder("AUTH_DATA: ");
            hdr.append("cv=" + URLEncoder.encode(Version.getVersion(), "UTF-8"));
            return hdr.toString();
        }
        catch(UnsupportedEncodingException ex)
        {
            // UTF-8 is a charset every Java runtime must support, so this branch is not expected
            // to run; it is wrapped in an Error rather than declared.
            throw new Error(ex);
        }
    }
    // Joins adapter, action and filename with the unit separator character
    public static String buildRequestHeaderStr(String adapter, String action, String filename)
    {
        String requestStr = "";
        try
        {
            // Both adapter and action must be non-null and non-empty; otherwise nothing is built
            // and the empty string is returned.
            if (adapter != null && !adapter.isEmpty() && action != null && !action.isEmpty())
            {
                StringBuilder sb = new StringBuilder();
                sb.append(adapter);
                sb.append("\u001f");
                sb.append(action);
                sb.append("\u001f");
                
                // A null filename is replaced by BGProxyConstants.nul, so the header always has
                // three fields before trimming.
                sb.append( filename != null ? filename : BGProxyConstants.nul);
                requestStr = sb.toString().trim();
            }
        }
        catch (Exception ex)
        {
            // Any exception is logged and the empty string is returned, the same as for missing
            // adapter or action.
            Log.error(BGProxyConnection.class, "", ex);
        }

        return requestStr;
    }
    /**
     * Turns a reply payload into a list of file names; a null or empty builder yields an empty
     * list.
     */
    public static List<String> convertToList(StringBuilder sb)
    {
        List<String> as2FilesToExecute = Lists.newArrayList();
        try
        {
            if (sb != null && sb.length() > 0)
            {
                final String RS = "\u001c";
                // Entries are separated by U+001C; consecutive separators produce empty entries,
                // which the filter below drops.
                List<String> listOfPaths = Arrays.asList(sb.toString().split(RS));
                for (String aPath : listOfPaths)
                {
                    // Entries starting with "NO FILES FOUND" are skipped, so a reply with only
                    // that marker yields an empty list.
                    if (aPath != null && !aPath.isEmpty() && !aPath.startsWith("NO FILES FOUND"))
                    {
                        Path p = Paths.get(aPath);
                        // Only the last path element is kept after normalizing; for example
                        // "/out/a/../b/x.edi" normalizes to "/out/b/x.edi" and adds "x.edi".
                        as2FilesToExecute.add( p.normalize().toFile().getName() );
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // A failure part way through is only logged at debug level, and the names collected
            // before it are still returned.
            Log.debug(BGProxyConnection.class,() -> "convertToList() ", ex);
        }
        return as2FilesToExecute;
    }
    /**
     * Asks the proxy for its AS2 inbox listing and returns the file names; any failure or
     * rejection gives an empty list.
     */
    public static List<String> getInboxFromProxy()
    {
        List<String> as2FilesToExecute = Lists.newArrayList();
        try
        {
            // Joins base and path with exactly one slash: a base ending in "/" gets
            // "portal/gui?proxy=true", any other base gets "/portal/gui?proxy=true".
            String serverUrl = BridgeGateController.bgProxyServerURL + (BridgeGateController.bgProxyServerURL.endsWith("/") ? "portal/gui?proxy=true" :  "/portal/gui?proxy=true") ;
            Log.debug(BGProxyConnection.class, "Connecting to: " + serverUrl);
            URL url = new URL(serverUrl);
            URLConnection con = url.openConnection();
            con.setUseCaches(false);
            // Enabling output makes the request send a body; for an HTTP URL this turns the
            // request into a POST.
            con.setDoOutput(true);
            con.setDoInput(true);
            // The body is assembled in a byte array first so its exact size is known for the
            // Content-length property before the stream is opened.
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut))
            {
                String authHeader = buildAuthHeader();
                // Field order is fixed: auth line, command tag, request header, then a long, each
                // written by DataOutputStream so the reply side can read them back in the same
                // order.
                out.writeUTF(authHeader);
                out.writeUTF("_PRXY_AS2INBX");
                String requestHeader = buildRequestHeaderStr(  "AS2SERVER",
                                                               BGProxyConstants.ACTION.LISTAS2INBOX.name(),
                                                               "");
                out.writeUTF(requestHeader);
                // The -999 fills the length slot that PUT uses for the payload size; no payload
                // bytes follow it here.
                out.writeLong(-999);
                out.flush();
                byte[] buf = byteOut.toByteArray();
                con.setRequestProperty("Content-type", "application/octet-stream");
                // Request properties must be set before getOutputStream, because opening the
                // stream connects and later changes are refused.
                con.setRequestProperty("Content-length", ""+buf.length);
                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream()) )
                {
                    dataOut.write(buf);
                    dataOut.flush();

                }
                // Reading the input stream completes the exchange; the reply starts with a
                // modified-UTF-8 header string.
                try (DataInputStream in = new DataInputStream(con.getInputStream()) )
                {
                    StringBuilder sb = new StringBuilder();
                    String headers = in.readUTF();
                    // A header beginning with "_XX" is treated as a rejection; no length is read
                    // and the method returns whatever was collected, here an empty list.
                    if (headers.startsWith("_XX"))
                    {
                        bgProxyRejectReportedCount++;
                        // Starting from zero, the first rejection only raises the counter to 1;
                        // the second reaches 2, logs and resets. So one error is logged for every
                        // two rejections, counted across all five request methods.
                        if (  (bgProxyRejectReportedCount > 1 ) || (bgProxyRejectReportedCount > 360) )
                        {
                            bgProxyRejectReportedCount = 0;
                            Log.error(BGProxyConnection.class,
                                    " getInboxFromProxy() " +
                                            "Error, the remote BGProxy returned an invalid response of \"_XX\" which indicates that" +
                                            " the BGProxyFilter rejected the request.\r\n" +
                                            "Remote AS2 messages will not be processed!\n\r");
                        }
                    }
                    else
                    {
                        // Header fields are adapter, action and a third value split on U+001F; any
                        // missing field defaults to the empty string.
                        String[] headersSplits = (headers != null) ? headers.split("\u001f") : new String[0];
                        String adapter = (headersSplits.length > 0) ? headersSplits[0] : "";
                        String action = (headersSplits.length > 1) ? headersSplits[1] : "";
                        String filename = (headersSplits.length > 2) ? headersSplits[2] : "";
                        // A positive length means that many payload bytes follow; zero or a
                        // negative value leaves the builder empty, which gives an empty list.
                        long length = in.readLong();
                        if (length > 0)
                        {
                            // readBytes reads exactly length bytes or throws, so a truncated reply
                            // ends in the catch below with no names returned.
                            byte[] fileData = readBytes(in, length);
                            sb.append(new String(fileData, StandardCharsets.UTF_8));
                        }
                        // The payload is decoded as UTF-8 and split into file names by
                        // convertToList.
                        as2FilesToExecute.addAll(BGProxyConnection.convertToList(sb));
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Connection, protocol and parse errors are only printed; the caller sees the default
            // result, here an empty list.
            e.printStackTrace();
        }

        return as2FilesToExecute;
    }
    /**
     * Sends a _PRXY_DEL request with the DEL action for one file and returns true only when the
     * proxy reports success.
     */
    public static boolean deleteFileRemoteOutbox(String filename)
    {
        boolean success = false;
        try
        {
            String serverUrl = BridgeGateController.bgProxyServerURL + (BridgeGateController.bgProxyServerURL.endsWith("/") ? "portal/gui?proxy=true" :  "/portal/gui?proxy=true") ;
            Log.debug(BGProxyConnection.class, "Connecting to: " + serverUrl);
            URL url = new URL(serverUrl);
            URLConnection con = url.openConnection();
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setDoInput(true);
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut))
            {
                String authHeader = buildAuthHeader();
                out.writeUTF(authHeader);
                out.writeUTF("_PRXY_DEL");

                String requestHeader = buildRequestHeaderStr(  "AS2SERVER",
                                                               BGProxyConstants.ACTION.DEL.name(),
                                                               filename);
                out.writeUTF(requestHeader);
                out.writeLong(-999);
                out.flush();
                byte[] buf = byteOut.toByteArray();
                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", ""+buf.length);
                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream()) )
                {
                    dataOut.write(buf);
                    dataOut.flush();

                }
                try (DataInputStream in = new DataInputStream(con.getInputStream()) )
                {
                    StringBuilder sb = new StringBuilder();
                    String headers = in.readUTF();
                    if (headers.startsWith("_XX"))
                    {
                        bgProxyRejectReportedCount++;
                        if (  (bgProxyRejectReportedCount > 1 ) || (bgProxyRejectReportedCount > 360) )
                        {
                            bgProxyRejectReportedCount = 0;
                            Log.error(BGProxyConnection.class,
                                    " getInboxFromProxy() " +
                                            "Error, the remote BGProxy returned an invalid response of \"_XX\" which indicates that" +
                                            " the BGProxyFilter rejected the request.\r\n" +
                                            "Remote AS2 messages will not be processed!\n\r");
                        }
                    }
                    else
                    {
                        String[] headersSplits = (headers != null) ? headers.split("\u001f") : new String[0];
                        String adapter = (headersSplits.length > 0) ? headersSplits[0] : "";
                        String action = (headersSplits.length > 1) ? headersSplits[1] : "";
                        String result = (headersSplits.length > 2) ? headersSplits[2] : "";
                        long length = in.readLong();
                        // The third header field decides success: values starting with
                        // "SUCCESSFULLY" or "ALREADY" both count, so deleting a file that is
                        // already gone still returns true.
                        if  (result.startsWith("SUCCESSFULLY") || result.startsWith("ALREADY"))
                            success = true;

                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return success;
    }
    /**
     * Uploads the content of ds to the proxy under filename; returns true only when the proxy
     * reports success.
     */
    public static boolean putFileRemoteOutbox(String filename, DataStream ds)
    {
        boolean success = false;
        try
        {
            String serverUrl = BridgeGateController.bgProxyServerURL + (BridgeGateController.bgProxyServerURL.endsWith("/") ? "portal/gui?proxy=true" :  "/portal/gui?proxy=true") ;
            Log.debug(BGProxyConnection.class, "Connecting to: " + serverUrl);
            URL url = new URL(serverUrl);
            URLConnection con = url.openConnection();
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setDoInput(true);

            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut) )
            {
                String authHeader = buildAuthHeader();
                out.writeUTF(authHeader);
                out.writeUTF("_PRXY_PUT");
                String requestHeader = buildRequestHeaderStr(  "AS2SERVER",
                                                               BGProxyConstants.ACTION.PUT.name(),
                                                               filename);
                out.writeUTF(requestHeader);
                // This request has no -999 placeholder; its length slot is written later, directly
                // to the connection, holding the real payload size.
                out.flush();
                byte[] buf = byteOut.toByteArray();
                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", ""+buf.length);
                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream()) )
                {
                    dataOut.write(buf);
                    long length = ds.getDataStreamSize();
                    // The declared size from ds is sent before the bytes, so the receiver knows
                    // how many payload bytes follow.
                    dataOut.writeLong(length);
                    try (BufferedInputStream bis =  new BufferedInputStream(ds.getAsInputStream()) )
                    {
                        final int BUFFER_SIZE = 1048576;

                        byte[] buffer = new byte[BUFFER_SIZE];
                        int bytesRead;
                        int totalBytesRead = 0;
                        // Copies the stream in chunks of up to 1 MiB; only the bytesRead portion
                        // of each chunk is written.
                        while ((bytesRead = bis.read(buffer, 0, BUFFER_SIZE)) > -1)
                        {
                            byte[] outBytes = new byte[bytesRead];
                            System.arraycopy(buffer, 0, outBytes, 0, bytesRead);
                            dataOut.write(outBytes);
                            totalBytesRead += bytesRead;
                            // Copying stops once the declared size has been sent, or earlier if
                            // the stream ends first.
                            if (length == totalBytesRead)
                                break;
                        }
                    }
                    dataOut.flush();


                }
                try (DataInputStream in = new DataInputStream(con.getInputStream()) )
                {
                    StringBuilder sb = new StringBuilder();
                    String headers = in.readUTF();
                    if (headers.startsWith("_XX"))
                    {
                        bgProxyRejectReportedCount++;
                        if (  (bgProxyRejectReportedCount > 1 ) || (bgProxyRejectReportedCount > 360) )
                        {
                            bgProxyRejectReportedCount = 0;
                            Log.error(BGProxyConnection.class,
                                    " getInboxFromProxy() " +
                                        "Error, the remote BGProxy returned an invalid response of \"_XX\" which indicates that" +
                                            " the BGProxyFilter rejected the request.\r\n" +
                                        "Remote AS2 messages will not be processed!\n\r");
                        }
                    }
                    else
                    {
                        String[] headersSplits = (headers != null) ? headers.split("\u001f") : new String[0];
                        String adapter = (headersSplits.length > 0) ? headersSplits[0] : "";
                        String action = (headersSplits.length > 1) ? headersSplits[1] : "";
                        String result = (headersSplits.length > 2) ? headersSplits[2] : "";
                        long length = in.readLong();
                        // As for delete, a third field starting with "SUCCESSFULLY" or "ALREADY"
                        // counts as success.
                        if  (result.startsWith("SUCCESSFULLY") || result.startsWith("ALREADY"))
                            success = true;

                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return success;
    }
    /**
     * Downloads one file from the remote inbox into the local AS2 server inbox. It returns true
     * only if the reply length is positive and the local file exists afterwards with exactly that
     * length. A zero-length reply is treated as not found.
     */
    public static boolean getFileRemoteInbox(String filename)
    {
        boolean success = false;
        try
        {
            String serverUrl = BridgeGateController.bgProxyServerURL + (BridgeGateController.bgProxyServerURL.endsWith("/") ? "portal/gui?proxy=true" :  "/portal/gui?proxy=true") ;
            Log.debug(BGProxyConnection.class, "Connecting to: " + serverUrl);
            URL url = new URL(serverUrl);
            URLConnection con = url.openConnection();
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setDoInput(true);
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut) )
            {
                String authHeader = buildAuthHeader();
                out.writeUTF(authHeader);
                // The GET command names the single file to fetch; the reply length is the file
                // size and the file bytes follow it.
                out.writeUTF("_PRXY_GET");
                String requestHeader = buildRequestHeaderStr(  "AS2SERVER",
                                                               BGProxyConstants.ACTION.GET.name(),
                                                               filename);
                out.writeUTF(requestHeader);
                out.writeLong(-999);
                out.flush();
                byte[] buf = byteOut.toByteArray();
                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", ""+buf.length);
                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream()) )
                {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                try (DataInputStream in = new DataInputStream(con.getInputStream()) )
                {
                    new StringBuilder();
                    String headers = in.readUTF();
                    if (headers.startsWith("_XX"))
                    {
                        bgProxyRejectReportedCount++;
                        if (  (bgProxyRejectReportedCount > 1 ) || (bgProxyRejectReportedCount > 360) )
                        {
                            bgProxyRejectReportedCount = 0;
                            Log.error(BGProxyConnection.class,
                                    " getInboxFromProxy() " +
                                            "Error, the remote BGProxy returned an invalid response of \"_XX\" which indicates that" +
                                            " the BGProxyFilter rejected the request.\r\n" +
                                            "Remote AS2 messages will not be processed!\n\r");
                        }
                    }
                    else
                    {
                        String[] headersSplits = (headers != null) ? headers.split("\u001f") : new String[0];
                        String adapter = (headersSplits.length > 0) ? headersSplits[0] : "";
                        String action = (headersSplits.length > 1) ? headersSplits[1] : "";
                        String result = (headersSplits.length > 2) ? headersSplits[2] : "";
                        long length = in.readLong();
                        if (length > 0)
                        {
                            try
                            {
                                // The inbox constant and the file name are joined as plain
                                // strings, so any separator between them must already be part of
                                // the constant.
                                Path localPath = Paths.get(BGProxyConstants.LOCAL_AS2SERVER_INBOX_PATH + filename);
                                // An older local copy is removed first so that it cannot pass the
                                // size check below.
                                localPath.toFile().delete();
                                saveFile(localPath.toString(), in, length);
                                // The download counts only if the file now exists with exactly the
                                // announced size; otherwise the partial file is deleted.
                                if (localPath.toFile().exists() && localPath.toFile().length() == length)
                                    success = true;
                                else
                                    localPath.toFile().delete();
                            }
                            catch(Exception ex)
                            {
                                // A failure while saving is logged at debug level and leaves
                                // success false.
                                Log.debug(BGProxyConnection.class, () -> "getFileRemoteInbox() receive response error ", ex);
                            }
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return success;
    }
    /**
     * Reads exactly length bytes into memory and fails instead of returning a short array.
     */
    private static byte[] readBytes(DataInputStream in, long length) throws IOException
    {
        // Negative lengths and lengths too large for a byte array are rejected before any read.
        if (length < 0 || length > Integer.MAX_VALUE - 8)
            throw new IOException("Invalid response length: " + length);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long remaining = length;
        while (remaining > 0)
        {
            // Each read asks for at most the bytes still owed, so no bytes beyond the payload are
            // taken from the stream.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            // A stream that ends before length bytes have arrived throws EOFException.
            if (n < 0)
                throw new EOFException();
            data.write(buffer, 0, n);
            remaining -= n;
        }
        return data.toByteArray();
    }
    /**
     * Writes up to length bytes from the stream to the named file. Errors are logged and not
     * thrown, so callers check the file afterwards.
     */
    private static void saveFile(String filename, DataInputStream iStream, long length)
    {
        // A null or empty name or a null stream returns at once without creating any file.
        if ( (filename == null) || (filename != null && filename.isEmpty()) || (iStream == null) ) return;

        final int BUFFER_SIZE = 1048576;
        try
        {
            Path path = Paths.get(filename);
            try
            {
                // Failure to create parent folders is only logged; opening the file below then
                // fails and is logged by the outer catch.
                Files.createParentDirs(path.toFile());
            }
            catch(Exception ex)
            {
                Log.error(BGProxyConnection.class, "saveFile() createParentDirs() error: " + ex.getMessage());
            }
            try(BufferedOutputStream oStream = new BufferedOutputStream(new FileOutputStream(path.toFile())))
            {

                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                int totalBytesRead = 0;
                // Copies in chunks of up to 1 MiB and stops at end of stream or once the running
                // total equals length.
                while ((bytesRead = iStream.read(buffer, 0, BUFFER_SIZE)) > -1)
                {
                    byte[] outBytes = new byte[bytesRead];
                    System.arraycopy(buffer, 0, outBytes, 0, bytesRead);
                    oStream.write(outBytes);
                    totalBytesRead += bytesRead;
                    if (length == totalBytesRead)
                        break;
                }
            }

        }
        catch (Exception ex)
        {
            // Any error leaves a missing or short file, which the size check in getFileRemoteInbox
            // detects.
            Log.error(BGProxyConnection.class,"saveFile() ", ex);
        }
    }
    /**
     * Asks the proxy to remove one file and returns nothing; the result is only visible in the
     * debug log or a printed stack trace.
     */
    public static void deleteRemoteFile(String filename)
    {
        try
        {
            String serverUrl = BridgeGateController.bgProxyServerURL + (BridgeGateController.bgProxyServerURL.endsWith("/") ? "portal/gui?proxy=true" :  "/portal/gui?proxy=true") ;
            Log.debug(BGProxyConnection.class, "Connecting to: " + serverUrl);
            URL url = new URL(serverUrl);
            URLConnection con = url.openConnection();
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setDoInput(true);
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut) )
            {
                String authHeader = buildAuthHeader();
                out.writeUTF(authHeader);
                // This request uses the _PRXY_DELPEND tag with the DELFILE action, unlike
                // deleteFileRemoteOutbox, which uses _PRXY_DEL with DEL.
                out.writeUTF("_PRXY_DELPEND");
                String requestHeader = buildRequestHeaderStr(  "AS2SERVER",
                                                               BGProxyConstants.ACTION.DELFILE.name(),
                                                               filename);
                out.writeUTF(requestHeader);
                out.writeLong(-999);
                out.flush();
                byte[] buf = byteOut.toByteArray();
                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", ""+buf.length);
                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream()) )
                {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                try (DataInputStream in = new DataInputStream(con.getInputStream()) )
                {
                    new StringBuilder();
                    String headers = in.readUTF();
                    if (headers.startsWith("_XX"))
                    {
                        bgProxyRejectReportedCount++;
                        if (  (bgProxyRejectReportedCount > 1 ) || (bgProxyRejectReportedCount > 360) )
                        {
                            bgProxyRejectReportedCount = 0;
                            Log.error(BGProxyConnection.class,
                                    " getInboxFromProxy() " +
                                            "Error, the remote BGProxy returned an invalid response of \"_XX\" which indicates that" +
                                            " the BGProxyFilter rejected the request.\r\n" +
                                            "Remote AS2 messages will not be processed!\n\r");
                        }
                    }
                    else
                    {
                        String[] headersSplits = (headers != null) ? headers.split("\u001f") : new String[0];
                        String adapter = (headersSplits.length > 0) ? headersSplits[0] : "";
                        String action = (headersSplits.length > 1) ? headersSplits[1] : "";
                        String result = (headersSplits.length > 2) ? headersSplits[2] : "";
                        long length = in.readLong();
                        // The third header field is only logged here; no success value is derived
                        // from it.
                        Log.debug(BGProxyConnection.class," deleteRemoteFile() result="+result);

                    }
                }
            }

        }
        catch (Exception e)
        {
            // Errors are printed and not thrown, so callers cannot tell whether the removal
            // happened.
            e.printStackTrace();
        }
    }

}
