package com.norsalor.bridgegate.connection;

import com.google.common.primitives.Ints;
import com.norsalor.bridgegate.SessionBase;
import com.norsalor.bridgegate.Version;
import com.norsalor.util.GeneralUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GUIServletConnection
{
    /**
     * Call the servlet and read a single file in the response back.
     */
    public static byte[] receiveFile(final String code, final ArrayList parameters)
        throws IOException
    {
        // Build a handshake header and set up the output for the request
        URLConnection con =
            connectAndSend(getServerURL(), code, parameters, SessionBase.getLastLoginUserName(),
                SessionBase.getLastLoginPassword(), Version.getVersion());

        // Read a byte array back.
        DataInputStream in = new DataInputStream(con.getInputStream());
        // The response starts with a long. A negative value marks an error whose reason follows as
        // one UTF string. Otherwise it is the byte count of the file data that follows.
        long length = in.readLong();
        if (length < 0) //is an error message
        {
            String reason = in.readUTF();
            throw new IOException(reason);
        }

        // checkedCast throws IllegalArgumentException instead of truncating when the length is
        // above Integer.MAX_VALUE, e.g. 3,000,000,000 bytes.
        byte[] fileData = new byte[Ints.checkedCast(length)];
        // Blocks until exactly length bytes arrive, and throws EOFException if the stream ends
        // first.
        in.readFully(fileData);

        return fileData;
    }

    public static String receiveTextFile(final String code,
        final ArrayList parameters) throws IOException
    {
        // Build a handshake header and set up the output for the request
        URLConnection con =
            connectAndSend(getServerURL(), code, parameters, SessionBase.getLastLoginUserName(),
                SessionBase.getLastLoginPassword(), Version.getVersion());

        // Read the text content back.
        DataInputStream in = new DataInputStream(con.getInputStream());
        // Unlike receiveFile, a negative length is not treated as an error here, and whatever UTF
        // string follows is returned as the text.
        in.readLong(); //throw away
        return in.readUTF();
    }

    public static ArrayList<String> sendRequest(final String code,
        final ArrayList parameters) throws IOException
    {
        // Build a handshake header and set up the output for the request
        URLConnection con =
            connectAndSend(getServerURL(), code, parameters, SessionBase.getLastLoginUserName(),
                SessionBase.getLastLoginPassword(), Version.getVersion());

        ArrayList retVal = new ArrayList();
        if (con != null) //a valid connection was established
        {
            //Read back the response in plain UTF-8 into an ArrayList
            DataInputStream in = new DataInputStream(con.getInputStream());
            retVal = receiveResponse(in);
        }
        return retVal;
    }

    public static ArrayList<String> sendAnonymousRequest(String serverURL,
        final String code, final ArrayList parameters) throws IOException
    {
        // Build a handshake header and set up the output for the request
        URLConnection con =
            connectAndSend(serverURL, code, parameters, "", "", Version
                .getVersion());

        ArrayList retVal = new ArrayList();
        if (con != null) //a valid connection was established
        {
            //Read back the response in plain UTF-8 into an ArrayList
            DataInputStream in = new DataInputStream(con.getInputStream());
            retVal = receiveResponse(in);
        }
        return retVal;
    }

    public static ArrayList sendRequest(String serverURL, final String code,
        final String srcFileName, final String fileName,
        final String userName, final String password, final String version,
        final boolean sendBytes) throws Exception
    {

        // Build a handshake and send data
        HttpURLConnection con;
        // "_Abin" uploads are not chunked. Their body layout is length-prefixed, while other codes
        // stream the file until the end.
        if ("_Abin".equals(code))
        {
            con = connect(serverURL, false);
        }
        else
        {
            con = connect(serverURL);
        } //intialize the connection
        String authHeader = buildAuthHeader(userName, password, version);
        sendBytes(code, srcFileName, fileName, con, authHeader);

        DataInputStream in = new DataInputStream(con.getInputStream());
        return receiveResponse(in);
    }

    private static URLConnection connectAndSend(String serverURL, String code,
        ArrayList parameters, String userName, String password, String version)
        throws IOException
    {
        // Make a url object
        HttpURLConnection con = connect(serverURL);

        // connectAndSend returns null for an unsupported URL. The sendRequest variants then return
        // an empty list.
        if (con != null)
        {
            String authHeader = buildAuthHeader(userName, password, version);
            send(code, parameters, con, authHeader);
        }
        return con;
    }

    /**
     * Read in a UTF String and add it to an <code>ArrayList</code> until end of file.
     */
    private static ArrayList<String> receiveResponse(DataInputStream in)
        throws IOException
    {
        ArrayList retVal = new ArrayList();
        try
        {
            // The response carries no count, so strings are read until the stream ends.
            // EOFException is the only normal way out of this loop.
            while (true)
            {
                String stringValue = in.readUTF();
                retVal.add(stringValue);
            }
        }
        catch (EOFException e)
        {
            in.close();
        }
        return retVal;
    }

    private static void sendBytes(final String code, final String srcFileName,
        final String fileName, HttpURLConnection con, String authHeader)
        throws IOException
    {

        File f = new File(srcFileName);
        long fileLength = f.length();
        con.setRequestProperty("Content-type", "application/octet-stream");
        con.setRequestProperty("Content-length", "" + f.length());
        try (
            DataOutputStream out = new DataOutputStream(con.getOutputStream());)
        {
            //write the authentication header
            out.writeUTF(authHeader);
            // Write the code
            out.writeUTF(code);
            if ("_Abin".equals(code)) //sending byte array
            {
                try
                {
                    // For "_Abin" the body after header and code is the file length as a long, the
                    // file name, then the raw bytes. The other branch sends only the name and then
                    // the bytes until end of stream.
                    out.writeLong(fileLength);
                    // Write File Name to be used when returning file data to client
                    out.writeUTF(fileName);
                    byte[] data = new byte[(int) fileLength];
                    try (FileInputStream fis = new FileInputStream(f);
                        BufferedInputStream bis = new BufferedInputStream(fis);)
                    {
                        bis.read(data, 0, (int) fileLength);
                    }
                    out.write(data);
                }
                finally
                {
                    out.flush();
                }
            }
            else // sending a file stream
            {
                // Write File Name to be used when returning file data to client
                out.writeUTF(fileName);
                try (FileInputStream fis = new FileInputStream(f);)
                {
                    try
                    {
                        transferStreamData(fis, out);
                    }
                    finally
                    {
                        out.flush();
                    }
                }
            }
        }
    }

    //transfer the byte data from an InputStream to an OutputStream
    public static byte[] transferStreamData(InputStream in, OutputStream out)
        throws IOException
    {
        assert in != null;
        // Always returns an empty array, because the data goes only to out. in is closed here, but
        // out is left open for the caller.
        byte[] returnData = new byte[0];
        try
        {
            int nRead = 0;
            byte[] data = new byte[2048];
            // copy in to byte array data
            while ((nRead = in.read(data, 0, data.length)) != -1)
            {
                out.write(data, 0, nRead);
            }
        }
        finally
        //close the instream
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return returnData;
    }

    private static void send(final String code, final ArrayList parameters,
        URLConnection con, String authHeader) throws IOException
    {
        // Put the data into a byte array so we can know the length of it
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        // Wire order is auth header, code, then each parameter, all as modified UTF-8 with a
        // two-byte length prefix. The servlet must read them in the same order.
        out.writeUTF(authHeader);
        out.writeUTF(code);
        // Every parameter must be a String, or the cast throws ClassCastException. A null element
        // makes writeUTF throw NullPointerException, and a string over 65535 encoded bytes throws
        // UTFDataFormatException.
        for (int i = 0; i < parameters.size(); i++)
        {
            out.writeUTF((String) parameters.get(i));
        }
        out.flush();
        byte[] buf = byteOut.toByteArray();

        // Write it directly to the output stream for the request
        con.setRequestProperty("Content-type", "application/octet-stream");
        con.setRequestProperty("Content-length", "" + buf.length);

        DataOutputStream dataOut = new DataOutputStream(con.getOutputStream());
        dataOut.write(buf);
        dataOut.flush();
        dataOut.close();
    }

    private static HttpURLConnection connect(String serverURL)
        throws IOException
    {
        return connect(serverURL, true);
    }

    private static HttpURLConnection connect(String serverURL, boolean doChunked)
        throws IOException
    {

        // Make a url object
        HttpURLConnection con = null;
        if (serverURL.startsWith("http://"))
        {
            URL url = new URL(serverURL);
            con = (HttpURLConnection) url.openConnection();
        }
        else if (serverURL.startsWith("https://"))
        {
            URL url = new URL(serverURL);
            // Set up the protocol handler for HTTPS
            System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");

            GeneralUtil.encodeURL(serverURL);

            con = (HttpURLConnection) url.openConnection();
        }
        
        if (con != null)//a valid connection was established
        {
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setDoInput(true);

            // Chunked streaming sends the body in 2048-byte chunks without knowing its total
            // length. "connection: close" stops the socket being kept alive for reuse.
            if (doChunked)
            {
                con.setRequestProperty("Transfer-Encoding", "chunked");
                con.setRequestProperty("connection", "close");
                con.setRequestMethod("POST");
                con.setChunkedStreamingMode(2048);
            }

        }
        return con;
    }

    private static String getServerURL()
    {
        String serverURL =
            (String) SessionBase.getAttribute("LOGGED_IN_SERVER");
        if (serverURL == null)
        {
            return "";
        }
        if (!serverURL.startsWith("https://")
            && !serverURL.startsWith("http://"))
        {
            serverURL = "http://" + serverURL;
        }
        if (!serverURL.endsWith("/portal/gui"))
        {
            serverURL = serverURL + "/portal/gui";
        }
        return serverURL;
    }

    /**
     * Build the authentication header
     */
    public static String buildAuthHeader(final String userName,
        final String password, final String version)
    {
        try
        {
            StringBuilder hdr = new StringBuilder("AUTH_DATA: ");
            // Each value is URL-encoded so that "&" or "=" inside a name or password cannot split
            // fields, e.g. "a&b" becomes "a%26b". A null argument makes URLEncoder throw
            // NullPointerException.
            hdr.append("un=" + URLEncoder.encode(userName, "UTF-8") + "&");
            hdr.append("pwd=" + URLEncoder.encode(password, "UTF-8") + "&");
            hdr.append("cv=" + URLEncoder.encode(version, "UTF-8"));
            return hdr.toString();
        }
        catch (UnsupportedEncodingException ex)
        {
            // Every JVM supports UTF-8, so this branch is not expected. Wrapping it in Error keeps
            // a checked exception out of the signature.
            throw new Error(ex);
        }
    }
}
