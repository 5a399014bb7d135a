package com.jalrilio.applock.util;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a theme package's assets/themecfg.xml and lists the text of its elements in document
 * order: the names of the theme's preview pictures.
 */
public class ThemecfgParser {

    private static final String CONFIG_FILE = "themecfg.xml";

    /** The context is the theme package's context. Throws when the package has no config file. */
    public List<String> parse(Context context) throws Exception {
        List<String> names = new ArrayList<String>();
        InputStream in = context.getAssets().open(CONFIG_FILE);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
                    names.add(parser.getText().trim());
                }
            }
        } finally {
            in.close();
        }
        return names;
    }
}
