package vc.lx.sms.cmcc.http.parser;

import vc.lx.sms.cmcc.error.SmsException;
import vc.lx.sms.cmcc.error.SmsParseException;
import vc.lx.sms.cmcc.http.data.VersionInfo;

// SKELETON
public class VersionInfoParser {
	public VersionInfo parse(String xml) throws SmsParseException, SmsException {
		throw new SmsParseException("skeleton");
	}
}
