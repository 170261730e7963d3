package com.norsalor.bridgegate.services.jms;

import com.norsalor.bridgegate.SystemManager;
import com.norsalor.util.log.Log;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/**
 * Listener of a queue on a BG proxy: it has no workflows of its own, so each text message is
 * passed on to the BridgeGate servers through the cluster queue of the same name.
 */
public class JMSProxyListenerThread implements MessageListener {
	private final String queueName;

	public JMSProxyListenerThread(String queueName) {
		this.queueName = queueName;
		Log.debug(getClass(), "Starting proxy listener for destination: " + queueName);
	}

	@Override
	public void onMessage(Message message) {
		try {
			// Only text can be passed on; other message types are dropped with a debug note.
			if (!(message instanceof TextMessage)) {
				Log.debug(getClass(), "Message is not a TextMessage, cannot use.");
				return;
			}
			String text = ((TextMessage) message).getText();
			// false means the cluster queue did not take the text; the message is logged and not
			// retried.
			if (!SystemManager.getCluster().getQueue(queueName, String.class).offer(text)) {
				Log.error(getClass(), "Could not pass on JMS message from " + queueName, null);
			}
		} catch (Exception e) {
			Log.error(getClass(), "Could not pass on JMS message from " + queueName, e);
		}
	}
}
