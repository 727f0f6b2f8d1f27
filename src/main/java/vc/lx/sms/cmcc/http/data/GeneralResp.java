package vc.lx.sms.cmcc.http.data;

/**
 * The engine's plain answer: result is "ok" when it did what was asked.
 */
public class GeneralResp implements MiguType {
	public String result;
}
