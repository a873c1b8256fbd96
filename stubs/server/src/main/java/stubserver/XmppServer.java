// Stand-in for the app's backend: the chat server's XMPP side on a plain socket (no TLS, SASL PLAIN
// against the registered users, bind, session, roster, ping), routing one-to-one and family
// messages, keeping messages for offline users and the chat log the HTTP plugin answers from.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import stubserver.Store.User;

/**
 * One accept thread starts a reader thread per socket, and each Session parses its stream with
 * StAX, turning every top-level element into an Elem tree through read and dispatching it by name.
 * A session has to pass SASL PLAIN and then bind a resource, which puts it in the online map under
 * its phone, before any message or presence stanza is acted on. Messages for an online phone are
 * written at once. For any other phone, those with a body get delay stamps and wait in the offline
 * map; the first available presence flushes them after OFFLINE_DELAY_MS, putting them back if that
 * session is no longer the online one by then. For each message with a usable to address, every
 * JSON body carrying a groupId is also appended to store.chatLogs. Writes to one socket are
 * serialized by Session.write, and a failed write closes the session.
 */
final class XmppServer {

	/** The domain of every JID: the host the app connects to (Setting.SERVER_IP on this machine). */
	static final String DOMAIN = System.getProperty("standin.host", "127.0.0.1");
	static final String ADMIN = "admin@" + DOMAIN;
	private static final String CLIENT_NS = "jabber:client";
	/** Stored messages go out this long after the first presence, once the client listens. */
	private static final long OFFLINE_DELAY_MS = 500;

