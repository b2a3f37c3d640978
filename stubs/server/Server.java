package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the player's web service, on loopback. It answers from what it holds (the data
 * folder beside it: songs.txt, lyrics/, art/, videos.txt, countries.txt, languages.txt, ads.txt,
 * twitter.txt) and what clients sent: registration, version check, lyrics get and set, album
 * art, YouTube search, languages, countries, charts, search, shoutwall, ads and ad clicks. It also
 * holds plain stand-ins for the sign-in (Hungama client id, auth, confirm), billing (status and
 * charge: unpaid, the charge refused) and Twitter (xAuth token exchange, status post, follow).
 * Usage: java server.Server [port] [data folder]
 */
public final class Server {
	/** The version the service reports as the latest, whether it is mandatory, and where it is. */
	public static volatile String latestVersion = "1.0.0";
	public static volatile boolean mandatory = false;
	public static volatile String upgradeUrl = "http://127.0.0.1:8642/store";
	/** Whether the sign-in service reports a new account as in use on another device. */
	public static volatile boolean accountInUse = false;

	private final File data;
	private final HttpServer http;
	private final Map<String, String[]> users = new ConcurrentHashMap<>();
	private final Map<String, String> clients = new ConcurrentHashMap<>();
	private final Map<String, List<String[]>> shouts = new ConcurrentHashMap<>();
	private final Map<String, String> timings = new ConcurrentHashMap<>();
	private final Map<String, Integer> plays = new ConcurrentHashMap<>();
	private final Map<String, Integer> clicks = new ConcurrentHashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
	private int nextId = 1;
	private int nextAd;
	boolean paid;

	public Server(int port, File data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
	}

