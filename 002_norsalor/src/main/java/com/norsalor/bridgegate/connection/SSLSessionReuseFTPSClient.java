package com.norsalor.bridgegate.connection;

import com.norsalor.util.log.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Locale;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;

import org.apache.commons.net.ftp.FTPSClient;

/**
 * An FTPS client whose data connections resume the TLS session of the control connection, as
 * servers that require session reuse demand. The JSSE session cache is filled for the data
 * connection's host and port before it is opened; where the JVM does not allow that, the data
 * connection negotiates a new session.
 */
public class SSLSessionReuseFTPSClient extends FTPSClient {

	public SSLSessionReuseFTPSClient(String protocol, boolean isImplicit) {
		super(protocol, isImplicit);
	}

	@Override
	protected void _prepareDataSocket_(Socket socket) throws IOException {
		// Plain sockets have no TLS session to share, so they are left alone.
		if (!(_socket_ instanceof SSLSocket) || !(socket instanceof SSLSocket)) {
			return;
		}
		SSLSession session = ((SSLSocket) _socket_).getSession();
		SSLSessionContext context = session.getSessionContext();
		if (context == null) {
			return;
		}
		try {
			// sessionHostPortCache is a private field of the JDK's session context. Where it is
			// missing or reflective access is refused, the catch below ends the attempt.
			Field cacheField = context.getClass().getDeclaredField("sessionHostPortCache");
			cacheField.setAccessible(true);
			Object cache = cacheField.get(context);
			Method put = cache.getClass().getDeclaredMethod("put", Object.class, Object.class);
			put.setAccessible(true);
			// The session is stored under both the host name and the IP address, lower-cased, so
			// either key finds it when the data socket starts its handshake.
			String host = socket.getInetAddress().getHostName();
			String key = String.format("%s:%s", host, socket.getPort()).toLowerCase(Locale.ROOT);
			put.invoke(cache, key, session);
			key = String.format("%s:%s", socket.getInetAddress().getHostAddress(), socket.getPort()).toLowerCase(Locale.ROOT);
			put.invoke(cache, key, session);
		} catch (ReflectiveOperationException | RuntimeException e) {
			// A failure here only costs session reuse; the data connection still opens.
			Log.debug(getClass(), "TLS session reuse is not available: " + e.getMessage());
		}
	}
}
