/*
 * Stand-in for the program's HTTP peers, which can't be had here: a web server holding the files a
 * user downloads, the maker's update server (version files and a newer directory), its
 * notification URL and its feedback URL. Plain JDK, on this machine only.
 *
 *   java stubs/server/StubServer.java PORT FOLDER [BYTES_PER_SECOND]
 *
 * GET serves FOLDER's files (206 and Content-Range for "Range: bytes=N-"), /notify answers 204,
 * and a POST's body is kept as FOLDER/received/post-N.txt. BYTES_PER_SECOND slows the file bodies
 * down, so that a download can be paused halfway.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {
	/** Each request as "METHOD path [range]", oldest first. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws IOException {
		int rate = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		start(Integer.parseInt(args[0]), new File(args[1]), rate);
		System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + args[0] + "/");
	}

	public static HttpServer start(int port, final File folder, final int bytesPerSecond) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				String range = exchange.getRequestHeaders().getFirst("Range");
				String path = exchange.getRequestURI().getPath();
				String request = exchange.getRequestMethod() + " " + path + (range == null ? "" : " " + range);
				requests.add(request);
				System.out.println("[stub server] " + request);
				if ("POST".equals(exchange.getRequestMethod())) {
					keep(folder, exchange);
				} else if (path.equals("/notify")) {
					exchange.sendResponseHeaders(204, -1);
				} else {
					serve(new File(folder, path), range, bytesPerSecond, exchange);
				}
			} catch (IOException e) {
				System.out.println("[stub server] " + e);
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static void keep(File folder, HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		File received = new File(folder, "received");
		received.mkdirs();
		File file = new File(received, "post-" + (received.list().length + 1) + ".txt");
		try (OutputStream out = new FileOutputStream(file)) {
			body.writeTo(out);
		}
		System.out.println("[stub server] kept " + body.size() + " bytes as " + file);
		exchange.sendResponseHeaders(200, -1);
	}

	private static void serve(File file, String range, int bytesPerSecond, HttpExchange exchange) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int from = 0;
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		// Only the start of a range is read: "bytes=N-M" still gets everything from N on, where an
		// HTTP server keeping to the range standard sends N to M alone.
		if (range != null && range.startsWith("bytes=")) {
			String start = range.substring(6, range.indexOf('-'));
			from = Math.min(Integer.parseInt(start), data.length);
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			exchange.sendResponseHeaders(206, data.length - from);
		} else {
			exchange.sendResponseHeaders(200, data.length);
		}
		OutputStream out = exchange.getResponseBody();
		int chunk = bytesPerSecond > 0 ? Math.max(1, bytesPerSecond / 10) : data.length;
		for (int offset = from; offset < data.length; offset += chunk) {
			out.write(data, offset, Math.min(chunk, data.length - offset));
			out.flush();
			if (bytesPerSecond > 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
		}
	}
}
