package com.norsalor.bridgegate.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.services.socket.UDPServerSocketManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The UDP service as runFull starts it: a datagram sent to its port runs its workflow. */
class UdpServiceJobTest {

	@Test
	void aDatagramSentToTheServicePortIsTranslatedByTheServiceWorkflow() throws Exception {
		Path out = ServiceInstall.start("ADAPTER_TYPE=\"BridgeGateUDP\" PORT=\"54152\" ENCODING=\"UTF-8\"");
		UDPServerSocketManager.getInstance();

		byte[] data = "Ann,Oslo\nBob,Rome\n".getBytes(StandardCharsets.UTF_8);
		Path result = out.resolve("people.txt");
		try (DatagramSocket socket = new DatagramSocket()) {
			// the listener starts on the manager's first poll: the datagram is sent until it is read
			for (int i = 0; i < 60 && !Files.exists(result); i++) {
				socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 54152));
				Thread.sleep(1000);
			}
		}
		assertEquals("Oslo|Ann\nRome|Bob\n", ServiceInstall.awaitFile(result));
	}
}
