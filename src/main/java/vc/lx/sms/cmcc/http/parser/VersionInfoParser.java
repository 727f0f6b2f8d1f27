package vc.lx.sms.cmcc.http.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import vc.lx.sms.cmcc.error.SmsException;
import vc.lx.sms.cmcc.error.SmsParseException;
import vc.lx.sms.cmcc.http.data.VersionInfo;

/**
 * Reads the engine's version answer:
 * &lt;response&gt;&lt;version_code/&gt;&lt;file/&gt;&lt;force/&gt;&lt;/response&gt;.
 */
public class VersionInfoParser {
	public VersionInfo parse(String xml) throws SmsParseException, SmsException {
		VersionInfo versionInfo = new VersionInfo();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("version_code".equals(tag)) {
						versionInfo.mVersionCode = parser.nextText();
					} else if ("file".equals(tag)) {
						versionInfo.mFile = parser.nextText();
					} else if ("force".equals(tag)) {
						versionInfo.mForce = parser.nextText();
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw new SmsParseException(e.getMessage());
		} catch (IOException e) {
			throw new SmsException(e.getMessage());
		}
		if (versionInfo.mVersionCode == null || versionInfo.mFile == null) {
			throw new SmsParseException("no version in the answer");
		}
		return versionInfo;
	}
}
