/*
 * Shows each UserAuthBindinfoModel.TixianInfo as an image-only card. The card view wode_tixian_cv
 * is registered for child clicks, its image comes from icon_2, and no text is bound.
 */
package com.zaldevel.ard.hsfs.ui.home;

import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.user_auth_bindinfo.UserAuthBindinfoModel;

public class WodeTixianAdapter extends BaseQuickAdapter<UserAuthBindinfoModel.TixianInfo, BaseViewHolder> {

    public WodeTixianAdapter() {
        super(R.layout.item_fwode_tixian, null);
    }

    @Override
    public void convert(BaseViewHolder helper, UserAuthBindinfoModel.TixianInfo item) {
        helper.addOnClickListener(R.id.wode_tixian_cv);
        ImageView imageView = helper.getView(R.id.wode_tixian_iv);
        // The image is loaded with a null callback and no placeholder, so the adapter is never
        // told when loading finishes.
        PicassoUtils.loadImage(BaseActivity.getAppContext(), item.icon_2).into(imageView, null);
    }
}
