package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A Parcelable that can also fill itself from an XML element.
 */
public interface IParcelable extends Parcelable {

    /**
     * Reads the element named tag, the parser standing on its start tag.
     */
    void parse(XmlPullParser parser, String tag) throws IOException, XmlPullParserException;
}
