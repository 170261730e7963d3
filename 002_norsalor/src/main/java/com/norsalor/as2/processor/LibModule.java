package com.norsalor.as2.processor;

import com.helger.as2lib.exception.AS2Exception;
import com.helger.as2lib.message.IMessage;
import com.helger.as2lib.processor.module.IProcessorActiveModule;
import com.helger.as2lib.processor.module.IProcessorModule;
import com.helger.as2lib.session.IAS2Session;
import com.helger.commons.collection.attr.StringMap;
import com.norsalor.as2.BridgeGateAS2Exception;
import com.norsalor.as2.Publisher;
import com.norsalor.as2.Session;
import com.norsalor.as2.WrappedException;
import com.norsalor.as2.XMLSession;
import com.norsalor.as2.message.AS2Message;
import com.norsalor.as2.message.LibMessages;
import com.norsalor.bridgegate.events.AS2ServerEvent;

import java.io.Serializable;
import java.util.Date;

import java.util.Map;

/**
 * A processor module whose work is done by an as2-lib module: set up from the same attributes
 * and added to the session's engine, where the other library parts hand it their messages. Here it
 * takes the library messages of the actions it handles and, for an active module, is started and
 * stopped with the server.
 */
public abstract class LibModule<T extends IProcessorModule> implements ProcessorModule {
	protected final T lib;
	protected XMLSession session;

	protected LibModule(T lib) {
		this.lib = lib;
	}

	@Override
	public void init(Session session, Map<String, String> parameters) throws BridgeGateAS2Exception {
		// The session must be an XMLSession; any other kind fails here with a ClassCastException.
		this.session = (XMLSession) session;
		try {
			// The library module is initialized with the same parameters before it is added to the
			// engine's message processor.
			lib.initDynamicComponent(this.session.getEngine(), new StringMap(parameters));
			this.session.getEngine().getMessageProcessor().addModule(lib);
		} catch (AS2Exception e) {
			throw new WrappedException(e);
		}
	}

	@Override
	public boolean canHandle(String action, Object msg, Map<String, Object> options) {
		// Anything that is not a library message, such as a File, is never handed to the library
		// module.
		return msg instanceof IMessage && lib.canHandle(action, (IMessage) msg, options);
	}

	@Override
	public void handle(String action, Object msg, Map<String, Object> options) throws BridgeGateAS2Exception {
		try {
			// The message is cast without a check, so callers must have had canHandle return true.
			lib.handle(action, (IMessage) msg, options);
		} catch (AS2Exception e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * Publishes an AS2 server event of the type about the message (with its MDN) on the topic;
	 * detail null gives the standard text.
	 */
	public static void publish(IAS2Session engine, int type, String topic, IMessage msg, String detail, Map<String, Serializable> data) {
		AS2Message m = LibMessages.fromLib(msg, engine);
		// With no detail, the text is built from the code. For type 5 it is "Event 5/" plus the
		// name stored under "5", then " occurred", and "null" in place of the name for an unknown
		// code.
		AS2ServerEvent e = new AS2ServerEvent(type, detail != null ? detail : "Event " + type + "/" + AS2ServerEvent.typesByCode.get("" + type) + " occurred", new Date());
		e.setMessage(m);
		e.setMdn(m.getMDN());
		// data must not be null; each entry is copied onto the event.
		data.forEach(e::setData);
		Publisher.publishEvent(e, topic);
	}

	/**
	 * start, stop and isRunning work only when the library module is an IProcessorActiveModule.
	 * DefaultProcessor calls them only on ActiveModule instances.
	 */
	public void start() throws BridgeGateAS2Exception {
		try {
			((IProcessorActiveModule) lib).start();
		} catch (AS2Exception e) {
			throw new WrappedException(e);
		}
	}

	public void stop() throws BridgeGateAS2Exception {
		try {
			((IProcessorActiveModule) lib).stop();
		} catch (AS2Exception e) {
			throw new WrappedException(e);
		}
	}

	public boolean isRunning() {
		return ((IProcessorActiveModule) lib).isRunning();
	}
}
