// Stand-in for the IBM MQ queue manager, on 002_norsalor's test classpath only (stubs/002_norsalor-mq is a
// test source folder; the production client stays com.ibm.mq.allclient). It takes the place of the
// client's MQQueueManager, which always connects to a queue manager that no registry serves. It connects
// to nothing: the queues of each queue manager name are kept in memory, shared by all connections to that
// name in this JVM, with only the calls the MQ Series adapters make. A client connection is accepted only
// for a host of this machine; no channel, user or cipher is checked. Puts and gets under syncpoint take
// effect on commit and are undone on backout or disconnect.
package com.ibm.mq;

import com.ibm.mq.constants.MQConstants;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MQQueueManager {
	private static final Map<String, Map<String, LinkedList<MQMessage>>> MANAGERS = new HashMap<String, Map<String, LinkedList<MQMessage>>>();

	private final String name;
	private final Map<String, LinkedList<MQMessage>> queues;
	private final List<Object[]> uncommittedPuts = new ArrayList<Object[]>();
	private final List<Object[]> uncommittedGets = new ArrayList<Object[]>();

	/** A local (bindings) connection to the named queue manager. */
	public MQQueueManager(String name) throws MQException {
		this(name, new Hashtable<Object, Object>());
	}

	/** A client connection; the "hostname" property must name this machine. */
	public MQQueueManager(String name, Hashtable props) throws MQException {
		String host = (String) props.get("hostname");
		if (host != null && !host.isEmpty() && !isThisMachine(host)) {
			throw new MQException(MQConstants.MQCC_FAILED, MQConstants.MQRC_HOST_NOT_AVAILABLE, this);
		}
		this.name = name;
		synchronized (MANAGERS) {
			// Any name connects here; IBM MQ fails for a queue manager that does not exist.
			queues = MANAGERS.computeIfAbsent(name, n -> new HashMap<String, LinkedList<MQMessage>>());
		}
	}

	private static boolean isThisMachine(String host) {
		try {
			InetAddress address = InetAddress.getByName(host);
			return address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public String getName() throws MQException {
		return name;
	}

	/**
	 * Any queue name opens here, empty on first use. IBM MQ fails with MQRC_UNKNOWN_OBJECT_NAME
	 * for an undefined queue.
	 */
	public synchronized MQQueue accessQueue(String queueName, int openOptions) throws MQException {
		return new MQQueue(this, queueName, openOptions, null, null, null);
	}

	/** The messages of the queue, made on first use. */
	LinkedList<MQMessage> queue(String queueName) {
		synchronized (queues) {
			return queues.computeIfAbsent(queueName, n -> new LinkedList<MQMessage>());
		}
	}

	/** Adds the message to the end of the queue now, or on commit when put under syncpoint. */
	synchronized void deliver(LinkedList<MQMessage> queue, MQMessage message, boolean syncpoint) {
		if (syncpoint) {
			uncommittedPuts.add(new Object[] { queue, message });
			return;
		}
		synchronized (queue) {
			queue.addLast(message);
			queue.notifyAll();
		}
	}

	/** Keeps a message taken under syncpoint, to be given back on backout. */
	synchronized void taken(LinkedList<MQMessage> queue, MQMessage message) {
		uncommittedGets.add(new Object[] { queue, message });
	}

	@SuppressWarnings("unchecked")
	public synchronized void commit() throws MQException {
		for (Object[] put : uncommittedPuts) {
			deliver((LinkedList<MQMessage>) put[0], (MQMessage) put[1], false);
		}
		uncommittedPuts.clear();
		uncommittedGets.clear();
	}

	@SuppressWarnings("unchecked")
	public synchronized void backout() throws MQException {
		uncommittedPuts.clear();
		for (int i = uncommittedGets.size() - 1; i >= 0; i--) {
			LinkedList<MQMessage> queue = (LinkedList<MQMessage>) uncommittedGets.get(i)[0];
			MQMessage message = (MQMessage) uncommittedGets.get(i)[1];
			message.backoutCount++;
			synchronized (queue) {
				queue.addFirst(message);
				queue.notifyAll();
			}
		}
		uncommittedGets.clear();
	}

	public void disconnect() throws MQException {
		backout();
	}
}
