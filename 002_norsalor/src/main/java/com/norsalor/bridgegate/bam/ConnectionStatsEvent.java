/*
 * Models one connection-statistics event: an integer type code, a detail text, a timestamp and a
 * key/value data map inherited from BridgeGateEvent. The five-argument constructor fills that map
 * from the type, the port text, two optional values and a socket. It reads the host name and
 * address from the ConnectionStatsMonitor singleton, so building the first such event creates that
 * monitor. The static lookup maps convert between codes and names, and toString uses them.
 */
package com.norsalor.bridgegate.bam;

import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;

public class ConnectionStatsEvent extends BridgeGateEvent {
	
	private static final long serialVersionUID = 4331027655615212078L;
	
	public static final String EVENT_TOPIC = "topic/bridgegate/connectionstats";
	/**
	 * Each type code is a single distinct bit, from 2 up to 2048, so the monitor can test a type
	 * with a bitwise AND.
	 */
	public static final int ADD_PORT = 1 << 1;
	public static final int ADD_WORKFLOW = 1 << 2;
	public static final int REMOVE_WORKFLOW = 1 << 3;
	public static final int LISTENING = 1 << 4;
	public static final int CONNECTED = 1 << 5;
	public static final int DISCONNECTED = 1 << 6;
	public static final int READ_DATA = 1 << 7;
	public static final int INCREMENT_MESSAGE_COUNT = 1 << 8;
	public static final int STOPPED_LISTENING = 1 << 9;
	public static final int BAM_EVENT = 1 << 10;
	public static final int CREATE_FAILED = 1 << 11;
	
	public ConnectionStatsEvent() {
	}
	
	/**
	 * Constructor
	 * @param _type
	 * @param _detail
	 * @param _timestamp
	 */
	public ConnectionStatsEvent( int _type, String _detail, Date _timestamp ) {
		super( _type, _detail, _timestamp);
	}
	
	/**
	 * Constructor
	 * @param _type
	 * @param porttext
	 * @param v1 
	 * @param v2 
	 * @param socket 
	 */
	public ConnectionStatsEvent( int _type, String porttext, Serializable v1, Serializable v2, Socket socket) {
		// The detail text is always empty here, and the timestamp is the moment of construction.
		super( _type, "", new Date());
		
		// Any failure is logged, and the event keeps whatever data was set before it. Examples are
		// a null socket for CONNECTED or DISCONNECTED, or a v1 that is not an Integer for
		// READ_DATA.
		try {

			setData( "CLUSTER_HOST_NAME", ConnectionStatsMonitor.getInstance().getHostName());
			setData( "CLUSTER_HOST_ADDRESS", ConnectionStatsMonitor.getInstance().getHostAddress());
			
			setData( "LISTENING_PORT", porttext);
			// The type is stored as decimal text, e.g. CONNECTED becomes "32".
			setData( "EVENT_TYPE", _type + "");

			if ( ADD_PORT == _type) {
				if ( v1!= null) {
					setData( "IS_KEEP_ALIVE", v1);
				}
				if ( v2!= null) {
					setData( "WFKEY", v2);
				}
				
				// The monitor applies the same missing, empty or "%"-prefixed port test when it
				// builds its status description.
				if ( porttext == null || porttext.isEmpty()) {
					setData( "EVENT_MESSAGE", "Invalid Port - (No port found)");
				}
				else if ( porttext.startsWith("%")) {
					setData( "EVENT_MESSAGE", "Invalid Port - (Account Data appears NOT setup)");
				}
			}
			else if (( ADD_WORKFLOW == _type) || ( REMOVE_WORKFLOW == _type) ) {
				if ( v1!= null) {
					setData( "WFKEY", v1);
				}
			}
			else if ( READ_DATA == _type) {
				if ( v1!= null) {
					// The Integer is widened to BigInteger so the monitor can add it to a running
					// total of any size.
					setData( "DATA_SIZE", BigInteger.valueOf(((Integer) v1).intValue()));
				}
			}
			else if ( CONNECTED == _type) {
				// The remote end of the socket is stored as CLIENT_* and the local end as DATA_*.
				setData( "CLIENT_IP", socket.getInetAddress().getHostAddress());
				setData( "CLIENT_PORT", socket.getPort()+"");
				setData( "DATA_IP", socket.getLocalAddress().getHostAddress());
				setData( "DATA_PORT", socket.getLocalPort()+"");
			}
			else if ( DISCONNECTED == _type) {
				if ( v1!= null) {
					setData( "REASON", v1);
				}
				if ( v2!= null) {
					setData( "DETAILS", v2);
				}
				setData( "CLIENT_IP", socket.getInetAddress().getHostAddress());
				setData( "CLIENT_PORT", socket.getPort()+"");
				setData( "DATA_IP", socket.getLocalAddress().getHostAddress());
				setData( "DATA_PORT", socket.getLocalPort()+"");
			}
			else if ( CREATE_FAILED == _type) {
				if ( v1!= null ) {
					setData( "REASON", v1);
				}
				if ( v2!= null ) {
					setData( "DETAILS", v2);
					// For CREATE_FAILED, v2 also becomes EVENT_MESSAGE, which the monitor copies
					// into the stats entry.
					setData( "EVENT_MESSAGE", v2);
				}
			}
			
			
		} catch (Throwable th) {
			Log.error( ConnectionStatsEvent.class, th.getMessage(), th);
		}
	}

