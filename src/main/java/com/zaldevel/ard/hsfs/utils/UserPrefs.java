/*
 * Stores user and session strings in the private SharedPreferences file "SPUtilsHFB". The static
 * String fields hold key names; saveAll and getString do the writing and reading, while the typed
 * setters only queue pairs in a static list until save writes them in one batch. clearCache blanks
 * most keys, and isTourist, isLoggedIn and hasReceivedReward derive account states from stored
 * values.
 */
package com.zaldevel.ard.hsfs.utils;

import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 用户信息存储
 */

public class UserPrefs {
    /**
     * Key names, not values; they are non-final, so reassigning one changes which preference every
     * reader and writer uses.
     */
    public static String loginType = "login_type";
    public static String ditchId = "ditch_id";
    public static String regIp = "reg_ip";
    public static String regDevice = "reg_device";

    public static String openid = "openid";
    public static String nickname = "name";
    public static String headerImg = "header_img";
    public static String uid = "uid";
    public static String fuli = "fuli";
    public static String subCash = "sub_cash";
    public static String vipLv = "vip_lv";
    public static String sumCash = "sum_cash";
    public static String nextLvCash = "next_lv_cash";
    public static String token = "token";
    public static String subCashFormat = "sub_cash_format";
    public static String needBind = "need_bind";
    public static String tutorial1 = "jiaocheng1";
    public static String tutorial2 = "jiaocheng2";
    public static String tutorial3 = "jiaocheng3";
    public static String phone = "phone";
    public static String tixianRmb = "tixian_rmb";
    public static String totalYjRmb = "total_yj_rmb";
    public static String totalRmb = "total_rmb";
    public static String vipRank = "vip_rank";
    public static String userNoticeIds = "user_notice_ids";


    /**
     * One key and value to write; a null value removes the key, since SharedPreferences treats
     * putString with null as remove.
     */
    public static class KeyValue {
        public String key;
        public String value;

        public KeyValue(String _key, String _value) {
            key = _key;
            value = _value;
        }
    }

