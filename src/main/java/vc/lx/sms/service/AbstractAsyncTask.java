/*
 * Runs one HTTP request off the UI thread with retries, then hands a parsed result back on the UI
 * thread. Subclasses supply the request, the parser, a log tag and the final handling.
 * doInBackground wraps the raw response and a status in a WrappedResult. onPostExecute parses it
 * only when the status marks success, then calls onPostLogic.
 */
package vc.lx.sms.service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;

import vc.lx.sms.R;
import vc.lx.sms.cmcc.api.CmccHttpApi;
import vc.lx.sms.cmcc.api.WrappedResult;
import vc.lx.sms.cmcc.http.data.MiguType;
import vc.lx.sms.util.LogTool;
import vc.lx.sms.util.Util;

public abstract class AbstractAsyncTask extends
		AsyncTask<Void, Void, WrappedResult> {

	protected CmccHttpApi mCmccHttpApi;
	protected Context mContext;
	protected String mEnginehost;

	/**
	 * This retry budget is counted down by the loop, so three IOExceptions in a row end it with no
	 * response.
	 */
	private int _retryTimes = 3;

	public AbstractAsyncTask(Context context) {
		mContext = context;
		mCmccHttpApi = CmccHttpApi.createDefaultApi();
		mEnginehost = mContext.getString(R.string.dna_engine_host);
	}

	abstract public HttpResponse getRespFromServer() throws IOException;

	@Override
	protected WrappedResult doInBackground(Void... arg0) {
		HttpResponse response = null;
		WrappedResult wr = new WrappedResult();
		boolean isConnected = Util.checkWapStatus(mContext);
		while (_retryTimes > 0) {
			if (!isConnected)
				isConnected = Util.checkWapStatus(mContext);
			LogTool.i(getTag(), "isConnected : " + String.valueOf(isConnected));
			try {
				response = getRespFromServer();
				break;
			} catch (IOException e) {
				LogTool.i(getTag(), e.getMessage());
				// connection error
				wr._status = 0;
			}
			_retryTimes--;
		}

		// Status 1 is set only here, so onPostExecute parses only when a non-null response came
		// back.
		if (response != null) {
			LogTool.i(getTag(), "get response!");
			wr._status = 1;
		}
		wr._resp = response;

		return wr;
	}

	abstract public MiguType parseEntity(HttpResponse httpResponse);

	abstract public String getTag();

	@Override
	protected void onPostExecute(WrappedResult wr) {
		MiguType response = null;
		switch (wr._status) {
		case 1: // success
			HttpResponse resp = wr._resp;
			LogTool.i("HTTP retCode: " + resp.getStatusLine().getStatusCode());
			response = parseEntity(resp);
			break;
		default:
			break;
		}
		// Any other status passes null here, so every subclass must handle a null response.
		onPostLogic(response);
	}

	abstract public void onPostLogic(MiguType response);
}
