/*
 * Stand-in for the app's engine server (the backend at dna_engine_host), which can't be had: a small HTTP
 * server on this machine's loopback, at the port and path of dna_engine_host, doing the engine's work for the
 * calls the app makes (cmcc.api.CmccHttpApi):
 *   GET  /version   the version it was given by publish(), with its apk's address
 *   GET  /apk/CODE  that apk's bytes
 *   POST /comment   stores the feedback (comment, app_name, imei, contact); ok, or fail without a comment
 *   POST /favorite  action 1 adds, 2 removes plug in the favourites of device imei; ok, or fail
 * Start with EngineServer.start(context), stop with stop().
 */
package vc.lx.sms.stubs;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import vc.lx.sms.R;

public class EngineServer {

	private final HttpServer mServer;
	private final String mHost;
	private String mVersionCode;
	private String mForce;
	private byte[] mApk;
	private final List<Map<String, String>> mComments = new ArrayList<Map<String, String>>();
	private final Map<String, Set<String>> mFavorites = new HashMap<String, Set<String>>();

	public static EngineServer start(Context context) throws IOException {
		return new EngineServer(context.getString(R.string.dna_engine_host));
	}

	private EngineServer(String host) throws IOException {
		mHost = host;
		URI uri = URI.create(host);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
		String path = uri.getPath();
		mServer.createContext(path + "/version", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				synchronized (EngineServer.this) {
					if (mApk == null) {
						answer(ex, 200, xml("<result>none</result>"));
					} else {
						answer(ex, 200, xml("<version_code>" + mVersionCode + "</version_code><file>" + mHost
								+ "/apk/" + mVersionCode + "</file><force>" + mForce + "</force>"));
					}
				}
			}
		});
		mServer.createContext(path + "/apk/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String code = ex.getRequestURI().getPath().replaceFirst(".*/apk/", "");
				synchronized (EngineServer.this) {
					if (mApk != null && code.equals(mVersionCode)) {
						answer(ex, 200, mApk);
					} else {
						answer(ex, 404, new byte[0]);
					}
				}
			}
		});
		mServer.createContext(path + "/comment", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> form = readForm(ex);
				String comment = form.get("comment");
				boolean ok = comment != null && comment.trim().length() > 0;
				if (ok) {
					synchronized (EngineServer.this) {
						mComments.add(form);
					}
				}
				answer(ex, 200, xml("<result>" + (ok ? "ok" : "fail") + "</result>"));
			}
		});
		mServer.createContext(path + "/favorite", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> form = readForm(ex);
				String imei = form.get("imei");
				String plug = form.get("plug");
				String action = form.get("action");
				boolean ok = imei != null && plug != null && ("1".equals(action) || "2".equals(action));
				if (ok) {
					synchronized (EngineServer.this) {
						Set<String> plugs = mFavorites.get(imei);
						if (plugs == null) {
							plugs = new LinkedHashSet<String>();
							mFavorites.put(imei, plugs);
						}
						if ("1".equals(action)) {
							plugs.add(plug);
						} else {
							plugs.remove(plug);
						}
					}
				}
				answer(ex, 200, xml("<result>" + (ok ? "ok" : "fail") + "</result>"));
			}
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The version the engine offers from now on, force "true" or "false", and its apk. */
	public synchronized void publish(String versionCode, String force, byte[] apk) {
		mVersionCode = versionCode;
		mForce = force;
		mApk = apk;
	}

	/** Each stored comment's form: comment, app_name, imei, contact. */
	public synchronized List<Map<String, String>> comments() {
		return new ArrayList<Map<String, String>>(mComments);
	}

	public synchronized Set<String> favorites(String imei) {
		Set<String> plugs = mFavorites.get(imei);
		return plugs == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(plugs);
	}

	private static byte[] xml(String body) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + body + "</response>").getBytes();
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
