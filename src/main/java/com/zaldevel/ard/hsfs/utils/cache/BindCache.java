/*
 * Loads two lists from UserPrefs lazily on the first get and keeps them in static fields shared by
 * the whole process. Later gets return the same list objects, so a caller who edits them edits the
 * cache. binds reaches the file only through persist, after setBinds. tixianInfos is written
 * inside saveTixianInfos itself.
 */
package com.zaldevel.ard.hsfs.utils.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.user_auth_bindinfo.UserAuthBindinfoModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import java.util.ArrayList;

/**
 * The user's kinds of works (bind_init of user/auth_userinfo) and withdrawal accounts (tixian_info of
 * user/auth_bindinfo), kept as JSON in UserPrefs' file. The lists are read from the file once and then
 * held; setBinds keeps the list until persist writes it, saveTixianInfos writes at once.
 */
public class BindCache {
    private static final Gson gson = new Gson();
    private static ArrayList<UserAuthUserinfoModel.Bind> binds;
    private static ArrayList<UserAuthBindinfoModel.TixianInfo> tixianInfos;

    public static ArrayList<UserAuthUserinfoModel.Bind> getBinds() {
        // If the stored JSON parses to null, binds stays null, and the file is read again on the
        // next call. Callers must handle a null result here.
        if (binds == null)
            binds = gson.fromJson(UserPrefs.getString(BaseActivity.getAppContext(), "binds"),
                    new TypeToken<ArrayList<UserAuthUserinfoModel.Bind>>() {}.getType());
        return binds;
    }

    public static void setBinds(ArrayList<UserAuthUserinfoModel.Bind> value) {
        binds = value;
    }

    public static void persist(Context context) {
        // Serialises whatever binds holds at this moment. A null list is written as "null", which
        // reads back as null.
        UserPrefs.saveAll(context, new UserPrefs.KeyValue("binds", gson.toJson(binds)));
    }

    public static ArrayList<UserAuthBindinfoModel.TixianInfo> getTixianInfos() {
        if (tixianInfos == null)
            tixianInfos = gson.fromJson(UserPrefs.getString(BaseActivity.getAppContext(), "tixian_infos"),
                    new TypeToken<ArrayList<UserAuthBindinfoModel.TixianInfo>>() {}.getType());
        // Unlike getBinds, nothing parsed becomes an empty list, so this getter never returns
        // null. That empty list is not written back until saveTixianInfos.
        if (tixianInfos == null) tixianInfos = new ArrayList<>();
        return tixianInfos;
    }

    public static void saveTixianInfos(ArrayList<UserAuthBindinfoModel.TixianInfo> value) {
        tixianInfos = value;
        // Writes the given list at once through the app context, so no separate persist step
        // exists for it.
        UserPrefs.saveAll(BaseActivity.getAppContext(), new UserPrefs.KeyValue("tixian_infos", gson.toJson(value)));
    }
}
