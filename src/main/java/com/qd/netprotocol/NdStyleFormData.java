/*
 * Builds a style page from UTF-8 JSON bytes. It reads the paging numbers, then turns every entry
 * of forms into a FormEntity whose items parseItem makes into the subclass its style calls for.
 * The byte[] constructor is what DataPuller.parse needs of a class it builds.
 */
package com.qd.netprotocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A style page: its forms and, for a paged list, the page numbers.
 */
public class NdStyleFormData {
    public ArrayList<FormEntity> formList = new ArrayList<FormEntity>();
    public int pageIndex;
    public int pageSize;
    public int recordNum;

    public NdStyleFormData(byte[] bytes) throws JSONException {
        JSONObject page = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        // Paging fields are optional and fall to 0 when absent.
        pageIndex = page.optInt("pageindex");
        pageSize = page.optInt("pagesize");
        recordNum = page.optInt("recordnum");
        // forms and each form's style are required, and a missing one throws JSONException. An
        // unknown style code throws IllegalArgumentException from FormStyle.of, so no partial page
        // is returned.
        JSONArray forms = page.getJSONArray("forms");
        for (int i = 0; i < forms.length(); i++) {
            JSONObject form = forms.getJSONObject(i);
            FormEntity entity = new FormEntity();
            entity.style = NdDataConst.FormStyle.of(form.getInt("style"));
            entity.title = form.optString("title");
            entity.changeUrl = form.optString("changeurl");
            JSONArray items = form.optJSONArray("items");
            // A missing items array leaves the form with no items rather than failing.
            for (int k = 0; items != null && k < items.length(); k++) {
                entity.dataItemList.add(parseItem(entity.style, items.getJSONObject(k)));
            }
            formList.add(entity);
        }
    }

    /**
     * The style picks the item class. Style 7 gives StyleForm7, where mocktype 13 becomes
     * DETAIL_BOTTOM_BTN and a missing mocktype, read as 0, becomes null. Style 8 gives StyleForm8,
     * and any other style gives a plain StyleForm. Absent strings become empty, not null.
     */
    private static FormEntity.StyleForm parseItem(NdDataConst.FormStyle style, JSONObject item) {
        FormEntity.StyleForm form;
        if (style == NdDataConst.FormStyle.OPT_WIDGET_BUTTON) {
            FormEntity.StyleForm7 form7 = new FormEntity.StyleForm7();
            form7.mockType = NdDataConst.MockType.of(item.optInt("mocktype"));
            form = form7;
        } else if (style == NdDataConst.FormStyle.DETAIL_WEB) {
            FormEntity.StyleForm8 form8 = new FormEntity.StyleForm8();
            form8.flowerNum = item.optInt("flowernum");
            form8.eggNum = item.optInt("eggnum");
            form8.hasFlower = item.optBoolean("hasflower");
            form8.hasEgg = item.optBoolean("hasegg");
            form8.oldPandaResType = item.optInt("restype");
            form = form8;
        } else {
            form = new FormEntity.StyleForm();
        }
        form.title = item.optString("title");
        form.href = item.optString("href");
        form.bookId = item.optString("bookid");
        form.tab = item.optString("tab");
        return form;
    }
}
