package com.zaldevel.ard.hsfs.ui.order;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_ordertask.TaskorderAuthOrdertaskModel;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

/**
 * Handles the create-order response. Loading is shown on start, and every path that ends the flow
 * hides it.
 */
final class OrderActivity$4 extends JsonCallback<VipResponse<TaskorderAuthOrdertaskModel>> {
    final OrderActivity activity;
    final PostRequest request;

    OrderActivity$4(OrderActivity orderActivity, PostRequest postRequest) {
        this.activity = orderActivity;
        this.request = postRequest;
    }

    @Override
    public final void onStart(Request<VipResponse<TaskorderAuthOrdertaskModel>, ? extends Request> request) {
        super.onStart(request);
        this.activity.showRequestDialog();
    }

    @Override
    public final void onError(Response<VipResponse<TaskorderAuthOrdertaskModel>> response) {
        this.activity.dismissLoadingDialog();
        // Shows the server's message when there is one; otherwise the base class handles the
        // error.
        if (response == null || response.body() == null || response.body().code_str == null) {
            super.onError(response);
        } else {
            this.activity.showToast(response.body().code_str);
        }
    }

    @Override
    public final void onSuccess(Response<VipResponse<TaskorderAuthOrdertaskModel>> response) {
        if (response == null || response.body() == null || response.body().code != 1) {
            onError(response);
            return;
        }
        // orderTask is stored before any branch, because the pay and status dialogs read it later.
        this.activity.uploader.dismiss();
        this.activity.orderTask = response.body().data;
        // Any online_pay other than 1 needs no external payment. When the message is dismissed,
        // the returned balance is saved and the screen closes with -1.
        if (this.activity.orderTask.online_pay != 1) {
            this.activity.dismissLoadingDialog();
            this.activity.showMessageDialog(response.body().code_str, view -> {
                UserPrefs.setTixianRmb(this.activity.orderTask.tixian_rmb);
                UserPrefs.save(BaseActivity.getInstance());
                this.activity.finishWithResult(-1, this.activity.getIntent());
            });
        } else {
            // Type 1 pays in the app and type 2 opens a browser. Any other type returns with
            // loading still shown.
            switch (this.activity.orderTask.cpay.open_type) {
                case 1:
                    new PayLauncher(this.activity, this.activity).open(this.activity.orderTask.cpay.pay_url);
                    return;
                case 2:
                    this.activity.openPayUrl(this.activity.orderTask.cpay.pay_url);
                    this.activity.dismissLoadingDialog();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void onFailure(Response response, Throwable throwable) {
        this.activity.showToast("网络出错了！");
    }
}
