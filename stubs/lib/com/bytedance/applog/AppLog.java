// Stand-in for the ByteDance AppLog analytics SDK (com.bytedance.applog.AppLog): only onEventV3, which the
// real SDK sends to its analytics server; here it is just logged.
package com.bytedance.applog;

import android.util.Log;

public final class AppLog {
    public static void onEventV3(String event) {
        Log.d("AppLog", "onEventV3 " + event);
    }
}
