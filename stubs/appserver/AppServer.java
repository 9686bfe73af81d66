/*
 * Stand-in for the app's own server at app_url (strings.xml), which can't be had here. It runs on
 * the JDK alone:  java stubs/appserver/AppServer.java [port] [folder]
 * (port 18725 and folder stubs/appserver by default). It answers the app's multipart POSTs under
 * APP/ as httpjson sends them (field names without their "0-" prefix, the mekey check value, the
 * session cookie) with rows as JSON arrays, and serves the files in folder/www (the agreement's
 * pages and the update file). folder/server.properties holds what the version request answers;
 * each inquiry is appended to folder/inquiries.txt.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public final class AppServer {
	// The keys that httpjson wraps around its check value.
	private static final String ekey = "okd23^e#bld2ddef^";
	private static final String skey = "c3a*dd76a5s)fab";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18725;
		File folder = new File(args.length > 1 ? args[1] : "stubs/appserver");
		start(port, folder);
		System.out.println("app server stand-in on http://localhost:" + port + "/ serving " + folder);
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, folder);
			} catch (Exception e) {
				send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, File folder) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (!path.startsWith("/APP/")) {
			File file = new File(new File(folder, "www"), path.substring(1));
			boolean inside = file.getCanonicalPath().startsWith(new File(folder, "www").getCanonicalPath() + File.separator);
			if (!inside || !file.isFile()) {
				send(exchange, 404, new byte[0]);
				return;
			}
			send(exchange, 200, Files.readAllBytes(file.toPath()));
			return;
		}
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie == null || !cookie.startsWith("SESSID=")) {
			exchange.getResponseHeaders().add("Set-Cookie", "SESSID=" + UUID.randomUUID() + "; path=/");
		}
		Map<String, String> fields = parseMultipart(exchange);
		String answer;
		if (!checkvalue(fields).equals(fields.get("mekey"))) {
			answer = row("N", "校验失败");
		} else if (path.equals("/APP/inquiry_save.php")) {
			answer = inquiry(fields, folder);
		} else if (path.equals("/APP/version.php")) {
			Properties settings = new Properties();
			try (Reader reader = new InputStreamReader(new FileInputStream(new File(folder, "server.properties")), StandardCharsets.UTF_8)) {
				settings.load(reader);
			}
			String[] names = {"version", "updatetxt", "autoupdate", "updatefile", "adname", "appid", "postid", "adinittime"};
			String[] values = new String[names.length];
			for (int i = 0; i < names.length; i++) {
				values[i] = settings.getProperty(names[i], "");
			}
			answer = row(values);
		} else {
			send(exchange, 404, new byte[0]);
			return;
		}
		send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private static String inquiry(Map<String, String> fields, File folder) throws IOException {
		String content = fields.getOrDefault("Content", "").trim();
		if (content.isEmpty()) {
			return row("N", "反馈内容为空");
		}
		String line = System.currentTimeMillis() + "\t" + fields.get("Name") + "\t" + fields.get("V") + "\t"
				+ content.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "") + "\n";
		Files.write(new File(folder, "inquiries.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return row("Y", "感谢您的反馈");
	}

	/**
	 * The first two characters of each text field, in the order sent, between the two keys, as
	 * MD5 in lower-case hex.
	 */
	private static String checkvalue(Map<String, String> fields) throws Exception {
		StringBuilder chkval = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (!field.getKey().equals("mekey")) {
				String value = field.getValue();
				chkval.append(value.length() > 2 ? value.substring(0, 2) : value);
			}
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest((skey + chkval + ekey).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * The text fields of a multipart/form-data body, in the order sent; a file part is left out.
	 */
	private static Map<String, String> parseMultipart(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.toLowerCase().indexOf("boundary=");
		if (at < 0) {
			return fields;
		}
		String boundary = "--" + type.substring(at + "boundary=".length()).trim();
		// ISO-8859-1 keeps every byte as one char, so a part's value can be decoded as UTF-8 later.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String headers = part.substring(0, end);
			int name = headers.indexOf("name=\"");
			if (name < 0 || headers.contains("filename=\"")) {
				continue;
			}
			String key = headers.substring(name + 6, headers.indexOf('"', name + 6));
			String value = part.substring(end + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			fields.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static String row(String... values) {
		StringBuilder json = new StringBuilder("[[");
		for (int i = 0; i < values.length; i++) {
			json.append(i == 0 ? "\"" : ",\"");
			for (char c : values[i].toCharArray()) {
				if (c == '"' || c == '\\') {
					json.append('\\').append(c);
				} else if (c < 0x20) {
					json.append(String.format("\\u%04x", (int) c));
				} else {
					json.append(c);
				}
			}
			json.append('"');
		}
		return json.append("]]").toString();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
