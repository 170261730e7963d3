package com.norsalor.bridgegate.gui.screen.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norsalor.bridgegate.SessionBase;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferQueueTest {
    private HttpServer server;
    private final List<String> received = new ArrayList<>();
    private byte[] reply;

    @BeforeEach
    void startServer() throws Exception {
        SessionBase.setLastLoginUserName("tester");
        SessionBase.setLastLoginPassword("secret");
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/portal/gui", exchange -> {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            received.clear();
            received.add(in.readUTF()); // auth header
            received.add(in.readUTF()); // request code
            received.add(in.readUTF()); // file name
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "localhost:" + server.getAddress().getPort() + "/portal/gui";
    }

    private static byte[] utf(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String line : lines)
            out.writeUTF(line);
        return bytes.toByteArray();
    }

    @Test
    void deleteSendsItsCodeAndReportsAnythingButSuccess() throws Exception {
        TransferQueue queue = new TransferQueue(url());
        reply = utf("_X1");
        assertNull(queue.process(new TransferItem("acct/grp/inbound_templates/in.xml", TransferItem.DELETE), null));
        assertEquals("_TQ_DELETE", received.get(1));
        assertEquals("acct/grp/inbound_templates/in.xml", received.get(2));
        assertEquals(true, received.get(0).contains("un=tester"));

        reply = utf("locked by someone");
        assertEquals("locked by someone", queue.process(new TransferItem("acct/grp/x.xml", TransferItem.DELETE), null));
    }

    @Test
    void importWritesTheFileUnderTheLocalRoot(@TempDir Path root) throws Exception {
        byte[] data = "<template/>".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(data.length);
        out.write(data);
        reply = bytes.toByteArray();

        TransferQueue queue = new TransferQueue(url());
        assertNull(queue.process(new TransferItem("acct/grp/outbound_templates/out.xml", TransferItem.IMPORT), root.toString()));
        assertEquals("_TQ_IMPORT", received.get(1));
        File written = root.resolve("acct/grp/outbound_templates/out.xml").toFile();
        assertEquals("<template/>", Files.readString(written.toPath()));
    }

    @Test
    void failedImportReturnsTheServersReason(@TempDir Path root) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(-1);
        out.writeUTF("no such file");
        reply = bytes.toByteArray();

        TransferQueue queue = new TransferQueue(url());
        assertEquals("no such file", queue.process(new TransferItem("acct/missing.xml", TransferItem.IMPORT), root.toString()));
        assertEquals(false, root.resolve("acct/missing.xml").toFile().exists());
    }
}
