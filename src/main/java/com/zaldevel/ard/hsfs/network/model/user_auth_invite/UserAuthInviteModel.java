/*
 * Carries invite data as public Strings: a QR image link, invite code, cash-back rate and totals,
 * the title, text, icon and link used for sharing, plus need_bind ("1" or "0") and the msg shown
 * alongside it.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_invite;

import java.io.Serializable;

public class UserAuthInviteModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;
    private static final String TAG = UserAuthInviteModel.class.getSimpleName();

    public String invite_url;//二维码图片链接
    public String rate_tip;//返现比例-描述说明
    public String invite_code;//邀请码
    public String total_servant;//邀请会员总数
    public String share_title;//分享标题
    public String rate;//现金返现比例
    public String total_cash;//现金奖励
    public String share_url;//H5分享链接
    public String share_content;//分享文字描述
    public String share_icon;//分享图标
    public String msg;//没绑定手机号提示语
    public String need_bind;//是否要绑定手机号，1需要，0不需要
}
