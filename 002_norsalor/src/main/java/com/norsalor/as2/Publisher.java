package com.norsalor.as2;

import com.norsalor.as2.app.AS2Server;
import com.norsalor.as2.message.Message;
import com.norsalor.as2.util.AS2StatsUpdaterThread;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.clustering.as2.AS2Stats;
import com.norsalor.bridgegate.events.AS2ServerEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class Publisher {
	public static final String GETEVENTS_TOPIC = "topic/bridgegate/as2server/getevents";
	public static final String SENDEVENTS_TOPIC = "topic/bridgegate/as2server/sendevents";

	/**
	 * Publish event when DOES NOT NEED to be associated with specific message
	 *
	 * @param type  The type of event
	 * @param topic The topic of event
	 * @param data  The data attached to the event
	 */
	public static void publishEvent(final int type, final String topic,
			Map<String, Serializable> data) {
		publishEvent(type, topic, "", data);
	}

	/**
	 * Publish event when NEED to be associated with specific message
	 *
	 * @param type  The type of event
	 * @param topic The topic of event
	 * @param data  The data attached to the event
	 * @param msg   The message associated to the event
	 */
	public static void publishEvent(final int type, final String topic, Map<String, Serializable> data, Message msg) {
		publishEvent(type, topic, "", data, msg);
	}

	/**
	 * @param type   The type of event
	 * @param topic  The topic of the event
	 * @param detail The detail of the event
	 * @param data   The data attached to the event
	 * @param msg    The message associated to the event
	 */
	public static void publishEvent(final int type, final String topic, String detail, Map<String,
			Serializable> data, Message msg) {
		if (detail == null || detail.isEmpty()) {
			// typesByCode is looked up with a String key here but with an Integer key in
			// publishGetEvent. If the map's key type does not match, the detail text reads null,
			// as in "Event 5/null occurred".
			detail = "Event " + type + "/" + AS2ServerEvent.typesByCode.get("" + type) + " occurred";
		}
		AS2ServerEvent e = new AS2ServerEvent(type, detail, new Date());
		e.setMessage(msg);

		// Data entries are copied one by one; a null data map throws NullPointerException here
		// before anything is published.
		data.entrySet().forEach(entry-> {
			e.setData(entry.getKey(), entry.getValue());
		});

		publishEvent(e, topic);
	}

	/**
	 * Publish event when DOES NOT NEED to be associated with specific message
	 *
	 * @param type   The type of event
	 * @param topic  The topic of event
	 * @param detail The detail of event
	 * @param data   The data attached to the event
	 */
	public static void publishEvent(final int type, final String topic, String detail,
			Map<String, Serializable> data) {
		if (detail == null || detail.isEmpty()) {
			detail = "Event " + type + "/" + AS2ServerEvent.typesByCode.get("" + type) + " occurred";
		}
		AS2ServerEvent e = new AS2ServerEvent(type, detail, new Date());
		data.entrySet().forEach(entry-> {
			e.setData(entry.getKey(), entry.getValue());
		});

		publishEvent(e, topic);
	}

	/**
	 * Method to publish event either remotely or locally
	 */
	public static void publishEvent(final AS2ServerEvent e, final String topic) {

		try {
			String filename = null;
			if (e != null) {
				// Topic matching ignores case. A send event is recorded even when no filename is
				// found, in which case null is passed as the filename; get events are recorded
				// only when the filename is non-empty.
				if (SENDEVENTS_TOPIC.equalsIgnoreCase(topic)) {
					if (e.getData("FILENAME") != null) {
						filename = (String) e.getData("FILENAME");
					} else if (e.getData("IN_FILENAME") != null) {
						filename = (String) e.getData("IN_FILENAME");
					}

					AS2Server.updateProcessedMap(filename, e, "insertevent");
				} else if (GETEVENTS_TOPIC.equalsIgnoreCase(topic)) {
					// INBOX_FILENAME is checked first and goes through String.valueOf, so any type
					// is accepted. IN_FILENAME is cast directly and throws ClassCastException if
					// it is not a String; the catch below absorbs that.
					if (e.getData("INBOX_FILENAME") != null) {
						filename = String.valueOf(e.getData("INBOX_FILENAME"));
					} else if (e.getData("IN_FILENAME") != null) {
						filename = (String) e.getData("IN_FILENAME");
					}

					if (filename != null && !filename.isEmpty()) {
						AS2Server.updateProcessedMap(filename, e, "insertgetevent");
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Each stage has its own try so that a failure in the processed-map update does not stop
		// the remote publish, and neither stops the stats hand-off.
		try {
			BridgeGateRemoteEventPublisher.getInstance().publishEvent(e, topic);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// Events are queued for the stats updater only when the AS2 management view is
			// enabled. A null topic is stored as UNKNOWN-TOPIC so the updater always sees a
			// non-null topic.
			if (BridgeGateController.isShowAS2Mgmt && e != null) {
				try {
					if (topic != null) {
						e.setTopic(topic);
					} else {
						e.setTopic("UNKNOWN-TOPIC");
					}
					AS2StatsUpdaterThread.getInstance().addWork(e);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void publishGetEvent(final int type, final String inFilePath, final String inFileName) {
		publishGetEvent(type, inFilePath, inFileName, "");
	}

	public static void publishGetEvent(final int type, final String inFilePath, final String inFileName,
			final String contentDisposition) {
		publishGetEvent(type, inFilePath, inFileName, contentDisposition, null);
	}

	/**
	 * Publish Get Event
	 *
	 * @param type               The type of event.
	 * @param inFilePath         The input file path.
	 * @param inFileName         The input file name.
	 * @param contentDisposition The content disposition of the event.
	 * @param msg                The message associated to the event.
	 */
	public static void publishGetEvent(final int type, final String inFilePath, final String inFileName,
			final String contentDisposition, final Message msg) {
		// The event is built outside the try, so publishing always happens even if attaching data
		// fails.
		AS2ServerEvent e = new AS2ServerEvent(type,
				"Event " + type + "/" + AS2ServerEvent.typesByCode.get(Integer.valueOf(type)) + " occurred", new Date());
		try {

			e.setMessage(msg);
			e.setData("IN_FILEPATH", inFilePath);
			e.setData("IN_FILENAME", inFileName);

			try {
				String inboxFilePath = null;
				String inboxFilename = null;
				if (msg != null && msg.getAttribute("INBOX_FILEPATH") != null
						&& !msg.getAttribute("INBOX_FILEPATH").isEmpty()) {
					inboxFilePath = msg.getAttribute("INBOX_FILEPATH");
				}
				if (msg != null && msg.getAttribute("INBOX_FILENAME") != null
						&& !msg.getAttribute("INBOX_FILENAME").isEmpty()) {
					inboxFilename = msg.getAttribute("INBOX_FILENAME");
				}

				// Inbox path and name are attached only as a pair. If either is missing or empty,
				// neither is set, and the get-event filename falls back to IN_FILENAME.
				if (inboxFilePath != null && inboxFilename != null) {
					e.setData("INBOX_FILEPATH", inboxFilePath);
					e.setData("INBOX_FILENAME", inboxFilename);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (contentDisposition != null && !contentDisposition.isEmpty()) {
				e.setData("AS2_CONTENT_DISPOSITION", contentDisposition);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		publishEvent(e, GETEVENTS_TOPIC);
	}

	public static void publishUpdateStatsEvent(AS2Stats as2Stats) {

		AS2ServerEvent updateStatsEvent = null;
		try {
			if (as2Stats != null) {
				updateStatsEvent = new AS2ServerEvent(AS2ServerEvent.AS2_STATS_UPDATE, "Update AS2Stats",
						new Date());
				as2Stats.setUniqueUID(
						as2Stats.getIpAddressKey() + UUID.randomUUID() + "." + updateStatsEvent.getTimestamp().getTime());
				updateStatsEvent.setData("AS2_STATS", as2Stats);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (updateStatsEvent != null) {
				// Stats updates go only to the remote publisher and skip the processed-map and
				// local stats steps of publishEvent.
				BridgeGateRemoteEventPublisher.getInstance().publishEvent(updateStatsEvent, GETEVENTS_TOPIC);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static AS2Stats createAS2Stats() {
	
		// If initAS2Stats throws, the caller still gets a blank AS2Stats rather than null.
		AS2Stats retVal = new AS2Stats();

		try {
			
			AS2ServerEvent startEvent = new AS2ServerEvent(AS2ServerEvent.AS2_STATS_UPDATE, "AS2Server started",
					new Date());

			retVal = initAS2Stats(startEvent);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return retVal;
	}

	/**
	 * The event argument is not read; the start and shutdown variants differ only in the event
	 * they build.
	 */
	public static AS2Stats initAS2Stats(AS2ServerEvent ev) {
		
		AS2Stats retVal = new AS2Stats();

		try {
			BridgeGateController bc = BridgeGateController.getInstance();
			retVal.setActive(true);
			retVal.setBgVersion(Version.getVersion());
			retVal.setBgBuild(Version.getBuild());
			retVal.setName(bc.getAliasName());
			retVal.setIpAddress(getIPAddress());

			retVal.setLocalhost(getLocalHostName());
			// The key combines IP address and the local host value with "~" between them.
			// getLocalHostName returns an address rather than a name, so both halves are often the
			// same IP.
			retVal.setIpAddressKey(getIPAddress()+"~"+getLocalHostName());
			retVal.setPort(bc.AS2UnsecuredPort);

			retVal.setServerStartTime(
					ZonedDateTime.now(ZoneId.systemDefault()).toInstant().toEpochMilli());

			retVal.updateServerUpTime();

			retVal.initA2Identifiers();
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return retVal;
	}

	private static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "BridgeGate1";
		}
	}
	
	private static String getIPAddress() {
		String ipAdd = "127.0.0.1";
		try {
			
			try {
				ipAdd = SystemManager.getLocalIPAddress();
				
			}
			catch (Exception e) {
				ipAdd = "127.0.0.1";
			}
			
			// Loopback is treated as "no real address": first the InetAddress lookup is tried,
			// then the finally block applies the configured AS2ServerIP.
			if ("127.0.0.1".equalsIgnoreCase(ipAdd)) {
				ipAdd = InetAddress.getLocalHost().getHostAddress();
			}
			
		} catch (UnknownHostException e) {
			ipAdd = "127.0.0.1";
		} finally {
			// fall back to the configured AS2 server address
			if ("127.0.0.1".equalsIgnoreCase(ipAdd)) {
				ipAdd = BridgeGateController.getInstance().AS2ServerIP;
			}
		}
		
		return ipAdd;
	}
	private static String getLocalHost() {
		try {
			return InetAddress.getLocalHost().toString();
		} catch (UnknownHostException e) {
			return "BridgeGate1";
		}
	}

	private static String getLocalHostName() {
		String localHost = "localhost";
		try {
			try {
				localHost = SystemManager.getLocalHostName();
			}
			catch (Exception e) {
				localHost = "localhost";
			}
			// This line overwrites the SystemManager value whenever the lookup succeeds, so the
			// result is the local host address, or "localhost" on UnknownHostException.
			localHost = InetAddress.getLocalHost().getHostAddress();
				
		} catch (UnknownHostException e) {
			localHost = "localhost";
		}
		return localHost;
	}
	
	public static AS2Stats shutdownAS2Stats() {
		AS2Stats retVal = new AS2Stats();

		try {
			AS2ServerEvent endEvent = new AS2ServerEvent(AS2ServerEvent.AS2_STATS_UPDATE, "AS2Server shutdown",
					new Date());
			retVal= initAS2Stats(endEvent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return retVal;
	}

	public static boolean isMDN(AS2ServerEvent as2event) {
		boolean retVal = false;

		try {
			// MDN-related event type flags
			if ((as2event.getType() & AS2ServerEvent.AS2_MDN_SENT) != 0
					|| (as2event.getType() & AS2ServerEvent.AS2_MDN_VERIFIED_SIGNATURE) != 0 || (as2event.getType()
					& AS2ServerEvent.AS2_MDN_RECEIVED) != 0
					|| (as2event.getType() & AS2ServerEvent.AS2_UNABLE_TO_SEND_MDN) != 0 || (as2event.getType()
					& AS2ServerEvent.AS2_MDN_IS_REQUESTED) != 0|| (as2event.getType()
					& AS2ServerEvent.AS2_NO_MDN_IS_REQUESTED) != 0)
					 {
				retVal = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return retVal;
	}
}
