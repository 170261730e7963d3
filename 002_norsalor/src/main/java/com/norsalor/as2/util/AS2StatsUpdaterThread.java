/*
 * Runs one background daemon thread that drains a queue of IUpdateable work items and folds each
 * AS2ServerEvent into the server-wide AS2Stats. Callers get the thread through getInstance, which
 * creates and starts it on first use, and hand it items with addWork. run polls the queue once a
 * second and passes each item to processItem, which calls updateAS2Stats and stores any non-null
 * result with AS2Server.setAS2Stats. After about a minute with no items the thread stops itself
 * and clears the shared instance, so the next getInstance starts a fresh thread.
 */
package com.norsalor.as2.util;

import com.google.common.collect.Maps;
import com.norsalor.as2.Publisher;
import com.norsalor.as2.app.AS2Server;
import com.norsalor.as2.logging.Level;
import com.norsalor.as2.logging.LogManager;
import com.norsalor.as2.message.AS2Message;
import com.norsalor.bridgegate.clustering.as2.AS2MessageStats;
import com.norsalor.bridgegate.clustering.as2.AS2Stats;
import com.norsalor.bridgegate.connection.as2.AS2Constants;
import com.norsalor.bridgegate.events.AS2ServerEvent;

import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.mail.Header;

public class AS2StatsUpdaterThread extends Thread {
  /**
   * Stays true until close() or the idle timeout; while it is true addWork queues items, and once
   * it is false items are processed on the caller's thread instead.
   */
  private boolean hasMoreWork = true;
  private boolean shutdownNow = false;
  /**
   * Its monitor is shared by the put in addWork, getQueueSize and the idle check in run.
   */
  BlockingQueue<IUpdateable> queue = new LinkedBlockingQueue<IUpdateable>();
  
  private static AS2StatsUpdaterThread theInstance = null;
  private static final Lock instanceLock = new ReentrantLock();
	
  
  public AS2StatsUpdaterThread() {
    super("AS2StatsUpdaterThread "+UUID.randomUUID().toString());
    setDaemon(true);
  }

  
  /**
   * Checks theInstance once without the lock and again under instanceLock, so concurrent first
   * callers create only one thread; any exception is written to the server log and the current
   * value, possibly null, is returned.
   */
  public static AS2StatsUpdaterThread getInstance() {
  	try {
  		if (theInstance == null) {
  			try {
          instanceLock.lock();
  				if (theInstance == null) {
  					theInstance = createInstance();
  				}
  			} finally {
          instanceLock.unlock();
  			}
  		}
  	} catch (Exception ex) {
  		AS2Server.write("["+AS2StatsUpdaterThread.class+"] getInstance() error: "+ex.getMessage());
  	}
  	return theInstance;
  }
  
  /**
   * Builds and starts a new thread without setting theInstance, so a direct call gives a thread
   * separate from the shared one.
   */
  public static AS2StatsUpdaterThread createInstance() { 
  	AS2StatsUpdaterThread instance = new AS2StatsUpdaterThread();
		instance.start();
		return instance;
	 }


