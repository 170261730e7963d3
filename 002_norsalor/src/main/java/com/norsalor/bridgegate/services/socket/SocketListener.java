package com.norsalor.bridgegate.services.socket;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.bam.ConnectionStats;
import com.norsalor.bridgegate.bam.ConnectionStatsEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Listens on a port (plain or SSL) and hands each accepted connection
 * to a SocketWorker.
 */
public class SocketListener extends Thread
{		
	
	ArrayList workflowsToExecute = new ArrayList();
	HashMap inputStreamsToClose = new HashMap();
	HashMap outputStreamsToClose = new HashMap();
	HashMap socketsToClose = new HashMap();
	ConcurrentHashMap serverSocketMap;
	volatile ServerSocket server;
	int port;
	int timeout = 60*1000;
 	byte[] eodTerminator;
 	boolean keepSocketAlive = false;
 	private List<SocketWorker> workers = Collections.synchronizedList(new LinkedList<SocketWorker>());
 	volatile boolean keepAlive = true;
 	
 	public boolean doSSL = false;
 	public boolean isReading = false;
 	
 	/** This is true if we only allow a single connection (ie. only allow 1 connection from the external client)
 	 * This can be used so that the user can lock down access at the endpoint level, using OS
 	 * to manage security */
 	boolean useSingleConnection = false;
 	
 	/** This is true if we allow a single connection and at that point, the serverSocket is unbound. */
 	boolean isWaitingSingleConnection = false;
 	
 	BridgeGateController bc = BridgeGateController.getInstance();
 	
 	/** public constructor, called upon initialization */
	public SocketListener(int port, boolean doSSL, byte[] _eodTerminator, 
        ConcurrentHashMap _serverSocketMap,
        boolean keepSocketAlive,
        int _timeout)
	{
	  // Delegates with single-connection mode off, so the backlog falls back to the controller's
	  // socket limit.
	  this(port, doSSL, _eodTerminator, _serverSocketMap, keepSocketAlive, _timeout, false);
	}

	/** public constructor, called upon initialization */
	public SocketListener(int port, boolean doSSL, byte[] _eodTerminator,
        ConcurrentHashMap _serverSocketMap,
        boolean keepSocketAlive,
        int _timeout,
        boolean _useSingleConnection)
	{
	  
		super();

		// record the port to use
		this.port = port;
		
		this.doSSL = doSSL;
		
		eodTerminator = _eodTerminator;
		serverSocketMap = _serverSocketMap;
		this.keepSocketAlive = keepSocketAlive;
		timeout = _timeout;
		useSingleConnection = _useSingleConnection;
		
		// kick off the socket listener
		start();
		
	}

	/**
	 * Close any existing server and open a new one on the port.
	 */
	private void createServer() throws Exception
  {
    // With a single connection allowed, a backlog of 1 means at most one client waits in the
    // accept queue; otherwise the controller's socket limit caps the queue.
    int maxBacklog = (useSingleConnection ? 1 : BridgeGateController.realTimeBG_MAXSockets);
    
    // Any earlier server is closed first so the new one can bind the same port; a failure to close
    // is logged and the field is still cleared.
    usingSingleDestroyServer();

    // If we are using SSL...
    if (this.doSSL)
    {
      ServerSocketFactory ssocketFactory = SSLServerSocketFactory.getDefault();
      server = ssocketFactory.createServerSocket(port, maxBacklog);
      Log.debug(getClass(), "ServerSocket (SSL) now listening on port " + port);
    }
    // ... if not SSL
    else
    {
      server = new ServerSocket(port, maxBacklog);
      Log.debug(getClass(), "ServerSocket UNSECURED now listening on port " + port + " maxBacklog=" + maxBacklog);
    }
  }

  /**
   * If there is a server, close it!
   */
  private void usingSingleDestroyServer()
  {
    try {
      if (server != null) this.server.close();
    }
    catch (Exception ex) {
      Log.debug(getClass(), " usingSingleDestroyServer() error:", ex);
      return;
    }
    finally {
      // Cleared in finally so a close that throws still leaves the field null, which makes the run
      // loop treat the server as dead and recreate it.
      server = null;
    }
  }

    
	public static void main(String[] args)
  {	  
	  // The constructor starts the thread itself, so this runs a listener on port 10000 with a 120
	  // second read timeout until the process is killed.
	  new SocketListener(10000, false, "STOP.".getBytes(), new ConcurrentHashMap(), false, 120);
	}

    
    
