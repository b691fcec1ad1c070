package jp.selmetia.app.Selmetia0037.Util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads an XML property list: array gives ArrayList, dict gives HashMap, and every scalar gives
 * its text as a String (true and false give "true" and "false"); unreadable input gives null.
 */
public class PlistParser {

    public Object parse(InputStream inputStream) {
        try (InputStream input = inputStream) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            // <plist>, then its one value.
            parser.nextTag();
            parser.nextTag();
            return readValue(parser);
        } catch (XmlPullParserException | IOException e) {
            return null;
        }
    }

    private Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String tag = parser.getName();
        if (tag.equals("array")) {
            ArrayList<Object> array = new ArrayList<>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                array.add(readValue(parser));
            }
            return array;
        } else if (tag.equals("dict")) {
            HashMap<String, Object> dict = new HashMap<>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String key = parser.nextText();
                parser.nextTag();
                dict.put(key, readValue(parser));
            }
            return dict;
        } else if (tag.equals("true") || tag.equals("false")) {
            parser.nextTag();
            return tag;
        }
        return parser.nextText();
    }
}
