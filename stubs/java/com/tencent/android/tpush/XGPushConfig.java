// Stand-in for XG push (com.tencent.android.tpush): push settings; debug makes XGPushManager log its work.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
