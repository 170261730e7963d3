package com.norsalor.as2.processor.storage;

import com.helger.as2lib.exception.AS2Exception;
import com.helger.as2lib.message.IMessage;
import com.helger.as2lib.processor.storage.IProcessorStorageModule;
import com.norsalor.as2.Publisher;
import com.norsalor.as2.message.LibMessages;
import com.norsalor.as2.processor.LibModule;
import com.norsalor.bridgegate.events.AS2ServerEvent;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.mail.MessagingException;

/**
 * Stores the data of each received message under filename (the inbox) and its headers under
 * header; the as2-lib message storage does the writing. The message records its inbox file in the
 * attributes INBOX_FILEPATH and INBOX_FILENAME, and a received-message event about it is
 * published for the server's inbox poller.
 */
public class MessageFileModule extends LibModule<MessageFileModule.Store> {
	public MessageFileModule() {
		super(new Store());
	}

	static class Store extends com.helger.as2lib.processor.storage.MessageFileModule {
		@Override
		protected File getFile(IMessage msg, String fileParam) throws IOException, AS2Exception {
			File file = super.getFile(msg, fileParam);
			// the data file is asked for first, the header file after it
			if (!msg.attrs().containsKey("INBOX_FILENAME")) {
				// Without this check, the header file would replace the inbox location, because it
				// is asked for after the data file.
				msg.attrs().putIn("INBOX_FILENAME", file.getName());
				msg.attrs().putIn("INBOX_FILEPATH", file.getParent());
			}
			return file;
		}

		@Override
		public void handle(String action, IMessage msg, Map<String, Object> options) throws AS2Exception {
			// Storing runs first, so the event is published only after the files are written and
			// the inbox attributes are set. A store that throws publishes nothing.
			super.handle(action, msg, options);
			// Other actions pass through without an event.
			if (IProcessorStorageModule.DO_STORE.equals(action)) {
				String disposition = null;
				try {
					// A message without data is still published, with a null disposition.
					disposition = msg.getData() == null ? null : msg.getData().getHeader("Content-Disposition", null);
				} catch (MessagingException e) {
					// the event goes without the content disposition
				}
				Publisher.publishGetEvent(AS2ServerEvent.AS2_MESSAGE_RECEIVE_SUCCESS, msg.attrs().getAsString("INBOX_FILEPATH"),
						msg.attrs().getAsString("INBOX_FILENAME"), disposition, LibMessages.fromLib(msg, getSession()));
			}
		}
	}
}
