// Stand-in for the app's community server (the script php/tip.php and the folder cfg/ that
// DataModule.getServerUrl/getConfigUrl point at when the setting "serverbase" is set). It runs on
// 127.0.0.1, keeps users, tips, comments, messages, challenges, gallery and diary in memory and
// answers in the line formats the app's parsers read (see shared/server-api.md). Mails are kept
// in the list "mails" instead of being sent.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class CommunityServer {

	/** A mail the server would have sent. */
	public static class Mail {
		public final String to, subject, text;

		Mail(String to, String subject, String text) {
			this.to = to;
			this.subject = subject;
			this.text = text;
		}

		@Override
		public String toString() {
			return to + ": " + subject + "\n" + text;
		}
	}

	/** A stored account; about/town/banReason are kept URL-encoded as the app sends and reads them. */
	public static class User {
		public int id, type = 1, age = -1, notifyMsg = 1, notifyTip = 1, notifyCom = 1;
		public String name, mail = "", password, token, street = "", zip = "", city = "", lat = "", lng = "",
				url = "", country = "", countryCode = "", lang = "en", foreignId, pushToken, deviceId,
				activationCode, gender = "N", town = "", about = "", banReason = "";
		public long created, lastSeen, imgTime, banExpire;
		public Long cigDate;
		public int cigsPerPack, cigsPerDay, minutesPerCig;
		public float pricePerPack;
		public boolean activated, agb, privacy, banned, pro, deletionRequested;
		public byte[] image;
	}

	static class Tip {
		int id, userid;
		String lang, content, metadata;
		long created;
		Long edited;
	}

	static class Rating {
		int tipid, userid;
		String uid;
		float value;
	}

	/** A comment on a tip or (owner = challenge id) on a challenge. */
	static class Comment {
		int id, owner, pos, userid;
		String text, metadata, lang;
		long created;
		Long edited;
	}

	static class Message {
		long id, time;
		int authorId, recipientId, collectionId;
		String body, message, metadata, lang;
		boolean visA = true, visR = true;
	}

	static class Challenge {
		int id, year, week;
		String lang, title, text;
	}

	static class Participation {
		int status;
		long start;
		Long end;
	}

	static class Slot {
		byte[] bytes;
		String about;
		long time;
	}

	static class WishItem {
		String id, title;
		double price;
		byte[] image;
	}

	/** Action names, dispatched on the parameter name (three callers send another value). */
	static final Set<String> ACTIONS = new LinkedHashSet<>(List.of("loginuser", "isuseractive",
			"hasactivatedagb", "hasaccepteddatenschutz", "isbanned", "acceptagb", "declineagb",
			"acceptdatenschutz", "authuser", "checkuser", "ueberpruefenachr", "createaccount",
			"acccreatelink", "guest", "loginWithEmail", "checkforeignaccount", "createnewusername",
			"getnewpw", "passwordByEmailAdress", "sendactivationcode", "deleteuser", "getnewuserdetails",
			"adddetailinformation", "getbigimageforuser", "getsmallimageforuser", "bilder",
			"getgaleryimagetime", "holegaleriebild", "setcigdate", "randombewertungfavs", "randombewertung",
			"latestusertip", "listsingletipcomplete", "einzeltiprefresh", "checkignoretip", "allTips",
			"groesseTipps", "searchTipps", "schreibetipp", "updatetipp", "bewertetipp", "listcomments",
			"schreibekommentar", "updatecomment", "addfav", "removefav", "tofav", "isfav", "addtipmail",
			"removemail", "gettipmail", "deletemail", "loadfriendlist", "loadignorelist", "tofriend",
			"removefriend", "toignore", "removeignore", "onlineusers", "newusers", "toptips", "topcomments",
			"sendmessage", "chats", "newlistcommunication", "deletemessage", "deletechat", "getchallenges",
			"singlechall", "listchall", "challusers", "challteilnahme", "challstatus", "writechallcomment",
			"challcomrefresh", "tagefueruser", "blaaa", "showmeinfos", "internettime", "activate"));

	/** Actions whose "userid" names the user looked at, not the requester. */
	static final Set<String> TARGET_USERID = Set.of("getnewuserdetails", "latestusertip",
			"getbigimageforuser", "getsmallimageforuser", "getgaleryimagetime", "holegaleriebild");

	/** Mails the server would have sent, oldest first. */
	public final List<Mail> mails = Collections.synchronizedList(new ArrayList<Mail>());
	/** bf.properties; tests may change it before the app loads it. */
	public final Properties config = new Properties();

	private final Map<Integer, User> users = new TreeMap<>();
	private final Map<Integer, Tip> tips = new TreeMap<>();
	private final List<Rating> ratings = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>(), challComments = new ArrayList<>();
	private final Map<Integer, Map<Integer, Long>> favs = new HashMap<>();
	private final List<String[]> tipMails = new ArrayList<>(); // tipid, tipuser, mail, lang, guid, user
	private final Map<Integer, Set<Integer>> friends = new HashMap<>(), ignores = new HashMap<>();
	private final List<Message> messages = new ArrayList<>();
	private final Map<String, Integer> collections = new HashMap<>();
	private final Map<Integer, Challenge> challenges = new TreeMap<>();
	private final Map<String, Participation> participations = new LinkedHashMap<>(); // "chall_user"
	private final Map<String, Slot> gallery = new HashMap<>(); // "user_index"
	private final Map<Integer, TreeMap<Long, String[]>> diary = new HashMap<>();
	private final Map<String, List<WishItem>> wishlists = new HashMap<>();
	private final Map<String, String[]> motd = new HashMap<>(); // lang -> index, text
	private final Map<String, List<String>> emergency = new HashMap<>(); // imgurls/articlesurls
	private final List<String> pages = new ArrayList<>();
	private final List<Object[]> searchImages = new ArrayList<>(); // name, bytes
	private final Random random = new Random();
	private int nextId = 1;

	private HttpServer http;
	private ExecutorService executor;
	private String ctype;

	public CommunityServer() {
		config.setProperty("version", "1.0");
		config.setProperty("ad", "0");
		config.setProperty("adcount", "5");
		config.setProperty("imagequality", "80");
		config.setProperty("accountverify", "0");
		config.setProperty("internettime", "0");
		emergency.put("imgurls", new ArrayList<String>());
		emergency.put("articlesurls", new ArrayList<String>());
		addEmergencyPage(true, "<svg xmlns='http://www.w3.org/2000/svg' width='300' height='300'>"
				+ "<rect x='40' y='135' width='220' height='30' fill='#888'/><rect x='230' y='135' width='30' height='30' fill='#e60'/>"
				+ "<circle cx='150' cy='150' r='130' fill='none' stroke='#c00' stroke-width='20'/>"
				+ "<line x1='58' y1='58' x2='242' y2='242' stroke='#c00' stroke-width='20'/></svg>");
		addEmergencyPage(false, "<h1>The craving passes</h1><p>A craving lasts a few minutes. Drink a glass of water, "
				+ "breathe deeply ten times and take a short walk. Every craving you sit out makes the next one weaker.</p>");
	}

	// ---------------------------------------------------------------- lifecycle

	/** Binds 127.0.0.1 on the given port (0 = a free one) and starts serving. */
	public synchronized void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/breathe/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "community-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.start();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	/** "http://127.0.0.1:PORT/breathe/": the value for the app's setting "serverbase". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/breathe/";
	}

	// ---------------------------------------------------------------- state for tests

	/** The newest stored account of that name (any case), or null. */
	public synchronized User user(String name) {
		User found = null;
		for (User u : users.values())
			if (u.name.equalsIgnoreCase(name))
				found = u;
		return found;
	}

	public synchronized void activate(String name) {
		user(name).activated = true;
	}

	public synchronized void ban(String name, String reason, long expireMillis) {
		User u = user(name);
		u.banned = true;
		u.banReason = encode(reason);
		u.banExpire = expireMillis;
	}

	public synchronized void unban(String name) {
		user(name).banned = false;
	}

	public synchronized void setPro(String name, boolean pro) {
		user(name).pro = pro;
	}

	public synchronized void acceptTerms(String name, boolean agb, boolean privacy) {
		User u = user(name);
		u.agb = agb;
		u.privacy = privacy;
	}

	public synchronized void addWishlistItem(String mail, String title, double price) {
		addWishlistItem(mail, title, price, null);
	}

	/** An item on the wish list page of that mail address; image (PNG/JPEG bytes) may be null. */
	public synchronized void addWishlistItem(String mail, String title, double price, byte[] image) {
		WishItem w = new WishItem();
		w.id = String.format("%08d", nextId++);
		w.title = title;
		w.price = price;
		w.image = image;
		wishlists.computeIfAbsent(mail.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(w);
	}

	/** A challenge (plain title/text) for an ISO week-year and week; returns its id. */
	public synchronized int addChallenge(int year, int week, String lang, String title, String text) {
		Challenge c = new Challenge();
		c.id = nextId++;
		c.year = year;
		c.week = week;
		c.lang = lang;
		c.title = encode(title);
		c.text = encode(text);
		challenges.put(c.id, c);
		return c.id;
	}

	/** A new message of the day for msgofday-<lang>.txt (each one gets a higher index). */
	public synchronized void setMessageOfDay(String lang, String text) {
		String[] old = motd.get(lang);
		motd.put(lang, new String[] { "" + (old == null ? 1 : Integer.parseInt(old[0]) + 1), encode(text) });
	}

	/** A page served by this server and listed in imgurls-*.txt (images) or articlesurls-*.txt; returns its path under the base URL. */
	public synchronized String addEmergencyPage(boolean images, String html) {
		pages.add("<html><body>" + html + "</body></html>");
		String path = "pages/" + pages.size() + ".html";
		emergency.get(images ? "imgurls" : "articlesurls").add(path);
		return path;
	}

	/** An image the trophy image search (imagesearch.html) finds when the search text is in name. */
	public synchronized void addSearchImage(String name, byte[] bytes) {
		searchImages.add(new Object[] { name, bytes });
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		int code = 200;
		try {
			Object r;
			synchronized (this) {
				ctype = "text/plain; charset=UTF-8";
				r = route(ex);
				out = r == null ? null : r instanceof byte[] ? (byte[]) r : ((String) r).getBytes(StandardCharsets.UTF_8);
				if (r == null) {
					code = 404;
					out = "not found".getBytes(StandardCharsets.UTF_8);
				}
				ex.getResponseHeaders().set("Content-Type", ctype);
			}
		} catch (Exception e) {
			out = ("SERVERERROR " + e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Object route(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().substring("/breathe/".length());
		Map<String, String> q = new LinkedHashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), q);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && ct != null && ct.startsWith("multipart/form-data"))
			parseMultipart(body, ct, q, files);
		else if (body.length > 0)
			parseForm(new String(body, StandardCharsets.ISO_8859_1), q);
		if (path.equals("php/tip.php")) {
			for (String name : q.keySet())
				if (ACTIONS.contains(name))
					return action(name, q, files);
			return "NOACTION\n";
		}
		if (path.startsWith("cfg/"))
			return configFile(path.substring(4));
		if (path.startsWith("wishlist/"))
			return wishlistPage(path.substring(9));
		Matcher m = Pattern.compile("wishimg/(\\d+)").matcher(path);
		if (m.matches())
			for (List<WishItem> l : wishlists.values())
				for (WishItem w : l)
					if (w.id.equals(m.group(1)) && w.image != null) {
						ctype = "application/octet-stream";
						return w.image;
					}
		m = Pattern.compile("img/(\\d+)").matcher(path);
		if (m.matches() && Integer.parseInt(m.group(1)) < searchImages.size()) {
			ctype = "application/octet-stream";
			return searchImages.get(Integer.parseInt(m.group(1)))[1];
		}
		m = Pattern.compile("pages/(\\d+)\\.html").matcher(path);
		if (m.matches() && Integer.parseInt(m.group(1)) <= pages.size()) {
			ctype = "text/html; charset=UTF-8";
			return pages.get(Integer.parseInt(m.group(1)) - 1);
		}
		return null;
	}

	private static void parseForm(String s, Map<String, String> q) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			String k = dec(e < 0 ? kv : kv.substring(0, e)), v = e < 0 ? "" : dec(kv.substring(e + 1));
			// A name that repeats keeps its first value here, and a query value is never replaced
			// by a body value of the same name, whereas PHP, in filling $_GET or $_POST, keeps the
			// last value of a repeated name.
			q.putIfAbsent(k, v);
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** multipart/form-data: text parts into q (not decoded, as PHP does), file parts into files. */
	private static void parseMultipart(byte[] b, String ct, Map<String, String> q, Map<String, byte[]> files) {
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-')
				break;
			int hEnd = indexOf(b, crlf2, start);
			int next = indexOf(b, delim, start);
			if (hEnd < 0 || next < 0)
				break;
			String head = new String(b, start, hEnd - start, StandardCharsets.ISO_8859_1);
			int dEnd = next - 2; // the CRLF before the delimiter
			byte[] data = Arrays.copyOfRange(b, hEnd + 4, Math.max(hEnd + 4, dEnd));
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (n.find()) {
				if (head.contains("filename="))
					files.put(n.group(1), data);
				else
					q.putIfAbsent(n.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer: for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++)
				if (b[i + j] != p[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
			if (data != null)
				gz.write(data);
		}
		return bo.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	/** A value the app sent URL-encoded, kept so; anything that would break a line is encoded. */
	private static String enc(String v) {
		if (v == null)
			return "";
		try {
			URLDecoder.decode(v, "UTF-8");
			if (v.indexOf(';') < 0 && v.indexOf('\n') < 0 && v.indexOf('\r') < 0)
				return v;
		} catch (Exception e) {
		}
		return encode(v);
	}

	/** A plain text (from a test call) URL-encoded as the app reads it. */
	private static String encode(String plain) {
		try {
			return URLEncoder.encode(plain, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** A raw value: no field or line separators. */
	private static String raw(String v) {
		return v == null ? "" : v.replaceAll("[;\r\n]", " ");
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static long lnum(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String opt(Long l) {
		return l == null ? "" : "" + l;
	}

	private static String join(Object... f) {
		StringBuilder sb = new StringBuilder();
		for (Object o : f)
			sb.append(sb.length() == 0 ? "" : ";").append(o == null ? "" : o);
		return sb.toString();
	}

	private static String lines(List<String> l) {
		StringBuilder sb = new StringBuilder();
		for (String s : l)
			sb.append(s).append('\n');
		return sb.toString();
	}

	private User u(String id) {
		return users.get(num(id, -1));
	}

	private static boolean safeName(String n) {
		if (n.isEmpty() || n.length() > 40)
			return false;
		for (char c : n.toCharArray())
			if (!Character.isLetterOrDigit(c) && "_-.".indexOf(c) < 0)
				return false;
		return true;
	}

	private User byMail(String mail) {
		for (User x : users.values())
			if (!x.deletionRequested && x.mail.length() > 0 && x.mail.equalsIgnoreCase(mail.trim()))
				return x;
		return null;
	}

	private User live(User x) {
		return x == null || x.deletionRequested ? null : x;
	}

	private String newPassword() {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	private static String ver(User x) {
		return x.pro ? "pro" : "free";
	}

	private boolean ignoring(int who, int whom) {
		return ignores.getOrDefault(who, Set.of()).contains(whom);
	}

	private long count(List<Comment> l, int owner) {
		return l.stream().filter(c -> c.owner == owner).count();
	}

	// ---------------------------------------------------------------- record lines

	private String tipLine(Tip t, User req, String uid, boolean single) {
		User a = users.get(t.userid);
		double sum = 0;
		int cnt = 0;
		boolean rated = false;
		for (Rating r : ratings)
			if (r.tipid == t.id) {
				sum += r.value;
				cnt++;
				rated |= req != null && r.userid == req.id || uid.length() > 0 && uid.equals(r.uid);
			}
		String head = join(a.name, t.content, cnt == 0 ? 0.0 : sum / cnt, cnt, cnt, rated ? 1 : 0, 0, t.id, t.id,
				t.created, count(comments, t.id), "", ver(a));
		if (single)
			return join(head, a.id, t.metadata);
		Long fav = req == null ? null : favs.getOrDefault(req.id, Map.of()).get(t.id);
		return join(head, a.id, a.type, a.imgTime, fav != null, fav == null ? 0 : fav, opt(a.cigDate), a.cigsPerPack,
				a.pricePerPack, a.cigsPerDay, a.minutesPerCig, t.metadata, opt(t.edited));
	}

	private String userLine(User x) {
		return join(x.id, x.name, x.age, x.gender, x.about, x.lang, x.imgTime, ver(x));
	}

	private String relationLine(User x) {
		return join(x.id, x.name, x.type, x.age, x.gender, x.about, x.lang, x.imgTime);
	}

	private String commentLine(Comment c) {
		User a = users.get(c.userid);
		return join(c.id, a.name, c.text, c.pos, c.created, "", ver(a), a.id, a.type, opt(c.edited), c.metadata);
	}

	private String challCommentLine(Comment c) {
		User a = users.get(c.userid);
		Participation p = participations.get(c.owner + "_" + c.userid);
		return join(c.id, a.name, c.text, c.pos, c.created, "", "", a.id, a.type, opt(c.edited), c.metadata,
				p == null ? "" : p.status, p == null ? "" : p.start, p == null ? "" : opt(p.end), ver(a));
	}

	private String challengeLine(Challenge c, User req) {
		long parts = participations.keySet().stream().filter(k -> k.startsWith(c.id + "_")).count();
		Participation p = req == null ? null : participations.get(c.id + "_" + req.id);
		return join(c.id, c.year, c.week, c.title, c.text, count(challComments, c.id), parts, p == null ? 0 : 1,
				p == null ? 0 : p.status, p == null ? "" : p.start, p == null ? "" : opt(p.end));
	}

	private String details(User x) {
		long t = tips.values().stream().filter(a -> a.userid == x.id).count();
		long r = ratings.stream().filter(a -> a.userid == x.id).count();
		long c = comments.stream().filter(a -> a.userid == x.id).count();
		return join(x.age, x.gender, x.about, x.created, x.imgTime, t, r, c, x.notifyMsg, x.notifyTip, x.notifyCom,
				opt(x.cigDate), x.cigsPerPack, x.pricePerPack, x.cigsPerDay, x.minutesPerCig, x.town, t, c, x.lastSeen,
				x.activated ? 1 : 0, ver(x));
	}

	/** The current ISO week's challenge in lang, made when missing. */
	private Challenge currentChallenge(String lang) {
		LocalDate d = LocalDate.now();
		int y = d.get(IsoFields.WEEK_BASED_YEAR), w = d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
		for (Challenge c : challenges.values())
			if (c.year == y && c.week == w && c.lang.equals(lang))
				return c;
		return challenges.get(addChallenge(y, w, lang, "Challenge " + w + "/" + y,
				"Stay smoke-free from Monday 08:00 to Sunday 20:00."));
	}

	private List<Tip> search(String lang, String text, String name) {
		List<Tip> l = new ArrayList<>();
		String tx = dec(text).toLowerCase(Locale.ROOT), nm = dec(name).toLowerCase(Locale.ROOT);
		for (Tip t : tips.values())
			if (t.lang.equals(lang) && dec(t.content).toLowerCase(Locale.ROOT).contains(tx)
					&& users.get(t.userid).name.toLowerCase(Locale.ROOT).contains(nm))
				l.add(t);
		return l;
	}

	private String tipLines(List<Tip> l, User req, String uid) {
		List<String> out = new ArrayList<>();
		for (Tip t : l)
			out.add(tipLine(t, req, uid, false));
		return lines(out);
	}

	private void mail(User x, String subject, String text) {
		mails.add(new Mail(x.mail, subject, text));
	}

	private void activationMail(User x) {
		x.activationCode = Long.toHexString(random.nextLong());
		mail(x, "Activate your account", "Hello " + x.name + ", open " + getBaseUrl() + "php/tip.php?activate="
				+ x.activationCode + " to activate your account.");
	}

	private Message msg(long id) {
		for (Message m : messages)
			if (m.id == id)
				return m;
		return null;
	}

	private Comment comment(List<Comment> l, int owner, int pos) {
		for (Comment c : l)
			if (c.owner == owner && c.pos == pos)
				return c;
		return null;
	}

	private Comment addComment(List<Comment> l, int owner, User a, String text, String metadata, String lang) {
		Comment c = new Comment();
		c.id = nextId++;
		c.owner = owner;
		c.pos = 1 + (int) count(l, owner);
		c.userid = a.id;
		c.text = enc(text);
		c.metadata = metadata;
		c.lang = raw(lang);
		c.created = System.currentTimeMillis();
		l.add(c);
		return c;
	}

	/** The writer of a content write: a known account whose token matches. */
	private User writer(Map<String, String> q) {
		User a = live(u(q.getOrDefault("userid", "")));
		return a != null && a.token.equals(q.getOrDefault("token", "")) ? a : null;
	}

	// ---------------------------------------------------------------- actions

	private Object action(String a, Map<String, String> q, Map<String, byte[]> files) throws Exception {
		long now = System.currentTimeMillis();
		Function<String, String> p = n -> q.getOrDefault(n, "");
		for (String n : new String[] { "meuser", "useridme", "authorid", "userid" })
			if (!(n.equals("userid") && TARGET_USERID.contains(a)) && live(u(p.apply(n))) != null)
				u(p.apply(n)).lastSeen = now;
		User me = live(u(p.apply("userid")));
		User meu = live(u(p.apply("meuser")));
		Tip tip = tips.get(num(p.apply("tipid"), -1));
		switch (a) {
		// ---- accounts
		case "loginuser": {
			User x = live(user(p.apply("username")));
			if (x == null || !x.password.equals(p.apply("password")))
				return "LOGINERROR\n";
			x.lastSeen = now;
			return join(x.id, x.name, x.mail, x.token, x.street, x.zip, x.city, x.lat, x.lng, x.lang, x.created, 1,
					opt(x.cigDate), x.cigsPerPack, x.pricePerPack, x.cigsPerDay, x.minutesPerCig) + "\n";
		}
		case "isuseractive":
			return (me != null && me.activated ? 1 : 0) + "\n";
		case "hasactivatedagb":
			return (me != null && me.agb ? 1 : 0) + "\n";
		case "hasaccepteddatenschutz":
			return (me != null && me.privacy ? 1 : 0) + "\n";
		case "isbanned":
			return me != null && me.banned ? join(1, me.banReason, me.banExpire) + "\n" : "0;;0\n";
		case "acceptagb":
		case "declineagb":
		case "acceptdatenschutz":
			if (me != null) {
				if (a.equals("acceptdatenschutz"))
					me.privacy = true;
				else
					me.agb = a.equals("acceptagb");
			}
			return "OK\n";
		case "authuser":
			if (me != null)
				me.pushToken = p.apply("auth");
			return "OK\n";
		case "checkuser":
			return live(user(p.apply("username"))) != null ? "USERBELEGT\n" : "FREE\n";
		case "ueberpruefenachr":
			return byMail(p.apply("nachaddr")) != null ? "MAILBELEGT\n" : "FREE\n";
		case "createaccount":
		case "acccreatelink": {
			String name = p.apply("username").trim(), mail = p.apply("email").trim();
			if (!safeName(name))
				return "INVALID USERNAME\n";
			if (!mail.matches("[^@\\s;]+@[^@\\s;]+\\.[^@\\s;]+"))
				return "INVALID MAIL ADDRESS\n";
			if (live(user(name)) != null)
				return "USERBELEGT\n";
			if (byMail(mail) != null)
				return "MAILBELEGT\n";
			User x = newUser(name, newPassword(), 1);
			x.mail = mail;
			x.lang = raw(p.apply("lang"));
			x.lat = raw(p.apply("lat"));
			x.lng = raw(p.apply("lng"));
			x.url = raw(p.apply("url"));
			x.zip = raw(p.apply("zip"));
			x.city = raw(p.apply("city"));
			x.country = raw(p.apply("country"));
			x.countryCode = raw(p.apply("countrycode"));
			x.foreignId = q.get("foreignid");
			x.activated = a.equals("createaccount");
			mail(x, "Your account", "Hello " + x.name + ", your password is " + x.password);
			if (!x.activated)
				activationMail(x);
			return join("OK", x.name, x.password, x.id) + "\n";
		}
		case "guest": {
			String g = p.apply("guestname").trim();
			if (!safeName(g))
				return "FEHLER\n";
			String name = g + "#" + (1000 + random.nextInt(9000));
			while (user(name) != null)
				name = g + "#" + (1000 + random.nextInt(9000));
			User x = newUser(name, "guestuser", 2);
			x.activated = true;
			return join("OK", x.name) + "\n";
		}
		case "loginWithEmail": {
			User x = byMail(p.apply("mail"));
			return x != null && x.password.equals(p.apply("password")) ? x.name + "\n" : "NOACC\n";
		}
		case "checkforeignaccount":
			for (User x : users.values())
				if (!x.deletionRequested && x.foreignId != null && x.foreignId.length() > 0
						&& x.foreignId.equals(p.apply("foreignid")))
					return join(x.name, x.mail, x.password) + "\n";
			return "THERE_IS_NO_USER\n";
		case "createnewusername": {
			StringBuilder sb = new StringBuilder();
			for (char c : p.apply("username").toCharArray())
				if (Character.isLetterOrDigit(c) || "_-.".indexOf(c) >= 0)
					sb.append(c);
			String base = sb.length() == 0 ? "user" : sb.length() > 30 ? sb.substring(0, 30) : sb.toString(), name = base;
			for (int i = 1; user(name) != null; i++)
				name = base + i;
			return name + "\n";
		}
		case "getnewpw":
		case "passwordByEmailAdress": {
			User x = a.equals("getnewpw") ? live(user(p.apply("username"))) : byMail(p.apply("password"));
			if (x == null || x.type == 2 || x.mail.isEmpty())
				return "NOPWDFOUND\n";
			x.password = newPassword();
			mail(x, "Your new password", "Hello " + x.name + ", your new password is " + x.password);
			return "OK\n";
		}
		case "sendactivationcode":
			if (me != null && !me.activated)
				activationMail(me);
			return "OK\n";
		case "activate":
			for (User x : users.values())
				if (p.apply("activate").equals(x.activationCode)) {
					x.activated = true;
					return "ACTIVATED\n";
				}
			return "UNKNOWN CODE\n";
		case "deleteuser":
			if (me != null && me.password.equals(p.apply("pwd"))) {
				me.deletionRequested = true;
				me.deviceId = p.apply("deviceid");
			}
			return "OK\n";
		// ---- user details, images, gallery, cig data
		case "getnewuserdetails":
			return me == null ? "NOUSER\n" : details(me) + "\n";
		case "adddetailinformation":
			if (me != null) {
				me.age = num(p.apply("age"), me.age);
				me.gender = q.containsKey("sex") ? raw(p.apply("sex")) : me.gender;
				me.town = q.containsKey("town") ? enc(p.apply("town")) : me.town;
				me.about = q.containsKey("about") ? enc(p.apply("about")) : me.about;
				me.notifyMsg = num(p.apply("notifymsg"), me.notifyMsg);
				me.notifyTip = num(p.apply("notifytip"), me.notifyTip);
				me.notifyCom = num(p.apply("notifycom"), me.notifyCom);
				if (files.containsKey("imagedata")) {
					me.image = files.get("imagedata");
					me.imgTime = now;
				}
			}
			return "OK\n";
		case "getbigimageforuser":
		case "getsmallimageforuser":
			ctype = "application/octet-stream";
			return gzip(me == null ? null : me.image);
		case "bilder": {
			int idx = num(p.apply("index"), 0);
			if (me == null || idx < 1 || idx > 5)
				return "ERROR\n";
			Slot s = gallery.computeIfAbsent(me.id + "_" + idx, k -> new Slot());
			if (files.containsKey("imagedata"))
				s.bytes = files.get("imagedata");
			s.about = enc(p.apply("about"));
			s.time = now;
			return "OK\n";
		}
		case "getgaleryimagetime": {
			Slot s = gallery.get(num(p.apply("userid"), -1) + "_" + num(p.apply("index"), 0));
			return s == null ? "0;\n" : join(s.time, s.about) + "\n";
		}
		case "holegaleriebild": {
			Slot s = gallery.get(num(p.apply("userid"), -1) + "_" + num(p.apply("index"), 0));
			ctype = "application/octet-stream";
			return gzip(s == null ? null : s.bytes);
		}
		case "setcigdate":
			if (me != null) {
				me.cigDate = lnum(p.apply("cigdate"), -1) >= 0 ? lnum(p.apply("cigdate"), 0) : null;
				me.cigsPerPack = num(p.apply("cigsperschachtel"), 0);
				try {
					me.pricePerPack = Float.parseFloat(p.apply("priceperschachtel"));
				} catch (Exception e) {
					me.pricePerPack = 0;
				}
				me.cigsPerDay = num(p.apply("cigsperday"), 0);
				me.minutesPerCig = num(p.apply("timepercig"), 0);
			}
			return "OK\n";
		// ---- tips
		case "randombewertungfavs": {
			List<Tip> l = new ArrayList<>();
			for (Tip t : tips.values())
				if (t.lang.equals(p.apply("lang")))
					l.add(t);
			l.sort(Comparator.comparingLong((Tip t) -> t.created).thenComparingInt(t -> t.id).reversed());
			l = new ArrayList<>(l.subList(0, Math.min(l.size(), Math.max(0, num(p.apply("limit"), 50)))));
			if (me != null)
				for (Integer id : favs.getOrDefault(me.id, Map.of()).keySet())
					if (tips.containsKey(id) && !l.contains(tips.get(id)))
						l.add(tips.get(id));
			return tipLines(l, me, p.apply("uid"));
		}
		case "randombewertung": {
			List<Tip> l = new ArrayList<>();
			for (Tip t : tips.values())
				if (t.lang.equals(p.apply("lang")))
					l.add(t);
			return l.isEmpty() ? "" : tipLine(l.get(random.nextInt(l.size())), null, p.apply("uid"), false) + "\n";
		}
		case "latestusertip": {
			Tip last = null;
			for (Tip t : tips.values())
				if (me != null && t.userid == me.id && (last == null || t.created >= last.created))
					last = t;
			return last == null ? "" : tipLine(last, null, "", false) + "\n";
		}
		case "listsingletipcomplete":
			return tip == null ? "" : tipLine(tip, null, "", true) + "\n";
		case "einzeltiprefresh": {
			if (tip == null)
				return "0;0;0;0\n";
			String[] f = tipLine(tip, null, p.apply("uid"), false).split(";");
			return join(f[2], f[3], f[5], f[10]) + "\n";
		}
		case "checkignoretip":
			if (tip == null)
				return "NOTIP\n";
			return me != null && (ignoring(me.id, tip.userid) || ignoring(tip.userid, me.id)) ? "IGNORED\n" : "OK\n";
		case "allTips": {
			List<Tip> l = new ArrayList<>();
			long s = lnum(p.apply("start"), 0), e = lnum(p.apply("end"), Long.MAX_VALUE);
			for (Tip t : tips.values())
				if (t.lang.equals(p.apply("lang")) && t.created >= s && t.created <= e)
					l.add(t);
			return tipLines(l, me, "");
		}
		case "groesseTipps":
			return search(p.apply("lang"), p.apply("text"), p.apply("name")).size() + "\n";
		case "searchTipps":
			ctype = "application/octet-stream";
			return gzip(tipLines(search(p.apply("lang"), p.apply("text"), p.apply("name")), me, "")
					.getBytes(StandardCharsets.UTF_8));
		case "schreibetipp": {
			User w = writer(q);
			if (w == null)
				return "NOVALIDUSER\n";
			Tip t = new Tip();
			t.id = nextId++;
			t.userid = w.id;
			t.lang = raw(p.apply("lang"));
			t.content = enc(p.apply("usermessage"));
			t.metadata = enc(p.apply("metadata"));
			t.created = now;
			tips.put(t.id, t);
			return "OK\n";
		}
		case "updatetipp":
			if (tip != null) {
				tip.content = enc(p.apply("usermessage"));
				tip.metadata = enc(p.apply("metadata"));
				tip.edited = now;
			}
			return "OK\n";
		case "bewertetipp": {
			User w = writer(q);
			Tip t = tips.get(num(p.apply("username"), -1));
			if (w == null)
				return "NOVALIDUSER\n";
			if (t == null)
				return "NOTIP\n";
			String uid = p.apply("uid");
			for (Rating r : ratings)
				if (r.tipid == t.id && (r.userid == w.id || uid.length() > 0 && uid.equals(r.uid)))
					return "already\n";
			float v;
			try {
				v = Float.parseFloat(p.apply("bewertung"));
			} catch (Exception e) {
				return "INVALID RATING\n";
			}
			Rating r = new Rating();
			r.tipid = t.id;
			r.userid = w.id;
			r.uid = uid;
			r.value = Math.max(0, Math.min(5, v));
			ratings.add(r);
			return "RATED\n";
		}
		// ---- comments
		case "listcomments": {
			List<String> out = new ArrayList<>();
			for (Comment c : comments)
				if (c.owner == num(p.apply("id"), -1))
					out.add(commentLine(c));
			return lines(out);
		}
		case "schreibekommentar": {
			User w = writer(q);
			if (w == null)
				return "NOVALIDUSER\n";
			if (tip == null)
				return "NOTIP\n";
			addComment(comments, tip.id, w, p.apply("usermessage"), enc(p.apply("metadata")), p.apply("lang"));
			return "OK\n";
		}
		case "updatecomment": {
			Comment c = tip == null ? null : comment(comments, tip.id, num(p.apply("pos"), -1));
			if (c != null) {
				c.text = enc(p.apply("usermessage"));
				c.edited = now;
			}
			return "OK\n";
		}
		// ---- favourites, tip mails
		case "addfav":
		case "tofav":
			if (me != null && tip != null)
				favs.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).putIfAbsent(tip.id, now);
			return "OK\n";
		case "removefav":
			if (me != null && tip != null)
				favs.getOrDefault(me.id, new HashMap<>()).remove(tip.id);
			return "OK\n";
		case "isfav":
			return (me != null && tip != null && favs.getOrDefault(me.id, Map.of()).containsKey(tip.id) ? 1 : 0) + "\n";
		case "addtipmail":
		case "removemail":
			tipMails.removeIf(m -> m[0].equals(p.apply("tipid")) && m[2].equalsIgnoreCase(p.apply("mailaddy")));
			if (a.equals("addtipmail") && tip != null && p.apply("mailaddy").contains("@"))
				tipMails.add(new String[] { p.apply("tipid"), p.apply("tipuser"), p.apply("mailaddy"), p.apply("lang"),
						p.apply("guid"), p.apply("password") });
			return "OK\n";
		case "gettipmail":
			for (String[] m : tipMails)
				if (m[0].equals(p.apply("tipid")) && m[2].equalsIgnoreCase(p.apply("mailaddy")))
					return "true\n";
			return "false\n";
		case "deletemail":
			tipMails.removeIf(m -> m[2].equalsIgnoreCase(p.apply("mailaddy")));
			return "OK\n";
		// ---- friends, ignores, user lists
		case "loadfriendlist":
		case "loadignorelist": {
			List<String> out = new ArrayList<>();
			if (meu != null)
				for (int id : (a.equals("loadfriendlist") ? friends : ignores).getOrDefault(meu.id, Set.of()))
					if (live(users.get(id)) != null)
						out.add(relationLine(users.get(id)));
			return lines(out);
		}
		case "tofriend":
		case "removefriend":
		case "toignore":
		case "removeignore": {
			User other = live(u(p.apply("ignoreuser")));
			if (meu != null && other != null && other != meu) {
				Set<Integer> s = (a.contains("friend") ? friends : ignores).computeIfAbsent(meu.id, k -> new LinkedHashSet<>());
				if (a.startsWith("to"))
					s.add(other.id);
				else
					s.remove(other.id);
			}
			return "OK\n";
		}
		case "onlineusers":
		case "newusers": {
			List<User> l = new ArrayList<>();
			for (User x : users.values())
				if (!x.deletionRequested && (a.equals("newusers") || x.lastSeen >= now - lnum(p.apply("delay"), 600000)))
					l.add(x);
			if (a.equals("newusers")) {
				l.sort(Comparator.comparingLong((User x) -> x.created).thenComparingInt(x -> x.id).reversed());
				l = l.subList(0, Math.min(50, l.size()));
			}
			List<String> out = new ArrayList<>();
			for (User x : l)
				out.add(userLine(x));
			return lines(out);
		}
		case "toptips":
		case "topcomments": {
			Map<Integer, Integer> n = new HashMap<>();
			if (a.equals("toptips")) {
				for (Tip t : tips.values())
					if (t.lang.equals(p.apply("lang")))
						n.merge(t.userid, 1, Integer::sum);
			} else
				for (Comment c : comments)
					if (c.lang.equals(p.apply("lang")))
						n.merge(c.userid, 1, Integer::sum);
			List<Integer> ids = new ArrayList<>(n.keySet());
			ids.removeIf(id -> live(users.get(id)) == null);
			ids.sort(Comparator.comparing((Integer id) -> n.get(id)).reversed());
			List<String> out = new ArrayList<>();
			for (int id : ids.subList(0, Math.min(50, ids.size()))) {
				User x = users.get(id);
				out.add(join(x.id, x.name, x.age, x.gender, x.about, x.lang, x.imgTime, n.get(id)));
			}
			return lines(out);
		}
		// ---- messages
		case "sendmessage": {
			User au = live(u(p.apply("authorid"))), re = live(u(p.apply("recipientid")));
			if (au == null || re == null)
				return "NOUSER\n";
			Message m = new Message();
			m.id = nextId++;
			m.time = now;
			m.authorId = au.id;
			m.recipientId = re.id;
			m.collectionId = collections.computeIfAbsent(Math.min(au.id, re.id) + "_" + Math.max(au.id, re.id),
					k -> collections.size() + 1);
			m.body = raw(p.apply("body"));
			m.message = enc(p.apply("message"));
			m.metadata = enc(p.apply("metadata"));
			m.lang = raw(p.apply("lang"));
			messages.add(m);
			return "OK\n";
		}
		case "chats": {
			if (me == null)
				return "LISTERROR\n";
			List<String> out = new ArrayList<>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				Message m = messages.get(i);
				if (m.authorId == me.id && m.visA || m.recipientId == me.id && m.visR)
					out.add(join(m.authorId, users.get(m.authorId).name, users.get(m.recipientId).name, m.recipientId,
							m.body, m.message, m.time, m.collectionId, m.id, m.visA ? 1 : 0, m.visR ? 1 : 0));
			}
			return lines(out);
		}
		case "newlistcommunication": {
			User x = live(u(p.apply("useridme"))), y = u(p.apply("useridhim"));
			if (x == null || y == null)
				return "LISTERROR\n";
			List<String> out = new ArrayList<>();
			for (Message m : messages)
				if (m.authorId == x.id && m.recipientId == y.id || m.authorId == y.id && m.recipientId == x.id)
					out.add(join(m.authorId, users.get(m.authorId).name, m.recipientId, users.get(m.recipientId).name,
							m.body, m.message, m.time, m.collectionId, m.visA ? 1 : 0, m.visR ? 1 : 0, m.id, m.metadata));
			return lines(out);
		}
		case "deletemessage":
		case "deletechat":
			if (me != null)
				for (Message m : messages) {
					int other = num(p.apply("otheruserid"), -1);
					boolean hit = a.equals("deletemessage") ? m.id == lnum(p.apply("msgid"), -1)
							: m.authorId == other || m.recipientId == other;
					if (hit && m.authorId == me.id)
						m.visA = false;
					if (hit && m.recipientId == me.id)
						m.visR = false;
				}
			return "OK\n";
		// ---- challenges
		case "getchallenges": {
			String lang = p.apply("lang");
			currentChallenge(lang);
			LocalDate next = LocalDate.now().plusWeeks(1);
			int limit = next.get(IsoFields.WEEK_BASED_YEAR) * 100 + next.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
			List<Challenge> l = new ArrayList<>();
			for (Challenge c : challenges.values())
				if (c.lang.equals(lang) && c.year * 100 + c.week <= limit)
					l.add(c);
			l.sort(Comparator.comparingInt((Challenge c) -> c.year * 100 + c.week).thenComparingInt(c -> c.id).reversed());
			List<String> out = new ArrayList<>();
			for (Challenge c : l)
				out.add(challengeLine(c, me));
			return lines(out);
		}
		case "singlechall": {
			Challenge c = challenges.get(num(p.apply("id"), -1));
			return c == null ? "" : challengeLine(c, me) + "\n";
		}
		case "listchall": {
			List<String> out = new ArrayList<>();
			for (Comment c : challComments)
				if (c.owner == num(p.apply("id"), -1))
					out.add(challCommentLine(c));
			return lines(out);
		}
		case "challusers": {
			List<String> out = new ArrayList<>();
			for (String k : participations.keySet())
				if (k.startsWith(num(p.apply("challengeid"), -1) + "_")
						&& live(users.get(num(k.split("_")[1], -1))) != null)
					out.add(userLine(users.get(num(k.split("_")[1], -1))));
			return lines(out);
		}
		case "challteilnahme":
		case "challstatus": {
			Challenge c = challenges.get(num(p.apply("challengeid"), -1));
			if (me == null || c == null)
				return "ERROR\n";
			Participation pa = participations.get(c.id + "_" + me.id);
			if (pa == null || a.equals("challteilnahme")) {
				pa = new Participation();
				pa.start = now;
				participations.put(c.id + "_" + me.id, pa);
			}
			pa.status = a.equals("challteilnahme") ? 1 : Math.max(1, Math.min(3, num(p.apply("status"), 1)));
			pa.end = pa.status == 1 ? null : now;
			return "OK\n";
		}
		case "writechallcomment": {
			User w = writer(q);
			Challenge c = challenges.get(num(p.apply("challengeid"), -1));
			if (w == null)
				return "NOVALIDUSER\n";
			if (c == null)
				return "ERROR\n";
			addComment(challComments, c.id, w, p.apply("usermessage"), raw(p.apply("metadata")), p.apply("lang"));
			return "OK\n";
		}
		case "challcomrefresh": {
			Comment c = comment(challComments, num(p.apply("challengeid"), -1), num(p.apply("pos"), -1));
			if (c != null) {
				c.text = enc(p.apply("usermessage"));
				c.edited = now;
			}
			return "OK\n";
		}
		// ---- diary, misc
		case "tagefueruser": {
			List<String> out = new ArrayList<>();
			if (me != null)
				for (Map.Entry<Long, String[]> e : diary.getOrDefault(me.id, new TreeMap<>()).entrySet())
					out.add(join(me.id, e.getValue()[0], e.getValue()[1], e.getKey()));
			return lines(out);
		}
		case "blaaa":
			if (me == null || lnum(p.apply("day"), -1) < 0)
				return "ERROR\n";
			diary.computeIfAbsent(me.id, k -> new TreeMap<>()).put(lnum(p.apply("day"), 0),
					new String[] { enc(p.apply("fuehle")), enc(p.apply("about")) });
			return "OK\n";
		case "showmeinfos":
			return join(tips.size(), comments.size(), users.values().stream().filter(x -> !x.deletionRequested).count()) + "\n";
		case "internettime":
			return now + "\n";
		default:
			return "NOACTION\n";
		}
	}

	private User newUser(String name, String password, int type) {
		User x = new User();
		x.id = nextId++;
		x.name = name;
		x.password = password;
		x.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		x.type = type;
		x.created = System.currentTimeMillis();
		users.put(x.id, x);
		return x;
	}

	// ---------------------------------------------------------------- cfg/ and pages

	private Object configFile(String f) {
		Matcher m;
		if (f.equals("bf.properties")) {
			StringBuilder sb = new StringBuilder();
			for (String k : config.stringPropertyNames())
				sb.append(k).append('=').append(config.getProperty(k)).append('\n');
			return sb.toString();
		}
		if ((m = Pattern.compile("msgofday-(\\w*)\\.txt").matcher(f)).matches()) {
			String[] s = motd.get(m.group(1));
			return s == null ? "0;\n" : join(s[0], s[1]) + "\n";
		}
		if ((m = Pattern.compile("(imgurls|articlesurls)-\\w*\\.txt").matcher(f)).matches()) {
			List<String> out = new ArrayList<>();
			for (String path : emergency.get(m.group(1)))
				out.add(getBaseUrl() + path);
			return lines(out);
		}
		if ((m = Pattern.compile("amazon-([\\w.]+)\\.properties").matcher(f)).matches())
			return "url=" + getBaseUrl() + "wishlist/" + m.group(1) + "/\n"
					+ "image=<img class=\"item\" data-id=\"([^\"]+)\" src=\"([^\"]*)\">\n"
					+ "name=<span class=\"name\" data-id=\"([^\"]+)\">([^<]*)</span>\n"
					+ "price=<span class=\"price\" data-id=\"([^\"]+)\">([^<]*)</span>\n";
		if (f.equals("imagesearch.html")) {
			ctype = "text/html; charset=UTF-8";
			StringBuilder js = new StringBuilder("[");
			for (int i = 0; i < searchImages.size(); i++)
				js.append(i == 0 ? "" : ",").append("{n:'").append(((String) searchImages.get(i)[0])
						.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c")).append("',u:'")
						.append(getBaseUrl()).append("img/").append(i).append("'}");
			return "<html><head><meta name='viewport' content='width=device-width'></head><body>"
					+ "<div id='v' style='text-align:center'></div><script>\n"
					+ "var all=" + js + "];\nvar q='';try{q=''+breathe.getSearch();}catch(e){}\n"
					+ "var hits=all.filter(function(i){return i.n.toLowerCase().indexOf(q.toLowerCase())>=0;});\n"
					+ "var cur=0;\n"
					+ "function show(){document.getElementById('v').innerHTML=hits.length?'<img style=\"max-width:100%\" src=\"'+hits[cur].u+'\">':'no image for '+q;}\n"
					+ "var imageSearch={gotoPage:function(n){cur=Math.max(0,Math.min(hits.length-1,parseInt(n)));show();}};\n"
					+ "function getCurrentImage(){breathe.getCurrentImage(hits.length?hits[cur].u:'');}\n"
					+ "function getCurrentIndex(){breathe.getCurrentIndex(''+cur);}\n"
					+ "function getMaxIndex(){breathe.getMaxIndex(''+Math.max(0,hits.length-1));}\n"
					+ "show();getCurrentImage();getCurrentIndex();getMaxIndex();\n</script></body></html>";
		}
		return null;
	}

	/** The wish list page of a mail address, in the form the regexes of amazon-<site>.properties read. */
	private String wishlistPage(String rest) {
		int slash = rest.indexOf('/');
		if (slash < 0)
			return null;
		String site = rest.substring(0, slash), mail = rest.substring(slash + 1).toLowerCase(Locale.ROOT);
		ctype = "text/html; charset=UTF-8";
		StringBuilder sb = new StringBuilder("<html><body><h1>Wish list</h1><ul>\n");
		for (WishItem w : wishlists.getOrDefault(mail, List.of())) {
			String price = site.equals("de") ? "EUR " + String.format(Locale.GERMANY, "%,.2f", w.price)
					: (site.equals("uk") || site.equals("co.uk") ? "\u00a3" + String.format(Locale.UK, "%,.2f", w.price)
							: "$" + String.format(Locale.US, "%,.2f", w.price));
			String title = w.title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
			sb.append("<li>");
			if (w.image != null)
				sb.append("<img class=\"item\" data-id=\"").append(w.id).append("\" src=\"").append(getBaseUrl())
						.append("wishimg/").append(w.id).append("\">");
			sb.append("<span class=\"name\" data-id=\"").append(w.id).append("\">").append(title).append("</span> ")
					.append("<span class=\"price\" data-id=\"").append(w.id).append("\">").append(price).append("</span></li>\n");
		}
		return sb.append("</ul></body></html>\n").toString();
	}
}
