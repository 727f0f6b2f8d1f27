package vc.lx.sms.cmcc.api;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;

// SKELETON
public class CmccHttpApi {
	public static CmccHttpApi createDefaultApi() {
		return new CmccHttpApi();
	}

	public HttpResponse realReqExcute(Context context, String url) throws IOException {
		throw new IOException("skeleton");
	}

	public HttpResponse getLatestVersion(String host, Context context) throws IOException {
		throw new IOException("skeleton");
	}

	public HttpResponse commitCommentTask(Context context, String host, Context appContext, String comment,
			String appName, String imei, String contact) throws IOException {
		throw new IOException("skeleton");
	}
}
