/*
 * Renders ranking rows from UserYongjiRankModel.UserYongjiRank items. Each row gets three text
 * fields (nulls shown as empty), a medal icon chosen by the row's position and a header image
 * loaded through PicassoUtils. The medal depends on where the row sits in the list, not on any
 * field of the item, so the list must already be in rank order.
 */
package com.zaldevel.ard.hsfs.ui.home.get;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.user_yongji_rank.UserYongjiRankModel;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.StringUtils;

public class PMListAdapter extends BaseQuickAdapter<UserYongjiRankModel.UserYongjiRank, BaseViewHolder> {

    protected PMListAdapter() {
        super(R.layout.item_fget_pm);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, UserYongjiRankModel.UserYongjiRank item) {
        baseViewHolder
                .setText(R.id.id_tv, StringUtils.nullToEmpty(item.uid_str))
                .setText(R.id.desc_tv, StringUtils.nullToEmpty(item.total_tudi_num_str))
                .setText(R.id.pirce_tv, StringUtils.nullToEmpty(item.total_day_rmb_str));

        ImageView iconIv = baseViewHolder.getView(R.id.icon_iv);
        // Visibility is reset first because a recycled holder may still be INVISIBLE from a row
        // past the third.
        iconIv.setVisibility(View.VISIBLE);
        int layoutPosition = baseViewHolder.getLayoutPosition();
        // only the first three ranks get a medal icon
        switch (layoutPosition) {
            case 0:
                iconIv.setImageResource(R.mipmap.get_no1);
                break;
            case 1:
                iconIv.setImageResource(R.mipmap.get_no2);
                break;
            case 2:
                iconIv.setImageResource(R.mipmap.get_no3);
                break;
            default:
                // INVISIBLE rather than GONE keeps the icon's space, so rows from position 3
                // onward stay aligned with the top three.
                iconIv.setVisibility(View.INVISIBLE);
                break;
        }

        ImageView ivIcon = baseViewHolder.getView(R.id.header_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), item.header_img).into(ivIcon, null);
    }
}
