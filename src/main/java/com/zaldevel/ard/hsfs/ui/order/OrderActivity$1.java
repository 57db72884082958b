package com.zaldevel.ard.hsfs.ui.order;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import android.view.View;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_pconf.TaskorderAuthPconfModel;
import com.zaldevel.ard.hsfs.utils.StringUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

/**
 * Handles the order config: it fills the count and pay lists, pInfo, userInfo and the stored VIP
 * rank and balance.
 */
final class OrderActivity$1 extends JsonCallback<VipResponse<TaskorderAuthPconfModel>> {
    final OrderActivity activity;
    final GetRequest request;

    OrderActivity$1(OrderActivity orderActivity, GetRequest getRequest) {
        this.activity = orderActivity;
        this.request = getRequest;
    }

    @Override
    public final void onSuccess(Response<VipResponse<TaskorderAuthPconfModel>> response) {
        // Any missing body or a code other than 1 is treated as an error.
        if (response == null || response.body() == null || response.body().code != 1) {
            onError(response);
            return;
        }
        TaskorderAuthPconfModel taskorderAuthPconfModel = response.body().data;
        // With no data, both lists and both models are cleared, so the pInfo-guarded clicks do
        // nothing.
        if (taskorderAuthPconfModel == null) {
            this.activity.orderPayAdapter.setNewData(null);
            this.activity.orderNumAdapter.setNewData(null);
            this.activity.userInfo = null;
            this.activity.pInfo = null;
            return;
        }
        // A missing pinfo clears only the count list. userInfo is reassigned just below from the
        // same response.
        if (taskorderAuthPconfModel.pinfo == null) {
            this.activity.orderNumAdapter.setNewData(null);
            this.activity.userInfo = null;
            this.activity.pInfo = null;
        } else {
            this.activity.orderNumAdapter.setNewData(taskorderAuthPconfModel.pinfo.plist);
            this.activity.pInfo = taskorderAuthPconfModel.pinfo;
            // The custom amount row appears only when is_auto_num is "1", and its hint shows the
            // min~max range.
            if (ValueUtils.equalsNullSafe(this.activity.pInfo.is_auto_num, "1")) {
                this.activity.otherLl.setVisibility(View.VISIBLE);
                this.activity.otherEt.setHint("下单量范围：" + this.activity.pInfo.min + "~" + this.activity.pInfo.max);
            } else {
                this.activity.otherLl.setVisibility(View.GONE);
            }
            this.activity.helpTv.setText(StringUtils.nullToEmpty(this.activity.pInfo.photo_use_tit));
            this.activity.helpIv.setVisibility(ValueUtils.isEmptyString(this.activity.pInfo.jiaocheng_url) ? View.GONE : View.VISIBLE);
            this.activity.inputEt.setHint(StringUtils.nullToEmpty(this.activity.pInfo.photo_placeholder));
            this.activity.numTitleTv.setText(StringUtils.nullToEmpty(this.activity.pInfo.num_tit));
        }
        this.activity.userInfo = taskorderAuthPconfModel.userinfo;
        if (this.activity.userInfo != null) {
            // Saved so that refreshUserInfo, which reads the stored values, shows the new rank and
            // balance.
            UserPrefs.setVipRank(this.activity.userInfo.vip_rank);
            UserPrefs.setTixianRmb(this.activity.userInfo.tixian_rmb);
            UserPrefs.save(BaseActivity.getInstance());
            if (ValueUtils.equalsNullSafe(this.activity.userInfo.vip_rank, "1")) {
                this.activity.vipIv.setVisibility(View.GONE);
                this.activity.plusTagTv.setText("尊敬的团长，本次为您节省：");
            } else {
                this.activity.vipIv.setVisibility(View.VISIBLE);
                this.activity.plusTagTv.setText("升级为团长仅需：");
            }
        }
        this.activity.orderPayAdapter.setNewData(taskorderAuthPconfModel.paylist);
        // After 500 ms the first item in both lists is selected and prices are computed.
        // refreshPrices then dereferences pInfo and userInfo.
        this.activity.findViewById(R.id.layout).postDelayed(() -> {
            resetSelection();
        }, 500);
    }

    private void resetSelection() {
        activity.orderPayAdapter.selectedPosition = 0;
        activity.orderNumAdapter.selectedPosition = 0;
        activity.orderPayAdapter.notifyDataSetChanged();
        activity.orderNumAdapter.notifyDataSetChanged();
        activity.refreshPrices();
    }

    @Override
    public final void onFailure(Response response, Throwable throwable) {
        // The failure is reported once; the request is not sent again.
        this.activity.showToast("网络出错了！");
    }
}