  public void run() {
    int logCounter = 0;
    int shutdownCounter = 0;
    LogManager.getLogManager().log(Level.FINE, "AS2StatsUpdaterThread starting.");
    
    // The loop keeps running after close() until the queue is empty, so items already queued are
    // still processed.
    while (hasMoreWork || !queue.isEmpty()) {
      IUpdateable as2event = null;
      
      try {
    		
        // Waiting at most one second lets the loop see hasMoreWork turn false and count idle
        // seconds.
        as2event = queue.poll(1, TimeUnit.SECONDS);
        
        if (as2event != null) {
          // Any item resets the idle count, so the idle shutdown needs an unbroken run of empty
          // polls.
          shutdownCounter = 0;
          processItem(as2event);
        
        } else {
          shutdownCounter++;
          logCounter++;
          // After 61 consecutive empty one-second polls, about a minute idle, the thread stops if
          // the queue is still empty under its lock; if an item arrived, the next poll takes it
          // and resets the count.
          if (shutdownCounter > 60) {
            synchronized (queue) {
              if (queue.isEmpty()) {
                hasMoreWork = false;
                LogManager.getLogManager().log(Level.FINEST, "AS2StatsUpdaterThread shutting down due to inactivity.");
              }
            }
          }
          // logCounter only grows on empty polls and is never reset by items, so the heartbeat is
          // logged once per 61 empty polls.
          if (hasMoreWork && logCounter > 60) {
          	Integer.valueOf(logCounter).intValue();
            LogManager.getLogManager().log(Level.FINEST, "AS2StatsUpdaterThread running.");
            logCounter = 0;
        }
      }
      
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    // Clearing theInstance makes the next getInstance start a new thread.
    queue = null;
    theInstance = null;
    LogManager.getLogManager().log(Level.FINE, "AS2StatsUpdaterThread shutdown.");
  }


  /**
   * Only an AS2ServerEvent with a non-null topic changes the stats; anything else is consumed with
   * no effect. A ConcurrentModificationException reruns the whole update, up to three attempts in
   * all, and only the first is logged; after the third the item is dropped.
   */
  private void processItem(IUpdateable event) throws Exception {
    if (event == null) return;
    
    for (int cmeRetry=0; cmeRetry <= 2; cmeRetry++) {
      
      try {
        AS2ServerEvent e = null;
        String topic = null;
    		if (event instanceof AS2ServerEvent) {
          e = ((AS2ServerEvent)event);
          topic = e.getTopic();
        }
    	
        if (e != null && topic != null) {
          AS2Stats updatedAS2Stats = updateAS2Stats(e, topic);
          if (updatedAS2Stats != null) AS2Server.setAS2Stats(updatedAS2Stats);
        }
        break;
      } catch (ConcurrentModificationException cme) {
        if (cmeRetry < 1) {
          LogManager.getLogManager().log(Level.FINE, "AS2StatsUpdaterThread processItem():"+cme.getMessage());
        }
      }
    }
  }


  /**
   * Once the thread has stopped, the item is processed synchronously on the caller's thread; any
   * Throwable is printed, not thrown.
   */
  public void addWork(IUpdateable object) {
    try {
      if (hasMoreWork) {
        synchronized (queue) {
          queue.put(object);
        }
      } else {
        processItem(object);
      }
    } catch (Throwable th) {
    	th.printStackTrace();
    }
  }

  
  /**
   * Only stops new items being queued and lets run exit once the queue is drained; it does not
   * interrupt a waiting poll, so exit can take up to a second.
   */
  public void close() {
    hasMoreWork = false;
  }
  

  /**
   * Does nothing when no thread exists.
   */
  public static void shutdown() {
    if (theInstance != null) {
      theInstance.close();
    }
  }


  public long getQueueSize() {
    long queueSize = 0;
    synchronized (queue) {
      queueSize = queue.size();
    }
    return queueSize;
  }


  /**
   * Returns null, leaving the stored stats untouched, for MDNs, inbox notifications and
   * stats-update events. Otherwise it takes the current AS2Stats from AS2Server, passes a new
   * AS2MessageStats to addMessage keyed by message ID and records the local and partner AS2 IDs,
   * then returns that same stats object. Each step has its own catch, so a failure in one part
   * still lets the others run.
   */
  private static AS2Stats updateAS2Stats(AS2ServerEvent as2event, String topic) {
    AS2Stats retVal = null;
    
    try {
      if (as2event == null 
          || Publisher.isMDN(as2event)
          || (as2event.getType() & AS2ServerEvent.INBOX_NOTIFICATION) != 0
          || (as2event.getType() & AS2ServerEvent.AS2_STATS_UPDATE) != 0) {
        return retVal;
      }
      
      retVal = AS2Server.getAS2Stats();
      
    	try {  // *** AS2MessageStats ***
    		String as2Id = null;
        String partnerAS2Id = null;
    	  AS2MessageStats newAS2MessageStats = null;
        if (as2event.getMessage() != null) {
        	try {
            AS2Constants.DIRECTION direction = null;
            AS2Constants.MSGSTATUS status = null;
          try {
            String accountId = as2event.getMessage().getPartnership().getAttribute("ACCOUNT_ID");
            String filename = as2event.getMessage().getAttribute("FILENAME");
            String messageID = as2event.getMessage().getMessageID();
            String partnership = as2event.getMessage().getPartnership().toString();
            // Starts from a copy of the message attributes; event data values then overwrite
            // same-named keys, converted with String.valueOf so a null value becomes the text
            // null.
            Map<String,String> messageDetails = Maps.newHashMap(as2event.getMessage().getAttributes());

              for (String key : as2event.dataMap.keySet()) { //Add everything from eventDataMap
                messageDetails.put(key, String.valueOf(as2event.dataMap.get(key)));
              }

            // map the event type flags to a message status
            if ((as2event.getType() & AS2ServerEvent.AS2_MISSING_PARTNERSHIP) != 0) {
              // The first flag set wins in this order, so an event with both MISSING_PARTNERSHIP
              // and RECEIVE_SUCCESS gets MISSING_PRTNRSHP; with none of the five flags the status
              // stays null.
              status = AS2Constants.MSGSTATUS.MISSING_PRTNRSHP;

            } else if ((as2event.getType() & AS2ServerEvent.AS2_MESSAGE_RECEIVE_SUCCESS) != 0) {
              status = AS2Constants.MSGSTATUS.RCVD;
            
            } else if ((as2event.getType() & AS2ServerEvent.AS2_MESSAGE_SEND_SUCCESS) != 0) {
              status = AS2Constants.MSGSTATUS.SENT;
            
            } else if ((as2event.getType() & AS2ServerEvent.AS2_MESSAGE_RECEIVE_FAIL) != 0) {
              status = AS2Constants.MSGSTATUS.RCVD_FAILED;
            
            } else if ((as2event.getType() & AS2ServerEvent.AS2_MESSAGE_SEND_FAIL) != 0) {
              status = AS2Constants.MSGSTATUS.SEND_FAILED;
            }
              
            
            if (topic != null) {
              // Only the exact get-events topic counts as inbound; every other topic is treated as
              // outbound.
              direction = (topic.equals("topic/bridgegate/as2server/getevents"))?AS2Constants.DIRECTION.IN:AS2Constants.DIRECTION.OUT;
            }  
            
            String senderID = null;
            String receiverID = null;
            try {
              senderID = as2event.getMessage().getPartnership().getSenderID("as2_id");
              receiverID = as2event.getMessage().getPartnership().getReceiverID("as2_id");
              messageDetails.put("AS2_SENDER_ID", senderID);
              messageDetails.put("AS2_RECEIVER_ID", receiverID);
              
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            
            if (direction != null) {
              if (direction == AS2Constants.DIRECTION.IN) {
                // as2Id is this side of the exchange: the receiver for inbound messages and the
                // sender for outbound ones, with the other ID as the partner.
                as2Id = receiverID;
                partnerAS2Id = senderID;
              } else {
                as2Id = senderID;
                partnerAS2Id = receiverID;
              }
            }
            
            int contentSize = 0;
            try {
              if (direction != null) {
                if (direction == AS2Constants.DIRECTION.IN) {
                  // Inbound size comes from the Content-Length header, outbound size from BYTES in
                  // the details and then from the event data; a missing or non-numeric value or a
                  // null direction leaves 0, which still replaces BYTES in the details.
                  contentSize = Integer.parseInt(as2event.getMessage().getHeader("Content-Length"));
                } else {
                  if (messageDetails.get("BYTES") != null) {
                    contentSize = Integer.parseInt(messageDetails.get("BYTES"));
                  } else {
                    if (as2event.getData("BYTES") != null) {
                      contentSize = Integer.parseInt(String.valueOf(as2event.getData("BYTES")));
                    }
                  }
                }
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            messageDetails.put("BYTES", ""+contentSize);               
            
            messageDetails.put("AS2EVENTDETAILS", as2event.getDetails());
            
            try {
              // Headers are copied last, so a header named like an attribute or data key
              // overwrites it.
              Enumeration headerEnumeration = as2event.getMessage().getHeaders().getAllHeaders();
              while (headerEnumeration.hasMoreElements()) {
                Header header = (Header) headerEnumeration.nextElement();
                String name = header.getName();
                String value = header.getValue();
                messageDetails.put(name, ""+value);
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            
          
            newAS2MessageStats = new AS2MessageStats(accountId, as2Id, direction, filename, messageID, partnership, status, messageDetails);
            
            try {
              String detail = as2event.getDetail();
              if (detail == null || detail.isEmpty()) {
                // With no detail text, a default of the form Event <type>/<name> occurred is built
                // from typesByCode, keyed by the type number as a string, and is also written back
                // onto the original event.
                detail = "Event "+as2event.getType()+"/"+AS2ServerEvent.typesByCode.get(""+as2event.getType())+" occurred";
              }
              as2event.setDetail(detail);

              newAS2MessageStats.getMessageDetails().put("AS2EVENTDETAIL", detail);
            } catch (Exception ex) {
              ex.printStackTrace();
            }

            // The stored event keeps type, timestamp, detail, data map and only the Date header of
            // the message, not the full message.
            AS2ServerEvent minimalEvent = new AS2ServerEvent();
            try {
              minimalEvent.setType(as2event.getType());
              minimalEvent.setTimestamp(as2event.getTimestamp());
              minimalEvent.setDetail(as2event.getDetail());
              minimalEvent.getDataMap().putAll(as2event.getDataMap());
              AS2Message msg = new AS2Message();
              if (as2event.getMessage() != null) {
                msg.setHeader("Date", as2event.getMessage().getHeader("Date"));
              }
              minimalEvent.setMessage(msg);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            newAS2MessageStats.setEvent(minimalEvent); 
            
            try {
              // When the message ID already has an entry and both statuses are set, the earlier
              // status is kept, so a message recorded as SENT stays SENT even if a later event
              // maps to SEND_FAILED.
              if (retVal.getAS2MessageStats(as2event.getMessage().getMessageID()) != null) {
                AS2MessageStats existingMsgStat = retVal.getAS2MessageStats(as2event.getMessage().getMessageID());
                // keep the status already recorded for this message
                if ((existingMsgStat.getStatus() != null && !existingMsgStat.getStatus().toString().isEmpty())
                    && (newAS2MessageStats.getStatus() != null && !newAS2MessageStats.getStatus().toString().isEmpty())) {
                  newAS2MessageStats.setStatus(existingMsgStat.getStatus());
                }
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
                       

            try { 
              if (retVal.getAS2MessageStats(as2event.getMessage().getMessageID()) != null) { 
                AS2MessageStats existingMsgStat = retVal.getAS2MessageStats(as2event.getMessage().getMessageID()); 
                // keep the status already recorded for this message
                if ((existingMsgStat.getStatus() != null && !existingMsgStat.getStatus().toString().isEmpty()) && (newAS2MessageStats.getStatus() != null && !newAS2MessageStats.getStatus().toString().isEmpty())) { 
                  newAS2MessageStats.setStatus(existingMsgStat.getStatus()); 
                } 
              } 
            } catch (Exception ex) { 
              ex.printStackTrace(); 
            } 
              
          } catch (Exception ex) {
            ex.printStackTrace();
          }

          // Runs even if building the details failed part-way, as long as the stats object was
          // created; when direction is unknown as2Id stays null and the identifier pair is not
          // updated.
          if (as2event.getMessage().getMessageID() != null && newAS2MessageStats != null) retVal.addMessage(as2event.getMessage().getMessageID(), newAS2MessageStats);
        	if (as2Id != null && partnerAS2Id != null) retVal.updateA2Identifier(as2Id, partnerAS2Id);
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
    	} catch (Exception _ex) {
    		_ex.printStackTrace();
    	}
    } catch (Exception e) {
      e.printStackTrace();
    }
    return retVal;
  }
}
