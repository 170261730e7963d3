package com.norsalor.as2.processor.storage;

import com.helger.as2lib.exception.AS2Exception;
import com.helger.as2lib.message.IMessage;
import com.norsalor.as2.processor.LibModule;

import java.io.File;
import java.io.IOException;

/**
 * Stores each MDN received for a sent message under filename (the as2-lib MDN storage does the
 * writing) and records where it went in the message attributes MDN_FILENAME and MDN_FILELOCATION,
 * which the MDN event carries.
 */
public class MDNFileModule extends LibModule<MDNFileModule.Store> {
	public MDNFileModule() {
		super(new Store());
	}

	static class Store extends com.helger.as2lib.processor.storage.MDNFileModule {
		@Override
		protected File getFile(IMessage msg, String fileParam) throws IOException, AS2Exception {
			// The name and parent folder are taken from the path as2-lib resolved, so the MDN
			// attributes name the file that MDN storage writes. A later call for the same message
			// overwrites them.
			File file = super.getFile(msg, fileParam);
			msg.attrs().putIn("MDN_FILENAME", file.getName());
			msg.attrs().putIn("MDN_FILELOCATION", file.getParent());
			return file;
		}
	}
}
