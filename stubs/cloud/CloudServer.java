/*
 * Every request to any path goes through one handler: read turns the exchange into a Request
 * (query pairs, a JSON body or the "requestData" field of a multipart form with its files, and the
 * user found by the X-Token header), and handle answers it. An exception from either becomes
 * status 500 with the exception's text. handle first uses up a refusal set for that path, then
 * answers the calls that need no login. Any other path gives 401 unless a session token from login
 * or register matches, and then goes to mine. The public methods that touch state, and read and
 * handle, lock on the server instance.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's backend (the maker's cloud, which can't be had here): a small HTTP server
 * on 127.0.0.1, seeded from stubs/cloud.json. It serves the app's pages, the kind, region and
 * attribute trees and pictures, keeps users, sessions and collections, lists and searches booths,
 * products and orders page by page, and stores what is published and ordered. Sending an SMS is a
 * stand-in: the code it "sends" is read with codeFor(phone). A test may have it refuse the next
 * request to a path with refuseNext.
 */
public class CloudServer {
	static final int PAGE_SIZE = 3;
	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, Integer> refusals = new HashMap<>();
	private final Random random = new Random();
	private long nextId = 1000;

	/** Answer of a request: an HTTP status and a body. */
	record Reply(int status, byte[] body) {
		Reply(int status, String text) {
			this(status, text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply ok(Object json) {
			return new Reply(200, json.toString());
		}
	}

	/** What a request brings: its query, its JSON body or multipart fields, and its files. */
	record Request(Map<String, String> query, JSONObject in, List<byte[]> files, JSONObject user) {
	}

	public CloudServer(int port) throws Exception {
		data = new JSONObject(Files.readString(Paths.get("stubs/cloud.json")));
		JSONObject seeded = data.getJSONObject("images");
		for (Iterator<String> ids = seeded.keys(); ids.hasNext(); ) {
			String id = ids.next();
			images.put(id, Base64.getDecoder().decode(seeded.getString(id)));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Reply reply;
			try {
				reply = handle(exchange.getRequestURI().getPath(), read(exchange));
			} catch (Exception e) {
				reply = new Reply(500, e.toString());
			}
			exchange.sendResponseHeaders(reply.status(), reply.body().length);
			exchange.getResponseBody().write(reply.body());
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

	/** The stored data (booths, users, orders ...), for tests to look at what was published. */
	public synchronized JSONObject data() {
		return data;
	}

	/** The next request to path is refused with this err, as the backend refuses one it can't take. */
	public synchronized void refuseNext(String path, int err) {
		refusals.put(path, err);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized Request read(HttpExchange exchange) throws Exception {
		Map<String, String> query = new HashMap<>();
		String q = exchange.getRequestURI().getQuery();
		for (String pair : q == null ? new String[0] : q.split("&")) {
			query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		JSONObject in = new JSONObject();
		List<byte[]> files = new ArrayList<>();
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, "--" + type.substring(type.indexOf("boundary=") + 9), in, files);
			in = new JSONObject(in.optString("requestData", "{}"));
		} else if (body.length > 0) {
			in = new JSONObject(new String(body, StandardCharsets.UTF_8));
		}
		String phone = sessions.get(exchange.getRequestHeaders().getFirst("X-Token"));
		return new Request(query, in, files, phone == null ? null : user(phone));
	}

	/** Splits a multipart body into its text fields and its files. */
	private static void multipart(byte[] body, String boundary, JSONObject fields, List<byte[]> files) throws Exception {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				files.add(content);
			} else {
				String name = headers.substring(headers.indexOf("name=\"") + 6);
				fields.put(name.substring(0, name.indexOf('"')), new String(content, StandardCharsets.UTF_8));
			}
		}
	}

	synchronized Reply handle(String path, Request r) throws Exception {
		JSONObject in = r.in();
		if (refusals.containsKey(path)) {
			return Reply.ok(new JSONObject().put("err", refusals.remove(path)));
		}
		switch (path) {
			case "/level":
				return Reply.ok(filter(data.getJSONArray("items"), "parent", r.query().get("id")));
			case "/kinds":
			case "/regions":
			case "/attributes":
				return Reply.ok(data.getJSONArray(path.substring(1)));
			case "/image":
				byte[] image = images.get(r.query().get("id"));
				return image == null ? new Reply(404, "no image") : new Reply(200, image);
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
				if (!in.optString("code").equals(codes.get(in.getString("phone")))) {
					return new Reply(400, "验证码错误");
				}
				codes.remove(in.getString("phone"));
				in.remove("code");
				data.getJSONObject("users").put(in.getString("phone"), in);
				return session(in);
			}
			case "/sendCode": {
				codes.put(in.getString("phone"), String.format("%06d", random.nextInt(1000000)));
				return Reply.ok(new JSONObject());
			}
			case "/resetPassword": {
				if (user(in.getString("phone")) == null) {
					return new Reply(404, "该手机号未注册");
				}
				if (!in.getString("code").equals(codes.get(in.getString("phone")))) {
					return new Reply(400, "验证码错误");
				}
				codes.remove(in.getString("phone"));
				user(in.getString("phone")).put("password", in.getString("password"));
				return Reply.ok(new JSONObject());
			}
			case "/merchants":
				return Reply.ok(new JSONObject().put("options", merchants(in).toString()));
			default:
				if (r.user() == null) {
					return new Reply(401, "请先登录");
				}
				return mine(path, r);
		}
	}

