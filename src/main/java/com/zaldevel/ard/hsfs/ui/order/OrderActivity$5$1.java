package com.zaldevel.ard.hsfs.ui.order;

import com.lzy.okgo.model.Response;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.order_auth_getorderstatusbyid.OrderAuthGetOrderStatusByIdModel;

/**
 * Handles the payment status check that runs 5 s after the user confirms.
 */
final class OrderActivity$5$1 extends JsonCallback<VipResponse<OrderAuthGetOrderStatusByIdModel>> {
    final OrderActivity$5 parent;

    OrderActivity$5$1(OrderActivity$5 orderActivity$5) {
        this.parent = orderActivity$5;
    }

    @Override
    public void onError(Response<VipResponse<OrderAuthGetOrderStatusByIdModel>> response) {
        super.onError(response);
        this.parent.activity.dismissLoadingDialog();
    }

    @Override
    public void onSuccess(Response<VipResponse<OrderAuthGetOrderStatusByIdModel>> response) {
        // A missing body or missing data goes to onError, which hides loading.
        if (response != null && response.body() != null) {
            if (response.body().data == null) {
                onError(response);
                return;
            }
            if (response.body().code != 1) {
                onError(response);
            } else if (response.body().data.pay_status != 1) {
                this.parent.activity.showPayFailDialog();
            } else {
                OrderActivity.showPaySuccessDialog(this.parent.activity, response);
            }
        } else {
            onError(response);
        }
    }

    @Override
    public void onFailure(Response response, Throwable throwable) {
        // The failure is reported once; the request is not sent again.
        this.parent.activity.showToast("网络出错了！");
    }
}
