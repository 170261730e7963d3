/*
 * A polled File becomes an AS2Message, while a given Message is used as it is. Either is converted
 * by LibMessages.toLib and passed to the engine's message processor as DO_SEND, where the nested
 * Sender, the as2-lib sender subclass, sends it. createMessage looks up the partnership named in
 * the options through the session's partnership factory and reads the file fully into one MIME
 * body part. Sender.handle publishes a failure and rethrows, or on success publishes one event for
 * each step the partnership names, then the success and the MDN events. Every event carries the
 * FILENAME and BYTES data.
 */
package com.norsalor.as2.processor.sender;

import com.helger.as2lib.exception.AS2Exception;
import com.helger.as2lib.message.IMessage;
import com.helger.as2lib.processor.sender.IProcessorSenderModule;
import com.norsalor.as2.BridgeGateAS2Exception;
import com.norsalor.as2.Publisher;
import com.norsalor.as2.WrappedException;
import com.norsalor.as2.message.AS2Message;
import com.norsalor.as2.message.LibMessages;
import com.norsalor.as2.message.Message;
import com.norsalor.as2.partner.Partnership;
import com.norsalor.as2.processor.LibModule;
import com.norsalor.bridgegate.events.AS2ServerEvent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Sends AS2 messages: a message, or a file from a polled outbox with the name of its partnership
 * in the option "partnership" and its content type in "mimetype". The as2-lib sender signs,
 * encrypts and compresses as the partnership says, posts the message to its as2_url and reads
 * and verifies a synchronous MDN. Each step is published on the send-events topic with the
 * outbox file name (FILENAME), so the adapter that wrote the file learns the outcome.
 */
public class AS2SenderModule extends LibModule<AS2SenderModule.Sender> {
	public AS2SenderModule() {
		// This Sender is the module LibModule.init adds to the engine's message processor, which
		// the DO_SEND in handle goes through.
		super(new Sender());
	}

	@Override
	public boolean canHandle(String action, Object msg, Map<String, Object> options) {
		// DirectoryPollingModule sends each outbox file to this action as a File.
		return ACTION_SEND.equals(action) && (msg instanceof File || msg instanceof Message);
	}

	@Override
	public void handle(String action, Object msg, Map<String, Object> options) throws BridgeGateAS2Exception {
		Message m = msg instanceof File ? createMessage((File) msg, options) : (Message) msg;
		try {
			// The options go on unchanged to the as2-lib sender.
			session.getEngine().getMessageProcessor().handle(IProcessorSenderModule.DO_SEND, LibMessages.toLib(m), options);
		} catch (AS2Exception e) {
			throw new WrappedException(e);
		}
	}

	/** The message for an outbox file, its data read at once (the file is removed after sending). */
	protected AS2Message createMessage(File file, Map<String, Object> options) throws BridgeGateAS2Exception {
		Map<String, Serializable> data = new HashMap<String, Serializable>();
		data.put("FILENAME", file.getName());
		Partnership partnership;
		try {
			// BridgeGateSendDataPollingModule sets this name: "T1.AS2_FILE_FOR_PDC.A-C" gives
			// "A-C-OUT". A null or unknown name throws.
			partnership = session.getPartnershipFactory().getPartnership((String) options.get("partnership"));
		} catch (BridgeGateAS2Exception e) {
			Publisher.publishEvent(AS2ServerEvent.AS2_MISSING_PARTNERSHIP, Publisher.SENDEVENTS_TOPIC, e.getMessage(), data);
			// Both events go out before the rethrow; DirectoryPollingModule then moves the file to
			// errordir when that attribute is set.
			Publisher.publishEvent(AS2ServerEvent.AS2_MESSAGE_SEND_FAIL, Publisher.SENDEVENTS_TOPIC, e.getMessage(), data);
			throw e;
		}
		AS2Message m = new AS2Message();
		m.setPartnership(partnership);
		String mimeType = options.get("mimetype") != null ? (String) options.get("mimetype") : "application/octet-stream";
		// as2_file_name replaces only the name in Content-Disposition; the filename attribute
		// below keeps the outbox name.
		String name = partnership.getAttribute("as2_file_name") != null ? partnership.getAttribute("as2_file_name") : file.getName();
		try {
			MimeBodyPart body = new MimeBodyPart();
			body.setDataHandler(new DataHandler(new ByteArrayDataSource(Files.readAllBytes(file.toPath()), mimeType)));
			body.setHeader("Content-Type", mimeType);
			body.setHeader("Content-Disposition", "Attachment; filename=\"" + name + "\"");
			m.setData(body);
		} catch (IOException | MessagingException e) {
			throw new WrappedException(e);
		}
		m.setContentType(mimeType);
		m.setSubject(partnership.getAttribute("subject"));
		// Sender.handle reads attributes of these names for its FILENAME and BYTES data.
		m.setAttribute("filename", file.getName());
		m.setAttribute("BYTES", String.valueOf(file.length()));
		m.setMessageID(m.generateMessageID());
		return m;
	}

