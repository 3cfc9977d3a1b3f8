/*
 * Pairs an XmlPullParser with the source that feeds it, so callers can release either one through
 * a single close call.
 */
package ru.belnotra.atlas.android.firebase.storage;

import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullParserWrapper {

    @NonNull
    private XmlPullParser mXmlPullParser;

    /**
     * Set only by the two-argument constructor; when present, close releases it instead of the
     * parser.
     */
    @Nullable
    private InputStream mInputStream;

    XmlPullParserWrapper(@NonNull XmlPullParser xmlPullParser) {
        mXmlPullParser = xmlPullParser;
    }

    XmlPullParserWrapper(@NonNull XmlPullParser xmlPullParser, @NonNull InputStream inputStream) {
        mXmlPullParser = xmlPullParser;
        mInputStream = inputStream;
    }

    /**
     * Closes the stream if one was given, otherwise the parser when it is an XmlResourceParser. A
     * plain parser without a stream is left open. An IOException from the stream is printed, not
     * thrown.
     */
    public void close() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mXmlPullParser instanceof XmlResourceParser) {
            ((XmlResourceParser) mXmlPullParser).close();
        }
    }

    @NonNull
    public XmlPullParser getXmlPullParser() {
        return mXmlPullParser;
    }

}
