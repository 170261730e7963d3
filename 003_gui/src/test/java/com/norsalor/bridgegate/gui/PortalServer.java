package com.norsalor.bridgegate.gui;

import com.norsalor.bridgegate.db.TestServerInstall;
import com.norsalor.bridgegate.web4.servlet.BridgeGateWebServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.catalina.startup.Tomcat;

/**
 * The server for the Workbench's tests, in a JVM of its own (the Workbench takes the server's
 * controller over when it logs in): Tomcat with the portal servlets, behind the licence check, on
 * the test install of 002_norsalor (TestServerInstall, database from BRIDGEGATE_DB_URL). The user
 * admin has the password "secret". Runs until its input ends.
 */
final class PortalServer {

    public static void main(String[] args) throws Exception {
        TestServerInstall.start();
        try (Connection conn = TestServerInstall.connect();
                PreparedStatement stmt = conn.prepareStatement("UPDATE bg_portal_user SET PASSWORD=AES_ENCRYPT(?, 'AES_KEY_PLACEHOLDER') WHERE USERNAME='admin'")) {
            stmt.setString(1, "secret");
            stmt.executeUpdate();
        }
        Tomcat tomcat = new Tomcat();
        // Tomcat's base dir is the tomcat folder under the path TestServerInstall.start() returns.
        tomcat.setBaseDir(TestServerInstall.start().resolve("tomcat").toString());
        // Port 0 lets the system pick a free port; the real one is printed after start.
        tomcat.setPort(0);
        // Creates the default connector, without which Tomcat does not listen.
        tomcat.getConnector();
        BridgeGateWebServer.addPortal(tomcat);
        tomcat.start();
        // The line start() waits for: "PORTAL " then the base URL.
        System.out.println("PORTAL http://localhost:" + tomcat.getConnector().getLocalPort());
        // Blocks until standard input ends, when the test JVM closes the pipe or exits.
        while (System.in.read() != -1) {
        }
        System.exit(0);
    }

    /** Starts the server from 002_norsalor's folder and answers its address once it listens. */
    static String start() throws Exception {
        // Same Java and class path as the test, in a JVM of its own.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), // the test's preferences (transfer locks) too
                "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot", System.getProperty("user.home") + "/.java/.userPrefs"),
                "-cp", System.getProperty("java.class.path"), PortalServer.class.getName())
                .directory(new File("../../../../002_norsalor")).redirectErrorStream(true).start();
        // The server is destroyed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = out.readLine()) != null;)
            if (line.startsWith("PORTAL ")) {
                Thread drain = new Thread(() -> out.lines().count()); // a full pipe would stop the server's logging
                drain.setDaemon(true);
                drain.start();
                return line.substring(7);
            }
        // Output ended before the line came, so the server exited.
        throw new IllegalStateException("the server did not start");
    }
}
