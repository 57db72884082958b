/*
 * Binds each IndexListModel.Tasks to the item_ftask layout. Four text views are filled from the
 * task's fields, one image is loaded from its pic URL, and order_pay is registered for child
 * clicks.
 */
package com.zaldevel.ard.hsfs.ui.home;

import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.index_list.IndexListModel;
import com.zaldevel.ard.hsfs.utils.StringUtils;

public class TaskAdapter extends BaseQuickAdapter<IndexListModel.Tasks, BaseViewHolder> {

    public TaskAdapter() {
        super(R.layout.item_ftask, null);
    }

    @Override
    public void convert(BaseViewHolder helper, IndexListModel.Tasks item) {
        helper.addOnClickListener(R.id.order_pay);
        helper.setText(R.id.title_tv, StringUtils.nullToEmpty(item.title))
        .setText(R.id.content_tv, StringUtils.nullToEmpty(item.task_desc))
                .setText(R.id.pirce_tv, StringUtils.nullToEmpty(item.addicon+item.total_task_money))
                .setText(R.id.have_tv, StringUtils.nullToEmpty(item.total_task_num));
        ImageView imageView = helper.getView(R.id.img_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), item.pic).into(imageView, null);
    }
}