	public static void main(String[] args) throws IOException {
		Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8642,
				new File(args.length > 1 ? args[1] : "stubs/server/data"));
		server.start();
		System.out.println("server stand-in on http://127.0.0.1:" + server.http.getAddress().getPort());
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The statuses posted to the Twitter stand-in, in order. */
	public List<String> posts() {
		return posts;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), q);
		parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), q);
		String path = exchange.getRequestURI().getPath();
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		int status = 200;
		Object body;
		try {
			body = answer(path, q, host, exchange.getRequestHeaders().getFirst("Authorization"));
		} catch (Refused e) {
			status = e.status;
			body = e.getMessage();
		}
		if (body == null) {
			status = 404;
			body = "not found";
		}
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized Object answer(String path, Map<String, String> q, String host, String auth) throws IOException {
		switch (path) {
		case "/register/tmp":
			return UUID.randomUUID().toString();
		case "/register/user": {
			String handle = q.get("handle");
			if (handle == null || q.get("email") == null || q.get("pass") == null)
				return "<response success=\"false\">Missing user name, email or password</response>";
			for (String[] user : users.values())
				if (user[0].equalsIgnoreCase(handle))
					return "<response success=\"false\">The user name " + xml(handle) + " is taken</response>";
			String uuid = UUID.randomUUID().toString();
			users.put(uuid, new String[] { handle, q.get("email"), q.get("pass") });
			return "<response success=\"true\" uuid=\"" + uuid + "\"/>";
		}
		case "/version": {
			boolean outdated = compare(q.get("ver"), latestVersion) < 0;
			return "<result><status>" + (outdated ? "outdated" : "current") + "</status><latest>" + latestVersion
					+ "</latest><mandatory>" + (outdated && mandatory) + "</mandatory><upgrade_url>" + xml(upgradeUrl)
					+ "</upgrade_url></result>";
		}
		case "/hungama/clientid": {
			String cid = "cid-" + nextId++;
			clients.put(cid, "");
			return response("0", "clientid", cid);
		}
		case "/hungama/auth": {
			String cid = q.get("cid");
			if (cid == null || !clients.containsKey(cid))
				return response("2", "message", "Unknown client id");
			if (accountInUse && clients.get(cid).isEmpty()) {
				String unqid = "unq-" + nextId++;
				clients.put(cid, unqid);
				return response("1", "unqid", unqid);
			}
			return response("0", "userid", "user-" + cid);
		}
		case "/hungama/confirm": {
			String cid = q.get("cid");
			if (cid == null || !clients.containsKey(cid) || !clients.get(cid).equals(q.get("unqid")))
				return response("3", "message", "Nothing to confirm");
			return response("0", "userid", "user-" + cid);
		}
		case "/hungama/status":
			if (paid)
				return response("0", "message", "Subscribed");
			return "<response><code>1</code><message>Not subscribed</message><sub_offer>"
					+ "<offer><sub_id>daily</sub_id><charge_id>c-daily</charge_id><sub_type>daily</sub_type><sub_cost>1</sub_cost><sub_txt>One day, 1 unit</sub_txt></offer>"
					+ "<offer><sub_id>monthly</sub_id><charge_id>c-monthly</charge_id><sub_type>monthly</sub_type><sub_cost>10</sub_cost><sub_txt>One month, 10 units</sub_txt></offer>"
					+ "</sub_offer></response>";
		case "/hungama/charge":
			return paid ? response("0", "message", "Charged") : response("5", "message", "Billing is not available");
		case "/lyrics/get":
			return lyrics(q);
		case "/lyrics/set": {
			String timed = q.get("TUNELYRICS");
			if (timed == null)
				return "<response success=\"false\"/>";
			String[] song = q.get("groupId") != null ? song(Integer.parseInt(q.get("groupId"))) : null;
			timings.put(key(song != null ? song[0] : q.get("artist"), song != null ? song[2] : q.get("title"), q.get("lang")), timed);
			return "<response success=\"true\"/>";
		}
		case "/albumart": {
			File art = new File(data, "art/" + q.get("artist") + " - " + q.get("album") + ".png");
			if (!art.isFile())
				return "<albumart/>";
			return "<albumart><mediumImageUrl>" + host + "/art/" + url(art.getName()) + "</mediumImageUrl></albumart>";
		}
		case "/youtube": {
			StringBuilder out = new StringBuilder("<videos>");
			for (String[] v : rows("videos.txt", 6))
				if (contains(v[0], q.get("title")) || contains(v[0], q.get("artist")))
					out.append("<video><title>").append(xml(v[0])).append("</title><description>").append(xml(v[1]))
							.append("</description><seconds>").append(v[2]).append("</seconds><thumbnail>").append(xml(v[3]))
							.append("</thumbnail><url_low>").append(xml(v[4])).append("</url_low><url_high>").append(xml(v[5]))
							.append("</url_high></video>");
			return out.append("</videos>").toString();
		}
		case "/languages": {
			StringBuilder out = new StringBuilder("<languages>");
			for (String[] l : rows("languages.txt", 2))
				out.append("<language code=\"").append(l[0]).append("\">").append(xml(l[1])).append("</language>");
			return out.append("</languages>").toString();
		}
		case "/countries": {
			StringBuilder out = new StringBuilder("<countries>");
			for (String[] c : rows("countries.txt", 2))
				out.append("<country><code>").append(c[0]).append("</code><name>").append(xml(c[1])).append("</name></country>");
			return out.append("</countries>").toString();
		}
		case "/charts":
			return charts("artists".equals(q.get("type")));
		case "/search":
			return search(q);
		case "/shoutwall/list": {
			StringBuilder out = new StringBuilder("<shoutwall>");
			for (String[] s : shouts.getOrDefault(key(q.get("artist"), q.get("song"), null), new ArrayList<String[]>()))
				out.append("<message><message_text>").append(xml(s[1])).append("</message_text>")
						.append(s[0] == null ? "" : "<handle>" + xml(s[0]) + "</handle>").append("</message>");
			return out.append("</shoutwall>").toString();
		}
		case "/shoutwall/post": {
			if (q.get("message") == null)
				return "<response/>";
			String[] user = users.get(String.valueOf(q.get("user")));
			shouts.computeIfAbsent(key(q.get("artist"), q.get("song"), null), k -> new ArrayList<String[]>())
					.add(new String[] { user == null ? null : user[0], q.get("message") });
			return "<response><messageId>" + nextId++ + "</messageId></response>";
		}
		case "/ads/get": {
			List<String[]> ads = rows("ads.txt", 4);
			if (ads.isEmpty())
				return "<ad/>";
			String[] ad = ads.get(nextAd++ % ads.size());
			return "<ad id=\"" + ad[0] + "\" click=\"" + xml(ad[1]) + "\"><text>" + xml(ad[2]) + "</text>"
					+ (ad[3].isEmpty() ? "" : "<image>" + host + "/art/" + url(ad[3]) + "</image>") + "</ad>";
		}
		case "/ads/click":
			clicks.merge(String.valueOf(q.get("ad")), 1, Integer::sum);
			return "ok";
		case "/twitter/oauth/access_token":
			// Only the user name and password are matched against twitter.txt; x_auth_mode and the
			// consumer's signature are ignored, unlike Twitter's xAuth, which needs
			// x_auth_mode=client_auth on a signed request.
			for (String[] t : rows("twitter.txt", 2))
				if (t[0].equals(q.get("x_auth_username")) && t[1].equals(q.get("x_auth_password"))) {
					String token = "tok-" + nextId++;
					tokens.put(token, t[0]);
					return "oauth_token=" + token + "&oauth_token_secret=sec-" + token;
				}
			throw new Refused(401, "Invalid user name or password");
		case "/twitter/statuses/update":
		case "/twitter/friendships/create": {
			String token = auth == null ? null : between(auth, "oauth_token=\"", "\"");
			// Only the oauth_token value in the Authorization header is looked up here; the OAuth
			// signature, nonce and timestamp are never checked, unlike Twitter, which refuses a
			// request whose signature does not verify.
			if (token == null || !tokens.containsKey(URLDecoder.decode(token, "UTF-8")))
				throw new Refused(401, "Not signed in");
			if (path.endsWith("update"))
				posts.add(q.get("status"));
			return "{\"id\":" + nextId++ + "}";
		}
		case "/store":
		case "/facebook":
			return "<html><body>" + path.substring(1) + "</body></html>";
		default:
			if (path.startsWith("/art/")) {
				File art = new File(data, "art/" + path.substring(5));
				return art.isFile() ? Files.readAllBytes(art.toPath()) : null;
			}
			return null;
		}
	}

	private String lyrics(Map<String, String> q) throws IOException {
		String title = q.get("title");
		int id = find(q.get("artist"), title);
		String[] song = id == -1 ? null : song(id);
		String artist = song != null ? song[0] : q.get("artist");
		if (song != null && q.get("lang") == null)
			plays.merge(song[0] + "|" + song[2], 1, Integer::sum);
		String lang = q.get("lang");
		String stored = timings.get(key(artist, title, lang));
		List<String> lines = new ArrayList<>();
		File file = new File(data, "lyrics/" + artist + " - " + title + (lang == null ? "" : "." + lang) + ".txt");
		if (stored != null) {
			for (String line : stored.split("\n"))
				if (!line.trim().isEmpty())
					lines.add(line.replace("<br>", ""));
		} else if (file.isFile()) {
			lines.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
		}
		boolean blocked = !lines.isEmpty() && lines.get(0).equals("#blocked");
		boolean locked = !lines.isEmpty() && lines.get(0).equals("#locked");
		if (blocked || locked)
			lines.remove(0);
		if (blocked)
			return "<lyrics count=\"-1\" groupId=\"" + id + "\"/>";
		StringBuilder out = new StringBuilder();
		for (String line : lines) {
			String time = null;
			if (line.startsWith("[") && line.indexOf(']') > 0) {
				time = line.substring(1, line.indexOf(']'));
				line = line.substring(line.indexOf(']') + 1);
			}
			out.append("<line").append(time == null ? "" : " time=\"" + time + "\"").append(">").append(xml(line.trim())).append("</line>");
		}
		// lyrics timed by a client are a newer page than those of the data folder
		return "<lyrics groupId=\"" + id + "\" count=\"" + lines.size() + "\" page=\"" + (stored == null ? 1 : 2) + "\" pagesize=\"" + (locked ? -1 : lines.size())
				+ "\" loading=\"false\">" + out + "</lyrics>";
	}

	private String charts(boolean artists) throws IOException {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (String[] s : rows("songs.txt", 3))
			counts.merge(artists ? s[0] : s[0] + "|" + s[2], plays.getOrDefault(s[0] + "|" + s[2], 0), Integer::sum);
		List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
		ranked.sort((a, b) -> b.getValue() != a.getValue().intValue() ? b.getValue() - a.getValue() : a.getKey().compareTo(b.getKey()));
		StringBuilder out = new StringBuilder(artists ? "<artists>" : "<songs>");
		int rank = 1;
		for (Map.Entry<String, Integer> e : ranked) {
			String[] parts = e.getKey().split("\\|");
			if (artists)
				out.append("<artist><rank>").append(rank++).append("</rank><artist>").append(xml(parts[0])).append("</artist></artist>");
			else
				out.append("<song><rank>").append(rank++).append("</rank><title>").append(xml(parts[1])).append("</title><artist>")
						.append(xml(parts[0])).append("</artist></song>");
		}
		return out.append(artists ? "</artists>" : "</songs>").toString();
	}

	private String search(Map<String, String> q) throws IOException {
		boolean albums = "album".equals(q.get("type"));
		int limit = q.get("limit") == null ? 20 : Integer.parseInt(q.get("limit"));
		StringBuilder out = new StringBuilder("<results>");
		List<String> seen = new ArrayList<>();
		for (String[] s : rows("songs.txt", 3)) {
			if (!contains(s[0], q.get("artist")) || !contains(s[1], q.get("album")) || (!albums && !contains(s[2], q.get("title"))))
				continue;
			String id = albums ? s[0] + "|" + s[1] : s[0] + "|" + s[2];
			if (seen.contains(id) || seen.size() >= limit)
				continue;
			seen.add(id);
			String tag = albums ? "result" : "track";
			out.append("<").append(tag).append("><artist>").append(xml(s[0])).append("</artist><album>").append(xml(s[1]))
					.append("</album>").append(albums ? "" : "<title>" + xml(s[2]) + "</title>").append("</").append(tag).append(">");
		}
		return out.append("</results>").toString();
	}

	private int find(String artist, String title) throws IOException {
		List<String[]> songs = rows("songs.txt", 3);
		for (int i = 0; i < songs.size(); i++)
			if (songs.get(i)[2].equalsIgnoreCase(String.valueOf(title)) && (artist == null || songs.get(i)[0].equalsIgnoreCase(artist)))
				return i;
		return -1;
	}

	private String[] song(int id) throws IOException {
		List<String[]> songs = rows("songs.txt", 3);
		return id >= 0 && id < songs.size() ? songs.get(id) : null;
	}

	/** The lines of a data file, split at "|", that have the given number of fields. */
	private List<String[]> rows(String name, int fields) throws IOException {
		List<String[]> out = new ArrayList<>();
		File file = new File(data, name);
		if (file.isFile())
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] row = line.split("\\|", -1);
				if (row.length == fields && !line.startsWith("#"))
					out.add(row);
			}
		return out;
	}

	private static String response(String code, String name, String value) {
		return "<response><code>" + code + "</code><" + name + ">" + xml(value) + "</" + name + "></response>";
	}

	private static String key(String artist, String title, String lang) {
		return (String.valueOf(artist) + "|" + title + "|" + lang).toLowerCase();
	}

	private static boolean contains(String text, String part) {
		return part == null || text.toLowerCase().contains(part.toLowerCase());
	}

	private static int compare(String a, String b) {
		String[] x = String.valueOf(a).split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String between(String text, String start, String end) {
		int i = text.indexOf(start);
		return i == -1 ? null : text.substring(i + start.length(), text.indexOf(end, i + start.length()));
	}

	private static String xml(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String url(String text) throws IOException {
		return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static final class Refused extends IOException {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
