/*
 * Binds each payout option to an item_tixian row showing money_str. The row at selectedPosition is
 * drawn with the red drawable and color, and all others in the grey pair. The owning screen sets
 * selectedPosition on a cardview tap and rebinds.
 */
package com.zaldevel.ard.hsfs.ui.tixian;

import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.user_auth_tixian_conf.UserAuthTixianConfModel;
import com.zaldevel.ard.hsfs.utils.StringUtils;

public class TixianAdapter extends BaseQuickAdapter<UserAuthTixianConfModel.ProductList, BaseViewHolder> {

    /**
     * -1 means nothing picked, which no layout position matches, so every row starts grey.
     */
    public int selectedPosition=-1;

    public TixianAdapter() {
        super(R.layout.item_tixian, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserAuthTixianConfModel.ProductList model) {
        TextView god_tv = helper.getView(R.id.god_tv);
        if (selectedPosition==helper.getLayoutPosition()){
            god_tv.setBackgroundResource(R.drawable.yuanjiao_kongxin_red2);
            god_tv.setTextColor(AppUtils.getColor(R.color.app_zt_red));
        }else {
            god_tv.setBackgroundResource(R.drawable.yuanjiao_kongxin_glay3);
            god_tv.setTextColor(AppUtils.getColor(R.color.app_zt_glay));
        }
        god_tv.setText(StringUtils.nullToEmpty(model.money_str));
        // Routes taps on the card to the owner's child-click listener.
        helper.addOnClickListener(R.id.cardview);
    }

}
