/*
 * Tests socket adapters and the BridgeGate socket services against peers opened by the test on the
 * loopback address. The client tests open a ServerSocket or DatagramSocket, run a workflow that
 * sends to it or reads from it, and compare the bytes. The service tests save a service and load
 * it into the controller. They then mark the server active, start the TCP or UDP manager or a
 * UDPSocketListener, and undo all of this in finally. A port for a service is found by binding
 * port 0 and closing the socket before the service binds it.
 */
package com.norsalor.bridgegate.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.services.socket.ServerSocketManager;
import com.norsalor.bridgegate.services.socket.UDPServerSocketManager;
import com.norsalor.bridgegate.services.socket.UDPSocketListener;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Socket adapters sending a workflow's data to a local peer. */
class SocketAdaptersJobTest {

	@TempDir
	File root;


	@Test
	void socketSendsTheDataToTheTcpPeer() throws Exception {
		// Backlog 1 on loopback. accept runs on another thread, so the workflow's connect and
		// write can complete while the test waits.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
				try (Socket s = peer.accept()) {
					// Reads exactly 9 bytes, the UTF-8 length of "hello tcp", blocking until they
					// all arrive or the stream ends.
					return new String(s.getInputStream().readNBytes(9), StandardCharsets.UTF_8);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			AdapterWorkflows.run(root, "socket", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "hello tcp"), ImmutableMap.of("ADAPTER_TYPE", "SOCKET",
					"CONNECTIONSTRING", "127.0.0.1", "PORT", "" + peer.getLocalPort())));
			// A bounded wait, so a peer that never gets the data fails the test instead of hanging
			// it.
			assertEquals("hello tcp", received.get(10, TimeUnit.SECONDS));
		}
	}

	@Test
	void aKeptAliveSocketOfOneWorkflowIsNotUsedByAnotherWorkflow() throws Exception {
		// A backlog of 2 holds both workflows' connections until they are accepted after both
		// runs, and the 10 s accept timeout keeps a missing connection from blocking.
		try (ServerSocket peer = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			peer.setSoTimeout(10000);
			Map<String, String> keepAlive = ImmutableMap.of("ADAPTER_TYPE", "SOCKET", "CONNECTIONSTRING", "127.0.0.1",
					"PORT", "" + peer.getLocalPort(), "KEEP_ALIVE", "TRUE");
			AdapterWorkflows.run(root, "sendera", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "from a"), keepAlive));
			AdapterWorkflows.run(root, "senderb", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "msg.txt", "from b"), keepAlive));
			// each workflow connects on its own, so the peer has a second connection that carries b's data
			try (Socket a = peer.accept(); Socket b = peer.accept()) {
				// The 6 bytes of "from b" arrive on the second accepted connection, not on the one
				// a's workflow opened.
				assertEquals("from b", new String(b.getInputStream().readNBytes(6), StandardCharsets.UTF_8));
			}
		}
	}

	@Test
	void socketReadsTheBytesTheTcpPeerSendsInTheItemsEncoding() throws Exception {
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture.runAsync(() -> {
				try (Socket s = peer.accept()) {
					// é and è are one byte each in ISO-8859-1, so the peer sends 10 bytes that a
					// UTF-8 reading would not turn back into the same text.
					s.getOutputStream().write("caf\u00e9 cr\u00e8me".getBytes(StandardCharsets.ISO_8859_1));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// The read and the FILE write both use ISO-8859-1, so the file should hold the same 10
			// bytes; decoding them with that charset checks the round trip.
			AdapterWorkflows.run(root, "socketget", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "SOCKET", "CONNECTIONSTRING", "127.0.0.1",
					"PORT", "" + peer.getLocalPort(), "SYNC_GET_DATA_TIMEOUT", "10", "ENCODING", "ISO-8859-1")),
					AdapterWorkflows.sendDataString("4", "2", "", ImmutableMap.of("ADAPTER_TYPE", "FILE", "FILE_LOCATION", root.getPath(), "FILENAME", "got.txt",
							"ENCODING", "ISO-8859-1")));
			assertEquals("caf\u00e9 cr\u00e8me", new String(Files.readAllBytes(new File(root, "got.txt").toPath()), StandardCharsets.ISO_8859_1));
		}
	}

	@Test
	void bridgeGateUdpServiceRunsTheWorkflowOnADatagramAndSendsItOn() throws Exception {
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// Each receive waits at most 500 ms, so the 20 tries below take about 10 s in all.
			peer.setSoTimeout(500);
			int port;
			// Binding port 0 and closing the socket again yields a port that was free a moment
			// ago, for the service to listen on.
			try (DatagramSocket free = new DatagramSocket(0)) {
				port = free.getLocalPort();
			}
			// a GET_DATA with no IP_ADDRESS listens on the port of this machine
			AdapterWorkflows.saveService(root, "udp", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "BridgeGateUDP", "PORT", "" + port)),
					AdapterWorkflows.sendDataString("5", "2", "", ImmutableMap.of("ADAPTER_TYPE", "BridgeGateUDP", "IP_ADDRESS", "127.0.0.1",
							"PORT", "" + peer.getLocalPort())));
			AdapterWorkflows.load(root);
			BridgeGateController.setServerActive(true);
			try {
				UDPServerSocketManager.getInstance();
				// A DatagramPacket's length starts at its buffer size, 100, and receive sets it to
				// the size of the datagram, so the loop stops once the 9-byte answer arrives.
				DatagramPacket answer = new DatagramPacket(new byte[100], 100);
				byte[] hello = "hello udp".getBytes(StandardCharsets.UTF_8);
				// the listener starts on the manager's own thread: send until the workflow answers
				for (int i = 0; i < 20 && answer.getLength() == 100; i++) {
					peer.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), port));
					try {
						peer.receive(answer);
					} catch (SocketTimeoutException e) {
						// not listening yet
					}
				}
				assertEquals("hello udp", new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
			} finally {
				BridgeGateController.setServerActive(false);
				UDPServerSocketManager.shutdown();
			}
		}
	}

	@Test
	void bridgeGateUdpServiceKeepsTheZeroBytesThatEndADatagram() throws Exception {
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		AdapterWorkflows.saveService(root, "udpzero", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "BridgeGateUDP", "PORT", "" + port)),
				AdapterWorkflows.forward(root));
		// Four bytes are sent, two of them trailing zeros; getting all four back shows the service
		// neither cut the datagram at its first zero byte nor trimmed its end.
		assertEquals("ab\0\0", forwardedByUdpListener(port, "ab\0\0", "udpzero"));
	}

	@Test
	void bridgeGateUdpServiceRunsTheWorkflowWhenAnEarlierServiceOnThePortFails() throws Exception {
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		// the first service reads the datagram in an encoding this machine does not have
		AdapterWorkflows.saveService(root, "udpbad", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "BridgeGateUDP", "PORT", "" + port,
				"ENCODING", "no-such-charset")), AdapterWorkflows.forward(root));
		AdapterWorkflows.saveService(root, "udpgood", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "BridgeGateUDP", "PORT", "" + port)),
				AdapterWorkflows.forward(root));
		// udpbad runs first and fails on its unknown charset; "hello udp" still reaching the
		// forward file shows that udpgood ran after it.
		assertEquals("hello udp", forwardedByUdpListener(port, "hello udp", "udpbad", "udpgood"));
	}

	/**
	 * Sends the text as one datagram to the listener the UDP manager would start on the port for the saved services, in
	 * the given order, and returns what the forward item wrote, waiting up to 10 s for it.
	 */
	private String forwardedByUdpListener(int port, String text, String... services) throws Exception {
		AdapterWorkflows.load(root);
		BridgeGateController.setServerActive(true);
		// The listener is built here rather than through UDPServerSocketManager, so the test
		// decides which services run and in what order.
		UDPSocketListener listener = new UDPSocketListener("", port, 256, new ConcurrentHashMap<>(), true, 0, true);
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			for (String service : services) {
				// Each service is looked up under account "acct" and group "grp" and added in the
				// order the caller gave.
				listener.addWorkflowToExecute(BridgeGateController.getInstance().getWorkflowByName("acct", "grp", service).getService());
			}
			byte[] data = text.getBytes(StandardCharsets.UTF_8);
			peer.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
			// Polls every 100 ms for up to 100 rounds, about 10 s, until the forward item has
			// written something.
			for (int i = 0; i < 100 && AdapterWorkflows.forwarded(root) == null; i++) {
				Thread.sleep(100);
			}
			return AdapterWorkflows.forwarded(root);
		} finally {
			// Cancelling the listener and clearing the active flag happen even when the wait or a
			// lookup fails.
			listener.cancel();
			BridgeGateController.setServerActive(false);
		}
	}

	@Test
	void bridgeGateSocketServiceRunsTheWorkflowOnTheDataAPeerSendsAndAnswersIt() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// EOD_TERMINATOR LF ends a message at a newline. The last item sends data back through
		// BridgeGateSocket with SYNC_GET_DATA_ID "2", and the test expects it to answer on the
		// connection item 2 read from.
		AdapterWorkflows.saveService(root, "listener", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "BridgeGateSocket",
				"PORT", "" + port, "EOD_TERMINATOR", "LF")), AdapterWorkflows.forward(root),
				AdapterWorkflows.sendDataString("5", "2", " SYNC_GET_DATA_ID=\"2\"", ImmutableMap.of("ADAPTER_TYPE", "BridgeGateSocket")));
		AdapterWorkflows.load(root);
		BridgeGateController.setServerActive(true);
		try {
			// Makes the manager take up the services just loaded, so that the port is listening
			// before the peer connects.
			ServerSocketManager.getInstance().forceRefreshMap();
			try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), port)) {
				peer.getOutputStream().write("hello service\n".getBytes(StandardCharsets.UTF_8));
				peer.getOutputStream().flush();
				// the workflow answers on the same connection with what it read
				peer.setSoTimeout(10000);
				// 14 bytes is "hello service\n": five letters, a space, seven letters and the
				// newline, so the terminator is kept in the answer.
				assertEquals("hello service\n", new String(peer.getInputStream().readNBytes(14), StandardCharsets.UTF_8));
			}
			// The forward item wrote the same text, newline included.
			assertEquals("hello service\n", AdapterWorkflows.forwarded(root));
		} finally {
			BridgeGateController.setServerActive(false);
			ServerSocketManager.shutdown();
		}
	}

}
