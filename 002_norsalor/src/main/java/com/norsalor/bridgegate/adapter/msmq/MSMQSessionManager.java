package com.norsalor.bridgegate.adapter.msmq;

import com.norsalor.bridgegate.BridgeGateException;

import java.util.function.Function;

import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIComServer;
import org.jinterop.dcom.core.JIProgId;
import org.jinterop.dcom.core.JISession;
import org.jinterop.dcom.impls.JIObjectFactory;
import org.jinterop.dcom.impls.automation.IJIDispatch;

/**
 * Creates the MSMQ COM automation objects on the queue's host over DCOM, each in its own session
 * with the configured login.
 */
public class MSMQSessionManager {
	private final String host;
	private final String domain;
	private final String user;
	private final String password;
	private final boolean sessionSecurity;

	public MSMQSessionManager(String host, String domain, String user, String password, boolean sessionSecurity) {
		this.host = host;
		// Null login parts become empty strings, so the session and toString never see null.
		this.domain = domain == null ? "" : domain;
		this.user = user == null ? "" : user;
		this.password = password == null ? "" : password;
		this.sessionSecurity = sessionSecurity;
	}

	/**
	 * Makes the COM objects by ProgId in place of the hosts' DCOM when set: a stand-in of the MSMQ
	 * service on a machine that has none (see README).
	 */
	public static volatile Function<String, IJIDispatch> objects;

	/** A dispatch on a new instance of the COM class (e.g. "MSMQ.MSMQQueueInfo"). */
	public IJIDispatch createDispatch(String progId) throws BridgeGateException {
		// When objects is set, no DCOM session is opened, and host and login go unused.
		if (objects != null) {
			return objects.apply(progId);
		}
		try {
			// Every call opens a new session, so no two objects share one.
			JISession session = JISession.createSession(domain, user, password);
			session.useSessionSecurity(sessionSecurity);
			JIComServer server = new JIComServer(JIProgId.valueOf(progId), host, session);
			IJIComObject unknown = server.createInstance();
			// The instance is asked for its IDispatch interface so that callers can use automation
			// calls by name.
			return (IJIDispatch) JIObjectFactory.narrowObject(unknown.queryInterface(IJIDispatch.IID));
		} catch (JIException | java.net.UnknownHostException e) {
			throw new BridgeGateException("Could not create " + progId + " on " + host + ": " + e.getMessage(), e);
		}
	}

	/** The automation (IDispatch) interface of a returned COM object; null stays null. */
	static IJIDispatch dispatchOf(IJIComObject obj) throws BridgeGateException {
		if (obj == null) {
			return null;
		}
		try {
			return (IJIDispatch) JIObjectFactory.narrowObject(obj.queryInterface(IJIDispatch.IID));
		} catch (JIException e) {
			throw new BridgeGateException("Not an automation object: " + e.getMessage(), e);
		}
	}

	@Override
	public String toString() {
		// The password is left out of this text.
		return "MSMQSessionManager[" + domain + "\\" + user + "@" + host + "]";
	}
}
