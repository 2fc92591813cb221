/*
 * Stand-in for the site's servers (no registry serves them): the site's HTTP API on
 * www.streamsite.example, the update server on updates.example (both on port 80 of the address that
 * the run's hosts file gives these names, 127.0.0.1 in stubs/hosts; the version check only over https
 * on port 443, with the certificate for updates.example in updates.p12, password "standin", which the
 * test JVM trusts) and the chat server on a free port of that address. Its answers are computed from the
 * data file (site-data.json: rooms, users, the update on offer) and from what it stored since start
 * (follows, push bindings, chat rooms). Chat frames: 0xCC 0xBB, Sid(4), Length(4), CmdId(2), all
 * little-endian, then the JSON text.
 */
package sitestandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteStandIn {
	private static final Pattern ROOM_PATH = Pattern.compile("/api/static/live\\.roomid/(\\d+)\\.json");

	private final File dir;
	private final JSONObject data;
	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket chat;
	private final Map<String, Set<String>> follows = new HashMap<>();
	private final Map<String, JSONObject> jpush = new HashMap<>();
	private final Map<Integer, List<JSONObject>> frames = new HashMap<>();
	private final Map<Integer, List<Member>> members = new HashMap<>();
	private int guests;

	/** Starts the HTTP servers on port 80 and the chat server, with the data of that file. */
	public static SiteStandIn start(String dataFile) throws IOException, JSONException {
		return new SiteStandIn(new File(dataFile));
	}

	private SiteStandIn(File dataFile) throws IOException, JSONException {
		dir = dataFile.getAbsoluteFile().getParentFile();
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			Set<String> set = new HashSet<>();
			JSONArray list = user.optJSONArray("follows");
			for (int j = 0; list != null && j < list.length(); j++) {
				set.add(list.getString(j));
			}
			follows.put(user.getString("uid"), set);
		}
		// The hosts file of the run names the address that the site's names stand for.
		InetAddress address = InetAddress.getByName("www.streamsite.example");
		chat = new ServerSocket(0, 50, address);
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Thread t = new Thread(new Member(chat.accept()), "chat-connection");
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException closed) {
			}
		}, "chat-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext("/", this::serve);
		http.start();
		https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls(new File(dir, "updates.p12"))));
		https.createContext("/", this::serve);
		https.start();
	}

	private static SSLContext tls(File keyStore) throws IOException {
		try (InputStream in = new FileInputStream(keyStore)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "standin".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public int chatPort() {
		return chat.getLocalPort();
	}

	/** The anchor uids the user of that uid follows now. */
	public synchronized Set<String> follows(String uid) {
		return new HashSet<>(follows.getOrDefault(uid, new HashSet<>()));
	}

	/** The push binding stored for that registration id: {"uid", "package"}, or null. */
	public synchronized JSONObject jpushBinding(String jpushId) {
		return jpush.get(jpushId);
	}

	/** The chat frames received for that room (loginreq onwards), in order. */
	public synchronized List<JSONObject> chatFrames(int roomId) {
		return new ArrayList<>(frames.getOrDefault(roomId, new ArrayList<>()));
	}

	/** Sends that frame to everyone in the room's chat, as the site does for what comes from outside the chat
	 * (notices, gifts given on the web, fans levels, events). */
	public synchronized void announce(int roomId, JSONObject frame) {
		for (Member m : members.getOrDefault(roomId, new ArrayList<>())) {
			m.send(frame);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			Map<String, String> post = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Object answer = route(ex, host, ex.getRequestURI().getPath(), query.getOrDefault("sid", ""), post);
			if (answer == null) {
				status = 404;
				answer = "not found".getBytes(StandardCharsets.UTF_8);
			} else if (answer instanceof JSONObject) {
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				answer = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
			body = (byte[]) answer;
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized Object route(HttpExchange ex, String host, String path, String sid,
			Map<String, String> post) throws Exception {
		if (host.equals("updates.example")) {
			JSONObject update = data.optJSONObject("update");
			if (path.equals("/api/touch/apps.version") && ex instanceof HttpsExchange) {
				JSONObject answer = new JSONObject().put("code", 0);
				if (update != null && update.getInt("type") == Integer.parseInt(post.get("type"))
						&& newer(update.getString("version"), post.getOrDefault("version", "0"))) {
					answer.put("data", new JSONObject().put("type", update.getInt("type"))
							.put("version", update.getString("version")).put("force", update.getInt("force"))
							.put("content", update.getString("content")).put("url", updateUrl(update)));
				}
				return answer;
			}
			if (update != null && path.equals(updateUrl(update).substring("http://updates.example".length()))) {
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				return Files.readAllBytes(new File(dir, update.getString("file")).toPath());
			}
			return null;
		}
		if (!host.equals("www.streamsite.example")) {
			return null;
		}
		JSONObject user = user("token", sid);
		Matcher m = ROOM_PATH.matcher(path);
		if (m.matches()) {
			JSONObject room = room(Integer.parseInt(m.group(1)));
			return room == null ? new JSONObject().put("code", 1).put("message", "房间不存在")
					: new JSONObject().put("code", 0).put("data", roomData(room));
		}
		switch (path) {
		case "/api/public/room.viewer": {
			String uid = user == null ? "0" : user.getString("uid");
			String gid = user == null ? String.valueOf(900000 + ++guests) : uid;
			long timestamp = System.currentTimeMillis() / 1000;
			return new JSONObject().put("code", 0).put("data", new JSONObject().put("uid", uid).put("gid", gid)
					.put("sid", String.format("%08x", (uid + ":" + gid + ":" + timestamp).hashCode()))
					.put("timestamp", timestamp)
					.put("isFollow", user != null && follows.get(uid).contains(post.get("uid"))));
		}
		case "/api/user/follow":
		case "/api/user/follow.unfollow":
			if (user == null) {
				return new JSONObject().put("code", 1).put("message", "请先登录");
			}
			Set<String> set = follows.get(user.getString("uid"));
			if (path.endsWith("unfollow")) {
				set.remove(post.get("uid"));
			} else {
				set.add(post.get("uid"));
			}
			return new JSONObject().put("code", 0).put("message", path.endsWith("unfollow") ? "已取消关注" : "关注成功");
		case "/api/public/push.jpush.register":
			jpush.put(post.get("jpushId"), new JSONObject().put("uid", user == null ? "0" : user.getString("uid"))
					.put("package", post.get("package")));
			return new JSONObject().put("code", 0);
		default:
			JSONArray rooms = data.getJSONArray("rooms");
			for (int i = 0; i < rooms.length(); i++) {
				String avatar = rooms.getJSONObject(i).getString("avatar");
				if (("http://www.streamsite.example" + path).replaceFirst("-big$", "").equals(avatar)) {
					ex.getResponseHeaders().set("Content-Type", "image/png");
					return Files.readAllBytes(new File(dir, data.getString("avatarFile")).toPath());
				}
			}
			return null;
		}
	}

	private JSONObject roomData(JSONObject room) throws JSONException {
		int id = room.getInt("id");
		JSONObject cdns = new JSONObject().put("vid", room.getString("stream")).put("cdns", room.getString("cdns"))
				.put("rate", room.getString("rate"));
		int fans = 0;
		for (Set<String> set : follows.values()) {
			fans += set.contains(room.getString("uid")) ? 1 : 0;
		}
		JSONObject flashvars = new JSONObject().put("VideoID", room.getString("stream")).put("RoomId", id)
				.put("Status", room.getInt("status"));
		if (room.optBoolean("oneServer")) { // the room names its one chat server instead of a list
			flashvars.put("ServerIp", chat.getInetAddress().getHostAddress()).put("ServerPort", chatPort()).put("ChatRoomId", id);
		} else {
			flashvars.put("Servers", base64(new JSONObject().put("list", new JSONArray().put(new JSONObject()
					.put("ip", chat.getInetAddress().getHostAddress()).put("port", chatPort()).put("chatroom_id", id)))));
		}
		flashvars.put("cdns", base64(cdns));
		JSONObject answer = new JSONObject().put("id", String.valueOf(id)).put("online", online(id)).put("follows", fans)
				.put("flashvars", flashvars);
		for (String key : new String[] {"title", "avatar", "nickname", "status", "uid", "fansTitle", "domain", "bpic"}) {
			answer.put(key, room.get(key));
		}
		return answer;
	}

	/** Viewers of the room: those of the data file and those in its chat room now. */
	private int online(int roomId) throws JSONException {
		JSONObject room = room(roomId);
		return (room == null ? 0 : room.getInt("online")) + members.getOrDefault(roomId, new ArrayList<>()).size();
	}

	private JSONObject room(int id) throws JSONException {
		JSONArray rooms = data.getJSONArray("rooms");
		for (int i = 0; i < rooms.length(); i++) {
			if (rooms.getJSONObject(i).getInt("id") == id) {
				return rooms.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject user(String field, String value) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString(field).equals(value)) {
				return user;
			}
		}
		return null;
	}

	private static String updateUrl(JSONObject update) throws JSONException {
		return "http://updates.example/files/" + new File(update.getString("file")).getName();
	}

	private static boolean newer(String offer, String have) {
		String[] a = offer.split("\\."), b = have.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt("0" + a[i].replaceAll("\\D", "")) : 0;
			int y = i < b.length ? Integer.parseInt("0" + b[i].replaceAll("\\D", "")) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static String base64(JSONObject json) {
		return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private synchronized void onFrame(Member from, JSONObject frame) throws JSONException {
		String cmd = frame.optString("cmdid");
		if (cmd.equals("loginreq")) {
			leave(from);
			from.room = frame.getInt("roomid");
			from.uid = frame.optInt("uid");
			JSONObject user = user("uid", String.valueOf(from.uid));
			from.name = from.uid != 0 && user != null ? user.getString("nickname") : "游客" + frame.optInt("gid");
			for (List<Member> room : new ArrayList<>(members.values())) {
				for (Member older : new ArrayList<>(room)) {
					if (from.uid != 0 && older.uid == from.uid) {
						older.send(new JSONObject().put("cmdid", "error").put("code", 59));
						leave(older);
					}
				}
			}
			members.computeIfAbsent(from.room, k -> new ArrayList<>()).add(from);
			frames.computeIfAbsent(from.room, k -> new ArrayList<>()).add(frame);
			sendCount(from.room);
			JSONObject room = room(from.room);
			from.send(new JSONObject().put("cmdid", "sysmsg")
					.put("content", "欢迎来到" + (room == null ? from.room : room.getString("title"))));
			return;
		}
		if (from.room == null) {
			return;
		}
		frames.get(from.room).add(frame);
		JSONObject relay = null;
		if (cmd.equals("chatmessage")) {
			relay = new JSONObject(frame.toString()).put("fromname", from.name).put("fromuid", from.uid);
		} else if (cmd.equals("Gift.Use")) {
			relay = new JSONObject().put("cmdid", "Gift.Use").put("data", new JSONObject().put("id", frame.getInt("pid"))
					.put("roomid", from.room).put("count", frame.getInt("count")).put("fromname", from.name));
		}
		for (Member m : relay == null ? new ArrayList<Member>() : members.get(from.room)) {
			m.send(relay);
		}
	}

	private synchronized void leave(Member m) throws JSONException {
		if (m.room != null && members.get(m.room).remove(m)) {
			sendCount(m.room);
		}
		m.room = null;
	}

	private void sendCount(int roomId) throws JSONException {
		JSONObject count = new JSONObject().put("cmdid", "getuc").put("count", online(roomId));
		for (Member m : members.get(roomId)) {
			m.send(count);
		}
	}

	/** One chat connection: reads frames on its own thread; room, uid and name are set by its loginreq. */
	private class Member implements Runnable {
		private final Socket socket;
		Integer room;
		int uid;
		String name;

		Member(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[12];
				while (true) {
					in.readFully(head);
					byte[] body = new byte[(head[6] & 0xff) | (head[7] & 0xff) << 8 | (head[8] & 0xff) << 16
							| (head[9] & 0xff) << 24];
					in.readFully(body);
					onFrame(this, new JSONObject(new String(body, StandardCharsets.UTF_8)));
				}
			} catch (IOException | JSONException ended) {
			}
			try {
				leave(this);
			} catch (JSONException ignored) {
			}
			close();
		}

		void send(JSONObject json) {
			byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
			byte[] frame = new byte[12 + body.length];
			frame[0] = (byte) 0xCC;
			frame[1] = (byte) 0xBB;
			for (int i = 0; i < 4; i++) {
				frame[6 + i] = (byte) (body.length >> (8 * i));
			}
			frame[10] = (byte) (10000 & 0xff);
			frame[11] = (byte) (10000 >> 8);
			System.arraycopy(body, 0, frame, 12, body.length);
			try {
				socket.getOutputStream().write(frame);
			} catch (IOException ignored) {
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
