package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser for the directory XML, over kXML2; its errors come out as ParseException.
 */
public final class Reader {
	private final KXmlParser parser = new KXmlParser();

	public final void setInput(InputStream in, String encoding) throws ParseException {
		try {
			parser.setInput(in, encoding);
		} catch (XmlPullParserException e) {
			throw new ParseException(null, this, e);
		}
	}

	/** Skips whitespace, comments and the declaration; returns START_TAG or END_TAG. */
	public final int nextTag() throws IOException, ParseException {
		try {
			return parser.nextTag();
		} catch (XmlPullParserException e) {
			throw new ParseException(null, this, e);
		}
	}

	public final void require(int type, String namespace, String name) throws ParseException {
		try {
			parser.require(type, namespace, name);
		} catch (XmlPullParserException e) {
			throw new ParseException(null, this, e);
		} catch (IOException e) {
			throw new ParseException(null, this, e);
		}
	}

	/** Reads the text of the current element and stops on its end tag. */
	public final String nextText() throws IOException, ParseException {
		try {
			return parser.nextText();
		} catch (XmlPullParserException e) {
			throw new ParseException(null, this, e);
		}
	}

	public final String getName() {
		return parser.getName();
	}

	public final int getAttributeCount() {
		return parser.getAttributeCount();
	}

	public final String getAttributeValue(String namespace, String name) {
		return parser.getAttributeValue(namespace, name);
	}

	public final String getAttributeValue(int index) {
		return parser.getAttributeValue(index);
	}

	public final String getPosition() {
		return parser.getPositionDescription();
	}
}
