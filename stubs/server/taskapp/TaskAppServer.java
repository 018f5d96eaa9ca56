package taskapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's server, http://app.taskapp.example, which can't be had here.
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort pointing at this machine.
 * POST /api/system.php?a=notification checks user_id and its HMAC-MD5 sign (key: -Dtaskapp.key,
 * by default the app's HMAC_KEY_PLACEHOLDER) and answers the notice held in a JSON file;
 * GET /ad.png serves the ad image beside this file.
 */
public class TaskAppServer {
	static final Path DIR = Path.of("stubs/server/taskapp");

	public static HttpServer start(int port, Path notice) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if ("/api/system.php".equals(path) && "a=notification".equals(exchange.getRequestURI().getQuery())) {
				answer(exchange, "application/json", notification(exchange, notice).getBytes(StandardCharsets.UTF_8));
			} else if ("/ad.png".equals(path)) {
				answer(exchange, "image/png", Files.readAllBytes(DIR.resolve("ad.png")));
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	static String notification(HttpExchange exchange, Path notice) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String userId = form.getOrDefault("user_id", "");
		if (userId.isEmpty()) {
			return "{\"code\":400,\"info\":\"请先登录 (no user_id)\"}";
		}
		if (!sign(("user_id" + userId).toUpperCase()).equals(form.get("sign"))) {
			return "{\"code\":403,\"info\":\"签名错误 (bad sign)\"}";
		}
		return "{\"code\":200,\"info\":\"ok\",\"data\":" + Files.readString(notice) + "}";
	}

	static String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(System.getProperty("taskapp.key", "HMAC_KEY_PLACEHOLDER").getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
