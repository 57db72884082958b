package com.zaldevel.ard.hsfs.network.model.user_login;

import java.io.Serializable;

/**
 * Login response. token is kept for automatic login. login_type is "0" for automatic and "1" for a
 * manual tap. sub_cash is raw and sub_cash_format is display text.
 */
public class UserLoginModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;
    private static final String TAG = UserLoginModel.class.getSimpleName();

    public String token;//自动登录使用的token
    public String uid;//会员
    public String name;//会员昵称
    public String header_img;//会员头像链接
    public String reg_ip;//会员注册ip
    public String sub_cash;//现金余额
    public String sub_cash_format;//现金余额-独立展示
    public String sum_cash;//累计获得现金-独立展示
    public String vip_lv;//会员等级-独立展示
    public String ditch_id;//会员注册渠道ID
    public String openid;//会员注册openid
    public String reg_device;//会员注册设备
    public String login_type;//登陆类型 默认0自动登录 1 是手动点击登录
    public String next_lv_cash;//下级现金要求-独立展示
    public String need_bind;//是否要绑定手机号，1需要，0不需要
}
