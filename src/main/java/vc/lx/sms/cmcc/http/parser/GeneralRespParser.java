package vc.lx.sms.cmcc.http.parser;

import vc.lx.sms.cmcc.error.SmsException;
import vc.lx.sms.cmcc.error.SmsParseException;
import vc.lx.sms.cmcc.http.data.GeneralResp;

// SKELETON
public class GeneralRespParser {
	public GeneralResp parse(String xml) throws SmsParseException, SmsException {
		throw new SmsParseException("skeleton");
	}
}
