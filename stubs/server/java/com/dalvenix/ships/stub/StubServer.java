/*
 * Stand-in for the delivery backend (api.delivery.example and api.ships.example), which cannot be
 * had: a small HTTP server written from the app's own calls. Its data lives in memory, seeded from
 * stubs/server/seed.json; it signs users in, keeps orders, enrollments, favourites, notifications
 * and the shop's broadcast, and answers in the JSON the app's parsers read. Errors carry
 * {"message": ...}.
 *
 * Start: java -cp ... com.dalvenix.ships.stub.StubServer (settings: -Dstub.port, default 80;
 * -Dstub.data, default stubs/server/seed.json). It listens on 127.0.0.1 only.
 */
package com.dalvenix.ships.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	static final int PENDING = 0, RUNNING = 1, FINISHED = 2, CANCELLED = -1;
	/** Shippers within this many km of the asked position are reported on the map. */
	static final double NEAR_KM = 20;
	static final int UPDATE_CYCLE_S = 30;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

	/** An error answer: its HTTP status and message. */
	static final class Failure extends RuntimeException {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static final class Order {
		int id;
		JsonObject fields = new JsonObject();
		int status;
		int shipperId;
		int approvedEnrollment;
		boolean liked, disliked;
		OffsetDateTime created, closed;
		/** Each enrollment as {enrollment id, shipper id}. */
		final List<int[]> enrollments = new ArrayList<>();
	}

	private final Path seedFile;
	private final Gson gson = new Gson();
	private HttpServer server;
	private JsonObject shop;
	private final Map<Integer, JsonObject> shippers = new LinkedHashMap<>();
	private JsonArray provinces;
	private final List<Order> orders = new ArrayList<>();
	private final List<int[]> favorites = new ArrayList<>();
	private final List<JsonObject> notifications = new ArrayList<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private int nextOrderId, nextEnrollmentId, nextFavoriteId, nextNotificationId;

	public StubServer(Path seedFile) {
		this.seedFile = seedFile;
		reset();
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = new StubServer(Paths.get(System.getProperty("stub.data", "stubs/server/seed.json")));
		int port = stub.start(Integer.parseInt(System.getProperty("stub.port", "80")));
		System.out.println("Stand-in server on 127.0.0.1:" + port);
	}

	/** Listens on 127.0.0.1; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Drops every change and sessions, and loads the seed again. */
	public synchronized void reset() {
		JsonObject seed;
		try {
			seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + seedFile, e);
		}
		shop = seed.getAsJsonObject("shop");
		shop.addProperty("hasOrders", false);
		shippers.clear();
		for (JsonElement s : seed.getAsJsonArray("shippers")) {
			JsonObject shipper = s.getAsJsonObject();
			shipper.addProperty("likes", 0);
			shipper.addProperty("dislikes", 0);
			shippers.put(shipper.get("id").getAsInt(), shipper);
		}
		provinces = seed.getAsJsonArray("provinces");
		orders.clear();
		favorites.clear();
		notifications.clear();
		tokens.clear();
		nextOrderId = nextEnrollmentId = nextFavoriteId = nextNotificationId = 1;
		OffsetDateTime now = OffsetDateTime.now(ZoneId.systemDefault());
		for (JsonElement e : seed.getAsJsonArray("orders")) {
			JsonObject o = e.getAsJsonObject();
			Map<String, String> form = new HashMap<>();
			for (String key : o.keySet()) {
				if (o.get(key).isJsonPrimitive()) {
					form.put(key, o.get(key).getAsString());
				}
			}
			Order order = createOrder(form, now.minusDays(o.get("daysAgo").getAsInt()));
			order.id = o.get("id").getAsInt();
			nextOrderId = Math.max(nextOrderId, order.id + 1);
			for (JsonElement shipper : o.getAsJsonArray("enrolledShippers")) {
				order.enrollments.add(new int[]{nextEnrollmentId++, shipper.getAsInt()});
			}
			order.status = o.get("status").getAsInt();
			if (o.has("shipper")) {
				order.shipperId = o.get("shipper").getAsInt();
				order.approvedEnrollment = enrollmentOf(order, order.shipperId);
			}
			if (order.status == FINISHED || order.status == CANCELLED) {
				order.closed = order.created;
			}
		}
		for (JsonElement f : seed.getAsJsonArray("favorites")) {
			favorites.add(new int[]{nextFavoriteId++, f.getAsInt()});
		}
		for (JsonElement e : seed.getAsJsonArray("notifications")) {
			JsonObject n = e.getAsJsonObject();
			Order order = n.get("orderId").getAsInt() > 0 ? findOrder(n.get("orderId").getAsInt()) : null;
			int shipperId = n.get("shipper").getAsInt();
			String message = n.has("message") ? n.get("message").getAsString() : null;
			addNotification(n.get("action").getAsString(), order, shipperId,
					order != null ? enrollmentOf(order, shipperId) : 0, message,
					now.minusMinutes(n.get("minutesAgo").getAsInt()));
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
			byte[] raw = exchange.getRequestBody().readAllBytes();
			form.putAll(parseForm(new String(raw, StandardCharsets.UTF_8)));
			JsonElement answer;
			synchronized (this) {
				answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), form,
						exchange.getRequestHeaders().getFirst("Authorization"));
			}
			body = gson.toJson(answer);
		} catch (Failure f) {
			status = f.status;
			JsonObject error = new JsonObject();
			error.addProperty("message", f.getMessage());
			body = gson.toJson(error);
		} catch (RuntimeException e) {
			status = 400;
			JsonObject error = new JsonObject();
			error.addProperty("message", "Yêu cầu không hợp lệ: " + e.getMessage());
			body = gson.toJson(error);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, String> parseForm(String text) {
		Map<String, String> form = new HashMap<>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private Matcher matcher;

	private boolean is(String request, String pattern) {
		matcher = Pattern.compile(pattern).matcher(request);
		return matcher.matches();
	}

	private int arg(int group) {
		return Integer.parseInt(matcher.group(group));
	}

	JsonElement route(String method, String path, Map<String, String> form, String authorization) {
		String request = method + " " + path.replaceAll("/+$", "");
		if (is(request, "POST /api/auth/login")) {
			return login(form.get("username"), form.get("password"));
		}
		if (is(request, "GET /api/geocode/json")) {
			return geocode(form.getOrDefault("address", ""));
		}
		int user = userOf(authorization);
		if (is(request, "POST /api/orders/(\\d+)/enroll")) {
			return enroll(findOrder(arg(1)), user);
		}
		if (user != shop.get("id").getAsInt()) {
			throw new Failure(403, "Chức năng chỉ dành cho cửa hàng.");
		}
		int page = Integer.parseInt(form.getOrDefault("page", "1"));
		int size = Integer.parseInt(form.getOrDefault("size", "10"));
		String search = form.getOrDefault("search", "");
		if (is(request, "GET /api/account")) {
			return account();
		} else if (is(request, "PUT /api/account")) {
			return updateAccount(form);
		} else if (is(request, "PUT /api/account/password")) {
			return changePassword(form);
		} else if (is(request, "GET /api/provinces")) {
			return provincesJson();
		} else if (is(request, "GET /api/shop/orders/pending")) {
			return listOrders(o -> o.status == PENDING, search, page, size, true);
		} else if (is(request, "GET /api/shop/orders")) {
			boolean pending = "true".equals(form.get("pending"));
			return listOrders(o -> !pending || o.status == PENDING, search, page, size, false);
		} else if (is(request, "GET /api/orders")) {
			int state = Integer.parseInt(form.getOrDefault("status", "0"));
			return listOrders(o -> o.status == state, search, page, size, false);
		} else if (is(request, "POST /api/shop/orders")) {
			return orderJson(createOrder(form, OffsetDateTime.now(ZoneId.systemDefault())), false);
		} else if (is(request, "GET /api/(shop/)?orders/(\\d+)")) {
			return orderJson(findOrder(arg(2)), false);
		} else if (is(request, "GET /api/shop/orders/(\\d+)/enrollments")) {
			return enrollmentsJson(findOrder(arg(1)));
		} else if (is(request, "GET /api/shop/orders/(\\d+)/approve/(\\d+)")) {
			Order order = findOrder(arg(1));
			JsonObject json = orderJson(order, false);
			json.add("enrollment", shipperJson(order, enrollment(order, arg(2))));
			return json;
		} else if (is(request, "POST /api/shop/orders/(\\d+)/approve/(\\d+)")) {
			return approve(findOrder(arg(1)), arg(2));
		} else if (is(request, "POST /api/shop/orders/(\\d+)/(cancel|finish)")) {
			return close(findOrder(arg(1)), matcher.group(2).equals("cancel") ? CANCELLED : FINISHED);
		} else if (is(request, "POST /api/shop/orders/(\\d+)/(like|dislike)")) {
			return rate(findOrder(arg(1)), matcher.group(2).equals("like"));
		} else if (is(request, "GET /api/favorites")) {
			return favoritesJson(page, size);
		} else if (is(request, "POST /api/favorites")) {
			return addFavorite(form.getOrDefault("shipper", ""));
		} else if (is(request, "DELETE /api/favorites/(\\d+)")) {
			return removeFavorite(arg(1));
		} else if (is(request, "GET /api/notifications")) {
			return page(notifications, page, size);
		} else if (is(request, "DELETE /api/notifications/(\\d+)")) {
			int id = arg(1);
			if (!notifications.removeIf(n -> n.get("id").getAsInt() == id)) {
				throw new Failure(404, "Không tìm thấy thông báo.");
			}
			return ok();
		} else if (is(request, "(POST|DELETE) /api/locations/broadcast")) {
			return broadcast(matcher.group(1).equals("POST"), form);
		} else if (is(request, "GET /api/locations/shippers")) {
			return locations(form);
		} else if (is(request, "GET /api/shop/reports/day")) {
			return dayReport();
		} else if (is(request, "GET /api/shop/reports/month")) {
			return monthReport();
		}
		throw new Failure(404, "Không tìm thấy " + request);
	}

	// ---- sessions and account ----

	private JsonElement login(String userName, String password) {
		JsonObject user = null;
		if (shop.get("userName").getAsString().equals(userName)) {
			user = shop;
		}
		for (JsonObject shipper : shippers.values()) {
			if (shipper.get("userName").getAsString().equals(userName)) {
				user = shipper;
			}
		}
		if (user == null || !user.get("password").getAsString().equals(password)) {
			throw new Failure(401, "Tên đăng nhập hoặc mật khẩu không đúng.");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user.get("id").getAsInt());
		JsonObject session = new JsonObject();
		session.addProperty("accessToken", token);
		session.addProperty("tokenType", "Bearer");
		session.addProperty("userName", userName);
		return session;
	}

	private int userOf(String authorization) {
		Integer user = authorization == null ? null
				: tokens.get(authorization.replaceFirst("^\\S+\\s+", ""));
		if (user == null) {
			throw new Failure(401, "Phiên đăng nhập đã hết hạn. Vui lòng đăng nhập lại!");
		}
		return user;
	}

	private JsonObject account() {
		JsonObject json = new JsonObject();
		for (String key : new String[]{"userName", "fullName", "email", "phoneNumber"}) {
			json.add(key, shop.get(key));
		}
		return json;
	}

	private void checkPassword(String password) {
		if (!shop.get("password").getAsString().equals(password)) {
			throw new Failure(400, "Mật khẩu hiện tại không đúng.");
		}
	}

	private JsonObject updateAccount(Map<String, String> form) {
		checkPassword(form.get("password"));
		shop.addProperty("fullName", form.get("fullname"));
		shop.addProperty("email", form.get("email"));
		shop.addProperty("phoneNumber", form.get("phoneNumber"));
		return account();
	}

	private JsonObject changePassword(Map<String, String> form) {
		checkPassword(form.get("currentPassword"));
		String password = form.getOrDefault("newPassword", "");
		if (password.isEmpty() || !password.equals(form.get("confirmNewPassword"))) {
			throw new Failure(400, "Mật khẩu mới không khớp.");
		}
		shop.addProperty("password", password);
		return ok();
	}

	// ---- places ----

	private JsonArray provincesJson() {
		JsonArray list = new JsonArray();
		for (JsonElement p : provinces) {
			JsonObject province = new JsonObject();
			province.add("id", p.getAsJsonObject().get("id"));
			province.add("name", p.getAsJsonObject().get("name"));
			JsonArray districts = new JsonArray();
			for (JsonElement d : p.getAsJsonObject().getAsJsonArray("districts")) {
				JsonObject district = new JsonObject();
				district.add("id", d.getAsJsonObject().get("id"));
				district.add("name", d.getAsJsonObject().get("name"));
				districts.add(district);
			}
			province.add("districts", districts);
			list.add(province);
		}
		return list;
	}

	/** {province, district} of a district id, or null. */
	private JsonObject[] district(int id) {
		for (JsonElement p : provinces) {
			for (JsonElement d : p.getAsJsonObject().getAsJsonArray("districts")) {
				if (d.getAsJsonObject().get("id").getAsInt() == id) {
					return new JsonObject[]{p.getAsJsonObject(), d.getAsJsonObject()};
				}
			}
		}
		return null;
	}

	/** The first district, else province, whose name the address holds. */
	private JsonObject geocode(String address) {
		// Matches only the seeded district and province names, as substrings, and gives at most
		// one result; Google's Geocoding API, whose answer shape this follows, parses the address
		// itself and can return several.
		String text = address.toLowerCase(Locale.ROOT);
		JsonObject found = null;
		String name = null;
		for (JsonElement p : provinces) {
			JsonObject province = p.getAsJsonObject();
			for (JsonElement d : province.getAsJsonArray("districts")) {
				if (found == null && text.contains(d.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT))) {
					found = d.getAsJsonObject();
					name = found.get("name").getAsString() + ", " + province.get("name").getAsString();
				}
			}
			if (found == null && text.contains(province.get("name").getAsString().toLowerCase(Locale.ROOT))) {
				found = province.getAsJsonArray("districts").get(0).getAsJsonObject();
				name = province.get("name").getAsString();
			}
		}
		JsonObject answer = new JsonObject();
		JsonArray results = new JsonArray();
		if (found != null) {
			JsonObject location = new JsonObject();
			location.add("lat", found.get("lat"));
			location.add("lng", found.get("lng"));
			JsonObject geometry = new JsonObject();
			geometry.add("location", location);
			JsonObject result = new JsonObject();
			result.addProperty("formatted_address", name);
			result.add("geometry", geometry);
			results.add(result);
		}
		answer.addProperty("status", found != null ? "OK" : "ZERO_RESULTS");
		answer.add("results", results);
		return answer;
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- orders ----

	/** A new pending order of the shop from the app's form; places without coordinates get their district's. */
	private Order createOrder(Map<String, String> form, OffsetDateTime created) {
		Order order = new Order();
		order.id = nextOrderId++;
		order.created = created;
		for (String end : new String[]{"from", "to"}) {
			String address = form.get(end + "Address");
			if (address == null || address.trim().isEmpty()) {
				throw new Failure(400, "Thiếu địa chỉ.");
			}
			JsonObject[] place = district(Integer.parseInt(form.getOrDefault(end + "DistrictId", "0")));
			double lat = Double.parseDouble(form.getOrDefault(end + "Latitude", "0"));
			double lng = Double.parseDouble(form.getOrDefault(end + "Longitude", "0"));
			if (lat == 0 && lng == 0 && place != null) {
				lat = place[1].get("lat").getAsDouble();
				lng = place[1].get("lng").getAsDouble();
			}
			order.fields.addProperty(end + "Address", address);
			order.fields.addProperty(end + "District", place != null ? place[1].get("name").getAsString() : form.get(end + "District"));
			order.fields.addProperty(end + "Province", place != null ? place[0].get("name").getAsString() : form.get(end + "Province"));
			order.fields.addProperty(end + "Latitude", lat);
			order.fields.addProperty(end + "Longitude", lng);
		}
		for (String key : new String[]{"shippingCost", "prepaid", "amount"}) {
			order.fields.addProperty(key, Integer.parseInt(form.getOrDefault(key, "0")));
		}
		order.fields.addProperty("distance", Math.round(distanceKm(order.fields.get("fromLatitude").getAsDouble(),
				order.fields.get("fromLongitude").getAsDouble(), order.fields.get("toLatitude").getAsDouble(),
				order.fields.get("toLongitude").getAsDouble()) * 10) / 10.0);
		order.fields.addProperty("receiver", form.getOrDefault("receiver", ""));
		order.fields.addProperty("receiverName", form.getOrDefault("receiver", ""));
		for (String key : new String[]{"phoneNumber", "deliveryTime", "remark"}) {
			order.fields.addProperty(key, form.getOrDefault(key, ""));
		}
		order.fields.add("creator", shop.get("fullName"));
		orders.add(order);
		return order;
	}

	private Order findOrder(int id) {
		for (Order order : orders) {
			if (order.id == id) {
				return order;
			}
		}
		throw new Failure(404, "Không tìm thấy đơn hàng #" + id + ".");
	}

	private static int enrollmentOf(Order order, int shipperId) {
		for (int[] e : order.enrollments) {
			if (e[1] == shipperId) {
				return e[0];
			}
		}
		return 0;
	}

	private static int[] enrollment(Order order, int enrollmentId) {
		for (int[] e : order.enrollments) {
			if (e[0] == enrollmentId) {
				return e;
			}
		}
		throw new Failure(404, "Shipper không nhận đơn hàng này.");
	}

	/** The shop's orders that pass the filter and hold the keyword, newest first, one page. */
	private JsonArray listOrders(Predicate<Order> filter, String search, int page, int size, boolean withEnrollments) {
		String keyword = search.trim().toLowerCase(Locale.ROOT);
		List<JsonObject> list = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order order = orders.get(i);
			String text = (order.fields.get("fromAddress").getAsString() + " " + order.fields.get("toAddress").getAsString()
					+ " " + order.fields.get("receiver").getAsString()).toLowerCase(Locale.ROOT);
			if (filter.test(order) && text.contains(keyword)) {
				list.add(orderJson(order, withEnrollments));
			}
		}
		return page(list, page, size);
	}

	private static JsonArray page(List<JsonObject> list, int page, int size) {
		JsonArray json = new JsonArray();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(list.size(), page * size); i++) {
			json.add(list.get(i));
		}
		return json;
	}

	/** The order with "enrollments" (all of them) or "enrollment" (its shipper's, {} when none). */
	private JsonObject orderJson(Order order, boolean withEnrollments) {
		JsonObject json = order.fields.deepCopy();
		json.addProperty("id", order.id);
		json.addProperty("status", order.status);
		if (withEnrollments) {
			json.add("enrollments", enrollmentsJson(order));
		} else {
			json.add("enrollment", order.shipperId != 0
					? shipperJson(order, new int[]{order.approvedEnrollment, order.shipperId}) : new JsonObject());
		}
		return json;
	}

	private JsonArray enrollmentsJson(Order order) {
		JsonArray list = new JsonArray();
		for (int[] e : order.enrollments) {
			list.add(shipperJson(order, e));
		}
		return list;
	}

	/** A shipper as the app's ShipperModel reads it; id is the enrollment's (or favourite's) id. */
	private JsonObject shipperJson(Order order, int[] idAndShipper) {
		JsonObject shipper = shippers.get(idAndShipper[1]);
		JsonObject json = new JsonObject();
		json.addProperty("id", idAndShipper[0]);
		for (String key : new String[]{"userName", "fullName", "phoneNumber", "email", "vip", "likes", "dislikes"}) {
			json.add(key, shipper.get(key));
		}
		int delivered = 0;
		for (Order o : orders) {
			if (o.shipperId == idAndShipper[1] && o.status == FINISHED) {
				delivered++;
			}
		}
		json.addProperty("orders", delivered);
		json.addProperty("liked", order != null && order.liked);
		json.addProperty("disliked", order != null && order.disliked);
		boolean favorite = false;
		for (int[] f : favorites) {
			favorite |= f[1] == idAndShipper[1];
		}
		json.addProperty("favorite", favorite);
		return json;
	}

	private JsonObject enroll(Order order, int shipperId) {
		if (!shippers.containsKey(shipperId)) {
			throw new Failure(403, "Chức năng chỉ dành cho shipper.");
		}
		if (order.status != PENDING) {
			throw new Failure(400, "Đơn hàng không còn chờ shipper.");
		}
		int id = enrollmentOf(order, shipperId);
		if (id == 0) {
			id = nextEnrollmentId++;
			order.enrollments.add(new int[]{id, shipperId});
			addNotification("ENROLL", order, shipperId, id, null, OffsetDateTime.now(ZoneId.systemDefault()));
		}
		return shipperJson(order, new int[]{id, shipperId});
	}

	private JsonObject approve(Order order, int enrollmentId) {
		int[] e = enrollment(order, enrollmentId);
		if (order.status != PENDING) {
			throw new Failure(400, "Đơn hàng đã có shipper.");
		}
		order.status = RUNNING;
		order.shipperId = e[1];
		order.approvedEnrollment = e[0];
		return orderJson(order, false);
	}

	private JsonObject close(Order order, int status) {
		if (order.status != RUNNING) {
			throw new Failure(400, "Chỉ đơn hàng đang chạy mới huỷ hoặc hoàn thành được.");
		}
		order.status = status;
		order.closed = OffsetDateTime.now(ZoneId.systemDefault());
		return orderJson(order, false);
	}

	private JsonObject rate(Order order, boolean like) {
		if (order.shipperId == 0) {
			throw new Failure(400, "Đơn hàng chưa có shipper.");
		}
		if (like ? order.liked : order.disliked) {
			throw new Failure(400, "Bạn đã đánh giá shipper này.");
		}
		JsonObject shipper = shippers.get(order.shipperId);
		String key = like ? "likes" : "dislikes";
		shipper.addProperty(key, shipper.get(key).getAsInt() + 1);
		if (like) {
			order.liked = true;
		} else {
			order.disliked = true;
		}
		return orderJson(order, false);
	}

	// ---- favourites and notifications ----

	private JsonArray favoritesJson(int page, int size) {
		List<JsonObject> list = new ArrayList<>();
		for (int[] f : favorites) {
			list.add(shipperJson(null, f));
		}
		return page(list, page, size);
	}

	private JsonObject addFavorite(String userName) {
		for (JsonObject shipper : shippers.values()) {
			if (shipper.get("userName").getAsString().equals(userName)) {
				int shipperId = shipper.get("id").getAsInt();
				for (int[] f : favorites) {
					if (f[1] == shipperId) {
						return shipperJson(null, f);
					}
				}
				int[] favorite = {nextFavoriteId++, shipperId};
				favorites.add(favorite);
				return shipperJson(null, favorite);
			}
		}
		throw new Failure(404, "Không tìm thấy shipper " + userName + ".");
	}

	private JsonObject removeFavorite(int id) {
		if (!favorites.removeIf(f -> f[0] == id)) {
			throw new Failure(404, "Không tìm thấy shipper yêu thích.");
		}
		return ok();
	}

	/** Newest first: new ones go to the front. */
	private void addNotification(String action, Order order, int shipperId, int enrollmentId, String message,
			OffsetDateTime time) {
		JsonObject shipper = shippers.get(shipperId);
		JsonObject data = new JsonObject();
		data.addProperty("action", action);
		data.addProperty("orderId", order != null ? order.id : 0);
		data.addProperty("enrollmentId", enrollmentId);
		if (shipper != null) {
			data.add("owner", shipper.get("userName"));
			data.add("ownerName", shipper.get("fullName"));
			data.add("ownerPhone", shipper.get("phoneNumber"));
		}
		JsonObject n = new JsonObject();
		n.addProperty("id", nextNotificationId++);
		n.addProperty("message", message != null ? message
				: shipper.get("fullName").getAsString() + " nhận đơn hàng #" + order.id);
		n.addProperty("alertMessage", message != null ? message
				: shipper.get("fullName").getAsString() + " muốn nhận đơn hàng đến " + order.fields.get("toAddress").getAsString());
		n.addProperty("modifiedTime", TIME.format(time));
		n.add("data", data);
		int at = 0;
		while (at < notifications.size() && notifications.get(at).get("modifiedTime").getAsString()
				.compareTo(n.get("modifiedTime").getAsString()) > 0) {
			at++;
		}
		notifications.add(at, n);
	}

	// ---- map and reports ----

	private JsonObject broadcast(boolean on, Map<String, String> form) {
		if (on && form.containsKey("latitude")) {
			shop.addProperty("lat", Double.parseDouble(form.get("latitude")));
			shop.addProperty("lng", Double.parseDouble(form.get("longitude")));
		} else if (on && !shop.get("vip").getAsBoolean()) {
			throw new Failure(400, "Chưa có vị trí của cửa hàng.");
		}
		shop.addProperty("hasOrders", on);
		return ok();
	}

	private JsonObject locations(Map<String, String> form) {
		double lat = form.containsKey("latitude") ? Double.parseDouble(form.get("latitude")) : shop.get("lat").getAsDouble();
		double lng = form.containsKey("longitude") ? Double.parseDouble(form.get("longitude")) : shop.get("lng").getAsDouble();
		JsonObject shopJson = account();
		shopJson.add("vip", shop.get("vip"));
		shopJson.add("hasOrders", shop.get("hasOrders"));
		shopJson.add("location", location(shop.get("lat").getAsDouble(), shop.get("lng").getAsDouble()));
		JsonArray list = new JsonArray();
		for (JsonObject shipper : shippers.values()) {
			double sLat = shipper.get("lat").getAsDouble(), sLng = shipper.get("lng").getAsDouble();
			if (distanceKm(lat, lng, sLat, sLng) <= NEAR_KM) {
				JsonObject json = new JsonObject();
				for (String key : new String[]{"userName", "fullName", "email", "phoneNumber", "remark", "vip", "level"}) {
					json.add(key, shipper.get(key));
				}
				JsonArray carrying = new JsonArray();
				for (Order order : orders) {
					if (order.status == RUNNING && order.shipperId == shipper.get("id").getAsInt()) {
						carrying.add(order.id);
					}
				}
				json.add("orders", carrying);
				json.add("location", location(sLat, sLng));
				list.add(json);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("shop", shopJson);
		answer.add("shippers", list);
		answer.addProperty("updateCycle", UPDATE_CYCLE_S);
		return answer;
	}

	private static JsonObject location(double lat, double lng) {
		JsonObject json = new JsonObject();
		json.addProperty("lat", lat);
		json.addProperty("lng", lng);
		return json;
	}

	private JsonObject dayReport() {
		LocalDate today = LocalDate.now(ZoneId.systemDefault());
		int count = 0;
		for (Order order : orders) {
			if (order.created.toLocalDate().equals(today)) {
				count++;
			}
		}
		JsonObject json = new JsonObject();
		json.addProperty("orders", count);
		return json;
	}

	/** This year's shipping costs of finished orders, by the month they finished. */
	private JsonObject monthReport() {
		int year = LocalDate.now(ZoneId.systemDefault()).getYear();
		int[] months = new int[13];
		int total = 0;
		for (Order order : orders) {
			if (order.status == FINISHED && order.closed.getYear() == year) {
				int cost = order.fields.get("shippingCost").getAsInt();
				months[order.closed.getMonthValue()] += cost;
				total += cost;
			}
		}
		JsonObject byMonth = new JsonObject();
		for (int m = 1; m <= 12; m++) {
			byMonth.addProperty(String.valueOf(m), months[m]);
		}
		JsonObject json = new JsonObject();
		json.addProperty("total", total);
		json.add("months", byMonth);
		return json;
	}

	private static JsonObject ok() {
		JsonObject json = new JsonObject();
		json.addProperty("message", "OK");
		return json;
	}
}
