/*
 * Unit checks of the rules behind the book shop's requests and pages. They cover reading act codes
 * and query values, unwrapping ndaction addresses, building request bodies and cache keys,
 * deciding whether more pages exist, grouping forms into rows, and the back history with its
 * parcel form.
 */
package com.qd.smreader.zone.style.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Parcel;

import com.qd.netprotocol.FormEntity;
import com.qd.netprotocol.NdDataConst;
import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.ServerUrls;
import com.qd.smreader.common.UrlUtils;
import com.qd.smreader.common.data.DataPuller;
import com.qd.smreader.network.RequestParams;
import com.qd.smreader.zone.act.ActCodeResolver;
import com.qd.smreader.zone.ndaction.ActionDispatcher;
import com.qd.smreader.zone.ndaction.ActionHandler;
import com.qd.smreader.zone.ndaction.ActionUrl;
import com.qd.smreader.zone.style.PageInfo;
import com.qd.smreader.zone.style.StyleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void urlRules() {
        // Only a parameter named exactly act counts, so react=3001 gives -1.
        assertEquals(3001, ActCodeResolver.resolve("http://h/service?act=3001&x=1"));
        assertEquals(-1, ActCodeResolver.resolve("http://h/service?react=3001"));
        ActionUrl.Parsed parsed = new ActionUrl.Parsed("u");
        // Values are URL-decoded with + read as a space, and a parameter with nothing after =
        // reads as an empty value.
        ActionHandler.handle(parsed, "http://h/s?KeyWord=%E4%B9%A6+a&b=");
        assertEquals("书 a", parsed.getParam("KeyWord"));
        assertEquals("", parsed.getParam("b"));
        ArrayList<String> inner = new ArrayList<String>();
        // An ndaction embedded inside an http address is not dispatched. A bare ndaction hands its
        // bracketed inner address to the consumer and returns true.
        assertFalse(ActionDispatcher.dispatch("http://h/ndaction:x(y)", inner::add));
        assertTrue(ActionDispatcher.dispatch("ndaction:readbyte(service?act=1)", inner::add));
        assertEquals("[service?act=1]", inner.toString());
        // A relative address gets ServerUrls.SERVER put in front of it, and an absolute one is
        // kept as it is.
        assertEquals(ServerUrls.SERVER + "service?act=1", UrlUtils.normalize("service?act=1"));
        assertEquals("http://other/x", UrlUtils.normalize("http://other/x"));
        // Pairs are form-encoded, so the comma becomes %2C and the space becomes +.
        assertEquals("bookids=1%2C2&k=a+b", new String(RequestParams.build(new RequestParams.Param[]{
                new RequestParams.Param("bookids", "1,2"), new RequestParams.Param("k", "a b")})));
        ContentValues a = new ContentValues();
        a.put("x", "1");
        a.put("y", "2");
        ContentValues b = new ContentValues();
        b.put("y", "2");
        b.put("x", "1");
        // The key depends on the values and not on the order they were put in, so the same request
        // always maps to the same cache entry, and a changed value gives a different key.
        String key = DataPuller.buildRequestKey(DataPuller.Source.ACT, 1, null, a, NdStyleFormData.class);
        assertEquals(key, DataPuller.buildRequestKey(DataPuller.Source.ACT, 1, null, b, NdStyleFormData.class));
        b.put("x", "3");
        assertNotEquals(key, DataPuller.buildRequestKey(DataPuller.Source.ACT, 1, null, b, NdStyleFormData.class));
    }

    @Test
    public void pageRules() throws Exception {
        PageInfo info = new PageInfo();
        // Page 2 with 5 per page covers records 6 to 10. So 10 records means there are no more
        // pages, and 11 means at least one more.
        info.pageIndex = 2;
        info.pageSize = 5;
        info.recordNum = 10;
        info.data = new FormEntity();
        assertFalse(StyleLayout.hasMorePages(info));
        info.recordNum = 11;
        assertTrue(StyleLayout.hasMorePages(info));
        NdStyleFormData data = new NdStyleFormData(("{\"pageindex\":1,\"pagesize\":5,\"recordnum\":9,\"forms\":["
                + "{\"style\":2},{\"style\":7,\"items\":[{\"mocktype\":16}]},{\"style\":8,\"items\":[{\"flowernum\":3}]}]}").getBytes());
        // These three forms make two groups. Only the second group carries pageInfo, and its data
        // is the third form, the style-8 one.
        ArrayList<StyleHelper.Group> groups = StyleHelper.buildGroups(data, 2);
        assertEquals(2, groups.size());
        assertNull(groups.get(0).pageInfo);
        assertSame(data.formList.get(2), groups.get(1).pageInfo.data);
        // findGroup matches on the mocktype of a form's items: mocktype 16 finds the style-7 form,
        // and no form here has the detail button type.
        assertSame(data.formList.get(1), StyleHelper.findGroup(data, NdDataConst.MockType.COMMENT_BOTTOM_BTN).forms.get(0));
        assertNull(StyleHelper.findGroup(data, NdDataConst.MockType.DETAIL_BOTTOM_BTN));
        assertEquals(3, ((FormEntity.StyleForm8) data.formList.get(2).dataItemList.get(0)).flowerNum);
        // An unknown style number makes parsing fail with IllegalArgumentException rather than
        // skipping the form.
        assertThrows(IllegalArgumentException.class, () -> new NdStyleFormData("{\"forms\":[{\"style\":99}]}".getBytes()));
    }

    @Test
    public void historyRules() {
        StyleLayout.HistoryStack stack = new StyleLayout.HistoryStack();
        // An empty stack pops null, and create returns null for tab 0 with an empty address.
        assertNull(stack.pop());
        assertNull(StyleLayout.HistoryState.create(0, "", 0, 0));
        StyleLayout.HistoryState state = StyleLayout.HistoryState.create(-1, "u1", 2, 5);
        stack.push(state);
        // put keeps the tab entry apart from the pushed ones. It doesn't change what pop returns,
        // and popping the single pushed state empties the stack.
        stack.put(1, StyleLayout.HistoryState.create(0, "tab", 0, 0));
        assertSame(state, stack.pop());
        assertNull(stack.pop());
        state.extras = new Bundle();
        state.extras.putInt("k", 4);
        // The parcel must be rewound to 0 before it is read. The round trip keeps everything
        // toString shows, as well as the extras bundle.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        StyleLayout.HistoryState read = StyleLayout.HistoryState.CREATOR.createFromParcel(parcel);
        assertEquals(state.toString(), read.toString());
        assertEquals(4, read.extras.getInt("k"));
    }
}
