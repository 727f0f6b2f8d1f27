package vc.lx.sms.cmcc.error;

// SKELETON
public class SmsParseException extends SmsException {
	public SmsParseException(String message) {
		super(message);
	}
}
