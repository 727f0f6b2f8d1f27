package vc.lx.sms.cmcc.error;

// SKELETON
public class SmsException extends Exception {
	public SmsException(String message) {
		super(message);
	}
}
