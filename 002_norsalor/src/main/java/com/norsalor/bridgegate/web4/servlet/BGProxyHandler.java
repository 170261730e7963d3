package com.norsalor.bridgegate.web4.servlet;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.adapter.AS2Adapter;
import com.norsalor.bridgegate.connection.bgproxy.BGProxyConstants;
import com.norsalor.util.log.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the BG proxy requests that BGProxyConnection sends to {@code <server>/portal/gui?proxy=true} on the server
 * whose AS2 server is local (SERVER_CONFIG IS_BG_PROXY): an auth header, a code, a request header
 * "AS2SERVER\u001F&lt;action&gt;\u001F&lt;file&gt;" and a long (the size of the bytes that follow for _PRXY_PUT). The
 * answer is a header "AS2SERVER\u001F&lt;action&gt;\u001F&lt;result or file&gt;", a long and that many bytes; a server
 * that is no BG proxy, or an unknown code, gets "_XX" alone. _PRXY_AS2INBX lists the AS2 inbox (paths joined by
 * \u001C), _PRXY_GET sends an inbox file, _PRXY_DELPEND deletes one, _PRXY_PUT places a file in the AS2 outbox and
 * _PRXY_DEL takes one out of it.
 */
public final class BGProxyHandler {

	private BGProxyHandler() {
	}

	public static void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("application/octet-stream");
		DataInputStream in = new DataInputStream(req.getInputStream());
		in.readUTF(); // auth header: cv=<version> only
		String code = in.readUTF();
		String[] header = in.readUTF().split("\u001F");
		String action = header.length > 1 ? header[1] : "";
		// Only the last name element of the sent path is kept, so "x/y/z.edi" becomes "z.edi";
		// without a third field the name is BGProxyConstants.nul.
		String file = header.length > 2 ? Paths.get(header[2]).getFileName().toString() : BGProxyConstants.nul;
		String root = BridgeGateController.getInstance().AS2Root;
		File inbox = new File(root, "inbox"), outbox = new File(root, "outbox");
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(resp.getOutputStream()))) {
			// Checked once the output is open, so a refused client still reads "_XX" rather than
			// an empty answer.
			if (!BridgeGateController.isBGProxy) {
				Log.warn(BGProxyHandler.class, "Refused BG proxy request " + code + " from " + req.getRemoteAddr() + ": this server is no BG proxy");
				out.writeUTF("_XX");
				return;
			}
			// Codes without bytes to return keep this empty array, so the answer always carries a
			// length; a missing _PRXY_GET file gives 0.
			byte[] data = new byte[0];
			String result;
			switch (code) {
			case "_PRXY_AS2INBX":
				List<String> paths = new ArrayList<String>();
				for (File f : AS2Adapter.getAs2InboxFileList()) {
					if (f.isFile()) {
						paths.add(f.getPath());
					}
				}
				result = "";
				data = (paths.isEmpty() ? "NO FILES FOUND" : String.join("\u001C", paths)).getBytes(StandardCharsets.UTF_8);
				break;
			case "_PRXY_GET":
				File found = new File(inbox, file);
				result = file;
				if (found.isFile()) {
					data = Files.readAllBytes(found.toPath());
				}
				break;
			case "_PRXY_PUT":
				// The length comes after the header and before the bytes; the loop copies exactly
				// that many and fails with EOFException if the body ends first.
				long size = in.readLong();
				if (size < 0) {
					throw new IOException("Invalid put length " + size);
				}
				outbox.mkdirs();
				File target = new File(outbox, file);
				try (OutputStream os = Files.newOutputStream(target.toPath())) {
					byte[] buf = new byte[8192];
					while (size > 0) {
						int n = in.read(buf, 0, (int) Math.min(buf.length, size));
						if (n < 0) {
							throw new EOFException();
						}
						os.write(buf, 0, n);
						size -= n;
					}
				} catch (IOException e) {
					// No partial file is left in the outbox when the copy fails.
					target.delete();
					throw e;
				}
				result = "SUCCESSFULLY PUT " + file;
				break;
			case "_PRXY_DEL":
			case "_PRXY_DELPEND":
				File gone = new File(code.equals("_PRXY_DEL") ? outbox : inbox, file);
				// Three outcomes: the file was not there, it was deleted, or delete returned
				// false.
				result = !gone.exists() ? "ALREADY DELETED " + file : gone.delete() ? "SUCCESSFULLY DELETED " + file : "NOT DELETED " + file;
				break;
			default:
				out.writeUTF("_XX");
				return;
			}
			out.writeUTF("AS2SERVER\u001F" + action + "\u001F" + result);
			out.writeLong(data.length);
			out.write(data);
		} catch (Exception e) {
			Log.error(BGProxyHandler.class, "BG proxy request " + code + " failed: " + e.getMessage(), e);
			// Any failure, the refused put length included, reaches the container as an
			// IOException after being logged.
			throw new IOException(e);
		}
	}
}
