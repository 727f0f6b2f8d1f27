package vc.lx.sms.cmcc.http.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import vc.lx.sms.cmcc.error.SmsException;
import vc.lx.sms.cmcc.error.SmsParseException;
import vc.lx.sms.cmcc.http.data.GeneralResp;

/**
 * Reads the engine's plain answer: &lt;response&gt;&lt;result&gt;ok&lt;/result&gt;&lt;/response&gt;.
 */
public class GeneralRespParser {
	public GeneralResp parse(String xml) throws SmsParseException, SmsException {
		GeneralResp resp = new GeneralResp();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "result".equals(parser.getName())) {
					resp.result = parser.nextText();
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw new SmsParseException(e.getMessage());
		} catch (IOException e) {
			throw new SmsException(e.getMessage());
		}
		if (resp.result == null) {
			throw new SmsParseException("no result in the answer");
		}
		return resp;
	}
}
