package com.norsalor.bridgegate.services.socket;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that keeps one UDPSocketListener per "ip:port" and runs a poller thread that adds or
 * removes listeners as real-time services appear or disappear.
 */
public class UDPServerSocketManager { 

	boolean doPing = true;

	private static UDPServerSocketManager instance; 
	private static RealTimeProcessorPoller realTimeProcessorPoller = null;

	ConcurrentHashMap<String, UDPSocketListener> serverSocketMap = new ConcurrentHashMap<String, UDPSocketListener>();  //available server sockets, keyed by ip:port
	
	public static UDPServerSocketManager getInstance() {
		if (instance==null) {
			Log.info(UDPServerSocketManager.class, "Starting instance of UDPServerSocketManager");
			// The instance is created lazily without synchronization, so two first callers racing
			// here could each start a poller thread.
			instance=new UDPServerSocketManager();
		}
		return instance;
	}
	
	private UDPServerSocketManager() {
		// The instance is assigned here too, so it is set before the poller thread starts.
		instance=this;
		realTimeProcessorPoller = new RealTimeProcessorPoller(); //create thread to check for new real time services and adds them to server socket
		realTimeProcessorPoller.start();  //start thread that loops on all real time processes and adds them to server requests
	}
	
	
	public static void shutdown() {
		if (realTimeProcessorPoller !=null) {
			// The flag only ends the loop after the current sleep, which can last pingRate
			// milliseconds, so join may time out and return with the thread still running.
			realTimeProcessorPoller.isActive =false;
			try {
				realTimeProcessorPoller.join(1000L);
			} catch (InterruptedException e) {
				Log.debug(UDPServerSocketManager.class, "Timeout shutting down UDPServerSocketManager RealTimeProcessorPoller");
			}
		}
		Log.debug(UDPServerSocketManager.class, () -> "UDPServerSocketManager> Shutting down");
	}
	
	/**
	 * Each pass rebuilds the set of configured real-time services and diffs it against the
	 * previous pass: new keys get listeners, vanished keys are removed from theirs.
	 */
	class RealTimeProcessorPoller extends Thread {

		
		private boolean isActive = true;
		public RealTimeProcessorPoller() {
			super("UDPRealTimeProcessorPoller");
		} 

