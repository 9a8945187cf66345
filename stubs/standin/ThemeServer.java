package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the theme shop's servers: theme.vendor.example:8080 lists themes and icon packs
 * and serves their files, mytheme.vendor.example:8899 keeps the themes of each device (uuid).
 * It holds what it is given: themes and icon packs as files of the theme folder format (see
 * pink.helper.ThemeManager), served as zips whose top folder is the package name, plus a cover
 * picture each. Lists are newest first; a theme's weight orders them and the weight of a page's
 * last theme is where the next page begins.
 */
public final class ThemeServer {

	public static final int SHOP_PORT = 8080;
	public static final int USER_PORT = 8899;
	/** Themes on one page of the shop. */
	public static final int THEME_PAGE = 10;
	private static final String BASE_URL = "http://theme.vendor.example:" + SHOP_PORT + "/res/";

	private static final class Item {
		int id;
		String packageName;
		int versionCode;
		int weight;
		int downloads;
		Map<String, String> names = new HashMap<String, String>();
		Set<Integer> sorts = new LinkedHashSet<Integer>();
		Map<String, byte[]> files;
		byte[] zip;
		byte[] cover;
	}

	private final Map<Integer, Map<String, String>> sorts = new TreeMap<Integer, Map<String, String>>();
	private final Map<String, Item> themes = new LinkedHashMap<String, Item>();
	private final Map<String, Item> icons = new LinkedHashMap<String, Item>();
	private final Map<String, LinkedHashSet<String>> userThemes = new HashMap<String, LinkedHashSet<String>>();
	private int lastWeight;

