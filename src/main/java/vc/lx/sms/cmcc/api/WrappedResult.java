package vc.lx.sms.cmcc.api;

import org.apache.http.HttpResponse;

/**
 * What a request to the engine came back with: _status 1 with the response, 0 when no connection was made.
 */
public class WrappedResult {
	public int _status;
	public HttpResponse _resp;
}
