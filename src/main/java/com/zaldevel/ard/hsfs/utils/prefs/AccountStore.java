/*
 * Queues key-value pairs in a static list and writes them together in one UserPrefs.saveAll call.
 * Reads skip the queue and go straight to the file.
 */
package com.zaldevel.ard.hsfs.utils.prefs;

import android.content.Context;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import java.util.ArrayList;

/**
 * The phone account signed in with and the system notices already read, in UserPrefs' file under
 * their own keys (UserPrefs.clearCache leaves them). Each set* keeps its value until save writes them.
 */
public class AccountStore {
    /**
     * Entries are appended in call order. Setting the same key twice queues both, and both are
     * passed to saveAll in that order.
     */
    private static final ArrayList<UserPrefs.KeyValue> pending = new ArrayList<>();

    public static void setPhone(String value) {
        pending.add(new UserPrefs.KeyValue("account_phone", value));
    }

    public static void setPassword(String value) {
        pending.add(new UserPrefs.KeyValue("account_password", value));
    }

    /**
     * Comma-separated msg_ids.
     */
    public static String getSysNoticeIds() {
        // Reads the file, not pending, so a value set but not yet saved is not seen here.
        return UserPrefs.getString(BaseActivity.getAppContext(), "sys_notice_ids");
    }

    public static void setSysNoticeIds(String value) {
        pending.add(new UserPrefs.KeyValue("sys_notice_ids", value));
    }

    public static void save(Context context) {
        UserPrefs.saveAll(context, pending.toArray(new UserPrefs.KeyValue[0]));
        // Cleared only after saveAll returns, so a second save with no new set calls writes
        // nothing.
        pending.clear();
    }
}
