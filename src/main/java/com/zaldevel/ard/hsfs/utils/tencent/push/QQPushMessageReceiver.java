/*
 * Holds only a log tag constant and a mutable process-wide flag, false by default.
 */
package com.zaldevel.ard.hsfs.utils.tencent.push;

/**
 * 信鸽推送的日志标签与调试开关
 */
public class QQPushMessageReceiver {
    public static final String TAG = "XGPush";
    public static boolean enabled = false;
}