	/** The calls that need a logged-in user. */
	private Reply mine(String path, Request r) throws Exception {
		JSONObject in = r.in();
		JSONObject user = r.user();
		JSONObject booth = booth(user.optString("boothId"));
		switch (path) {
			case "/booths/mine":
				return Reply.ok(booth == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("object", booth.toString())));
			case "/categories/mine": {
				JSONArray categories = new JSONArray();
				JSONArray own = booth == null ? new JSONArray() : booth.getJSONArray("categories");
				for (int i = 0; i < own.length(); i++) {
					categories.put(new JSONObject().put("object", own.getJSONObject(i).toString()));
				}
				return Reply.ok(categories);
			}
			case "/booth/release": {
				if (booth == null) {
					booth = new JSONObject().put("id", String.valueOf(nextId++)).put("categories", new JSONArray())
							.put("products", new JSONArray()).put("images", new JSONArray());
					data.getJSONArray("booths").put(booth);
					user.put("boothId", booth.getString("id"));
				}
				for (String key : new String[]{"name", "description", "metaKeywords", "label", "priority"}) {
					booth.put(key, in.opt(key));
				}
				booth.put("addresses", new JSONArray().put(new JSONObject().put("contactTelephone", in.optString("contactTelephone"))
						.put("firstname", in.optString("firstname")).put("lastname", in.optString("lastname"))
						.put("province", in.optString("province")).put("city", in.optString("city"))
						.put("streetAddress", in.optString("streetAddress")).put("latitude", in.optString("latitude"))
						.put("longitude", in.optString("longitude"))));
				store(r.files(), booth.getJSONArray("images"));
				return Reply.ok(new JSONObject().put("err", 0).put("id", Long.parseLong(booth.getString("id"))));
			}
			case "/image/replace":
				if (!r.files().isEmpty()) {
					images.put(in.getString("sid"), r.files().get(0));
				}
				return Reply.ok(new JSONObject().put("err", 0));
			case "/category/release": {
				JSONObject category = new JSONObject().put("id", String.valueOf(nextId++)).put("name", in.getString("name"))
						.put("products", new JSONArray());
				booth(in.getString("booth")).getJSONArray("categories").put(category);
				return Reply.ok(new JSONObject().put("err", 0).put("id", category.getString("id")));
			}
			case "/product/release":
				return releaseProduct(in, r.files());
			case "/collections": {
				JSONObject collections = user.optJSONObject("collections");
				if (collections == null) {
					user.put("collections", collections = new JSONObject());
				}
				if (in.getString("operation").equals("write")) {
					JSONArray written = new JSONArray(in.getString("collections"));
					for (int i = 0; i < written.length(); i++) {
						collections.put(written.getJSONObject(i).getString("key"), written.getJSONObject(i).getString("value"));
					}
				}
				JSONArray all = new JSONArray();
				for (Iterator<String> keys = collections.keys(); keys.hasNext(); ) {
					String key = keys.next();
					all.put(new JSONObject().put("key", key).put("value", collections.getString(key)));
				}
				return Reply.ok(all);
			}
			case "/orders":
				return Reply.ok(orders(user, in.getBoolean("isBuyer"), in.getInt("page")));
			case "/order/new":
				return newOrder(user, in);
			default:
				return new Reply(404, "no " + path);
		}
	}

