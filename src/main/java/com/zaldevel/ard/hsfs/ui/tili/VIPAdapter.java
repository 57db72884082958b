/*
 * Binds each privilege level to an item_vip row, showing only its vip_privilege_format text in
 * desc_tv; VIPActivity fills it with one setNewData call.
 */
package com.zaldevel.ard.hsfs.ui.tili;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.vip_list.VipListModel;

import java.util.List;

public class VIPAdapter extends BaseQuickAdapter<VipListModel.VipList, BaseViewHolder> {


    public VIPAdapter(List<VipListModel.VipList> data) {
        super(R.layout.item_vip, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, VipListModel.VipList item) {
        bindItem(helper, item);
    }


    protected void bindItem(BaseViewHolder helper, VipListModel.VipList item) {
        helper.setText(R.id.desc_tv, item.vip_privilege_format);
    }

}
