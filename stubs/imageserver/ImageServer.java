/*
 * Stand-in for the image server that the app calls (R.string.server_url): a small working server
 * on the JDK's HttpServer. Start it as: ImageServer PORT PICTURES_DIR
 *   POST /app_data  statuscode 1, a fresh token, and the fields of PICTURES_DIR/app.json if present
 *   POST /images    start, limit: that page of the folder's pictures sorted by file name, each with
 *                   its id (its place in that order, from 1) and name, and total_count;
 *                   statuscode 0 when the folder holds none
 *   GET  /image?id= the picture's bytes
 */
package imageserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ImageServer {

	private final File folder;
	private final HttpServer server;

	public ImageServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/app_data", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				sendJson(exchange, appData());
			}
		});
		server.createContext("/images", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = form(exchange);
				sendJson(exchange, page(number(params.get("start")), number(params.get("limit"))));
			}
		});
		server.createContext("/image", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				sendImage(exchange, query(exchange).get("id"));
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ImageServer server = new ImageServer(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("image server on port " + args[0] + " serving " + new File(args[1]).getAbsolutePath());
	}

	/** The folder's pictures, sorted by file name. */
	File[] pictures() {
		File[] files = folder.listFiles();
		if (files == null) {
			return new File[0];
		}
		files = Arrays.stream(files).filter(f -> f.isFile() && isPicture(f.getName())).toArray(File[]::new);
		Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
		return files;
	}

	private static boolean isPicture(String name) {
		String lower = name.toLowerCase(Locale.US);
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
	}

	JsonObject appData() throws IOException {
		JsonObject answer = new JsonObject();
		File appJson = new File(folder, "app.json");
		if (appJson.isFile()) {
			JsonObject fields = JsonParser.parseString(new String(Files.readAllBytes(appJson.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
				answer.add(field.getKey(), field.getValue());
			}
		}
		answer.addProperty("statuscode", 1);
		answer.addProperty("token", UUID.randomUUID().toString());
		return answer;
	}

	JsonObject page(int start, int limit) {
		File[] pictures = pictures();
		JsonObject answer = new JsonObject();
		if (pictures.length == 0) {
			answer.addProperty("statuscode", 0);
			return answer;
		}
		JsonArray page = new JsonArray();
		for (int i = Math.max(start, 0); i < pictures.length && i < start + limit; i++) {
			String fileName = pictures[i].getName();
			JsonObject image = new JsonObject();
			image.addProperty("id", "" + (i + 1));
			image.addProperty("name", fileName.substring(0, fileName.lastIndexOf('.')));
			page.add(image);
		}
		answer.addProperty("statuscode", 1);
		answer.addProperty("total_count", "" + pictures.length);
		answer.add("imageData", page);
		return answer;
	}

	private void sendImage(HttpExchange exchange, String id) throws IOException {
		File[] pictures = pictures();
		int index = number(id) - 1;
		if (index < 0 || index >= pictures.length) {
			send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = pictures[index].getName().toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg";
		send(exchange, 200, type, Files.readAllBytes(pictures[index].toPath()));
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		return decode(new String(body.toByteArray(), StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(HttpExchange exchange) {
		return decode(exchange.getRequestURI().getRawQuery());
	}

	private static Map<String, String> decode(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return values;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			try {
				if (eq > 0) {
					values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return values;
	}

	private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
