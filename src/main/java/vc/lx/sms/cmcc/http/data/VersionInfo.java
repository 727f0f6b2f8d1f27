package vc.lx.sms.cmcc.http.data;

/**
 * The latest version the engine offers and the address of its apk.
 */
public class VersionInfo implements MiguType {
	public String mVersionCode;
	public String mFile;
	public String mForce;
}
