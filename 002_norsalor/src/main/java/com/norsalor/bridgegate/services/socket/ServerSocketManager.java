/*
 * Keeps one SocketListener per port in step with the services of type "BridgeGateSocket", using a
 * background poller thread that the singleton starts when it is built. Each pass of the poller,
 * run on its own timer or on demand through forceRefreshMap, does three things in order. First it
 * drops idle listeners that fail checkAlive. Then it builds a key from each service's first
 * GetData adapter settings and compares the new key set with the previous one. Removed keys drain
 * worker groups and detach from their port's listener; added keys reuse or create that listener.
 * Orphaned connection stats are then purged. The static shutdown clears the poller's active flag
 * and waits briefly for it.
 */
package com.norsalor.bridgegate.services.socket;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.bam.ConnectionStats;
import com.norsalor.bridgegate.bam.ConnectionStatsEvent;
import com.norsalor.bridgegate.bam.ConnectionStatsMonitor;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Monitors Services in the system of type 'Real Time Processor' and polls them every
 * x seconds on a thread. It then gathers up the new list and compares it to the 
 * current list and finds the delta to keep the SocketListeners up to date.
 */
public class ServerSocketManager  {

 boolean doPing = true;

 /**
  * Created on the first getInstance call; building it also starts the poller.
  */
 private static ServerSocketManager instance = null;

 /**
  * Static so that the static shutdown method can reach the poller without going through the
  * instance.
  */
 private static RealTimeProcessorPoller realTimeProcessorPoller = null;


 //------------------------------------------------------------------------
 // Creates a ServerSocketManager instance
 //------------------------------------------------------------------------
 public static ServerSocketManager getInstance()
 {
     // Lazy creation: the first caller builds the manager, and the constructor starts polling at
     // once.
     if (instance == null)
     {
    	 Log.info(ServerSocketManager.class, "Starting instance of ServerSocketManager");
         instance = new ServerSocketManager();
     }
     
     return instance;
 }
 /**
  * Maps the raw port text, which is the first field of each RTP key, to its listener. A
  * ConcurrentHashMap lets the dead-listener sweep remove entries while iterating over entrySet
  * without a ConcurrentModificationException. The same map is handed to every new SocketListener.
  */
 ConcurrentHashMap<String, SocketListener> serverSocketMap = new ConcurrentHashMap<String, SocketListener>();

 private ServerSocketManager()
 {
     instance = this;
     // Starting the thread here means the first refresh runs right away, on the poller's own
     // thread.
     realTimeProcessorPoller = new RealTimeProcessorPoller();
     realTimeProcessorPoller.start();
 }
 
 /**
  * Runs a refresh on the caller's thread. Because refreshServerSocketMap is synchronized on the
  * poller, this call waits for any pass that is already running rather than interleaving with it.
  * Any Throwable is logged and not rethrown.
  */
 public void forceRefreshMap()
 {
     try
     {
         realTimeProcessorPoller.refreshServerSocketMap();
     }
     catch (Throwable e)
     {
         Log.error(getClass(), e.getMessage(), e);
     }
 }


 /**
  * Non-static inner class, so it reaches the manager's serverSocketMap through
  * ServerSocketManager.this.
  */
 @SuppressWarnings("synthetic-access")
 class RealTimeProcessorPoller extends Thread
 {
     /**
      * Cleared by shutdown. The loop only sees the change after its current sleep ends.
      */
     private boolean isActive = true;
     /**
      * Keys seen on the previous pass, in the form
      * port|eodTerminator|keepAlive|timeout|maxThreads|useSingleConn|account|group|workflow|service,
      * mapped to their Service. It is only read and written inside the synchronized refresh.
      */
     private Map<String, Service> currentRTPMap = new HashMap<String, Service>();