	private final Store store;
	private final ServerSocket socket;
	private final Map<String, Session> online = new ConcurrentHashMap<>();
	private final Map<String, List<Elem>> offline = new HashMap<>();
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stub-xmpp-timer");
		t.setDaemon(true);
		return t;
	});
	private volatile boolean running = true;

	XmppServer(Store store, InetAddress address, int port) throws IOException {
		this.store = store;
		socket = new ServerSocket(port, 50, address);
	}

	int getPort() {
		return socket.getLocalPort();
	}

	void start() {
		Thread t = new Thread(() -> {
			while (running) {
				try {
					Session s = new Session(socket.accept());
					sessions.add(s);
					Thread reader = new Thread(s, "stub-xmpp-session");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					if (running)
						e.printStackTrace();
				}
			}
		}, "stub-xmpp-accept");
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		running = false;
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Session s : sessions)
			s.close();
		timer.shutdownNow();
	}

	/** A message from admin (invite/request/membership changes, news count) to a user. */
	void sendAdmin(String phone, String body) {
		Elem m = new Elem("message", CLIENT_NS);
		m.attrs.put("type", "chat");
		m.attrs.put("id", "admin" + Long.toHexString(System.nanoTime()));
		m.attrs.put("to", phone + "@" + DOMAIN);
		m.attrs.put("from", ADMIN);
		m.add(new Elem("body", CLIENT_NS).text(body));
		deliver(phone, m);
	}

	/** To the user's session, or kept (messages with a body) until the next login. */
	private void deliver(String phone, Elem message) {
		Session s = online.get(phone);
		if (s != null) {
			s.write(message.xml(CLIENT_NS));
			return;
		}
		if (message.child("body") == null)
			return;
		long now = Store.now();
		SimpleDateFormat xep203 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
				legacy = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
		xep203.setTimeZone(TimeZone.getTimeZone("UTC"));
		legacy.setTimeZone(TimeZone.getTimeZone("UTC"));
		Elem delay = new Elem("delay", "urn:xmpp:delay");
		delay.attrs.put("from", DOMAIN);
		delay.attrs.put("stamp", xep203.format(new Date(now)));
		Elem x = new Elem("x", "jabber:x:delay");
		x.attrs.put("from", DOMAIN);
		x.attrs.put("stamp", legacy.format(new Date(now)));
		message.add(delay).add(x);
		synchronized (offline) {
			offline.computeIfAbsent(phone, k -> new ArrayList<>()).add(message);
		}
	}

	private void flushOffline(Session s) {
		List<Elem> kept;
		synchronized (offline) {
			kept = offline.remove(s.phone);
		}
		if (kept == null)
			return;
		if (online.get(s.phone) != s) {
			synchronized (offline) {
				offline.computeIfAbsent(s.phone, k -> new ArrayList<>()).addAll(0, kept);
			}
			return;
		}
		for (Elem m : kept)
			s.write(m.xml(CLIENT_NS));
	}

	/** Keeps each body (MessageItem JSON) of a chat message, as sent, for /plugins/chatlogs/userchatrecord. */
	private void log(Elem message) {
		for (Object k : message.kids)
			if (k instanceof Elem b && b.name.equals("body"))
				log(b.text());
	}

	private void log(String body) {
		JSONObject item;
		try {
			item = JSON.parseObject(body, Feature.OrderedField);
		} catch (Exception e) {
			return;
		}
		if (item == null || item.getString("groupId") == null)
			return;
		Store.ChatLog l = new Store.ChatLog();
		l.groupId = item.getString("groupId");
		long t = 0;
		try {
			t = Long.parseLong(String.valueOf(item.get("serverTime")).trim());
		} catch (NumberFormatException e) {
			// no server time in the body: kept in the order it passed through
		}
		l.serverTime = t > 0 ? t : Store.now();
		l.item = item;
		synchronized (store) {
			store.chatLogs.add(l);
		}
	}

	// ---------------------------------------------------------------- one client connection

	private final class Session implements Runnable {
		private final Socket sock;
		private final Writer out;
		private String phone, jid;
		private int userId;
		private boolean authed, presenceSeen;

		Session(Socket sock) throws IOException {
			this.sock = sock;
			out = new OutputStreamWriter(new BufferedOutputStream(sock.getOutputStream()), StandardCharsets.UTF_8);
		}

		synchronized void write(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			sessions.remove(this);
			if (phone != null)
				online.remove(phone, this);
			try {
				sock.close();
			} catch (IOException e) {
				// already closed
			}
		}

		@Override
		public void run() {
			try {
				XMLInputFactory f = XMLInputFactory.newDefaultFactory();
				f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
				f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				f.setProperty(XMLInputFactory.IS_COALESCING, false);
				XMLStreamReader r = f.createXMLStreamReader(sock.getInputStream(), "UTF-8");
				while (r.hasNext()) {
					int ev = r.next();
					if (ev == XMLStreamConstants.START_ELEMENT) {
						if ("stream".equals(r.getLocalName()))
							openStream();
						else
							handle(read(r));
					} else if (ev == XMLStreamConstants.END_ELEMENT) {
						write("</stream:stream>");
						break;
					}
				}
			} catch (XMLStreamException | IOException e) {
				// the client went away
			} finally {
				close();
			}
		}

		private void openStream() {
			String features = authed
					? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
					: "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>";
			write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns:stream='http://etherx.jabber.org/streams'"
					+ " xmlns='jabber:client' from='" + DOMAIN + "' id='" + Long.toHexString(System.nanoTime())
					+ "' xml:lang='en' version='1.0'><stream:features>" + features + "</stream:features>");
		}

		private void handle(Elem e) {
			switch (e.name) {
			case "auth" -> auth(e);
			case "iq" -> iq(e);
			case "message" -> {
				if (jid != null)
					message(e);
			}
			case "presence" -> {
				if (jid != null)
					presence(e);
			}
			default -> {
			}
			}
		}

		private void auth(Elem e) {
			String[] parts = {};
			try {
				parts = new String(Base64.getDecoder().decode(e.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
			} catch (IllegalArgumentException bad) {
				// not base64: refused below
			}
			User u = null;
			if (!authed && "PLAIN".equals(e.attr("mechanism")) && parts.length == 3)
				synchronized (store) {
					User found = store.byPhone(parts[1]);
					if (found != null && !found.temp && found.password.equals(parts[2]))
						u = found;
				}
			if (u == null) {
				write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
				return;
			}
			authed = true;
			phone = u.phone;
			userId = u.id;
			write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
		}

		private void iq(Elem e) {
			String type = e.attr("type");
			if (!"get".equals(type) && !"set".equals(type))
				return;
			Elem q = e.firstChild();
			String ns = q == null ? "" : q.ns;
			if (authed && "urn:ietf:params:xml:ns:xmpp-bind".equals(ns) && "set".equals(type)) {
				Elem res = q.child("resource");
				String resource = res == null || res.text().trim().isEmpty() ? "stub" + Long.toHexString(System.nanoTime())
						: res.text().trim();
				jid = phone + "@" + DOMAIN + "/" + resource;
				Session before = online.put(phone, this);
				// the same account on another terminal: the older session is told so and closed
				if (before != null && before != this && !jid.equals(before.jid)) {
					before.write("<stream:error><undefined-condition xmlns='urn:ietf:params:xml:ns:xmpp-streams'/>"
							+ "</stream:error></stream:stream>");
					before.close();
				}
				reply(e, "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + Elem.esc(jid) + "</jid></bind>");
			} else if (jid != null && "urn:ietf:params:xml:ns:xmpp-session".equals(ns)) {
				reply(e, "");
			} else if (jid != null && "jabber:iq:roster".equals(ns)) {
				StringBuilder items = new StringBuilder();
				if ("get".equals(type))
					synchronized (store) {
						for (int id : store.relatives(userId)) {
							User u = store.user(id);
							if (!u.temp)
								items.append("<item jid='").append(u.phone).append('@').append(DOMAIN).append("' name='")
										.append(Elem.esc(u.nickName)).append("' subscription='both'/>");
						}
					}
				reply(e, "get".equals(type) ? "<query xmlns='jabber:iq:roster'>" + items + "</query>" : "");
			} else if ("urn:xmpp:ping".equals(ns)) {
				reply(e, "");
			} else {
				StringBuilder sb = new StringBuilder("<iq type='error' id='").append(Elem.esc(e.attr("id"))).append("' from='")
						.append(Elem.esc(e.attr("to") == null ? DOMAIN : e.attr("to"))).append('\'');
				if (jid != null)
					sb.append(" to='").append(Elem.esc(jid)).append('\'');
				sb.append('>').append(q == null ? "" : q.xml(CLIENT_NS))
						.append("<error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
				write(sb.toString());
			}
		}

		private void reply(Elem request, String content) {
			StringBuilder sb = new StringBuilder("<iq type='result' id='").append(Elem.esc(request.attr("id")))
					.append("' from='").append(Elem.esc(request.attr("to") == null ? DOMAIN : request.attr("to"))).append('\'');
			if (jid != null)
				sb.append(" to='").append(Elem.esc(jid)).append('\'');
			write(sb.append('>').append(content).append("</iq>").toString());
		}

		private void presence(Elem e) {
			String type = e.attr("type");
			if ((type == null || "available".equals(type)) && !presenceSeen) {
				presenceSeen = true;
				timer.schedule(() -> flushOffline(this), OFFLINE_DELAY_MS, TimeUnit.MILLISECONDS);
			}
		}

		/**
		 * To "<phone>@domain": to that user. To "family-<id>@domain": one copy to each phone named in
		 * the subject (the app puts the other members' phones there), from "family-<id>@domain/<sender
		 * phone>"; a reply to such a full JID (a delivery receipt) goes back to that phone.
		 */
		private void message(Elem e) {
			String to = e.attr("to");
			if (to == null)
				return;
			int slash = to.indexOf('/');
			String bare = slash < 0 ? to : to.substring(0, slash), resource = slash < 0 ? null : to.substring(slash + 1);
			int at = bare.indexOf('@');
			if (at <= 0)
				return;
			String local = bare.substring(0, at).toLowerCase();
			log(e);
			if (local.startsWith("family-")) {
				Elem subject = e.child("subject");
				List<String> targets = new ArrayList<>();
				if (subject != null && !subject.text().trim().isEmpty()) {
					for (String p : subject.text().split(","))
						if (!Store.normPhone(p).isEmpty())
							targets.add(Store.normPhone(p));
				} else if (resource != null) {
					targets.add(Store.normPhone(resource));
				}
				for (String target : targets) {
					if (target.equals(phone))
						continue;
					Elem copy = e.copy();
					copy.attrs.put("from", local + "@" + DOMAIN + "/" + phone);
					copy.attrs.put("to", target + "@" + DOMAIN);
					deliver(target, copy);
				}
			} else {
				String target = Store.normPhone(local);
				if (target.isEmpty())
					return;
				Elem copy = e.copy();
				copy.attrs.put("from", jid);
				deliver(target, copy);
			}
		}
	}

	/** Reads the element the reader stands on, with everything inside it. */
	private static Elem read(XMLStreamReader r) throws XMLStreamException {
		Elem e = new Elem(r.getLocalName(), r.getNamespaceURI());
		for (int i = 0; i < r.getAttributeCount(); i++) {
			String prefix = r.getAttributePrefix(i);
			e.attrs.put((prefix == null || prefix.isEmpty() ? "" : prefix + ":") + r.getAttributeLocalName(i),
					r.getAttributeValue(i));
		}
		while (true) {
			int ev = r.next();
			if (ev == XMLStreamConstants.START_ELEMENT)
				e.kids.add(read(r));
			else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA
					|| ev == XMLStreamConstants.SPACE)
				e.kids.add(r.getText());
			else if (ev == XMLStreamConstants.END_ELEMENT)
				return e;
		}
	}

	/** A stanza as a small tree: element name, namespace, attributes, child elements and text. */
	static final class Elem {
		final String name, ns;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<Object> kids = new ArrayList<>();

		Elem(String name, String ns) {
			this.name = name;
			this.ns = ns == null ? "" : ns;
		}

		Elem add(Object kid) {
			kids.add(kid);
			return this;
		}

		Elem text(String text) {
			return add(text);
		}

		String attr(String key) {
			return attrs.get(key);
		}

		Elem child(String childName) {
			for (Object k : kids)
				if (k instanceof Elem c && c.name.equals(childName))
					return c;
			return null;
		}

		Elem firstChild() {
			for (Object k : kids)
				if (k instanceof Elem c)
					return c;
			return null;
		}

		String text() {
			StringBuilder sb = new StringBuilder();
			for (Object k : kids)
				if (k instanceof String s)
					sb.append(s);
			return sb.toString();
		}

		Elem copy() {
			Elem c = new Elem(name, ns);
			c.attrs.putAll(attrs);
			for (Object k : kids)
				c.kids.add(k instanceof Elem e ? e.copy() : k);
			return c;
		}

		String xml(String parentNs) {
			StringBuilder sb = new StringBuilder("<").append(name);
			if (!ns.equals(parentNs))
				sb.append(" xmlns='").append(esc(ns)).append('\'');
			for (Map.Entry<String, String> a : attrs.entrySet())
				sb.append(' ').append(a.getKey()).append("='").append(esc(a.getValue())).append('\'');
			if (kids.isEmpty())
				return sb.append("/>").toString();
			sb.append('>');
			for (Object k : kids)
				sb.append(k instanceof Elem e ? e.xml(ns) : esc((String) k));
			return sb.append("</").append(name).append('>').toString();
		}

		static String esc(String s) {
			if (s == null)
				return "";
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
					.replace("\"", "&quot;");
		}
	}
}
