/*
 * DataPuller calls exactly one of these per pull, on the main thread.
 */
package com.qd.smreader.common.data;

public interface PullListener {
    void onPulled(int actCode, Object data, DataPuller.PullResult result);

    void onError(int actCode, int errorCode, DataPuller.PullResult result);
}