     //-----------------------------------------------------------------------
     // Creates a RealTimeProcessorPoller instance
     //-----------------------------------------------------------------------
     public RealTimeProcessorPoller()
     {
    	 super("RealTimeProcessorPoller");
     }
     //-----------------------------------------------------------------------
     // Loops checking for RealTimeProcessor's and to see if we need to split
     // this processor off on its own thread.
     //-----------------------------------------------------------------------
     @Override
     public void run()
     {
         try
         {
             // Both flags are checked once per cycle. The thread therefore ends after the sleep in
             // which the server stopped or shutdown was called.
             while (BridgeGateController.isServerActive() && isActive)
             {
                 // The interval is re-read every cycle, so a changed setting applies from the next
                 // sleep. The value is in milliseconds: "30000" gives 30 seconds, and a null or
                 // non-numeric value keeps the 120000 ms default.
                 int pingRate = 1000 * 60 * 2; // Default to wait 2 minutes in between checks
                 
                 try  
                 {
                     String serverSocketPingRate = BridgeGateController.getInstance().serverSocketPingRate;
                     pingRate = Integer.parseInt(serverSocketPingRate);
                 }
                 catch (Exception e)
                 {
                     // Use default value for now
                 }
                 
                 // A failed pass is only logged, and the loop goes on to sleep and try again.
                 try {
                     refreshServerSocketMap();
                 } catch(Exception e) {
                     Log.debug(getClass(), e.getMessage(), e);
                 }
                 
                 try
                 {
                     Log.debug(getClass(), "RealTimeProcessorPoller> SLEEPING");
                     // An interrupt only cuts this sleep short. The while condition alone decides
                     // whether the thread continues.
                     Thread.sleep(pingRate);
                 }
                 catch (InterruptedException e)
                 {
                     Log.debug(getClass(), e.getMessage(), e);
                     e.printStackTrace();
                 }
                 
             }
         }
         catch (Throwable e)
         {
             // Reached only for errors outside the inner catches, and it ends the thread.
             Log.error(getClass(), e.getMessage(), e);
         }
         Log.debug(getClass(), ()-> "RealTimeProcessorPoller> Shutting down");
     }
     