	/** The as2-lib sender; publishes what became of each message it sends. */
	static class Sender extends com.helger.as2lib.processor.sender.AS2SenderModule {
		@Override
		public void handle(String action, IMessage msg, Map<String, Object> options) throws AS2Exception {
			// One map serves every event; publish copies its entries at each call, so the MDN
			// fields added later appear only in the MDN events.
			Map<String, Serializable> data = new HashMap<String, Serializable>();
			data.put("FILENAME", msg.attrs().getAsString("filename", ""));
			data.put("BYTES", msg.attrs().getAsString("BYTES", "0"));
			try {
				super.handle(action, msg, options);
			} catch (AS2Exception e) {
				// The error text is put on the message before the failure event is built from it,
				// and the exception is then rethrown.
				msg.attrs().putIn("Exception", String.valueOf(e.getMessage()));
				publish(getSession(), AS2ServerEvent.AS2_MESSAGE_SEND_FAIL, Publisher.SENDEVENTS_TOPIC, msg, "AS2 message could not be sent: " + e.getMessage(), data);
				throw e;
			}
			// These events follow the partnership's attributes; toLib sets compression to zlib
			// when compress is true.
			if (msg.partnership().getAttribute("compression") != null) {
				publish(getSession(), AS2ServerEvent.COMPRESSED_DATA, Publisher.SENDEVENTS_TOPIC, msg, null, data);
			}
			if (msg.partnership().getAttribute("sign") != null) {
				publish(getSession(), AS2ServerEvent.SIGNED_DATA, Publisher.SENDEVENTS_TOPIC, msg, null, data);
			}
			if (msg.partnership().getAttribute("encrypt") != null) {
				publish(getSession(), AS2ServerEvent.ENCRYPTED_DATA, Publisher.SENDEVENTS_TOPIC, msg, null, data);
			}
			publish(getSession(), AS2ServerEvent.AS2_MESSAGE_SEND_SUCCESS, Publisher.SENDEVENTS_TOPIC, msg, null, data);
			if (msg.getMDN() == null) {
				// When no MDN came back, AS2_NO_MDN_IS_REQUESTED is published only if none was
				// asked for; an MDN that was asked for but absent publishes nothing more.
				if (!msg.isRequestingMDN()) {
					publish(getSession(), AS2ServerEvent.AS2_NO_MDN_IS_REQUESTED, Publisher.SENDEVENTS_TOPIC, msg, null, data);
				}
				return;
			}
			data.put("MDN_FILENAME", msg.attrs().getAsString("MDN_FILENAME", ""));
			data.put("MDN_FILELOCATION", msg.attrs().getAsString("MDN_FILELOCATION", ""));
			publish(getSession(), AS2ServerEvent.AS2_MDN_RECEIVED, Publisher.SENDEVENTS_TOPIC, msg, null, data);
			String mdnType = msg.getMDN().getHeader("Content-Type");
			// Case is ignored, so "Multipart/Signed; protocol=..." also counts.
			if (mdnType != null && mdnType.toLowerCase().contains("multipart/signed")) {
				publish(getSession(), AS2ServerEvent.AS2_MDN_VERIFIED_SIGNATURE, Publisher.SENDEVENTS_TOPIC, msg, null, data);
			}
		}
	}
}
