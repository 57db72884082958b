/*
 * Binds each finished-task record to an item_wzgd_tasklist row: product title, cash amount with
 * the "点" suffix, creation time, and two Picasso images with placeholder and error drawables.
 * convert casts every item, so the list may hold only
 * UserAuthTaskFinishedModel.UserAuthTaskFinished objects.
 */
package com.zaldevel.ard.hsfs.ui.task;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.user_auth_task_finished.UserAuthTaskFinishedModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class TaskWZGDListAdapter extends BaseQuickAdapter {
    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindFinished(holder, (UserAuthTaskFinishedModel.UserAuthTaskFinished) o);
    }
    public TaskWZGDListAdapter(List data) {
        super(R.layout.item_wzgd_tasklist, data);
    }

    protected void bindFinished(BaseViewHolder helper,  UserAuthTaskFinishedModel.UserAuthTaskFinished finished) {
        // cash_num is followed directly by "点", so 20 is shown as "20点".
        helper.setText(R.id.product_title_tv, finished.product_title)
                .setText(R.id.cash_num_tv, finished.cash_num + "点")
                .setText(R.id.create_time_tv, finished.create_time);
        ImageView unit_icon_iv = helper.getView(R.id.unit_icon_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), finished.unit_icon, R.mipmap.picasso_error_v1h1).
                placeholder(R.mipmap.picasso_placeholder_v1h1).centerInside().into(unit_icon_iv);
        ImageView target_thumb_iv = helper.getView(R.id.target_thumb_iv);
        // Only the target thumbnail is rounded, with corner radius 5 and margin 1 in pixels,
        // matching the other task lists.
        PicassoUtils.loadImage(BaseActivity.getAppContext(), finished.target_thumb, R.mipmap.picasso_error_v1h1).placeholder(R.mipmap.picasso_placeholder_v1h1).
                transform(new RoundedCornersTransformation(5, 1)).centerInside().into(target_thumb_iv);
    }
}
