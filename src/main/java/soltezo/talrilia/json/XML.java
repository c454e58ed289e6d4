package soltezo.talrilia.json;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns an XML reply into a JSONObject: the root element is the single top-level key, child
 * elements are nested objects keyed by tag, and a tag repeated among siblings becomes a
 * JSONArray in document order. Leaf text stays a trimmed string (so "000001" keeps its zeros),
 * an empty element is "", CDATA and entities come through as text, attributes are ignored.
 */
public class XML {

	public static JSONObject toJSONObject(String string) throws JSONException {
		JSONObject jo = new JSONObject();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(string));
			parser.nextTag();
			parse(parser, jo);
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.TEXT || !parser.isWhitespace()) {
					throw new JSONException("Content after the root element at " + parser.getPositionDescription());
				}
			}
		} catch (XmlPullParserException e) {
			throw new JSONException(e.getMessage());
		} catch (IOException e) {
			throw new JSONException(e.getMessage());
		}
		return jo;
	}

	/**
	 * Reads the element the parser stands on, up to its end tag, into context.
	 */
	private static void parse(XmlPullParser parser, JSONObject context)
			throws XmlPullParserException, IOException, JSONException {
		String name = parser.getName();
		JSONObject children = null;
		StringBuilder text = new StringBuilder();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				if (children == null) {
					children = new JSONObject();
				}
				parse(parser, children);
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new JSONException("Unclosed tag " + name);
			}
		}
		context.accumulate(name, children != null ? children : text.toString().trim());
	}
}
