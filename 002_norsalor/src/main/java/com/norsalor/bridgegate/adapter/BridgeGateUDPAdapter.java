/*
 * Acts as a workflow adapter that takes data in over UDP and sends data out over UDP. On the
 * inbound side, readDataFromAdapter finds the adapter instance registered under the work item's id
 * in the session's sync adapter map. It takes the DataStream that setInboundDataStream placed
 * there, clears it, and records the caller's details as work item variables. On the outbound side,
 * writeDataToAdapter turns the stream into text, encodes it with the session encoding and sends it
 * as one datagram to the configured IP_ADDRESS and PORT. The remaining methods map session
 * variable names between core keys and localized labels, and describe the configuration form.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public
class BridgeGateUDPAdapter
 extends AdapterBase
 implements IAdapter
{
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so it is not serialized with the adapter. It is set only through setSocket and
     * closed by closeDataCollector.
     */
    private transient Socket   socket;
    /**
     * Holds a received payload on the registered instance until readDataFromAdapter takes it and
     * sets it back to null.
     */
    private DataStream         inboundDataStream;

    @Override
    public
    String
    getAdapterType (
        )
    {
        return ("BridgeGateUDP");
    }

    @Override
    public
    boolean
    isServiceSupported (
        )
    {
        // Returns true unconditionally.
        return (true);
    }

    @Override
    public
    DataStream
    readDataFromAdapter (
        ) throws Exception
    {
        DataStream dataStream = null;

        Log.debug(getWfKey(), getClass(), "readDataFromAdapter");
        String thisConnectionInfo = "UNKNOWN";
        // These session-only values may be null. The connection text becomes "host/address" only
        // when both address and host name are present, and otherwise stays "UNKNOWN".
        String callerAddress      = wfSession.getSessionOnlyVariable("CALLER_ADDRESS");
        String callerHostName     = wfSession.getSessionOnlyVariable("CALLER_HOSTNAME");
        String callerPort         = wfSession.getSessionOnlyVariable("CALLER_PORT");
        String serverSocketPort   = (String)getAdapterAttributeMap().get("PORT");

        if (callerAddress != null && callerHostName != null) {
            thisConnectionInfo = callerHostName + "/" + callerAddress;
        }
        
        // The lookup can return a different instance from this one: the one that holds the payload
        // for this work item. With no entry the result stays null and the null is returned.
        BridgeGateUDPAdapter adap = (BridgeGateUDPAdapter) wfSession.getSyncAdapterMap().get(wfItem.getId());
        
        if(adap != null) {
        	dataStream = adap.inboundDataStream;
        	// Clearing the field means a second read for the same work item returns null instead
        	// of the same payload again.
        	adap.inboundDataStream = null; // remove once we have retrieved it
        }

        wfItem.appendStatusMessage(LocalizedText.encodeKey("RECEIVED_SOCKET_CONNECTION_FROM") + ": " + thisConnectionInfo);
        wfSession.addWfItemVar(wfItem.getId(), "IP_ADDRESS",  callerAddress);
        wfSession.addWfItemVar(wfItem.getId(), "HOSTNAME",    callerHostName);
        wfSession.addWfItemVar(wfItem.getId(), "LOCAL_PORT",  serverSocketPort);
        wfSession.addWfItemVar(wfItem.getId(), "REMOTE_PORT", callerPort);

        // Records 0 when no stream was found, so DATA_SIZE is set on every read.
        wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + (dataStream == null ? 0 : dataStream.getDataStreamSize()));

        // Clear the file name override.
        wfSession.setFileNameOverride(null);
        Log.debug(getWfKey(), getClass(), "Returning dataStream: " + dataStream);
  
        return (dataStream);
    } // End readDataFromAdapter.
	
	
/** Closes the socket if one is open.
 * 
 */
