/*
 * ShareResult pairs an event id with a label in final fields, fixed at construction.
 */
package com.qd.smreader.share;

public final class ShareHelper {

    public static final class ShareResult {
        public final int eventId;
        public final String label;

        public ShareResult(int eventId, String label) {
            this.eventId = eventId;
            this.label = label;
        }
    }
}
