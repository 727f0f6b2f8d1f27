package vc.lx.sms.cmcc.error;

/**
 * The engine's answer could not be read.
 */
public class SmsException extends Exception {
	public SmsException(String message) {
		super(message);
	}
}
