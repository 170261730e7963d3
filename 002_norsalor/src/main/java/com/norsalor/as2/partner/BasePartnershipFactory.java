package com.norsalor.as2.partner;

import com.norsalor.as2.BridgeGateAS2Exception;
import com.norsalor.as2.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the partnership sources of the AS2 server: keeps the server session, the factory's
 * parameters and the loaded partnerships, found by name.
 */
public abstract class BasePartnershipFactory {
	private Session session;
	/**
	 * Starts empty rather than null, so getParameters never returns null, even before init.
	 */
	private Map<String, String> parameters = new HashMap<String, String>();
	private List<Partnership> partnerships = new ArrayList<Partnership>();

	public void init(Session session, Map<String, String> parameters) throws BridgeGateAS2Exception {
		this.session = session;
		// A null map becomes an empty one, so callers can call get on the parameters without a
		// null check.
		this.parameters = parameters == null ? new HashMap<String, String>() : parameters;
	}

	public Session getSession() {
		return session;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public List<Partnership> getPartnerships() {
		return partnerships;
	}

	public synchronized void setPartnerships(List<Partnership> partnerships) {
		// A null list becomes an empty one, so a lookup finds nothing and reports "not found"
		// rather than failing on null.
		this.partnerships = partnerships == null ? new ArrayList<Partnership>() : partnerships;
	}

	/** The partnership of that name; an unknown name is an error. */
	public Partnership getPartnership(String name) throws BridgeGateAS2Exception {
		for (Partnership p : getPartnerships()) {
			// A null name matches nothing and ends in the exception. Partnerships without a name
			// are skipped. With duplicate names the first in the list wins.
			if (name != null && name.equals(p.getName())) {
				return p;
			}
		}
		throw new BridgeGateAS2Exception("Partnership not found: " + name);
	}
}
