/*
 * Displays a team summary screen built from a model that must arrive in the launching intent under
 * "item". Views are bound only once that model is present. refreshOnResume then renders either the
 * user's own figures or their leader's figures from it. init fetches a fresh model through
 * ApiRequests.getZhuanyongjin; on a reply with code 1 it replaces the held model and renders
 * again. The request callback's onStart and onFinish turn the refresh spinner on and off, while
 * pull-to-refresh only re-renders the model already held.
 */
package com.zaldevel.ard.hsfs.ui.wode;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_zhuanyongjin.UserAuthZhuanyongjinModel;
import com.zaldevel.ard.hsfs.utils.StatUtils;
import com.zaldevel.ard.hsfs.utils.StringUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

public class MineVipActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RoundedImageView headerImage;
    private ImageView vipIcon;
    private TextView uidText, nameText;
    private TextView commissionText, teamCountText;
    private TextView descText;
    private TextView orderTcText;
    private TextView taskTcText;
    private TextView kaituanTcText;
    UserAuthZhuanyongjinModel userAuthModel;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_minevip;
    }

    @Override
    public final void refresh() {

    }

    @Override
    protected void release() {
    }

    @Override
    public final boolean isInitRequired() {
        // The screen cannot render without this model, so a missing extra ends the activity with
        // RESULT_CANCELED and returns false before any view is looked up.
        userAuthModel = (UserAuthZhuanyongjinModel) getIntent().getSerializableExtra("item");
        if (ValueUtils.isNull(userAuthModel)) {
            finishWithResult(RESULT_CANCELED, getIntent());
            return false;
        }
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(this);
        swipeRefresh = refreshLayout;
        TextView toolbar_tv = findViewById(R.id.toolbar_cent_tv);
        toolbar_tv.setVisibility(View.VISIBLE);
        toolbar_tv.setText("我的佣兵团");
        findViewById(R.id.toolbar_right_iv).setVisibility(View.GONE);
        findViewById(R.id.toolbar_left_iv).setOnClickListener(v -> onBackClick(v));
        headerImage = findViewById(R.id.header_iv);
        vipIcon = findViewById(R.id.is_vip);
        descText = findViewById(R.id.desc_tv);
        commissionText = findViewById(R.id.yjzsy_tv);
        teamCountText = findViewById(R.id.ybrs_tv);
        uidText = findViewById(R.id.id_tv);
        nameText = findViewById(R.id.name_tv);
        orderTcText = findViewById(R.id.ddtc_tv);
        taskTcText = findViewById(R.id.rwtc_tv);
        kaituanTcText = findViewById(R.id.kttc_tv);
        return true;
    }

    private void onBackClick(View v) {
        finishWithResult(RESULT_CANCELED, this.getIntent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public final void onRefresh() {
        // Re-renders the model already held without issuing a request, so pulled data is only as
        // new as the last successful reply handled in init.
        refreshOnResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void refreshOnResume() {
        StatUtils.trackEvent(26);
        // vip_rank 1 fills the header with the current user from UserPrefs under the label 我. Any
        // other rank, for example 2, fills it from agent_info under the label 我的团长, showing that
        // leader's uid, avatar, commission and member count.
        if (userAuthModel.userinfo.vip_rank == 1) {
            //自己
            uidText.setText("UID：" + StringUtils.nullToEmpty(UserPrefs.getUserId()));
            String header = UserPrefs.getAvatar();
            PicassoUtils.loadImage(getInstance(), header).into(headerImage, null);
            nameText.setText("我");
            commissionText.setText(String.valueOf(userAuthModel.userinfo.total_yj_rmb) + "元");
            // Numbers are turned to text with a unit suffix, so a member count of 3 becomes "3人".
            teamCountText.setText(String.valueOf(userAuthModel.userinfo.total_tudi_num) + "人");
        } else {
            //团长
            UserAuthZhuanyongjinModel.AgentInfo agentInfo = userAuthModel.userinfo.agent_info;
            uidText.setText("UID：" + StringUtils.nullToEmpty(agentInfo.agent_uid));
            String header = agentInfo.header_img;
            PicassoUtils.loadImage(getInstance(), header).into(headerImage, null);
            nameText.setText("我的团长");
            commissionText.setText(String.valueOf(agentInfo.total_yj_rmb) + "元");
            teamCountText.setText(String.valueOf(agentInfo.total_tudi_num) + "人");
        }
        // desc is parsed as HTML markup; a missing description is passed on as an empty string.
        descText.setText(Html.fromHtml(StringUtils.nullToEmpty(userAuthModel.desc)));
        // The tz_total figures are shown exactly as delivered; missing ones become empty strings.
        orderTcText.setText(StringUtils.nullToEmpty(userAuthModel.tz_total.order_tc));
        taskTcText.setText(StringUtils.nullToEmpty(userAuthModel.tz_total.task_tc));
        kaituanTcText.setText(StringUtils.nullToEmpty(userAuthModel.tz_total.kaituan_tc));
        //vip图标
        vipIcon.setVisibility(View.VISIBLE);
        headerImage.setBorderColor(AppUtils.getColor(R.color.app_bg_black));
    }

    @Override
    public final void init() {
        // With cache first, then network, OkGo can hand a stored body to onCacheSuccess before the
        // live reply reaches onSuccess.
        CacheMode mode = CacheMode.FIRST_CACHE_THEN_REQUEST;
        GetRequest<VipResponse<UserAuthZhuanyongjinModel>> request = ApiRequests.getZhuanyongjin("我的佣兵团", mode);
        request.execute(new JsonCallback<VipResponse<UserAuthZhuanyongjinModel>>() {
            @Override
            public void onStart(Request<VipResponse<UserAuthZhuanyongjinModel>, ? extends Request> request) {
                super.onStart(request);
                setRefreshing(true);
            }

            // a failure is reported once; the request is not sent again
            @Override
            public void onFailure(Response response, Throwable throwable) {
                showToast("网络出错了！");
            }

            @Override
            public void onCacheSuccess(Response<VipResponse<UserAuthZhuanyongjinModel>> response) {
                // A cached body is forwarded only when mode is IF_NONE_CACHE_REQUEST. Under the
                // FIRST_CACHE_THEN_REQUEST mode chosen above, the views are filled only from the
                // network reply.
                if (CacheMode.IF_NONE_CACHE_REQUEST == mode) {
                    onSuccess(response);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the spinner started in onStart once the request ends.
                setRefreshing(false);
            }

            @Override
            public void onSuccess(Response<VipResponse<UserAuthZhuanyongjinModel>> response) {
                // A null reply, an empty body or a code other than 1 goes to onError and leaves
                // the held model unchanged; only code 1 replaces the model and re-renders.
                if (response == null || response.body() == null || response.body().code != 1) {
                    onError(response);
                    return;
                }
                userAuthModel = response.body().data;
                refreshOnResume();
            }
        });
    }

    @Override
    public final String getPageName() {
        return "我的佣兵团";
    }
}
