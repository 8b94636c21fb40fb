/*
 * Parses a ranking page with SAX: readXml runs the parser over the stream with a RankHandler,
 * which gathers each element's text and builds one Rank per rank element from its rankId, name and
 * score children. The stream is closed whether parsing succeeds or throws, and parse errors reach
 * the caller.
 */
package com.mibeza.rank.xml;

import com.mibeza.rank.model.Rank;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the server's ranking page, {@code <ranks><rank><rankId/><name/><score/></rank>...</ranks>},
 * into one Rank per {@code <rank>}.
 */
public class SaxReadxml {

	public static List<Rank> readXml(InputStream is) throws Exception {
		RankHandler handler = new RankHandler();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
		} finally {
			if (is != null)
				is.close();
		}
		return handler.ranks;
	}

	private static class RankHandler extends DefaultHandler {
		List<Rank> ranks = new ArrayList<Rank>();
		Rank rank;
		StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			// Resetting at each start tag keeps a child's value to its own characters; at a rank's
			// end the leftover text is ignored.
			text.setLength(0);
			if ("rank".equals(qName))
				rank = new Rank();
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// The parser may deliver one element's text in several chunks, so chunks are appended.
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			String value = text.toString().trim();
			if ("rank".equals(qName)) {
				ranks.add(rank);
				// With rank cleared, rankId, name or score tags outside a rank element are
				// skipped.
				rank = null;
			} else if (rank != null) {
				if ("rankId".equals(qName))
					rank.setRankId(value);
				else if ("name".equals(qName))
					rank.setName(value);
				else if ("score".equals(qName))
					rank.setScore(Float.parseFloat(value));
			}
		}
	}
}