    /**
     * Accept client connections until cancelled, then clean up.
     */
    @Override
    public void run()
     {	
        try {
        	
	      // create the server to accept client requests
	      createServer();
	      
	      try {
	        BridgeGateLocalEventPublisher.getInstance().publishEvent(
                new ConnectionStatsEvent(
                    ConnectionStatsEvent.LISTENING,
                    ""+port,
                    null,
                    null,
                    null
                ), "topic/bridgegate/connectionstats");
	      }
	      catch(Exception ex) {
	        Log.debug(getClass(), "Error publishing ConnectionStatsEvent LISTENING", ex);
	      }
	      
        	
        	 // loop as long as this
	        // thread is running
	        while (keepAlive && !Thread.currentThread().isInterrupted())
	        {          
            // In single-connection mode no new server is opened while a worker still holds an open
            // socket; the loop polls every 100 ms instead.
            if (this.useSingleConnection && this.hasActiveConnection()) {
                Log.debug(getClass(), "Waiting until active connection closed useSingleConnection=" + this.useSingleConnection);
	            Thread.sleep(100);
	            continue;
            }
            
 	        // Restart the server if it is dead
	          if (server == null || !server.isBound() || server.isClosed())
            {
	            createServer();
	          }
	        	
	          // Allow the server to accept a single connection.
	          if (useSingleConnection) isWaitingSingleConnection = false;
	          
	          // Wait for a connection...
	          Log.debug(getClass(), "Waiting for a new connection");
	          
	          // record the newly established connection
	          Socket connection = null;
	          
	          try
	          {
	          try
	          {
	            // wait for and accept a client connection
  	          connection = server.accept();

  	          // If we allow only one connection...
  	          if (this.useSingleConnection)
              {
  	            // unbind the server from the port
  	            this.isWaitingSingleConnection = true;
  	            // The port is released right after accepting, so no other client can connect until
  	            // this connection's worker closes its socket.
  	            this.usingSingleDestroyServer();
              }
	          
  	          try {
  	          BridgeGateLocalEventPublisher.getInstance().publishEvent(
                new ConnectionStatsEvent(
                    ConnectionStatsEvent.CONNECTED,
                    ""+port,
                    null,
                    null,
                    connection
                ), "topic/bridgegate/connectionstats");
  	          }
            catch(Exception ex) {
              Log.debug(getClass(), "Error publishing ConnectionStatsEvent LISTENING", ex);
            }
  	            

  	          // Read after the event is published; an exception here is caught by the outer
  	          // handlers and the connection is not handed to a worker.
  	          String thisConnectionInfo = connection.getInetAddress().getHostAddress();
	            Log.debug(getClass(), "Connection accepted on " + getPort() + " from " + thisConnectionInfo);
	              
	          }
	          catch(SSLException e)
	          {
	            e.printStackTrace();

              // An SSL failure during accept ends the run loop; cancel() below then closes the
              // server and workers.
              break;
	          }

            // set this socket's read timeout (timeout is in seconds)
	          connection.setSoTimeout(timeout*1000);
    	      
    	  SocketWorker thisWorker = null;
        thisWorker = SocketWorker.addWork(connection, this, keepSocketAlive);

  	    // Workers remove themselves through workerFinished(); cancel() drains this list when the
  	    // listener stops.
  	    workers.add(thisWorker);
	          }
	          catch(SocketException e)
	          {
	            // stop looping once the server socket has been closed
	            if (server != null && server.isClosed() && e.getMessage().equalsIgnoreCase("Socket is closed")) {
	              Log.error(getClass(), "Exception creating server socket. " + e.getMessage());
	              Log.debug(getClass(), "Exception creating server socket. ", e);
	              break;
	            }
	          }
	          catch(Throwable e)
	          {
	            Log.error(getClass(), "Exception creating server socket. " + e.getMessage());
	            Log.debug(getClass(), "Exception creating server socket. ", e);
	          }
          
	        }
	  }
    	catch(SocketException e) {
    		String msg = e.getMessage();
    		
    		// While keepAlive is still true the listener did not stop on request, so the failure
    		// is reported; after cancel() only a bind failure is reported.
    		if (keepAlive) {
    		  try {
            BridgeGateLocalEventPublisher.getInstance().publishEvent(
              new ConnectionStatsEvent(
                  ConnectionStatsEvent.CREATE_FAILED,
                  ""+port,
                  msg,
                  msg,
                  null
              ), "topic/bridgegate/connectionstats");
  	        }
          catch(Exception ex) {
            Log.debug(getClass(), "Error publishing ConnectionStatsEvent LISTENING", ex);
          }
  	        
    			Log.error(getClass(), "Exception creating server socket. " + e.getMessage());
    			Log.debug(getClass(), "Exception creating server socket. ", e);
    		}
    		else if ((e instanceof BindException)) {
    		  try {
  	          BridgeGateLocalEventPublisher.getInstance().publishEvent(
                new ConnectionStatsEvent(
                    ConnectionStatsEvent.CREATE_FAILED,
                    ""+port,
                    msg,
                    msg,
                    null
                ), "topic/bridgegate/connectionstats");
  	        }
          catch(Exception ex) {
            Log.debug(getClass(), "Error publishing ConnectionStatsEvent LISTENING", ex);
          }    		  
    		}
    	}
        catch(Throwable e)
        {
          try {
              BridgeGateLocalEventPublisher.getInstance().publishEvent(
                new ConnectionStatsEvent(
                    ConnectionStatsEvent.CREATE_FAILED,
                    ""+port,
                    e.getMessage(),
                    e.getMessage(),
                    null
                ), "topic/bridgegate/connectionstats");
            }
            catch(Exception ex) {
              Log.debug(getClass(), "Error publishing ConnectionStatsEvent LISTENING", ex);
            }
            
            Log.error(getClass(), "Exception creating server socket. " + e.getMessage());
            Log.debug(getClass(), "Exception creating server socket. ", e);
        }

        // make sure the server is
        // closed when this thread
        // is terminating
        Log.debug(getClass(), " calling cancel()");
        // Reached on every exit, so the server is closed and the port
        // is removed from the shared map.
        cancel();
    }

