package com.norsalor.bridgegate.connection;

/**
 * A connection an adapter opens to a remote system (e.g. an FTP server).
 */
public interface IConnection {

	void connect() throws Exception;

	void disconnect() throws Exception;

	boolean isOpen();
}
