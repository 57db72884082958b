/*
 * Binds each UserAuthZhuanyongjinModel.Shares item into an item_fget_share row. The row's title is
 * desc_title, with null shown as empty, and PicassoUtils loads the row image from icon. The whole
 * row is registered as a child click target, so taps reach whatever child-click listener the host
 * sets.
 */
package com.zaldevel.ard.hsfs.ui.home.get;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.user_auth_zhuanyongjin.UserAuthZhuanyongjinModel;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.StringUtils;

public class GetShareAdapter extends BaseQuickAdapter<UserAuthZhuanyongjinModel.Shares, BaseViewHolder> {

    public GetShareAdapter() {
        // No initial list is passed, so the adapter starts empty until the host supplies data.
        super(R.layout.item_fget_share, null);
    }


    @Override
    public void convert(BaseViewHolder baseViewHolder, UserAuthZhuanyongjinModel.Shares shares) {
        baseViewHolder
                .setText(R.id.share_title_tv, StringUtils.nullToEmpty(shares.desc_title))
                .addOnClickListener(R.id.item_fget_share);

        ImageView imageView = baseViewHolder.getView(R.id.share_img_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), shares.icon).into(imageView, null);
    }
}
