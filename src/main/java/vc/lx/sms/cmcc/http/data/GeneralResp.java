package vc.lx.sms.cmcc.http.data;

// SKELETON
public class GeneralResp implements MiguType {
	public String result;
}
