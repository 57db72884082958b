/*
 * Binds each payment method to an item_pay row: its formatted amount and gift text, an icon loaded
 * from pay_icon with placeholder and error images, and a highlighted background on the row at
 * selectedPosition. convert casts every item to VipPayment, so the list must hold only that type.
 */
package com.zaldevel.ard.hsfs.ui.pay;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.vip_payment.VipPaymentModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;

import java.util.List;

public class PayAdapter extends BaseQuickAdapter {

    /**
     * Index of the chosen row, set by PayActivity on tap and 0 by default. It is compared with the
     * holder's adapter position, so with no header, row 0 is the first method.
     */
    public int selectedPosition = 0;

    public PayAdapter(List data) {
        super(R.layout.item_pay, data);
    }

    protected void convertItem(BaseViewHolder helper, VipPaymentModel.VipPayment item) {
        helper.setText(R.id.pay_format_tv, item.pay_format)
                .setText(R.id.pay_gift_format_tv, item.pay_gift_format);

        LinearLayout layout = helper.getView(R.id.layout_ll);
        // Only the selected row gets the bold green background. PayActivity calls
        // notifyDataSetChanged after a tap, so every row rebinds and the old highlight is cleared.
        if(selectedPosition == helper.getAdapterPosition()){
            layout.setBackgroundResource(R.drawable.yuanjiao_kongxin_green_bold);
        }else{
            layout.setBackgroundResource(R.drawable.yuanjiao_kongxin_white);
        }

        ImageView iconImgV = helper.getView(R.id.pay_icon_iv);
        PicassoUtils
                .loadImage(BaseActivity.getAppContext(),
                        item.pay_icon,
                        R.mipmap.picasso_error_v1h1)
                .placeholder(R.mipmap.picasso_placeholder_v1h1)
                .centerInside()
                .into(iconImgV);

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertItem(helper, (VipPaymentModel.VipPayment) item);
    }
}