	/** Booths (type 4), a category with its products (6) or products (7); page -1 is all. */
	private JSONArray merchants(JSONObject in) throws Exception {
		String keywords = in.optString("keywords");
		JSONArray found = new JSONArray();
		JSONArray booths = data.getJSONArray("booths");
		for (int i = 0; i < booths.length(); i++) {
			JSONObject booth = booths.getJSONObject(i);
			JSONArray categories = booth.getJSONArray("categories");
			for (int j = 0; j < categories.length(); j++) {
				JSONObject category = categories.getJSONObject(j);
				if (in.getInt("type") == 6 && category.getString("id").equals(in.optString("id"))) {
					found.put(category);
				}
				JSONArray products = category.getJSONArray("products");
				for (int k = 0; in.getInt("type") == 7 && k < products.length(); k++) {
					if (matches(products.getJSONObject(k).optString("metaKeywords"), keywords)) {
						found.put(products.getJSONObject(k));
					}
				}
			}
			if (in.getInt("type") == 4 && (keywords.isEmpty() ? booth.getString("id").equals(in.optString("id"))
					|| booth(in.optString("id")) == null : matches(booth.optString("metaKeywords"), keywords))) {
				found.put(booth);
			}
		}
		return page(found, in.getInt("page"));
	}

	/**
	 * Keywords "a;b" match when each of them is within the stored keywords, or holds the stored
	 * keywords' first one (its place): "浙江杭州" finds a booth of "浙江". A route "start-end"
	 * matches only a stored route whose ends it holds: "浙江杭州-上海" finds a line "杭州-上海".
	 */
	static boolean matches(String stored, String keywords) {
		String place = stored.split(";")[0];
		for (String keyword : keywords.split(";")) {
			if (keyword.contains("-")) {
				String[] ends = keyword.split("-", 2);
				boolean line = false;
				for (String route : stored.split(";")) {
					String[] stops = route.split("-", 2);
					line |= stops.length == 2 && ends[0].contains(stops[0]) && ends[1].contains(stops[1]);
				}
				if (!line) {
					return false;
				}
			} else if (!stored.contains(keyword) && (place.isEmpty() || !keyword.contains(place))) {
				return false;
			}
		}
		return true;
	}

