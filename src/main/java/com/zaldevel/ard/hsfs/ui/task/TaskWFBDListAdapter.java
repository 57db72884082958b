/*
 * Binds each UserAuthTask to an item_wfbd_tasklist row with title, ordered and sold quantities,
 * time, status colour and two Picasso images. For tasks in status 1 it also shows a pin button.
 * The button reads "刷新" when can_top is short or empty, and otherwise shows a countdown to the
 * can_top time in seconds, built by formatCountdown. convert casts every item, so the list may
 * hold only UserAuthTaskModel.UserAuthTask objects.
 */
package com.zaldevel.ard.hsfs.ui.task;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.user_auth_task.UserAuthTaskModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class TaskWFBDListAdapter extends BaseQuickAdapter {
    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindTask(holder, (UserAuthTaskModel.UserAuthTask) o);
    }
    public TaskWFBDListAdapter(List data) {
        super(R.layout.item_wfbd_tasklist, data);
    }
    protected void bindTask(BaseViewHolder helper,  UserAuthTaskModel.UserAuthTask task) {
        // Quantities and unit text are joined with no separator, so 3 and "x" give "3x".
        helper.setText(R.id.product_title_tv, task.product_detail_current.product_title)
                .setText(R.id.quantity_tv, task.quantity + task.product_detail_current.unit_txt)
                .setText(R.id.sell_quantity_tv, task.sell_quantity + task.product_detail_current.unit_txt)
                .setText(R.id.create_time_tv, task.create_time);
        TextView status_format_tv =  helper.getView(R.id.status_format_tv);
        status_format_tv.setText(task.status_format);
        // status_color must be a string that Color.parseColor accepts; otherwise that call throws
        // IllegalArgumentException.
        status_format_tv.setTextColor(Color.parseColor(task.status_color));
        ImageView unit_icon_iv = helper.getView(R.id.unit_icon_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), task.product_detail_current.unit_icon, R.mipmap.picasso_error_v1h1).
                placeholder(R.mipmap.picasso_placeholder_v1h1).centerInside().into(unit_icon_iv);
        ImageView target_thumb_iv = helper.getView(R.id.target_thumb_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), task.target_thumb, R.mipmap.picasso_error_v1h1).placeholder(R.mipmap.picasso_placeholder_v1h1).
                transform(new RoundedCornersTransformation(5, 1)).centerInside().into(target_thumb_iv);
        bindTopButton(helper, task);
    }

    // 绑定置顶按钮
    private void bindTopButton(BaseViewHolder helper,  UserAuthTaskModel.UserAuthTask task) {
        LinearLayout zdLayout = helper.getView(R.id.zd_ll);
        // Only status 1 shows the button and registers zd_ll as a child click, so the adapter's
        // child-click listener fires only on those rows.
        if (task.status != 1) {
            zdLayout.setVisibility(View.GONE);
        } else {
            helper.addOnClickListener(R.id.zd_ll);
            zdLayout.setVisibility(View.VISIBLE);
            TextView zdText = helper.getView(R.id.zd_tv);
            ImageView zdIcon = helper.getView(R.id.zd_iv);
            // An empty can_top, or one under three characters such as the "0" set by
            // formatCountdown, gives the orange "刷新" state; a longer value is read as a time in
            // seconds and shown as a grey countdown.
            if (ValueUtils.isEmptyString(task.can_top) || task.can_top.length() < 3) {
                zdLayout.setBackgroundResource(R.drawable.yuanjiao_kongxin_orange);
                zdText.setText("刷新");
                zdText.setTextColor(AppUtils.getColor(R.color.app_zt_orange));
                zdIcon.setImageResource(R.mipmap.main_jilu_top_orange);
            } else {
                zdLayout.setBackgroundResource(R.drawable.yuanjiao_shixin_deepgary);
                // The countdown text is computed once per bind, so the label changes only when the
                // row is bound again.
                zdText.setText(formatCountdown(task));
                zdText.setTextColor(AppUtils.getColor(R.color.app_zt_deep_glay));
                zdIcon.setImageResource(R.mipmap.main_jilu_top_glay);
            }

        }
    }

    public String formatCountdown(UserAuthTaskModel.UserAuthTask task) {
        // Current time in whole seconds, to match can_top.
        long current = System.currentTimeMillis()/1000;
        long countdown = ValueUtils.toLong(task.can_top) - current;

        // Example: a countdown of 3725 gives hour 1, minute 2, second 5 and the text "01:02:05"; a
        // countdown of 65 gives hour 0, so the hour part is left out and the result is "01:05".
        int hour = (int) Math.floor(countdown/3600);
        int minute = (int) Math.floor((countdown - hour*3600)/60);
        int second = (int) Math.floor(countdown - hour*3600 - minute*60);

        String str = "";
        if(hour > 0){
            if (hour >= 10) {
                str += hour + ":";
            } else {
                str += "0" + hour + ":";
            }
        }
        if (minute >= 0) {
            if (minute >= 10) {
                str += minute + ":";
            } else {
                str += "0" + minute + ":";
            }
        }
        if (second >= 0) {
            if (second >= 10) {
                str += second;
            } else {
                str += "0" + second;
            }
        }

        // An expired countdown sets can_top to "0" on the task itself, so the next bind of that
        // row falls into the orange refresh branch.
        if (countdown <= 0) {
            task.can_top = "0";
            return "";
        } else {
            return str;
        }

    }
}
