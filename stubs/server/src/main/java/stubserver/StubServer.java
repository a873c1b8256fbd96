// Stand-in for the app's backend: one process serving the "manager" web app (/manager/...), the chat
// server's HTTP plugin (/plugins/chatlogs/...) and its XMPP side, on 127.0.0.1 only, data in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HttpServer context on "/" sends every request through handle. There, parse merges the query
 * string and either a urlencoded body or multipart text parts into Req.p, and keeps multipart file
 * parts in Req.files. The two download paths and UploadServlet read and write a temporary
 * directory; every other path is looked up in the route map that the register calls fill. Each
 * route runs holding the store's lock, and the admin messages it queues in store.outbox are copied
 * and cleared under that same lock, then handed to the XMPP server outside it. The reply type
 * follows the body's first characters: "[" or "{" gives JSON, "<html>" gives HTML, and anything
 * else gives plain text; an exception becomes a 500 carrying its text. stop shuts down HTTP, its
 * threads and XMPP, then deletes the temp directory deepest paths first.
 */
public final class StubServer {

	/** One endpoint: reads the merged parameters, returns the reply body. Runs locked on the store. */
	interface Api {
		String call(Req q) throws Exception;
	}

	static final class Part {
		String name, filename;
		byte[] data;
	}

	/** Query + urlencoded body + multipart text parts in one map; multipart file parts apart. */
	static final class Req {
		final Map<String, String> p = new LinkedHashMap<>();
		final List<Part> files = new ArrayList<>();

		String s(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		int i(String key) {
			return Store.num(s(key));
		}

		boolean has(String key) {
			return p.containsKey(key);
		}
	}

	static final String MANAGER = "/manager";
	static final String CHATLOGS = "/plugins/chatlogs";

	final Store store = new Store();
	private final Map<String, Api> routes = new HashMap<>();
	private final HttpServer http;
	private final ExecutorService httpThreads;
	private final XmppServer xmpp;
	private final Path fileRoot;
	String clientVersion = System.getProperty("client.version", "");
	String clientUrl = System.getProperty("client.url", "");
	String clientDesc = System.getProperty("client.desc", "");

	private StubServer(int httpPort, int xmppPort) throws IOException {
		fileRoot = Files.createTempDirectory("stub-files");
		UserApi.register(routes, store, this);
		FamilyApi.register(routes, store);
		FeedApi.register(routes, store);
		InetAddress loopback = InetAddress.getByName(XmppServer.DOMAIN);
		xmpp = new XmppServer(store, loopback, xmppPort);
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
		httpThreads = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(httpThreads);
		http.createContext("/", this::handle);
		http.start();
		xmpp.start();
	}

