/*
 * Stand-in for the app's backend (HttpConstant.URL + "<Resource>/<name>.do") and for the two outside
 * services it calls (the Baidu geocoder, WeChat's access_token address), not the real servers: a JDK
 * HTTP server on 127.0.0.1 that takes the app's form-encoded POSTs and answers JSON whose names are
 * the app's entity and bean field names, computed from the requests it got and kept in memory.
 */
package com.zenralix.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Routes POST /Near/services/&lt;Resource&gt;/&lt;name&gt;.do to the endpoint registered under
 * &lt;name&gt; (the resource part is not looked at), and GETs to the endpoint registered for the
 * longest matching path prefix. Form bodies and query strings are decoded as UTF-8; a name may
 * repeat (Request.all). An endpoint's result is sent as JSON (Gson, nulls left out) unless it is a
 * Raw. Every POST whose form carries address, lat and lng teaches the geocoder stand-in that address.
 * Endpoints run one at a time (under the state's lock), so areas need no locking of their own.
 * <p>
 * The app reads its settings (settings()) as system properties: lic.url, lic.baidu.geocoder,
 * lic.wechat.token. HttpConstant.URL is read once, when the app's HttpConstant class loads, so in
 * tests start the backend and apply its settings before any app class runs (shared() does both).
 */
public class Backend {

	public static final String SERVICES = "/Near/services/";
	public static final String UPLOAD = "/Near/upload/";
	public static final String GEOCODER = "/geocoder/v2/";
	public static final String WECHAT_TOKEN = "/sns/oauth2/access_token";

	/** One endpoint: returns the reply object (serialized with Gson) or a Raw. */
	public interface Endpoint {
		Object handle(Request request) throws Exception;
	}

	/** A reply sent as it is. */
	public static class Raw {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Raw(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	/** One request: its path, its decoded parameters (query and form), the backend and its state. */
	public static class Request {
		public final Backend backend;
		public final State state;
		public final String path;
		public final Map<String, List<String>> params;

		Request(Backend backend, String path, Map<String, List<String>> params) {
			this.backend = backend;
			this.state = backend.state;
			this.path = path;
			this.params = params;
		}

		/** The first value of name, or null when the request has none. */
		public String get(String name) {
			List<String> values = params.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		/** Every value of name, in order; empty when the request has none. */
		public List<String> all(String name) {
			List<String> values = params.get(name);
			return values == null ? Collections.<String>emptyList() : values;
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static Backend shared;

	private final State state = new State();
	private final Map<String, Endpoint> posts = new HashMap<>();
	private final Map<String, Endpoint> gets = new HashMap<>();
	private HttpServer server;
	private ExecutorService executor;

	/** Registers the endpoints of every area. */
	public Backend() {
		for (Area area : new Area[] { new StartArea(), new OutsideServicesArea(), new AccountArea(), new MessageArea(),
				new ShoppingArea(), new OrdersArea(), new PersonalArea(), new StaffArea(), new MerchantArea(),
				new AuctionArea(), new FundAdArea(), new RimArea(), new JobArea() }) {
			area.register(this);
		}
	}

	/** Registers the endpoint of POST /Near/services/&lt;any resource&gt;/name.do. */
	public void post(String name, Endpoint endpoint) {
		if (posts.put(name, endpoint) != null) {
			throw new IllegalStateException("endpoint registered twice: " + name);
		}
	}

	/** Registers the endpoint of the GETs whose path starts with pathPrefix. */
	public void get(String pathPrefix, Endpoint endpoint) {
		if (gets.put(pathPrefix, endpoint) != null) {
			throw new IllegalStateException("endpoint registered twice: " + pathPrefix);
		}
	}

	/** Starts serving on 127.0.0.1:port; 0 takes a free port (see getPort). */
	public synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public State getState() {
		return state;
	}

	/** http://127.0.0.1:&lt;port&gt; */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public String url(String path) {
		return baseUrl() + path;
	}

	/** The system properties that point the app at this server. */
	public Map<String, String> settings() {
		Map<String, String> settings = new LinkedHashMap<>();
		settings.put("lic.url", url(SERVICES));
		settings.put("lic.baidu.geocoder", url(GEOCODER + "?output=json&ak=stub&address="));
		settings.put("lic.wechat.token", url(WECHAT_TOKEN));
		return settings;
	}

	/** Sets settings() as system properties of this JVM. */
	public void applySettings() {
		for (Map.Entry<String, String> setting : settings().entrySet()) {
			System.setProperty(setting.getKey(), setting.getValue());
		}
	}

	/** One backend per class loader, started on a free port with its settings applied. */
	public static synchronized Backend shared() throws IOException {
		if (shared == null) {
			Backend backend = new Backend();
			backend.start(0);
			backend.applySettings();
			shared = backend;
		}
		return shared;
	}

	/** A reply map holding BaseEntity's success and msg; endpoints add their own fields. */
	public static Map<String, Object> reply(boolean success, String msg) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("success", success);
		reply.put("msg", msg);
		return reply;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Object result;
		int status = 200;
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, List<String>> params = new LinkedHashMap<>();
			decode(exchange.getRequestURI().getRawQuery(), params);
			Endpoint endpoint = null;
			if ("POST".equals(exchange.getRequestMethod())) {
				decode(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
				if (path.startsWith(SERVICES) && path.endsWith(".do")) {
					endpoint = posts.get(path.substring(path.lastIndexOf('/') + 1, path.length() - 3));
				}
			} else {
				String best = null;
				for (String prefix : gets.keySet()) {
					if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
						best = prefix;
					}
				}
				endpoint = best == null ? null : gets.get(best);
			}
			Request request = new Request(this, path, params);
			if (endpoint == null) {
				status = 404;
				result = reply(false, "no endpoint for " + exchange.getRequestMethod() + " " + path);
			} else {
				if ("POST".equals(exchange.getRequestMethod())) {
					state.rememberAddress(request.get("address"), request.get("lat"), request.get("lng"));
				}
				synchronized (state) {
					result = endpoint.handle(request);
				}
			}
		} catch (Exception e) {
			status = 500;
			result = reply(false, e.toString());
		}
		byte[] body;
		String contentType;
		if (result instanceof Raw) {
			Raw raw = (Raw) result;
			status = raw.status;
			contentType = raw.contentType;
			body = raw.body;
		} else {
			contentType = "application/json;charset=UTF-8";
			body = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void decode(String encoded, Map<String, List<String>> params) throws IOException {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/** Standalone run: port from args[0] (default 8081); prints the base URL and the settings to pass. */
	public static void main(String[] args) throws IOException {
		Backend backend = new Backend();
		backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("Backend replacement on " + backend.baseUrl());
		StringBuilder line = new StringBuilder();
		for (Map.Entry<String, String> setting : backend.settings().entrySet()) {
			line.append(" '-D").append(setting.getKey()).append('=').append(setting.getValue()).append('\'');
		}
		System.out.println("Run the app with:" + line);
		System.out.println("Set the current version: POST " + backend.url(SERVICES + "AdminResource/adminSetVersion.do")
				+ " with versionNum, so, isCompulsory, memo");
		System.out.println("Add an ad: POST " + backend.url(SERVICES + "AdminResource/adminAddAd.do")
				+ " with title, content, imgPaths (addresses answered by uploadImages.do)");
	}
}
