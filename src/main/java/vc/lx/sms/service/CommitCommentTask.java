/*
 * Sends a user comment and contact to the engine host, along with the values from
 * Util.getMobileModel and Util.getDeviceImie, then shows a toast with the outcome. The request
 * runs through AbstractAsyncTask's retry loop. parseEntity turns a 200 reply into a GeneralResp.
 * onPostLogic shows the success toast only when the result is "ok", and the failure toast for any
 * other result, a missing reply or a parse failure.
 */
package vc.lx.sms.service;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

import vc.lx.sms.R;
import vc.lx.sms.cmcc.error.SmsException;
import vc.lx.sms.cmcc.error.SmsParseException;
import vc.lx.sms.cmcc.http.data.GeneralResp;
import vc.lx.sms.cmcc.http.data.MiguType;
import vc.lx.sms.cmcc.http.parser.GeneralRespParser;
import vc.lx.sms.util.Util;

public class CommitCommentTask extends AbstractAsyncTask {
	
	private String userComment = null;
	private Context context = null;
	private String contact = null;
	/**
	 * This constructor passes null for both the comment and the contact in the request.
	 */
	public CommitCommentTask(Context context) {
		super(context);
		this.context = context;
	}
	public CommitCommentTask(Context context, String userComment, String contact) {
		super(context);
		this.userComment = userComment;
		this.context = context;
		this.contact = contact;
	}

	@Override
	public HttpResponse getRespFromServer() throws IOException {
		String host = mContext.getString(R.string.dna_engine_host);
		String appName = Util.getMobileModel(context);
		String imeiCode = Util.getDeviceImie(context);
		return mCmccHttpApi.commitCommentTask(context,host, mContext, userComment,
				appName, imeiCode, contact);
	}

	@Override
	public MiguType parseEntity(HttpResponse httpResponse) {
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		GeneralResp resp = null;
		// Only a 200 is parsed; 505 and every other status leave resp null.
		switch (statusCode) {
		case HttpStatus.SC_HTTP_VERSION_NOT_SUPPORTED:

			break;
		case HttpStatus.SC_OK:
			try {
				resp = new GeneralRespParser()
						.parse(EntityUtils.toString(httpResponse.getEntity()));
			} catch (SmsParseException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (SmsException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		default:
			break;
		}

		return resp;
	}


	@Override
	public String getTag() {
		return "CommitCommentTask";
	}

	@Override
	public void onPostLogic(MiguType response) {
		if (response != null && response instanceof GeneralResp) {
			GeneralResp resp = (GeneralResp) response;
			// The comparison is case-sensitive, so any result other than exactly "ok" counts as
			// failure.
			if ("ok".equals(resp.result)) {
				Toast.makeText(context,
						R.string.commit_comment_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context,
						R.string.commit_comment_fail,
						Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(context, R.string.commit_comment_fail, Toast.LENGTH_SHORT).show();
		}
	}

}