    /**
     * 批量保存
     */
    public static void saveAll(Context context, KeyValue... arr) {
        // A null array does nothing, and null entries are skipped.
        if (arr != null) {
            SharedPreferences spfs = context.getSharedPreferences("SPUtilsHFB", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = spfs.edit();
            for (KeyValue _kv : arr) {
                if (_kv != null) {
                    ed.putString(_kv.key, _kv.value);
                }
            }
            // commit writes synchronously on the calling thread and returns once the file is
            // saved.
            ed.commit();
        }
    }


    /**
     * spfs
     */
    public static String getString(Context mContext, String spfsKey) {
        // A null context and a missing key both read as "".
        if (mContext == null) {
            return "";
        }
        SharedPreferences spfs = mContext.getSharedPreferences("SPUtilsHFB", Context.MODE_PRIVATE);
        return spfs.getString(spfsKey, "");
    }

    /**
     * 是否为游客
     */
    public static boolean isTourist() {

        // Reads through BaseActivity.getInstance(); if that is null, each value is "" and the user
        // counts as a tourist.
        String nickname2 = UserPrefs.getString(BaseActivity.getInstance(), nickname);
        String openid2 = UserPrefs.getString(BaseActivity.getInstance(), openid);
        String uid2 = UserPrefs.getString(BaseActivity.getInstance(), uid);
        String subCash2 = UserPrefs.getString(BaseActivity.getInstance(), subCash);
        String headerImg2 = UserPrefs.getString(BaseActivity.getInstance(), headerImg);
        String needBind2  = UserPrefs.getString(BaseActivity.getInstance(), needBind);
        // Tourist when any of nickname, openid, header image, uid or sub_cash is empty, or
        // need_bind is "1"; all five filled and need_bind "0" gives false.
        boolean isTourist = TextUtils.isEmpty(nickname2) ||
                TextUtils.isEmpty(openid2) ||
                TextUtils.isEmpty(headerImg2) ||
                TextUtils.isEmpty(uid2) ||
                TextUtils.isEmpty(subCash2)||ValueUtils.equalsNullSafe("1",needBind2);
        // Each value is logged at verbose level while LogUtils.enabled is true.
        LogUtils.verbose("start-->\tisTourist\t==\t" + isTourist);
        LogUtils.verbose("-->\tnickname\t==\t" + nickname2);
        LogUtils.verbose("-->\topenid\t==\t" + openid2);
        LogUtils.verbose("-->\tuid\t==\t" + uid2);
        LogUtils.verbose("-->\tsub_cash\t==\t" + subCash2);
        LogUtils.verbose("-->\theader_img\t==\t" + headerImg2);
        LogUtils.verbose("-->\tneed_bind\t==\t" + needBind2);
        LogUtils.verbose("end-->\tisTourist\t==\t" + isTourist);
        return isTourist;
    }

    /**
     * 清空用户数据
     */
    public static void clearCache(Context context) {
        // Besides the tutorial keys, fuli and user_notice_ids are also absent from the list and
        // survive.
        LogUtils.error("清空app缓存！");
        // Keys are overwritten with "" rather than removed, which getString reads the same as
        // missing. tutorial1 to tutorial3 are left unchanged.
        UserPrefs.saveAll(context, new KeyValue[]{
                new KeyValue(UserPrefs.loginType, ""),
                new KeyValue(UserPrefs.ditchId, ""),
                new KeyValue(UserPrefs.regIp, ""),
                new KeyValue(UserPrefs.regDevice, ""),

                new KeyValue(UserPrefs.openid, ""),
                new KeyValue(UserPrefs.nickname, ""),
                new KeyValue(UserPrefs.headerImg, ""),
                new KeyValue(UserPrefs.uid, ""),
                new KeyValue(UserPrefs.subCash, ""),
                new KeyValue(UserPrefs.vipLv, ""),
                new KeyValue(UserPrefs.sumCash, ""),
                new KeyValue(UserPrefs.nextLvCash, ""),
                new KeyValue(UserPrefs.needBind, ""),

                new KeyValue(UserPrefs.token, ""),
                new KeyValue(UserPrefs.subCashFormat, ""),

                new KeyValue(UserPrefs.phone, ""),
                new KeyValue(UserPrefs.tixianRmb, ""),
                new KeyValue(UserPrefs.totalYjRmb, ""),
                new KeyValue(UserPrefs.totalRmb, ""),
                new KeyValue(UserPrefs.vipRank, "")
        });
    }

    /**
     * Typed members: each set* keeps its value until save writes them all to the same file;
     * the getters read the file.
     */
    private static final ArrayList<KeyValue> pending = new ArrayList<>();

    /**
     * Pairs are written in the order they were set, so a key set twice ends with its later value;
     * the queue is emptied after writing. Until then the getters still return the stored values.
     */
    public static void save(Context context) {
        saveAll(context, pending.toArray(new KeyValue[0]));
        pending.clear();
    }

    private static void set(String key, String value) {
        // Only appends, so the same key may appear several times in the queue.
        pending.add(new KeyValue(key, value));
    }

    /**
     * Reads with BaseActivity.getAppContext(); a null context yields "".
     */
    private static String get(String key) {
        return getString(BaseActivity.getAppContext(), key);
    }

    /**
     * Comes from MainApplication, not from the preferences file.
     */
    public static String getDeviceId() {
        return MainApplication.deviceId;
    }

    public static String getToken() {
        return get(token);
    }

    /**
     * Queued only; nothing is stored until save(context).
     */
    public static void setToken(String value) {
        set(token, value);
    }

    /**
     * Signed in: a session token is kept. (A phone-registered user stores no openid or sub_cash,
     * so isTourist can't tell.)
     */
    public static boolean isLoggedIn() {
        // After clearCache the token is "", so this becomes false.
        return !TextUtils.isEmpty(getToken());
    }

    public static void setPhone(String value) {
        set(phone, value);
    }

    public static String getUserId() {
        return get(uid);
    }

    public static void setUserId(String value) {
        set(uid, value);
    }

    public static String getAvatar() {
        return get(headerImg);
    }

    /**
     * The balance, tixian_rmb.
     */
    public static String getBalance() {
        return get(tixianRmb);
    }

    public static void setTixianRmb(String value) {
        set(tixianRmb, value);
    }

    public static void setTotalYjRmb(String value) {
        set(totalYjRmb, value);
    }

    public static void setTotalRmb(String value) {
        set(totalRmb, value);
    }

    /**
     * "1" for a team leader.
     */
    public static String getVipRank() {
        return get(vipRank);
    }

    public static void setVipRank(String value) {
        set(vipRank, value);
    }

    /**
     * The personal notices already read, comma-separated.
     */
    public static String getUserNoticeIds() {
        return get(userNoticeIds);
    }

    public static void setUserNoticeIds(String value) {
        set(userNoticeIds, value);
    }

    /**
     * The newcomer reward is received by signing up with a phone number (RegistActivity).
     */
    public static boolean hasReceivedReward() {
        // True once a non-empty phone is stored; clearCache blanks it.
        return !TextUtils.isEmpty(get(phone));
    }
}
