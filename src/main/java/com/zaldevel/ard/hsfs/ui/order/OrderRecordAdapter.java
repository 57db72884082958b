/*
 * Binds each TaskorderAuthTaskorderList record into an item_orderrecord row. p_name, task_uuid,
 * photo_need_num, create_time and cost_price go to their text views, with null shown as empty
 * text, and the icon is loaded from img through PicassoUtils. OrderRecordActivity supplies the
 * items page by page.
 */
package com.zaldevel.ard.hsfs.ui.order;

import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_taskorder_list.TaskorderAuthTaskorderListModel;
import com.zaldevel.ard.hsfs.utils.StringUtils;

public class OrderRecordAdapter extends BaseQuickAdapter {


    @Override
    public void convert(BaseViewHolder helper, Object itemUI) {
        TaskorderAuthTaskorderListModel.TaskorderAuthTaskorderList model = (TaskorderAuthTaskorderListModel.TaskorderAuthTaskorderList) itemUI;

        helper
                .setText(R.id.title_tv, StringUtils.nullToEmpty(model.p_name))
                .setText(R.id.id_tv, StringUtils.nullToEmpty(model.task_uuid))
                .setText(R.id.desc_tv, StringUtils.nullToEmpty(model.photo_need_num))
                .setText(R.id.time_tv, StringUtils.nullToEmpty(model.create_time))
                .setText(R.id.msg_tv, StringUtils.nullToEmpty(model.cost_price))
                ;
        ImageView    icon = helper.getView(R.id.icon_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), model.img).into(icon, null);
    }

    public OrderRecordAdapter() {
        // Starts with no data; items arrive through setNewData and addData from
        // OrderRecordActivity.
        super(R.layout.item_orderrecord, null);
    }
}
