package vc.lx.sms.cmcc.api;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * The engine's HTTP calls. host is the dna_engine_host setting; each call appends its engine path to it.
 */
public class CmccHttpApi {

	private HttpClient mHttpClient;

	private CmccHttpApi(HttpClient httpClient) {
		mHttpClient = httpClient;
	}

	/**
	 * The engine is reached over plain http, so the client registers only the http scheme (which also keeps
	 * HttpClient's SSL set-up, which clashes with the platform's own org.apache.http classes, out of the way).
	 */
	public static CmccHttpApi createDefaultApi() {
		Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		return new CmccHttpApi(HttpClients.custom()
				.setConnectionManager(new PoolingHttpClientConnectionManager(schemes)).build());
	}

	public HttpResponse realReqExcute(Context context, String url) throws IOException {
		return mHttpClient.execute(new HttpGet(url));
	}

	public HttpResponse getLatestVersion(String host, Context context) throws IOException {
		return realReqExcute(context, host + "/version");
	}

	public HttpResponse commitCommentTask(Context context, String host, Context appContext, String comment,
			String appName, String imei, String contact) throws IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("comment", comment));
		params.add(new BasicNameValuePair("app_name", appName));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("contact", contact));
		return post(host + "/comment", params);
	}

	/**
	 * action 1 adds the song of plug to this device's favourites on the engine, 2 removes it.
	 */
	public HttpResponse songFavoriteAction(Context context, String host, int action, String plug, String imei)
			throws IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", String.valueOf(action)));
		params.add(new BasicNameValuePair("plug", plug));
		params.add(new BasicNameValuePair("imei", imei));
		return post(host + "/favorite", params);
	}

	private HttpResponse post(String url, List<NameValuePair> params) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return mHttpClient.execute(post);
	}
}
