/*
 * Parcel creator for StyleLayout.HistoryState: each state is rebuilt by the HistoryState
 * constructor that reads the parcel, and newArray supplies arrays of the requested size.
 */
package com.qd.smreader.zone.style.view;

import android.os.Parcel;
import android.os.Parcelable;

final class HistoryStateCreator implements Parcelable.Creator<StyleLayout.HistoryState> {

    @Override
    public final StyleLayout.HistoryState createFromParcel(Parcel source) {
        return new StyleLayout.HistoryState(source);
    }

    @Override
    public final StyleLayout.HistoryState[] newArray(int size) {
        return new StyleLayout.HistoryState[size];
    }
}
