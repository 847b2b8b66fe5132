/*
 * Launcher starts an activity of the given class from another activity by copying the extras
 * bundle onto an explicit intent and adding the flags to it; 0 adds none.
 */
package com.qd.smreader;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

public abstract class AbstractActivityGroup extends ActivityGroup {

    public static final class Launcher {

        public static void start(Activity activity, Class<? extends Activity> cls, Bundle extras, int flags) {
            Intent intent = new Intent(activity, cls);
            intent.putExtras(extras);
            intent.addFlags(flags);
            activity.startActivity(intent);
        }
    }
}
