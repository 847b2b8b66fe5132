package com.qd.smreader;

public final class AppResourceIds {

    /**
     * Layout resource ids kept as fixed numbers, set once in the static block.
     */
    public static final class LayoutIds {
        public static final int primaryId;
        public static final int secondaryId;

        static {
            primaryId = 2130968576;
            secondaryId = 2130968577;
        }
    }

}
