// Stand-in for the Azure Data Lake Storage Gen2 service, which no package registry serves: a plain
// HTTP server on this machine keeping each file system as a folder under a local root. It answers
// only the REST calls the Azure adapter's client makes (file system and path properties, create,
// append, flush, list, read, delete); it checks no signature and keeps no leases or versions.
package standin.azure;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DataLakeServer {

	private final File root;
	private final HttpServer server;

	/** Serves the file systems under root on a free loopback port. */
	public DataLakeServer(File root) throws IOException {
		this.root = root;
		// Binds plain HTTP on the loopback address at a system-chosen port, while the real service
		// is reached over HTTPS on its own host name; endpoint() gives the URL to use.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The endpoint template to use in place of the service's: http://127.0.0.1:port/%s for the account name. */
	public String endpoint() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/%s";
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> map = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// path: /account/filesystem[/path...]
			String[] parts = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8).split("/", 4);
			File fs = new File(root, parts.length > 2 ? parts[2] : "");
			File path = parts.length > 3 && !parts[3].isEmpty() ? new File(fs, parts[3]) : null;
			Map<String, String> q = query(ex);
			String method = ex.getRequestMethod();
			if (path == null) {
				fileSystem(ex, method, q, fs);
			} else {
				path(ex, method, q, fs, path);
			}
		} catch (Exception e) {
			send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8), null);
		} finally {
			ex.close();
		}
	}

	private void fileSystem(HttpExchange ex, String method, Map<String, String> q, File fs) throws IOException {
		if ("GET".equals(method) && "filesystem".equals(q.get("resource"))) {
			File dir = q.containsKey("directory") ? new File(fs, q.get("directory")) : fs;
			if (!dir.isDirectory()) {
				notFound(ex, "PathNotFound");
				return;
			}
			String paths;
			// The whole listing goes out in one response with no continuation token, whereas the
			// service pages large listings.
			try (Stream<java.nio.file.Path> walk = "true".equals(q.get("recursive")) ? Files.walk(dir.toPath()) : Files.list(dir.toPath())) {
				paths = walk.filter(p -> !p.equals(dir.toPath())).map(p -> {
					File f = p.toFile();
					return "{\"name\":\"" + fs.toPath().relativize(p).toString().replace('\\', '/') + "\",\"isDirectory\":\"" + f.isDirectory()
							+ "\",\"contentLength\":\"" + (f.isDirectory() ? 0 : f.length()) + "\",\"lastModified\":\"" + date(f) + "\",\"etag\":\""
							+ etag(f) + "\"}";
				}).collect(Collectors.joining(","));
			}
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json; charset=utf-8");
			send(ex, 200, ("{\"paths\":[" + paths + "]}").getBytes(StandardCharsets.UTF_8), headers);
		} else if ("HEAD".equals(method) || "GET".equals(method)) {
			if (fs.isDirectory()) {
				send(ex, 200, null, props(fs));
			} else {
				notFound(ex, "ContainerNotFound");
			}
		} else if ("PUT".equals(method)) {
			fs.mkdirs();
			send(ex, 201, null, props(fs));
		} else {
			send(ex, 400, null, null);
		}
	}

	private void path(HttpExchange ex, String method, Map<String, String> q, File fs, File path) throws IOException {
		if ("HEAD".equals(method) || ("GET".equals(method) && !"filesystem".equals(q.get("resource")))) {
			if (!path.exists()) {
				notFound(ex, "BlobNotFound");
				return;
			}
			Map<String, String> headers = props(path);
			headers.put("x-ms-blob-type", "BlockBlob");
			headers.put("x-ms-resource-type", path.isDirectory() ? "directory" : "file");
			if (path.isDirectory()) {
				headers.put("x-ms-meta-hdi_isfolder", "true");
			}
			byte[] data = path.isFile() ? Files.readAllBytes(path.toPath()) : new byte[0];
			headers.put("Content-Type", "application/octet-stream");
			if ("HEAD".equals(method)) {
				headers.put("Content-Length", "" + data.length);
				send(ex, 200, null, headers);
				return;
			}
			String range = ex.getRequestHeaders().getFirst("x-ms-range");
			if (range == null) {
				range = ex.getRequestHeaders().getFirst("Range");
			}
			if (range != null && range.startsWith("bytes=") && data.length > 0) {
				String[] r = range.substring(6).split("-");
				int from = Integer.parseInt(r[0]);
				int to = r.length > 1 && !r[1].isEmpty() ? Math.min(Integer.parseInt(r[1]), data.length - 1) : data.length - 1;
				headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
				byte[] part = new byte[to - from + 1];
				System.arraycopy(data, from, part, 0, part.length);
				send(ex, 206, part, headers);
			} else {
				send(ex, 200, data, headers);
			}
		} else if ("PUT".equals(method)) {
			if ("*".equals(ex.getRequestHeaders().getFirst("If-None-Match")) && path.exists()) {
				send(ex, 409, null, error("PathAlreadyExists"));
				return;
			}
			if ("directory".equals(q.get("resource"))) {
				path.mkdirs();
			} else {
				path.getParentFile().mkdirs();
				Files.write(path.toPath(), new byte[0]);
			}
			send(ex, 201, null, props(path));
		} else if ("PATCH".equals(method) && "append".equals(q.get("action"))) {
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
				// Appended bytes are in the file at once and can be read before any flush; the
				// service keeps appended data uncommitted and unreadable until a flush.
				file.seek(Long.parseLong(q.get("position")));
				file.write(body);
			}
			send(ex, 202, null, null);
		} else if ("PATCH".equals(method) && "flush".equals(q.get("action"))) {
			try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
				// Flush only sets the file length to position, cutting off anything appended past
				// it; the service instead commits the appended data up to that position.
				file.setLength(Long.parseLong(q.get("position")));
			}
			send(ex, 200, null, props(path));
		} else if ("DELETE".equals(method)) {
			// A directory is deleted with all its contents whatever the recursive parameter says;
			// the service refuses to delete a non-empty directory unless recursive is true.
			if (path.isDirectory()) {
				try (Stream<java.nio.file.Path> walk = Files.walk(path.toPath())) {
					walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
				}
			} else if (!path.delete()) {
				notFound(ex, "PathNotFound");
				return;
			}
			send(ex, 200, null, null);
		} else {
			send(ex, 400, null, null);
		}
	}

	private static String date(File f) {
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(f.lastModified()).atZone(ZoneOffset.UTC));
	}

	private static String etag(File f) {
		return "\"0x" + Long.toHexString(f.lastModified()) + Long.toHexString(f.length()) + "\"";
	}

	private static Map<String, String> props(File f) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("ETag", etag(f));
		headers.put("Last-Modified", date(f));
		return headers;
	}

	private static Map<String, String> error(String code) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("x-ms-error-code", code);
		return headers;
	}

	private static void notFound(HttpExchange ex, String code) throws IOException {
		send(ex, 404, null, error(code));
	}

	private static void send(HttpExchange ex, int status, byte[] body, Map<String, String> headers) throws IOException {
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				if (!"Content-Length".equals(h.getKey())) {
					ex.getResponseHeaders().set(h.getKey(), h.getValue());
				}
			}
		}
		ex.getResponseHeaders().set("x-ms-request-id", java.util.UUID.randomUUID().toString());
		ex.getResponseHeaders().set("x-ms-version", "2021-06-08");
		ex.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.now().atZone(ZoneOffset.UTC)));
		if ("HEAD".equals(ex.getRequestMethod())) {
			String length = headers == null ? null : headers.get("Content-Length");
			if (length != null) {
				ex.getResponseHeaders().set("Content-Length", length);
			}
			ex.sendResponseHeaders(status, -1);
			return;
		}
		if (body == null || body.length == 0) {
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
