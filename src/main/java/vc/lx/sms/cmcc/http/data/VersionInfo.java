package vc.lx.sms.cmcc.http.data;

// SKELETON
public class VersionInfo implements MiguType {
	public String mVersionCode;
	public String mFile;
	public String mForce;
}