	/** An empty server that now answers the shop's and the user-theme paths. */
	public static ThemeServer start() throws IOException {
		final ThemeServer server = new ThemeServer();
		StandInServers.register(SHOP_PORT, "/data/zip/page/querylanguagethemes", new Handler() {
			String answer(Map<String, String> query) throws Exception {
				return server.listThemes(query).toString();
			}
		});
		StandInServers.register(SHOP_PORT, "/data/zip/page/querylanguageicons", new Handler() {
			String answer(Map<String, String> query) throws Exception {
				return server.listIcons(query).toString();
			}
		});
		StandInServers.register(SHOP_PORT, "/res/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] file = server.file(exchange.getRequestURI().getPath().substring("/res/".length()));
				send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
			}
		});
		StandInServers.register(USER_PORT, "/user/theme/get", new Handler() {
			String answer(Map<String, String> query) throws Exception {
				JSONArray result = new JSONArray();
				for (String name : server.userThemes(query.get("uuid"))) {
					result.put(name);
				}
				return new JSONObject().put("code", 0).put("result", result).toString();
			}
		});
		StandInServers.register(USER_PORT, "/user/theme/upload", new Handler() {
			String answer(Map<String, String> query) throws Exception {
				JSONObject content = new JSONObject(query.get("content"));
				JSONArray list = content.getJSONArray("themes");
				LinkedHashSet<String> names = new LinkedHashSet<String>();
				for (int i = 0; i < list.length(); i++) {
					names.add(list.getJSONObject(i).getString("theme_package_name"));
				}
				synchronized (server) {
					server.userThemes.put(content.getString("uuid"), names);
				}
				return new JSONObject().put("code", 0).toString();
			}
		});
		return server;
	}

	/** Stops answering, as a server that is down: every path of both servers is gone. */
	public static void stop() throws IOException {
		for (String path : new String[]{"/data/zip/page/querylanguagethemes", "/data/zip/page/querylanguageicons", "/res/"}) {
			StandInServers.register(SHOP_PORT, path, null);
		}
		for (String path : new String[]{"/user/theme/get", "/user/theme/upload"}) {
			StandInServers.register(USER_PORT, path, null);
		}
	}

	/** The name of a shop tab in a language ("en", "cn", ...). */
	public synchronized void addSort(int sortId, String language, String name) {
		if (!sorts.containsKey(sortId)) {
			sorts.put(sortId, new HashMap<String, String>());
		}
		sorts.get(sortId).put(language, name);
	}

	/**
	 * A theme made of files (paths inside the theme folder, e.g. "drawable-hdpi/bg_touch.png"),
	 * named per language, listed under the tabs sortIds; it becomes the newest theme.
	 */
	public synchronized void addTheme(String packageName, int versionCode, Map<String, String> names, int[] sortIds,
			Map<String, byte[]> files, byte[] cover) throws IOException {
		Item item = item(packageName, versionCode, files, cover);
		item.names.putAll(names);
		for (int sortId : sortIds) {
			item.sorts.add(sortId);
		}
		themes.put(packageName, item);
	}

	/** An icon pack of the theme editor, made of files of the theme folder format. */
	public synchronized void addIconPack(String packageName, int versionCode, Map<String, byte[]> files, byte[] icon)
			throws IOException {
		icons.put(packageName, item(packageName, versionCode, files, icon));
	}

	/** Withdraws a theme or icon pack: it is no longer listed and its files are gone. */
	public synchronized void remove(String packageName) {
		themes.remove(packageName);
		icons.remove(packageName);
	}

	/** How often the zip of the theme or icon pack was downloaded. */
	public synchronized int downloads(String packageName) {
		Item item = themes.containsKey(packageName) ? themes.get(packageName) : icons.get(packageName);
		return item == null ? 0 : item.downloads;
	}

	/** The themes kept for the device uuid. */
	public synchronized Set<String> userThemes(String uuid) {
		LinkedHashSet<String> names = userThemes.get(uuid);
		return names == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(names);
	}

	private Item item(String packageName, int versionCode, Map<String, byte[]> files, byte[] cover) throws IOException {
		Item item = new Item();
		item.id = themes.size() + icons.size() + 1;
		item.packageName = packageName;
		item.versionCode = versionCode;
		item.weight = lastWeight += 10;
		item.files = files;
		item.cover = cover;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(packageName + "/"));
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			zip.putNextEntry(new ZipEntry(packageName + "/" + file.getKey()));
			zip.write(file.getValue());
		}
		zip.close();
		item.zip = bytes.toByteArray();
		return item;
	}

	/**
	 * Themes newest first: of the tab "sort" (-1 and 0: every theme), or matching "text" in a
	 * name or the package; from below the weight "begin" (-1: from the top), one page.
	 */
	private synchronized JSONObject listThemes(Map<String, String> query) throws Exception {
		String language = query.get("language");
		String text = query.get("text");
		int sort = text == null ? Integer.parseInt(query.get("sort")) : -1;
		int begin = Integer.parseInt(query.get("begin"));
		JSONArray data = new JSONArray();
		for (Item item : newestFirst(themes, begin)) {
			if (data.length() == THEME_PAGE) {
				break;
			}
			if (sort > 0 && !item.sorts.contains(sort)) {
				continue;
			}
			if (text != null && !matches(item, text)) {
				continue;
			}
			data.put(new JSONObject().put("id", item.id).put("package_name", item.packageName)
					.put("name", name(item.names, language, item.packageName)).put("content", String.valueOf(item.downloads))
					.put("version_code", item.versionCode).put("weight", item.weight).put("star", 5).put("coin", 0)
					.put("discount", 0).put("download", "").put("cover_url", String.valueOf(item.versionCode))
					.put("angle", "").put("diff", "").put("author", "").put("auhome", ""));
		}
		JSONArray tabs = new JSONArray();
		for (Map.Entry<Integer, Map<String, String>> sortName : sorts.entrySet()) {
			tabs.put(new JSONObject().put("sortId", sortName.getKey())
					.put("sortName", name(sortName.getValue(), language, String.valueOf(sortName.getKey()))));
		}
		return answer().put("sorts", tabs).put("data", data);
	}

	/** Icon packs newest first, from below the weight "begin", at most "limit". */
	private synchronized JSONObject listIcons(Map<String, String> query) throws Exception {
		int begin = Integer.parseInt(query.get("begin"));
		int limit = Integer.parseInt(query.get("limit"));
		JSONArray data = new JSONArray();
		for (Item item : newestFirst(icons, begin)) {
			if (data.length() == limit) {
				break;
			}
			data.put(new JSONObject().put("id", item.id).put("package_name", item.packageName)
					.put("version_code", item.versionCode).put("weight", item.weight));
		}
		return answer().put("data", data);
	}

	private static JSONObject answer() throws Exception {
		return new JSONObject().put("status", 200).put("baseurl", BASE_URL).put("official", "Theme Studio")
				.put("offihome", "http://theme.vendor.example/");
	}

	private static List<Item> newestFirst(Map<String, Item> items, int begin) {
		List<Item> list = new ArrayList<Item>();
		for (Item item : items.values()) {
			if (begin == -1 || item.weight < begin) {
				list.add(0, item);
			}
		}
		return list;
	}

	private static boolean matches(Item item, String text) {
		String word = text.toLowerCase(Locale.US);
		for (String name : item.names.values()) {
			if (name.toLowerCase(Locale.US).contains(word)) {
				return true;
			}
		}
		return item.packageName.toLowerCase(Locale.US).contains(word);
	}

	private static String name(Map<String, String> names, String language, String fallback) {
		if (names.containsKey(language)) {
			return names.get(language);
		}
		return names.containsKey("en") ? names.get("en") : fallback;
	}

	/**
	 * zip/PKG.zip, cover/KEY/PKG.png, icon/PKG.png (the cover), panel/PKG.png and
	 * search/KEY/PKG.png (the theme's panel and search bar pictures); zip1/PKG.zip and
	 * icon1/PKG.png of icon packs.
	 */
	private synchronized byte[] file(String path) {
		String[] parts = path.split("/");
		String name = parts[parts.length - 1];
		String packageName = name.substring(0, Math.max(0, name.lastIndexOf('.')));
		Item item = parts[0].endsWith("1") ? icons.get(packageName) : themes.get(packageName);
		if (item == null) {
			return null;
		}
		String kind = parts[0];
		if (kind.startsWith("zip")) {
			item.downloads++;
			return item.zip;
		} else if (kind.startsWith("icon") || kind.equals("cover")) {
			return item.cover;
		} else if (kind.equals("panel")) {
			return item.files.get("drawable-hdpi/bg_touch.png");
		} else if (kind.equals("search")) {
			return item.files.get("drawable-hdpi/search_panel.png");
		}
		return null;
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Answers the query (GET) or form (POST) parameters with a JSON body. */
	private abstract static class Handler implements HttpHandler {
		abstract String answer(Map<String, String> query) throws Exception;

		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> query = new HashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), query);
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int count; (count = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, count);
			}
			parse(body.toString("UTF-8"), query);
			try {
				send(exchange, 200, answer(query).getBytes("UTF-8"));
			} catch (Exception e) {
				send(exchange, 400, String.valueOf(e).getBytes("UTF-8"));
			}
		}

		private static void parse(String form, Map<String, String> into) throws IOException {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
	}
}