	/** Starts both servers on the loopback host (127.0.0.1 unless -Dstandin.host names another); port 0 takes any free port. */
	public static StubServer start(int httpPort, int xmppPort) throws IOException {
		return new StubServer(httpPort, xmppPort);
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getXmppPort() {
		return xmpp.getPort();
	}

	/** The value for Setting.BASE_URL. */
	public String getBaseUrl() {
		return "http://" + XmppServer.DOMAIN + ":" + getHttpPort() + MANAGER;
	}

	/** The base of the chat server's HTTP plugin (the app's second base URL in Setting). */
	public String getChatServerUrl() {
		return "http://" + XmppServer.DOMAIN + ":" + getHttpPort();
	}

	/** The domain of every JID the XMPP side hands out. */
	public String getXmppDomain() {
		return XmppServer.DOMAIN;
	}

	/** The last verification code "sent" to a mobile for a scene ("register", "wjmm"), or null. */
	public String getSmsCode(String mobile, String scene) {
		synchronized (store) {
			return store.smsCodes.get(Store.normPhone(mobile) + "|" + scene);
		}
	}

	/** The feedback rows feedBack/add.action kept (each the parameters sent), oldest first. */
	public List<Map<String, String>> getFeedbacks() {
		synchronized (store) {
			return new ArrayList<>(store.feedbacks);
		}
	}

	/** The client version getVersion offers; an empty version means "no update". */
	public void setClientVersion(String version, String url, String desc) {
		synchronized (store) {
			clientVersion = version == null ? "" : version;
			clientUrl = url == null ? "" : url;
			clientDesc = desc == null ? "" : desc;
		}
	}

	public void stop() {
		http.stop(0);
		httpThreads.shutdownNow();
		xmpp.stop();
		try (var walk = Files.walk(fileRoot)) {
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// the temp dir stays
		}
	}

	public static void main(String[] args) throws Exception {
		int httpPort = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("http.port", "8080"));
		int xmppPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("xmpp.port", "5222"));
		StubServer s = start(httpPort, xmppPort);
		System.out.println("HTTP on " + s.getBaseUrl() + " and " + s.getChatServerUrl() + CHATLOGS);
		System.out.println("XMPP on " + XmppServer.DOMAIN + ":" + s.getXmppPort() + ", domain " + s.getXmppDomain());
		System.out.println("Client version offered: "
				+ (s.clientVersion.isEmpty() ? "none (no update)" : s.clientVersion));
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req q = parse(ex);
			if (path.equals(MANAGER + "/fileDownload") || path.equals(MANAGER + "/picDownload")) {
				download(ex, q);
				return;
			}
			String body;
			if (path.equals(MANAGER + "/UploadServlet")) {
				body = upload(q);
			} else {
				Api api = routes.get(path);
				if (api == null) {
					reply(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				List<String[]> out;
				synchronized (store) {
					body = api.call(q);
					out = new ArrayList<>(store.outbox);
					store.outbox.clear();
				}
				for (String[] m : out)
					xmpp.sendAdmin(m[0], m[1]);
			}
			String type = body.startsWith("[") || body.startsWith("{") ? "application/json;charset=UTF-8"
					: body.startsWith("<html>") ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8";
			reply(ex, 200, type, body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
			try (OutputStream os = ex.getResponseBody()) {
				os.write(data);
			}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req q = new Req();
		form(ex.getRequestURI().getRawQuery(), q.p);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.toLowerCase().startsWith("multipart/form-data"))
			multipart(body, type, q);
		else if (body.length > 0)
			form(new String(body, StandardCharsets.UTF_8), q.p);
		return q;
	}

	private static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String type, Req q) {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary="))
				boundary = part.substring(9).replace("\"", "");
		}
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = headerParam(head, "name"), filename = headerParam(head, "filename");
			if (filename == null) {
				if (name != null)
					q.p.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				Part f = new Part();
				f.name = name;
				f.filename = filename;
				f.data = data;
				q.files.add(f);
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition"))
				continue;
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(key + "=")) {
					String v = part.substring(key.length() + 1);
					return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- files

	/** Single file: the stored path ("failed" when none). flag=1: "0:<path0>;1:<path1>" by part name. */
	private String upload(Req q) throws IOException {
		boolean multi = "1".equals(q.s("flag"));
		if (q.files.isEmpty())
			return multi ? "upload failed" : "failed";
		if (!multi)
			return save(q.files.get(0), "");
		List<Part> parts = new ArrayList<>(q.files);
		parts.sort(Comparator.comparingInt(p -> Store.num(p.name)));
		StringBuilder sb = new StringBuilder();
		for (Part p : parts) {
			if (sb.length() > 0)
				sb.append(';');
			sb.append(p.name).append(':').append(save(p, q.s("ext")));
		}
		return sb.toString();
	}

	private String save(Part part, String defaultExt) throws IOException {
		String name = part.filename == null ? "" : part.filename;
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : defaultExt;
		if (ext.isEmpty() || !ext.matches("[A-Za-z0-9]+"))
			ext = "bin";
		String path = "upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date(Store.now())) + "/"
				+ UUID.randomUUID().toString().replace("-", "") + "." + ext.toLowerCase();
		Path file = fileRoot.resolve(path);
		Files.createDirectories(file.getParent());
		Files.write(file, part.data);
		System.out.println("stored " + path + " (" + part.data.length + " bytes)");
		return path;
	}

	/** path=<p>, /<p> or //<p>; a "Range: bytes=N-" request gets the rest with 206. */
	private void download(HttpExchange ex, Req q) throws IOException {
		String path = q.s("path").replaceFirst("^/+", "");
		Path file = fileRoot.resolve(path).normalize();
		if (path.isEmpty() || !file.startsWith(fileRoot) || !Files.isRegularFile(file)) {
			reply(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = Files.readAllBytes(file);
		String type = path.toLowerCase().endsWith(".amr") ? "audio/amr" : URLConnection.guessContentTypeFromName(path);
		if (type == null)
			type = "application/octet-stream";
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			int from = Store.num(range.substring(6, range.length() - 1));
			if (from >= data.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				reply(ex, 416, type, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			reply(ex, 206, type, Arrays.copyOfRange(data, from, data.length));
			return;
		}
		reply(ex, 200, type, data);
	}
}