     //-----------------------------------------------------------------------
     // We will accumulate a list of RealTimeProcessor for the running system
     // and see if we need to add or remove WorkflowGroups callable to our
     // ThreadPool
     //-----------------------------------------------------------------------
     @SuppressWarnings("synthetic-access")
     private synchronized void refreshServerSocketMap() {
         // The whole pass runs under the poller's monitor, so timer passes and forced passes never
         // overlap on currentRTPMap or the listener map.
         try
         {
             ArrayList<String> realTimeList = new ArrayList<>();
             // Only services of this one type are treated as real-time socket processors.
             realTimeList.add("BridgeGateSocket");
             
             BridgeGateController bc = BridgeGateController.getInstance();
             
             // When the server is inactive, the else branch detaches everything instead of
             // syncing. The loop in run exits on an inactive server, so that branch is reached
             // through forceRefreshMap or when the state changes between the two checks.
             if (BridgeGateController.isServerActive()) {
                 Log.debug(getClass(), "Starting checks");
                // Ping and SocketListeners that are not reading data to check if they are alive
                // if they are dead, destory them and they will be recreated.
                // Note that this is done up here before looking at the RTS, else
                // we'd be listening on ports which had been removed from the RTS list
                 for (Map.Entry<String,SocketListener> entry : ServerSocketManager.this.serverSocketMap.entrySet())
                 {
                     try
                     {
                         String port = entry.getKey();
                         SocketListener sl = entry.getValue();
                         boolean isAlive = true;
                         
                         // A listener that is reading data counts as alive without a ping. Only
                         // idle listeners are probed with checkAlive.
                         if (sl.isReading != false)
                         {  
                             Log.debug(getClass(), "No PING needed for port [" + port+ "], it is currently reading data" );
                         }
                         else 
                         {
                             isAlive = sl.checkAlive();
                         }
                         if (isAlive == false)
                         {
                             Log.warn(getClass(), "SocketListener found dead (not responding) on port: "+ port+", notifying to destroy" );
                             sl.interrupt();
                             // Dropping the listener from the map makes
                             // addWorkflowToSocketListener build a fresh one for this port later
                             // in the same pass.
                             ServerSocketManager.this.serverSocketMap.remove(port);
                             
                             // Also remove all the WFs from this port
                             ArrayList<String> tempRemoveList = new ArrayList<String>();
                             Iterator<String> it2 = currentRTPMap.keySet().iterator();
                             while (it2.hasNext())
                             {
                                 String key = it2.next();
                                 // Removing this port's keys from the previous set makes the diff
                                 // below treat them as new. For example, if port "5000" dies, key
                                 // "5000|CRLF|TRUE|..." is re-added and a new listener is created.
                                 // The trailing "|" keeps port "80" from matching keys for "8080".
                                 if (key.startsWith(port + "|"))
                                 {
                                     tempRemoveList.add(key);
                                 }
                             }
                             for (int i = 0; i < tempRemoveList.size(); i++)
                             {
                                 String key = tempRemoveList.get(i);
                                 Log.debug(getClass(), "Removing RTP for destroyed SocketListener: "+key);
                                 currentRTPMap.remove(key);
                             }
                         }
                     } 
                     catch (NumberFormatException e)
                     {
                         // Only NumberFormatException is caught per entry. Any other exception
                         // leaves this loop and is handled by the outer catch, which ends the
                         // whole pass.
                         e.printStackTrace();
                     }
                 } 
                 
                /**
                 * After we've checked to see if the current SockeListsners are running or not, now we can check to see if 
                 * any new ones have been added
                 */
                 // Map of the currentlly running RTP Schedulers processing on this
                 // server. This is compriased of an Account name, it's scheduler and Group
                 // Name the services has been assigned to (Services are assigned to
                 // Workflows which are assigned to Groups)
                 Map <String, Service> newRTPMap = new HashMap<String, Service> (1);
                 
                 // Get a list of the current Schedule entries in the system
                 // that match the scheduler names we are looking for 
                 ArrayList<Service> rtScheduleList = bc.getServicesByTypes(realTimeList);
                 Log.debug(getClass(), "RTP's found: "+rtScheduleList);
                 
                 // When no services of the type are returned, this block is skipped. No diff runs,
                 // and currentRTPMap and the listeners are left as they were.
                 if (rtScheduleList != null && rtScheduleList.size() != 0)
                 {
                     // Look through each service; if its workflow has a GetData, create a key
                     // and add it along with the associated Service to the newRTPMap
                     Iterator<Service> itr = rtScheduleList.iterator();
                     while (itr.hasNext())
                     {
                         try
                         {
                            // Each service is handled in its own try, so a failure is logged and
                            // the other services are still processed.
                            Service sch = itr.next();
                            if (sch != null)
                            {
                                WorkflowGroup wfGroup = bc.getWfGroupByName(sch.getAccountName(), sch.getWFGroup());
                                // A service is only keyed when its group, its containing workflow
                                // and a first GetData all resolve. Any other service is absent
                                // from the new set, so the diff removes it.
                                if (wfGroup != null)
                                {
                                    if (sch.getContainingWorkflow() != null)
                                    {
                                        Workflow workflowFoundThatNeedsToExecute= wfGroup.getWorkflowByName(sch.getContainingWorkflow());
                                        if (workflowFoundThatNeedsToExecute != null)
                                        {
                                            // Copying the workflow's thread limit onto the service
                                            // also puts it into the key. Changing the limit
                                            // therefore produces a new key, which removes and
                                            // re-adds the service.
                                            sch.setMaxConcurrentWorkflowThreads(workflowFoundThatNeedsToExecute.getMaxConcurrentWorkflowThreads());
                                            GetData gd = workflowFoundThatNeedsToExecute.getFirstGetData();
                                            if (gd != null)
                                            {
                                                AdapterBase iadapter = (AdapterBase) gd.getAdapter(workflowFoundThatNeedsToExecute.getWfSession());
                                                WFSession wfSession = new WFSession();
                                                // The adapter gets a fresh session whose account is
                                                // looked up by the service's account name. When the
                                                // lookup returns nothing, or an account without a
                                                // name, a new Account carrying just that name is
                                                // used.
                                                wfSession.setAccount(AdminPersister.getInstance().getAccountByName(sch.getAccountName()));
                                                
                                                if (wfSession.getAccount() == null ||
                                                    wfSession.getAccount().getAccountName() == null)
                                                {
                                                    wfSession.setAccount(new Account(sch.getAccountName()));
                                                }
                                                iadapter.setSession(wfSession);
                                                // Reads the adapter's predefined settings for the
                                                // "IN" direction; the socket values that go into the
                                                // key come from this map.
                                                HashMap attrMap = iadapter.initPredefinedSettings((String)iadapter.getAdapterAttributeMap().get("PREDEFINED"), "IN");
                                                String port = (String) attrMap.get("PORT");
                                                String eodTerminator = (String) attrMap.get("EOD_TERMINATOR");
                                                String keepAliveSt = (String) attrMap.get("KEEP_ALIVE");
                                                String timeoutSt = (String) attrMap.get("TIMEOUT");
                                                String MaxConcurrentWorkflowThreadSt = ""+sch.getMaxConcurrentWorkflowThreads();
                                                String useSingle = (String) attrMap.get("USE_SINGLE_CONN");
                                                // Any change to a listed setting changes the key.
                                                // Example: port "5000", terminator "CRLF",
                                                // keep-alive "TRUE", timeout "30", 4 threads and no
                                                // USE_SINGLE_CONN give
                                                // "5000|CRLF|TRUE|30|4|null|acct|grp|wf|svc". The
                                                // port must stay first, because later code takes the
                                                // text before the first "|" as the port.
                                                String key = port +"|"+eodTerminator +"|"+keepAliveSt +"|"+timeoutSt+"|"+MaxConcurrentWorkflowThreadSt+ "|"+ useSingle + "|"+ 
                                                              sch.getAccountName()+"|"+sch.getWFGroup()+"|"+sch.getWFName()+"|"+sch.getName();
                                                Log.debug(getClass(), "Adding schedule to NEW LIST: "+ key);
                                                newRTPMap.put(key, sch);
                                            }
                                        }
                                    }
                                    
                                }
                            }
                         } 
                         catch(Throwable we)
                         {
                             Log.error(getClass(), we.getMessage(), we);
                         }
                     }
                    Map<String, Service> RTPsToAdd = new HashMap<String, Service>();
                    Map<String, Service> RTPsToRemove = new HashMap<String, Service>();

                    Log.debug(getClass(), "-----------------RESULTS FROM RTP CURRENT POLLING-----------");
                    Log.debug(getClass(), ""+newRTPMap.keySet());
                    Log.debug(getClass(), "-----------------RESULTS FROM THE LAST RTP POLLING-----------");
                    Log.debug(getClass(), ""+currentRTPMap.keySet());
                     
                    // Keys in the new set but not the old one are additions. A null lookup means
                    // the key is absent, since only non-null services are ever stored.
                    Iterator<String> it = newRTPMap.keySet().iterator();
                    while (it.hasNext())
                    {
                        try{
                             String key = it.next();
                             // Is this service key already in our list?
                             if (currentRTPMap.get(key) == null)
                             {
                                 Log.debug(getClass(), "NEW RTP FOUND: " + key);
                                // We don't have this key, add it to the RTPsToAdd list
                                 RTPsToAdd.put(key, newRTPMap.get(key));
                             }
                        }catch (Exception e)
                        {
                            Log.debug(getClass(),"Error Determine which SocketListeners need to be created:" +e.getMessage());    
                        }
                    }
                     
                    // Keys in the old set but missing from the new one are removals.
                    Iterator<String> it1 = currentRTPMap.keySet().iterator();
                    while (it1.hasNext())
                    {
                        try{
                            String key = it1.next();
                            // Is this service key in the new Key list?
                                if (newRTPMap.get(key) == null)
                                {
                                   Log.debug(getClass(), "RTP TO DELETE FOUND: " + key);
                                    // We it is not in the new list so it needs to be deleted
                                   RTPsToRemove.put(key, currentRTPMap.get(key));
                                }
                        }catch (Exception e)
                        {
                            Log.debug(getClass(),"Error  Determine which SocketListeners need to be removed:" +e.getMessage());    
                        }
                     }
                     
                    // Removals run before additions. A service whose settings changed therefore
                    // has its old key detached before its new key is attached to a listener.
                    Iterator<String> it2 = RTPsToRemove.keySet().iterator();
                    while (it2.hasNext())
                    {
                       try
                       {
                          String key = it2.next();
                          Service svc = RTPsToRemove.get(key);
                          // The port is the text before the first "|". For example,
                          // "5000|CRLF|..." gives "5000".
                          String port = key.substring(0, key.indexOf("|"));
                          Log.debug(getClass(), "Removing WF from SocketListener: " + key);
                          // If the WF has a WorkerGroup assigned to it, tell the group to shut down
                          if (svc.hasWorkerGroup())
                          {
                            // The worker group is told no more work is coming, and the pass blocks
                            // until queued work finishes before the group is closed. Callers of
                            // forceRefreshMap wait through this too.
                            svc.getWorkerGroup().finishedAddingWork();
                            svc.getWorkerGroup().waitUntilFinished();
                            svc.closeWorkerGroup();
                          }
                         // The listener stays in serverSocketMap even if this was its last
                         // workflow.
                         removeWorkflowFromSocketListener(port, svc);
                       }catch (Exception e)
                       {
                           Log.debug(getClass(),"Error Removing workflows from SocketListeners:" +e.getMessage());   
                       }
                     }

                    Iterator<String> it3 = RTPsToAdd.keySet().iterator();
                    while (it3.hasNext())
                    {
                        try{
                            String key = it3.next();
                            Service svc = RTPsToAdd.get(key);
                            String port = key.substring(0, key.indexOf("|"));
                            Log.debug(getClass(), "Adding WF to SocketListener: " + key);
                            // This is to catch port "numbers" that are bad to prevent the system from choking on starting the server
                            // (if the port is stored as in account data it can only be confirmed at run-time)
                            try
                            {
                                // A non-numeric port makes Integer.parseInt in
                                // createSocketListener throw, and the error is logged here. The
                                // key is still recorded as current below, so the add is not
                                // retried while the key stays unchanged.
                                addWorkflowToSocketListener(port, svc);
                            } catch(NumberFormatException nfe)
                            {
                                Log.warn(getClass(), "Error Starting SocketListener, Bad Port Value (If using account data, is the value an integer?):" + key);
                            } catch (Exception e)
                            {
                                Log.warn(getClass(), "Error Adding Socket Listener to Workflow:" +key);
                            }
                        }catch(Exception e)
                        {
                           Log.debug(getClass(), "Error Adding Socket Listener to Workflow:" +e.getMessage());
                        }
                    }
                    
                    try
                    {
                       Log.debug(getClass(), "Updating CURRENT LIST with NEW LIST");
                       // The new set replaces the old one in place. It becomes the baseline for
                       // the next pass's diff and for the dead-listener key removal.
                       currentRTPMap.clear();
                       currentRTPMap.putAll(newRTPMap);
                       newRTPMap.clear();
                    } catch (Exception e)
                    {
                       Log.debug(getClass(),"Error Updating CURRENT LIST with NEW LIST:" +e.getMessage());       
                    }
                    
                    /*  While unlikely, it's possible that we have connectionStats_<xxx> in the map where the corresponding collector */
                    /*   (currentRTPMap) does not exist.  This could happen for example, if a wf did not stop or timeout correctly and leaves */
                    /*   connectionStats_<xxx> data behind, then it will continually grow on a page and need for a restart. */
                    /* So the following code is responsable for purging any data in the map that does not have a corresponding currentRTPMap record. */
                    try {
                        // Builds the stats key for each current port. Stats entries whose key is
                        // not in this list are purged below.
                        List<String> currentRtpKeys = Lists.newArrayList();
                        for (String key : currentRTPMap.keySet())
                        {
                            try{
                                String port = key.substring(0, key.indexOf("|"));
                                currentRtpKeys.add(ConnectionStatsMonitor.getInstance().createLocalKey(port));
                            } catch(Exception e)
                            {
                                Log.debug(getClass(),"Error calling createLocalKey:" +e.getMessage());
                            }
                        }
                        List<String> connectStatsKeys =
                        ConnectionStatsMonitor.getInstance().getConnectionStatsKeys();
                        for (String k : connectStatsKeys) {
                            // When there are no current ports, the list is empty and every stats
                            // entry is removed.
                            if (!currentRtpKeys.isEmpty() && currentRtpKeys.contains(k)) {
                                continue;
                            }
                            try {
                                ConnectionStatsMonitor.getInstance().removeConnectionStats(k);
                            } catch(Exception ex)
                            {
                            	Log.debug(getClass(),"Error Removing Orphaned ConnectionStats", ex);
                            }
                        }
                    } catch (Exception ex)
                    {
                        Log.debug(getClass(), "Error Checking Orphaned ConnectionStats", ex);
                    }
                     
                } else 
                 {
                    // Each current service has its worker group drained and is detached from its
                    // listener. Then both maps are cleared, so the next active pass builds every
                    // listener from scratch.
                    Iterator<String> it = currentRTPMap.keySet().iterator();
                    while (it.hasNext())
                    {
                       try{
                           String key = it.next();              
                           Service sch = currentRTPMap.get(key);      
                           String port = key.substring(0, key.indexOf("|"));
                           Log.debug(getClass(), "Removing WF from SocketListener: " + key);
                           if (sch.hasWorkerGroup())
                           {
                             sch.getWorkerGroup().finishedAddingWork();
                             sch.getWorkerGroup().waitUntilFinished();
                             sch.closeWorkerGroup();
                           }
                           removeWorkflowFromSocketListener(port, sch);
                       }catch (Exception e)
                       {
                           Log.debug(getClass(),"Error Removing WF from SocketListener:" +e.getMessage());       
                       }
                    }
                    serverSocketMap.clear();
                    currentRTPMap.clear();
                  }
               }
        } catch (Throwable e)
        {
           Log.error(getClass(), e.getMessage(), e);
        }
     }
     
