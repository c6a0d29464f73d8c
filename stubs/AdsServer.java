/*
 * Stand-in for the ads server that the string resource name_vps points at; the real one can't be
 * had here. It serves the maker's app list and banner list from the tables in table_ads.tsv and
 * table_baner.tsv (first line: the column names), the pictures under image/, and counts the taps
 * that the app posts to update_thongke.php, printing each count.
 *
 * Start from the project's root: java stubs/AdsServer.java [port [folder of the tables]]
 * (port 8765 and folder stubs by default, as name_vps says).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AdsServer {
	static final String ROOT = "/public_html/android_ads/";
	static final Path PICTURES = Paths.get("stubs", "image");
	static final Map<String, Integer> counts = new ConcurrentHashMap<>();
	static Path tables;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		tables = Paths.get(args.length > 1 ? args[1] : "stubs");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(ROOT, AdsServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("ads stand-in on http://127.0.0.1:" + port + "/");
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(ROOT.length());
		Path picture = PICTURES.resolve(path.replaceFirst("^image/", "")).normalize();
		try {
			if (path.equals("get_all_ads.php"))
				answer(exchange, 200, "application/json", table("table_ads"));
			else if (path.equals("get_all_baner.php"))
				answer(exchange, 200, "application/json", table("table_baner"));
			else if (path.equals("update_thongke.php"))
				answer(exchange, 200, "application/json", count(exchange));
			else if (path.startsWith("image/") && picture.startsWith(PICTURES) && Files.isRegularFile(picture))
				answer(exchange, 200, "image/png", Files.readAllBytes(picture));
			else
				answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			answer(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** {"success":1,"<name>":[{column: value, ...}, ...]}, success 0 when the table has no rows. */
	static byte[] table(String name) throws IOException {
		List<String> lines = Files.readAllLines(tables.resolve(name + ".tsv"), StandardCharsets.UTF_8);
		String[] columns = lines.get(0).split("\t");
		StringBuilder rows = new StringBuilder();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isEmpty())
				continue;
			String[] cells = line.split("\t");
			StringBuilder row = new StringBuilder();
			// a row with fewer cells than columns lacks the last fields
			for (int i = 0; i < cells.length && i < columns.length; i++)
				row.append(row.length() == 0 ? "" : ",").append(quote(columns[i])).append(':').append(quote(cells[i]));
			rows.append(rows.length() == 0 ? "" : ",").append('{').append(row).append('}');
		}
		String json = rows.length() == 0 ? "{\"success\":0,\"message\":\"No ads found\"}"
				: "{\"success\":1," + quote(name) + ":[" + rows + "]}";
		return json.getBytes(StandardCharsets.UTF_8);
	}

	/** Adds one to the count of the posted link and type, and answers it. */
	static byte[] count(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		if (form.get("link") == null || form.get("type") == null)
			return "{\"success\":0,\"message\":\"link and type are required\"}".getBytes(StandardCharsets.UTF_8);
		int count = counts.merge(form.get("link") + " type " + form.get("type"), 1, Integer::sum);
		System.out.println("count " + form.get("link") + " type " + form.get("type") + " = " + count);
		return ("{\"success\":1,\"count\":" + count + "}").getBytes(StandardCharsets.UTF_8);
	}

	static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
