/*
 * Small helpers that read app resources through the application context and hand an APK to the
 * system installer.
 */
package com.zaldevel.ard.hsfs.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.zaldevel.ard.hsfs.base.BaseActivity;

import java.io.File;

/**
 * 应用工具
 */
public class AppUtils {

    public static int getColor(int colorId) {
        // Uses BaseActivity's app context, so no Activity is needed, and ContextCompat so the
        // colour is read the same way on old and new platform versions.
        return ContextCompat.getColor(BaseActivity.getAppContext(), colorId);
    }

    /**
     * 安装apk
     */
    public static void installApk(Activity activity, File apk) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider". A file outside that provider's configured paths makes getUriForFile
        // throw IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Without this flag the installer could not read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
