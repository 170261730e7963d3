/*
 * Moves data between workflow sessions and a remote TCP or TLS socket server, and describes the
 * adapter's settings and session variables to the configuration form. writeDataToAdapter opens or
 * reuses a socket and sends the item's bytes. readDataFromAdapter reads from the socket into a
 * temp file until the end-of-data terminator appears or the peer closes the stream. Because
 * writeDataToAdapter leaves the instance's socket open, a read that follows on the same instance
 * gets the reply on that connection. With KEEP_ALIVE the socket also goes into a static map shared
 * by all instances, so later transactions can reuse it; any failure drops and closes it through
 * handleSocketExceptions.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.EncodeableMessage;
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
import java.nio.charset.StandardCharsets;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.SocketFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.util.TextUtils;

/**
 *   CONNECTIONSTRING (Server IPaddress): 
 *   This parameter lets you connect to socket server on another machine and pull data since the system is
 * connecting out to the other machine.
 * </p>
 *   KEEP_ALIVE
 *   Determines if the socket should be kept open for reuse in subsequent transactions.  If
 * checked, the socket will be kept in a socket map for reuse over in this over transactions.  If
 * an error occurs, and the socket is no longer usable, a new socket will be created and
 * used for the current transaction.  When unchecked (default) a new socket is created and used
 * for every transaction that uses this node.
 * </p>    
 */
public class SocketAdapter extends AbstractSSLAdapter implements IAdapter {

    private static final long serialVersionUID = 2L;
    /**
     * Set only in readDataFromAdapter and reset to null by closeDataCollector. As a transient
     * field it comes back null after deserialization, so any live stream or socket must be
     * reopened.
     */
    private transient DataInputStream iStream = null;
    /**
     * The connection in use by this instance. It is set by establishConnection or taken from
     * keepAliveSockets, and closeDataCollector nulls it.
     */
    private transient Socket socket = null;

    /**
     * This map is static, so it is shared by every SocketAdapter instance. Entries are keyed by
     * the workflow and "host:port" after session-variable expansion, e.g.
     * "acct/grp/orders/server1:9100", so another workflow never uses the same socket. A socket
     * put here outlives the adapter that opened it until it is removed.
     */
    private static Map<String, Socket> keepAliveSockets = new ConcurrentHashMap<String, Socket>();
    /**
     * Re-read from the KEEP_ALIVE attribute on every read and write. forceCloseCollector clears it
     * so that closeDataCollector really closes the connection instead of only dropping its
     * references.
     */
    private boolean keepAlive = false;