    /**
     * Tells whether this listener is still alive.
     */
    public boolean checkAlive()
    {
    	boolean isAlive = false;
    	
      // If we allow for a single connection and that connection
      // has been accepted, the server was closed on purpose, so
      // we say that we are alive to avoid a restart of it.
    	
    	if (this.useSingleConnection && this.isWaitingSingleConnection) {
    	  isAlive = true;
    	}
    	// ... else if the server is alive then the listener
    	// thread is alive, dead otherwise.
    	else {
    	  isAlive = (server != null && server.isBound() && !server.isClosed());
    	}
        
    	return isAlive;
    }
    
    /** Get the java.util.ArrayList of com.norsalor.bridgegate.services objects */
    public java.util.ArrayList getWorkflowsToExecute() {
        return workflowsToExecute;
    }

    /** Set the java.util.ArrayList of com.norsalor.bridgegate.services objects */
    public void setWorkflowsToExecute(java.util.ArrayList workflowsToExecute) {
        this.workflowsToExecute = workflowsToExecute;
    }

    public void addWorkflowToExecute(Service svc) {
    	
    	// Duplicates are matched on workflow group plus name, not object identity, so re-adding an
    	// equal service is a no-op and publishes no event.
    	boolean alreadyFound = false;
    	for (int i=0; i<workflowsToExecute.size(); i++) {
    		Service thisSch = (Service) workflowsToExecute.get(i);
    		if (thisSch.getWFGroup().equals(svc.getWFGroup()) &&
    			thisSch.getName().equals(svc.getName()))
    		{
    			alreadyFound = true;
    			Log.debug(getClass(), "addworkflowToExecute, not adding, already found for WF: " + svc.getName());
    			break;
    		}
    	}
    	if (!alreadyFound) {
    	Log.debug(getClass(), "addworkflowToExecute, adding WF: " + svc.getName());
    	workflowsToExecute.add(svc);
    
    	  try {
          BridgeGateLocalEventPublisher.getInstance().publishEvent(
              new ConnectionStatsEvent(
                  ConnectionStatsEvent.ADD_WORKFLOW,
                  ""+port,
                  ConnectionStats.createWfKeyFmSvc(svc),
                  null,
                  null
              ), "topic/bridgegate/connectionstats");
        }
        catch(Exception ex) {
          Log.debug(getClass(), "Error publishing ConnectionStatsEvent LISTENING", ex);
        }
  	          
    	  
    	  
      }
    }

