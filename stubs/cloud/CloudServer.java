package cloud;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's backend (the maker's cloud, which can't be had here): a small HTTP server
 * on 127.0.0.1, seeded from stubs/cloud.json, that serves the app's pages and keeps users and
 * sessions. Sending an SMS is a stand-in: the code it "sends" is read with codeFor(phone).
 */
public class CloudServer {
	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Random random = new Random();

	/** Answer of a request: an HTTP status and a text. */
	record Reply(int status, String text) {
		static Reply ok(Object json) {
			return new Reply(200, json.toString());
		}
	}

	public CloudServer(int port) throws Exception {
		data = new JSONObject(Files.readString(Paths.get("stubs/cloud.json")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Reply reply;
			try {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Map<String, String> query = new HashMap<>();
				String q = exchange.getRequestURI().getQuery();
				for (String pair : q == null ? new String[0] : q.split("&")) {
					query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				}
				reply = handle(exchange.getRequestURI().getPath(), query,
						body.isEmpty() ? new JSONObject() : new JSONObject(body),
						sessions.get(exchange.getRequestHeaders().getFirst("X-Token")));
			} catch (Exception e) {
				reply = new Reply(500, e.toString());
			}
			byte[] out = reply.text().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(reply.status(), out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	public void stop() {
		server.stop(0);
	}

	synchronized Reply handle(String path, Map<String, String> query, JSONObject in, String phone) throws Exception {
		switch (path) {
			case "/level": {
				JSONArray level = new JSONArray();
				JSONArray items = data.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					if (items.getJSONObject(i).getLong("parent") == Long.parseLong(query.get("id"))) {
						level.put(items.getJSONObject(i));
					}
				}
				return Reply.ok(level);
			}
			case "/kinds":
				return Reply.ok(data.getJSONArray("kinds"));
			case "/regions":
				return Reply.ok(data.getJSONArray("regions"));
			case "/login": {
				JSONObject user = user(in.getString("phone"));
				if (user == null || !user.getString("password").equals(in.getString("password"))) {
					return new Reply(401, "手机号或密码错误");
				}
				return session(user);
			}
			case "/register": {
				if (user(in.getString("phone")) != null) {
					return new Reply(409, "该手机号已注册");
				}
				data.getJSONObject("users").put(in.getString("phone"), in);
				return session(in);
			}
			case "/sendCode": {
				if (user(in.getString("phone")) == null) {
					return new Reply(404, "该手机号未注册");
				}
				codes.put(in.getString("phone"), String.format("%06d", random.nextInt(1000000)));
				return Reply.ok(new JSONObject());
			}
			case "/resetPassword": {
				if (!in.getString("code").equals(codes.get(in.getString("phone")))) {
					return new Reply(400, "验证码错误");
				}
				codes.remove(in.getString("phone"));
				user(in.getString("phone")).put("password", in.getString("password"));
				return Reply.ok(new JSONObject());
			}
			default:
				return new Reply(404, "no " + path);
		}
	}

	private JSONObject user(String phone) throws Exception {
		return data.getJSONObject("users").optJSONObject(phone);
	}

	private Reply session(JSONObject user) throws Exception {
		String token = Long.toHexString(random.nextLong());
		sessions.put(token, user.getString("phone"));
		JSONObject shown = new JSONObject(user.toString());
		shown.remove("password");
		return Reply.ok(new JSONObject().put("token", token).put("user", shown));
	}
}
