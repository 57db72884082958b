/*
 * Launches another installed app by package name, or shows a toast through the current
 * BaseActivity when it cannot.
 */
package com.zaldevel.ard.hsfs.utils;

import android.content.Context;
import android.content.Intent;

import com.zaldevel.ard.hsfs.base.BaseActivity;

public class ResourceUtils {

    /**
     * Opens the app whose package name is jump; when it is not installed, errorMsg is shown.
     */
    public static void openJump(Context context, String jump, String errorMsg) {
        // This is also null for an installed package that has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(jump);
        if (intent == null) {
            BaseActivity.getInstance().showToast(errorMsg);
            return;
        }
        context.startActivity(intent);
    }
}
