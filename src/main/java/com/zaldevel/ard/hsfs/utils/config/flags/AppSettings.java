/*
 * Holds one process-wide mutable flag, false until some code sets it.
 */
package com.zaldevel.ard.hsfs.utils.config.flags;

/**
 * 调试开关
 */
public class AppSettings {
    public static boolean enabled = false;
}
