/*
 * Turns a page's form data into row groups, finds the row holding a given button type, and runs
 * the change-batch flow for a row. buildGroups splits forms n to a row and attaches paging data to
 * the last row, and findGroup reuses it with one form per row. prepareChange and loadChange work
 * as a pair: the first clears the row's change flag and hides its content, and the second pulls
 * the new batch and hands it to StyleManager under the row's state key, which notifies its
 * listeners.
 */
package com.qd.smreader.zone.style;

import android.os.Bundle;
import android.text.TextUtils;

import com.qd.netprotocol.FormEntity;
import com.qd.netprotocol.NdDataConst;
import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.common.UrlUtils;
import com.qd.smreader.common.data.DataPuller;
import com.qd.smreader.common.data.PullListener;
import com.qd.smreader.zone.act.ActCodeResolver;
import com.qd.smreader.zone.style.view.StyleView;

import java.util.ArrayList;

public final class StyleHelper {

    /**
     * The forms of one row. pageInfo is set on the row that holds a paged page's list.
     */
    public static final class Group {
        public final ArrayList<FormEntity> forms = new ArrayList<FormEntity>();
        public PageInfo pageInfo;
    }

    /**
     * Consecutive forms, n to a group. On a paged page (recordnum set) the last form is the paged
     * list.
     */
    public static ArrayList<Group> buildGroups(NdStyleFormData data, int n) {
        ArrayList<Group> groups = new ArrayList<Group>();
        if (data == null) {
            return groups;
        }
        Group group = null;
        for (FormEntity form : data.formList) {
            // A new group starts at the first form and whenever the current group holds n forms;
            // with 5 forms and an n of 2 the groups hold 2, 2 and 1, and an n of 1 or less gives
            // one form per group.
            if (group == null || group.forms.size() >= n) {
                group = new Group();
                groups.add(group);
            }
            group.forms.add(form);
        }
        // With no forms there is no group and so no PageInfo; otherwise a positive record count
        // marks the page as paged, and the last form is taken as its list.
        if (group != null && data.recordNum > 0) {
            PageInfo pageInfo = new PageInfo();
            pageInfo.pageIndex = data.pageIndex;
            pageInfo.pageSize = data.pageSize;
            pageInfo.recordNum = data.recordNum;
            pageInfo.data = group.forms.get(group.forms.size() - 1);
            group.pageInfo = pageInfo;
        }
        return groups;
    }

    public static Group findGroup(NdStyleFormData data, NdDataConst.MockType mockType) {
        // With groups of one form, the group returned holds just the matching form, plus the
        // PageInfo when that form is the last of a paged page.
        for (Group group : buildGroups(data, 1)) {
            for (FormEntity form : group.forms) {
                if (hasMockType(form, mockType)) {
                    return group;
                }
            }
        }
        return null;
    }

    public static boolean hasMockType(FormEntity form, NdDataConst.MockType mockType) {
        // Only button forms are searched, and items that are not StyleForm7 are skipped.
        if (hasStyle(form, NdDataConst.FormStyle.OPT_WIDGET_BUTTON)) {
            for (FormEntity.StyleForm item : form.dataItemList) {
                if (item instanceof FormEntity.StyleForm7 && ((FormEntity.StyleForm7) item).mockType == mockType) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasStyle(FormEntity form, NdDataConst.FormStyle style) {
        return form != null && form.style == style;
    }

    /**
     * Clears the request and shows the row as loading until the next batch arrives.
     */
    public static void prepareChange(StyleView view, Bundle bundle) {
        bundle.putInt("data_chang", 0);
        view.setShellViewVisibility(android.view.View.INVISIBLE);
    }

    /**
     * Pulls the next batch; its change-batch form becomes the row's group in StyleManager.
     */
    public static void loadChange(String url, StyleView view, Bundle bundle, DataPuller puller, boolean isCache) {
        // This int state key ties the pulled batch to this row in StyleManager.
        int stateKey = bundle.getInt("state_key");
        int actCode = ActCodeResolver.resolve(url);
        String key = DataPuller.buildRequestKey(DataPuller.Source.ACT, actCode, url, null, NdStyleFormData.class);
        puller.pull(DataPuller.Source.ACT, actCode, UrlUtils.normalize(url), NdStyleFormData.class,
                new DataPuller.PullResult(stateKey), key, new PullListener() {
                    @Override
                    public void onPulled(int actCode, Object data, DataPuller.PullResult result) {
                        // The first form with a change url is the new batch; storing it notifies
                        // StyleManager's listeners and leaves the content hidden here, because
                        // StyleView.setGroup makes it visible again when the row is built.
                        for (FormEntity form : ((NdStyleFormData) data).formList) {
                            if (!TextUtils.isEmpty(form.changeUrl)) {
                                Group group = new Group();
                                group.forms.add(form);
                                StyleManager.getInstance().putChangedGroup(stateKey, group);
                                return;
                            }
                        }
                        // When the reply has no change form, or when the pull below fails, the old
                        // content is shown again.
                        view.setShellViewVisibility(android.view.View.VISIBLE);
                    }

                    @Override
                    public void onError(int actCode, int errorCode, DataPuller.PullResult result) {
                        view.setShellViewVisibility(android.view.View.VISIBLE);
                    }
                }, isCache, null);
    }
}
