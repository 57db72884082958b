/*
 * Writes Android log lines at verbose and error level, gated by the enabled flag. The one-argument
 * forms build a tag naming the calling class, method and line.
 */
package com.zaldevel.ard.hsfs.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log
 */
public class LogUtils {
    public static String tag = "HTB_Log";
    public static boolean enabled = true;

    private static String buildTag() {
        StackTraceElement[] elements = new Throwable().getStackTrace();
        String callerClassName = elements[2].getClassName();
        String simpleCallerClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);
        String methodName = elements[2].getMethodName();
        int lineNumber = elements[2].getLineNumber();

        String realTag = String.format("%s.%s(L:%d)", simpleCallerClassName, methodName, lineNumber);
        // With tag set to null or "", the prefix and its colon are left off.
        if (!TextUtils.isEmpty(tag)) {
            realTag = tag + ":" + realTag;
        }
        return realTag;
    }

    public static void verbose(String msg) {
        verbose(buildTag(), msg);
    }

    public static void verbose(String tag, String msg) {
        printVerbose(false, tag, msg);
    }

    private static void printVerbose(boolean force, String tag, String msg) {
        if (force || enabled) {
            Log.v(tag, msg);
        }
    }

    public static void error(String msg) {
        error(buildTag(), msg);
    }

    public static void error(String tag, String msg) {
        printError(false, tag, msg);
    }

    private static void printError(boolean force, String tag, String msg) {
        if (force || enabled) {
            Log.e(tag, msg);
        }
    }
}
