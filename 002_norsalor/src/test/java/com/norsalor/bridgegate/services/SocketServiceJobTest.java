package com.norsalor.bridgegate.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.services.socket.ServerSocketManager;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The socket service as runFull starts it: a message sent to its port runs its workflow. */
class SocketServiceJobTest {

	@Test
	void aMessageSentToTheServicePortIsTranslatedByTheServiceWorkflow() throws Exception {
		Path out = ServiceInstall.start("ADAPTER_TYPE=\"BridgeGateSocket\" PORT=\"54151\" ENCODING=\"UTF-8\"");
		ServerSocketManager.getInstance();

		try (Socket socket = ServiceInstall.connect(54151); OutputStream os = socket.getOutputStream()) {
			os.write("Ann,Oslo\nBob,Rome\n".getBytes(StandardCharsets.UTF_8));
			socket.shutdownOutput();
			assertEquals("Oslo|Ann\nRome|Bob\n", ServiceInstall.awaitFile(out.resolve("people.txt")));
		}
	}
}
