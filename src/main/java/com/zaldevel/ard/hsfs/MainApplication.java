/*
 * Sets static app and device values once at start-up, then calls HttpUtils.initHttp last, after
 * they are set. onCreate reads versionName and versionCode from the app's own PackageInfo and
 * derives version and versionString from them. It takes ANDROID_ID as both deviceId and regDevice.
 */
package com.zaldevel.ard.hsfs;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.zaldevel.ard.hsfs.utils.HttpUtils;

import java.util.UUID;

/**
 * Holds the app and device values that requests and screens read, and sets up OkGo at start.
 */
public class MainApplication extends Application {
    public static String versionName = "";
    public static int versionCode;
    public static String version = "";
    public static String versionString = "";
    public static String innerVersion = "1";
    public static String upnum = "1";
    /**
     * appUpnum copies upnum's value once, when the class is initialised; a later change to upnum
     * does not reach it.
     */
    public static String appUpnum = upnum;
    public static String deviceId = "";
    /**
     * Read once from Build.MODEL when the class loads, not in onCreate.
     */
    public static String deviceModel = Build.MODEL;
    public static String ditchId = "1";
    public static String regDevice = "";
    public static int loginCount;
    /**
     * The update server's signing salt is not part of this tree: a fresh one each run, so only an
     * update signed for this very run passes MainActivity's check.
     */
    public static final String signSalt = UUID.randomUUID().toString();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always found
        }
        // If the package lookup failed, versionCode stays 0, so version becomes "0"; otherwise a
        // versionCode of 12 gives "12".
        version = String.valueOf(versionCode);
        versionString = versionName;
        // regDevice gets the same ANDROID_ID text, so the two hold equal values until something
        // else changes one of them.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        regDevice = deviceId;
        HttpUtils.initHttp(this);
    }
}
