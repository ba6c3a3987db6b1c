/*
 * Walks XmlPullParser events for one container element and copies the texts of key and value
 * children into a map. readKeyValuePairs advances the parser itself with next. It stops through
 * isInsideTag at the container's end tag or at the end of the document, so a missing end tag
 * cannot loop forever.
 */
package epic.mychart.android.library.utilities;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Map;

/**
 * Helpers for walking XML with an XmlPullParser. Tag names are compared ignoring case.
 */
public final class XmlParserUtils {

    private XmlParserUtils() {
    }

    /**
     * False once the parser reaches the end tag of tag, or the end of the document.
     */
    public static boolean isInsideTag(XmlPullParser parser, int eventType, String tag) {
        if (eventType == XmlPullParser.END_DOCUMENT) {
            return false;
        }
        // Only the name is compared, not the depth, so the first end tag with that name stops the
        // walk.
        return !(eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase(parser.getName()));
    }

    public static String getTagName(XmlPullParser parser) {
        return parser.getName();
    }

    /**
     * Reads key/value pairs up to the end tag of containerTag into map, e.g.
     * {@code <ArrayOfOptions><Option><key>K</key><value>V</value></Option></ArrayOfOptions>}.
     * The parser stands on the container's start tag and ends on its end tag.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void readKeyValuePairs(String containerTag, String keyTag, String valueTag, XmlPullParser parser, Map map)
            throws IOException, XmlPullParserException {
        // A pair is stored once both parts have been read, in either order, and then both reset. A
        // key with no value is overwritten by the next key, and a later duplicate key replaces the
        // earlier entry in the map.
        String key = null;
        String value = null;
        int eventType = parser.next();
        while (isInsideTag(parser, eventType, containerTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (keyTag.equalsIgnoreCase(name)) {
                    // nextText leaves the parser on the element's end tag, so the next call to
                    // next moves past it.
                    key = parser.nextText();
                } else if (valueTag.equalsIgnoreCase(name)) {
                    value = parser.nextText();
                }
                if (key != null && value != null) {
                    map.put(key, value);
                    key = null;
                    value = null;
                }
            }
            eventType = parser.next();
        }
    }
}
