/*
 * Opens a server socket and starts a listener thread that hands each accepted connection to a
 * cached pool of daemon workers. Each worker peeks at the request line through a marked, buffered
 * stream. A server path gets a plain-text 200 answer built from AS2Server state. Any other request
 * is rewound and passed, with its socket wrapped, to the as2-lib receiver handler, which publishes
 * MDN and failure events. start needs init first, for the port, transport_type and session; stop
 * closes the socket, which ends the accept loop, and interrupts the workers.
 */
package com.norsalor.as2.processor.receiver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.helger.as2lib.cert.AbstractCertificateFactory;
import com.helger.as2lib.disposition.DispositionType;
import com.helger.as2lib.message.AS2Message;
import com.helger.as2lib.processor.receiver.net.AS2ReceiverHandler;
import com.helger.as2lib.util.http.IAS2HttpResponseHandler;
import com.helger.commons.state.ESuccess;
import com.norsalor.as2.BridgeGateAS2Exception;
import com.norsalor.as2.Publisher;
import com.norsalor.as2.Session;
import com.norsalor.as2.WrappedException;
import com.norsalor.as2.app.AS2Server;
import com.norsalor.as2.logging.Level;
import com.norsalor.as2.logging.LogManager;
import com.norsalor.as2.processor.ActiveModule;
import com.norsalor.as2.processor.LibModule;
import com.norsalor.bridgegate.events.AS2ServerEvent;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on port (plain HTTP, or TLS with the server's keystore when transport_type is https)
 * for AS2 messages, which the as2-lib receiver decrypts, verifies, stores through the storage
 * modules and answers with the MDN the sender asks for. The same port answers the BridgeGate
 * server's requests about the AS2 server: ping, status, check (whether a file was sent or its MDN
 * came, and the events about it), pdc (a dynamic partnership), clearstats, refreshbgc and
 * addToAS2Stats.
 */
public class AS2ReceiverModule extends LibModule<com.helger.as2lib.processor.receiver.AS2ReceiverModule> implements ActiveModule {
	/**
	 * The module element's attributes as init got them; start reads port and transport_type from
	 * them.
	 */
	private Map<String, String> parameters;
	/**
	 * Non-null exactly while listening; isRunning and stop go by this field.
	 */
	private ServerSocket server;
	/**
	 * Serve the accepted connections; a new pool is made at each start.
	 */
	private ExecutorService workers;

	public AS2ReceiverModule() {
		super(new com.helger.as2lib.processor.receiver.AS2ReceiverModule());
	}

	@Override
	public void init(Session session, Map<String, String> parameters) throws BridgeGateAS2Exception {
		// super.init sets up the as2-lib receiver from the same parameters and adds it to the
		// engine's message processor.
		super.init(session, parameters);
		this.parameters = parameters;
	}

	@Override
	public synchronized void start() throws BridgeGateAS2Exception {
		// A second start while listening keeps the existing socket.
		if (isRunning()) {
			return;
		}
		// A missing or non-numeric port fails here, as NullPointerException or
		// NumberFormatException, before any socket is opened.
		int port = Integer.parseInt(parameters.get("port").trim());
		try {
			if ("https".equalsIgnoreCase(parameters.get("transport_type"))) {
				AbstractCertificateFactory certs = (AbstractCertificateFactory) session.getEngine().getCertificateFactory();
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// The TLS server key comes from the same key store and password as the AS2
				// certificates.
				kmf.init(certs.getKeyStore(), certs.getPassword());
				SSLContext tls = SSLContext.getInstance("TLS");
				// No trust managers and the default random source are given, so only the server's
				// side is set up from the key store.
				tls.init(kmf.getKeyManagers(), null, null);
				server = tls.getServerSocketFactory().createServerSocket(port);
			} else {
				server = new ServerSocket(port);
			}
		} catch (Exception e) {
			throw new WrappedException(e);
		}
		// The pool is made only after the socket opened; a failed bind leaves server null, so
		// isRunning stays false.
		workers = Executors.newCachedThreadPool(r -> daemon(r, "AS2ReceiverModule " + port));
		// The listener captures this local rather than the field, so it keeps its own socket after
		// stop sets server to null.
		ServerSocket listening = server;
		daemon(() -> accept(listening), "AS2ReceiverModule " + port + " listener").start();
	}

