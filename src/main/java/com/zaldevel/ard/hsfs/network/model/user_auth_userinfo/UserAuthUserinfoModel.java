/*
 * Carries a user's profile as returned by the server: identity and contact strings, money totals
 * kept as text, and a list of Bind entries that WodeAdapter renders one per row.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_userinfo;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAuthUserinfoModel implements Serializable {

    private static final String TAG = "UserAuthUserinfoModel";
    private static final long serialVersionUID = 4852647313288020985L;

    /**
     * Bind is a static nested class, so it can be created and serialized without an enclosing user
     * model. WodeAdapter reads bind_title, bind_desc and bind_pic from it.
     */
    public static class Bind implements Serializable{
        public String yid;
        public String bind_title;
        public String bind_desc;
        public String bind_list_desc;
        public String bind_add_desc;
        public String bind_pic;
        public String bind_api_type;
        public String web_type;
        public String bind_jiaocheng;
        /**
         * Kept as a String rather than a boolean, so callers must compare it as text.
         */
        public String is_bind;
        public String photo_use_tit;
        public String photo_use_placeholder;
    }

    public String header_img;
    public String name;
    public String phone;
    public String uid;
    public String tixian_rmb;
    public String total_yj_rmb;
    public String total_rmb;
    public String vip_rank;
    public ArrayList<Bind> bind_init;
    public String help_url;
    public String about_url;
    public String imei;
    public String lianxi_url;
}
