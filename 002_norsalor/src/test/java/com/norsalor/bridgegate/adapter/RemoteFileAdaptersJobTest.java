package com.norsalor.bridgegate.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.adapter.azure.AzureConstants;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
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

	private File serverHome() {
		File box = new File(root, "server/box");
		box.mkdirs();
		return box.getParentFile();
	}

	private File source(String text) throws Exception {
		File src = new File(root, "src");
		src.mkdirs();
		Files.write(new File(src, "a.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		return src;
	}

	/** Sends src/a.txt as box/sent.txt through the adapter, then reads box/*.txt back. */
	private WFSession roundTrip(String name, ImmutableMap<String, String> connection, String text) throws Exception {
		File src = source(text);
		ImmutableMap<String, String> out = ImmutableMap.<String, String>builder().putAll(connection)
				.put("FILE_LOCATION", "/box").put("FILENAME", "sent.txt").build();
		ImmutableMap<String, String> in = ImmutableMap.<String, String>builder().putAll(connection)
				.put("FILE_LOCATION", "/box").put("FILENAMEMASK", "*.txt").put("DELETE", "FALSE").build();
		return AdapterWorkflows.run(root, name, AdapterWorkflows.sendFiles(src, out), AdapterWorkflows.getData(in), AdapterWorkflows.forward(root));
	}

	private FtpServer ftpServer(File home, SslConfigurationFactory ssl) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		if (ssl != null) {
			listener.setSslConfiguration(ssl.createSslConfiguration());
		}
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("bg");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	private ImmutableMap<String, String> ftpSettings(FtpServer server, String ssl) {
		int port = ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort();
		return ImmutableMap.of("ADAPTER_TYPE", "FTP", "CONNECTIONSTRING", "127.0.0.1:" + port, "USERNAME", "bg",
				"PASSWORD", "secret", "SSL", ssl);
	}

	private String onServer(File home) throws Exception {
		return new String(Files.readAllBytes(new File(home, "box/sent.txt").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void ftpSendsTheFileToTheServerAndGetsItBack() throws Exception {
		File home = serverHome();
		FtpServer server = ftpServer(home, null);
		try {
			WFSession session = roundTrip("ftp", ftpSettings(server, "FALSE"), "via ftp");
			assertEquals("via ftp", onServer(home));
			assertEquals("via ftp", AdapterWorkflows.forwarded(root));
		} finally {
			server.stop();
		}
	}

	@Test
	void ftpsSendsTheFileOverTlsAndGetsItBack() throws Exception {
		File keystore = new File(root, "ftps.jks");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftps",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2", "-keystore", keystore.getPath(),
				"-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(keystore);
		ssl.setKeystorePassword("changeit");
		File home = serverHome();
		FtpServer server = ftpServer(home, ssl);
		try {
			WFSession session = roundTrip("ftps", ftpSettings(server, "TRUE"), "via ftps");
			assertEquals("via ftps", onServer(home));
			assertEquals("via ftps", AdapterWorkflows.forwarded(root));
		} finally {
			server.stop();
		}
	}

	private SshServer sshServer(File home) throws Exception {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(root, "hostkey.ser").toPath()));
		sshd.setPasswordAuthenticator((user, password, session) -> "bg".equals(user) && "secret".equals(password));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
		sshd.start();
		return sshd;
	}

	@Test
	void sftpSendsTheFileToTheServerAndGetsItBack() throws Exception {
		File home = serverHome();
		SshServer sshd = sshServer(home);
		try {
			WFSession session = roundTrip("sftp", ImmutableMap.of("ADAPTER_TYPE", "FTP", "SSH", "TRUE",
					"CONNECTIONSTRING", "127.0.0.1:" + sshd.getPort(), "USERNAME", "bg", "PASSWORD", "secret"), "via sftp");
			assertEquals("via sftp", onServer(home));
			assertEquals("via sftp", AdapterWorkflows.forwarded(root));
		} finally {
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
		String service = AzureConstants.dfsEndpointUrl;
		AzureConstants.dfsEndpointUrl = server.endpoint();
		try {
			ImmutableMap<String, String> account = ImmutableMap.of("ADAPTER_TYPE", "Azure", "AZURE_ACCOUNT_NAME", "acct",
					"AZURE_ACCOUNT_KEY", "a2V5", "AZURE_FILESYSTEM", "fs", "AZURE_DIRECTORY", "box");
			AdapterWorkflows.run(root, "azure", AdapterWorkflows.sendFiles(source("via azure"), ImmutableMap.<String, String>builder()
					.putAll(account).put("AZURE_FILENAME", "sent.txt").put("CREATE_FILESYS", "TRUE").put("CREATE_DIRS", "TRUE").build()),
					AdapterWorkflows.getData(ImmutableMap.<String, String>builder().putAll(account).put("AZURE_FILENAME", "sent.txt")
							.put("DELETE", "FALSE").build()), AdapterWorkflows.forward(root));
			assertEquals("via azure", new String(Files.readAllBytes(new File(lake, "fs/box/sent.txt").toPath()), StandardCharsets.UTF_8));
			assertEquals("via azure", AdapterWorkflows.forwarded(root));
		} finally {
			AzureConstants.dfsEndpointUrl = service;
			server.stop();
		}
	}
}
