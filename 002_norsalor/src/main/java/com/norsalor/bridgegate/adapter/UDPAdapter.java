/*
 * Moves data over TCP sockets, optionally wrapped in TLS, for a workflow item. writeDataToAdapter
 * encodes a DataStream with the session encoding and sends it, and readDataFromAdapter receives
 * bytes into a temp file that it returns as a DataStream. Both resolve CONNECTIONSTRING and PORT
 * through session variables, then either reuse a socket cached under a host:port key in a static
 * map shared by every instance (when KEEP_ALIVE is true) or open one through establishConnection.
 * The socket and iStream fields carry a connection from one call to the next, so with keep-alive
 * off a write followed by a read on the same instance reads the reply on the socket the write
 * used. Reads stop at end of stream, at a configured end-of-data terminator, or on timeout; the
 * remaining methods map session variable names to localized labels and describe the configuration
 * form.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.servlet.http.HttpServletRequest;

/**
 * Implements the IAdapter interface to provide SOCKET based access to remote
 * systems.
 *
 * Access can be made via Plain Socket / SSL
 */
public class UDPAdapter extends AdapterBase implements IAdapter {

    private static final long serialVersionUID = 1L;
    /**
     * Not serialized; this holds the read stream between calls, and a non-null value at the start
     * of readDataFromAdapter makes that read reuse the current socket instead of connecting.
     */
    private transient DataInputStream iStream = null;
    /**
     * The connection the current read or write works on; establishConnection replaces it, and
     * closeDataCollector sets it to null whether or not it was actually closed.
     */
    private transient Socket socket = null;
    /**
     * Static, so one cache is shared by every adapter instance in the JVM; entries are keyed by
     * the resolved host and port, for example "localhost:9000", and are added only by
     * establishConnection when keep-alive is on.
     */
    private static HashMap<String, Socket> keepAliveSockets = new HashMap<>();
    /**
     * Re-read from KEEP_ALIVE at the start of each read and write, and cleared by
     * forceCloseCollector; while true, closeDataCollector leaves the stream and socket open so the
     * cached socket can be reused.
     */
    private boolean keepAlive = false;

