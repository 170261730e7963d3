/*
 * Tests the FTP, FTPS, SFTP, SSH and Azure adapters against servers that each test starts itself
 * on 127.0.0.1. Port 0 lets each server take a free port, which is then read back into the
 * connection string. The file tests go through assertRoundTrip: one workflow sends a local file to
 * /box, gets it back by mask and forwards it, and the test checks both the file on the server's
 * disk and the forwarded text. The trust store and user.home properties affect the whole JVM, so
 * they are changed only around a run and restored in finally blocks.
 */
package com.norsalor.bridgegate.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.azure.DataLakeServer;

/**
 * FTP, FTPS, SFTP and SSH adapters against Apache FtpServer and Apache SSHD on loopback: a
 * workflow sends a local file to the server and reads it back from there.
 */
class RemoteFileAdaptersJobTest {

	@TempDir
	File root;

	/**
	 * Creates server/box under the temp root and returns server, which becomes the login's home
	 * folder. box must exist beforehand because both the send step and the get step use /box as
	 * their location.
	 */
	private File serverHome() {
		File box = new File(root, "server/box");
		box.mkdirs();
		return box.getParentFile();
	}


	/**
	 * Sends src/a.txt as box/sent.txt through the adapter, reads box/*.txt back and forwards it;
	 * the text is seen on the server and in what was read.
	 */
	private void assertRoundTrip(String name, File home, ImmutableMap<String, String> connection, String text) throws Exception {
		File src = AdapterWorkflows.source(root, "a.txt", text);
		ImmutableMap<String, String> out = ImmutableMap.<String, String>builder().putAll(connection)
				.put("FILE_LOCATION", "/box").put("FILENAME", "sent.txt").build();
		// DELETE FALSE makes the get step leave the file on the server, so the test can still read
		// it from disk after the run.
		ImmutableMap<String, String> in = ImmutableMap.<String, String>builder().putAll(connection)
				.put("FILE_LOCATION", "/box").put("FILENAMEMASK", "*.txt").put("DELETE", "FALSE").build();
		AdapterWorkflows.run(root, name, AdapterWorkflows.sendFiles(src, out), AdapterWorkflows.getData(in), AdapterWorkflows.forward(root));
		// Reads the uploaded file straight from the server's folder on disk, not through the
		// adapter.
		assertEquals(text, new String(Files.readAllBytes(new File(home, "box/sent.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(text, AdapterWorkflows.forwarded(root));
	}

	/** Runs the round trip against Apache FtpServer, over TLS when ssl is given. */
	private void assertFtpRoundTrip(String name, SslConfigurationFactory ssl, String text) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 makes the listener take a free port; the actual port is read from the listener
		// named default once the server has started.
		listener.setPort(0);
		if (ssl != null) {
			listener.setSslConfiguration(ssl.createSslConfiguration());
		}
		factory.addListener("default", listener.createListener());
		File home = serverHome();
		BaseUser user = new BaseUser();
		user.setName("bg");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		// WritePermission gives the login write access, which the send step needs to store
		// sent.txt.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		DefaultFtpServer server = (DefaultFtpServer) factory.createServer();
		server.start();
		try {
			// SSL is set to TRUE only when an SSL configuration was passed in, so the same helper
			// covers both plain FTP and FTPS.
			assertRoundTrip(name, home, ImmutableMap.of("ADAPTER_TYPE", "FTP", "CONNECTIONSTRING", "127.0.0.1:" + server.getListener("default").getPort(),
					"USERNAME", "bg", "PASSWORD", "secret", "SSL", ssl == null ? "FALSE" : "TRUE"), text);
		} finally {
			// Stopping the server in finally releases its port and threads even when an assertion
			// fails.
			server.stop();
		}
	}

	@Test
	void ftpSendsTheFileToTheServerAndGetsItBack() throws Exception {
		assertFtpRoundTrip("ftp", null, "via ftp");
	}

	@Test
	void ftpGetsTheFileBackIntoATempFolderWhosePathHasCapitals() throws Exception {
		// Replacing root with its Data subfolder puts the source file, the server home and the
		// download folder under a path containing a capital letter. JUnit injects a fresh @TempDir
		// for each test, so the change does not carry over.
		root = new File(root, "Data");
		assertFtpRoundTrip("ftpcaps", null, "via ftp, capitals");
	}

	@Test
	void ftpsSendsTheFileOverTlsAndGetsItBack() throws Exception {
		File keystore = new File(root, "ftps.jks");
		// Generates a new RSA key pair with a self-signed certificate for CN localhost and an IP
		// SAN of 127.0.0.1. The IP SAN is there because the client connects by that address and
		// checks it against the certificate. The test stops unless keytool exits with 0.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftps",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-keystore", keystore.getPath(),
				"-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(keystore);
		ssl.setKeystorePassword("changeit");
		// The client checks the server's certificate against the trust store and its address
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		String trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
		// The same keystore doubles as the client's trust store, so the self-signed certificate is
		// accepted. The earlier values were saved just above so they can be put back.
		System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		try {
			assertFtpRoundTrip("ftps", ssl, "via ftps");
		} finally {
			restore("javax.net.ssl.trustStore", trustStore);
			restore("javax.net.ssl.trustStorePassword", trustStorePassword);
		}
	}

	/**
	 * When there was no earlier value the property is cleared, because System.setProperty rejects
	 * a null value.
	 */
	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	private SshServer sshServer(File home) throws Exception {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		// The host key is kept in hostkey.ser under the temp root. The key written into
		// known_hosts is read back from this provider, so it is the key the server presents.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(root, "hostkey.ser").toPath()));
		// Only the one fixed user name and password pair is accepted. The virtual file system
		// roots each session at the server home, so /box maps to server/box.
		sshd.setPasswordAuthenticator((user, password, session) -> "bg".equals(user) && "secret".equals(password));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// ProcessShellCommandFactory runs each exec request as a local process; the SSH test
		// relies on this to run its echo command.
		sshd.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
		sshd.start();
		return sshd;
	}

	@Test
	void sftpSendsTheFileToTheServerAndGetsItBack() throws Exception {
		File home = serverHome();
		SshServer sshd = sshServer(home);
		// the adapter checks the server's host key against known_hosts in the user's home
		File userHome = new File(root, "userhome");
		new File(userHome, ".ssh").mkdirs();
		// Writes a known_hosts entry in the [host]:port form used for non-default ports, holding
		// the server's public key, so the adapter's host key check passes.
		Files.write(new File(userHome, ".ssh/known_hosts").toPath(), ("[127.0.0.1]:" + sshd.getPort() + " "
				+ PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n").getBytes(StandardCharsets.UTF_8));
		// setProperty returns the previous user.home, which the finally block puts back.
		String oldUserHome = System.setProperty("user.home", userHome.getPath());
		try {
			// SFTP goes through the FTP adapter type with SSH set to TRUE.
			assertRoundTrip("sftp", home, ImmutableMap.of("ADAPTER_TYPE", "FTP", "SSH", "TRUE", "CONNECTIONSTRING", "127.0.0.1:" + sshd.getPort(),
					"USERNAME", "bg", "PASSWORD", "secret"), "via sftp");
		} finally {
			System.setProperty("user.home", oldUserHome);
			sshd.stop(true);
		}
	}

	@Test
	void sshGetDataReadsWhatTheRemoteCommandPrints() throws Exception {
		SshServer sshd = sshServer(serverHome());
		try {
			WFSession session = AdapterWorkflows.run(root, "ssh", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "SSH",
					"CONNECTIONSTRING", "127.0.0.1:" + sshd.getPort(), "USERNAME", "bg", "PASSWORD", "secret",
					"SSH_SCRIPT", "echo remote says hi")), AdapterWorkflows.forward(root));
			// The expected text keeps the newline that echo prints. DATA_FOUND TRUE on item "2"
			// shows that the get step saw output.
			assertEquals("remote says hi\n", AdapterWorkflows.forwarded(root));
			assertEquals("TRUE", session.getWfItemVar("2", "DATA_FOUND", null));
		} finally {
			sshd.stop(true);
		}
	}

	@Test
	void azureSendsTheFileToTheDataLakeStandInAndGetsItBack() throws Exception {
		File lake = new File(root, "lake");
		DataLakeServer server = new DataLakeServer(lake);
		try {
			ImmutableMap<String, String> account = ImmutableMap.of("ADAPTER_TYPE", "Azure", "AZURE_ACCOUNT_NAME", "acct",
					"AZURE_ACCOUNT_KEY", "a2V5", "AZURE_FILESYSTEM", "fs", "AZURE_DIRECTORY", "box",
					"AZURE_ENDPOINT_URL", String.format(server.endpoint(), "acct"));
			// The send step is allowed to create the file system and directories because the lake
			// folder starts empty. The get step then reads the same file name without deleting it.
			AdapterWorkflows.run(root, "azure", AdapterWorkflows.sendFiles(AdapterWorkflows.source(root, "a.txt", "via azure"), ImmutableMap.<String, String>builder()
					.putAll(account).put("AZURE_FILENAME", "sent.txt").put("CREATE_FILESYS", "TRUE").put("CREATE_DIRS", "TRUE").build()),
					AdapterWorkflows.getData(ImmutableMap.<String, String>builder().putAll(account).put("AZURE_FILENAME", "sent.txt")
							.put("DELETE", "FALSE").build()), AdapterWorkflows.forward(root));
			// The upload is expected on disk under lake, then the file system, then the directory,
			// then the file name.
			assertEquals("via azure", new String(Files.readAllBytes(new File(lake, "fs/box/sent.txt").toPath()), StandardCharsets.UTF_8));
			assertEquals("via azure", AdapterWorkflows.forwarded(root));
		} finally {
			server.stop();
		}
	}
}
