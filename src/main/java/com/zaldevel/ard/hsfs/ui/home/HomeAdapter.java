/*
 * Binds each task row on the home list: the platform icon, the product's title, price and boost
 * line, and the user's avatar with the target thumbnail. The adapter calls convert once per
 * visible row, and convert hands off to bindItem, which runs the three bind steps. Each step fills
 * its views when its model part is present and clears them when it is null. Clearing matters
 * because view holders are reused, so a row would otherwise keep the images or text of the item it
 * showed before.
 */
package com.zaldevel.ard.hsfs.ui.home;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.task_list.TaskListModel.Platform;
import com.zaldevel.ard.hsfs.network.model.task_list.TaskListModel.ProductDetailCurrent;
import com.zaldevel.ard.hsfs.network.model.task_list.TaskListModel.TaskList;
import com.zaldevel.ard.hsfs.network.model.task_list.TaskListModel.User;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.CircleCropTransformation;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class HomeAdapter extends BaseQuickAdapter<TaskList, BaseViewHolder> {

    /**
     * Every row inflates item_home, and the list passed here is the adapter's backing data.
     */
    public HomeAdapter(List<TaskList> data) {
        super(R.layout.item_home, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskList item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, TaskList item) {
        // Registers the start area as a child click target, so taps there reach the adapter's
        // item-child click listener instead of the row's own click.
        helper.addOnClickListener(R.id.task_start_ll);

        bindPlatformIcon(helper, item);

        bindProduct(helper, item);

        bindUser(helper, item);
    }

    private void bindPlatformIcon(BaseViewHolder helper, TaskList item) {
        Platform product_platform = item.platform;

        ImageView iconiv = helper.getView(R.id.tag_iv);

        // With no platform on the item, null goes in as the image source, so the row never shows a
        // previous item's icon.
        PicassoUtils.loadImage(BaseActivity.getInstance(), product_platform == null ? null : product_platform.platform_icon, R.mipmap.picasso_error_v1h1)
                .placeholder(R.mipmap.picasso_placeholder_v1h1)
                .centerInside()
                .into(iconiv);
    }

    /**
     * The avatar is cropped to a circle, and the target thumbnail gets rounded corners with a
     * radius of 5 and a margin of 1. Both images load only when the item has a user.
     */
    private void bindUser(BaseViewHolder helper, TaskList item) {
        User user = item.user;
        // With a null user both image views are cleared instead of left alone, because a recycled
        // holder would otherwise show the last row's pictures.
        if (!ValueUtils.isNull(user)) {

            ImageView headiv = helper.getView(R.id.user_head_riv);

            PicassoUtils.loadImage(BaseActivity.getInstance(), user.header_img, R.mipmap.picasso_error_v1h1)
                    .placeholder(R.mipmap.picasso_placeholder_v1h1)
                    .transform(new CircleCropTransformation())
                    .centerCrop()
                    .into(headiv);

            ImageView user_icon_iv = helper.getView(R.id.user_icon_iv);

            PicassoUtils.loadImage(BaseActivity.getInstance(), item.target_thumb, R.mipmap.picasso_error_v1h1)
                    .placeholder(R.mipmap.picasso_placeholder_v1h1)
                    .transform(new RoundedCornersTransformation(5, 1))
                    .centerCrop()
                    .into(user_icon_iv);
        } else {
            ((ImageView) helper.getView(R.id.user_head_riv)).setImageDrawable(null);
            ((ImageView) helper.getView(R.id.user_icon_iv)).setImageDrawable(null);
        }
    }

    private void bindProduct(BaseViewHolder helper, TaskList item) {
        ProductDetailCurrent product_detail_current = item.product_detail_current;

        // All three text views and the icon are filled together. A missing product clears every
        // one of them so no stale value survives reuse.
        if (!ValueUtils.isNull(product_detail_current)) {
            helper.setText(R.id.title_name_tv, product_detail_current.product_title)
                    .setText(R.id.tili_tv, product_detail_current.unit_price + "体力")
                    .setText(R.id.more_tv, product_detail_current.top_unit_price_get + "体力");

            // The boost line shows only when is_top equals "1". Null or any other value hides it,
            // so the line is set explicitly in both branches.
            if (ValueUtils.equalsNullSafe(item.is_top, "1")) {
                helper.getView(R.id.more_ll).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.more_ll).setVisibility(View.GONE);
            }

            ImageView title_icon_iv = helper.getView(R.id.title_icon_iv);

            PicassoUtils.loadImage(BaseActivity.getInstance(), product_detail_current.unit_icon, R.mipmap.picasso_error_v1h1)
                    .placeholder(R.mipmap.picasso_placeholder_v1h1)
                    .centerInside()
                    .into(title_icon_iv);
        } else {
            // Setting empty strings and GONE here mirrors the filled branch one for one.
            helper.setText(R.id.title_name_tv, "").setText(R.id.tili_tv, "").setText(R.id.more_tv, "");
            helper.getView(R.id.more_ll).setVisibility(View.GONE);
            ((ImageView) helper.getView(R.id.title_icon_iv)).setImageDrawable(null);
        }
    }

}
