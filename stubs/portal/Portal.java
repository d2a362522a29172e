// Stand-in for the Mibevo portal: its SOAP user and admin services, the conference web interface, the client channel and the update file.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One HTTP server on 127.0.0.1, and the same over TLS on port 443 with the key store that javax.net.ssl.keyStore
 * names, that answers what the app sends to the portal. Its members, legacy devices, rooms, contacts, scheduled
 * conferences, operators, web interface key and update version come from a plain text data file (format: comment
 * lines at the top of stubs/portal-data.txt). Run {@code java portal.Portal DATAFILE [PORT]},
 * or call {@link #start} in a test.
 */
public class Portal implements HttpHandler {
	/** A member, legacy device or room (Entity types "Member", "Legacy", "Room"); all share one entityID sequence. */
	public static class Entity {
		public String id, type, name, ext, login, password, status, email, key, pin;
		public boolean locked;
		public Entity owner;
		public final Set<Entity> contacts = new LinkedHashSet<>();
		public final List<Participant> participants = new ArrayList<>();
	}

	/** One in a room's conference: a member or legacy device (id = its entityID) or a guest (id guestN). */
	public static class Participant {
		public final String id, name;
		public boolean audio = true, video = true;

		Participant(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A scheduled conference of the web interface; its room's extension is the number, the PIN its password. */
	public static class Conference {
		public String id, description, start, endpoints = "001";
		public int duration;
		public Entity room;
	}

	/** A client channel session of a signed-in member or of a guest. */
	public static class Session {
		public final String id = UUID.randomUUID().toString(), name, pid;
		public final Entity user;
		public final List<String> events = new ArrayList<>();
		public boolean ended;
		Session calling, ringFrom;
		/** The room of the call or invitation ringing here, till it is answered or rejected. */
		public Entity ringRoom;
		boolean ringDirect;

		Session(Entity user, String name, String pid) {
			this.user = user;
			this.name = name;
			this.pid = pid;
		}
	}

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code) {
			this.code = code;
		}
	}

	static final String FAILED_LOGON = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response><UserLogon>"
			+ "<error>the login name or password is wrong.</error></UserLogon></Response>";
	private static Portal instance;

	public final List<Conference> conferences = new ArrayList<>();
	/** The version the update file names (the installed versionCode is 1). */
	public volatile int update;
	/** The SOAPAction of each request that brought credentials over plain http. */
	public final List<String> cleartext = new ArrayList<>();
	final List<Entity> entities = new ArrayList<>();
	final Map<String, Session> sessions = new LinkedHashMap<>();
	final List<String> operators = new ArrayList<>();
	String key, host;
	int nextId, nextConference, guests;
	final int port;
	final Random random = new Random();

	Portal(int port) {
		this.port = port;
	}

	public static void main(String[] args) {
		start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 80);
		System.out.println("portal stand-in on 127.0.0.1:" + instance.port + " and :443 (TLS)");
	}

	/**
	 * Starts the server on 127.0.0.1:port and 127.0.0.1:443 (TLS) with the seed in dataFile. When it already runs in
	 * this JVM it reloads the seed and drops all sessions and events instead (a portal started from another class
	 * loader, e.g. another Robolectric sandbox, hands its ports over).
	 */
	public static synchronized Portal start(String dataFile, int port) {
		try {
			if (instance == null) {
				Portal p = new Portal(port);
				Properties jvm = System.getProperties();
				synchronized (jvm) {
					for (int q : new int[] { port, 443 }) {
						HttpServer s = (HttpServer) jvm.get("portal.server." + q);
						if (s == null) {
							InetSocketAddress address = new InetSocketAddress("127.0.0.1", q);
							if (q == 443) {
								HttpsServer tls = HttpsServer.create(address, 50);
								tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
								s = tls;
							} else
								s = HttpServer.create(address, 50);
							s.setExecutor(Executors.newCachedThreadPool(r -> {
								Thread t = new Thread(r, "portal");
								t.setDaemon(true);
								return t;
							}));
							s.start();
							jvm.put("portal.server." + q, s);
						} else {
							s.removeContext("/");
						}
						s.createContext("/", p);
					}
				}
				instance = p;
			}
			synchronized (instance) {
				instance.load(dataFile);
			}
			return instance;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The member with that login, or the member or legacy device with that extension; null if none. */
	public synchronized Entity member(String loginOrExtension) {
		return lookup(loginOrExtension, false);
	}

	/** The room (a scheduled conference's too) with that extension, or null. */
	public synchronized Entity room(String extension) {
		return lookup(extension, true);
	}

	/** The live client session of the member with that login, or null. */
	public synchronized Session session(String login) {
		Entity m = member(login);
		return m == null ? null : sessionOf(m.id);
	}

	Entity lookup(String s, boolean room) {
		for (Entity e : entities)
			if (room == e.type.equals("Room") && (s.equals(e.login) || s.equals(e.ext)))
				return e;
		return null;
	}

	void load(String file) throws IOException {
		entities.clear();
		conferences.clear();
		sessions.clear();
		operators.clear();
		cleartext.clear();
		key = "MIBEVO_KEY_PLACEHOLDER";
		update = 1;
		nextId = nextConference = guests = 0;
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 8);
			switch (f[0]) {
			case "member":
				Entity m = add("Member", f[3].replace('_', ' '), f[4]);
				m.login = f[1];
				m.password = f[2];
				m.status = f[5];
				m.email = f[6];
				break;
			case "legacy":
				add("Legacy", f[1].replace('_', ' '), f[2]).status = f[3];
				break;
			case "room":
				Entity r = room(member(f[1]), f[2].replace('_', ' '), f[3], f[5]);
				r.key = f[4];
				r.locked = Boolean.parseBoolean(f[6]);
				break;
			case "contact":
				member(f[1]).contacts.add(member(f[2]));
				break;
			case "conference":
				schedule(member(f[1]), f[2], f[6].replace('_', ' '), f[3], f[4].equals("now") ? gmt() : f[4],
						Integer.parseInt(f[5]), f.length > 7 ? f[7] : "");
				break;
			case "operator":
				operators.add(f[1] + ":" + f[2]);
				break;
			case "key":
				key = f[1];
				break;
			case "update":
				update = Integer.parseInt(f[1]);
			}
		}
	}

	Entity add(String type, String name, String ext) {
		Entity e = new Entity();
		e.id = "" + ++nextId;
		e.type = type;
		e.name = name;
		e.ext = ext;
		entities.add(e);
		return e;
	}

	Entity room(Entity owner, String name, String ext, String pin) {
		Entity r = add("Room", name, ext);
		r.owner = owner;
		r.pin = pin.isEmpty() || pin.equals("-") ? null : pin;
		return r;
	}

	Conference schedule(Entity owner, String no, String title, String password, String start, int duration,
			String description) {
		Conference c = new Conference();
		c.id = "" + ++nextConference;
		c.room = room(owner, title, no, password);
		c.room.key = "conf" + no;
		c.start = start;
		c.duration = duration;
		c.description = description;
		conferences.add(c);
		return c;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = x.getRequestURI().getPath();
		Map<String, String> q = form(x.getRequestURI().getRawQuery());
		boolean soap = path.contains("/services/v1_1/MibevoPortal"), web = path.endsWith("/mibevoInterface.jsp");
		int code = 200;
		String out;
		synchronized (this) {
			host = x.getRequestHeaders().getFirst("Host");
			if (host == null)
				host = "127.0.0.1:" + port;
			if (!(x instanceof HttpsExchange) && x.getRequestHeaders().containsKey("Authorization")
					&& x.getRequestHeaders().containsKey("SOAPAction"))
				cleartext.add(x.getRequestHeaders().getFirst("SOAPAction"));
			try {
				if (soap)
					out = soap(x, body);
				else if (web)
					out = web(q, body, x.getRequestHeaders().getFirst("Content-Type"));
				else if (path.startsWith("/client/")) {
					q.putAll(form(body));
					out = client(path.substring(8), q);
				} else if (path.equals("/update/calvotra.txt"))
					out = update + "\nhttp://conference-server.example/update/calvotra.apk\n";
				else
					throw new Fail(404);
			} catch (Exception e) {
				code = e instanceof Fail ? ((Fail) e).code : 400;
				out = soap ? "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
						+ "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + code
						+ "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>" : web ? "ERROR" : "";
			}
			byte[] b = out.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", (soap ? "text/xml" : "text/plain") + ";charset=UTF-8");
			x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
			try (OutputStream o = x.getResponseBody()) {
				o.write(b);
			}
		}
	}

	// ---- SOAP user and admin services

	String soap(HttpExchange x, String body) throws Exception {
		Element op = null;
		Node n = xml(body).getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
		for (; op == null && n != null; n = n.getNextSibling())
			if (n instanceof Element)
				op = (Element) n;
		String name = op.getLocalName().replaceFirst("Request$", "");
		String[] up = basic(x.getRequestHeaders().getFirst("Authorization"));
		Entity me = null;
		for (Entity e : entities)
			if (up[0].equals(e.login) && up[1].equals(e.password))
				me = e;
		boolean operator = operators.contains(up[0] + ":" + up[1]);
		if (me == null && !operator)
			throw new Fail(401);
		switch (name) {
		case "LogIn": {
			if (me == null)
				throw new Fail(401);
			Session old = sessionOf(me.id), s = new Session(me, me.name, me.id);
			if (old != null)
				end(old, "elsewhere");
			sessions.put(s.id, s);
			x.getResponseHeaders().set("X-Client-Session", s.id);
			return ok(name);
		}
		case "MyAccount":
			return wrap(name, entityXml(need(me), me));
		case "Search": {
			String type = val(op, "EntityType").isEmpty() ? "Room" : val(op, "EntityType");
			String q = val(op, "query").replace("%", "").replace("*", "").toLowerCase();
			List<Entity> l = new ArrayList<>();
			for (Entity e : entities)
				if (e.type.equals(type) && (e.name.toLowerCase().contains(q) || e.ext.startsWith(q)
						|| e.login != null && e.login.contains(q)))
					l.add(e);
			l.sort(Comparator.comparing(e -> !e.ext.equals(q)));
			return list(name, l, me, val(op, "limit"));
		}
		case "SearchMyContacts":
			return list(name, new ArrayList<>(need(me).contacts), me, val(op, "limit"));
		case "AddToMyContacts":
			need(me).contacts.add(find(val(op, "entityID"), false));
			return ok(name);
		case "RemoveFromMyContacts":
			need(me).contacts.remove(find(val(op, "entityID"), false));
			return ok(name);
		case "SearchByEntityID": {
			Entity e = byId(val(op, "entityID"));
			List<Entity> l = new ArrayList<>();
			if (e != null && !e.type.equals("Room") && val(op, "EntityType").isEmpty()) { // a member's rooms; a legacy device has none
				for (Entity r : entities)
					if (r.owner == e)
						l.add(r);
			} else if (e != null)
				l.add(e);
			return list(name, l, me, val(op, "limit"));
		}
		case "JoinConference": {
			Entity r = find(val(op, "conferenceID"), true);
			need(me);
			if (r.owner != me && (r.locked || r.pin != null && !r.pin.equals(val(op, "PIN"))))
				throw new Fail(403);
			join(me.id, me.name, r);
			return ok(name);
		}
		case "GetConferenceID": {
			Entity r = roomOf(need(me).id);
			if (r == null)
				throw new Fail(404);
			return wrap(name, "<ns1:conferenceID>" + r.id + "</ns1:conferenceID>");
		}
		case "GetRoom": {
			Entity r = find(val(op, "roomID"), true);
			return wrap(name, "<ns1:room>" + f("ns1:name", r.name) + f("ns1:RoomType", "Public")
					+ f("ns1:ownerName", r.owner.login) + f("ns1:extension", r.ext) + f("ns1:roomURL", url(r))
					+ f("ns1:isLocked", "" + r.locked) + f("ns1:hasPIN", "" + (r.pin != null)) + "</ns1:room>");
		}
		case "GetParticipants": {
			Entity r = find(val(op, "conferenceID"), true);
			StringBuilder b = new StringBuilder("<ns1:total>" + r.participants.size() + "</ns1:total>");
			for (Participant p : r.participants) {
				Entity e = byId(p.id);
				b.append("<ns2:Entity>").append(f("ns2:entityID", p.id)).append(f("ns2:participantID", p.id))
						.append(f("ns2:EntityType", e == null ? "Guest" : e.type)).append(f("ns2:displayName", p.name))
						.append(f("ns2:MemberStatus", e == null ? "Online" : status(e)))
						.append(f("ns2:audio", "" + p.audio)).append(f("ns2:video", "" + p.video))
						.append(f("ns2:appshare", "false")).append("</ns2:Entity>");
			}
			return wrap(name, b.toString());
		}
		case "LeaveConference":
		case "MuteAudio":
		case "UnmuteAudio":
		case "StopVideo":
		case "StartVideo": {
			Entity r = find(val(op, "conferenceID"), true);
			Participant p = null;
			for (Participant c : r.participants)
				if (c.id.equals(val(op, "participantID")))
					p = c;
			if (p == null)
				throw new Fail(404);
			if (name.equals("LeaveConference")) {
				r.participants.remove(p);
				Session s = sessionOf(p.id);
				if (s != null)
					s.events.add("ended");
			} else if (name.endsWith("Audio"))
				p.audio = name.equals("UnmuteAudio");
			else
				p.video = name.equals("StartVideo");
			return ok(name);
		}
		case "InviteToConference": {
			Entity r = find(val(op, "conferenceID"), true), m = find(val(op, "entityID"), false);
			Session s = sessionOf(m.id);
			if (s != null)
				ring(s, sessionOf(need(me).id), r, false, "incoming " + u(me.name) + " invite");
			return ok(name);
		}
		case "DirectCall": {
			Entity t = null, r = personal(need(me));
			for (Entity e : entities)
				if (!e.type.equals("Room") && (e.id.equals(val(op, "entityID")) || e.ext.equals(val(op, "invite"))))
					t = e;
			if (t == null)
				throw new Fail(404);
			if (r == null)
				throw new Fail(403);
			Session caller = sessionOf(me.id), callee = sessionOf(t.id);
			if (t.type.equals("Legacy")) {
				join(t.id, t.name, r);
				join(me.id, me.name, r);
			} else if (callee != null) {
				ring(callee, caller, r, true, "incoming " + u(me.name) + " direct");
				if (caller != null)
					caller.calling = callee;
			}
			return ok(name);
		}
		case "UpdatePassword":
			if (val(op, "password").isEmpty())
				throw new Fail(403);
			need(me).password = val(op, "password");
			for (Session s : new ArrayList<>(sessions.values()))
				if (s.user == me && !s.ended)
					end(s, "signedout");
			return ok(name);
		case "LockRoom":
		case "UnlockRoom":
		case "CreateRoomPIN":
		case "RemoveRoomPIN":
		case "CreateRoomURL": {
			Entity r = find(val(op, "roomID"), true);
			if (!operator && r.owner != me || name.equals("CreateRoomPIN") && val(op, "PIN").isEmpty())
				throw new Fail(403);
			if (name.endsWith("ockRoom"))
				r.locked = name.equals("LockRoom");
			else if (name.endsWith("RoomPIN"))
				r.pin = name.equals("CreateRoomPIN") ? val(op, "PIN") : null;
			else
				r.key = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
			return ok(name);
		}
		default:
			throw new Fail(404);
		}
	}

	static String wrap(String op, String inner) {
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:ns1=\"http://portal.mibevo.com/user/v1_1\" xmlns:ns2=\"http://portal.mibevo.com/type/v1_1\">"
				+ "<soapenv:Body><ns1:" + op + "Response>" + inner + "</ns1:" + op
				+ "Response></soapenv:Body></soapenv:Envelope>";
	}

	static String ok(String op) {
		return wrap(op, "<ns1:OK>OK</ns1:OK>");
	}

	String list(String op, List<Entity> l, Entity viewer, String limit) {
		if (limit.matches("\\d+") && l.size() > Integer.parseInt(limit))
			l = l.subList(0, Integer.parseInt(limit));
		StringBuilder b = new StringBuilder("<ns1:total>" + l.size() + "</ns1:total>");
		for (Entity e : l)
			b.append(entityXml(e, viewer));
		return wrap(op, b.toString());
	}

	/** An Entity as both list readers take it: ns2 fields, no empty ones, appshare last. */
	String entityXml(Entity e, Entity viewer) {
		StringBuilder b = new StringBuilder("<ns2:Entity>").append(f("ns2:entityID", e.id))
				.append(f("ns2:EntityType", e.type)).append(f("ns2:ownerID", e.owner == null ? null : e.owner.id))
				.append(f("ns2:displayName", e.name)).append(f("ns2:extension", e.ext)).append(f("ns2:tenant", "Default"))
				.append(f("ns2:emailAddress", e.email));
		if (e.type.equals("Room"))
			b.append(f("ns2:RoomStatus", e.participants.isEmpty() ? "Empty" : "Occupied"))
					.append(f("ns2:roomURL", url(e))).append(f("ns2:isLocked", "" + e.locked))
					.append(f("ns2:hasPIN", "" + (e.pin != null))).append(f("ns2:roomPIN", e.owner == viewer ? e.pin : null));
		else
			b.append(f("ns2:MemberStatus", status(e)))
					.append(f("ns2:isInMyContacts", "" + (viewer != null && viewer.contacts.contains(e))));
		return b.append(f("ns2:appshare", "false")).append("</ns2:Entity>").toString();
	}

	/** An element, or nothing when the value is empty. */
	static String f(String tag, String v) {
		return v == null || v.isEmpty() ? "" : "<" + tag + ">" + esc(v) + "</" + tag + ">";
	}

	String url(Entity room) {
		return "http://" + host + "/flex.html?key=" + room.key;
	}

	String status(Entity e) {
		return e.status.equals("Offline") && sessionOf(e.id) != null ? "Online" : e.status;
	}

	static Entity need(Entity me) {
		if (me == null)
			throw new Fail(403);
		return me;
	}

	Entity byId(String id) {
		for (Entity e : entities)
			if (e.id.equals(id))
				return e;
		return null;
	}

	/** The room (room=true) or member/legacy device with that entityID; 404 when there is none. */
	Entity find(String id, boolean room) {
		Entity e = byId(id);
		if (e == null || e.type.equals("Room") != room)
			throw new Fail(404);
		return e;
	}

	/** A member's personal room: the one with the member's extension, else the first it owns. */
	Entity personal(Entity m) {
		Entity first = null;
		for (Entity e : entities)
			if (e.owner == m) {
				if (e.ext.equals(m.ext))
					return e;
				if (first == null)
					first = e;
			}
		return first;
	}

	// ---- conferences and the client channel

	Session sessionOf(String pid) {
		for (Session s : sessions.values())
			if (!s.ended && s.pid.equals(pid))
				return s;
		return null;
	}

	Entity roomOf(String pid) {
		for (Entity r : entities)
			for (Participant p : r.participants)
				if (p.id.equals(pid))
					return r;
		return null;
	}

	void leave(String pid) {
		for (Entity r : entities)
			r.participants.removeIf(p -> p.id.equals(pid));
	}

	void join(String pid, String name, Entity room) {
		leave(pid);
		room.participants.add(new Participant(pid, name));
		Session s = sessionOf(pid);
		if (s != null)
			s.events.add("started");
	}

	static void ring(Session s, Session from, Entity room, boolean direct, String event) {
		s.ringFrom = from;
		s.ringRoom = room;
		s.ringDirect = direct;
		s.events.add(event);
	}

	static void stopCalling(Session s) {
		Session c = s.calling;
		s.calling = null;
		if (c != null && c.ringFrom == s) {
			c.ringFrom = null;
			c.ringRoom = null;
			c.events.add("ringend");
		}
	}

	void end(Session s, String event) {
		if (event != null)
			s.events.add(event);
		stopCalling(s);
		leave(s.pid);
		s.ended = true;
	}

	String client(String cmd, Map<String, String> p) {
		if (cmd.equals("guest")) {
			Entity r = null;
			for (Entity e : entities)
				if (e.type.equals("Room") && e.key.equals(p.get("key")))
					r = e;
			if (r == null)
				throw new Fail(404);
			if (r.locked || r.pin != null && !r.pin.equals(p.getOrDefault("pin", "")))
				throw new Fail(403);
			Session s = new Session(null, p.getOrDefault("name", "Guest"), "guest" + ++guests);
			sessions.put(s.id, s);
			join(s.pid, s.name, r);
			return s.id;
		}
		Session s = sessions.get(p.get("session"));
		if (s == null || s.ended && !cmd.equals("events"))
			throw new Fail(404);
		Entity r = roomOf(s.pid);
		Session from = s.ringFrom;
		StringBuilder b = new StringBuilder();
		switch (cmd) {
		case "events":
			if (s.ended && s.events.isEmpty())
				throw new Fail(410);
			for (String e : s.events)
				b.append(e).append('\n');
			s.events.clear();
			break;
		case "signout":
			end(s, null);
			s.events.clear();
			break;
		case "leave":
			leave(s.pid);
			s.events.add("ended");
			break;
		case "cancel":
			if (s.calling != null)
				stopCalling(s);
			else {
				leave(s.pid);
				s.events.remove("started");
			}
			break;
		case "answer":
		case "reject":
			if (s.ringRoom == null)
				throw new Fail(404);
			Entity room = s.ringRoom;
			s.ringRoom = null;
			s.ringFrom = null;
			if (cmd.equals("answer"))
				join(s.pid, s.name, room);
			if (from != null && !from.ended) {
				from.calling = null;
				if (cmd.equals("reject"))
					from.events.add("declined");
				else if (s.ringDirect)
					join(from.pid, from.name, room);
			}
			break;
		case "participants":
			if (r != null)
				for (Participant q : r.participants)
					b.append(q.name).append('\t').append(q.id).append('\n');
			break;
		case "chat":
			Session t = sessionOf(p.getOrDefault("uri", ""));
			if (t == null)
				throw new Fail(404);
			t.events.add("chat " + u(s.name) + " " + p.getOrDefault("text", "").replaceAll("[\r\n]+", " "));
			break;
		case "groupchat":
			if (r == null)
				throw new Fail(404);
			for (Participant q : r.participants) {
				Session o = q.id.equals(s.pid) ? null : sessionOf(q.id);
				if (o != null)
					o.events.add("groupchat " + u(s.name) + " " + p.getOrDefault("text", "").replaceAll("[\r\n]+", " "));
			}
			break;
		default:
			throw new Fail(404);
		}
		return b.toString();
	}

	static String u(String name) {
		return name.replace(' ', '_');
	}

	// ---- the conference web interface (mibevoInterface.jsp)

	String web(Map<String, String> q, String body, String contentType) throws Exception {
		String type = q.getOrDefault("type", "");
		if (type.equals("getGMT"))
			return gmt();
		if (!md5(key + type + q.getOrDefault("time", "")).equals(q.get("tokenId")))
			throw new Fail(403);
		if (type.equals("getMibevoPortal"))
			return "http://" + host + "/";
		if (type.equals("getConferenceNo"))
			return "<Response><Conference><no>" + freeNumber() + "</no></Conference></Response>";
		if (body.startsWith("=")) // a form post with one unnamed field (NetWork.userLogon)
			body = URLDecoder.decode(body.substring(1), contentType != null && contentType.contains("charset=")
					? contentType.replaceAll(".*charset=", "") : "UTF-8");
		Element d = xml(body);
		switch (type) {
		case "userLogon": {
			Entity m = member(val(d, "LoginName"));
			if (m == null || !"Member".equals(m.type) || !md5(m.password).equalsIgnoreCase(val(d, "LoginPwd")))
				return FAILED_LOGON;
			Entity r = personal(m);
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response><UserLogon>" + f("id", m.id)
					+ f("loginname", m.login) + f("name", m.name) + f("email", m.email) + f("vidyologinname", m.login)
					+ f("vidyologinpwd", m.password) + f("vidyoextension", r == null ? m.ext : r.ext)
					+ f("vidyoportal", "http://" + host + "/")
					+ f("joinconferenceurl", "http://" + host + "/conference/flash/mail.html?no=")
					+ "</UserLogon></Response>";
		}
		case "getConference": {
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response><GetConference>");
			for (Conference c : conferences)
				if (c.room.owner.id.equals(val(d, "UserId")))
					b.append("<Conference>").append(f("id", c.id)).append(f("no", c.room.ext))
							.append(f("title", c.room.name)).append("<password>").append(esc(c.room.pin))
							.append("</password><description>").append(esc(c.description)).append("</description>")
							.append(f("startdate", c.start)).append(f("duration", "" + c.duration))
							.append(f("endpoints", c.endpoints)).append(f("status", "0"))
							.append(f("userid", c.room.owner.id)).append("</Conference>");
			return b.append("</GetConference></Response>").toString();
		}
		case "deleteConference":
			for (Conference c : conferences)
				if (c.id.equals(val(d, "Id")) && c.room.owner.id.equals(val(d, "UserId"))) {
					conferences.remove(c);
					entities.remove(c.room);
					return "<Response><DeleteConference><Conference>" + f("id", c.id)
							+ "</Conference></DeleteConference></Response>";
				}
			throw new Fail(404);
		case "scheduleConference": {
			Entity owner = byId(val(d, "UserId"));
			String no = val(d, "No").isEmpty() ? freeNumber() : val(d, "No");
			if (owner == null || !owner.type.equals("Member"))
				throw new Fail(404);
			if (room(no) != null)
				throw new Fail(403);
			Conference c = schedule(owner, no, val(d, "Title"), val(d, "Password"), val(d, "StartDate"),
					Integer.parseInt(val(d, "Duration")), val(d, "Description"));
			if (!val(d, "Endpoints").isEmpty())
				c.endpoints = val(d, "Endpoints");
			return "<Response><ScheduleConference><Conference>" + f("id", c.id)
					+ "</Conference></ScheduleConference></Response>";
		}
		default:
			throw new Fail(404);
		}
	}

	String freeNumber() {
		for (int n = 8001;; n++)
			if (room("" + n) == null && member("" + n) == null)
				return "" + n;
	}

	static String gmt() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	// ---- parsing helpers

	static Element xml(String s) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(s.trim()))).getDocumentElement();
	}

	/** The trimmed text of the first element below with that local name, in any namespace; "" if none. */
	static String val(Element e, String name) {
		NodeList l = e.getElementsByTagNameNS("*", name);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	static String[] basic(String header) {
		String s = header == null || !header.startsWith("Basic ") ? ":"
				: new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int i = Math.max(s.indexOf(':'), 0);
		return new String[] { s.substring(0, i), s.substring(Math.min(i + 1, s.length())) };
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}
}
