/*
 * 替代后端服务器（stubs/）：应用所连的真实后端无法获得，这是它的小型可运行替代品，只供测试和本机启动使用，
 * 不属于应用本身。契约见项目的 SERVER.md：/frontend/<组>/<接口> 上的 JSON 接口（GET 和 POST，
 * 回复都带 success 和 error），/yhdH5/ 和 /tang/counseling 上的 H5 页面，/files/ 下的图片。
 * 状态放在内存里，从类路径上的 seed.json 载入（Seed），接口按 DoctorApi、PatientApi、TaskApi 分组。
 * 会话规则：登录发新会话；未知或过期的会话回 110，被别处登录顶掉的会话回 111。
 * 短信发不出去：验证码打印到控制台（"[SMS] <手机> code <验证码>"），测试可用 smsCode 取。
 */
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

	/** 一个接口：按请求参数做事，返回与 success、error 并列的回复键（可为 null）；出错抛 Call.Fail */
	interface Endpoint {
		JsonObject call(Call c);
	}

	/** 一个会话：属于哪位医生、哪条设备登录链，state 0 有效、110 过期、111 被顶掉 */
	static final class Session {
		final String doctorId;
		final int chain;
		int state;

		Session(String doctorId, int chain) {
			this.doctorId = doctorId;
			this.chain = chain;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final JsonObject data = new JsonObject();
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private volatile boolean failing;

	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** 登录时带来的、本服务器不认识的 lastSessionId → 由它开的登录链 */
	private final Map<String, Integer> aliases = new HashMap<String, Integer>();
	private final Map<Integer, String> chainDoctor = new HashMap<Integer, String>();
	private final Set<Integer> deadChains = new HashSet<Integer>();
	private int chains;
	/** 手机 → {验证码, 过期时间} */
	final Map<String, String[]> codes = new HashMap<String, String[]>();
	/** 手机 → {日期, 当天已发条数} */
	final Map<String, String[]> smsCounts = new HashMap<String, String[]>();
	int smsLimit;
	private long lastStamp;

	private BackendServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		DoctorApi.register(routes);
		PatientApi.register(routes);
		TaskApi.register(routes);
	}

	/** 在 127.0.0.1 的空闲端口上启动，并载入种子数据 */
	public static BackendServer start() {
		try {
			BackendServer s = new BackendServer();
			s.http.start();
			s.reset();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** 重新载入种子，忘掉会话、验证码和推送过的任务 */
	public void reset() {
		synchronized (data) {
			JsonObject fresh = Seed.load(url(), files);
			for (String key : new HashSet<String>(data.keySet())) {
				data.remove(key);
			}
			for (Map.Entry<String, JsonElement> e : fresh.entrySet()) {
				data.add(e.getKey(), e.getValue());
			}
			sessions.clear();
			aliases.clear();
			chainDoctor.clear();
			deadChains.clear();
			codes.clear();
			smsCounts.clear();
			smsLimit = 5;
			failing = false;
		}
	}

	/** 服务器此刻的全部状态；读写前先 synchronized (data()) */
	public JsonObject data() {
		return data;
	}

	/** 最近发给这个手机的验证码，没有则为 null */
	public String smsCode(String mobile) {
		synchronized (data) {
			String[] code = codes.get(mobile);
			return code == null ? null : code[0];
		}
	}

	/** 每个手机每天最多发几条验证码，超过回 10 */
	public void setSmsLimit(int limit) {
		synchronized (data) {
			smsLimit = limit;
		}
	}

	/** 让所有现有会话过期（下次请求回 110） */
	public void expireSessions() {
		synchronized (data) {
			for (Session s : sessions.values()) {
				if (s.state == 0) {
					s.state = 110;
				}
			}
		}
	}

	/** 像在另一台设备上登录一样顶掉这位医生的会话（下次请求回 111） */
	public void loginElsewhere(String doctorId) {
		synchronized (data) {
			supersede(doctorId, -1);
		}
	}

	/** 为真时所有 /frontend 请求回 HTTP 500 */
	public void setFailing(boolean failing) {
		this.failing = failing;
	}

	/**
	 * 登录：lastSessionId 属于这位医生仍有效的登录链时沿用该链（同一设备的并发重登互不顶掉），
	 * 否则开新链并顶掉这位医生其他链上的会话。返回新的 sessionId。
	 */
	String login(String doctorId, String lastSessionId) {
		Integer chain = null;
		Session last = sessions.get(lastSessionId);
		if (last != null) {
			chain = last.chain;
		} else if (aliases.containsKey(lastSessionId)) {
			chain = aliases.get(lastSessionId);
		}
		if (chain == null || deadChains.contains(chain) || !doctorId.equals(chainDoctor.get(chain))) {
			chain = ++chains;
			chainDoctor.put(chain, doctorId);
			supersede(doctorId, chain);
			if (lastSessionId != null && !lastSessionId.isEmpty() && last == null) {
				aliases.put(lastSessionId, chain);
			}
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, new Session(doctorId, chain));
		return id;
	}

	private void supersede(String doctorId, int keepChain) {
		for (Session s : sessions.values()) {
			if (s.doctorId.equals(doctorId) && s.chain != keepChain) {
				s.state = 111;
				deadChains.add(s.chain);
			}
		}
	}

	/** 严格递增的服务器时间（毫秒），同步用的 lastUpdateTime 和变更时间都取它 */
	long stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = params(ex);
			if (path.startsWith("/frontend/")) {
				if (failing) {
					send(ex, 500, "text/plain; charset=UTF-8", "server failing");
				} else {
					api(ex, path.substring("/frontend/".length()), params);
				}
			} else if (path.startsWith("/files/")) {
				byte[] png;
				synchronized (data) {
					png = files.get(path.substring("/files/".length()));
				}
				if (png == null) {
					send(ex, 404, "text/plain; charset=UTF-8", "not found");
				} else {
					ex.getResponseHeaders().set("Content-Type", "image/png");
					ex.sendResponseHeaders(200, png.length);
					ex.getResponseBody().write(png);
				}
			} else {
				String page;
				synchronized (data) {
					page = Pages.page(data, path, params);
				}
				if (page == null) {
					send(ex, 404, "text/plain; charset=UTF-8", "not found");
				} else {
					send(ex, 200, "text/html; charset=UTF-8", page);
				}
			}
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String name, Map<String, String> params) throws IOException {
		Endpoint endpoint = routes.get(name);
		if (endpoint == null) {
			send(ex, 404, "text/plain; charset=UTF-8", "not found");
			return;
		}
		JsonObject reply = new JsonObject();
		synchronized (data) {
			try {
				Call c = new Call(this, data, params);
				if (!open(name, params)) {
					c.doctor = session(params, "push/requestPushMsg".equals(name) ? "userid" : "doctorId");
				}
				JsonObject body = endpoint.call(c);
				reply.addProperty("success", true);
				reply.addProperty("error", 0);
				if (body != null) {
					for (Map.Entry<String, JsonElement> e : body.entrySet()) {
						reply.add(e.getKey(), e.getValue());
					}
				}
			} catch (RuntimeException e) {
				// 不是 Call.Fail 的异常来自不合格式的请求内容（如 records 里缺键），按参数错误回复
				Call.Fail f = e instanceof Call.Fail ? (Call.Fail) e : new Call.Fail(Call.BAD_PARAM, e.toString());
				reply = new JsonObject();
				reply.addProperty("success", false);
				reply.addProperty("error", f.code);
				reply.addProperty("msg", f.getMessage());
			}
		}
		send(ex, 200, "application/json; charset=UTF-8", reply.toString());
	}

	/** 登录、找回密码和用验证码重设密码不带会话 */
	private static boolean open(String name, Map<String, String> params) {
		return "doctor/doctorLogin".equals(name) || "doctor/findPassword".equals(name)
				|| ("doctor/updatePassword".equals(name) && params.containsKey("validateCode"));
	}

	/** 由 sessionid 找到医生；idKey 参数若给了别的医生也按过期处理 */
	private JsonObject session(Map<String, String> params, String idKey) {
		Session s = sessions.get(params.get("sessionid"));
		if (s == null || s.state == 110) {
			throw new Call.Fail(110, "会话已过期");
		}
		if (s.state == 111) {
			throw new Call.Fail(111, "账号已在别处登录");
		}
		String id = params.get(idKey);
		if (id != null && !id.equals(s.doctorId)) {
			throw new Call.Fail(110, "会话与医生不符");
		}
		JsonObject doctor = Call.find(data.getAsJsonArray("doctors"), "doctorId", s.doctorId);
		if (doctor == null) {
			throw new Call.Fail(110, "医生不存在");
		}
		return doctor;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), params);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void decode(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
	}

	/** 启动替代服务器，打印地址和种子里医生的手机号、密码 */
	public static void main(String[] args) {
		BackendServer s = start();
		System.out.println("Replacement backend at " + s.url());
		synchronized (s.data) {
			for (JsonElement d : s.data.getAsJsonArray("doctors")) {
				JsonObject doctor = d.getAsJsonObject();
				System.out.println("doctor " + doctor.get("name").getAsString() + ": phone "
						+ doctor.get("mobile").getAsString() + " password " + doctor.get("password").getAsString());
			}
		}
	}
}
