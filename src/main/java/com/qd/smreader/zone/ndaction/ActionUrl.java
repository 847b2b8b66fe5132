/*
 * Parsed keeps a url and a ContentValues that ActionHandler.handle fills by reaching the
 * package-private field directly.
 */
package com.qd.smreader.zone.ndaction;

import android.content.ContentValues;

public final class ActionUrl {

    public static final class Parsed {
        final String url;
        final ContentValues values = new ContentValues();

        public Parsed(String url) {
            this.url = url;
        }

        /**
         * The url's query parameters, decoded, once ActionHandler.handle has read them.
         */
        public ContentValues getContentValues() {
            return values;
        }

        /**
         * Null until handle has stored the name, or when the url lacks it.
         */
        public String getParam(String name) {
            return values.getAsString(name);
        }
    }
}
