/*
 * Draws the row of platform tags as a name over an icon, and colours the name of the platform the
 * fragment has selected. The selection comes from the fragment's platformId, read at bind time, so
 * the highlight follows that value only when rows are bound again.
 */
package com.zaldevel.ard.hsfs.ui.home;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.product_platform.ProductPlatformModel.ProductPlatform;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;

import java.util.List;

public class HomeTagAdapter extends BaseQuickAdapter<ProductPlatform, BaseViewHolder> {

    /**
     * The fragment's platformId is read on every bind to choose the highlighted tag.
     */
    public TaskFragment homeView;

    public HomeTagAdapter(TaskFragment homeView, List<ProductPlatform> data) {
        super(R.layout.item_home_tag, data);
        this.homeView = homeView;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductPlatform item) {
        bindTag(helper, item);
    }

    protected void bindTag(BaseViewHolder helper, ProductPlatform item) {

        TextView nameTv = helper.getView(R.id.name_tv);
        nameTv.setText(item.platform_name);

        // The compare is null-safe, so a null platformId on either side highlights nothing. Both
        // colours are set explicitly, which keeps a reused row from keeping the orange of its last
        // item.
        if (ValueUtils.equalsNullSafe(homeView.platformId, item.platform_id)) {
            nameTv.setTextColor(AppUtils.getColor(R.color.app_zt_orange));
        } else {
            nameTv.setTextColor(AppUtils.getColor(R.color.app_zt_black));
        }

        ImageView iconiv = helper.getView(R.id.image_iv);

        // The same image serves as placeholder and error image, so a missing icon and a
        // still-loading one look alike.
        PicassoUtils.loadImage(BaseActivity.getInstance(), item.platform_icon, R.mipmap.head)
                .placeholder(R.mipmap.head)
                .centerCrop()
                .into(iconiv);
    }
}
