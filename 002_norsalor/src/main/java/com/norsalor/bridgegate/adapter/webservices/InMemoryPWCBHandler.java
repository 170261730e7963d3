/*
 * Answers WS-Security password callbacks from a static table that addUser fills and that every
 * handler instance shares.
 */
package com.norsalor.bridgegate.adapter.webservices;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

/**
 * Password callback of Rampart: answers the passwords registered for users and key aliases.
 */
public class InMemoryPWCBHandler implements CallbackHandler {
	/**
	 * ConcurrentHashMap keeps lookups and updates from different threads consistent, and it
	 * rejects null keys and values.
	 */
	private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<String, String>();

	public static void addUser(String user, String password) {
		// A null user or password is skipped because the map would reject it; registering the same
		// user again replaces the password.
		if (user != null && password != null) {
			PASSWORDS.put(user, password);
		}
	}

	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			if (!(callback instanceof WSPasswordCallback)) {
				// Any other callback type aborts the whole batch, even if earlier callbacks were
				// already answered.
				throw new UnsupportedCallbackException(callback, "Unrecognized callback");
			}
			WSPasswordCallback pc = (WSPasswordCallback) callback;
			String password = PASSWORDS.get(pc.getIdentifier());
			// An unknown identifier leaves the callback's password unset.
			if (password != null) {
				pc.setPassword(password);
			}
		}
	}
}
