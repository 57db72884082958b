package com.zaldevel.ard.hsfs.ui.order;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.PostRequest;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_ordertask.TaskorderAuthOrdertaskModel;
import com.zaldevel.ard.hsfs.utils.upload.PhotoUploadHelper;

import java.util.Map;

/**
 * Runs when the upload helper confirms and turns the upload into an order request.
 */
final class OrderActivity$3 implements PhotoUploadHelper.Listener {
    final OrderActivity activity;

    OrderActivity$3(OrderActivity orderActivity) {
        this.activity = orderActivity;
    }

    @Override
    public final void onConfirm() {
        // No order is sent unless a payment option is selected.
        if (this.activity.orderPayAdapter.selectedPosition >= 0) {
            String num = new StringBuilder().append(this.activity.orderNumAdapter.getSelectedNum()).toString();
            String type = this.activity.orderPayAdapter.getItem(this.activity.orderPayAdapter.selectedPosition).type;
            PostRequest<VipResponse<TaskorderAuthOrdertaskModel>> request = ApiRequests.createOrder("下订单", CacheMode.NO_CACHE, this.activity.ywId, num, type);
            // Every upload parameter is added to the order request; the empty flag array leaves
            // the library's default replace behaviour.
            for (Map.Entry<String, String> entry : this.activity.uploader.params.entrySet()) {
                request.params(entry.getKey(), entry.getValue(), new boolean[0]);
            }
            request.execute(new OrderActivity$4(this.activity, request));
        }
    }
}
