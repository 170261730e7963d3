/*
 * Keeps one UDP socket for an ip:port pair and the services that share it. The constructor either
 * binds the port locally or sends a first packet to a remote address, then hands the socket to a
 * UDPSocketWorker. addWorkflowToExecute and removeWorkflowToExecute keep the service list free of
 * repeats. When removal empties the list, cancel closes the workers and the socket and drops this
 * listener from the shared map.
 */
package com.norsalor.bridgegate.services.socket;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.util.log.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class UDPSocketListener extends Thread { 
	/**
	 * The owner's map, keyed "ip:port". cancel deletes this listener from it by value.
	 */
	ConcurrentMap<String, UDPSocketListener> serverSocketMap;
	/**
	 * A plain ArrayList, so callers must not change it while another thread reads it. Entries are
	 * unique by workflow group plus service name.
	 */
	ArrayList<Service> workflowsToExecute = new ArrayList<Service>();
	
	volatile DatagramSocket server;
	int port;
	int timeout = 60000; //one minute timeout by default
	boolean keepSocketAlive = false;
	
	
	/**
	 * Synchronized so workerFinished and cancel can touch it from different threads. Iterating
	 * still needs the explicit lock that cancel takes.
	 */
	private List<UDPSocketWorker> workers = Collections.synchronizedList(new LinkedList<UDPSocketWorker>());
	
	volatile boolean keepAlive = true; //cleared when the listener is cancelled
	
	int maxSize=DEFAULT_MAX_SIZE;
	public static final int DEFAULT_MAX_SIZE = 256;
	
	/**
	 * While true, the manager's poller skips its liveness check on this listener.
	 */
	public boolean isReading = false;  //true when we are waiting on a response from a listener that has connected
	public boolean isLocalSocket = true;

	BridgeGateController bc = BridgeGateController.getInstance();
	

	//binds a local UDP socket on the port, or for a remote address sends an initial packet from a random port,
	//then hands the socket to a worker
	public UDPSocketListener(String ip, int port, int maxPacketSize, ConcurrentMap<String, UDPSocketListener> serverSocketMap, boolean keepSocketAlive, int timeout, boolean isLocal) {
		this.port = port;
		this.maxSize = maxPacketSize;
		this.keepSocketAlive = keepSocketAlive;
		this.timeout = timeout;
		this.isLocalSocket = isLocal;
		
		this.serverSocketMap = serverSocketMap;
		
		try {
			server =null;
			// A non-empty ip other than "localhost" gets an unbound, connected socket that pushes
			// one packet of maxSize bytes. An empty or "localhost" ip binds the port on the local
			// host instead.
			if (!"".equals(ip) && !"localhost".equalsIgnoreCase(ip)) {
				server = new DatagramSocket( );
				
				//Open a random port to send the package
			    if (maxSize <= 0)
			    	maxSize = DEFAULT_MAX_SIZE;
			    else if (maxSize > Integer.parseInt("65525")) {
			    	maxSize = Integer.parseInt("65525");
			    }
			    byte[] msg = new byte[maxSize];
			    InetAddress destination = InetAddress.getByName(ip);
			    DatagramPacket datagram  = new DatagramPacket(msg, msg.length, destination, port);
			    
			    server.connect(destination, port);
			    server.send( datagram );
			} else {
				server = new DatagramSocket(port);
			}
			
			// If any earlier step throws, no worker is added and server may stay null. The poller
			// then treats the listener as dead once it is not reading.
			UDPSocketWorker worker = UDPSocketWorker.addWork(
					server, this, keepSocketAlive);
			this.workers.add( worker );
			
		} catch (Throwable e) {
			Log.error(this.getClass(), "Exception creating server socket. " + e.getMessage());
			Log.debug(this.getClass(), "Exception creating server socket. ", e);
		} 
	} //end ctor

	
	
	
	public ArrayList<Service> getWorkflowsToExecute() {
		return workflowsToExecute;
	}




	public void setWorkflowsToExecute(ArrayList<Service> workflowsToExecute) {
		this.workflowsToExecute = workflowsToExecute;
	}




	public void addWorkflowToExecute(Service svc) {
		boolean alreadyFound = false;
		// Matches on group and name only, not on account. The same service name in the same group
		// under another account counts as already present.
		for (int i=0; i<workflowsToExecute.size(); i++) {
			Service thisSch = workflowsToExecute.get(i);
			if (thisSch.getWFGroup().equals(svc.getWFGroup()) && thisSch.getName().equals(svc.getName())) {
				alreadyFound = true;
				Log.debug(this.getClass(), "addworkflowToExecute, not adding, already found for WF: " + svc.getName());
				break;
			}
		}
		if (!alreadyFound) {
			Log.debug(this.getClass(), "addworkflowToExecute, adding WF: " + svc.getName());
			workflowsToExecute.add(svc);
		}
	}
	
	public void removeWorkflowToExecute(Service svc) {

		// Drops entries that match by group and name. An empty list means no service still uses
		// this port, so the listener cancels itself.
		for (int i=0; i<workflowsToExecute.size(); i++) {
			Service thisSch = workflowsToExecute.get(i);
			if (thisSch.getWFGroup().equals(svc.getWFGroup()) && thisSch.getName().equals(svc.getName())) {
				Log.debug(this.getClass(), "removeWorkflowToExecute, removed for WF: " + svc.getName());
				workflowsToExecute.remove(i);
			}
		}
		
		if (workflowsToExecute.size() == 0) {
			cancel();
		}
	}

	

	public void cancel() {
		Log.debug(this.getClass(), "request to destroy, killing myself (port: " + port + ")");
		try {
			keepAlive = false;
			
			//try to close any existing threads
			synchronized (workers) {
				Iterator<UDPSocketWorker> iter = workers.iterator();
				while (iter.hasNext()) {
					UDPSocketWorker worker = iter.next();
					// Unlinks the worker before closing its socket, so the list is empty by the
					// time the sockets are closed. Errors are logged per worker, so the loop
					// continues to the rest.
					iter.remove(); //remove from list
					
					worker.serviceShutdown = true;
					try {
						worker.connection.disconnect();
						worker.connection.close();
					} catch (Exception ex) {
						Log.debug(this.getClass(), "Error closing existing connection after service disabled:\n" + ex);
					}
				}
			}

			if (server!=null) {
				server.close();
				server=null;
			}
			Log.debug(this.getClass(), "udpserverSocketMap BEFORE removal: " + serverSocketMap);
			//entries are keyed by ip:port, so remove this listener by value
			serverSocketMap.values().remove(this);
			Log.debug(this.getClass(), "udpserverSocketMap AFTER removal: " + serverSocketMap);			
		}
		catch (Throwable e) {
			Log.error(this.getClass(), "Exception destroying udp server socket. " + e.getMessage());
			Log.debug(this.getClass(), "Exception destroying udp server socket. ", e);
		}
	}
	
	
	
	
	
	public int getMaxSize() {
		return maxSize;
	}




	
	public int getPort() {
		return port;
	}




	
	public void setPort(int port) {
		this.port = port;
	}




	
	public DatagramSocket getServer() {
		return server;
	}




	
	public void setServer(DatagramSocket server) {
		this.server = server;
	}




	/**
	 * Goes through the synchronized list, so this removal cannot interleave with cancel's locked
	 * loop.
	 */
	void workerFinished(UDPSocketWorker worker) {
		this.workers.remove(worker);
	}

	
	

	
} //end UDPSocketListener
