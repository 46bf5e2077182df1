/*
 * Stand-in for the app's PHP backend ("jiepai"), which can't be had here: a small working
 * replacement that listens on 127.0.0.1 and keeps users, photos, comments, praises, messages and
 * places in memory. It serves each path of URLData under /jiepai/ and the pictures it hands out.
 * Every reply is one line of JSON with a responsecode; a wrong uid/pwd pair gets -1.
 */
package jiepai;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiepaiServer {
	private static final long DAY = 24L * 3600 * 1000;

	static class User {
		String uid, pwd, sex, email, born, sign = "", lastLoginDay;
		int scores;
		byte[] header;
		double lng, lat;
		long placeTime = -1;
	}

	static class Photo {
		long id, addtime;
		String uid, des, location;
		double lngx, lngy;
		byte[] pic;
		Set<String> praisedBy = new HashSet<String>();
		List<JSONObject> comments = new ArrayList<JSONObject>();
	}

	static class Msg {
		Photo photo;
		JSONObject comment;
		boolean read;
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<Photo> photos = new ArrayList<Photo>();
	private final Map<String, List<Msg>> messages = new HashMap<String, List<Msg>>();
	private final HttpServer server;
	private final String base;

	public JiepaiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/jiepai/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/jiepai/";
	}

	public static void main(String[] args) throws IOException {
		System.out.println("jiepai stand-in on " + new JiepaiServer(Integer.parseInt(args[0])).base);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/jiepai/".length());
		byte[] body = readAll(ex.getRequestBody());
		byte[] out;
		int status = 200;
		try {
			if (path.startsWith("pic/") || path.startsWith("header/")) {
				out = picture(path);
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			} else {
				Map<String, String> form = new HashMap<String, String>();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, form, files);
				JSONObject reply = answer(path, form, files);
				if (reply == null) {
					status = 404;
					reply = code(-404);
				}
				out = (reply.toString() + "\n").getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = "{\"responsecode\":\"-500\"}\n".getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private byte[] picture(String path) {
		String name = path.substring(path.indexOf('/') + 1).replace(".jpg", "");
		if (path.startsWith("header/")) {
			User u = users.get(name);
			return u == null ? null : u.header;
		}
		Photo p = photo(name);
		return p == null ? null : p.pic;
	}

	private JSONObject answer(String path, Map<String, String> f, Map<String, byte[]> files) throws JSONException {
		User me = users.get(f.get("uid"));
		boolean authed = me != null && me.pwd.equals(f.get("pwd"));
		switch (path) {
		case "user/reg.php":
			if (empty(f.get("uid")) || empty(f.get("pwd"))) return code(-2);
			if (me != null) return code(-3);
			User u = new User();
			u.uid = f.get("uid");
			u.pwd = f.get("pwd");
			u.sex = or(f.get("sex"), "1");
			u.email = or(f.get("email"), "");
			u.born = or(f.get("birthday"), "");
			users.put(u.uid, u);
			return code(1);
		case "user/login.php":
			if (!authed) return code(-1);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (today.equals(me.lastLoginDay)) return code(1);
			me.lastLoginDay = today;
			me.scores += 5;
			return code(2);
		case "user/info.php":
			if (me == null) return code(-1);
			return code(1).put("result", new JSONArray().put(new JSONObject().put("uid", me.uid).put("sex", me.sex)
					.put("born", me.born).put("email", me.email).put("sign", me.sign).put("header", headerUrl(me))
					.put("scores", me.scores)));
		case "user/yyy.php":
			return nearby(f);
		case "statuses/upics.php":
			return page(f, photosOf(f.get("uid")), new Row<Photo>() {
				public JSONObject row(Photo p) throws JSONException {
					return new JSONObject().put("id", p.id).put("des", p.des).put("bpic", picUrl(p)).put("spic", picUrl(p))
							.put("lngx", p.lngx).put("lngy", p.lngy).put("addtime", time(p.addtime));
				}
			});
		case "statuses/pinfo.php":
			Photo p = photo(f.get("pid"));
			if (p == null) return code(-1);
			JSONArray comments = new JSONArray();
			for (int i = p.comments.size() - 1; i >= 0; i--) comments.put(p.comments.get(i));
			return code(1).put("result", new JSONArray().put(new JSONObject().put("id", p.id).put("uid", p.uid)
					.put("des", p.des).put("bpic", picUrl(p)).put("spic", picUrl(p)).put("lngx", p.lngx)
					.put("lngy", p.lngy).put("location", p.location).put("addtime", time(p.addtime))
					.put("praise", p.praisedBy.size()).put("comment", comments)));
		case "statuses/message.php":
			List<Msg> mine = new ArrayList<Msg>(messages.getOrDefault(f.get("uid"), new ArrayList<Msg>()));
			java.util.Collections.reverse(mine);
			return page(f, mine, new Row<Msg>() {
				public JSONObject row(Msg m) throws JSONException {
					m.read = true;
					return new JSONObject().put("fuid", m.photo.uid).put("uid", m.comment.get("uid")).put("pid", m.photo.id)
							.put("des", m.photo.des).put("bpic", picUrl(m.photo)).put("spic", picUrl(m.photo))
							.put("addtime", m.comment.get("addtime")).put("reto", m.comment.get("reto"))
							.put("reuid", m.comment.get("reuid")).put("content", m.comment.get("content"));
				}
			});
		case "statuses/rank.php":
			return rank(f);
		case "statuses/index.php":
			JSONArray newest = new JSONArray();
			for (int i = photos.size() - 1; i >= 0 && newest.length() < 9; i--) {
				Photo n = photos.get(i);
				newest.put(new JSONObject().put("pid", n.id).put("lngx", n.lngx).put("lngy", n.lngy)
						.put("location", n.location).put("spic", picUrl(n)).put("bpic", picUrl(n)).put("des", n.des)
						.put("addtime", time(n.addtime)));
			}
			return code(1).put("result", newest);
		}
		if (!path.endsWith(".php") || !(path.startsWith("user/") || path.startsWith("statuses/"))) return null;
		// 以下请求都要求正确的uid和pwd
		if (!authed) return code(-1);
		switch (path) {
		case "user/edit.php":
			me.sex = or(f.get("sex"), me.sex);
			me.email = or(f.get("email"), me.email);
			me.born = or(f.get("born"), me.born);
			me.sign = or(f.get("sign"), me.sign);
			return code(1);
		case "user/header.php":
			if (files.get("pic") == null) return code(-2);
			me.header = files.get("pic");
			return code(1);
		case "user/checkmessage.php":
			int unread = 0;
			for (Msg m : messages.getOrDefault(me.uid, new ArrayList<Msg>())) if (!m.read) unread++;
			return code(1).put("messagecount", unread);
		case "user/updateme.php":
			double[] place = lng(f.get("lng"));
			me.lng = place[0];
			me.lat = place[1];
			me.placeTime = System.currentTimeMillis();
			return code(1);
		case "statuses/release.php":
			if (files.get("pic") == null) return code(-2);
			double[] at = lng(f.get("lng"));
			Photo n = new Photo();
			n.id = photos.size() + 1;
			n.uid = me.uid;
			n.des = or(f.get("content"), "");
			n.location = or(f.get("addr"), "");
			n.lngx = at[0];
			n.lngy = at[1];
			n.addtime = System.currentTimeMillis();
			n.pic = files.get("pic");
			photos.add(n);
			me.scores += 10;
			return code(1);
		case "statuses/comment.php":
			Photo c = photo(f.get("pid"));
			if (c == null || empty(f.get("content"))) return code(-2);
			boolean reply = !empty(f.get("reto"));
			JSONObject comment = new JSONObject().put("uid", me.uid).put("content", f.get("content"))
					.put("reto", reply ? 1 : 2).put("reuid", reply ? f.get("reto") : "")
					.put("addtime", time(System.currentTimeMillis()));
			c.comments.add(comment);
			me.scores += 2;
			Set<String> to = new HashSet<String>();
			to.add(c.uid);
			if (reply) to.add(f.get("reto"));
			to.remove(me.uid);
			for (String uid : to) {
				if (!users.containsKey(uid)) continue;
				Msg m = new Msg();
				m.photo = c;
				m.comment = comment;
				messages.computeIfAbsent(uid, k -> new ArrayList<Msg>()).add(m);
			}
			return code(1);
		case "statuses/praise.php":
			Photo z = photo(f.get("pid"));
			if (z == null) return code(-2);
			return code(z.praisedBy.add(me.uid) ? 1 : -5);
		}
		return null;
	}

	private JSONObject nearby(Map<String, String> f) throws JSONException {
		final double[] here = lng(f.get("lng"));
		List<User> near = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.placeTime >= 0 && !u.uid.equals(f.get("uid")) && distance(here, u) <= 5000) near.add(u);
		}
		near.sort(Comparator.comparingDouble(u -> distance(here, u)));
		JSONArray result = new JSONArray();
		for (User u : near) {
			result.put(new JSONObject().put("uid", u.uid).put("header", headerUrl(u)).put("sex", Integer.parseInt(u.sex))
					.put("sign", u.sign).put("lastlogin", time(u.placeTime))
					.put("length", Math.round(distance(here, u)) + "米"));
		}
		return code(1).put("result", result);
	}

	private JSONObject rank(Map<String, String> f) throws JSONException {
		long from = System.currentTimeMillis()
				- ("week".equals(f.get("time")) ? 7 : "month".equals(f.get("time")) ? 30 : 365) * DAY;
		boolean view = "view".equals(f.get("way"));
		List<Photo> inRange = new ArrayList<Photo>();
		for (Photo p : photos) if (p.addtime >= from) inRange.add(p);
		if ("author".equals(f.get("rankby"))) {
			final Map<String, Integer> hits = new LinkedHashMap<String, Integer>();
			if (view) {
				for (Photo p : inRange) hits.merge(p.uid, p.praisedBy.size(), Integer::sum);
			} else {
				for (User u : users.values()) hits.put(u.uid, u.scores);
			}
			List<String> authors = new ArrayList<String>(hits.keySet());
			authors.sort((a, b) -> hits.get(b) - hits.get(a));
			return page(f, authors, new Row<String>() {
				public JSONObject row(String uid) throws JSONException {
					return new JSONObject().put("uid", uid).put("header", headerUrl(users.get(uid))).put("totalhits", hits.get(uid));
				}
			});
		}
		final boolean byPraise = view;
		java.util.Collections.reverse(inRange);
		inRange.sort(Comparator.comparingInt((Photo p) -> byPraise ? p.praisedBy.size() : p.comments.size()).reversed());
		return page(f, inRange, new Row<Photo>() {
			public JSONObject row(Photo p) throws JSONException {
				return new JSONObject().put("pid", p.id).put("spic", picUrl(p)).put("des", p.des)
						.put("totalhits", byPraise ? p.praisedBy.size() : p.comments.size());
			}
		});
	}

	interface Row<T> {
		JSONObject row(T item) throws JSONException;
	}

	/** Page "page" (from 1) of the list, 10 a page, with totalpage and totalnums. */
	private <T> JSONObject page(Map<String, String> f, List<T> all, Row<T> row) throws JSONException {
		int page = Math.max(1, Integer.parseInt(or(f.get("page"), "1")));
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * 10; i < all.size() && i < page * 10; i++) result.put(row.row(all.get(i)));
		return code(1).put("totalpage", (all.size() + 9) / 10).put("totalnums", all.size()).put("result", result);
	}

	private List<Photo> photosOf(String uid) {
		List<Photo> list = new ArrayList<Photo>();
		for (int i = photos.size() - 1; i >= 0; i--) if (photos.get(i).uid.equals(uid)) list.add(photos.get(i));
		return list;
	}

	private Photo photo(String pid) {
		try {
			int i = Integer.parseInt(pid);
			return i >= 1 && i <= photos.size() ? photos.get(i - 1) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private String picUrl(Photo p) {
		return base + "pic/" + p.id + ".jpg";
	}

	private String headerUrl(User u) {
		return base + "header/" + u.uid + ".jpg";
	}

	private static double distance(double[] here, User u) {
		double dLat = Math.toRadians(u.lat - here[1]);
		double dLng = Math.toRadians(u.lng - here[0]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(here[1])) * Math.cos(Math.toRadians(u.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** "x,y" as {longitude, latitude}. */
	private static double[] lng(String value) {
		String[] xy = value.split(",");
		return new double[] { Double.parseDouble(xy[0]), Double.parseDouble(xy[1]) };
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("responsecode", String.valueOf(code));
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static String or(String value, String otherwise) {
		return value == null ? otherwise : value;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	/** URL-encoded UTF-8 form fields, or multipart/form-data texts and files. */
	private static void parseBody(String type, byte[] body, Map<String, String> form, Map<String, byte[]> files)
			throws IOException {
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
			String raw = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) continue;
				String headers = part.substring(0, split);
				String content = part.substring(split + 4, part.length() - 2);
				String name = attribute(headers, "name");
				if (headers.contains("filename=")) {
					files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
				} else {
					form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
			return;
		}
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"") + key.length() + 3;
		return headers.substring(at, headers.indexOf('"', at));
	}
}