	@Override
	public String toString() {
		
		// The name is looked up by the decimal text of the type, and a code missing from the map
		// prints as "null".
		return type+"/"+typesByCode.get(type+"")+"-"+detail+"-"+timestamp + " | DATA: [" +dataMap.toString() + "]";
	}
	
	/**
	 * Keyed by the code's decimal text, e.g. "64" maps to "DISCONNECTED". typesByDescription holds
	 * the reverse mapping, and both are filled once in the static block.
	 */
	public static HashMap<String, String> typesByCode = new HashMap<String, String>();
	public static HashMap<String, Integer> typesByDescription = new HashMap<String, Integer>();
	static {

		typesByCode.put( ADD_PORT + "", "ADD_PORT");
		typesByCode.put( ADD_WORKFLOW + "", "ADD_WORKFLOW");
		typesByCode.put( REMOVE_WORKFLOW + "", "REMOVE_WORKFLOW");
		typesByCode.put( LISTENING + "", "LISTENING");
		typesByCode.put( CONNECTED + "", "CONNECTED");
		typesByCode.put( DISCONNECTED + "", "DISCONNECTED");
		typesByCode.put( READ_DATA + "", "READ_DATA");
		typesByCode.put( INCREMENT_MESSAGE_COUNT + "", "INCREMENT_MESSAGE_COUNT");
		typesByCode.put( STOPPED_LISTENING + "", "STOPPED_LISTENING");
		typesByCode.put( BAM_EVENT + "", "BAM_EVENT");
		typesByCode.put( CREATE_FAILED + "", "CREATE_FAILED");

		
		typesByDescription.put( "ADD_PORT", ADD_PORT);
		typesByDescription.put( "ADD_WORKFLOW", ADD_WORKFLOW);
		typesByDescription.put( "REMOVE_WORKFLOW", REMOVE_WORKFLOW);
		typesByDescription.put( "LISTENING", LISTENING);
		typesByDescription.put( "CONNECTED", CONNECTED);
		typesByDescription.put( "DISCONNECTED", DISCONNECTED);
		typesByDescription.put( "READ_DATA", READ_DATA);
		typesByDescription.put( "INCREMENT_MESSAGE_COUNT", INCREMENT_MESSAGE_COUNT);
		typesByDescription.put( "STOPPED_LISTENING", STOPPED_LISTENING);
		typesByDescription.put( "BAM_EVENT", BAM_EVENT);
		typesByDescription.put( "CREATE_FAILED", CREATE_FAILED);

	}
}