		public void run() {
			try {
				ArrayList<String> realTimeList = new ArrayList<String>();
				realTimeList.add("BridgeGateUDP"); //get all real time processes
				
				
				//first get all configured real time processes and start any server sockets that they need running
				//(server sockets will be shared if more than one process needs to be executed within that port)
				BridgeGateController bc = BridgeGateController.getInstance();
				
				//map will keep track of last instance of schedules
				HashMap currentRTPMap = new HashMap(); 
	
				while (BridgeGateController.isServerActive() && isActive) {
					// Default of two minutes between passes, used when serverSocketPingRate is
					// missing or not a number.
					int pingRate = 120000;
					try {
						String serverSocketPingRate = BridgeGateController.getInstance().serverSocketPingRate;
						pingRate = Integer.parseInt(serverSocketPingRate);
						// A rate of zero turns off pinging, and Thread.sleep(0) then makes the
						// loop run without pausing.
						if (pingRate == 0)
							doPing = false; //disable the PING if desired
						else
							doPing = true;
					} catch (Exception ex) {
										
					}

					Log.debug(this.getClass(), "Starting checks");
					
					// serverSocketMap is concurrent, so entries removed while iterating do not
					// throw.
					Iterator it = serverSocketMap.keySet().iterator();
					while (it.hasNext()) {
						try {
							String port = (String) it.next();
							//Handle case where all real time processes under a particular port have been deleted,
							///but the socketserver is still running in the ServerSocketManager.
							UDPSocketListener sl = serverSocketMap.get(port);
							
							boolean isAlive = true;
							//PING the port listener and make sure it is still alive.  If not, notify the object so that it will die
							if (!sl.isReading) {
								// A listener that is reading is treated as alive; otherwise it
								// counts as dead once its socket is null, unbound or closed, for
								// example after cancel() nulled it.
								isAlive = (sl.server != null && sl.server.isBound() && !sl.server.isClosed());
							}
							else
								Log.debug(this.getClass(), "No PING needed for port [" + sl.port + "], it is currently reading data");
							if (!isAlive) {
								Log.warn(this.getClass(), "UDPSocketListener found dead (not responding) on port: " + port + ", notifying to destroy");
								sl.interrupt();
								serverSocketMap.remove(port);

								//we found a dead one.  remove all schedules that apply to this list
								//schedule keys start with "port|ip|", listener keys are "ip:port"
								String rtpPrefix = port.substring(port.lastIndexOf(':') + 1) + "|" + port.substring(0, port.lastIndexOf(':')) + "|";
								// Keys are collected first and removed afterwards, since removing
								// from the HashMap while iterating its key set would throw.
								ArrayList tempRemoveList = new ArrayList();
								Iterator it2 = currentRTPMap.keySet().iterator();
								while (it2.hasNext()) {
									String key = (String) it2.next();
									if (key.startsWith(rtpPrefix)) { //See if this key is dependant on the port we deleted, if so add to list
										tempRemoveList.add(key);
									}
								}
								
								//Now remove schedules from currrentRTPList
								for (int i=0; i<tempRemoveList.size(); i++) {
									String key = (String) tempRemoveList.get(i);
									Log.debug(this.getClass(), "Removing RTP for destroyed UDPSocketListener: " + key);
									currentRTPMap.remove(key);
								}
							}
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
					}

					
					HashMap newRTPMap = new HashMap();
					// Only services of type "BridgeGateUDP" are picked up.
					ArrayList<Service> rtScheduleList = bc.getServicesByTypes(realTimeList);
					Log.debug(this.getClass(), "RTP's found: " + rtScheduleList);
					if (rtScheduleList != null && rtScheduleList.size() != 0) {
						//loop through all real time processes to find those that need to be added				
						Iterator<Service> itr = rtScheduleList.iterator();
							
						while(itr.hasNext())
						{
							try {
								Service sch = itr.next();
								
								// Any service whose group, workflow, GetData or adapter cannot be
								// resolved throws here and is skipped by the catch below, so it
								// never enters newRTPMap.
								WorkflowGroup wfGroup = bc.getWfGroupByName(sch.getAccountName(), sch.getWFGroup());
								Workflow workflowFoundThatNeedsToExecute = wfGroup.getWorkflowByName( sch.getContainingWorkflow() );
	 							GetData gd = workflowFoundThatNeedsToExecute.getFirstGetData();
	 							AdapterBase iadapter = (AdapterBase) gd.getAdapter(workflowFoundThatNeedsToExecute.getWfSession());
	 							
	 							WFSession wfSession = new WFSession();
	 							wfSession.setAccount(AdminPersister.getInstance().getAccountByName(sch.getAccountName()));
	 							if (wfSession.getAccount()==null||wfSession.getAccount().getAccountName()==null) {
	 								// Falls back to a bare Account by name when the stored account
	 								// is missing or has no name.
	 								wfSession.setAccount( new Account(sch.getAccountName()) );
	 							}
	 							iadapter.setSession(wfSession);
	 							
	 							HashMap attrMap = iadapter.initPredefinedSettings((String)iadapter.getAdapterAttributeMap().get("PREDEFINED"), "IN");
	 							String port = (String)attrMap.get("PORT");
	 							String ip = (String)attrMap.get("IP_ADDRESS");
	 							// A missing IP_ADDRESS means a local bind, matching the listener's
	 							// "localhost" check.
	 							if (ip == null)
	 								ip = "localhost";
	 							String keepAliveSt = (String)attrMap.get("KEEP_ALIVE");
	 							String timeoutSt = (String)attrMap.get("TIMEOUT");
	 							// Key layout:
	 							// port|ip|keepAlive|timeout|account|group|workflow|service.
	 							// Changing any part, such as TIMEOUT, counts as a removal plus an
	 							// addition. Port and ip must stay first and second because later
	 							// code parses them back out.
	 							String key = port + "|" + ip + "|" + keepAliveSt + "|" + timeoutSt + "|" +
	 								sch.getAccountName() + "|" + sch.getWFGroup() + "|" + sch.getWFName() + "|" + sch.getName();										
								
								
								Log.debug(this.getClass(), "Adding schedule to NEW LIST: " + key);
								newRTPMap.put(key, sch);					
							}
							catch (Throwable we) {
								Log.error(this.getClass(), we.getMessage(), we);
							} //catch workflow
						} //while itr has next
						
						
						//DETERMINE IF WE HAVE FOUND NEW REAL TIME PROCESSES
						
						HashMap RTPsToAdd = new HashMap();
						HashMap RTPsToRemove = new HashMap();
						Log.debug(this.getClass(), "-----------------RESULTS FROM RTP CURRENT POLLING-----------");
						Log.debug(this.getClass(), "" + newRTPMap.keySet());
												
						Log.debug(this.getClass(), "-----------------RESULTS FROM THE LAST RTP POLLING-----------");
						Log.debug(this.getClass(), "" + currentRTPMap.keySet());
						
		
						it = newRTPMap.keySet().iterator();
						//find new keys that are not in currentRTPMap
						while (it.hasNext()) {
							String key = (String) it.next();
							if (currentRTPMap.get(key) == null) {
								Log.debug(this.getClass(), "NEW RTP FOUND: " + key);
								RTPsToAdd.put(key, newRTPMap.get(key));
							}
						}
						
						//find RTP's that have been deleted
						it = currentRTPMap.keySet().iterator();
						while (it.hasNext()) {
							String key = (String) it.next();
							if (newRTPMap.get(key) == null) {
								Log.debug(this.getClass(), "RTP TO DELETE FOUND: " + key);
								RTPsToRemove.put(key, currentRTPMap.get(key));
							}
						}
		
						
						//loop through removed schedules and remove as needed
						it = RTPsToRemove.keySet().iterator();
						while (it.hasNext()) { 
							String key = (String) it.next();
							Service svc = (Service) RTPsToRemove.get(key);
							
	
							// Recovers port and ip from the first two fields; substring never
							// returns null, so the localhost default below does not apply.
							String port = key.substring(0, key.indexOf("|"));
							String kip = key.substring(key.indexOf("|") + 1);
							String ip = kip.substring(0, kip.indexOf("|"));
							if (ip == null)
								ip = "localhost";
							
							Log.debug(this.getClass(), "Removing WF from UDPSocketListener: " + key);
							// Removals run before additions so that a changed setting on the same
							// port detaches the old service before the new one is attached.
							removeWorkflowFromSocketListener(ip + ":" + port, svc);
						}
					
						
						//loop through new schedules and add as necessary
						it = RTPsToAdd.keySet().iterator();					
						while (it.hasNext()) { 
							String key = (String) it.next();
							Service svc = (Service) RTPsToAdd.get(key);
							
							String port = key.substring(0, key.indexOf("|"));
							String kip = key.substring(key.indexOf("|") + 1);
							String ip = kip.substring(0, kip.indexOf("|"));
							if (ip == null)
								ip = "localhost";
							
							//check for a valid port
							try {
								// A null or non-numeric PORT is skipped here, because the listener
								// constructor would fail to parse it.
								Integer.parseInt(port);
							} catch (Exception ex) {
								Log.warn(this.getClass(), "No Port specified on RTP:" + key);
								continue; //go to next in loop
							}
							Log.debug(this.getClass(), "Adding WF to SocketListener: " + key);
							try {
								addWorkflowToSocketListener(ip, port, svc);
							} catch (Exception e) {
								Log.warn(this.getClass(), "Error Adding UDPSocket Listener to Workflow:" + svc.toString() );
							}
						}
						
						//set the currentRTPMap to the newRTPMap so next time we can find RTP's that have changed or deleted.
						Log.debug(this.getClass(), "Updating CURRENT LIST with NEW LIST");
						// The whole new list becomes current, including entries whose add failed,
						// so those are not retried until their key changes.
						currentRTPMap.clear();
						currentRTPMap.putAll(newRTPMap);
						newRTPMap.clear();
					} else {
						//CLEAR ALL LISTENERS
						//loop through removed schedules and remove as needed
						it = currentRTPMap.keySet().iterator(); 
						while (it.hasNext()) {
							String key = (String) it.next();
							Service sch = (Service) currentRTPMap.get(key);
							
							String port = key.substring(0, key.indexOf("|"));
							String kip = key.substring(key.indexOf("|") + 1);
							String ip = kip.substring(0, kip.indexOf("|"));
							if (ip == null)
								ip = "localhost";
							
							Log.debug(this.getClass(), "Removing WF from UDPSocketListener: " + key);
							removeWorkflowFromSocketListener(ip + ":" + port, sch);
						}
						// With no UDP services left, all listeners and tracked schedules are
						// dropped; removing the last workflow also cancels each listener.
						serverSocketMap.clear(); //clear completely
						currentRTPMap.clear(); //clear completely
					} //if we have real time schedules to look at
					
					try {
						Log.debug(this.getClass(), "RealTimeProcessorPoller> SLEEPING");
						Thread.sleep(pingRate); //wait some time before beginning the loop again
					} catch (InterruptedException e) {
						Log.debug(this.getClass(), e.getMessage(), e);
						e.printStackTrace();
					}
	
				} //end while live
			}
			catch (Throwable e) {
				Log.error(this.getClass(), e.getMessage(), e);
			}
			
			Log.debug(this.getClass(), () -> "RealTimeProcessorPoller> Shutting down");
		} //end run
		
		private UDPSocketListener createSocketListener(String ip, String port, int maxSize, boolean keepAlive, int timeout, boolean isLocal) {
			//create a server socket and start it running  
			Log.debug(this.getClass(), "Creating new UDPSocketListener for PORT: " + port);
			UDPSocketListener sl= new UDPSocketListener(ip, Integer.parseInt(port) , maxSize, serverSocketMap, keepAlive, timeout, isLocal);
			
					
			return sl;
		}

		/**
		 * Reuses the listener for ip:port when one exists; otherwise builds one from the adapter's
		 * KEEP_ALIVE, TIMEOUT, LOCAL and MAX_LENGTH, with defaults where any lookup fails.
		 */
		public void addWorkflowToSocketListener(String ip, String port, Service svc) {
			UDPSocketListener sl = serverSocketMap.get(ip + ":" + port);
			String key = ip + ":" + port;
			if (sl == null) {
				int maxSize = UDPSocketListener.DEFAULT_MAX_SIZE;
				boolean keepAlive = false;
				boolean isLocal = false;
				// A missing or invalid TIMEOUT leaves the value at 0.
				int timeout = 0;
				try {
					WorkflowGroup wfGroup = 
						BridgeGateController.getInstance().getWfGroupByName(svc.getAccountName(), svc.getWFGroup());
					Workflow wf = wfGroup.getWorkflowByName(svc.getContainingWorkflow());
					GetData gd = wf.getFirstGetData();
					IAdapter ia = gd.getAdapter(wf.getWfSession()); 
					String keepAliveSt = (String) ia.getAdapterAttributeMap().get("KEEP_ALIVE");
					String timeoutSt = (String) ia.getAdapterAttributeMap().get("TIMEOUT");
					String isLocalSt = (String) ia.getAdapterAttributeMap().get("LOCAL");

					if ("TRUE".equals(isLocalSt)) 
						isLocal = true; 
					if ("TRUE".equals(keepAliveSt)) 
						keepAlive = true; 
					try {
						timeout = Integer.parseInt(timeoutSt);
					} catch (NumberFormatException ex) {
					}
					
					try {
						String maxSizeSt = (String) ia.getAdapterAttributeMap().get("MAX_LENGTH");
						// MAX_LENGTH may hold session variables, so it is expanded before parsing.
						maxSizeSt = ia.expandWithSessionVars(gd.getId(), maxSizeSt, "MAX_LENGTH");
						maxSize = Integer.parseInt(maxSizeSt);
					} catch (NumberFormatException ex) {
						maxSize = UDPSocketListener.DEFAULT_MAX_SIZE;
					}
					
				} catch (Exception e) {
				} //we encountered either NPE or a NumberFormat exception
				sl = createSocketListener(ip, port, maxSize, keepAlive, timeout, isLocal);
				// Settings come from whichever service first creates the listener for this
				// ip:port; later services on it share them.
				serverSocketMap.put(key, sl);
			}
			

			sl.addWorkflowToExecute(svc);
		}

		public void removeWorkflowFromSocketListener(String key, Service svc) {
			UDPSocketListener sl = serverSocketMap.get(key);
			if (sl != null) {
				sl.removeWorkflowToExecute(svc);
			}
		}
				
	} //END REALTIMEPROCESSORPOLLER THREAD
	
} //end UDPServerSocketManager
