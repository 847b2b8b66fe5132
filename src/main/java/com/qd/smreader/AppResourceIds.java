package com.qd.smreader;

import com.app.novelbook.R;

public final class AppResourceIds {

    /**
     * Layout resource ids, set once in the static block; res/values/public.xml keeps their numbers
     * fixed.
     */
    public static final class LayoutIds {
        public static final int primaryId;
        public static final int secondaryId;

        static {
            primaryId = R.layout.meta_footer;
            secondaryId = R.layout.layout_browser;
        }
    }

}
