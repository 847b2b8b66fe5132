/*
 * Maps the server's integer codes to enums by a linear scan over values(). The two lookups treat
 * unknown codes differently. FormStyle.of throws, so one bad form fails the whole page parse,
 * while MockType.of yields null and only leaves StyleForm7.mockType empty.
 */
package com.qd.netprotocol;

public final class NdDataConst {

    public enum FormStyle {
        BANNER(1), BOOK_LIST(2), TAB(3), NO_RESULT(5), OPT_WIDGET_BUTTON(7), DETAIL_WEB(8), SIGN_IN(9),
        TITLEBAR_NAV(10);

        public final int value;

        FormStyle(int value) {
            this.value = value;
        }

        /**
         * Codes 4 and 6 match no constant, so of(4) throws.
         */
        static FormStyle of(int value) {
            for (FormStyle style : values()) {
                if (style.value == value) {
                    return style;
                }
            }
            throw new IllegalArgumentException("unknown form style " + value);
        }
    }

    public enum MockType {
        DETAIL_BOTTOM_BTN(13), DETAIL_COMMENT_REWARD(14), COMMENT_BOTTOM_BTN(16);

        public final int value;

        MockType(int value) {
            this.value = value;
        }

        /**
         * null for a value that names no mock type.
         */
        static MockType of(int value) {
            for (MockType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