@Override
public
void
	closeDataCollector (boolean status)
	{
		// With no socket set there is nothing to close. A failure while closing is swallowed.
		if(socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public boolean writeDataToAdapter(DataStream dc) throws Exception {
		Log.debug(getWfKey(), getClass(), "writeDataToAdapter UDP: " + socket);
        String thisConnectionInfo = "UNKNOWN";
        // If socket is null, the NullPointerException is caught here and the text stays "UNKNOWN".
        try
        {
            thisConnectionInfo=socket.getInetAddress().getHostAddress()+"/"+socket.getInetAddress().getHostName();
        }
        catch (Exception e)
        {
        }
        
        String ip   = (String) attributeMap.get("IP_ADDRESS");
        String port = (String) attributeMap.get("PORT");
        
        int intPort = 0;
        // A missing or non-numeric PORT makes parseInt throw. The error is rethrown as a
        // BridgeGateException before any socket is opened. For example, "abc" fails here, while
        // "5000" gives 5000.
        try {
        	intPort = Integer.parseInt(port);
		}
        catch(NumberFormatException e)
		{
        	throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_SND_OUT_DATA_") + " " + e.getMessage(), e);
		}
        
        String remote = (String) attributeMap.get("REMOTE_ADDR");
        String timeOutSt = (String) attributeMap.get("TIMEOUT");
        boolean keepAlive = false;
        try {
        	// parseBoolean gives true only for "true" in any letter case. A null or any other text
        	// gives false.
        	keepAlive = Boolean.parseBoolean((String) attributeMap.get("KEEP_ALIVE"));
        } catch(Exception e) {}

        
        // The text is decoded and re-encoded with the session encoding.
        String data = dc.getAsString(wfSession.getEncoding());
        
        // The special "ENCODING_BYTES" value uses the platform default charset. Any other value is
        // treated as a charset name, and an unknown name makes getBytes throw.
        byte[] sendData = "ENCODING_BYTES".equals(wfSession.getEncoding()) ? data.getBytes() : data.getBytes(wfSession.getEncoding());

        // DATA_SIZE counts characters, not bytes. Under UTF-8, "é" counts as 1 here but sends 2
        // bytes.
        wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + data.length());
        wfSession.addWfItemVar(wfItem.getId(), "IP_ADDRESS", ip);
        wfSession.addWfItemVar(wfItem.getId(), "PORT", port);

        // Write the data.
        Log.debug(getWfKey(), getClass(), "writeDataToAdapter - writing "+data.length()+" bytes");
        // A fresh socket on an ephemeral local port is made for each call. The finally block
        // closes it whether or not the send succeeds.
        DatagramSocket clientSocket = new DatagramSocket();
        try {
	        // Accepts a host name or a literal address. A name that cannot be resolved throws, and
	        // the exception propagates after the socket is closed.
	        InetAddress IPAddress = InetAddress.getByName(ip);
	
	        DatagramPacket sendPacket =
	        new DatagramPacket(sendData, sendData.length, IPAddress, intPort);
	
	        // The whole payload goes out as one packet with no reply or acknowledgement. A payload
	        // too large for a single datagram makes send throw.
	        clientSocket.send(sendPacket);
        } finally {
        	if(clientSocket != null) {
        		clientSocket.close();
        	}
        }
        
        
        // Reached only when the send did not throw, so this status marks a completed send.
        wfItem.appendStatusMessage(LocalizedText.encodeKey("UDP_WRITE_COMPLETE"));
        return true;
    } // End writeDataToAdapter.
    
    @Override
    public ArrayList getInboundSpecificKeys()
    {
        // These keys match the variables that readDataFromAdapter writes, plus DATA_FROM_ADAPTER.
        ArrayList retVal=new ArrayList();
        retVal.add("IP_ADDRESS");
        retVal.add("HOSTNAME");
        retVal.add("DATA_SIZE");
        retVal.add("LOCAL_PORT");
        retVal.add("REMOTE_PORT");
        retVal.add("DATA_FROM_ADAPTER");
        return retVal;
    } // End getInboundSpecificKeys.

    @Override
    public ArrayList getOutboundSpecificKeys()
    {
        ArrayList retVal=new ArrayList();
        retVal.add("IP_ADDRESS");
        retVal.add("PORT");
        retVal.add("DATA_SIZE");
        return retVal;
    } // End getOutboundSpecificKeys.

    public void setSocket(Socket socket)
    {
        this.socket=socket;
    } // End setSocket.
	
    @Override
    public ArrayList getInboundLocalizedSessionVars() {
    	ArrayList list = new ArrayList(1);
    	// Returns the localized labels of the inbound variables. getInboundCoreSessionVar maps
    	// these labels back to their core keys.
    	list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
    	list.add(LocalizedText.getLocalizedString("HOSTNAME"));
    	list.add(LocalizedText.getLocalizedString("IP_ADDRESS"));
    	list.add(LocalizedText.getLocalizedString("LOCAL_PORT"));
    	list.add(LocalizedText.getLocalizedString("REMOTE_PORT"));
    	
    	return list;
    }
    
    @Override
    public HashMap getDefaultSessionVarValues() {
    	// Placeholder values for the variables before any read has set them.
    	HashMap map = new HashMap();
    	map.put("DATA_SIZE", "0");
    	map.put("IP_ADDRESS", "UNKNOWN");
    	
    	return map;
    }

    
    @Override
    public ArrayList getOutboundLocalizedSessionVars() {
    	ArrayList list = new ArrayList();
    	list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
    	list.add(LocalizedText.getLocalizedString("PORT"));
    	list.add(LocalizedText.getLocalizedString("IP_ADDRESS"));
    	return list;
    }
    
    @Override
    public String getInboundCoreSessionVar(String varName) {
    	// if localized return core, else try to return varName
    	
    	String coreVal = varName;
    	// The checks are separate ifs, not else-ifs. If two keys localize to the same label, the
    	// later match wins. A name matching no label is returned unchanged.
    	if(varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
    		coreVal = "DATA_SIZE";
    	}
    	if(varName.equals(LocalizedText.getLocalizedString("IP_ADDRESS"))) {
    		coreVal = "IP_ADDRESS";
    	}
    	if(varName.equals(LocalizedText.getLocalizedString("HOSTNAME"))) {
    		coreVal = "HOSTNAME";
    	}
    	if(varName.equals(LocalizedText.getLocalizedString("LOCAL_PORT"))) {
    		coreVal = "LOCAL_PORT";
    	}
    	if(varName.equals(LocalizedText.getLocalizedString("REMOTE_PORT"))) {
    		coreVal = "REMOTE_PORT";
    	}
    	
    	return coreVal;
    }
    
    @Override
    public String getOutboundCoreSessionVar(String varName) {
    	// if localized return core, else try to return varName
    	
    	String coreVal = varName;
    	// Uses the same pass-through rule as the inbound version, but covers only the three
    	// outbound keys.
    	if(varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
    		coreVal = "DATA_SIZE";
    	}
    	if(varName.equals(LocalizedText.getLocalizedString("IP_ADDRESS"))) {
    		coreVal = "IP_ADDRESS";
    	}
    	if(varName.equals(LocalizedText.getLocalizedString("PORT"))) {
    		coreVal = "PORT";
    	}
    	
    	return coreVal;
    }
    
    
    
    @Override
    public String getInboundLocalizedSessionVar(String varName) {
    	// if non-localized return LOCALIZED, else try to return varName
    	
    	String locVal = varName;
    	// Matches exact core keys only. For example, "DATA_SIZE" becomes its localized label,
    	// while "data_size" is returned as given.
    	if(varName.equals("DATA_SIZE")) {
    		locVal = LocalizedText.getLocalizedString("DATA_SIZE");
    	}
    	if(varName.equals("IP_ADDRESS")) {
    		locVal = LocalizedText.getLocalizedString("IP_ADDRESS");
    	}
    	if(varName.equals("HOSTNAME")) {
    		locVal = LocalizedText.getLocalizedString("HOSTNAME");
    	}
    	if(varName.equals("LOCAL_PORT")) {
    		locVal = LocalizedText.getLocalizedString("LOCAL_PORT");
    	}
    	if(varName.equals("REMOTE_PORT")) {
    		locVal = LocalizedText.getLocalizedString("REMOTE_PORT");
    	}

    	return locVal;
    }
    
    @Override
    public String getOutboundLocalizedSessionVar(String varName) {
    	// if non-localized return LOCALIZED, else try to return varName
    	
    	String locVal = varName;
    	if(varName.equals("DATA_SIZE")) {
    		locVal = LocalizedText.getLocalizedString("DATA_SIZE");
    	}
    	if(varName.equals("IP_ADDRESS")) {
    		locVal = LocalizedText.getLocalizedString("IP_ADDRESS");
    	}
    	if(varName.equals("PORT")) {
    		locVal = LocalizedText.getLocalizedString("PORT");
    	}

    	return locVal;
    }

	public DataStream getInboundDataStream() {
		return inboundDataStream;
	}

	/**
	 * This is how a received payload is attached to the registered instance for
	 * readDataFromAdapter to collect.
	 */
	public void setInboundDataStream(DataStream inboundDataStream) {
		this.inboundDataStream = inboundDataStream;
	}

	@Override
	public boolean commit() {
		// Returns false for commit, and rollback and finalizeAction do the same.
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
    	
    	// Each AdapterArg describes one inbound form field by widget type, localized label and
    	// property key. The first field also carries an inline width style.
    	inboundArgumentNames.add(new AdapterArg("TEXT",
				LocalizedText.getLocalizedString("LBL_IP_ADDR"), "CONNECTIONSTRING",
				new String[]{"CONNECTIONSTRING"}, new String[]{""}, "",
				" style=\"width:300px\" "));
    	inboundArgumentNames.add(new AdapterArg("TEXT",
    			LocalizedText.getLocalizedString("LBL_PORT"), "PORT", 
    			new String[]{"PORT"}, new String[]{""}, "", ""));
    	inboundArgumentNames.add(new AdapterArg("TEXT",
				LocalizedText.getLocalizedString("LBL_TIMEOUT"), "MAX_LENGTH", 
				new String[]{"MAX_LENGTH"}, new String[]{""}, "", ""));
    	inboundArgumentNames.add(new AdapterArg("PASSWORD",
				LocalizedText.getLocalizedString("MAX_BYTES"), "PASSWORD", 
				new String[]{"PASSWORD"}, new String[]{""}, "", ""));
    	inboundArgumentNames.add(new AdapterArg("TEXT",
			LocalizedText.getLocalizedString("BTN_USE_KEEP_ALIVE"), "KEEP_ALIVE",
    			new String[]{"KEEP_ALIVE"}, new String[]{""}, "", ""));
    	
    	// Both radio options write the same LOCAL key, with TRUE or FALSE. The localized LOCAL
    	// label is passed as the default choice.
    	inboundArgumentNames.add(new AdapterArg("RADIO", " ", "LOCAL", 
    			new String[]{	LocalizedText.getLocalizedString("LOCAL"), 
    							LocalizedText.getLocalizedString("REMOTE")}, 
    			new AdapterArg.OptionArg[]{
    		new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LOCAL"), 
    					new String[] {"LOCAL"}, new String[]{"TRUE"}),
    		new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("REMOTE"),
    					new String[] {"LOCAL"}, new String[]{"FALSE"}) },
  				LocalizedText.getLocalizedString("LOCAL"), ""));
		
		return inboundArgumentNames;
	}

	@Override
	public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey,
			String formValue, HttpServletRequest request) {
		
		// Acts only for the inbound direction and the LOCAL key. Every other call returns props
		// unchanged.
		if(direction != null && "IN".equals(direction)) {
			if("LOCAL".equals(formKey)) {
				// The posted value is the localized option label, so it is compared with that
				// label. Anything else, including null, stores FALSE.
				if(formValue != null && formValue.equals(LocalizedText.getLocalizedString("LOCAL"))) {
					props.put("LOCAL", "TRUE");
				} else {
					props.put("LOCAL", "FALSE");
				}
			}
		}
		// The map passed in is changed in place and is also returned.
		return props;
	}
}
