package com.norsalor.as2.partner;

import com.helger.as2lib.exception.AS2Exception;
import com.helger.as2lib.partner.AS2PartnershipNotFoundException;
import com.helger.as2lib.partner.AbstractPartnershipFactory;
import com.helger.as2lib.partner.PartnershipMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The partnerships of the AS2 server's partnership factory as the as2-lib engine reads them, read
 * afresh at each lookup. The sender signs with its signing alias and the receiver's encryption
 * alias encrypts (and signs the MDN); compress=true asks for zlib compression. An MDN, which
 * travels from the receiver back to the sender, is matched to the partnership of its message.
 */
public class LibPartnershipFactory extends AbstractPartnershipFactory {
	private final BasePartnershipFactory factory;

	public LibPartnershipFactory(BasePartnershipFactory factory) {
		this.factory = factory;
	}

	@Override
	public synchronized com.helger.as2lib.partner.Partnership getPartnership(com.helger.as2lib.partner.Partnership partnership) throws AS2Exception {
		// The map is rebuilt from the server's partnerships on every lookup, so a list replaced
		// through setPartnerships is seen at once. The method is synchronized so two lookups
		// cannot replace the map under each other.
		PartnershipMap map = new PartnershipMap();
		for (Partnership p : factory.getPartnerships()) {
			map.addPartnership(toLib(p));
		}
		setPartnerships(map);
		try {
			return super.getPartnership(partnership);
		} catch (AS2PartnershipNotFoundException e) {
			// an MDN comes back on the partnership of its message, the other way round
			com.helger.as2lib.partner.Partnership back = new com.helger.as2lib.partner.Partnership(partnership.getName());
			// Retry with sender and receiver ids swapped. For example, an MDN going from B back to
			// A finds the partnership A to B.
			back.addSenderIDs(partnership.getAllReceiverIDs());
			back.addReceiverIDs(partnership.getAllSenderIDs());
			// If the swapped lookup also fails, its not-found exception reaches the caller.
			com.helger.as2lib.partner.Partnership found = super.getPartnership(back);
			// The match is swapped back, so the caller gets the sender and receiver as it asked,
			// with the found partnership's name and attributes.
			com.helger.as2lib.partner.Partnership reversed = new com.helger.as2lib.partner.Partnership(found.getName());
			reversed.addSenderIDs(found.getAllReceiverIDs());
			reversed.addReceiverIDs(found.getAllSenderIDs());
			reversed.addAllAttributes(found.getAllAttributes());
			return reversed;
		}
	}

	/** The server's own partnership of that name, or null. */
	public Partnership getServerPartnership(String name) {
		for (Partnership p : factory.getPartnerships()) {
			// Unlike BasePartnershipFactory.getPartnership, an unknown or null name gives null
			// here, not an exception.
			if (p.getName() != null && p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	public static com.helger.as2lib.partner.Partnership toLib(Partnership p) {
		com.helger.as2lib.partner.Partnership lib = new com.helger.as2lib.partner.Partnership(p.getName());
		// Only entries with both key and value non-null are copied.
		lib.addSenderIDs(withoutNulls(p.getSenderIDs()));
		lib.addReceiverIDs(withoutNulls(p.getReceiverIDs()));
		// The signing alias is taken from the sender ids and the encryption alias from the
		// receiver ids, each only when present.
		if (p.getSenderID("x509_alias_signing") != null) {
			lib.setSenderX509Alias(p.getSenderID("x509_alias_signing"));
		}
		if (p.getReceiverID("x509_alias_encryption") != null) {
			lib.setReceiverX509Alias(p.getReceiverID("x509_alias_encryption"));
		}
		for (Map.Entry<String, String> a : withoutNulls(p.getAttributes()).entrySet()) {
			// Only the sign and encrypt values are lowercased, with Locale.ROOT so the default
			// locale cannot change letters: "SHA256" becomes "sha256". Other attributes pass
			// unchanged.
			boolean algorithm = "sign".equals(a.getKey()) || "encrypt".equals(a.getKey());
			lib.setAttribute(a.getKey(), algorithm ? a.getValue().toLowerCase(Locale.ROOT) : a.getValue());
		}
		// Set after the attributes, so compress=true ("TRUE" too) overrides any compression
		// attribute. Any other value leaves the copied attributes as they are.
		if ("true".equalsIgnoreCase(p.getAttribute("compress"))) {
			lib.setAttribute("compression", "zlib");
		}
		return lib;
	}

	/**
	 * Returns a new map and leaves the partnership's own map untouched. The map passed in must not
	 * be null.
	 */
	private static Map<String, String> withoutNulls(Map<String, String> map) {
		Map<String, String> copy = new HashMap<String, String>();
		map.forEach((k, v) -> {
			if (k != null && v != null) {
				copy.put(k, v);
			}
		});
		return copy;
	}
}