	static JSONArray page(JSONArray all, int page) throws Exception {
		if (page < 0) {
			return all;
		}
		JSONArray one = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.length(), page * PAGE_SIZE); i++) {
			one.put(all.get(i));
		}
		return one;
	}

	private Reply releaseProduct(JSONObject in, List<byte[]> files) throws Exception {
		JSONObject product = in.has("pid") ? product(in.getString("pid")) : null;
		JSONObject category = null;
		JSONArray booths = data.getJSONArray("booths");
		for (int i = 0; i < booths.length(); i++) {
			JSONArray categories = booths.getJSONObject(i).getJSONArray("categories");
			for (int j = 0; j < categories.length(); j++) {
				if (categories.getJSONObject(j).getString("id").equals(in.getString("categoryId"))) {
					category = categories.getJSONObject(j);
				}
			}
		}
		if (product == null) {
			product = new JSONObject().put("id", String.valueOf(nextId++)).put("images", new JSONArray());
			category.getJSONArray("products").put(product);
		}
		for (String key : new String[]{"name", "description", "shortDescription", "brand", "metaKeywords", "price", "quantityUnit"}) {
			product.put(key, in.optString(key));
		}
		product.put("quantity", in.optInt("quantity")).put("categoryId", Long.parseLong(category.getString("id")))
				.put("categoryName", category.getString("name"));
		JSONArray attributes = new JSONArray();
		JSONArray sent = in.optJSONArray("attrList");
		for (int i = 0; sent != null && i < sent.length(); i++) {
			attributes.put(attributeSet(sent.getJSONObject(i)));
		}
		product.put("attributes", attributes);
		store(files, product.getJSONArray("images"));
		return Reply.ok(new JSONObject().put("err", 0));
	}

	/** A sent {"attrSetId", "attr": {"<pool id>": value}} as a product's named attribute set. */
	private JSONObject attributeSet(JSONObject sent) throws Exception {
		JSONArray sets = data.getJSONArray("attributes");
		for (int i = 0; i < sets.length(); i++) {
			JSONObject set = sets.getJSONObject(i);
			if (set.getLong("setid") == sent.getLong("attrSetId")) {
				JSONArray attributes = new JSONArray();
				JSONArray pool = set.getJSONArray("pool");
				for (int j = 0; j < pool.length(); j++) {
					String value = sent.getJSONObject("attr").optString(String.valueOf(pool.getJSONObject(j).getLong("id")), null);
					if (value != null) {
						String code = pool.getJSONObject(j).getString("code");
						attributes.put(new JSONObject().put("attrId", code).put("label", code).put("valueName", value));
					}
				}
				return new JSONObject().put("name", set.getString("name")).put("attributes", attributes);
			}
		}
		return new JSONObject();
	}

	/** A buyer's orders, or those holding products of the user's booth, seen from that booth. */
	private JSONArray orders(JSONObject user, boolean isBuyer, int page) throws Exception {
		JSONArray found = new JSONArray();
		JSONArray orders = data.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			if (isBuyer ? order.getString("buyer").equals(user.getString("phone"))
					: filter(order.getJSONArray("products"), "boothId", user.optString("boothId", "-")).length() > 0) {
				found.put(new JSONObject(order.toString()).put("boothId", isBuyer ? "" : user.getString("boothId")));
			}
		}
		return page(found, page);
	}

	private Reply newOrder(JSONObject user, JSONObject in) throws Exception {
		JSONArray products = new JSONArray();
		double total = 0;
		JSONArray goods = in.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject[] found = productAndBooth(goods.getJSONObject(i).getString("productId"));
			JSONObject product = found[0];
			total += Double.parseDouble(product.optString("price", "0")) * goods.getJSONObject(i).getInt("num");
			JSONArray productImages = product.getJSONArray("images");
			products.put(new JSONObject().put("boothId", found[1].getString("id")).put("num", goods.getJSONObject(i).getInt("num"))
					.put("image", productImages.length() > 0 ? productImages.get(0) : new JSONObject()));
		}
		String number = String.valueOf(nextId++);
		data.getJSONArray("orders").put(new JSONObject().put("orderSerialNumber", number).put("invoiceNumber", "NO" + number)
				.put("buyer", user.getString("phone")).put("totalDue", String.valueOf(total))
				.put("orderDate", System.currentTimeMillis()).put("paymentStatus", 200).put("products", products)
				.put("addresses", in.getJSONArray("addresses")).put("options", in.getJSONObject("options")));
		return Reply.ok(new JSONObject().put("orderNumber", number).put("totalDue", total));
	}

	/** Keeps uploaded pictures under new ids and lists them in images. */
	private void store(List<byte[]> files, JSONArray list) throws Exception {
		for (byte[] file : files) {
			String id = String.valueOf(nextId++);
			images.put(id, file);
			list.put(new JSONObject().put("id", id).put("ts", String.valueOf(System.currentTimeMillis())));
		}
	}

	private JSONObject booth(String id) throws Exception {
		JSONArray found = filter(data.getJSONArray("booths"), "id", id);
		return found.length() == 0 ? null : found.getJSONObject(0);
	}

	private JSONObject product(String id) throws Exception {
		return productAndBooth(id)[0];
	}

	/** The product of that id and its booth; nulls when there is none. */
	private JSONObject[] productAndBooth(String id) throws Exception {
		JSONArray booths = data.getJSONArray("booths");
		for (int i = 0; i < booths.length(); i++) {
			JSONArray categories = booths.getJSONObject(i).getJSONArray("categories");
			for (int j = 0; j < categories.length(); j++) {
				JSONArray found = filter(categories.getJSONObject(j).getJSONArray("products"), "id", id);
				if (found.length() > 0) {
					return new JSONObject[]{found.getJSONObject(0), booths.getJSONObject(i)};
				}
			}
		}
		return new JSONObject[2];
	}

	private static JSONArray filter(JSONArray all, String key, String value) throws Exception {
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString(key).equals(value)) {
				found.put(all.getJSONObject(i));
			}
		}
		return found;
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
