// A stand-in for the lens catalog server, for tests and the start command: a small HTTP server on
// 127.0.0.1 that answers the app's enlens-*.php endpoints from /lensserver/lenses.json on the
// classpath, serves /lensserver/placeholder.png for every path under /img/, and imitates the VK
// method/wall.post call used for sharing. Every answer is computed from the data on each request.
package lensserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Each request goes through handle, which merges query and POST-form parameters and dispatches on
 * the path to one endpoint method. The search endpoints filter the lenses array with find, sort
 * matches by descending id and cut out one page with page. wall.post appends to the posts list
 * under that list's lock. start must run before anything is served, and stop clears the server so
 * start can run again.
 */
public class LensServer
{
	static final String[] FLAGS = {"usm", "macro", "fisheye", "mirror", "shift", "tilt", "softmode", "is", "dc"};

	private final JsonObject data;
	private final byte[] placeholder;
	private final List<String> posts = new ArrayList<>();
	private HttpServer server;
	private ExecutorService executor;

	/** Loads the data file and the placeholder image from the classpath. */
	public LensServer() throws IOException
	{
		try (InputStream in = resource("/lensserver/lenses.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		try (InputStream in = resource("/lensserver/placeholder.png")) {
			placeholder = in.readAllBytes();
		}
	}

	private static InputStream resource(String name) throws IOException
	{
		InputStream in = LensServer.class.getResourceAsStream(name);
		if (in == null) throw new IOException("resource not found: " + name);
		return in;
	}

	/** Binds 127.0.0.1 on a free port, starts serving and returns "http://127.0.0.1:<port>/". */
	public synchronized String start() throws IOException
	{
		if (server != null) throw new IllegalStateException("already started");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public synchronized void stop()
	{
		if (server == null) return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
	}

	/** Messages posted to method/wall.post with an access token, in order. */
	public List<String> wallPosts()
	{
		synchronized (posts) {
			return new ArrayList<>(posts);
		}
	}

	/// Dispatch

	private void handle(HttpExchange ex) throws IOException
	{
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = parseQuery(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				p.putAll(parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), bodyCharset(ex)));
			}
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", placeholder);
				return;
			}
			JsonElement answer;
			switch (path) {
				case "/enlens-versionapi.php": answer = object("version", "1.2"); break;
				case "/enlens-param.php": answer = params(); break;
				case "/enlens-top-brand.php": answer = top(p, "brand"); break;
				case "/enlens-top-system.php": answer = top(p, "system"); break;
				case "/enlens-search.php": answer = search(p); break;
				case "/enlens-param-search.php": answer = paramSearch(p); break;
				case "/enlens-about.php": answer = about(p); break;
				case "/method/wall.post": answer = wallPost(p); break;
				default: send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8)); return;
			}
			sendJson(ex, 200, answer);
		} catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
			// bad numbers, unknown sec_ids or a malformed lens JSON in the request
			sendJson(ex, 400, object("error", "bad request: " + e.getMessage()));
		} catch (RuntimeException e) {
			sendJson(ex, 500, object("error", "server error: " + e));
		} finally {
			ex.close();
		}
	}

	private static Charset bodyCharset(HttpExchange ex)
	{
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.toLowerCase(Locale.ROOT).indexOf("charset=");
		if (at < 0) return StandardCharsets.UTF_8;
		try {
			return Charset.forName(type.substring(at + 8).split(";")[0].trim().replace("\"", ""));
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	static Map<String, String> parseQuery(String query, Charset cs)
	{
		Map<String, String> m = new HashMap<>();
		if (query == null || query.isEmpty()) return m;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
		}
		return m;
	}

	private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException
	{
		send(ex, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/// Endpoints

	private JsonObject params()
	{
		JsonObject o = new JsonObject();
		for (String k : new String[] {"autofocus", "formats", "focusdestination", "diaphragms", "focallength", "typeslenses_one", "typeslenses_two", "typeslenses_three"}) {
			o.add(k, data.get(k).deepCopy());
		}
		o.add("brands", table("brands", "brand", true));
		o.add("brands_others", table("brands", "brand", false));
		o.add("systems", table("systems", "system", true));
		o.add("systems_others", table("systems", "system", false));
		return o;
	}

	/** The rows of a brand or system table with the given popular flag, as {id, <name>}. */
	private JsonArray table(String tableName, String name, boolean popular)
	{
		JsonArray a = new JsonArray();
		for (JsonElement e : data.getAsJsonArray(tableName)) {
			JsonObject row = e.getAsJsonObject();
			if ((row.get("popular").getAsInt() == 1) == popular) a.add(object("id", row.get("id"), name, row.get(name)));
		}
		return a;
	}

	private JsonElement top(Map<String, String> p, String key)
	{
		Integer id = intOrNull(p.get(key));
		String type = p.get("typelens");
		boolean main = "1".equals(p.get("main"));
		List<JsonObject> found = find(l -> (id == null || num(l, key) == id)
				&& (type == null || type.isEmpty() || type.equals(str(l, "type")))
				&& (!main || num(l, "main") == 1));
		if (found.isEmpty()) return object("error", "not find");
		return page(found, p.get("page"), p.get("rows"), l -> object("id", l.get("id"), "fullname", l.get("fullname"),
				"img", l.get("img"), "vote", l.get("vote"), "photos", l.getAsJsonArray("photos").size()));
	}

	private JsonElement search(Map<String, String> p)
	{
		String q = p.getOrDefault("lens", "").trim().toLowerCase(Locale.ROOT);
		List<JsonObject> found = find(l -> str(l, "fullname").toLowerCase(Locale.ROOT).contains(q));
		if (found.isEmpty()) return object("error", "not found");
		return page(found, p.get("page"), p.get("rows"), l -> object("id", l.get("id"), "fullname", l.get("fullname"), "img", l.get("img")));
	}

	private JsonElement paramSearch(Map<String, String> form)
	{
		JsonObject q = JsonParser.parseString(form.getOrDefault("lens", "{}")).getAsJsonObject();
		Map<String, String> p = new HashMap<>();
		for (Map.Entry<String, JsonElement> e : q.entrySet()) {
			if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().getAsString().trim());
		}
		Integer system = intOrNull(p.get("system_id")), brand = intOrNull(p.get("brand_id")), af = intOrNull(p.get("autofocus"));
		Integer priceFrom = intOrNull(p.get("price_from")), priceTo = intOrNull(p.get("price_to"));
		String type = p.getOrDefault("type", ""), format = p.getOrDefault("format", "");
		Double focalFrom = secValue("focallength", p.get("focallength")), focalTo = secValue("focallength", p.get("focallength2"));
		Double diaFrom = secValue("diaphragms", p.get("diaphragm")), diaTo = secValue("diaphragms", p.get("diaphragm2"));
		List<JsonObject> found = find(l -> {
			if (system != null && num(l, "system") != system) return false;
			if (brand != null && num(l, "brand") != brand) return false;
			if (af != null && num(l, "autofocus") != af) return false;
			if (!type.isEmpty() && !type.equals(str(l, "type"))) return false;
			if (!format.isEmpty() && !format.equals(str(l, "format"))) return false;
			if (focalFrom != null && num(l, "focallength2") < focalFrom) return false;
			if (focalTo != null && num(l, "focallength") > focalTo) return false;
			if (diaFrom != null && num(l, "diaphragm") < diaFrom) return false;
			if (diaTo != null && num(l, "diaphragm") > diaTo) return false;
			if (priceFrom != null && num(l, "price") < priceFrom) return false;
			if (priceTo != null && num(l, "price") > priceTo) return false;
			for (String flag : FLAGS) {
				if ("1".equals(p.get(flag)) && num(l, flag) != 1) return false;
			}
			return true;
		});
		if (found.isEmpty()) return object("error", "not found");
		return page(found, p.get("page"), p.get("rows"), l -> object("id", l.get("id"), "img", l.get("img"),
				"fullname", l.get("fullname"), "login", l.get("login"), "system", systemName(l), "vote", l.get("vote"),
				"recalls", l.getAsJsonArray("recalls").size(), "photos", l.getAsJsonArray("photos").size()));
	}

	private JsonElement about(Map<String, String> p)
	{
		Integer id;
		try {
			id = intOrNull(p.get("id"));
		} catch (IllegalArgumentException e) {
			id = null;
		}
		JsonObject l = id == null ? null : lens(id);
		if (l == null) return object("error", "not found");
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "url", "fullname", "img", "info", "characteristics", "features", "links",
				"login", "pdf", "photos", "pictures", "ratings", "recalls"}) {
			o.add(k, l.get(k).deepCopy());
		}
		JsonArray similar = new JsonArray();
		for (JsonElement s : l.getAsJsonArray("similar")) {
			JsonObject other = lens(s.getAsInt());
			if (other == null) continue;
			boolean zoom = num(other, "focallength") != num(other, "focallength2");
			similar.add(object("id", other.get("id"), "url", other.get("url"), "fullname", other.get("fullname"),
					"system", systemName(other), "img", other.get("img"), "diaphragm", str(other, "diaphragm"),
					"diaphragm2", other.has("diaphragm2") ? str(other, "diaphragm2") : "",
					"mindiaphragm", str(other, "mindiaphragm"), "focallength", str(other, "focallength"),
					"focallength2", zoom ? str(other, "focallength2") : ""));
		}
		o.add("similar", similar);
		o.addProperty("system", systemName(l));
		o.add("forum", l.get("forum"));
		return o;
	}

	private JsonElement wallPost(Map<String, String> p)
	{
		String token = p.get("access_token");
		// Any non-empty access_token is accepted without being checked, unlike VK, which rejects
		// an invalid token with error 5.
		if (token == null || token.isEmpty()) {
			return object("error", object("error_code", 5, "error_msg", "User authorization failed: no access_token passed."));
		}
		int postId;
		// Here post_id counts up from 1 for each server instance, and every parameter except
		// access_token and message is ignored, owner_id and attachments included. VK, by contrast,
		// posts to the wall that owner_id names and returns that wall's own post id.
		synchronized (posts) {
			posts.add(p.getOrDefault("message", ""));
			postId = posts.size();
		}
		return object("response", object("post_id", postId));
	}

	/// Helpers

	/** Lenses matching the filter, latest (highest id) first. */
	private List<JsonObject> find(Predicate<JsonObject> filter)
	{
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("lenses")) {
			if (filter.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
		}
		out.sort(Comparator.comparingInt((JsonObject l) -> l.get("id").getAsInt()).reversed());
		return out;
	}

	/** One page (one-based, rows long; 30 if not given) of the matches, each row carrying countrows. */
	private static JsonArray page(List<JsonObject> found, String page, String rows, Function<JsonObject, JsonObject> row)
	{
		Integer pg = intOrNull(page), n = intOrNull(rows);
		int size = n == null || n <= 0 ? 30 : n, from = (pg == null || pg < 1 ? 0 : pg - 1) * size;
		JsonArray a = new JsonArray();
		for (int i = from; i < found.size() && i < from + size; i++) {
			JsonObject o = row.apply(found.get(i));
			o.addProperty("countrows", found.size());
			a.add(o);
		}
		return a;
	}

	private JsonObject lens(int id)
	{
		for (JsonElement e : data.getAsJsonArray("lenses")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
		}
		return null;
	}

	private String systemName(JsonObject lens)
	{
		for (JsonElement e : data.getAsJsonArray("systems")) {
			if (e.getAsJsonObject().get("id").getAsInt() == num(lens, "system")) return str(e.getAsJsonObject(), "system");
		}
		return "";
	}

	/** The numeric value of the list entry (focallength or diaphragms) with the given sec_id; null for no filter. */
	private Double secValue(String list, String secId)
	{
		Integer sec = intOrNull(secId);
		if (sec == null) return null;
		String field = list.equals("diaphragms") ? "diaphragm" : list;
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get("sec_id").getAsInt() == sec) return Double.valueOf(str(e.getAsJsonObject(), field));
		}
		throw new IllegalArgumentException("unknown " + list + " sec_id " + secId);
	}

	/** null for a missing or empty value; NumberFormatException (an IllegalArgumentException) for junk. */
	static Integer intOrNull(String s)
	{
		return s == null || s.trim().isEmpty() ? null : Integer.valueOf(s.trim());
	}

	private static double num(JsonObject o, String key)
	{
		return o.get(key).getAsDouble();
	}

	/** A member as text; numbers keep their text from the data file (1.8 -> "1.8", 2 -> "2"). */
	private static String str(JsonObject o, String key)
	{
		return o.get(key).getAsString();
	}

	/** A JsonObject from key/value pairs; values are JsonElements, Strings, Numbers or Booleans. */
	private static JsonObject object(Object... kv)
	{
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
			else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
			else o.addProperty((String) kv[i], v == null ? null : v.toString());
		}
		return o;
	}
}
