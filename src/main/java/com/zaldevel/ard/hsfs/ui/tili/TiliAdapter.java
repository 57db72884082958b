/*
 * Binds each VipAuthOption to an item_tili row. A gift row with a pending recharge_option_next
 * shows a live countdown, grey colours and a grayscale icon; every other row shows its money
 * format in recharge_option_money_color. The countdown Runnable is kept in the money TextView's
 * tag and reschedules itself only while it is still that tag. Rebinding or recycling replaces or
 * clears the tag, which stops it. When the countdown reaches zero, buildCountdown clears the
 * item's next time and notifies the adapter, so the row rebinds in its normal style.
 */
package com.zaldevel.ard.hsfs.ui.tili;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.vip_auth_option.VipAuthOptionModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;

import java.util.List;

import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

/**
 * Raw BaseQuickAdapter, so convert casts every item to VipAuthOption; other item types would throw
 * ClassCastException.
 */
public class TiliAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindItem(baseViewHolder, (VipAuthOptionModel.VipAuthOption) o);
    }

    public TiliAdapter(List data) {
        super(R.layout.item_tili, data);
    }

    protected void bindItem(BaseViewHolder baseViewHolder, final VipAuthOptionModel.VipAuthOption item) {
        final TextView moneyTv = baseViewHolder.getView(R.id.recharge_option_money_format_tv);
        final TextView cashTv = baseViewHolder.getView(R.id.recharge_option_cash_format_tv);
        RelativeLayout bgLayout = baseViewHolder.getView(R.id.bg_rl);
        // The bg_rl background must be a GradientDrawable for this cast, and setColor changes that
        // drawable in place.
        GradientDrawable background = (GradientDrawable) bgLayout.getBackground();

        ImageView moneyIconIv = baseViewHolder.getView(R.id.recharge_option_money_icon_iv);
        // The tag holds the countdown of the row's last bind; a rebind clears it, which stops it.
        moneyTv.setTag(null);

        if (ValueUtils.equalsNullSafe(item.recharge_option_type, "gift")
                && !ValueUtils.isEmptyString(item.recharge_option_next)) {
            String format = buildCountdown(item);
            moneyTv.setText(format);

            // 每秒刷新一次倒计时
            final Runnable timer = new Runnable() {
                public void run() {
                    // Compared by identity: a Runnable left over from an earlier bind finds
                    // another Runnable or null in the tag and ends without rescheduling.
                    if (moneyTv.getTag() != this) {
                        return;
                    }
                    String text = buildCountdown(item);
                    moneyTv.setText(text);
                    // Ticking stops once buildCountdown has cleared recharge_option_next.
                    if (!ValueUtils.isEmptyString(item.recharge_option_next)) {
                        moneyTv.postDelayed(this, 1000);
                    }
                }
            };
            moneyTv.setTag(timer);
            // The text was already set above, so the first tick comes after one second.
            moneyTv.postDelayed(timer, 1000);

            cashTv.setTextColor(Color.parseColor("#b3b3b3"));
            cashTv.setText(ValueUtils.isEmptyString(item.recharge_option_cash_format) ? "" : item.recharge_option_cash_format);
            ((GradientDrawable) bgLayout.getBackground()).setColor(Color.parseColor("#b3b3b3"));

            PicassoUtils.loadImage(BaseActivity.getAppContext(),
                    item.recharge_option_money_icon, R.mipmap.picasso_error_v1h1
            ).placeholder(R.mipmap.picasso_placeholder_v1h1)
                    .centerInside().transform(new GrayscaleTransformation())
                    .into(moneyIconIv);

        } else {
            moneyTv.setText(item.recharge_option_money_format);
            cashTv.setText(ValueUtils.isEmptyString(item.recharge_option_cash_format) ? "" : item.recharge_option_cash_format);
            // recharge_option_money_color must be a colour string that Color.parseColor accepts; a
            // null or malformed value throws.
            cashTv.setTextColor(Color.parseColor(item.recharge_option_money_color));
            background.setColor(Color.parseColor(item.recharge_option_money_color));

            PicassoUtils.loadImage(BaseActivity.getAppContext(),
                    item.recharge_option_money_icon, R.mipmap.picasso_error_v1h1
            ).placeholder(R.mipmap.picasso_placeholder_v1h1)
                    .centerInside()
                    .into(moneyIconIv);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A row scrolled away stops its countdown; the next bind starts its own.
        View moneyTv = holder.itemView.findViewById(R.id.recharge_option_money_format_tv);
        if (moneyTv != null) {
            moneyTv.setTag(null);
        }
    }

    /**
     * recharge_option_next is an absolute time in seconds, the same unit as now. For diff 3725:
     * hours 1, remainder 125, minutes 2, seconds 5, giving "1小时2分钟5秒"; zero units are omitted, so
     * 3600 gives "1小时". A past time makes every unit zero or negative, so nothing is appended.
     */
    private String buildCountdown(VipAuthOptionModel.VipAuthOption item) {
        long now = System.currentTimeMillis() / 1000;
        long diff = ValueUtils.toLong(item.recharge_option_next) - now;
        int hours = (int) Math.floor(diff / 3600);
        diff = diff - (hours * 3600);
        int minutes = (int) Math.floor(diff / 60);
        int seconds = (int) Math.floor(diff - (minutes * 60));

        String parseDiff = "";

        if (hours > 0) {
            parseDiff += hours + "小时";
        }
        if (minutes > 0) {
            parseDiff += minutes + "分钟";
        }
        if (seconds > 0) {
            parseDiff += seconds + "秒";
        }
        // When nothing remains, the row reverts to its money format, and both next-time fields are
        // cleared on the shared item. Notifying the adapter rebinds the row in its normal style,
        // and it also stops the timer.
        if (ValueUtils.isEmptyString(parseDiff)) {
            parseDiff = item.recharge_option_money_format;
            item.recharge_option_next = "";
            item.recharge_option_next_format = "";
            notifyDataSetChanged();
        }
        return parseDiff;
    }
}
