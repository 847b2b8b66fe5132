/*
 * Parcel creator for StyleLayout.SavedState: each state is rebuilt through its parcel constructor,
 * and arrays are made at the requested size.
 */
package com.qd.smreader.zone.style.view;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<StyleLayout.SavedState> {

    @Override
    public final StyleLayout.SavedState createFromParcel(Parcel source) {
        return new StyleLayout.SavedState(source);
    }

    @Override
    public final StyleLayout.SavedState[] newArray(int size) {
        return new StyleLayout.SavedState[size];
    }
}
