/*
 * Checks PlistParser on UTF-8 plist bytes. Arrays come back as ArrayList in their original order
 * and dicts as HashMap keyed by each key's text. Every scalar comes back as a String of its text:
 * integer, real, string, and even the empty true and false elements. Malformed or empty input
 * gives null instead of an exception.
 */
package jp.selmetia.app.Selmetia0037.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PlistParserTest {
    private static Object parse(String text) {
        // Encodes as UTF-8 to match the declared encoding, so Japanese text such as "北区" survives
        // parsing.
        return new PlistParser().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void arraysAndDictsNestAndEveryScalarIsItsText() {
        ArrayList<?> array = (ArrayList<?>)parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n"
                + "<dict><key>id</key><integer>7</integer><key>lat</key><real>34.5</real><key>name</key><string>北区</string>"
                + "<key>isCategory</key><true/><key>hidden</key><false/><key>empty</key><string></string>"
                + "<key>list</key><array><string>a</string><dict/></array></dict>\n<string>b</string>\n</array>\n</plist>");
        HashMap<?, ?> dict = (HashMap<?, ?>)array.get(0);
        assertEquals("7", dict.get("id"));
        assertEquals("34.5", dict.get("lat"));
        assertEquals("北区", dict.get("name"));
        // The empty true and false elements still give their element names as text.
        assertEquals("true", dict.get("isCategory"));
        assertEquals("false", dict.get("hidden"));
        // An empty string element gives "", not null.
        assertEquals("", dict.get("empty"));
        // A nested array keeps its order, and an empty dict element becomes an empty map, which
        // prints as {}.
        assertEquals("[a, {}]", dict.get("list").toString());
        assertEquals("b", array.get(1));
        assertEquals(2, array.size());
    }

    @Test
    public void unreadableInputGivesNull() {
        // The closing array tag does not match the open string element.
        assertNull(parse("<plist><array><string>a</array></plist>"));
        // Empty input also gives null.
        assertNull(parse(""));
    }
}
