package com.jalrilio.applock.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the preview picture names a theme package lists in its xml resource "themecfg": the text
 * of each &lt;preview&gt; element, in order. The context must be the theme package's context.
 */
public class ThemecfgParser {

    public List<String> parse(Context context) throws Exception {
        List<String> names = new ArrayList<String>();
        Resources res = context.getResources();
        int id = res.getIdentifier("themecfg", "xml", context.getPackageName());
        if (id == 0) {
            return names;
        }
        XmlResourceParser parser = res.getXml(id);
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "preview".equals(parser.getName())) {
                    names.add(parser.nextText().trim());
                }
            }
        } finally {
            parser.close();
        }
        return names;
    }
}
