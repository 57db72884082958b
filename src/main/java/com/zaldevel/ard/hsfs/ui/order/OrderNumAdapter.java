/*
 * Shows quantity choices from TaskorderAuthPconfModel.Plist items as cards. The card at
 * selectedPosition is painted orange with white text and the rest white with black text.
 * getSelectedNum turns the selection into a count, reading the OrderActivity's otherEt field when
 * the selection is -1; OrderPayAdapter's price methods call it whenever they compute a total.
 */
package com.zaldevel.ard.hsfs.ui.order;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.support.v7.widget.CardView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_pconf.TaskorderAuthPconfModel;
import com.zaldevel.ard.hsfs.utils.StringUtils;

public class OrderNumAdapter extends BaseQuickAdapter {


    //选中item的位置信息
    public int selectedPosition = -2;


    @Override
    public void convert(BaseViewHolder helper, Object itemUI) {
        TaskorderAuthPconfModel.Plist model = (TaskorderAuthPconfModel.Plist) itemUI;
        helper.addOnClickListener(R.id.order_pay);
        CardView layout = helper.getView(R.id.order_pay);

        TextView contentTv = helper.getView(R.id.content_tv);
        if (selectedPosition == helper.getLayoutPosition()) {
            layout.setCardBackgroundColor(AppUtils.getColor(R.color.app_bg_orange));
            contentTv.setTextColor(AppUtils.getColor(R.color.app_zt_white));
        } else {
            layout.setCardBackgroundColor(AppUtils.getColor(R.color.app_bg_white));
            contentTv.setTextColor(AppUtils.getColor(R.color.app_zt_black));
        }
        contentTv.setText(StringUtils.nullToEmpty(model.num + model.unit));
    }

    //选中订单的数量
    public final int getSelectedNum() {
        if (selectedPosition == -1) {
            // The trimmed text goes through ValueUtils.toInteger, so that method decides the count
            // for empty or non-numeric input.
            return ValueUtils.toInteger(activity.otherEt.getText().toString().trim());
        } else if (selectedPosition >= 0) {
            TaskorderAuthPconfModel.Plist model = (TaskorderAuthPconfModel.Plist) getItem(selectedPosition);
            // The row's own num is returned, not the text shown on its card.
            return model.num;
        } else {
            return 0;
        }
    }

    /**
     * Held so getSelectedNum can read otherEt; the constructor sets it once.
     */
    public OrderActivity activity;

    public OrderNumAdapter(OrderActivity activity) {
        super(R.layout.item_order, null);
        this.activity = activity;
    }


}