    /** Remove a workflow from this Listener's list.  If Listener is empty afterwards
     * then cancel this listener. */
    public void removeWorkflowToExecute(Service svc) {
        // The loop keeps going after a removal, so the element that moves into index i is skipped;
        // one matching entry per call is what works reliably.
        for (int i=0; i<workflowsToExecute.size(); i++) {
            Service thisSch = (Service) workflowsToExecute.get(i);
            if (thisSch.getWFGroup().equals(svc.getWFGroup()) &&
                    thisSch.getName().equals(svc.getName()))
            {
                Log.debug(getClass(), "removeWorkflowToExecute, removed for WF: " + svc.getName());
                workflowsToExecute.remove(i);
 
                try {
                  BridgeGateLocalEventPublisher.getInstance().publishEvent(
                    new ConnectionStatsEvent(
                        ConnectionStatsEvent.REMOVE_WORKFLOW,
                        ""+port,
                        ConnectionStats.createWfKeyFmSvc(svc),
                        null,
                        null
                    ), "topic/bridgegate/connectionstats");
                }
                catch(Exception ex) {
                  Log.debug(getClass(), "Error publishing ConnectionStatsEvent REMOVE_WORKFLOW", ex);
                }
                
            }
        }

        // If there are no more workflows associated with this
        // socket listener then close the server.
        if (workflowsToExecute.size() == 0) {
          cancel();
        }
    }
    
    /**
     *  Close the server socket 
     */
    public void cancel()
    {
    	Log.debug(getClass(), "request to destroy, killing myself (port: " + port + ")");

          try
          {
          // kill the listener thread
          this.keepAlive = false;

         // The synchronized list requires manual locking while it is iterated, otherwise a
         // concurrent workerFinished() could change it mid-walk.
         synchronized(workers){
          // kill all current workers
           if(workers != null) {
              Iterator<SocketWorker> iter = workers.iterator();
              
              while (iter.hasNext()) {
                try {
                  SocketWorker worker = iter.next();
                  
                  // remove the worker from the list
                  try {
                    iter.remove();
                  }
                  catch(Exception e) {}
                  
                  // If we find the worker...
                  if (worker != null) {
                    // indicate that the service was shutdown
                      worker.serviceShutdown = true;
                      try {
                        // Turning linger off makes the close that follows return without waiting
                        // for unsent data.
                        worker.connection.setSoLinger(false, 0);
                      }
                      catch(IOException e) {}
                    // close the connection to the external client
                    try {
                      worker.closeConnection();
                    }
                    catch(Exception ex) {
                      Log.debug(getClass(), "Error closing existing connection after service disabled:\n" + ex);
                    }
                    finally {
                      // kill the worker thread
                      worker.stopProcessing();
                    }
                  }
                }
                catch(Exception ex) {
                  Log.debug(getClass(), "Error closing existing connection:\n" + ex);
                }
              }
            } //if (workers !=
         } //synchronized(workers)


          // close the server
          if (server != null) {
            server.close();
            server = null;
          }
          
          // remove the server from the server socket map
          Log.debug(getClass(), "serverSocketMap BEFORE removal: " + serverSocketMap);
          // The map is keyed by the port as a string, for example "20050".
          serverSocketMap.remove(""+this.port);
          Log.debug(getClass(), "serverSocketMap AFTER removal: " + serverSocketMap);
        }
        catch(Throwable e)
        {
          Log.error(getClass(), "Exception destroying server socket. " + e.getMessage());
          Log.debug(getClass(), "Exception destroying server socket. ", e);
        }
        finally {
       
        try {
            BridgeGateLocalEventPublisher.getInstance().publishEvent(
              new ConnectionStatsEvent(
                  ConnectionStatsEvent.STOPPED_LISTENING,
                  ""+port,
                  null,
                  null,
                  null
              ), "topic/bridgegate/connectionstats");
          }
          catch(Exception ex) {
            Log.debug(getClass(), "Error publishing ConnectionStatsEvent STOPPED_LISTENING", ex);
          }
        }
    }


    private Service getRTPFromWorkflow(Workflow wf) {
        return wf.getService();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public ServerSocket getServer() {
        return server;
    }

    public void setServer(ServerSocket server) {
        this.server = server;
    }
    
    void workerFinished(SocketWorker worker) {
      Log.debug(getClass(), " workerFinished() ");
      workers.remove(worker);
    }
    
    /**
     * Reports true if any worker's socket is still open; any exception during the scan is printed
     * and counted as no active connection.
     */
    private boolean hasActiveConnection() {
      
      boolean hasActiveConnection = false;
      
      try {
        
        // check each socket worker for a
        // connection that is still open.
        if (workers != null && workers.size() > 0) {
          for (SocketWorker sw: workers) {
            if (sw.connection != null && !sw.connection.isClosed()) {
              hasActiveConnection = true;
            }
          }
        }
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
    
      Log.debug(getClass(), " hasActiveConnection() =" + hasActiveConnection + " workers size=" + (workers != null ? workers.size() : 0));
      return hasActiveConnection;
    }

}