    /**
     * Reads one response from the socket and returns it as a DataStream backed by a temp file, or
     * as an empty DataStream when the peer closes without sending data. Settings are read from
     * attributeMap and expanded with session variables before they are used. Any failure closes
     * the connection and drops it from the keep-alive map, then is rethrown as a
     * BridgeGateException.
     */
    @Override
    public DataStream readDataFromAdapter() throws Exception {
        Transaction trans = wfSession.getTransaction();
        // Pre-sets DATA_SIZE to "0", the same default getDefaultSessionVarValues reports, so the
        // variable exists even if the read fails or returns nothing. produceSyncResponse
        // overwrites it when bytes arrive.
        wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
        String id = wfItem.getId();
        String eodTerminator = (String) attributeMap.get("SYNC_GET_DATA_EOD_TERMINATOR");
        String soTimeout = (String) attributeMap.get("SYNC_GET_DATA_TIMEOUT");

        String alias = expandWithSessionVars(wfItem.getId(), (String) attributeMap.get("KEY_ALIAS"), "KEY_ALIAS");

        try {
            // Runs only when an alias is configured (TextUtils.isEmpty covers null and ""). A
            // missing private-key alias is only reported in the item status. The extra message
            // appears when the name exists in the keystore without being a key alias. Errors from
            // this check are logged and the read goes on.
            if (!TextUtils.isEmpty(alias) && !BridgeGateController.getInstance().hasKeyAlias(alias)) {
                EncodeableMessage encMsg = new EncodeableMessage("FRG_MISSING_PRIVATE_ALIAS_");
                encMsg.addArgument(alias);
                encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
                // Report the problem in the workflow item status
                getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));

                if (BridgeGateController.getInstance().hasKeystoreAlias(alias)) {
                    encMsg = new EncodeableMessage("FRG_KEYSTORE_ALIAS");
                    encMsg.addArgument(alias);
                    encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
                    // Report the problem in the workflow item status
                    getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));
                }
            }
        } catch (Exception ex) {
            Log.error(this.getClass(), " readDataFromAdapter() error checking keystore alias: ", ex);
        }


        try {
            // Boolean.parseBoolean yields false for null and true for "TRUE" in any letter case,
            // so an unset attribute means no keep-alive.
            keepAlive = Boolean.parseBoolean((String) attributeMap.get("KEEP_ALIVE"));
        } catch (Exception keepAliveException) {
            //dont worry, its just not set
        }

        // Stays 0 when SYNC_GET_DATA_TIMEOUT is absent or not a number. A socket timeout of 0
        // makes reads wait without limit.
        int timeout = 0;
        if (eodTerminator != null) {
            eodTerminator = expandWithSessionVars(id, eodTerminator, "SYNC_GET_DATA_EOD_TERMINATOR");
        }

        try {
            timeout = Integer.parseInt(soTimeout);
        } catch (NumberFormatException nfe) {
            // no timeout configured, keep 0
        }
        // The attribute is in seconds and the socket wants milliseconds: "15" becomes 15000.
        timeout = timeout * 1000;

        String syncMessage = LocalizedText.getLocalizedString("FRG_MSG_REPORTED_BY_SYNC_GET_DATA");

        if (eodTerminator != null) {

            // Reports the terminator as configured, before the CR/LF substitution below, together
            // with the decimal code of each of its characters.
            getWorkFlowItem().appendStatusMessage(syncMessage + " " + LocalizedText.getLocalizedString("FRG_EOD_TERMINATOR")
                    + " " + eodTerminator + "(" + reportAsASCII(eodTerminator) + ")");
        }

        DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("FRG_SO_TIMEOUT"));
        // Divides back to seconds for the status text, so a configured "15" is shown as 15.
        dt.setNextPlaceHolder("" + (timeout / 1000));

        getWorkFlowItem().appendStatusMessage(syncMessage + " " + dt.getText());


        // An empty terminator is turned into null, and null tells produceSyncResponse to read
        // until end of stream.
        if (eodTerminator != null && eodTerminator.length() > 0) {
            // Lets the setting spell control characters as words. "CRLF" becomes the two
            // characters "\r\n", and "XCR" becomes "X\r".
            eodTerminator = eodTerminator.replaceAll("CR", "\r");
            eodTerminator = eodTerminator.replaceAll("LF", "\n");
            Log.debug(getWfKey(), getClass(), "will be searching for eodTerminator [" + eodTerminator + "]");
        } else {
            eodTerminator = null;
            Log.debug(getWfKey(), getClass(), "will NOT be searching for eodTerminator");
        }

        String host = (String) attributeMap.get("CONNECTIONSTRING");
        String port = (String) attributeMap.get("PORT");

        // Records whether a stream was already open when the call began. The else branch then
        // keeps reading from it with a fresh timeout instead of opening a connection.
        boolean isSync = (iStream != null) ? true : false;
        try {
            // No stream yet. The socket comes from the keep-alive map, from an earlier write on
            // this instance, or from a new connection.
            if (iStream == null) {

                Log.debug(getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " readFromAdapter()"
                        + " un-negotiated receipt of data from a server socket");

                // Only the exact string "TRUE" turns on SSL here. setPDCProperty stores checkbox
                // states in that form.
                boolean ssl = "TRUE".equals(attributeMap.get("SSL"));
                host = expandWithSessionVars(id, host, "CONNECTIONSTRING");
                port = expandWithSessionVars(id, port, "PORT");
                Log.debug(getWfKey(), getClass(), LocalizedText.getLocalizedString("FRG_WRITE_SOK_") + host + ":" + port);


                // ****** Set the identifier *******
                try {
                    // The item identifier is "host,port", e.g. "server1,9100". A null part becomes
                    // empty, giving "server1," when no port is set. A failure here is only logged.
                    if ((wfItem != null) && (host != null || port != null)) {
                        wfItem.setIdentifier((host != null ? host : "") + "," + (port != null ? port : ""));
                    }
                } catch (Exception wfException) {
                    Log.debug(this.getClass(), "readDataFromAdapter() calling wfItem.setIdentifier() error: ", wfException);
                    //its tobad, but don't stop processing, just cant give it an id
                }

                int intPort = 0;
                try {
                    // A null or non-numeric port, such as "abc", fails here before any connection
                    // is tried.
                    intPort = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_SND_OUT_DATA_") + " " + e.getMessage(), e);
                }

                // With keep-alive, a socket stored under the same workflow key and expanded
                // host:port is preferred over the one left by an earlier write. A closed entry is
                // discarded so that a new one gets opened.
                if (keepAlive) {
                    socket = keepAliveSockets.get(getWfKey() + "/" + host + ":" + port);

                    if (socket != null) {

                        if (socket.isClosed()) {
                            Log.debug(getWfKey(), getClass(), "Socket " + host + ":" + port + " is nolonger connected. Creating new socket");
                            socket = null;
                        } else {
                            Log.debug(getWfKey(), getClass(), "Socket " + host + ":" + port + " is reused (Keep Alive)");
                        }
                    }
                }

                // Also reuses a socket that this instance's writeDataToAdapter left open, unless
                // its input side has been shut down.
                if ((socket == null || (socket.isInputShutdown()))) {
                    establishConnection(host, intPort, ssl, timeout, alias);
                }

                iStream = new DataInputStream(socket.getInputStream());
            } else {
                // Only the timeout is refreshed, because the connection and stream already exist.
                socket.setSoTimeout(timeout);//reset the timeout
                Log.debug(getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " readFromAdapter()"
                        + " Synchronous Response");
            }

            // Published after the connection succeeds, so PORT and IP_ADDRESS hold the expanded
            // values that were actually used.
            wfSession.addWfItemVar(wfItem.getId(), "PORT", port);
            wfSession.addWfItemVar(wfItem.getId(), "IP_ADDRESS", host);

            return produceSyncResponse(host, port, eodTerminator, isSync, syncMessage);
        } catch (SSLException e) {
            // TLS handshake errors surface here on the first read. The socket is dropped first,
            // then the error points the user to the conf directory under the root directory.
            this.handleSocketExceptions(true);
            File path = new File(BridgeGateController.getInstance().getBridgeGateRootDir() + File.separator + "conf");
            throw new BridgeGateException(e.getMessage() + "\r\n" + LocalizedText.getLocalizedString("ERR_CHECK_SSL_CONGIF") + " " + path.getAbsolutePath(), e);
        } catch (SocketTimeoutException e) {
            // The read timeout ran out before the terminator or end of stream. That socket is
            // discarded even when keep-alive is on.
            this.handleSocketExceptions(true);
            Log.debug(getWfKey(), getClass(), e.getMessage(), e);
            throw new BridgeGateException(syncMessage + " " + LocalizedText.getLocalizedString("FRG_SO_TIMEOUT_REACHED")
                    + " " + e.getMessage(), e);
        } catch (Exception e) {
            // The catch-all also covers the BridgeGateException from port parsing, so it gets
            // wrapped a second time.
            this.handleSocketExceptions(true);
            Log.error(getWfKey(), getClass(), e.getMessage(), e);
            throw new BridgeGateException(syncMessage + " " + LocalizedText.getLocalizedString("ERR_ACCESS_INPUT_DATA_")
                    + " " + e.getMessage(), e);
        }
    } // end readDataFromAdapter()

    /*
     * Postcondition: iStream and socket are consumed
     */
    private DataStream produceSyncResponse(String host, String port, String eodTerminator, boolean isSync, String syncMessage) throws IOException {

        // The remote port is part of the temp file name, e.g. "socket_9100", which tells the files
        // of different servers apart.
        String localFile = FileUtil.getTempFileName("BRIDGEGATE_SOCKET", "socket_" + socket.getPort(), "DAT");
        File tempFile = new File(localFile);
        // ISO-8859-1 maps every byte 0-255 to one char and back, so the file gets exactly the
        // bytes that were received, whatever the session encoding is.
        Writer fo = new OutputStreamWriter(new FileOutputStream(localFile), StandardCharsets.ISO_8859_1);


        // Reused on every pass. Each read fills at most 1048576 bytes and may return fewer.
        byte[] inBytes = new byte[1048576]; // 1 MiB
        int byteCount = 0;

        int bytesRead = 0;
        StringBuilder readBuffer = new StringBuilder();
        boolean keepReading = true;

        //the read buffer must be flushed to java temp file after this many bytes
        int MAX_BUFFER_SIZE = Integer.MAX_VALUE;

        do {
            Log.debug(getWfKey(), getClass(), "Reading bytes...");
            // Blocks until data arrives, the peer closes (-1), or the socket timeout throws
            // SocketTimeoutException to the caller.
            bytesRead = iStream.read(inBytes);
            Log.debug(getWfKey(), getClass(), "# of bytes this read: " + bytesRead);
            Log.debug(getWfKey(), getClass(), "Will use temp file [" + tempFile.getName() + "] for this request");

            if (bytesRead > -1) {
                // Copies only the bytes filled by this read. Bytes left from a longer earlier read
                // must not be appended again.
                byte[] retVal = new byte[bytesRead];
                System.arraycopy(inBytes, 0, retVal, 0, bytesRead);
                String strChunk = new String(retVal, StandardCharsets.ISO_8859_1);

                readBuffer.append(strChunk);

                byteCount += bytesRead;

                if (eodTerminator != null) {

                    Log.debug(getWfKey(), getClass(), "Checking if EOD Termintator was found: [" + eodTerminator + "]");

                    // Searches the whole accumulated buffer, not just this chunk, so a terminator
                    // split across two reads ("\r" then "\n") is still found. Bytes after the
                    // terminator in the same chunk are kept in the output.
                    if (readBuffer.indexOf(eodTerminator) > -1) {
                        Log.debug(getWfKey(), getClass(), "End of Data Terminator [" + eodTerminator + "] found in data, done reading");

                        getWorkFlowItem().appendStatusMessage(syncMessage + " "
                                + LocalizedText.getLocalizedString("FRG_EOD_TERMINATOR_FOUND"));

                        keepReading = false;
                    } else {
                        Log.debug(getWfKey(), getClass(), "End of Data Terminator [" + eodTerminator + "] not found in data, keepReading");
                    }
                }

                // Once the buffer reaches MAX_BUFFER_SIZE chars it is written out and cleared, so
                // later terminator searches see only the text read after that.
                if (readBuffer.length() >= MAX_BUFFER_SIZE) {
                    Log.debug(getWfKey(), getClass(), "Writing buffer to temp file [" + tempFile.getName() + "]");
                    fo.write(readBuffer.toString());
                    readBuffer.setLength(0);
                }
            } else {
                Log.debug(getWfKey(), getClass(), "End of file detected (-1) returned");
                keepReading = false;
            }
        } while (keepReading);

        Log.debug(getWfKey(), getClass(), "Done reading data this request for temp file [" + tempFile.getName() + "]");

        Log.debug(getWfKey(), getClass(), "Writing remainder of buffer to temp file [" + tempFile.getName() + "]");
        // Every byte still buffered is written, including the terminator itself.
        fo.write(readBuffer.toString());
        readBuffer.setLength(0);

        Log.debug(getWfKey(), getClass(), "Flushing and closing temp file  [" + tempFile.getName() + "]");
        fo.flush();
        // The writer must be closed before tempFile.length() is logged and before the file is
        // handed on in a DataStream.
        fo.close();
        Log.debug(getWfKey(), getClass(), "Flushed and closed temp file [" + tempFile.getName() + "] [TOTAL Length: " + tempFile.length() + "]");

        // Zero bytes means the peer closed the stream before sending anything. That case ends the
        // connection instead of returning data.
        if (byteCount > 0) {
            Log.debug(getWfKey(), getClass(), "Length of data received: " + byteCount + " for temp file [" + tempFile.getName() + "]");
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + byteCount);
            this.setHasMoreData(false);

            // When keepAlive is false, the connection ends up closed on either path. When it is
            // true, closeDataCollector only drops this instance's references, and the socket stays
            // open in keepAliveSockets for the next transaction.
            if (isSync) {
                Log.debug(getWfKey(), getClass(), "Is Sync Response");

                if (!keepAlive) {
                    Log.debug(getWfKey(), getClass(), "Is not keepalive, closing socket connection");
                    forceCloseCollector();
                }
            }
            closeDataCollector(true);
            return new DataStream(tempFile);
        } else //-1 sent terminate
        {

            Log.debug(getWfKey(), getClass(), "-1 sent, terminating connection");
            // Uses the expanded host and port passed in by the caller, the same key that
            // establishConnection stored.
            keepAliveSockets.remove(getWfKey() + "/" + host + ":" + port);
            forceCloseCollector();
            try {
                // The empty file is removed. If delete throws, the file is scheduled for deletion
                // when the JVM exits.
                if ((tempFile != null) && (tempFile.exists())) {
                    tempFile.delete();
                }
            } catch (Exception deleteException) {
                tempFile.deleteOnExit();
            }
            return new DataStream();

        }//end if
    }

    /**
     * Lists each character's decimal code followed by a space, e.g. "\r\n" gives "13 10 ". Null
     * gives "".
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

    /* Post condition : socket is dropped from the keep-alive cache and closed
     */
    private void handleSocketExceptions(boolean isRead) {
        try {

            if (isRead) {
                this.setHasMoreData(false);
            }

            if (keepAlive) {
                Log.debug(getWfKey(), getClass(), "keepAlive is TRUE, an error occured writing to socket, removing socket from cache.");

                if (attributeMap != null) {
                    String host = (String) attributeMap.get("CONNECTIONSTRING");
                    String port = (String) attributeMap.get("PORT");

                    // Looks up the keep-alive entry with the raw attribute values for host and
                    // port. Errors are caught and logged.
                    if (host != null && port != null) {
                        keepAliveSockets.remove(getWfKey() + "/" + host + ":" + port);
                    }
                }
            }
            // Runs whether or not keep-alive was on, so the socket in use is always closed after
            // an error.
            forceCloseCollector();

        } catch (Exception e) {
            Log.error(getWfKey(), getClass(), e.getMessage(), e);
        }

    }

    /**
     * Clears keepAlive before closing, which makes closeDataCollector really close the stream and
     * socket rather than skip them.
     */
    private void forceCloseCollector() {
        keepAlive = false;
        closeDataCollector(true);
    }

    @Override
    public void closeDataCollector(boolean status) {
        try {
            if (iStream != null && !keepAlive) {
                iStream.close();
            }

            if (socket != null && !keepAlive) {
                socket.close();
            }

            iStream = null;
            socket = null;
        } catch (Exception e) {
            Log.error(getWfKey(), getClass(), e.getMessage(), e);
        }

    }

    @Override
    public boolean writeDataToAdapter(DataStream dc) throws Exception {
        String id = wfItem.getId();

        String host = (String) attributeMap.get("CONNECTIONSTRING");
        String port = (String) attributeMap.get("PORT");
        boolean ssl = "TRUE".equals(attributeMap.get("SSL"));
        host = expandWithSessionVars(id, host, "CONNECTIONSTRING");
        port = expandWithSessionVars(id, port, "PORT");
        String alias = expandWithSessionVars(id, (String) attributeMap.get("KEY_ALIAS"), "KEY_ALIAS");

        try {
            // Same alias check as in readDataFromAdapter: it only reports in the item status and
            // never stops the send.
            if (!TextUtils.isEmpty(alias) && !BridgeGateController.getInstance().hasKeyAlias(alias)) {
                EncodeableMessage encMsg = new EncodeableMessage("FRG_MISSING_PRIVATE_ALIAS_");
                encMsg.addArgument(alias);
                encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
                // Report the problem in the workflow item status
                getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));

                if (BridgeGateController.getInstance().hasKeystoreAlias(alias)) {
                    encMsg = new EncodeableMessage("FRG_KEYSTORE_ALIAS");
                    encMsg.addArgument(alias);
                    encMsg.addArgument(BridgeGateController.getInstance().getKeystore().getAbsolutePath());
                    // Report the problem in the workflow item status
                    getWorkFlowItem().appendStatusMessage(LocalizedText.encodeMessage(encMsg));
                }
            }

        } catch (Exception ex) {
            Log.error(this.getClass(), " writeDataToAdapter() error checking keystore alias: ", ex);
            //its to bad, but don't stop processing
        }


        // Default of 30000 ms. A missing or non-numeric SYNC_GET_DATA_TIMEOUT makes parseInt throw
        // before the multiply, so the default stays in place. "10" gives 10000.
        int timeout = 30000;

        try {
            timeout = Integer.parseInt((String) attributeMap.get("SYNC_GET_DATA_TIMEOUT"));
            timeout = timeout * 1000;
        } catch (Exception e) {
            String wfName = wfSession.getWorkflow().getName();
            Log.info(getClass(), "SyncResponse for Socket cannot be converted to a number. Using the default value 30 instead" + wfName);
        }

        try {
            keepAlive = Boolean.parseBoolean((String) attributeMap.get("KEEP_ALIVE"));
        } catch (Exception e) {
            //dont worry, its just not set
        }

        Log.debug(getWfKey(), getClass(), "Writing to Socket-" + host + ":" + port);

        // ****** Set the identifier *******
        try {
            if ((wfItem != null) && (host != null || port != null)) {
                wfItem.setIdentifier((host != null ? host : "") + "," + (port != null ? port : ""));
            }
        } catch (Exception wfException) {
            Log.debug(this.getClass(), "writeDataToAdapter() calling wfItem.setIdentifier() error: ", wfException);
            //its tobad, but don't stop processing, just cant give it an id
        }


        try {
            int intPort = 0;
            try {
                // A null or non-numeric port is rethrown with the bad value in the message, then
                // wrapped once more by the catch-all below.
                intPort = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_NO_SOCKET_PORT_TO_SEND") + " "
                        + port, e);
            }

            // The key is the workflow key plus the expanded "host:port", matching what
            // establishConnection stores. A closed entry is set to null so a new connection gets
            // opened.
            if (keepAlive) {
                Log.debug(getWfKey(), getClass(), "keepAlive is TRUE, here is enter Socket Map: " + keepAliveSockets);
                socket = keepAliveSockets.get(getWfKey() + "/" + host + ":" + port);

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

            // Reconnects when there is no socket or its output side has been shut down. A socket
            // whose input is shut down is still used for writing.
            if ((socket == null || (socket.isOutputShutdown()))) {
                establishConnection(host, intPort, ssl, timeout, alias);
            }

            byte[] dataBytes = null;
            // In "ENCODING_BYTES" mode the payload is sent as raw bytes. Otherwise it is turned
            // into text and re-encoded with the session encoding, and an unknown encoding name
            // throws and is handled by the catch-all.
            if ("ENCODING_BYTES".equals(wfSession.getEncoding())) {
                dc.setEncoding(wfSession.getEncoding());
                dataBytes = dc.getAsByteArray();
            } else {
                String data = dc.getAsString(wfSession.getEncoding());
                dataBytes = data.getBytes(wfSession.getEncoding());
            }

            // DATA_SIZE records the number of bytes sent, after encoding.
            wfSession.addWfItemVar(wfItem.getId(), "PORT", port);
            wfSession.addWfItemVar(wfItem.getId(), "IP_ADDRESS", host);
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + dataBytes.length);

            Log.debug(getWfKey(), getClass(), "Writing " + dataBytes.length + " bytes to socket");
            socket.getOutputStream().write(dataBytes);
            // Flushed explicitly because the socket stays open. The peer must see the data before
            // any reply is read.
            socket.getOutputStream().flush();
            Log.debug(getWfKey(), getClass(), "Write complete");

        } catch (SSLException e) {
            // isRead is false, so hasMoreData stays as it is. The socket is still removed from the
            // map and closed.
            this.handleSocketExceptions(false);
            File path = new File(BridgeGateController.getInstance().getBridgeGateRootDir() + File.separator + "conf");
            throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_SND_OUT_DATA_") + " " + e.getMessage()
                    + "\r\n" + LocalizedText.getLocalizedString("ERR_CHECK_SSL_CONGIF") + " " + path.getAbsolutePath(), e);
        } catch (SocketTimeoutException e) {
            this.handleSocketExceptions(false);
            Log.debug(getWfKey(), getClass(), e.getMessage(), e);
            throw new BridgeGateException(LocalizedText.getLocalizedString("FRG_SO_TIMEOUT_REACHED") + " " + e.getMessage(), e);
        } catch (Exception e) {
            this.handleSocketExceptions(false);
            Log.error(getWfKey(), getClass(), e.getMessage(), e);
            throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_SND_OUT_DATA_") + " " + e.getMessage(), e);
        }
        return true;
    }


    private void establishConnection(String host, int port, boolean ssl, int timeout, String alias) throws IOException,
            NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, CertificateException, KeyManagementException {
        try {
            // Used only for the plain-socket connect below. The SSL path lets the factory resolve
            // and connect.
            SocketAddress sockaddr = new InetSocketAddress(host, port);

            // Keep-alive sockets get timeout 0, meaning no limit on the connect or on later reads,
            // so an idle stored socket does not time out between transactions.
            if (keepAlive) {
                timeout = 0;
            }

            if (ssl) {
                getWorkFlowItem().appendStatusMessage(LocalizedText.getLocalizedString("FRG_ACCESS_SOK_") + " (SSL) "
                        + host + ":" + port);
                // getSocketFactory(alias) comes from the superclass and receives the alias, which
                // may be null or empty.
                SocketFactory socketFactory = getSocketFactory(alias);
                this.socket = socketFactory.createSocket(host, port);
                SSLParameters sslParams = ((SSLSocket) this.socket).getSSLParameters();
                // With "HTTPS" endpoint identification, the TLS handshake checks the server
                // certificate against the host name or address used to connect.
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                ((SSLSocket) this.socket).setSSLParameters(sslParams);
                Log.debug(getWfKey(), getClass(), "Created SSL socket connection");
            } else {
                getWorkFlowItem().appendStatusMessage(LocalizedText.getLocalizedString("FRG_ACCESS_SOK_")
                        + host + ":" + port);
                this.socket = new Socket();
                // A timeout of 0 means connect waits until the OS gives up.
                this.socket.connect(sockaddr, timeout);
                Log.debug(getWfKey(), getClass(), "Created NonSSL socket connection");
            }

            // Applies to every later read on this socket, including the reads in
            // produceSyncResponse.
            this.socket.setSoTimeout(timeout);

            if (keepAlive) {
                Log.debug(getWfKey(), getClass(), "keepAlive is TRUE, storing socket for later use");
                // Turns on TCP keep-alive probes and stores the socket under workflow key plus
                // "host:port". A later put for the same key replaces the earlier socket in the
                // map.
                this.socket.setKeepAlive(true);
                keepAliveSockets.put(getWfKey() + "/" + host + ":" + port, socket);
            }
        } catch (Exception ex) {
            // A failure while logging, e.g. a session without a workflow key, is ignored so the
            // original connect error is the one rethrown.
            try {
                Log.error(wfSession.getWfKey(), getClass(), wfSession.getWfKey() + " Connect Error=" + ex.getMessage());
            } catch (Exception e) {
                //session is borked, just return and throw it up
            }
            //rethrow error
            throw ex;
        }
    }

    @Override
    public ArrayList getInboundSpecificKeys() {
        ArrayList retVal = new ArrayList();
        retVal.add("CONNECTIONSTRING");
        retVal.add("PORT");
        retVal.add("ZIP");

        return retVal;
    }

    @Override
    public ArrayList getOutboundSpecificKeys() {
        ArrayList retVal = new ArrayList();
        retVal.add("CONNECTIONSTRING");
        retVal.add("PORT");
        retVal.add("ZIP");
        retVal.add("FILE_NAME_WITHIN_ZIP");

        return retVal;
    }

    @Override
    public String getAdapterType() {
        return "SOCKET";
    }

    @Override
    public ArrayList getInboundLocalizedSessionVars() {
        ArrayList list = new ArrayList(1);
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        list.add(LocalizedText.getLocalizedString("PORT"));
        list.add(LocalizedText.getLocalizedString("IP_ADDRESS"));

        return list;
    }

    @Override
    public HashMap getDefaultSessionVarValues() {
        HashMap map = new HashMap();
        map.put("DATA_SIZE", "0");

        return map;
    }

    @Override
    public ArrayList getOutboundLocalizedSessionVars() {
        ArrayList list = new ArrayList(1);
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        list.add(LocalizedText.getLocalizedString("PORT"));
        list.add(LocalizedText.getLocalizedString("IP_ADDRESS"));

        return list;
    }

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

    @Override
    public List<AdapterArg> getInboundArgumentNames() {
        List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();

        inboundArgumentNames.add(new AdapterArg("TEXT", 
                LocalizedText.getLocalizedString("LBL_IP_ADDR") , "CONNECTIONSTRING",
                new String[]{"CONNECTIONSTRING"}, new String[]{""}, "", ""));

        inboundArgumentNames.add(new AdapterArg("TEXT", 
                LocalizedText.getLocalizedString("LBL_PORT") , "PORT",
                new String[]{"PORT"}, new String[]{""}, "", ""));

        inboundArgumentNames.add(new AdapterArg("TEXT", 
                LocalizedText.getLocalizedString("LBL_EOD_TERMINATOR") , "EOD_TERMINATOR",
                new String[]{"EOD_TERMINATOR"}, new String[]{""}, "", ""));

        inboundArgumentNames.add(new AdapterArg("TEXT", 
                LocalizedText.getLocalizedString("LBL_TIMEOUT") , "TIMEOUT",
                new String[]{"TIMEOUT"}, new String[]{""}, "", ""));

        // The checkbox's form key is KEEP_ALIVE. setPDCProperty turns its presence or absence into
        // "TRUE" or "FALSE".
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", 
                LocalizedText.getLocalizedString("BTN_USE_KEEP_ALIVE") , "KEEP_ALIVE",
                new String[]{"KEEP_ALIVE"}, new String[]{"TRUE"}, "", ""));

        // The ZIP_CB checkbox offers ZIP and RAR. Its onclick handler toggles the compression-type
        // control on the page.
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", 
                LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS") , "ZIP_CB",
                new String[]{"ZIP"}, new String[]{LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR")}, "", " onclick='enableDisableCompressionType();' "));

        inboundArgumentNames.add(new AdapterArg("CHECKBOX", 
                LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY") , "DECOMPRESSION_DIRECTORY_CB",
                new String[]{"DECOMPRESSION_DIRECTORY"}, new String[]{"NOTNULL"}, "", ""));

        inboundArgumentNames.add(new AdapterArg("TEXT", 
                LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY") , "DECOMPRESSION_DIRECTORY",
                new String[]{"DECOMPRESSION_DIRECTORY"}, new String[]{""}, "", ""));


        return inboundArgumentNames;
    }

    @Override
    public List<AdapterArg> getOutboundArgumentNames() {
        List<AdapterArg> outboundArgumentNames = new ArrayList<AdapterArg>();


        outboundArgumentNames.add(new AdapterArg("TEXT", 
                LocalizedText.getLocalizedString("LBL_IP_ADDR") , "CONNECTIONSTRING",
                new String[]{"CONNECTIONSTRING"}, new String[]{""}, "", ""));

        outboundArgumentNames.add(new AdapterArg("TEXT", 
                LocalizedText.getLocalizedString("LBL_PORT") , "PORT",
                new String[]{"PORT"}, new String[]{""}, "", ""));

        outboundArgumentNames.add(new AdapterArg("TEXT", 
                LocalizedText.getLocalizedString("KEY_ALIAS") , "KEY_ALIAS",
                new String[]{"KEY_ALIAS"}, new String[]{""}, "", ""));

        outboundArgumentNames.add(new AdapterArg("CHECKBOX", 
                LocalizedText.getLocalizedString("BTN_USE_KEEP_ALIVE") , "KEEP_ALIVE",
                new String[]{"KEEP_ALIVE"}, new String[]{"TRUE"}, "", ""));

        outboundArgumentNames.add(new AdapterArg("CHECKBOX", 
                LocalizedText.getLocalizedString("BTN_SSL") , "SSL",
                new String[]{"SSL"}, new String[]{"TRUE"}, "", ""));


        outboundArgumentNames.add(new AdapterArg("CHECKBOX", 
                LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS") , "ZIP_CB",
                new String[]{"ZIP"}, new String[]{LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR")}, "", " onclick='enableDisableCompressionType();' "));

        // A select whose options are the localized ZIP and RAR names, with "ZIP" as the default
        // value.
        outboundArgumentNames.add(new AdapterArg("SELECT", 
                LocalizedText.getLocalizedString("LBL_COMPRESSION_TYPE") , "ZIP",
                new String[]{LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR")}, new String[]{"ZIP"}, new String[]{""}, "", ""));

        outboundArgumentNames.add(new AdapterArg("TEXT", 
                LocalizedText.getLocalizedString("LBL_ZIP_FILE_NAME") , "FILE_NAME_WITHIN_ZIP",
                new String[]{"FILE_NAME_WITHIN_ZIP"}, new String[]{""}, "", ""));


        return outboundArgumentNames;
    }

    @Override
    public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request) {
        if (direction != null && "IN".equals(direction)) {
            if ("KEEP_ALIVE".equals(formKey)) {
                // An unchecked checkbox still gets an explicit "FALSE" stored, so an earlier
                // "TRUE" is overwritten.
                if (formValue != null) {
                    props.put("KEEP_ALIVE", "TRUE");
                } else {
                    props.put("KEEP_ALIVE", "FALSE");
                }
            } else if ("ZIP_CB".equals(formKey)) {
                if (formValue != null) {
                    // The archive type comes from the separate "arg_ZIP" request parameter, and
                    // "ZIP" is used when it is missing.
                    String zipType = request.getParameter("arg_ZIP");
                    props.put("ZIP", zipType != null ? zipType : "ZIP");
                } else {
                    props.put("ZIP", "");
                    // Turning compression off also drops the decompression directory, so no stale
                    // directory stays attached.
                    props.remove("DECOMPRESSION_DIRECTORY");
                }

            } else if ("DECOMPRESSION_DIRECTORY_CB".equals(formKey)) {
                // A checked box leaves DECOMPRESSION_DIRECTORY for its own text field to set. Only
                // unchecking removes it.
                if (formValue == null) {
                    props.remove("DECOMPRESSION_DIRECTORY");
                }

            } else if ("SSL".equals(formKey)) {
                if (formValue != null) {
                    props.put("SSL", "TRUE");
                } else {
                    props.put("SSL", "FALSE");
                }
            }
        } else {
            // Else assume that it is for OUT
            if ("KEEP_ALIVE".equals(formKey)) {
                if (formValue != null) {
                    props.put("KEEP_ALIVE", "TRUE");
                } else {
                    props.put("KEEP_ALIVE", "FALSE");
                }
            } else if ("ZIP_CB".equals(formKey)) {
                if (formValue != null) {
                    String zipType = request.getParameter("arg_ZIP");
                    props.put("ZIP", zipType != null ? zipType : "ZIP");
                } else {
                    // On the outbound side, turning compression off drops the name of the entry
                    // within the archive.
                    props.put("ZIP", "");
                    props.remove("FILE_NAME_WITHIN_ZIP");
                }

            } else if ("SSL".equals(formKey)) {
                if (formValue != null) {
                    props.put("SSL", "TRUE");
                } else {
                    props.put("SSL", "FALSE");
                }
            }
        }

        return props;
    }
}
