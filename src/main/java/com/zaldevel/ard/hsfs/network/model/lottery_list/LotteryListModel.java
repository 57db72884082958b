/*
 * Carries one page of lotteries as a list of LotteryList rows, on top of whatever PageModel
 * supplies.
 */
package com.zaldevel.ard.hsfs.network.model.lottery_list;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class LotteryListModel extends PageModel implements Serializable {

    private static final String TAG = "LotteryListModel";

    private static final long serialVersionUID = 4852647313288020985L;

    public ArrayList<LotteryList> items;

    /**
     * An inner, non-static class, so each row keeps a reference to its LotteryListModel and
     * serializing a row also writes that model. Unlike the other lottery models, num_join and
     * num_max are ints here.
     */
    public class LotteryList implements Serializable {
        public String    title;
        public String    desc;
        public String    unit_price;
        public String    create_time;
        public int       num_join;
        public int       num_max;
        public String    lottery_id;
        public String    thumb;
        public int       status;
    }



}
