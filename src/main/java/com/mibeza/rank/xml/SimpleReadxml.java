package com.mibeza.rank.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the rank out of the server's answer to a submit, {@code <rank><rankId>N</rankId></rank>}.
 */
public class SimpleReadxml {

	/**
	 * Returns the text of the first rankId element, or null when there is none or the answer
	 * can't be read. Closes the stream.
	 */
	public static String getRank(InputStream is) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "rankId".equals(parser.getName()))
					return parser.nextText().trim();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
}
