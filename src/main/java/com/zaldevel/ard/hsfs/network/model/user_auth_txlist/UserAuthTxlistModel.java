/*
 * Holds one page of transaction records: paging fields come from PageModel, and each record is a
 * Txlist whose id, time, amounts and text are strings while pay_type is an int.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_txlist;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAuthTxlistModel extends PageModel implements Serializable {

    private static final String TAG = "UserAuthTxlistModel";
    private static final long serialVersionUID = 4852647313288020985L;

    /**
     * Because Txlist is a non-static inner class, each instance holds a reference to the
     * UserAuthTxlistModel that created it.
     */
    public class Txlist implements Serializable{
        public String log_id;
        public String type;
        public String create_time;
        public String money;
        public String pay_amt;
        public String descript;
        public String icon;
        public int pay_type;
    }

    public ArrayList<Txlist> items;
}