    /**
     * Reads data from a socket connection into a temp file and returns it as a
     * DataStream. If a read stream is already open the response is read from
     * it synchronously; otherwise a connection is established (or a kept-alive
     * socket is reused).
     *
     * @return DataStream over the received data, or an empty DataStream when
     * no data was received
     * @throws java.lang.Exception
     */
    @Override
    public DataStream readDataFromAdapter() throws Exception {
        // The transaction is used only in log text; DATA_SIZE is reset to 0 first, so a read that
        // fails or receives no bytes leaves it at 0 instead of an earlier value.
        Transaction trans = wfSession.getTransaction();
        /*
         Init session vars
         */
        wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
        /*
         Handle SOCKET data sources
         */
        String id = wfItem.getId();
        String eodTerminator = (String) attributeMap.get("SYNC_GET_DATA_EOD_TERMINATOR");
        String soTimeout = (String) attributeMap.get("SYNC_GET_DATA_TIMEOUT");
        try {
            // parseBoolean gives false for null or any text other than "true" in any case; the
            // catch only matters if the attribute is not a String and the cast throws.
            keepAlive = Boolean.parseBoolean((String) attributeMap.get("KEEP_ALIVE"));
        } catch (Exception ex) {
            // do nothing defaults to False
        }
        int timeout = 0;
        try {
            // A missing attribute makes parseInt(null) throw NumberFormatException, so the timeout
            // stays 0, which setSoTimeout treats as no limit.
            timeout = Integer.parseInt(soTimeout);
        } catch (NumberFormatException nfe) {
            //do nothing, timeout remains zero meaning infinite
        }
        // Configured in seconds, used in milliseconds: "5" becomes 5000.
        timeout = timeout * 1000;
        String syncMessage = LocalizedText.getLocalizedString("FRG_MSG_REPORTED_BY_SYNC_GET_DATA");
        // reportAsASCII adds the character codes so invisible terminators show in the status
        // message, for example "\r\n" is reported as "13 10 ".
        if (eodTerminator != null) {
            //Log the EOD terminator in the status message
            getWorkFlowItem().appendStatusMessage(syncMessage + " " + LocalizedText.getLocalizedString("FRG_EOD_TERMINATOR") + " " + eodTerminator + "(" + reportAsASCII(eodTerminator) + ")");
        }
        //Log timeout
        DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("FRG_SO_TIMEOUT"));
        // Divided back so the status message shows seconds, matching the configured value.
        dt.setNextPlaceHolder("" + (timeout / 1000));
        getWorkFlowItem().appendStatusMessage(syncMessage + " " + dt.getText());
        String host = (String) attributeMap.get("CONNECTIONSTRING");
        String port = (String) attributeMap.get("PORT");
        //Un-negotiated means for the purpose of this adapter reading data does
        //not have a readCache, if it does then skip normal connect
        //and just write data, then wait for a response.
        boolean isSync = (iStream != null);
        // isSync records whether a read stream already existed before this call;
        // produceSyncResponse uses it to decide whether to close a socket that is not kept alive.
        try {
            //Unnegotiated communication connect to the socket and read/write is initiated and read data
            if (iStream == null) {
                Log.debug(getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " readFromAdapter() un-negotiated receipt of data from a server socket");
                // SSL is used only when the attribute is exactly "TRUE"; "true" or any other text
                // gives a plain socket.
                boolean ssl = "TRUE".equals(attributeMap.get("SSL")); //Get configuration
                host = expandWithSessionVars(id, host, "CONNECTIONSTRING"); //Resolve address
                port = expandWithSessionVars(id, port, "PORT"); //Resolve port
                Log.debug(getWfKey(), getClass(), LocalizedText.getLocalizedString("FRG_WRITE_SOK_") + host + ":" + port); //Report connection status
                int intPort = 0;
                try {
                    // A non-numeric port is reported as an error here rather than at connect time.
                    intPort = Integer.parseInt(port);
                } catch (NumberFormatException nfe) {
                    throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_SND_OUT_DATA_") + " " + nfe.getMessage(), nfe);
                }
                if (keepAlive) {
                    // isClosed reports only a close made on this side, so a cached socket the peer
                    // has dropped is still reused here; the failure then surfaces on read and the
                    // generic catch below evicts it.
                    socket = keepAliveSockets.get(host + ":" + port);
                    if (socket != null) {
                        if (socket.isClosed()) {
                            Log.debug(getWfKey(), getClass(), "Socket " + host + ":" + port + " is nolonger connected. Creating new socket");
                            socket = null;
                        } else {
                            Log.debug(getWfKey(), getClass(), "Socket " + host + ":" + port + " is reused (Keep Alive)");
                        }
                    }
                }
                //Create a new socket if there is none or its input is shut down
                if ((socket == null) || (socket.isInputShutdown())) {
                    //Establish a connection
                    establishConnection(host, intPort, ssl, timeout);
                }
                //If this is an receive request, create the read stream
                iStream = new DataInputStream(socket.getInputStream());
            } else {
                //Set the socket timeout
                socket.setSoTimeout(timeout);
                Log.debug(getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " readFromAdapter() Synchronous Response");
            }
            // Written only after the connection is established, so a connect failure leaves PORT
            // and IP_ADDRESS from any earlier value.
            wfSession.addWfItemVar(wfItem.getId(), "PORT", port);
            wfSession.addWfItemVar(wfItem.getId(), "IP_ADDRESS", host);
            return produceSyncResponse(host, port, eodTerminator, isSync, syncMessage);
        } catch (SSLException ssle) {
            // The error text points to the conf folder under the BridgeGate root directory so the
            // SSL configuration can be checked there.
            File path = new File(BridgeGateController.getInstance().getBridgeGateRootDir() + File.separator + "conf");
            throw new BridgeGateException(ssle.getMessage() + "\r\n" + LocalizedText.getLocalizedString("ERR_CHECK_SSL_CONGIF") + " " + path.getAbsolutePath(), ssle);
        } catch (SocketTimeoutException ste) {
            Log.error(getWfKey(), getClass(), ste.getMessage(), ste);
            // Marks the source as exhausted so the caller does not ask for another read after a
            // timeout.
            setHasMoreData(false);
            throw new BridgeGateException(syncMessage + " " + LocalizedText.getLocalizedString("FRG_SO_TIMEOUT_REACHED") + " " + ste.getMessage(), ste);
        } catch (Exception e) {
            Log.error(getWfKey(), getClass(), e.getMessage(), e);
            setHasMoreData(false);
            //Close socket because it has thrown an exception
            if (keepAlive) {
                Log.debug(getWfKey(), getClass(), "keepAlive is TRUE, an error occured writing to socket, removing socket from cache.");
                // Evicts the cached socket and force-closes it so the next call connects afresh;
                // forceCloseCollector clears keepAlive first, otherwise closeDataCollector would
                // leave the socket open.
                keepAliveSockets.remove(host + ":" + port);
                forceCloseCollector();
            }
            Log.error(getWfKey(), getClass(), e.getMessage(), e);
            throw new BridgeGateException(syncMessage + " " + LocalizedText.getLocalizedString("ERR_ACCESS_INPUT_DATA_") + " " + e.getMessage(), e);
        }
    }

    /**
     * Drains iStream into a temp file in up to 1 MB reads until end of stream or until the
     * terminator appears, then either returns the file as a DataStream or, when no bytes came,
     * closes the connection and returns an empty DataStream. A read that blocks past the socket
     * timeout throws SocketTimeoutException to readDataFromAdapter.
     */
    private DataStream produceSyncResponse(String host, String port, String eodTerminator, boolean isSync, String syncMessage) throws IOException {
        // The remote port is part of the temp file name, so files from different connections are
        // told apart by it.
        String localFile = FileUtil.getTempFileName("BRIDGEGATE_SOCKET", "socket_" + socket.getPort(), "DAT");
        File tempFile = new File(localFile);
        // ISO-8859-1 maps each char back to one byte, so the file holds exactly the bytes
        // received.
        Writer fo = new OutputStreamWriter(new FileOutputStream(localFile), StandardCharsets.ISO_8859_1);
        byte inBytes[] = new byte[1024 * 1024]; //1 MB
        //Total bytes read so far
        int byteCount = 0;
        int bytesRead = 0;
        StringBuilder readBuffer = new StringBuilder();
        boolean keepReading = true;
        // The same 1,048,576 value is used as the read size and as the buffer length that triggers
        // a flush to the file.
        final int MAX_BUFFER_SIZE = inBytes.length;
        do {
            Log.debug(getWfKey(), getClass(), "Reading bytes...");
            // Blocks until some bytes arrive, the peer ends the stream (-1), or the socket timeout
            // expires.
            bytesRead = iStream.read(inBytes);
            Log.debug(getWfKey(), getClass(), "# of bytes this read: " + bytesRead);
            Log.debug(getWfKey(), getClass(), "Will use temp file [" + tempFile.getName() + "] for this request");
            //Add the current read bytes to the result buffer and add to the
            //current byte count
            if (bytesRead > -1) {
                // Only the bytesRead filled positions are copied; the rest of inBytes may hold
                // data from an earlier read.
                byte retVal[] = new byte[bytesRead];
                System.arraycopy(inBytes, 0, retVal, 0, bytesRead);
                // Decoded as ISO-8859-1, one character per byte, so the bytes written to the file
                // match the bytes received.
                String strChunk = new String(retVal, StandardCharsets.ISO_8859_1);
                readBuffer.append(strChunk);
                byteCount += bytesRead;
                if (eodTerminator != null) {
                    Log.debug(getWfKey(), getClass(), "Checking if EOD Termintator was found: [" + eodTerminator+"]");
                    //If the EOD Terminator was found break the loop
                    if (readBuffer.indexOf(eodTerminator) > -1) {
                        Log.debug(getWfKey(), getClass(), "End of Data Terminator [" + eodTerminator + "] found in data, done reading");
                        getWorkFlowItem().appendStatusMessage(syncMessage + " " + LocalizedText.getLocalizedString("FRG_EOD_TERMINATOR_FOUND"));
                        keepReading = false; //Found the terminator
                    } else {
                        Log.debug(getWfKey(), getClass(), "End of Data Terminator [" + eodTerminator + "] not found in data, keepReading");
                    }
                }
                //If the buffer is at capacity
                if (readBuffer.length() >= MAX_BUFFER_SIZE) {
                    Log.debug(getWfKey(), getClass(), "Writing buffer to temp file [" + tempFile.getName() + "]");
                    //Keep enough trailing characters to detect a terminator spanning reads
                    int keep = (eodTerminator != null) ? Math.min(Math.max(eodTerminator.length() - 1, 0), readBuffer.length()) : 0;
                    int flushLen = readBuffer.length() - keep;
                    fo.write(readBuffer.substring(0, flushLen));
                    readBuffer.delete(0, flushLen); //Clear the written part of the buffer
                }
            } else {
                Log.debug(getWfKey(), getClass(), "End of file detected (-1) returned");
                // With no terminator configured, only end of stream or a timeout ends the loop.
                keepReading = false; //Un-negotiated socket connections to terminate when -1 is responded this indicates end of data, therefore done reading
            }
        } while (keepReading);
        Log.debug(getWfKey(), getClass(), "Done reading data this request for temp file [" + tempFile.getName() + "]");
        Log.debug(getWfKey(), getClass(), "Writing remainder of buffer to temp file [" + tempFile.getName() + "]");
        // Writes whatever was held back or not yet flushed, including the kept tail.
        fo.write(readBuffer.toString());
        readBuffer.setLength(0); //Free up memory before flushing
        Log.debug(getWfKey(), getClass(), "Flushing and closing temp file  [" + tempFile.getName() + "]");
        fo.flush();
        fo.close();
        Log.debug(getWfKey(), getClass(), "Flushed and closed temp file [" + tempFile.getName() + "] [TOTAL Length: " + tempFile.length() + "]");
        // byteCount counts raw bytes received, so it matches the temp file length.
        if (byteCount > 0) {
            Log.debug(getWfKey(), getClass(), "Length of data received: " + byteCount + " for temp file [" + tempFile.getName() + "]");
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + byteCount); //Set to the number of bytes received.
            setHasMoreData(false); //This adapter does not populate multiple temp files, on response is contains everything.
            // Only a read that started with an existing stream closes here; otherwise
            // closeDataCollector below closes a socket that is not kept alive.
            if (isSync) {
                Log.debug(getWfKey(), getClass(), "Is Sync Response");
                if (!keepAlive) {
                    Log.debug(getWfKey(), getClass(), "Is not keepalive, closing socket connection");
                    //Close if this was not used as a keep-alive connection
                    forceCloseCollector();
                }
            }
            //Close the adapter but not a kept-alive socket, so that
            //the adapter status is returned to a waiting state where it is ready
            //for next transaction
            closeDataCollector(true);
            return new DataStream(tempFile);
        } else {
            // Reached when the first read already returned -1, so the peer closed without sending
            // data; the cached entry is dropped because that connection is finished.
            Log.debug(getWfKey(), getClass(), "-1 sent, terminating connection");
            keepAliveSockets.remove(host + ":" + port);
            forceCloseCollector();
            //The expectation is that the socket responded with a -1 (this
            //indicates no more data for the socket)
            //We will delete the temp file
            try {
                if (tempFile != null) {
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
            } catch (Exception ex) {
                // If deleting throws, removal is deferred to JVM exit so the empty file does not
                // stay behind.
                tempFile.deleteOnExit();
            }
            return new DataStream();
        }
    }

    /**
     * Builds the decimal code of each character followed by a space, for example "AB" gives "65 66
     * "; null gives an empty string.
     */
    private String reportAsASCII(String eod) {
        StringBuffer buf = new StringBuffer();
        if (eod != null) {
            for (int i = 0; i < eod.length(); i++) {
                char c = eod.charAt(i);
                buf.append(((int) c) + " ");
            }
        }
        return buf.toString();
    }

    /**
     * Clears keepAlive before closing so closeDataCollector really closes the stream and socket;
     * keepAlive is set again from KEEP_ALIVE on the next read or write.
     */
    private void forceCloseCollector() {
        keepAlive = false;
        closeDataCollector(true);
    }

    /**
     * With keepAlive true the stream and socket are left open but the fields are still set to
     * null, so the connection lives on only through keepAliveSockets; close errors are logged, not
     * thrown.
     */
    @Override
    public void closeDataCollector(boolean status) {
        try {
            if ((iStream != null) && (!keepAlive)) {
                iStream.close();
            }
            if ((socket != null) && (!keepAlive)) {
                socket.close();
            }
            iStream = null;
            socket = null;
        } catch (Exception e) {
            Log.error(getWfKey(), getClass(), e.getMessage(), e);
        }
    }

    /**
     * Sends the whole DataStream as one encoded byte array on a cached or new socket and leaves
     * the socket in the field, so a following readDataFromAdapter on this instance can read the
     * reply on it.
     */
    @Override
    public boolean writeDataToAdapter(DataStream dc) throws Exception {
        //Init core session vars
        String id = wfItem.getId();
        String host = (String) attributeMap.get("CONNECTIONSTRING");
        String port = (String) attributeMap.get("PORT");
        // Only the exact value "TRUE" selects SSL, as in readDataFromAdapter.
        boolean ssl = "TRUE".equals(attributeMap.get("SSL")); //Get configuration
        //bind session vars
        host = expandWithSessionVars(id, host, "CONNECTIONSTRING");
        port = expandWithSessionVars(id, port, "PORT");
        // Fixed 30 seconds for both connect and read timeouts; establishConnection replaces it
        // with 0 (no limit) when keep-alive is on.
        int timeout = 30000;
        try {
            keepAlive = Boolean.parseBoolean((String) attributeMap.get("KEEP_ALIVE"));
        } catch (Exception ex) {
            // do nothing defaults to False
        }
        Log.debug(getWfKey(), getClass(), "Writing to Socket-" + host + ":" + port);
        int intPort = 0;
        try {
            try {
                intPort = Integer.parseInt(port);
            } catch (NumberFormatException nfe) {
                throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_NO_SOCKET_PORT_TO_SEND") + " " + port, nfe);
            }
            // A cached socket closed on this side is discarded; one whose output is shut down is
            // also replaced by the check that follows.
            if (keepAlive) {
                Log.debug(getWfKey(), getClass(), "keepAlive is TRUE, here is enter Socket Map: " + keepAliveSockets);
                socket = keepAliveSockets.get(host + ":" + port);
                if (socket != null) {
                    if (socket.isClosed()) {
                        Log.debug(getWfKey(), getClass(), "keepAlive is TRUE, Socket " + host + ":" + port + " is nolonger connected. Creating new socket");
                        socket = null;
                    } else {
                        Log.debug(getWfKey(), getClass(), "keepAlive is TRUE, Socket " + host + ":" + port + " is reused (Keep Alive)");
                        Log.debug(getWfKey(), getClass(), "keepAlive Socket InputStatus: " + socket.isInputShutdown());
                        Log.debug(getWfKey(), getClass(), "keepAlive Socket OutputStatus: " + socket.isOutputShutdown());
                    }
                } else {
                    Log.debug(getWfKey(), getClass(), "keepAlive is TRUE, but no reusable Socket found.  This must be first time used.");
                }
            }
            //Create a new socket if there is none or its output is shut down
            if ((socket == null) || (socket.isOutputShutdown())) {
                //Establish a connection
                establishConnection(host, intPort, ssl, timeout);
            }

            //Convert DataStream to a string
            String data = dc.getAsString(wfSession.getEncoding());

            wfSession.addWfItemVar(wfItem.getId(), "PORT", port);
            wfSession.addWfItemVar(wfItem.getId(), "IP_ADDRESS", host);
            // DATA_SIZE holds the character count of the string, while the log line below reports
            // the encoded byte count; the two differ for multi-byte encodings.
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + data.length());
            Log.debug(getWfKey(), getClass(), "Writing " + data.getBytes(wfSession.getEncoding()).length + " bytes to socket");
            // Encoded with the session encoding, the same one used to turn the DataStream into a
            // string above.
            socket.getOutputStream().write(data.getBytes(wfSession.getEncoding()));
            socket.getOutputStream().flush();
            Log.debug(getWfKey(), getClass(), "Write complete");

            // Success is always reported as true; every failure leaves through one of the
            // exceptions below.
            return true;
        } catch (SSLException ssle) {
            // SSL and timeout failures do not evict the cached socket; only the generic branch
            // below does.
            Log.error(getWfKey(), getClass(), ssle.getMessage(), ssle);
            File path = new File(BridgeGateController.getInstance().getBridgeGateRootDir() + File.separator + "conf");
            throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_SND_OUT_DATA_") + " " + ssle.getMessage() + "\r\n" + LocalizedText.getLocalizedString("ERR_CHECK_SSL_CONGIF") + " " + path.getAbsolutePath(), ssle);
        } catch (SocketTimeoutException ste) {
            Log.error(getWfKey(), getClass(), ste.getMessage(), ste);
            throw new BridgeGateException(LocalizedText.getLocalizedString("FRG_SO_TIMEOUT_REACHED") + " " + ste.getMessage(), ste);
        } catch (Exception e) {
            //Close socket because it has thrown an exception
            if (keepAlive) {
                // Drops the failed socket from the shared cache and force-closes it so the next
                // write reconnects.
                Log.debug(getWfKey(), getClass(), "keepAlive is TRUE, an error occured writing to socket, removing socket from cache.");
                keepAliveSockets.remove(host + ":" + port);
                forceCloseCollector();
            }
            Log.error(getWfKey(), getClass(), e.getMessage(), e);
            throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_SND_OUT_DATA_") + " " + e.getMessage(), e);
        }
    }

    /**
     * Sets the socket field to a new connection and, with keep-alive on, stores it in
     * keepAliveSockets; the same timeout value is used both for connecting and as the read
     * timeout.
     */
    private void establishConnection(String host, int port, boolean ssl, int timeout) throws IOException {
        SocketAddress sockaddr = new InetSocketAddress(host, port);
        if (keepAlive) {
            // Kept-alive sockets get no connect or read timeout, so reads on them wait until data
            // or end of stream.
            timeout = 0;
        }
        if (ssl) {
            getWorkFlowItem().appendStatusMessage(LocalizedText.getLocalizedString("FRG_ACCESS_SOK_") + " (SSL) " + host + ":" + port);
            SocketFactory socketFactory = SSLSocketFactory.getDefault();
            // This call connects at once without the connect timeout; sockaddr is used only on the
            // plain path.
            SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(host, port);
            SSLParameters sslParams = sslSocket.getSSLParameters();
            // Setting the HTTPS identification algorithm makes the TLS handshake check that the
            // server certificate matches the host name.
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParams);
            socket = sslSocket;
            Log.debug(getWfKey(), getClass(), "Created SSL socket connection");
        } else {
            getWorkFlowItem().appendStatusMessage(LocalizedText.getLocalizedString("FRG_ACCESS_SOK_") + host + ":" + port);
            socket = new Socket();
            // A timeout of 0 waits without limit for the connection.
            socket.connect(sockaddr, timeout);
            Log.debug(getWfKey(), getClass(), "Created NonSSL socket connection");
        }
        //Set the socket timeout
        socket.setSoTimeout(timeout);
        if (keepAlive) {
            Log.debug(getWfKey(), getClass(), "keepAlive is TRUE, storing socket for later use");

            // Turns on TCP keep-alive probes and caches the socket; put replaces any earlier
            // socket stored under the same host:port key.
            socket.setKeepAlive(true);
            keepAliveSockets.put(host + ":" + port, socket);
        }
    }

    /**
     * Attribute keys specific to receiving.
     */
    @Override
    public ArrayList getInboundSpecificKeys() {
        ArrayList retVal = new ArrayList();
        retVal.add("CONNECTIONSTRING");
        retVal.add("PORT");
        retVal.add("ZIP");
        return retVal;
    }

    /**
     * Same as inbound plus the name of the file inside a zip for sending.
     */
    @Override
    public ArrayList getOutboundSpecificKeys() {
        ArrayList retVal = new ArrayList();
        retVal.add("CONNECTIONSTRING");
        retVal.add("PORT");
        retVal.add("ZIP");
        retVal.add("FILE_NAME_WITHIN_ZIP");
        return retVal;
    }

    /**
     * The type string is "SOCKET", not derived from the class name.
     */
    @Override
    public String getAdapterType() {
        return "SOCKET";
    }

    /**
     * Localized labels of the session variables this adapter sets when reading: DATA_SIZE, PORT
     * and IP_ADDRESS.
     */
    @Override
    public ArrayList getInboundLocalizedSessionVars() {
        ArrayList list = new ArrayList(1);
        //Add Core vars here
        list.add(LocalizedText.getLocalizedString(("DATA_SIZE")));
        list.add(LocalizedText.getLocalizedString(("PORT")));
        list.add(LocalizedText.getLocalizedString(("IP_ADDRESS")));
        return list;
    }

    /**
     * DATA_SIZE defaults to "0", the same value readDataFromAdapter resets it to.
     */
    @Override
    public HashMap getDefaultSessionVarValues() {
        HashMap map = new HashMap();
        //Enter any default values here
        map.put("DATA_SIZE", "0");
        return map;
    }

    @Override
    public ArrayList getOutboundLocalizedSessionVars() {
        ArrayList list = new ArrayList(1);
        //Add Core vars here
        list.add(LocalizedText.getLocalizedString(("DATA_SIZE")));
        list.add(LocalizedText.getLocalizedString(("PORT")));
        list.add(LocalizedText.getLocalizedString(("IP_ADDRESS")));
        return list;
    }

    /**
     * Maps a localized label back to its core variable name; a name matching none of the three
     * labels is returned unchanged.
     */
    @Override
    public String getInboundCoreSessionVar(String varName) {
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
            coreVal = "DATA_SIZE";
        }
        if (varName.equals(LocalizedText.getLocalizedString("IP_ADDRESS"))) {
            coreVal = "IP_ADDRESS";
        }
        if (varName.equals(LocalizedText.getLocalizedString("PORT"))) {
            coreVal = "PORT";
        }
        return coreVal;
    }

    /**
     * Same mapping as the inbound version, since reading and writing set the same three variables.
     */
    @Override
    public String getOutboundCoreSessionVar(String varName) {
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
            coreVal = "DATA_SIZE";
        }
        if (varName.equals(LocalizedText.getLocalizedString("IP_ADDRESS"))) {
            coreVal = "IP_ADDRESS";
        }
        if (varName.equals(LocalizedText.getLocalizedString("PORT"))) {
            coreVal = "PORT";
        }
        return coreVal;
    }

    /**
     * Maps a core variable name to its localized label; other names are returned unchanged.
     */
    @Override
    public String getInboundLocalizedSessionVar(String varName) {
        String locVal = varName;
        if (varName.equals("DATA_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        }
        if (varName.equals("IP_ADDRESS")) {
            locVal = LocalizedText.getLocalizedString("IP_ADDRESS");
        }
        if (varName.equals("PORT")) {
            locVal = LocalizedText.getLocalizedString("PORT");
        }
        return locVal;
    }

    @Override
    public String getOutboundLocalizedSessionVar(String varName) {
        String locVal = varName;
        if (varName.equals("DATA_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        }
        if (varName.equals("IP_ADDRESS")) {
            locVal = LocalizedText.getLocalizedString("IP_ADDRESS");
        }
        if (varName.equals("PORT")) {
            locVal = LocalizedText.getLocalizedString("PORT");
        }
        return locVal;
    }

    /**
     * No transactional work is done, so commit, rollback and finalizeAction each return false.
     */
    @Override
    public boolean commit() {
        return false;
    }

    @Override
    public boolean rollback() {
        return false;
    }

    @Override
    public boolean finalizeAction() {
        return false;
    }

    /**
     * Describes the inbound configuration form fields: each entry gives a field type, a localized
     * label, the attribute key and its default value. The RADIO entry stores LOCAL as TRUE or
     * FALSE, the same values setPDCProperty writes.
     */
    @Override
    public List<AdapterArg> getInboundArgumentNames() {
        List<AdapterArg> inboundArgumentNames = new ArrayList<>();

        inboundArgumentNames.add(new AdapterArg("TEXT", 
                LocalizedText.getLocalizedString("LBL_IP_ADDR"),
                "CONNECTIONSTRING",                 
                new String[]{"CONNECTIONSTRING"},
                new String[]{"localhost"}, "", " style=\"width:300px\" "));
        inboundArgumentNames.add(new AdapterArg("TEXT",
                LocalizedText.getLocalizedString("LBL_PORT"),
                "PORT",  new String[]{"PORT"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", 
                LocalizedText.getLocalizedString("LBL_TIMEOUT"),
                            "MAX_LENGTH",  new String[]{"MAX_LENGTH"}, new String[]{"0"}, "", ""));
        inboundArgumentNames.add(new AdapterArg("PASSWORD", 
                LocalizedText.getLocalizedString("MAX_BYTES"),
                            "PASSWORD",  new String[]{"PASSWORD"}, new String[]{"256"}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("BTN_USE_KEEP_ALIVE"),
                "KEEP_ALIVE",
                new String[]{"KEEP_ALIVE"},
                new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("RADIO", " ",
                "LOCAL",
                new String[]{LocalizedText.getLocalizedString("LOCAL"), LocalizedText.getLocalizedString("REMOTE")},
                new AdapterArg.OptionArg[]{new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LOCAL"), new String[]{"LOCAL"}, new String[]{"TRUE"}), new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("REMOTE"), new String[]{"LOCAL"}, new String[]{"FALSE"})},
                LocalizedText.getLocalizedString("LOCAL"), ""));
        return inboundArgumentNames;
    }

    /**
     * Only host and port are offered for outbound configuration.
     */
    @Override
    public List<AdapterArg> getOutboundArgumentNames() {
        List<AdapterArg> outboundArgumentNames = new ArrayList<>();
        outboundArgumentNames.add(new AdapterArg("TEXT",
                LocalizedText.getLocalizedString("LBL_IP_ADDR"),
                "CONNECTIONSTRING",
                new String[]{"CONNECTIONSTRING"}, new String[]{""}, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT",
                LocalizedText.getLocalizedString("LBL_PORT"),
                "PORT", new String[]{"PORT"}, new String[]{""}, "", ""));
        return outboundArgumentNames;
    }

    /**
     * Only the inbound LOCAL form field is handled: the localized LOCAL label stores "TRUE", and
     * any other value, including null, stores "FALSE". Other keys and directions leave props
     * untouched, and the same map is returned.
     */
    @Override
    public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request) {
        //Handle Local vs. Remote
        if (direction != null && "IN".equals(direction)) {
            if ("LOCAL".equals(formKey)) {
                if (formValue != null && formValue.equals(LocalizedText.getLocalizedString("LOCAL"))) {
                    props.put("LOCAL", "TRUE");
                } else {
                    props.put("LOCAL", "FALSE");
                }

            }
        }
        return props;
    }

}
