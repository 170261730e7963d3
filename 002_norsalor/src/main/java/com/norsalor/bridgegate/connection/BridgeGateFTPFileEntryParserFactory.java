package com.norsalor.bridgegate.connection;

import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.commons.net.ftp.parser.DefaultFTPFileEntryParserFactory;
import org.apache.commons.net.ftp.parser.ParserInitializationException;
import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;

/**
 * Chooses the listing parser from the server's system type like the default factory, but falls
 * back to the UNIX listing format for servers that report a system type it does not know.
 */
public class BridgeGateFTPFileEntryParserFactory extends DefaultFTPFileEntryParserFactory {

	/**
	 * The default factory throws ParserInitializationException for a system type it does not know;
	 * the UNIX parser is returned instead, so listing still works.
	 */
	@Override
	public FTPFileEntryParser createFileEntryParser(String key) {
		try {
			return super.createFileEntryParser(key);
		} catch (ParserInitializationException e) {
			return new UnixFTPEntryParser();
		}
	}

	/**
	 * Same fallback as above, but the UNIX parser is built with the given config's settings.
	 */
	@Override
	public FTPFileEntryParser createFileEntryParser(FTPClientConfig config) {
		try {
			return super.createFileEntryParser(config);
		} catch (ParserInitializationException e) {
			return new UnixFTPEntryParser(config);
		}
	}
}
