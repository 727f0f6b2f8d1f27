package vc.lx.sms.cmcc.api;

import org.apache.http.HttpResponse;

// SKELETON
public class WrappedResult {
	public int _status;
	public HttpResponse _resp;
}
