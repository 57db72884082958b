/*
 * Binds one row per TaskorderAuthPconfModel.Paylist item into item_neworder. Each row gets a pay_s
 * or pay_n status image, chosen by comparing the row's layout position with selectedPosition, plus
 * the formatted zhekou value, the title and an icon loaded from model.img. Taps on pay_layout are
 * registered as child clicks for the adapter's owner.
 */
package com.zaldevel.ard.hsfs.ui.order;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_pconf.TaskorderAuthPconfModel;
import com.zaldevel.ard.hsfs.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NewOrderAdapter extends BaseQuickAdapter {


    //选中item的位置信息
    public int selectedPosition = -1;


    @Override
    public void convert(BaseViewHolder helper, Object itemUI) {
        TaskorderAuthPconfModel.Paylist model = (TaskorderAuthPconfModel.Paylist) itemUI;
        ImageView iv = helper.getView(R.id.status_iv);
        if (selectedPosition == helper.getLayoutPosition()) {
            iv.setImageResource(R.mipmap.pay_s);
        } else {
            iv.setImageResource(R.mipmap.pay_n);
        }

        TextView zkTv = helper.getView(R.id.zk_tv);
        // Rounds half-up to two places before StringUtils.stripTrailingZeros runs on the text; for
        // example, a zhekou of 0.856 gives "0.86".
        String price = model == null ? new BigDecimal("0").setScale(2, RoundingMode.HALF_UP).toPlainString() : new BigDecimal(model.zhekou).setScale(2, RoundingMode.HALF_UP).toPlainString();
        price = StringUtils.stripTrailingZeros(price);
        // When the stripped text equals "1", the zk_tv label is hidden instead of filled.
        if (ValueUtils.equalsNullSafe("1", price)) {
            zkTv.setVisibility(View.GONE);
        } else {
            zkTv.setText(StringUtils.nullToEmpty(price));
        }

        helper
                .setText(R.id.title_tv, model.title)
                .addOnClickListener(R.id.pay_layout)
        ;
        ImageView  icon = helper.getView(R.id.icon_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), model.img).into(icon, null);
    }

    public NewOrderAdapter() {
        // Passing null starts the adapter with no data; items arrive later from the caller.
        super(R.layout.item_neworder, null);

    }

}
