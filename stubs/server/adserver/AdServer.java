/*
 * STAND-IN for the SDK maker's ad server, which can't be had here. A small program of its own, not
 * part of the app: it serves the files of a folder and answers push requests.
 *   java stubs/server/adserver/AdServer.java PORT FOLDER
 * GET /NAME?...          the file FOLDER/NAME, with Content-Length and a "filename" header;
 *                        with pointer=N, from byte N on, and the header "fileflag: true".
 * GET /push?cooid=ID&debug=D  {"title": ..., "text": ...}, a message naming the developer id.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AdServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("AdServer on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1 (port 0: any free port). */
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, folder);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, File folder) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		String name = exchange.getRequestURI().getPath().substring(1);
		if (name.equals("push")) {
			String id = query.getOrDefault("cooid", "").replace("\\", "\\\\").replace("\"", "\\\"");
			String debug = "1".equals(query.get("debug")) ? " (debug)" : "";
			send(exchange, 200, ("{\"title\": \"Push message\", \"text\": \"A message for developer " + id + debug + "\"}")
					.getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(folder, name);
		if (name.isEmpty() || name.contains("..") || !file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().add("filename", file.getName());
		if (query.containsKey("pointer")) {
			int from = Math.min(Integer.parseInt(query.get("pointer")), data.length);
			data = Arrays.copyOfRange(data, from, data.length);
			exchange.getResponseHeaders().add("fileflag", "true");
		}
		send(exchange, 200, data);
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
