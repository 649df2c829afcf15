package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud quota server: a small working server on 127.0.0.1 at a free port. It
 * holds, per user, a token, a total quota, sync usage per cid and backups per device, read from a
 * JSON data file (see quota-data.json), and computes every answer from them in the shapes the
 * app's KVSResponse reads. A uid and access_token pair it does not hold gets 400 with rcode 19008.
 */
public final class QuotaServer {

	/** Answered by a clearall that matches no backup. */
	public static final int NO_SUCH_BACKUP = 20002;
	/** Answered by a clearall of a backup still being written for "busy" more requests; it stays. */
	public static final int BACKUP_BUSY = 20008;

	private final HttpServer mServer;
	private final JSONArray mUsers;
	/** Every /cloud/start and /cloud/end call, in order. */
	public final List<String> cloudCalls = Collections.synchronizedList(new ArrayList<String>());

	public QuotaServer(String dataFile) throws IOException, JSONException {
		mUsers = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))
				.getJSONArray("users");
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public JSONObject user(int index) throws JSONException {
		return mUsers.getJSONObject(index);
	}

	public void stop() {
		mServer.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		final Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		int status = 200;
		JSONObject reply;
		try {
			final JSONObject user = find(query.get("uid"), query.get("access_token"));
			if (user == null) {
				status = 400;
				reply = new JSONObject().put("rcode", 19008);
			} else {
				reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, user);
			}
		} catch (JSONException e) {
			status = 500;
			reply = new JSONObject();
		}
		final byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String method, String path, Map<String, String> query, JSONObject user)
			throws JSONException {
		final JSONObject reply = new JSONObject().put("rcode", 0);
		final JSONArray backups = user.getJSONArray("backups");
		final JSONObject sync = user.getJSONObject("sync");
		final long quota = user.getLong("total_quota");
		long total = usage(backups, null);
		final JSONArray syncList = new JSONArray();
		for (Iterator<String> cids = sync.keys(); cids.hasNext();) {
			final String cid = cids.next();
			total += sync.getLong(cid);
			syncList.put(new JSONObject().put("cid", cid).put("usage", sync.getLong(cid)));
		}
		final String view = String.valueOf(query.get("view"));
		if ("/user/quota".equals(path) && (view.equals("user") || view.equals("all"))) {
			reply.put("total_usage", total).put("total_quota", quota).put("list", new JSONArray().put(
					new JSONObject().put("free_quota", quota - total).put("bnr", bnr(backups)).put("sync", syncList)));
		} else if ("/user/quota".equals(path) && (view.equals("total") || view.equals("appid"))) {
			reply.put("total_usage", total).put("total_quota", quota);
		} else if ("/user/quota".equals(path) && view.equals("cid")) {
			reply.put("cid", query.get("cid")).put("usage", sync.optLong(String.valueOf(query.get("cid"))));
		} else if ("/user/quota".equals(path) && view.equals("device")) {
			reply.put("usage", usage(backups, query.get("did")));
		} else if ("/bnr/details".equals(path)) {
			reply.put("list", new JSONArray().put(new JSONObject().put("bnr", bnr(backups))));
		} else if ("/bnr/".equals(path) && "POST".equals(method) && "clearall".equals(query.get("action"))) {
			reply.put("rcode", NO_SUCH_BACKUP);
			for (int i = 0; i < backups.length(); i++) {
				final JSONObject backup = backups.getJSONObject(i);
				if (backup.getString("did").equals(query.get("did"))
						&& backup.getString("cdid").equals(query.get("client_did"))) {
					if (backup.optInt("busy") > 0) {
						backup.put("busy", backup.getInt("busy") - 1);
						reply.put("rcode", BACKUP_BUSY);
					} else {
						backups.remove(i);
						reply.put("rcode", 0);
					}
					break;
				}
			}
		} else if ("/cloud/start".equals(path) || "/cloud/end".equals(path)) {
			cloudCalls.add(path.substring("/cloud/".length()) + " ctid=" + query.get("ctid")
					+ (query.containsKey("result") ? " result=" + query.get("result") : ""));
		} else {
			reply.put("rcode", 404);
		}
		return reply;
	}

	private static JSONArray bnr(JSONArray backups) throws JSONException {
		final JSONArray list = new JSONArray();
		for (int i = 0; i < backups.length(); i++) {
			final JSONObject backup = backups.getJSONObject(i);
			list.put(new JSONObject().put("did", backup.getString("did")).put("cdid", backup.getString("cdid"))
					.put("name", backup.getString("name")).put("date", backup.getLong("date"))
					.put("usage", backup.getLong("size")));
		}
		return list;
	}

	/** Size of the backups of device did, or of all backups where did is null. */
	private static long usage(JSONArray backups, String did) throws JSONException {
		long sum = 0;
		for (int i = 0; i < backups.length(); i++) {
			if (did == null || did.equals(backups.getJSONObject(i).getString("did"))) {
				sum += backups.getJSONObject(i).getLong("size");
			}
		}
		return sum;
	}

	private JSONObject find(String uid, String token) throws JSONException {
		for (int i = 0; i < mUsers.length(); i++) {
			final JSONObject user = mUsers.getJSONObject(i);
			if (user.getString("uid").equals(uid) && user.getString("access_token").equals(token)) {
				return user;
			}
		}
		return null;
	}

	private static Map<String, String> parse(String rawQuery) {
		final Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				final int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}
}
