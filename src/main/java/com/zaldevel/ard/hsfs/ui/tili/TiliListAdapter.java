/*
 * Binds each cash-log entry to an item_tililist row: its description, formatted amount and
 * creation time as text, plus its type icon loaded through PicassoUtils.
 */
package com.zaldevel.ard.hsfs.ui.tili;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.user_auth_cash_log.UserAuthCashLogModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;

import java.util.List;

public class TiliListAdapter extends BaseQuickAdapter<UserAuthCashLogModel.UserAuthCashLog, BaseViewHolder> {


    public TiliListAdapter(List<UserAuthCashLogModel.UserAuthCashLog> data) {
        super(R.layout.item_tililist, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, UserAuthCashLogModel.UserAuthCashLog item) {
        // Delegates to bindLogItem, which a subclass can override.
        bindLogItem(helper, item);
    }


    protected void bindLogItem(BaseViewHolder helper, UserAuthCashLogModel.UserAuthCashLog item) {
        helper.setText(R.id.desc_tv, item.desc)
                .setText(R.id.cash_num_format, item.cash_num_format)
                .setText(R.id.create_time_tv, item.create_time);

        ImageView imageView = helper.getView(R.id.icon_iv);
        // Loaded with the application context. The placeholder shows while loading and the error
        // image shows if loading fails. centerInside scales the icon to fit without cropping.
        PicassoUtils.loadImage(BaseActivity.getAppContext(), item.type_icon, R.mipmap.picasso_error_v1h1)
                .placeholder(R.mipmap.picasso_placeholder_v1h1).centerInside().into(imageView);
    }

}
