/*
 * Asks EasyPermissions whether external-storage write permission is already granted, without
 * requesting it.
 */
package com.zaldevel.ard.hsfs.utils.permission;

import android.Manifest;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 权限
 */
public class PermissionUtils {

    public static boolean hasWriteStoragePermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
