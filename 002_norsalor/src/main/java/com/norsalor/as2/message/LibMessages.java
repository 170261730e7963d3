package com.norsalor.as2.message;

import com.helger.as2lib.exception.AS2Exception;
import com.helger.as2lib.message.IMessage;
import com.helger.as2lib.message.IMessageMDN;
import com.helger.as2lib.session.IAS2Session;
import com.norsalor.as2.partner.LibPartnershipFactory;
import com.norsalor.as2.partner.Partnership;

/**
 * Carries an AS2 message between the server's message classes, which its events hold, and the
 * as2-lib messages the engine signs, encrypts, sends and receives.
 */
public final class LibMessages {
	private LibMessages() {
	}

	public static com.helger.as2lib.message.AS2Message toLib(Message m) {
		com.helger.as2lib.message.AS2Message lib = new com.helger.as2lib.message.AS2Message();
		lib.setPartnership(LibPartnershipFactory.toLib(m.getPartnership()));
		lib.attrs().putAllIn(m.getAttributes());
		lib.setContentType(m.getContentType());
		lib.setSubject(m.getSubject());
		lib.setData(m.getData());
		lib.setMessageID(m.getMessageID());
		return lib;
	}

	/** The message (and its MDN) as the events carry it, with the server's own partnership where it has one. */
	public static AS2Message fromLib(IMessage lib, IAS2Session engine) {
		Partnership partnership = null;
		try {
			if (engine.getPartnershipFactory() instanceof LibPartnershipFactory) {
				// Found by name in the server factory behind the engine's view, so events carry
				// the server's own partnership.
				partnership = ((LibPartnershipFactory) engine.getPartnershipFactory()).getServerPartnership(lib.partnership().getName());
			}
		} catch (AS2Exception e) {
			// no partnership factory: the partnership is built from the library one below
		}
		AS2Message m = new AS2Message();
		m.setMessageID(lib.getMessageID());
		// Each header value is added separately, so a repeated header stays repeated.
		lib.headers().forEachSingleHeader((name, value) -> m.getHeaders().addHeader(name, value), false);
		lib.attrs().forEach((k, v) -> m.setAttribute(k, v));
		m.setContentType(lib.getContentType());
		m.setSubject(lib.getSubject());
		// The MIME data is shared with the library message, not copied.
		m.setData(lib.getData());
		// Used when the engine has no server factory or the lookup gave null. Only the name and
		// the sender and receiver IDs are carried over.
		if (partnership == null) {
			partnership = new Partnership();
			partnership.setName(lib.partnership().getName());
			partnership.getSenderIDs().putAll(lib.partnership().getAllSenderIDs());
			partnership.getReceiverIDs().putAll(lib.partnership().getAllReceiverIDs());
		}
		m.setPartnership(partnership);
		IMessageMDN libMdn = lib.getMDN();
		if (libMdn != null) {
			// The constructor attaches the MDN to m, so no setMDN call is needed.
			AS2MessageMDN mdn = new AS2MessageMDN(m);
			mdn.setMessageID(libMdn.getMessageID());
			libMdn.attrs().forEach((k, v) -> mdn.setAttribute(k, v));
			mdn.setData(libMdn.getData());
		}
		return m;
	}
}
