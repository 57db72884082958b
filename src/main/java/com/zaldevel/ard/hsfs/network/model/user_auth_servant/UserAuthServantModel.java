/*
 * One page of invited members: PageModel supplies the paging fields and items holds the entries.
 * Each entry's is_take is a String, "1" when the reward can be claimed and "2" once claimed, so
 * compare it as text.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_servant;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAuthServantModel extends PageModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;
    private static final String TAG = UserAuthServantModel.class.getSimpleName();
    public ArrayList<UserAuthServant> items;

    public class UserAuthServant implements Serializable {
        public String header_img;//徒弟会员的头像链接
        public String name;//徒弟会员昵称
        public String master_total_cash_format;//徒弟累计收益
        public String is_take;//收徒奖励领取状态，为1时可领取，2为已领取。领取后，对应邀请记录显示为“已领取”，不可再次领取
        public String invite_id;//邀请记录标识
    }
}
