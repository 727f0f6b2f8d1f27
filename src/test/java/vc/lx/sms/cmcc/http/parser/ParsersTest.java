/*
 * Checks the two XML answer parsers. A well-formed answer is read into its fields whatever the
 * element order. Malformed, truncated, empty or wrongly shaped answers must raise
 * SmsParseException instead of returning an object.
 */
package vc.lx.sms.cmcc.http.parser;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vc.lx.sms.cmcc.error.SmsParseException;
import vc.lx.sms.cmcc.http.data.VersionInfo;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	@Test
	public void versionAnswerReadInAnyOrderAndErrorsThrown() throws Exception {
		// The elements come as force, file, version_code, so the parser must find each field by
		// name rather than by position.
		VersionInfo vi = new VersionInfoParser().parse("<response><force>false</force>"
				+ "<file>http://127.0.0.1/apk/3</file><version_code>3</version_code></response>");
		assertEquals("3", vi.mVersionCode);
		assertEquals("http://127.0.0.1/apk/3", vi.mFile);
		assertEquals("false", vi.mForce);

		// The three inputs are a mismatched closing tag, text that is not XML, and a well-formed
		// answer with none of the version elements.
		String[] bad = { "<response><version_code>3</version_code><file>f</fil></response>", "not xml at all <",
				"<response><result>none</result></response>" };
		for (String xml : bad) {
			try {
				new VersionInfoParser().parse(xml);
				// This is reached only when parse returned normally, so a silent success fails
				// with the offending input in the message.
				fail("parsed: " + xml);
			} catch (SmsParseException expected) {
			}
		}
	}

	@Test
	public void generalAnswerReadAndErrorsThrown() throws Exception {
		assertEquals("fail", new GeneralRespParser().parse("<?xml version=\"1.0\"?><response><result>fail</result></response>").result);
		// A wrong root close, a response without a result element and an empty string must all
		// throw.
		String[] bad = { "<response><result>ok</result></resp>", "<response></response>", "" };
		for (String xml : bad) {
			try {
				new GeneralRespParser().parse(xml);
				fail("parsed: " + xml);
			} catch (SmsParseException expected) {
			}
		}
	}
}
