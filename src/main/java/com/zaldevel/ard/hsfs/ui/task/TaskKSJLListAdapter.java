/*
 * Binds each UserAuthTask in the list to an item_ksjl_tasklist row: product title, quantity with
 * unit text, creation time, coloured status text, and two Picasso images with placeholder and
 * error drawables. convert casts every item, so the list may hold only
 * UserAuthTaskModel.UserAuthTask objects.
 */
package com.zaldevel.ard.hsfs.ui.task;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.user_auth_task.UserAuthTaskModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class TaskKSJLListAdapter extends BaseQuickAdapter {
    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindTask(holder, (UserAuthTaskModel.UserAuthTask) o);
    }
    public TaskKSJLListAdapter(List data) {
        super(R.layout.item_ksjl_tasklist, data);
    }
    protected void bindTask(BaseViewHolder helper,  UserAuthTaskModel.UserAuthTask task) {
        // Quantity and unit text are joined with no separator, so 3 and "x" give "3x";
        // product_detail_current must be non-null here.
        helper.setText(R.id.product_title_tv, task.product_detail_current.product_title)
                .setText(R.id.quantity_tv, task.quantity + task.product_detail_current.unit_txt)
                .setText(R.id.create_time_tv, task.create_time);
        TextView status_format_tv =  helper.getView(R.id.status_format_tv);
        status_format_tv.setText(task.status_format);
        // status_color must be a string that Color.parseColor accepts, such as "#FF6600";
        // otherwise that call throws IllegalArgumentException.
        status_format_tv.setTextColor(Color.parseColor(task.status_color));
        ImageView unit_icon_iv = helper.getView(R.id.unit_icon_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), task.product_detail_current.unit_icon, R.mipmap.picasso_error_v1h1).
                placeholder(R.mipmap.picasso_placeholder_v1h1).centerInside().into(unit_icon_iv);
        ImageView target_thumb_iv = helper.getView(R.id.target_thumb_iv);
        // Only the target thumbnail is rounded, with corner radius 5 and margin 1 in pixels; the
        // unit icon keeps its shape.
        PicassoUtils.loadImage(BaseActivity.getAppContext(), task.target_thumb, R.mipmap.picasso_error_v1h1).placeholder(R.mipmap.picasso_placeholder_v1h1).
                transform(new RoundedCornersTransformation(5, 1)).centerInside().into(target_thumb_iv);
    }
}