	@Override
	public synchronized void stop() throws BridgeGateAS2Exception {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				throw new WrappedException(e);
			} finally {
				server = null;
				workers.shutdownNow();
			}
		}
	}

	@Override
	public synchronized boolean isRunning() {
		return server != null;
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private void accept(ServerSocket listening) {
		while (!listening.isClosed()) {
			try {
				Socket socket = listening.accept();
				workers.execute(() -> serve(socket));
			} catch (Exception e) {
				// After stop closes the socket, accept throws; that expected exception is not
				// logged.
				if (!listening.isClosed()) {
					LogManager.getLogManager().log(Level.ERROR, "AS2 receiver accept failed: " + e.getMessage());
				}
			}
		}
	}

	/** A request to a server path is answered here; anything else is an AS2 message. */
	private void serve(Socket socket) {
		// try-with-resources closes the connection after the answer is written or the as2-lib
		// handler returns.
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			// Up to 8192 bytes may be read before reset rewinds the stream; a longer request line
			// makes reset throw, and the request is logged as failed.
			in.mark(8192);
			String[] requestLine = readLine(in).split(" ");
			in.reset();
			// Leading slashes are stripped and the path lowercased: "GET //Status HTTP/1.1" gives
			// "status".
			String path = requestLine.length > 1 ? requestLine[1].replaceAll("^/+", "").toLowerCase(Locale.ROOT) : "";
			String answer = null;
			// The whole path must match, so "status/x" or "ping?x" goes to the AS2 handler.
			if (path.matches("ping|status|check|pdc|clearstats|refreshbgc|addtoas2stats")) {
				// readBody starts again at the request line, which it passes over like a header
				// line that is not Content-Length.
				answer = answer(path, readBody(in));
			}
			// answer never returns null, so the else branch is taken only for paths that are not
			// server paths.
			if (answer != null) {
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				OutputStream out = s.getOutputStream();
				// Content-Length counts the UTF-8 bytes of the answer, not its characters.
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				out.write(body);
				out.flush();
			} else {
				// The handler gets the rewound stream through StreamSocket, so it reads the
				// request from its first byte.
				new Handler(lib).handle(lib, new StreamSocket(s, in));
			}
		} catch (Exception e) {
			LogManager.getLogManager().log(Level.ERROR, "AS2 receiver request failed: " + e);
		}
	}

	private String answer(String path, String request) throws Exception {
		switch (path) {
		case "check":
			// The body is a JSON string of ~-separated fields, of which the first is not used:
			// "a~f.edi~MDN_RCVD" gives check("f.edi", "MDN_RCVD").
			String[] parts = new ObjectMapper().readValue(request, String.class).split("~");
			return check(parts[1], parts[2]);
		case "pdc":
			// With any other partnership factory the event is dropped, and the answer is still 200
			// OK.
			if (session.getPartnershipFactory() instanceof BridgeGateRemoteEventConsumer) {
				((BridgeGateRemoteEventConsumer) session.getPartnershipFactory()).consumeEvent(new ObjectMapper().readValue(request, AS2ServerEvent.class));
			}
			return "200 OK";
		case "status":
			return "200 OK " + AS2Server.getInboxCountByAccount() + "<br>" + AS2Server.getOutboxCountByAccount();
		case "clearstats":
			AS2Server.clearStats();
			return "200 OK";
		case "refreshbgc":
			AS2Server.refreshBridgeGateController();
			return "200 OK";
		case "addtoas2stats":
			// Each ~-separated entry is added as its own error: "a~b" adds two.
			for (String error : new ObjectMapper().readValue(request, String.class).split("~")) {
				AS2Server.addError(error);
			}
			return "200 OK";
		// Only ping reaches here, answered with no further work.
		default:
			return "200 OK";
		}
	}

	/** Whether the file was sent / its MDN came, or the event about its message or MDN. */
	private static String check(String fileName, String what) throws IOException {
		switch (what) {
		case "REMOVE":
			AS2Server.updateProcessedMap(fileName, null, "remove");
			return "200 OK";
		case "MESSAGE_SENT":
			return AS2Server.checkProcessedMap(fileName, "AS2_MESSAGE_SEND_SUCCESS") ? "200 OK" : "NOT SENT";
		case "MDN_RCVD":
			return AS2Server.checkProcessedMap(fileName, "AS2_MDN_RECEIVED") ? "200 OK" : "NO MDN";
		default:
			// MSG_RCVD looks for the message-id entry, any other value for the original-message-id
			// entry: "MESSAGEID~abc" looks up the event "abc". The first entry whose event is
			// known gives the answer.
			String key = "MSG_RCVD".equals(what) ? "MESSAGEID~" : "ORIGINAL_MESSAGE_ID~";
			for (String entry : AS2Server.getProcessedEventList(fileName).toArray(new String[0])) {
				AS2ServerEvent e = entry.startsWith(key) ? AS2Server.getEvent(entry.substring(key.length())) : null;
				if (e != null) {
					return eventAnswer(e);
				}
			}
			// No entry with a known event gives an empty answer.
			return "";
		}
	}

	/**
	 * The answer is "~~~" and then disposition, as2_url, HTTPS alias, source IP and the Base64 of
	 * the Java-serialized event, joined by "~".
	 */
	private static String eventAnswer(AS2ServerEvent e) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(e);
		}
		// Without an MDN, the disposition comes from the event data; an absent value becomes the
		// text "null".
		String disposition = e.getMdn() != null ? e.getMdn().getAttribute("DISPOSITION") : String.valueOf(e.getData("AS2_CONTENT_DISPOSITION"));
		// An event without a message leaves url, alias and ip empty.
		String url = e.getMessage() != null ? e.getMessage().getPartnership().getAttribute("as2_url") : "";
		String alias = e.getMessage() != null ? e.getMessage().getPartnership().getSenderID("x509_alias_https") : "";
		String ip = e.getMessage() != null ? e.getMessage().getAttribute("source_ip") : "";
		return "~~~" + disposition + "~" + url + "~" + alias + "~" + ip + "~" + Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * Reads bytes up to LF, drops CR and maps each byte to one char; at end of stream it returns
	 * what it has, possibly "".
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** The body of a server request: one written UTF string, or "" for any other body. */
	private static String readBody(InputStream in) throws IOException {
		int length = 0;
		// Headers end at the empty line; end of stream also returns "" and ends the loop.
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
				// "content-length:" is 15 characters, so "Content-Length: 42" gives 42.
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		// With no Content-Length, length stays 0 and the body is "".
		byte[] body = new byte[length];
		// readFully throws EOFException if the peer sends fewer bytes than announced.
		new DataInputStream(in).readFully(body);
		// The first two bytes must give the rest's length, big-endian: for 12 bytes starting 0 and
		// 10, 0*256+10 = 10 = 12-2, so readUTF decodes the remaining 10 bytes.
		return length > 2 && (body[0] & 0xff) * 256 + (body[1] & 0xff) == length - 2 ? new DataInputStream(new ByteArrayInputStream(body)).readUTF() : "";
	}

	/** The as2-lib receiver handler; publishes the MDN it sends or the failure it reports. */
	static class Handler extends AS2ReceiverHandler {
		Handler(com.helger.as2lib.processor.receiver.AS2ReceiverModule module) {
			super(module);
		}

		@Override
		protected void sendMDN(String clientInfo, IAS2HttpResponseHandler response, AS2Message msg, DispositionType disposition, String text,
				ESuccess success) {
			// The MDN is sent first; the events below come after it, and both can be published for
			// one message.
			super.sendMDN(clientInfo, response, msg, disposition, text, success);
			Map<String, Serializable> data = new HashMap<String, Serializable>();
			// The inbox file name falls back to the message id, or "" when the message has no id.
			data.put("IN_FILENAME", msg.attrs().getAsString("INBOX_FILENAME", msg.getMessageID() == null ? "" : msg.getMessageID()));
			if (success.isFailure()) {
				publish(getReceiverModule().getSession(), AS2ServerEvent.AS2_MESSAGE_RECEIVE_FAIL, Publisher.GETEVENTS_TOPIC, msg, text, data);
			}
			if (msg.getMDN() != null) {
				publish(getReceiverModule().getSession(), AS2ServerEvent.AS2_MDN_SENT, Publisher.GETEVENTS_TOPIC, msg, null, data);
			}
		}
	}

	/** The accepted socket, read through the stream that has looked at the request line. */
	private static class StreamSocket extends Socket {
		/**
		 * The no-argument Socket constructor leaves this wrapper unconnected; the methods
		 * overridden here answer from the accepted socket.
		 */
		private final Socket socket;
		private final InputStream in;

		StreamSocket(Socket socket, InputStream in) {
			this.socket = socket;
			this.in = in;
		}

		@Override
		public InputStream getInputStream() {
			return in;
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			return socket.getOutputStream();
		}

		@Override
		public InetAddress getInetAddress() {
			return socket.getInetAddress();
		}

		@Override
		public int getPort() {
			return socket.getPort();
		}

		@Override
		public InetAddress getLocalAddress() {
			return socket.getLocalAddress();
		}

		@Override
		public int getLocalPort() {
			return socket.getLocalPort();
		}

		@Override
		public synchronized void close() throws IOException {
			// Closing the wrapper closes the accepted socket that serve's try also closes.
			socket.close();
		}
	}
}
