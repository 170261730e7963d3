// Stand-in for a queue opened on the IBM MQ queue manager, on 002_norsalor's test classpath only (see
// MQQueueManager in this folder). It gets, browses and puts messages on the in-memory queue of its queue
// manager, copying the message data, the MQMD fields and the message properties; a put gives the message
// a new message ID when it has none and the time of the put. Message selection strings are not evaluated:
// opening a queue with one fails with MQRC_SELECTOR_NOT_SUPPORTED.
package com.ibm.mq;

import com.ibm.mq.constants.MQConstants;
import com.ibm.mq.jmqi.MQOD;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

public class MQQueue {
	private static final AtomicLong MESSAGE_IDS = new AtomicLong();

	private final MQQueueManager qm;
	private final String name;
	private final LinkedList<MQMessage> messages;

	/**
	 * Open options are ignored, so get and put always work. IBM MQ fails them with
	 * MQRC_NOT_OPEN_FOR_INPUT or MQRC_NOT_OPEN_FOR_OUTPUT.
	 */
	public MQQueue(MQQueueManager qm, String queueName, int openOptions, String queueManagerName, String dynamicQueueName,
			String alternateUserId) throws MQException {
		this.qm = qm;
		this.name = queueName;
		String selection = createMQOD().getSelectionString().getVsString();
		if (selection != null && !selection.isEmpty()) {
			throw new MQException(MQConstants.MQCC_FAILED, MQConstants.MQRC_SELECTOR_NOT_SUPPORTED, this);
		}
		this.messages = qm.queue(queueName);
	}

	/** The object descriptor the queue is opened with. */
	protected MQOD createMQOD() throws MQException {
		MQOD od = MQSESSION.getJmqiEnv().newMQOD();
		od.setObjectName(name);
		return od;
	}

	public int getCurrentDepth() throws MQException {
		synchronized (messages) {
			return messages.size();
		}
	}

	/**
	 * Takes the first message (or with MQGMO_BROWSE_FIRST looks at it) into the given one. With
	 * MQGMO_WAIT it waits up to waitInterval milliseconds for one (-1: without limit).
	 */
	public void get(MQMessage message, MQGetMessageOptions gmo) throws MQException {
		boolean browse = (gmo.options & MQConstants.MQGMO_BROWSE_FIRST) != 0;
		MQMessage found;
		synchronized (messages) {
			long end = System.currentTimeMillis() + gmo.waitInterval;
			try {
				while (messages.isEmpty() && (gmo.options & MQConstants.MQGMO_WAIT) != 0
						&& (gmo.waitInterval == MQConstants.MQWI_UNLIMITED || System.currentTimeMillis() < end)) {
					messages.wait(gmo.waitInterval == MQConstants.MQWI_UNLIMITED ? 0 : Math.max(1, end - System.currentTimeMillis()));
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (messages.isEmpty()) {
				throw new MQException(MQConstants.MQCC_FAILED, MQConstants.MQRC_NO_MSG_AVAILABLE, this);
			}
			// Message and correlation IDs are not matched here. IBM MQ by default gets only a
			// message with the IDs set in the given one.
			found = browse ? messages.getFirst() : messages.removeFirst();
		}
		if (!browse && (gmo.options & MQConstants.MQGMO_SYNCPOINT) != 0) {
			qm.taken(messages, found);
		}
		copy(found, message);
	}

	public void put(MQMessage message, MQPutMessageOptions pmo) throws MQException {
		if (Arrays.equals(message.messageId, MQConstants.MQMI_NONE)) {
			message.messageId = ByteBuffer.allocate(MQConstants.MQ_MSG_ID_LENGTH).putLong(MESSAGE_IDS.incrementAndGet()).array();
		}
		message.putDateTime = new GregorianCalendar();
		MQMessage stored = new MQMessage();
		copy(message, stored);
		qm.deliver(messages, stored, (pmo.options & MQConstants.MQPMO_SYNCPOINT) != 0);
	}

	public void close() throws MQException {
	}

	/** Copies the MQMD fields, the properties and the data of one message into another, read from its start. */
	private static void copy(MQMessage from, MQMessage to) throws MQException {
		try {
			to.clearMessage();
			for (Field field : MQMD.class.getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.set(to, field.get(from));
				}
			}
			to.setVersion(from.getVersion());
			Enumeration<String> names = from.getPropertyNames("%");
			while (names.hasMoreElements()) {
				String property = names.nextElement();
				to.setObjectProperty(property, from.getObjectProperty(property));
			}
			from.seek(0);
			byte[] data = new byte[from.getMessageLength()];
			from.readFully(data);
			to.write(data);
			to.seek(0);
		} catch (Exception e) {
			throw new MQException(MQConstants.MQCC_FAILED, MQConstants.MQRC_UNEXPECTED_ERROR, from, e);
		}
	}
}
