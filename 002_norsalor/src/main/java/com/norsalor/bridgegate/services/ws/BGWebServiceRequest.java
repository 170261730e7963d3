package com.norsalor.bridgegate.services.ws;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;

/**
 * A SOAP request received by BridgeGate's web service and held for the workflow it starts: the
 * envelope, the request body and information about the call (user, SOAP action, temp file ...).
 * The receiver waits until the workflow took the request (notifyRequestConsumed).
 */
public class BGWebServiceRequest {
	private final SOAPEnvelope envelope;
	/**
	 * Insertion order is kept, so getRequestInfoKeys lists keys as added; a repeated key keeps its
	 * first position with the newer value.
	 */
	private final Map<String, String> requestInfo = new LinkedHashMap<String, String>();
	/**
	 * Count of one: the first notifyRequestConsumed releases every waiter, later calls change
	 * nothing.
	 */
	private final CountDownLatch consumed = new CountDownLatch(1);

	public BGWebServiceRequest(SOAPEnvelope envelope) {
		this.envelope = envelope;
	}

	public SOAPEnvelope getEnvelope() {
		return envelope;
	}

	/** The first element in the SOAP body, or null when the body is empty. */
	public OMElement getRequestBody() {
		return envelope == null || envelope.getBody() == null ? null : envelope.getBody().getFirstElement();
	}

	public void addRequestInfo(String key, String value) {
		requestInfo.put(key, value);
	}

	public String getRequestInfo(String key) {
		return requestInfo.get(key);
	}

	public Set<String> getRequestInfoKeys() {
		// A live view of the map, not a copy.
		return requestInfo.keySet();
	}

	/** Tells the receiver the workflow has taken the request. */
	public void notifyRequestConsumed() {
		consumed.countDown();
	}

	/** Waits until the request was taken; false when the time ran out. */
	public boolean awaitConsumed(long timeout, TimeUnit unit) throws InterruptedException {
		// Returns true at once if the request was already consumed.
		return consumed.await(timeout, unit);
	}
}
