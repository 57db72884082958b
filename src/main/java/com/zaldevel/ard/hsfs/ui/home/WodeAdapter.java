/*
 * Renders each UserAuthUserinfoModel.Bind as an item_fwode row with a title, a description and an
 * icon from bind_pic. The whole item_ll container is registered with the adapter's child-click
 * listener.
 */
package com.zaldevel.ard.hsfs.ui.home;

import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;

public class WodeAdapter extends BaseQuickAdapter<UserAuthUserinfoModel.Bind, BaseViewHolder> {

    public WodeAdapter() {
        super(R.layout.item_fwode, null);
    }

    @Override
    public void convert(BaseViewHolder helper, UserAuthUserinfoModel.Bind item) {
        // Unlike TaskAdapter, the texts go to setText without nullToEmpty, so null fields reach
        // the view as they are.
        helper.setText(R.id.title_tv, item.bind_title)
                .setText(R.id.content_tv, item.bind_desc).addOnClickListener(R.id.item_ll);
        ImageView imageView = helper.getView(R.id.icon_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), item.bind_pic).into(imageView, null);
    }
}
