/*
 * Reports numbered events to Baidu mobile statistics.
 */
package com.zaldevel.ard.hsfs.utils;

import com.baidu.mobstat.StatService;
import com.zaldevel.ard.hsfs.base.BaseActivity;

/**
 * 统计事件
 */
public class StatUtils {

    public static void trackEvent(int eventId) {
        // The id is sent as its decimal string, with an empty label.
        StatService.onEvent(BaseActivity.getAppContext(), String.valueOf(eventId), "");
    }
}
