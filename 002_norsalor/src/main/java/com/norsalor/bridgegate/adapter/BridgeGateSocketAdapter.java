/*
 * Moves workflow data over a TCP socket. In a testing session, startTestServerSocket listens on
 * the configured port (optionally SSL), accepts one client and reads characters until an
 * end-of-data terminator or the end of the stream, then parks the result in inboundDataStream.
 * readDataFromAdapter looks up the adapter registered in the session's sync adapter map under the
 * workflow item id, takes and clears its parked stream, and records the caller's address, host,
 * ports and data size as item variables. writeDataToAdapter sends a response back over the same
 * held socket, so it needs a socket set earlier by the test server or by setSocket. The remaining
 * methods describe the adapter's session variables, their localized names and its inbound form
 * settings.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;
import javax.servlet.http.HttpServletRequest;

/**
 * <p/>
 * BridgeGateSocket is a feature to read/write to sockets.
 * <p/>
 * <p/>
 * BridgeGateSocket
 */
public class BridgeGateSocketAdapter
        extends AdapterBase
        implements IAdapter{

    private static final long serialVersionUID = 1L;

    /*
     * DO NOT SAVE THIS DATA
     */
    private transient Socket socket;

    /**
     * Transient like socket, so neither the listening nor the connected socket survives
     * serialization; both are closed by closeDataCollector and again at the start of each
     * startTestServerSocket.
     */
    private transient ServerSocket serverSocket;
    /**
     * Not transient. Set at the end of startTestServerSocket, and left null if the read failed or
     * no terminator matched. readDataFromAdapter clears it after taking the value, so each read
     * stream is handed over once.
     */
    private DataStream inboundDataStream;


    @Override
    public String getAdapterType(){
        return "BridgeGateSocket";
    }

    @Override
    public boolean isServiceSupported(){
        return true;
    }

    @Override
    public DataStream readDataFromAdapter()
            throws Exception{

        DataStream dataStream = null;
        Log.debug(getWfKey(), this.getClass(), "readDataFromAdapter");

        // handle the testing session
        if (wfSession.getTestingSession() != null){
            // Blocks until a test client connects and finishes sending; it also fills the CALLER_*
            // session-only variables read below.
            dataStream = startTestServerSocket();
        }

        String thisConnectionInfo = "UNKNOWN";

        String callerAddress = wfSession.getSessionOnlyVariable("CALLER_ADDRESS");
        String callerHostName = wfSession.getSessionOnlyVariable("CALLER_HOSTNAME");
        String callerPort = wfSession.getSessionOnlyVariable("CALLER_PORT");
        String serverSocketPort = (String) this.getAdapterAttributeMap().get("PORT");
        if (callerAddress != null && callerHostName != null){
            thisConnectionInfo = callerHostName + "/" + callerAddress;
        }
        // The adapter registered under this item's id takes precedence: its parked stream replaces
        // whatever was obtained above, and is then cleared so a later call does not return the
        // same data. In a testing session the registered adapter is this instance, so the result
        // is the stream just read.
        BridgeGateSocketAdapter adap = (BridgeGateSocketAdapter) wfSession.getSyncAdapterMap().get(wfItem.getId());
        if (adap != null){
            dataStream = adap.inboundDataStream;
            adap.inboundDataStream = null;
        }
        wfItem.appendStatusMessage(LocalizedText.encodeKey("RECEIVED_SOCKET_CONNECTION_FROM") + ": " + thisConnectionInfo);

        // add the inbound server ip and port
        wfSession.addWfItemVar(wfItem.getId(), "IP_ADDRESS", callerAddress);
        wfSession.addWfItemVar(wfItem.getId(), "HOSTNAME", callerHostName);
        // LOCAL_PORT comes from the configured PORT attribute rather than from an open socket, so
        // it is null when that attribute is unset.
        wfSession.addWfItemVar(wfItem.getId(), "LOCAL_PORT", serverSocketPort);
        wfSession.addWfItemVar(wfItem.getId(), "REMOTE_PORT", callerPort);

        try{
            if (wfItem != null){
                wfItem.setIdentifier((thisConnectionInfo != null ? thisConnectionInfo : ("")) + "," + ((serverSocketPort != null ? serverSocketPort : (""))));
            }
        }
        catch (Exception ex){
            Log.debug(this.getClass(), "writeDataToAdapter() calling wfItem.setIdentifier() error: ", ex);
        }

        // add the size of the data
        long dataSize = 0;
        if (dataStream != null){
            // DATA_SIZE is recorded as "0" when no stream was obtained.
            dataSize = dataStream.getDataStreamSize();
        }
        wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + dataSize);

        // we set to NULL as soon as it's used
        wfSession.setFileNameOverride(null);

        try{
            // The cast throws ClassCastException when the item is not a GetData; the catch below
            // means only this status message is skipped.
            if (((GetData) wfItem).isSendSynchronousResponse()){
                wfItem.appendStatusMessage(LocalizedText.encodeKey("LEAVING_SOCKET_CONNECTION_OPEN_FOR_RESPONSE"));
            }
        }
        catch (Exception e){
            // not a real get data item
        }

        if (dataStream != null){
            // Applies the session encoding so later string conversions of the returned stream use
            // it.
            dataStream.setEncoding(wfSession.getEncoding());
        }
        Log.debug(this.getWfKey(), this.getClass(), "Returning dataStream: " + dataStream);
        return dataStream;
    }

    /**
     * This is only used when taking a test session and the BridgeGateSocket is a PDC for an inbound adapter.
     */
    private DataStream startTestServerSocket(){
        // Remains null unless the read loop below finishes with data.
        DataStream dataStream = null;

        try{
            try{
                // Closes sockets left from an earlier test run so the port can be bound again;
                // close failures are ignored so setup still proceeds.
                if (socket != null){
                    socket.close();
                }
                if (serverSocket != null){
                    serverSocket.close();
                }
            }
            catch (Exception e){
                // ignore
            }

            // Every literal "CR" and "LF" in the setting is replaced, so "CRLF" becomes "\r\n" and
            // other characters are kept. A missing or empty setting means reading continues until
            // the client closes the stream.
            String eodTerminator = (String) attributeMap.get("EOD_TERMINATOR");
            if (eodTerminator != null && eodTerminator.length() > 0){
                // replace CR and LF literals with the actual characters
                eodTerminator = eodTerminator.replaceAll("CR", "\r");
                eodTerminator = eodTerminator.replaceAll("LF", "\n");
            }
            else{
                eodTerminator = null;
            }

            String soTimeoutStr = (String) attributeMap.get("TIMEOUT");
            // The value is in seconds. Integer.parseInt throws NumberFormatException for a missing
            // or non-numeric value, leaving 0, which Java treats as no timeout, so accept and read
            // then wait indefinitely.
            int soTimeout = 0;
            try{
                soTimeout = Integer.parseInt(soTimeoutStr);
            }
            catch (NumberFormatException ne){
                // ignore
            }

            // Only the exact uppercase text "TRUE" enables SSL.
            boolean b_ssl = "TRUE".equals(attributeMap.get("SSL")) ? true : false;

            String port = (String) attributeMap.get("PORT");

            wfItem.appendStatusMessage("Creating test socket server on port" + port);
            int intPort = 0;
            try{
                // A non-numeric or missing port only records an error and leaves 0; Java then
                // binds the server socket to any free ephemeral port.
                intPort = Integer.parseInt(port);
            }
            catch (NumberFormatException ne){
                wfItem.appendErrorMessage("Error in creating test socket server " + ne.getMessage());
            }

            if (b_ssl){
                // The SSL server socket uses the JVM's default SSL configuration and default
                // backlog, while the plain socket's backlog is the controller's configured limit.
                ServerSocketFactory ssocketFactory = SSLServerSocketFactory.getDefault();
                serverSocket = ssocketFactory.createServerSocket(intPort);
                Log.debug(this.getClass(), "ServerSocket (SSL) now listening on port " + port);

            }
            else{
                serverSocket = new ServerSocket(intPort, BridgeGateController.realTimeBG_MAXSockets);
            }
            // Seconds are turned into milliseconds, for example TIMEOUT "30" gives 30000 ms. If
            // accept times out, the resulting SocketTimeoutException reaches the outer catch and
            // marks the item as failed.
            serverSocket.setSoTimeout(soTimeout * 1000);
            wfItem.appendStatusMessage("Waiting for test client to connect");
            socket = serverSocket.accept();
            socket.setSoTimeout(soTimeout * 1000);
            socket.getInetAddress().getHostAddress();

            // Stored as session-only variables so readDataFromAdapter can report who connected.
            wfSession.addSessionOnlyVariable("CALLER_ADDRESS", socket.getInetAddress().getHostAddress());
            wfSession.addSessionOnlyVariable("CALLER_HOSTNAME", socket.getInetAddress().getHostName());
            wfSession.addSessionOnlyVariable("CALLER_PORT", "" + socket.getPort());

            // reset the keepalive to be false
            this.attributeMap.put("KEEP_ALIVE", "FALSE");
            wfItem.appendStatusMessage("Test client to connected from " + socket.getInetAddress().getHostAddress());

            // Registered before reading, so the adapter holding this socket can be found by item
            // id; it is registered again after the read.
            wfSession.getSyncAdapterMap().put(wfItem.getId(), this);

            // Keeps the accepted socket open so writeDataToAdapter can send a response over it.
            this.setSocket(socket);

            InputStream is = socket.getInputStream();
            StringBuffer sb = new StringBuffer();

            boolean keepReading = true;

            // read until the end of data terminator or the end of the stream
            InputStreamReader isReader = new InputStreamReader(is);
            // No charset is given to the reader, so bytes are decoded with the platform default
            // charset, one character per read call.
            wfItem.appendStatusMessage("Reading data from client ");
            while (keepReading){

                int c = isReader.read();
                // When the stream ends, the loop stops. With no terminator configured, the data is
                // all that was read; otherwise, unless a terminator was matched first, dataStream
                // stays null.
                if (c == -1){
                    keepReading = false;
                    if (eodTerminator == null){
                        dataStream = new DataStream(new StringBuffer(sb));
                    }
                    else if (sb.indexOf(eodTerminator) == -1){
                        wfItem.appendStatusMessage("Socket closed without receiving End of data Terminator char.");
                    }
                }
                else{
                    // Each character is appended and the whole buffer searched again. For example,
                    // with terminator "\r\n" and input "ABC\r\n", the match is found at index 3
                    // after the '\n' arrives, so the stream holds "ABC" without the terminator,
                    // and nothing after it is read. A match at index 0 does not end the loop.
                    sb.append((char) c);
                    int idx = eodTerminator != null ? sb.indexOf(eodTerminator) : -1;
                    if (idx > 0){
                        keepReading = false;
                        dataStream = new DataStream(new StringBuffer(sb.substring(0, idx)));
                    }
                }


            }

            // Success is set even when the stream closed without the terminator and no data stream
            // was produced.
            wfItem.setStatus(WorkflowItem.STATUS_SUCCESS);
            wfItem.appendStatusMessage("Finished reading data from client ");
        }
        catch (Exception e){
            // Bind, accept-timeout and read failures all end here; the lines after the catch still
            // run, parking null and registering the adapter.
            wfItem.setStatus(WorkflowItem.STATUS_ERROR);
            wfItem.appendErrorMessage("Error creating BridgeGateSocket: " + e.getMessage());
            e.printStackTrace();
        }

        // Runs on both the success and the failure path.
        this.inboundDataStream = dataStream;

        wfSession.getSyncAdapterMap().put(wfItem.getId(), this);
        return dataStream;
    }

    @Override
    public void closeDataCollector(boolean status){

        if (socket != null){

            try{
                socket.close();
            }
            catch (IOException e){
                //ignore
            }
        }

        if (serverSocket != null){
            try{
                serverSocket.close();
            }
            catch (IOException e){
                //ignore
            }
        }

    }

    @Override
    public boolean writeDataToAdapter(DataStream dc)
            throws Exception{
        Log.debug(this.getWfKey(), this.getClass(), "writeDataToAdapter socket: " + socket);

        // Requires a socket from startTestServerSocket or setSocket that is still open; otherwise
        // nothing is written and an exception is thrown.
        if (socket == null || socket.isClosed() == true){

            throw new BridgeGateException("Unable to send response to socket: " + socket + ".  It does not exist, or is closed");

        }
        else{
            String thisConnectionInfo = "UNKNOWN";
            try{
                // Address comes before host name here, the reverse of the order used in
                // readDataFromAdapter.
                thisConnectionInfo = socket.getInetAddress().getHostAddress() + "/" + socket.getInetAddress().getHostName();
            }
            catch (Exception ex){
                // ignore, as this is informational only, and security issues may prohibit getting this data
            }
            wfItem.appendStatusMessage(LocalizedText.encodeKey("REUSING_SOCKET_CONNECTION_TO") + thisConnectionInfo);

            try{
                if (wfItem != null){
                    // Unlike readDataFromAdapter, the identifier uses the socket's actual local
                    // port rather than the configured one.
                    wfItem.setIdentifier((thisConnectionInfo != null ? thisConnectionInfo : ("")) + "," + ((socket != null ? socket.getLocalPort() : (""))));
                }
            }
            catch (Exception ex){
                Log.debug(this.getClass(), "writeDataToAdapter() calling wfItem.setIdentifier() error: ", ex);
            }

            byte[] dataBytes = null;
            // "ENCODING_BYTES" sends the stream's bytes unconverted; any other encoding turns the
            // data into a string and then into bytes in that charset, or the platform default when
            // the encoding is null.
            if ("ENCODING_BYTES".equals(wfSession.getEncoding())){
                dc.setEncoding(wfSession.getEncoding());
                dataBytes = dc.getAsByteArray();
            }
            else{
                String data = dc.getAsString(wfSession.getEncoding());
                dataBytes = wfSession.getEncoding() != null ? data.getBytes(wfSession.getEncoding()) : data.getBytes();
            }

            // DATA_SIZE is the byte count written, which can exceed the character count for
            // multi-byte encodings.
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + dataBytes.length);

            Log.debug(this.getWfKey(), this.getClass(), "writeDataToAdapter - writing " + dataBytes.length + " bytes");

            // The output stream is flushed but not closed, so the socket stays usable; outside a
            // testing session closing is left to closeDataCollector.
            socket.getOutputStream().write(dataBytes);
            socket.getOutputStream().flush();
            wfItem.appendStatusMessage(LocalizedText.encodeKey("SOCKET_WRITE_COMPLETE"));

            // handle the testing session
            if (wfSession.getTestingSession() != null){
                // A testing session handles a single response, so both sockets are closed right
                // after it is sent.
                this.closeDataCollector(true);
            }

            return true;
        }
    }

    @Override
    public ArrayList getInboundSpecificKeys(){
        // These are the same keys readDataFromAdapter sets as item variables.
        ArrayList retVal = new ArrayList();
        retVal.add("IP_ADDRESS");
        retVal.add("HOSTNAME");
        retVal.add("DATA_SIZE");
        retVal.add("LOCAL_PORT");
        retVal.add("REMOTE_PORT");
        return retVal;
    }

    @Override
    public ArrayList getOutboundSpecificKeys(){
        return new ArrayList();
    }

    /**
     * Lets a socket accepted elsewhere be used by writeDataToAdapter.
     */
    public void setSocket(Socket socket){
        this.socket = socket;
    }

    @Override
    public ArrayList getInboundLocalizedSessionVars(){
        // Localized names of the five inbound keys; the list grows past its initial capacity of 1.
        ArrayList list = new ArrayList(1);
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        list.add(LocalizedText.getLocalizedString("HOSTNAME"));
        list.add(LocalizedText.getLocalizedString("IP_ADDRESS"));

        list.add(LocalizedText.getLocalizedString("LOCAL_PORT"));
        list.add(LocalizedText.getLocalizedString("REMOTE_PORT"));
        return list;
    }

    @Override
    public HashMap getDefaultSessionVarValues(){
        // Values used when no connection has supplied real ones: size "0", everything else
        // "UNKNOWN".
        HashMap map = new HashMap();
        map.put("DATA_SIZE", "0");
        map.put("IP_ADDRESS", "UNKNOWN");
        map.put("HOSTNAME", "UNKNOWN");

        map.put("LOCAL_PORT", "UNKNOWN");
        map.put("REMOTE_PORT", "UNKNOWN");
        return map;
    }

    @Override
    public ArrayList getOutboundLocalizedSessionVars(){
        return new ArrayList(1);
    }

    @Override
    public String getInboundCoreSessionVar(String varName){
        // Maps a localized display name back to its core key; a name that matches none is returned
        // unchanged. Each check is independent, so if two keys shared a localized string the later
        // one would win.
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))){
            coreVal = "DATA_SIZE";
        }
        if (varName.equals(LocalizedText.getLocalizedString("IP_ADDRESS"))){
            coreVal = "IP_ADDRESS";
        }
        if (varName.equals(LocalizedText.getLocalizedString("HOSTNAME"))){
            coreVal = "HOSTNAME";
        }
        if (varName.equals(LocalizedText.getLocalizedString("LOCAL_PORT"))){
            coreVal = "LOCAL_PORT";
        }
        if (varName.equals(LocalizedText.getLocalizedString("REMOTE_PORT"))){
            coreVal = "REMOTE_PORT";
        }
        return coreVal;
    }

    @Override
    public String getOutboundCoreSessionVar(String varName){
        return varName;
    }

    @Override
    public String getInboundLocalizedSessionVar(String varName){
        // Maps a core key to its localized name; unknown names are returned unchanged.
        String locVal = varName;
        if (varName.equals("DATA_SIZE")){
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        }
        if (varName.equals("IP_ADDRESS")){
            locVal = LocalizedText.getLocalizedString("IP_ADDRESS");
        }
        if (varName.equals("HOSTNAME")){
            locVal = LocalizedText.getLocalizedString("HOSTNAME");
        }
        if (varName.equals("LOCAL_PORT")){
            locVal = LocalizedText.getLocalizedString("LOCAL_PORT");
        }
        if (varName.equals("REMOTE_PORT")){
            locVal = LocalizedText.getLocalizedString("REMOTE_PORT");
        }
        return locVal;
    }

    @Override
    public String getOutboundLocalizedSessionVar(String varName){
        // Only three keys are localized here; LOCAL_PORT and REMOTE_PORT are returned unchanged.
        String locVal = varName;
        if (varName.equals("DATA_SIZE")){
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        }
        if (varName.equals("IP_ADDRESS")){
            locVal = LocalizedText.getLocalizedString("IP_ADDRESS");
        }
        if (varName.equals("HOSTNAME")){
            locVal = LocalizedText.getLocalizedString("HOSTNAME");
        }
        return locVal;
    }

    public DataStream getInboundDataStream(){
        return inboundDataStream;
    }

    /**
     * Lets other code park a stream for readDataFromAdapter to take.
     */
    public void setInboundDataStream(DataStream inboundDataStream){
        this.inboundDataStream = inboundDataStream;
    }

    @Override
    public boolean commit(){
        // there is no need for a BridgeGateSocket commit, as the socket is only used for transporting.
        return false;
    }

    @Override
    public boolean rollback(){
        // there is no need for a BridgeGateSocket rollback, as the socket is only used for transporting.
        return false;
    }

    @Override
    public boolean finalizeAction(){
        // ignore it, a socket does not need to be finalized.
        return false;
    }

    /**
     * Returns the adapter specific inbound controls of the BridgeGateSocket.
     */
    @Override
    public List<AdapterArg> getInboundArgumentNames(){
        // PORT, EOD_TERMINATOR, TIMEOUT and SSL are the same attribute keys read by
        // startTestServerSocket.
        List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();

        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_PORT"), "PORT", new String[]{"PORT"}, new String[]{"TRUE"}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_EOD_TERMINATOR"), "EOD_TERMINATOR", new String[]{"EOD_TERMINATOR"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_TIMEOUT"), "TIMEOUT", new String[]{"TIMEOUT"}, new String[]{""}, "", ""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_KEEP_ALIVE"), "KEEP_ALIVE", new String[]{"KEEP_ALIVE"}, new String[]{"TRUE"}, "", ""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_SINGLE_CONN"), "USE_SINGLE_CONN", new String[]{"USE_SINGLE_CONN"}, new String[]{"TRUE"}, "", ""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_SSL"), "SSL", new String[]{"SSL"}, new String[]{"TRUE"}, "", ""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"), "ZIP", new String[]{"ZIP"}, new String[]{LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR")}, "", ""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"), "DECOMPRESSION_DIRECTORY_CB", new String[]{"DECOMPRESSION_DIRECTORY"}, new String[]{"NOTNULL"}, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"), "DECOMPRESSION_DIRECTORY", new String[]{"DECOMPRESSION_DIRECTORY"}, new String[]{""}, "", ""));

        return inboundArgumentNames;
    }

    @Override
    public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request){
        // Only inbound settings are handled; for any other direction the map is returned
        // unchanged.
        if (direction != null && "IN".equals(direction)){
            // keep alive
            if ("KEEP_ALIVE".equals(formKey)){
                // Checkbox rule: any non-null value, even empty text, counts as checked and stores
                // "TRUE"; a null value means unchecked and stores "FALSE".
                if (formValue != null){
                    props.put("KEEP_ALIVE", "TRUE");
                }
                else{
                    props.put("KEEP_ALIVE", "FALSE");
                }
                // ssl
            }
            else if ("SSL".equals(formKey)){
                if (formValue != null){
                    props.put("SSL", "TRUE");
                }
                else{
                    props.put("SSL", "FALSE");
                }
                //ZIP
            }
            else if ("ZIP".equals(formKey)){
                // ZIP stores "ZIP" when checked and an empty string when not, rather than
                // TRUE/FALSE.
                if (formValue != null){
                    props.put("ZIP", "ZIP");
                }
                else{
                    props.put("ZIP", "");
                }
                //DECOMPRESSION_DIRECTORY_CB
            }
            else if ("DECOMPRESSION_DIRECTORY_CB".equals(formKey)){
                // Unchecking the checkbox removes the directory setting; when checked, the
                // directory is left as set by its own text field.
                if (formValue == null){
                    props.remove("DECOMPRESSION_DIRECTORY");
                }
            }
        }

        // The same map is returned, changed in place; keys not handled above are left untouched.
        return props;
    }


}
