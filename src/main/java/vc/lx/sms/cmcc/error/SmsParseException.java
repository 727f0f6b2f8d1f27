package vc.lx.sms.cmcc.error;

/**
 * The engine's answer is not the XML that was expected.
 */
public class SmsParseException extends SmsException {
	public SmsParseException(String message) {
		super(message);
	}
}
