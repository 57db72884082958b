package com.zaldevel.ard.hsfs.ui.wode;

import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.user_auth_getbindphoto.UserAuthGetbindphotoModel;
import com.zaldevel.ard.hsfs.utils.StringUtils;

/**
 * RecyclerView adapter that lists bindable accounts, each with a name, an avatar and a selection
 * icon. The icon follows each item's is_used until selectedPosition is set; after that, only the
 * row at that position shows as selected. Taps on the icon are registered as child clicks for the
 * adapter's owner to handle.
 */
public class BindListAdapter extends BaseQuickAdapter<UserAuthGetbindphotoModel.UserAuthGetbindphoto, BaseViewHolder> {
    // -1: 按服务端的 is_used 显示选中状态
    public int selectedPosition = -1;

    public BindListAdapter() {
        super(R.layout.item_bindlist, null);
    }

    @Override
    public void convert(BaseViewHolder helper, UserAuthGetbindphotoModel.UserAuthGetbindphoto item) {
        helper.
                setText(R.id.title_tv, StringUtils.nullToEmpty(item.user_name)).
                addOnClickListener(R.id.status_iv);

        ImageView statusImage = helper.getView(R.id.status_iv);

        // For example, with selectedPosition 2, row 2 shows bind_selected and every other row
        // shows bind_unselected, even a row whose is_used is 1. Rows pick up a new
        // selectedPosition only when they are redrawn.
        if (selectedPosition == -1) {
            if (item.is_used == 1) {
                statusImage.setImageResource(R.mipmap.bind_selected);
            } else {
                statusImage.setImageResource(R.mipmap.bind_unselected);
            }
        } else {
            if (selectedPosition == helper.getAdapterPosition()) {
                statusImage.setImageResource(R.mipmap.bind_selected);
            } else {
                statusImage.setImageResource(R.mipmap.bind_unselected);
            }
        }

        ImageView avatarImage = helper.getView(R.id.img_iv);
        // The avatar is loaded from header_img with the application context and no callback.
        PicassoUtils.loadImage(BaseActivity.getAppContext(), item.header_img).into(avatarImage, null);
    }
}