     /**
      * A port containing "%" is first expanded from session variables. Integer.parseInt then
      * throws NumberFormatException for anything that is not an integer, and
      * addWorkflowToSocketListener's caller logs it. The new listener receives the shared map.
      */
     private SocketListener createSocketListener(String port, boolean doSSL, byte[] eodTerminator,
                                            boolean keepAlive, int timeout, Workflow workflow, Service service, boolean useSingleConnection)
     {
         Log.debug(getClass(), "Creating new SocketListener for PORT: "+ port);
         
         if (port.contains("%")) {
             port = getPort(port, workflow, service);
         }

         return new SocketListener(Integer.parseInt(port), doSSL, eodTerminator, ServerSocketManager.this.serverSocketMap,
                 keepAlive, timeout, useSingleConnection);
     }
     
    // Expands session variables in the port value using the workflow's first GetData adapter
    private String getPort(String port, Workflow workflow, Service service) {
        if (workflow != null) {
            GetData gd = workflow.getFirstGetData();
            if (gd != null) {
                AdapterBase iadapter = (AdapterBase)gd.getAdapter(workflow.getWfSession() != null ? workflow.getWfSession() : new WFSession());
                WFSession session = iadapter.getSession();
                if (session != null && (session.getAccount() == null || session.getAccount().getAccountId() == null)) {
                    try {
                        session.setAccount(AdminPersister.getInstance().getAccountByName(service.getAccountName()));
                    } catch (BridgeGateException e) {
                        Log.debug(getClass(), e);
                    }
                }
                port = iadapter.expandWithSessionVars(gd.getId(), port, "PORT");

            }
        }
        return port;
    }
     /**
      * Reuses the listener already stored for this port. Otherwise it reads the adapter's socket
      * settings, builds a listener and stores it under the unexpanded port text, which is the same
      * text as the key prefix. In both cases the service is then attached.
      */
     public void addWorkflowToSocketListener(String port, Service svc)
     {
         SocketListener sl = ServerSocketManager.this.serverSocketMap.get(port);  
         if (sl == null)
         {
             boolean doSSL = false;
             String eodTerminatorStr = null;
             String encoding = null;
             boolean keepAlive = false;
             int timeout = 0;
             Workflow wf = null;
             boolean useSingleConnection = false;
             
             // Exceptions in this block are swallowed. Whatever was set before the failure is
             // kept, and the rest stay at their defaults: no SSL, no keep-alive, timeout 0, single
             // connection off.
             try
             {
                 WorkflowGroup wfGroup = BridgeGateController.getInstance().getWfGroupByName(svc.getAccountName(), svc.getWFGroup());
                 wf = wfGroup.getWorkflowByName(svc.getContainingWorkflow());
                 GetData gd = wf.getFirstGetData();

                 boolean isConnectionMonitorable = false;

                 // Connection stats are only announced when BAM monitoring is on and the service,
                 // workflow and GetData are all enabled.
                 if (gd.isBAMConnectionMonitorEnabled() && wf.getService() != null && 
                     wf.getService().isEnabled() == true && wf.isEnabled() == true && gd.isEnabled() == true)
                 {
                     isConnectionMonitorable = true;
                 }
                 IAdapter ia = gd.getAdapter(gd.getWfSession());
                 // SSL and KEEP_ALIVE only turn on for the exact text "TRUE"; USE_SINGLE_CONN
                 // below is compared ignoring case.
                 if ("TRUE".equals(ia.getAdapterAttributeMap().get("SSL")))
                 {
                     doSSL = true;
                 }
                 eodTerminatorStr = (String) ia.getAdapterAttributeMap().get("EOD_TERMINATOR");
                 if(eodTerminatorStr == null)
                     eodTerminatorStr = "";
                 String keepAliveSt = (String)ia.getAdapterAttributeMap().get("KEEP_ALIVE");
                 String timeoutSt = (String)ia.getAdapterAttributeMap().get("TIMEOUT");
                 if (("TRUE".equals(keepAliveSt)))
                 {
                     keepAlive = true;
                 }
                 try
                 {
                     // A missing or non-numeric timeout gives 0, because Integer.parseInt throws
                     // NumberFormatException on null as well.
                     timeout = Integer.parseInt(timeoutSt);
                 } catch (NumberFormatException e)
                 {
                     timeout = 0;
                 }
                 encoding = (String) ia.getAdapterAttributeMap().get("ENCODING");
                 
                 // We must have enough data to create the key (eventually we probably want a BAM key and collection method)
                 if (isConnectionMonitorable)
                 {
                     try
                     {
                         // First publish a ADD_PORT (event type 2) to innitialize the socket listener into map
                         BridgeGateLocalEventPublisher.getInstance().publishEvent(
                            new ConnectionStatsEvent(ConnectionStatsEvent.ADD_PORT, port!=null&&!port.isEmpty()?port:""+ia.getAdapterAttributeMap().get("PORT"), keepAliveSt, ConnectionStats.createWfKeyFmSvc(svc),
                                                     null),"topic/bridgegate/connectionstats");
                     } catch (Exception ex)
                     {
                       Log.debug(getClass(), "Error publishing ConnectionStatsEvent ADD_PORT", ex);
                     }
                 }
                 boolean _useSingleConnection = false;
                 if ("TRUE".equalsIgnoreCase(String.valueOf(ia.getAdapterAttributeMap().get("USE_SINGLE_CONN"))))
                     useSingleConnection = true;
             } catch (Exception e)
             {
                 
             }
             
             // An empty or missing encoding falls back to the controller's default encoding.
             if (encoding == null || encoding.equals("")) {
                 encoding = BridgeGateController.getDefaultEncoding();
             } 
             // The tokens CR and LF become control characters, so "CRLF" turns into "\r\n", which
             // is the bytes 13 and 10 in ASCII-compatible encodings.
             if (eodTerminatorStr != null && eodTerminatorStr.length() > 0) {
                 eodTerminatorStr = eodTerminatorStr.replaceAll("CR", "\r");
                 eodTerminatorStr = eodTerminatorStr.replaceAll("LF", "\n");
             }         
             byte[] eodTerminator;
             try {
                 // An encoding name that Java does not know falls back to the platform default
                 // charset.
                 eodTerminator = eodTerminatorStr.getBytes(encoding);
             }
             catch (UnsupportedEncodingException ex) {
                 eodTerminator = eodTerminatorStr.getBytes();
             }

             sl = createSocketListener(port, doSSL, eodTerminator, keepAlive, timeout, wf, svc, useSingleConnection);
             serverSocketMap.put(port, sl);
         }
         // Runs for both a reused and a newly created listener, so several services can share one
         // port's listener.
         sl.addWorkflowToExecute(svc);
     }

     /**
      * Does nothing when no listener exists for the port.
      */
     public void removeWorkflowFromSocketListener(String port, Service svc)
     {
         SocketListener sl = ServerSocketManager.this.serverSocketMap.get(port);
         if (sl!= null)
         {
             sl.removeWorkflowToExecute(svc);
         }
     }
 }

 //-----------------------------------------------------------------------
 // Before we stop the server we must stop our poller
 //-----------------------------------------------------------------------
 public static void shutdown()
 {
     // Only clears the flag and does not interrupt the poller. join returns after at most about
     // one second, while the poller may still be sleeping until its current interval ends.
     if (realTimeProcessorPoller != null)
     {
         realTimeProcessorPoller.isActive = false;
         try
         {
             realTimeProcessorPoller.join(1000);
         }
         catch (InterruptedException e)
         {
        	 // Reached when the thread calling shutdown is interrupted while waiting in join.
        	 Log.debug(ServerSocketManager.class, "Timeout shutting down ServerSocketManager RealTimeProcessorPoller");
         }
     }

     Log.debug(ServerSocketManager.class, ()-> "ServerSocketManager> Shutting down");
 }
}
