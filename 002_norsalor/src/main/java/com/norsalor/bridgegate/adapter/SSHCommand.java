package com.norsalor.bridgegate.adapter;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs a command over SSH on a server (used to send control commands to BridgeGate's own SFTP
 * server) and returns what the command printed.
 */
public class SSHCommand {
	private static final int TIMEOUT_MS = 30000;

	private final Session session;

	public SSHCommand(String host, String user, String password, int port) throws JSchException {
		session = new JSch().getSession(user, host, port);
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "no");
		// Waits at most TIMEOUT_MS (30 s) for the connection.
		session.connect(TIMEOUT_MS);
	}

	/** Runs the command and returns its output (standard output, then error output). */
	public String execCmd(String command) throws Exception {
		ChannelExec channel = (ChannelExec) session.openChannel("exec");
		try {
			channel.setCommand(command);
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			// Set before connect, so error output is collected from the start.
			channel.setErrStream(err);
			// Taken before connect, so no output is missed.
			InputStream in = channel.getInputStream();
			channel.connect(TIMEOUT_MS);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The end of the stream comes when the channel closes after the command ends. Reading
			// has no time limit.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Standard output comes first and error output after it, not interleaved. Both are
			// decoded as UTF-8.
			return new String(out.toByteArray(), StandardCharsets.UTF_8) + new String(err.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			channel.disconnect();
		}
	}

	public void disconnect() {
		session.disconnect();
	}
}
