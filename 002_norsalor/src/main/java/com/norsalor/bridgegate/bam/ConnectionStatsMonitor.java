/*
 * Keeps one ConnectionStats entry per listening port and cluster host, and updates it from
 * ConnectionStatsEvents. A single instance is created on the first getInstance call and subscribes
 * itself to the local and remote publishers for the event topic. consumeEvent only queues events
 * on a shared processing thread. processEvent finds the entry keyed "port~hostName~hostAddress"
 * and applies the event's type to counters and status. A scheduled task clears every entry at a
 * configured time of day every configured number of days. stopInstance shuts the scheduler,
 * subscriptions and thread down.
 */
package com.norsalor.bridgegate.bam;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.concurrent.DaemonThreadFactory;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.consumer.BridgeGateLocalEventConsumer;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.WorkflowKey;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConnectionStatsMonitor implements Serializable, BridgeGateRemoteEventConsumer, BridgeGateLocalEventConsumer {

	private static final long serialVersionUID = -4750305217253518630L;
	
	private String aliasName;
	private String hostName;
	private String hostAddress;
	
	/**
	 * Static, so this single thread is shared by the class and started from the constructor.
	 */
	private static ProcessEventsThread processEventsThread = new ProcessEventsThread();
    
    private ScheduledExecutorService scheduledExecutorService;


	
	/**
     * Lazily created singleton holder
	 */
	private static class Holder { 
		/**
		 * The JVM initialises Holder only when getInstance first touches it, which creates the
		 * instance lazily and once.
		 */
		public static final ConnectionStatsMonitor INSTANCE = new ConnectionStatsMonitor();
	}


	/**
	 * statsMap
	 */
	protected Map<String, ConnectionStats> statsMap = new ConcurrentHashMap<String, ConnectionStats>( 1);



	/**
	 * Constructor
	 */
	public ConnectionStatsMonitor() {
		// Host values are set before the listeners are registered, so the instance is complete
		// before any event can reach it.
		setAliasName( BridgeGateController.getInstance().getAliasName());
		
		setHostName( SystemManager.getLocalServer().getHostName());
		setHostAddress( SystemManager.getLocalServer().getHostAddress());

        // Process EventsThread
		processEventsThread.start();
		
		initScheduledExecutorService();
		
		registerEventListeners();
	}
	
	/**
	 * getInstance
	 * @return
	 */
    public static ConnectionStatsMonitor getInstance() {
        return Holder.INSTANCE;
    }
    
    /**
     * initScheduledExecutorService
     */
    private void initScheduledExecutorService() {
		try {
			
			// clearDays must be a whole number of days, and clearTime must be "hour:minute".
			String clearDays = BridgeGateController.getInstance().getBAMConnMonClearDays();
			
			String clearTime = BridgeGateController.getInstance().getBAMConnMonClearTime();
			String[] clearTimeSplit = clearTime.split(":");
			
			// If either value is not numeric or the time has no colon, no scheduler is created.
			// stopInstance's null check covers that case. A null clearTime throws here and is
			// logged at debug level.
			if ((TextUtil.isIntegralNumeric(clearDays)) && (clearTimeSplit != null)&& (clearTimeSplit.length > 1)) {
				if ( TextUtil.isIntegralNumeric(clearTimeSplit[0]) && TextUtil.isIntegralNumeric(clearTimeSplit[1])) {
			        
			        //Time delay calculation for initial delay parameter
			        Calendar now = Calendar.getInstance();
			        Calendar cleardateTime = Calendar.getInstance();
			        cleardateTime.set(Calendar.HOUR_OF_DAY,Integer.parseInt(clearTimeSplit[0]));
			        cleardateTime.set(Calendar.MINUTE,Integer.parseInt(clearTimeSplit[1]));
			        // Example with clearDays 1 and clear time 02:30: at 14:00 the time has passed
			        // today, so 2 days are added and the first clear is in about 36.5 hours. At
			        // 01:00, 1 day is added, giving about 25.5 hours.
			        if(now.after(cleardateTime)){
			        	cleardateTime.add(Calendar.DATE,Integer.parseInt(clearDays) + 1);
			        }
			        else{
			        	cleardateTime.add(Calendar.DATE,Integer.parseInt(clearDays));
			        }
			        cleardateTime.set(Calendar.SECOND,0);
			        cleardateTime.set(Calendar.MILLISECOND,0);
			    	long intialDelay = cleardateTime.getTimeInMillis() - now.getTimeInMillis();
			    	// one day in milliseconds times the number of days
					long intervalDelay = 86400000L * Long.parseLong(clearDays);
					
					
					createScheduledExecutorService(intialDelay, intervalDelay);
				}
			}
		} 
		catch (Throwable t) {
			Log.debug( ConnectionStatsMonitor.class,  " Exception occured in initScheduledExecutorService() " + t.getMessage(), t);
		}
	
    }


    
	/**
	 * createScheduledExecutorService
	 * @param intialDelay
	 * @param intervalDelay
	 */
    private void createScheduledExecutorService(long intialDelay, long intervalDelay) {
		try {
	
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor( new DaemonThreadFactory( "ConnectionStatsMonitor"));

			// With fixed delay, each later clear is timed from the end of the previous run.
			scheduledExecutorService.scheduleWithFixedDelay( new Runnable() {
				
				@Override
				public void run() {
					// The catch stops an exception from escaping run, because an escaping
					// exception would suppress all later scheduled runs.
					try {
						Log.info( ConnectionStatsMonitor.class, " Clearing ConnectionStats on schedule. ");
						ConnectionStatsMonitor.getInstance().clearConnectionStats("ALL");

					} catch (Throwable t) {
						Log.debug( ConnectionStatsMonitor.class,  " Exception occured while clearing ConnectionStats " + t.getMessage(), t);
					}
				}
			}, intialDelay, intervalDelay, TimeUnit.MILLISECONDS);

			
		} 
		catch (Throwable t) {
			Log.debug( ConnectionStatsMonitor.class,  " Exception occured in initScheduledExecutorService() " + t.getMessage(), t);
		}
		
	}

	/**
	 * stopInstance
	 */
	public static void stopInstance() {
		// Calling stopInstance before any other use still creates the instance, starting its
		// thread and subscriptions, before stopping them.
		if ( getInstance().scheduledExecutorService != null) {
			getInstance().scheduledExecutorService.shutdown();
		}
		
		getInstance().unregisterEventListeners();
		
		processEventsThread.interruptThread();
		
		Log.info( ConnectionStatsMonitor.class, "stopIntance()");
	}


    /**
     * registerEventListeners
     */
    private void registerEventListeners() {
    	BridgeGateRemoteEventPublisher.getInstance().addEventConsumer( this, ConnectionStatsEvent.EVENT_TOPIC);
		BridgeGateLocalEventPublisher.getInstance().addEventConsumer( this, ConnectionStatsEvent.EVENT_TOPIC);

	}

    /**
     * unregisterEventListeners
     */
    public void unregisterEventListeners() {
    	BridgeGateLocalEventPublisher.getInstance().removeEventConsumer( this, ConnectionStatsEvent.EVENT_TOPIC);
		BridgeGateRemoteEventPublisher.getInstance().removeEventConsumer( this, ConnectionStatsEvent.EVENT_TOPIC);

	}

	@Override
	public void consumeEvent(BridgeGateEvent bge) {
		try {
			// Events of other types on the topic are ignored. Queuing returns at once instead of
			// updating stats on the publisher's thread.
			if ( bge instanceof ConnectionStatsEvent) {
				
				/*
				 * Push event into internal queue for processing by ProcessEventsThread
				 * This prevents blocking the EventPublisher
				 */
				processEventsThread.addToQueue( (ConnectionStatsEvent)bge);
			}
		} 
		catch (Throwable we) {
			Log.error( getClass(), we.getMessage(), we);
		}
 	}

	/**
	 * processEvent
	 * @param bge
	 */
	public void processEvent(BridgeGateEvent bge) {
		try {
			if ( bge instanceof ConnectionStatsEvent) {
				ConnectionStatsEvent connectionStatsEvent = (ConnectionStatsEvent)bge;

				String key = null;
				 
				// Host name and address come from the node that built the event, so events relayed
				// from other nodes carry those nodes' keys.
				String port = (String) connectionStatsEvent.getData( "LISTENING_PORT");	
				String _hostName = (String) connectionStatsEvent.getData( "CLUSTER_HOST_NAME");	
				String _hostAddress = (String) connectionStatsEvent.getData( "CLUSTER_HOST_ADDRESS");	

				WorkflowKey _wfKey = (WorkflowKey) connectionStatsEvent.getData( "WFKEY");	

				key = createKey( port, _hostName, _hostAddress);
				
				// For an existing entry the type is tested bit by bit in this fixed order. Each
				// code is a single bit, so at most one branch runs.
				ConnectionStats stats = getConnectionStats( key);
				
				if ( stats != null) {
					if ( ( connectionStatsEvent.getType() & ConnectionStatsEvent.CONNECTED) != 0) {
						stats.startConnection();
						stats.incrementConnectionCount();
						stats.setStatus( "COMPLIANT");
						stats.setStatusDescr( "Compliant");

					}
					else if ((connectionStatsEvent.getType() & ConnectionStatsEvent.ADD_WORKFLOW) != 0) {
						if (( _wfKey != null)  && ( ! stats.getWfKeys().contains( _wfKey))) {
							stats.addWfKey( _wfKey);
						}
					}
					else if ((connectionStatsEvent.getType() & ConnectionStatsEvent.REMOVE_WORKFLOW) != 0) {
						if (( _wfKey != null)  && ( stats.getWfKeys().contains( _wfKey))) {
							stats.removeWfKey( _wfKey);
						}
					}
					else if ((connectionStatsEvent.getType() & ConnectionStatsEvent.DISCONNECTED) != 0) {
						// Example for a keepalive port with one connection: the count goes to 0,
						// the connection timer stops, and the status becomes WARN "Listening No
						// Connections". A port that is not keepalive stays COMPLIANT.
						stats.decrementConnectionCount();
						if ( stats.getConnectionCount() == 0) {
							stats.stopConnection();
						}
						if (( stats.getConnectionCount() > 0) || ( ! stats.isConnectionKeepalive())) {
							stats.setStatus( "COMPLIANT");
							stats.setStatusDescr( "Compliant");
						}
						else {
							stats.setStatus( "WARN");
							stats.setStatusDescr( "Listening No Connections");
						}
					}
					else if ((connectionStatsEvent.getType() & ConnectionStatsEvent.LISTENING) != 0) {
						stats.startListening();
						if (( stats.getConnectionCount() > 0) || ( ! stats.isConnectionKeepalive())) {
							stats.setStatus( "COMPLIANT");
							stats.setStatusDescr( "Compliant");
						}
						else {
							stats.setStatus( "WARN");
							stats.setStatusDescr( "Listening No Connections");
						}
					}
					else if ((connectionStatsEvent.getType() & ConnectionStatsEvent.INCREMENT_MESSAGE_COUNT) != 0) {
						stats.addMesssageCount( BigInteger.ONE);
					}
					else if ((connectionStatsEvent.getType() & ConnectionStatsEvent.READ_DATA) != 0) {
						stats.addDataSize( (BigInteger) connectionStatsEvent.getData( "DATA_SIZE"));
						stats.setLastReceivedTime( connectionStatsEvent.getTimestamp().getTime());
					}
					else if ((connectionStatsEvent.getType() & ConnectionStatsEvent.CREATE_FAILED) != 0) {
						stats.setStatus( "ALERT");
						stats.setStatusDescr( "Listener Failed");
					}
					else if ((connectionStatsEvent.getType() & ConnectionStatsEvent.STOPPED_LISTENING) != 0) {
						stats.stopListening();
						
						// A "Listener Failed" status from an earlier CREATE_FAILED survives the
						// stop. Otherwise a keepalive port becomes ALERT "Listener Closed" and any
						// other port COMPLIANT.
						if ( ! "Listener Failed".equalsIgnoreCase(stats.getStatusDescr())) {
							
							if ( ! stats.isConnectionKeepalive()) {
								stats.setStatus( "COMPLIANT");
								stats.setStatusDescr( "Compliant");
							}
							else {
								stats.setStatus( "ALERT");
								stats.setStatusDescr( "Listener Closed");
							}
						}
					}
				}
				else {
					String localKey = createLocalKey( port);
					
					if ((connectionStatsEvent.getType() & ConnectionStatsEvent.ADD_PORT) != 0) {
						if ( key.equals( localKey)) {
							stats = getOrCreateConnectionStats( port, localKey);
						}						
					}
				}

				
				if ( stats != null) {

					// This check runs after the type handling, for both existing and newly created
					// entries, and overwrites the status description chosen above.
					if ( ( port == null ) || port.isEmpty() || port.startsWith("%")) {
						stats.setStatusDescr( "Failed to create socket");

					}
					
					// An event message replaces the stored one. With none, the stored message is
					// cleared unless the status is "Listener Failed", so a failure message
					// outlives later events.
					if ( connectionStatsEvent.getData( "EVENT_MESSAGE") != null) {
						stats.setEventMessage( (String) connectionStatsEvent.getData( "EVENT_MESSAGE"));
					}
					else {
						if (! "Listener Failed".equals( stats.getStatusDescr())) {
							stats.setEventMessage( null);
						}
					}
					
					// The whole event data map, including host and client fields, is handed to the
					// entry.
					stats.updateStats( connectionStatsEvent.getDataMap());
				}
				
				
				
			}
		} 
		catch (Throwable we) {
			Log.error( getClass(), we.getMessage(), we);
		}
		
	}


    /**
     * getOrCreateConnectionStats
     * @param port
     * @param key
     */
    public ConnectionStats getOrCreateConnectionStats( String port, String key) {
		// A new entry is labelled "alias (hostAddress)" and stored under the given key. Every
		// call, for a new or existing entry, resets the status description override to null.
		ConnectionStats stats = statsMap.get( key);
		
		if ( stats == null) {
			stats = new ConnectionStats();
			stats.setListeningPort( port);

			stats.setServer( getAliasName() + " (" + hostAddress + ")");
			
			stats.setPortKey( key);
			statsMap.put( key, stats);
		}
		stats.setStatusDescrOverride(null);
		return stats;
	}
	

	/**
	 * getConnectionStats
	 * @param key
	 * @return
	 */
	public ConnectionStats getConnectionStats( String key) {
		return statsMap.get( key);
	}

	/**
	 * getConnectionStats
	 * @return
	 */
	public List<ConnectionStats> getConnectionStats() {
		// A snapshot list: adding or removing map entries later does not change it, but its
		// elements are the live entries.
		return new ArrayList<ConnectionStats>( statsMap.values());
	}
	

	/**
	 * getConnectionStatsMap
	 * @return
	 */
	public Map<String, ConnectionStats> getConnectionStatsMap() {
		// A read-only view that still reflects later additions and removals.
		return Collections.unmodifiableMap(statsMap);
	}
	
	/**
	 * getConnectionStatsKeys
	 * @return
	 */
	public List<String> getConnectionStatsKeys( ) {
		List<String> l = new ArrayList<String>( 1);
		
		if ( statsMap != null) {
			if ( ! statsMap.isEmpty()) {
				l.addAll( statsMap.keySet());
			}
		}

		return Collections.unmodifiableList( l);
	}

	/**
	 * getConnectionStatsForDisplay
	 * @return
	 */
	public List<ConnectionStats> getConnectionStatsForDisplay() {
		// The primary-server flag is written onto each shared entry, so every later reader sees
		// it, and a fresh list is returned.
		boolean isOnPrimary = BridgeGateController.getInstance().isPrimaryServer();
		
		List<ConnectionStats> statsList = new ArrayList<ConnectionStats>( statsMap.values());
		
		for ( ConnectionStats stats : statsList) {
			stats.setOnPrimary( isOnPrimary);
		}
		
		return new ArrayList<ConnectionStats>( statsMap.values());
	}
	
	/**
	 * removeConnectionStats
	 * @param key
	 */
	public void removeConnectionStats( String key) {
		statsMap.remove( key);
	}

	public String getAliasName() {
		return aliasName;
	}


	private void setAliasName( String _aliasName) {
		this.aliasName = _aliasName;
	}
	
	public String getHostName() {
		return hostName;
	}


	public void setHostName( String _hostName) {
		this.hostName = _hostName;
	}


	public String getHostAddress() {
		return hostAddress;
	}


	public void setHostAddress( String _hostAddress) {
		this.hostAddress = _hostAddress;
	}
	
	/**
	 * createKey
	 * @param port
	 * @param _hostName
	 * @param _hostAddress
	 * @return
	 */
	public String createKey( String port, String _hostName, String _hostAddress) {
		// A null port becomes the text "null" in the key. createLocalKey builds the same format
		// from this node's fields, so the two match only for events built on this node.
		return port + "~" + _hostName + "~" + _hostAddress;
	}

	/**
	 * createLocalKey
	 * @param port
	 * @return
	 */
	public String createLocalKey( String port) {
		return port + "~" + hostName + "~" + hostAddress;
	}
	
	
	/**
	 * getSocketsExceedMax
	 * @return
	 */
	public  String getSocketsExceedMax(String accountName) {
		// Counts entries for the given account, or all entries for "ALL", and compares the count
		// with the configured maximum. Example: 12 entries with a maximum of 10 gives "alias
		// (address)~true". An empty map gives "~false". A failure outside the loop returns "".
		String retVal="";
		try {
			boolean exceeds = false;
			List<ConnectionStats> stats = getConnectionStats();
			
			long statsCount = 0;
			for (Iterator<ConnectionStats> itr= stats.iterator();itr.hasNext();) {
				try {
					ConnectionStats connectionStats = itr.next();
					// A null accountName throws here on each entry, and each throw is caught and
					// logged, so the count stays 0 and the result is false.
					if ((accountName.equals("ALL") || (accountName.equals(connectionStats.getAccount())))){
						statsCount++;
					}
				}
				catch (Throwable th) {
					Log.error( ConnectionStatsMonitor.class, th.getMessage());
				}
			}
			
			if (statsCount > 0) {
				if (statsCount > BridgeGateController.realTimeBG_MAXSockets) {
					exceeds = true;
				}	
			}
			retVal=getAliasName() + " (" + hostAddress+ ")" + "~" +String.valueOf(exceeds).toLowerCase();
		}
		catch (Throwable th) {
			Log.error( ConnectionStatsMonitor.class, th.getMessage());
		}
		return retVal;
		
	
	}
	
	/**
	 * clearConnectionStats
	 */
	public void clearConnectionStats(String portkey) {
		try {
			// "ALL" is matched ignoring case. A failure on one entry is logged and the loop
			// continues with the rest.
			if ("ALL".equalsIgnoreCase(portkey)) {
				
				List<ConnectionStats> stats = getConnectionStats();
				
				for (Iterator<ConnectionStats> itr= stats.iterator();itr.hasNext();) {
					try {
						ConnectionStats connectionStats = itr.next();
						connectionStats.clearStats();
					}
					catch (Throwable th) {
						Log.error( ConnectionStatsMonitor.class, th.getMessage());
					}
				}			
			}
			else {
				
				// An unknown key returns null, and the resulting exception is caught and logged by
				// the outer handler.
				ConnectionStats connectionStats = getConnectionStats( portkey);
				connectionStats.clearStats();
			}
			
		}
		catch (Throwable th) {
			Log.error( ConnectionStatsMonitor.class, th.getMessage());
		}
	}
	
}
