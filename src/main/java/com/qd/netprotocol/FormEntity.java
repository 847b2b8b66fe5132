/*
 * A parsed form of a style page, holding its style, title and change url and the items
 * NdStyleFormData builds for it; each item's runtime class follows the form's style.
 */
package com.qd.netprotocol;

import java.util.ArrayList;

public class FormEntity {
    public NdDataConst.FormStyle style;
    public String title;
    public String changeUrl;
    /**
     * Items in the order of the JSON items array; empty when the form has none.
     */
    public ArrayList<StyleForm> dataItemList = new ArrayList<StyleForm>();

    public static class StyleForm {
        public String title;
        public String href;
        public String bookId;
        public String tab;
    }

    /**
     * An item of an OPT_WIDGET_BUTTON form.
     */
    public static class StyleForm7 extends StyleForm {
        public NdDataConst.MockType mockType;
    }

    /**
     * An item of a DETAIL_WEB form.
     */
    public static class StyleForm8 extends StyleForm {
        public int flowerNum;
        public int eggNum;
        public boolean hasFlower;
        public boolean hasEgg;
        public int oldPandaResType;
    }
}
