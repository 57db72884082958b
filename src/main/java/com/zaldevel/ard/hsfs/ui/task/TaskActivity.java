/*
 * Runs one assigned task screen: it fetches a task from the server, counts down its time limits,
 * lets the user work through its steps, claims the reward and then shows a result page with
 * sharing options. isInitRequired reads the "item" extra, builds the views, the loading popup and
 * two dialogs, and starts timerTask; init fills the header and calls requestTask. The start-task
 * callback waits 2 seconds and then either shows the step list, shows a retry state in the popup,
 * re-executes the same request, or reports an error. The flags loadingShown, timerRunning and
 * taskCountdownRunning, the page cursor, taskModel and photoModel are shared by the click
 * handlers, the network callbacks and the one-second timer. A reward can only be claimed after a
 * jump_protocol step has opened its link and the commit countdown has finished.
 */
package com.zaldevel.ard.hsfs.ui.task;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.zaldevel.ard.hsfs.network.model.index_list.IndexListModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_init_photo.TaskAuthInitPhotoModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_receive_award.TaskAuthReceiveAwardModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_start_task.TaskAuthStartTaskModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_zhuanyongjin.UserAuthZhuanyongjinModel;
import com.zaldevel.ard.hsfs.ui.home.get.GetShareAdapter;
import com.zaldevel.ard.hsfs.ui.wode.BindListActivity;
import com.zaldevel.ard.hsfs.utils.ScreenUtils;
import com.zaldevel.ard.hsfs.utils.StatUtils;
import com.zaldevel.ard.hsfs.utils.StringUtils;
import com.zaldevel.ard.hsfs.utils.ResourceUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.widget.ProgressView;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;

/**
 * Implements View.OnClickListener so that a single onClick handles the close, change, retry, next,
 * commit and invite views.
 */
public class TaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * taskInfoView holds the current task and taskSuccessView holds the reward result; the success
     * handler of receiveAward swaps which one is visible.
     */
    View taskInfoView;
    View taskSuccessView;
    /**
     * After a reward, feiLl is shown when vip_rank is not "1" and shiLl when it is, so only one of
     * the two is visible at a time.
     */
    View feiLl;
    View shiLl;
    // 成功页控件
    TextView successPriceTv;
    TextView successTitleTv;
    TextView successContent1Tv;
    TextView successContent2Tv;
    TextView successContent3Tv;
    ProgressView progressView;
    private AlertDialog shareDialog;
    private AlertDialog compDialog;
    // 任务详情控件
    private ImageView iconIv;
    ImageView isVipIv;
    private TextView titleTv, contentTv, infoTitleTv, infoContentTv;
    TextView hintTv;
    CardView commitCv, changeCv;
    private TextView changeTv;
    TextView commitTv;
    /**
     * The commit countdown resets this before each run. The first tick comes 1 s after the jump
     * and shows (5); later ticks show 4, 3, 2 and 1, and at 0 the card is enabled, about 6 s after
     * the jump.
     */
    int countdownSeconds = 5; // 5秒倒计时用于提交按钮
    ImageView loadingIv;
    private TextView timeTv;
    private RelativeLayout getRl;
    private UserAuthZhuanyongjinModel.Shares shareItem;
    public TaskAdapter adapter;
    private Button inviteBtn;
    private RecyclerView shareRecyclerRv;
    GetShareAdapter shareAdapter;
    ImageView shareImgIv;
    RecyclerView recyclerRv;
    /**
     * One animation instance is shared by every showLoading call and is detached by setting null
     * on loadingIv wherever loading ends.
     */
    private RotateAnimation rotateAnimation;
    // Loading 控制
    private View popAnchorView;
    private PopupWindow loadingPopup;
    int elapsedSeconds = 0; // 已使用秒数，用于显示
    /**
     * Guards showLoading, so repeated calls while loading is shown do not restart the elapsed
     * timer. Each branch that ends or fails the loading state clears it again.
     */
    boolean loadingShown = false;
    /**
     * Only ever set, to true, when the first task arrives. From then on every timerTask tick
     * counts down the fields of the current taskModel.
     */
    private boolean taskCountdownRunning = false; // 倒计时控制
    /**
     * Cleared by stopTimer when the popup is dismissed and by the failure branches that keep the
     * popup open with the retry area.
     */
    private boolean timerRunning = false;
    private IndexListModel.Tasks task;
    RoundedImageView headerIv;
    TextView haveTv;
    TextView havePriceTv;
    /**
     * The latest started task. timerTask decrements its task_validtime and next_task_validtime in
     * place, so those fields are the live countdown state.
     */
    private TaskAuthStartTaskModel taskModel;
    /**
     * Cached jump target for the current task. It is cleared at the start of each task request, so
     * the first jump of a new task fetches it again and later jumps reuse it.
     */
    TaskAuthInitPhotoModel photoModel;
    private TextView compDescTv;
    /**
     * A single one-second loop drives both the task countdowns and the loading timer. With
     * task_validtime 3 the info text shows 3, 2, 1 and 0, and from the next tick on it shows the
     * expired text. With next_task_validtime 2 the change button shows (2), (1) and (0), and is
     * enabled on the following tick.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (taskCountdownRunning) {
                if (taskModel.task_detail.task_validtime < 0) {
                    // The check avoids setting the same expired text again on every later tick.
                    if (!ValueUtils.equalsNullSafe(infoContentTv.getText().toString(), "已过期")) {
                        infoContentTv.setText("已过期");
                    }
                } else {
                    infoContentTv.setText("剩余时间:" + String.valueOf(taskModel.task_detail.task_validtime) + "秒");
                    taskModel.task_detail.task_validtime--;
                }
                // The change card is enabled only once its countdown has gone below zero; until
                // then each tick keeps it greyed and not clickable.
                if (taskModel.task_detail.next_task_validtime < 0) {
                    changeCv.setCardBackgroundColor(AppUtils.getColor(R.color.app_bg_yellow));
                    changeTv.setText("更换任务");
                    changeTv.setTextColor(AppUtils.getColor(R.color.app_zt_black));
                    changeCv.setClickable(true);
                } else {
                    changeCv.setCardBackgroundColor(AppUtils.getColor(R.color.app_bg_deep_glay));
                    changeTv.setText("更换任务(" + String.valueOf(taskModel.task_detail.next_task_validtime) + "秒)");
                    changeTv.setTextColor(AppUtils.getColor(R.color.app_zt_deep_glay));
                    taskModel.task_detail.next_task_validtime--;
                    changeCv.setClickable(false);
                }
            }
            // 核心：已使用秒数增加（循环每秒执行一次）
            if (timerRunning) {
                timeTv.setText(String.valueOf(elapsedSeconds) + "秒");
                elapsedSeconds++;
            }
            // The loop reschedules itself on every tick whatever the flags are, so it keeps
            // running while both branches are idle.
            recyclerRv.postDelayed(this, 1000);
        }
    };
    /**
     * Sent with each start-task request and replaced by data.page from every response, or by 0
     * when the response has no data.
     */
    private long page = 0;

    /**
     * Handler for the share sheet's cancel view.
     */
    private void dismissShareDialog(View v) {
        shareDialog.dismiss();
    }

    /**
     * For the four app channels, the link text is copied, a matching hint goes into compDialog and
     * that dialog is shown. For copy_url, the toast is followed by the default branch, so the
     * share sheet closes and no hint dialog appears. Any other stype only closes the share sheet.
     */
    private void onShareItemClick(BaseQuickAdapter quickAdapter, View v, int position) {
        // Kept in a field because onCompNextClick later reads jump, protocol and error_msg from
        // it.
        shareItem = shareAdapter.getItem(position);
        ClipboardManager clipboard = (ClipboardManager) getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        String msg;
        switch (shareItem.stype) {
            case "weixin_pengyouquan":
                msg = "●已复制推广码\n\n●由于微信分享限制，请到朋友圈粘贴推广码";
                clipboard.setText(shareItem.fuzhi_text_url);
                break;
            case "weixin":
                msg = "●已复制推广码\n\n●由于微信分享限制,请到微信粘贴推广码";
                clipboard.setText(shareItem.fuzhi_text_url);
                break;
            case "qq":
                msg = "●已复制推广码\n\n●由于QQ分享限制，请到QQ粘贴推广码";
                clipboard.setText(shareItem.fuzhi_text_url);
                break;

            case "qzone":
                msg = "●已复制推广码\n\n●由于QQ空间分享限制，请到QQ空间粘贴推广码";
                clipboard.setText(shareItem.fuzhi_text_url);
                break;
            case "copy_url":
                clipboard.setText(shareItem.fuzhi_text_url);
                showToast("您的推广链接已复制成功，可以粘贴给您的朋友了");
            default:
                shareDialog.dismiss();
                return;
        }
        compDescTv.setText(StringUtils.nullToEmpty(msg));
        // The isShowing check prevents a second show call when compDialog is already open.
        if (compDialog != null && !compDialog.isShowing()) {
            compDialog.show();
        }
    }

    /**
     * With an empty jump, protocol is opened as an ACTION_VIEW URI; otherwise
     * ResourceUtils.openJump handles jump. Any exception while launching shows error_msg instead.
     * The finally block closes the share sheet on both paths, and compDialog is closed afterwards.
     */
    private void onCompNextClick(View v) {
        try {
            showToast("正在跳转...");
            if (ValueUtils.isEmptyString(shareItem.jump)) {
                getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shareItem.protocol)));
            } else {
                ResourceUtils.openJump(getInstance(), shareItem.jump, shareItem.error_msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(shareItem.error_msg);
        } finally {
            shareDialog.dismiss();
        }
        compDialog.dismiss();
    }

    /**
     * Builds the whole screen once. timerTask is posted only after recyclerRv is assigned, because
     * it reschedules itself through that view.
     */
    @Override
    public final boolean isInitRequired() {
        task = (IndexListModel.Tasks) getIntent().getSerializableExtra("item");
        // Without the "item" extra the screen ends at once with RESULT_CANCELED, and returning false
        // reports that initialization did not complete.
        if (task == null) {
            finishWithResult(RESULT_CANCELED, getIntent());
            return false;
        }
        // The anchor that showPopup uses to position and size the loading popup.
        popAnchorView = findViewById(R.id.pop);
        iconIv = findViewById(R.id.icon_iv);
        titleTv = findViewById(R.id.title_tv);
        contentTv = findViewById(R.id.content_tv);
        infoTitleTv = findViewById(R.id.info_title_tv);
        infoContentTv = findViewById(R.id.info_content_tv);
        changeCv = findViewById(R.id.change_cv);
        changeTv = findViewById(R.id.change_tv);
        commitTv = findViewById(R.id.commit_tv);
        commitCv = findViewById(R.id.commit_cv);
        commitCv.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so clickable is turned off after the listener
        // is attached. Commit stays disabled until its countdown ends, and change stays disabled
        // until timerTask enables it.
        commitCv.setClickable(false);
        findViewById(R.id.close_iv).setOnClickListener(this);
        changeCv.setOnClickListener(this);
        changeCv.setClickable(false);
        // loading 弹窗初始化
        View loadingView = LayoutInflater.from(this).inflate(R.layout.task_loading, null, false);
        // The popup fills its parent. The later setFocusable(false) replaces the focusable flag
        // given to the constructor.
        loadingPopup = new PopupWindow(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        loadingPopup.setAnimationStyle(R.style.anim_marquee_in_out);
        loadingPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingPopup.setOutsideTouchable(false);
        loadingPopup.setTouchable(true);
        loadingPopup.setFocusable(false);
        loadingPopup.setOutsideTouchable(false);
        loadingPopup.dismiss();
        // Any dismissal of the popup, including the one in hidePopup, stops the elapsed-seconds
        // display through stopTimer.
        loadingPopup.setOnDismissListener(this::stopTimer);
        loadingIv = loadingView.findViewById(R.id.laoding_iv);
        timeTv = loadingView.findViewById(R.id.time_tv);
        hintTv = loadingView.findViewById(R.id.hint_tv);
        getRl = loadingView.findViewById(R.id.get_rl);
        hintTv.setText("正在为您接取新的任务");
        getRl.setOnClickListener(this);
        // 旋转动画
        rotateAnimation = new RotateAnimation(0.0F, 360 * 10000.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(6000 * 10000L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(1);
        // 任务
        taskInfoView = findViewById(R.id.task_info);
        // Hidden until the first task arrives; code 1 in requestTask makes it visible.
        taskInfoView.setVisibility(View.INVISIBLE);
        recyclerRv = findViewById(R.id.recycler_rv);
        recyclerRv.setHasFixedSize(true);
        recyclerRv.setNestedScrollingEnabled(false);
        recyclerRv.setItemAnimator(new DefaultItemAnimator());
        adapter = new TaskAdapter();
        adapter.bindToRecyclerView(recyclerRv);
        // Child-view clicks in the step list go to onTaskStepClick, which branches on each step's
        // step_type.
        adapter.setOnItemChildClickListener(this::onTaskStepClick);
        recyclerRv.post(timerTask);
        // 任务完成页
        feiLl = findViewById(R.id.fei_ll);
        taskSuccessView = findViewById(R.id.task_success);
        successPriceTv = findViewById(R.id.success_pirce_tv);
        successTitleTv = findViewById(R.id.success_title_tv);
        successContent1Tv = findViewById(R.id.success_content1_tv);
        successContent2Tv = findViewById(R.id.success_content2_tv);
        successContent3Tv = findViewById(R.id.success_content3_tv);
        inviteBtn = findViewById(R.id.ljyq_btn);
        progressView = findViewById(R.id.progress_pv);
        // Hidden until a reward claim succeeds.
        taskSuccessView.setVisibility(View.INVISIBLE);
        shiLl = findViewById(R.id.shi_ll);
        headerIv = findViewById(R.id.header_iv);
        isVipIv = findViewById(R.id.is_vip);
        haveTv = findViewById(R.id.have_tv);
        havePriceTv = findViewById(R.id.hava_pirce_tv);
        findViewById(R.id.next_rl).setOnClickListener(this);
        inviteBtn.setOnClickListener(this);
        // 分享弹窗
        View shareView = LayoutInflater.from(getInstance()).inflate(R.layout.content_get_share, null, false);
        shareRecyclerRv = shareView.findViewById(R.id.share_recycler_rv);
        shareRecyclerRv.setItemAnimator(new DefaultItemAnimator());
        shareAdapter = new GetShareAdapter();
        shareAdapter.bindToRecyclerView(shareRecyclerRv);
        shareAdapter.setOnItemChildClickListener(this::onShareItemClick);
        shareImgIv = shareView.findViewById(R.id.share_img_iv);
        shareView.findViewById(R.id.share_cancel_tv).setOnClickListener(this::dismissShareDialog);
        // Bottom sheet that spans the screen width. Back can close it, but touching outside
        // cannot.
        shareDialog = new AlertDialog.Builder(this, R.style.commondialog).create();
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.setView(shareView);
        Window sw = shareDialog.getWindow();
        sw.getDecorView().setPadding(0, 0, 0, 0);
        sw.setLayout(ScreenUtils.getScreenWidth(getInstance()), ViewGroup.LayoutParams.WRAP_CONTENT);
        sw.setGravity(Gravity.BOTTOM);
        // 复制成功弹窗
        View compView = LayoutInflater.from(getInstance()).inflate(R.layout.content_get_share_comp, null, false);
        compDescTv = compView.findViewById(R.id.comp_desc_tv);
        compView.findViewById(R.id.comp_next_tv).setOnClickListener(this::onCompNextClick);
        // Not cancelable by back or outside touch; only comp_next_tv closes it, through
        // onCompNextClick. The decor view gets 150 px of padding on the left and right.
        compDialog = new AlertDialog.Builder(this, R.style.commondialog).create();
        compDialog.setCancelable(false);
        compDialog.setCanceledOnTouchOutside(false);
        compDialog.setView(compView);
        Window cw = compDialog.getWindow();
        cw.getDecorView().setPadding(150, 0, 150, 0);
        cw.setLayout(ScreenUtils.getScreenWidth(getInstance()), ViewGroup.LayoutParams.WRAP_CONTENT);
        cw.setGravity(Gravity.CENTER);
        return true;
    }

    private void stopTimer() {
        timerRunning = false;
    }

    /**
     * copy_value copies the step's value, bind_account opens BindListActivity for a result, and
     * jump_protocol opens the task link. Any other step_type does nothing.
     */
    private void onTaskStepClick(BaseQuickAdapter quickAdapter, View v, int position) {
        switch (adapter.getItem(position).step_type) {
            case "copy_value":
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(StringUtils.nullToEmpty(adapter.getItem(position).copy_value));
                showToast("复制成功！");
                break;
            case "bind_account":
                Intent intent = new Intent(getInstance(), BindListActivity.class);
                intent.putExtra("item", adapter.getItem(position).bind_init);
                intent.putExtra("only", true);
                // Request code 10005 is the one onActivityResult checks before refreshing the
                // list.
                startActivityForResult(intent, 10005);
                break;
            case "jump_protocol":
                // The first jump for a task fetches the photo data using the current task's toid,
                // so a task must already be loaded.
                if (ValueUtils.isNull(photoModel)) {
                    GetRequest<VipResponse<TaskAuthInitPhotoModel>> r = ApiRequests.initPhoto("做任务", CacheMode.NO_CACHE, taskModel.task_detail.toid);
                    r.execute(new JsonCallback<VipResponse<TaskAuthInitPhotoModel>>() {

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            TaskActivity.this.dismissLoadingDialog();
                        }

                        @Override
                        public void onStart(Request<VipResponse<TaskAuthInitPhotoModel>, ? extends Request> req) {
                            super.onStart(req);
                            // Shows the base activity's loading dialog rather than the task popup;
                            // onFinish closes it.
                            TaskActivity.this.showLoadingDialog("任务跳转中...");
                        }

                        @Override
                        public void onSuccess(Response<VipResponse<TaskAuthInitPhotoModel>> res) {
                            if (res != null && res.body() != null) {
                                if (res.body().code == 1) {
                                    try {
                                        photoModel = res.body().data;
                                        // photoModel is assigned before the launch. If the launch
                                        // throws, the cached value stays, so the next click takes
                                        // the cached branch, and the commit countdown does not
                                        // start.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(photoModel.photo_protocol)));
                                    } catch (Exception e) {
                                        showToast(photoModel.install_info);
                                        onError(res);
                                        return;
                                    }
                                    // The countdown starts only after a successful launch here.
                                    // The cached branch below does not start it again.
                                    countdownSeconds = 5;
                                    commitCv.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (countdownSeconds > 0) {
                                                commitTv.setText("领取奖励(" + countdownSeconds + ")");
                                                countdownSeconds--;
                                                commitCv.postDelayed(this, 1000);
                                            } else {
                                                commitTv.setText("领取奖励");
                                                commitCv.setCardBackgroundColor(AppUtils.getColor(R.color.app_bg_yellow));
                                                commitCv.setClickable(true);
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    // A non-1 code drops the cache, so the next click fetches
                                    // again, and greys the commit card.
                                    photoModel = null;
                                    commitCv.setCardBackgroundColor(AppUtils.getColor(R.color.app_bg_deep_glay));
                                    onError(res);
                                }
                            } else {
                                photoModel = null;
                                commitCv.setCardBackgroundColor(AppUtils.getColor(R.color.app_bg_deep_glay));
                            }
                        }

                        @Override
                        public void onFailure(Response res, Throwable e) {
                            showToast("网络出错了！");
                        }
                    });
                } else {
                    // Reuses the cached photo data; launch failures only show install_info.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(photoModel.photo_protocol)));
                    } catch (Exception e) {
                        showToast(photoModel.install_info);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the header from task, which isInitRequired set from the intent, and starts the first
     * task request.
     */
    @Override
    public final void init() {
        PicassoUtils.loadImage(getInstance(), task.pic).into(iconIv, null);
        titleTv.setText(StringUtils.nullToEmpty(task.title));
        contentTv.setText(StringUtils.nullToEmpty(task.task_desc));
        requestTask();
    }

    /**
     * One request object and one callback serve the whole fetch, because code 77 re-executes the
     * same request with the same callback.
     */
    private void requestTask() {
        final GetRequest<VipResponse<TaskAuthStartTaskModel>> taskRequest = ApiRequests.startTask("做任务", CacheMode.NO_CACHE, task.pid, page);
        taskRequest.execute(new JsonCallback<VipResponse<TaskAuthStartTaskModel>>() {

            @Override
            public void onStart(Request<VipResponse<TaskAuthStartTaskModel>, ? extends Request> request) {
                // The page parameter is re-applied on every start, so requests re-executed by the
                // code 77 branch carry the page from the latest response rather
                // than the one captured when taskRequest was built.
                taskRequest.params("page", page);
                super.onStart(request);
                // Every start, including retries and task changes, drops the cached jump data and
                // locks the commit card, so each task needs its own jump and countdown.
                photoModel = null;
                commitCv.setCardBackgroundColor(AppUtils.getColor(R.color.app_bg_deep_glay));
                commitCv.setClickable(false);
                // On a re-execution the popup is usually still marked as shown, so this call does
                // nothing and the elapsed timer keeps counting.
                showLoading();
            }

            @Override
            public void onError(Response<VipResponse<TaskAuthStartTaskModel>> res) {
                // The error state appears 2 s after the failure. The popup stays open with the
                // spinner hidden and the retry area visible.
                recyclerRv.postDelayed(() -> {
                    elapsedSeconds = 0; // 重置已使用时间
                    loadingShown = false;
                    loadingIv.setAnimation(null);
                    loadingIv.setVisibility(View.INVISIBLE);
                    timeTv.setVisibility(View.INVISIBLE);
                    getRl.setVisibility(View.VISIBLE);
                    hintTv.setText(StringUtils.nullToEmpty("网络出错了！"));
                    timerRunning = false;
                    super.onError(res);
                }, 2000);
            }

            @Override
            public void onSuccess(Response<VipResponse<TaskAuthStartTaskModel>> res) {
                // All result handling waits 2 s, so the loading popup stays at least that long
                // after a response arrives.
                recyclerRv.postDelayed(() -> {
                    if (res != null && res.body() != null) {
                        // page is updated before the code is checked, so a code 77 retry sends the
                        // page just received.
                        if (res.body().data != null) {
                            page = res.body().data.page;
                        } else {
                            page = 0;
                        }
                        switch (res.body().code) {
                            case 1:
                                // The task's countdown fields start here; timerTask takes them
                                // over on its next ticks. hidePopup below dismisses the popup,
                                // which also stops the elapsed timer.
                                taskModel = res.body().data;
                                infoTitleTv.setText(StringUtils.nullToEmpty(taskModel.task_detail.unit_price));
                                taskCountdownRunning = true;
                                infoContentTv.setText("剩余时间：" + String.valueOf(taskModel.task_detail.task_validtime) + "秒");
                                changeCv.setCardBackgroundColor(AppUtils.getColor(R.color.app_bg_deep_glay));
                                changeTv.setText("更换任务(" + String.valueOf(taskModel.task_detail.next_task_validtime) + "秒)");
                                changeTv.setTextColor(AppUtils.getColor(R.color.app_zt_deep_glay));
                                adapter.setNewData(taskModel.task_detail.step_list);
                                taskInfoView.setVisibility(View.VISIBLE);
                                taskSuccessView.setVisibility(View.GONE);
                                elapsedSeconds = 0; // 重置已使用时间
                                loadingShown = false;
                                loadingIv.setAnimation(null);
                                hidePopup();
                                taskInfoView.setVisibility(View.VISIBLE);
                                break;
                            // Code 0 keeps the popup open, stops the timer and shows the server's
                            // code_str beside the retry area.
                            case 0:
                                elapsedSeconds = 0; // 重置已使用时间
                                loadingShown = false;
                                loadingIv.setAnimation(null);
                                loadingIv.setVisibility(View.INVISIBLE);
                                timeTv.setVisibility(View.INVISIBLE);
                                getRl.setVisibility(View.VISIBLE);
                                hintTv.setText(StringUtils.nullToEmpty(res.body().code_str));
                                timerRunning = false;
                                break;
                            case 77: // 继续获取
                                // Executes again after another 500 ms, so each retry starts about
                                // 2.5 s after the previous response.
                                recyclerRv.postDelayed(() -> taskRequest.execute(this), 500);
                                break;
                            default:
                                // Unknown codes go through onError, which adds its own 2 s delay,
                                // so the error state appears about 4 s after the response.
                                onError(res);
                                break;
                        }
                    }
                }, 2000);
            }

            @Override
            public void onFailure(Response res, Throwable e) {
                showToast("网络出错了！");
            }
        });
    }

    // 显示 loading 弹窗并开始计时
    void showLoading() {
        // loadingShown makes the rest a one-time step until some handler clears the flag.
        if (loadingShown) return;
        loadingShown = true;
        loadingIv.setAnimation(rotateAnimation);
        elapsedSeconds = 0; // 重置已使用时间
        // Posted so that the popup is shown on a later pass of the main thread's queue instead of
        // inside the calling callback.
        recyclerRv.post(this::showPopup);
        getRl.setVisibility(View.GONE);
        loadingIv.setVisibility(View.VISIBLE);
        timeTv.setVisibility(View.VISIBLE);
        // 立即显示初始值为 0 秒
        timeTv.setText(String.valueOf(elapsedSeconds) + "秒");
        // 启动计时定时器
        timerRunning = true;
    }

    /**
     * Height is the screen height minus the anchor's visible bottom. For example, a 1920 px screen
     * and an anchor bottom of 300 give a 1620 px popup pinned to the bottom. The early return
     * avoids showing it twice.
     */
    private void showPopup() { // Android 7.0 及以上按锚点下方剩余高度显示
        if (loadingPopup.isShowing()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect r = new Rect();
            popAnchorView.getGlobalVisibleRect(r);
            int h = popAnchorView.getResources().getDisplayMetrics().heightPixels - r.bottom;
            loadingPopup.setHeight(h);
            loadingPopup.showAtLocation(popAnchorView, Gravity.BOTTOM, 0, 0);
        } else loadingPopup.showAsDropDown(popAnchorView);
    }

    /**
     * The null and isShowing checks let callers use this in any state. Dismissal also runs
     * stopTimer through the dismiss listener.
     */
    final void hidePopup() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    // 拦截物理返回键
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true for the back key's ACTION_UP skips super.onKeyUp, where Activity handles
        // back, so the screen is left through close_iv. Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            if (event.getAction() == KeyEvent.ACTION_UP) return true;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Closes the popup and both dialogs if they are open; closing the popup also stops the elapsed
     * timer.
     */
    @Override
    public final void release() {
        // 隐藏loading显示，关闭弹窗
        hidePopup();
        if (shareDialog != null && shareDialog.isShowing())
            shareDialog.dismiss();
        if (compDialog != null && compDialog.isShowing())
            compDialog.dismiss();
    }

    @Override
    public final void refreshOnResume() {
        // Reports stat event 26 through StatUtils.
        StatUtils.trackEvent(26);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_rl:
                // get_rl hides itself and then falls through into the same reload path as
                // change_cv and next_rl.
                v.setVisibility(View.GONE);
            case R.id.change_cv:  // fall-through
            case R.id.next_rl:
                // 继续接取下一个任务
                showLoading();
                // The error branches replace the hint text, so it is reset before every reload.
                hintTv.setText("正在为您接取新的任务");
                // The new request starts 2 s after the loading popup appears.
                getRl.postDelayed(TaskActivity.this::reloadTask, 2000);
                break;
            case R.id.close_iv:
                finishWithResult(RESULT_CANCELED, getIntent());
                break;
            case R.id.commit_cv:
                // Uses the current task's toid; the card only becomes clickable after a task is
                // loaded and its jump countdown has finished.
                GetRequest<VipResponse<TaskAuthReceiveAwardModel>> r = ApiRequests.receiveAward("做任务", CacheMode.NO_CACHE, taskModel.task_detail.toid);
                r.execute(new JsonCallback<VipResponse<TaskAuthReceiveAwardModel>>() {

                    @Override
                    public void onStart(Request<VipResponse<TaskAuthReceiveAwardModel>, ? extends Request> request) {
                        super.onStart(request);
                        // The hint is set after showLoading, so it replaces whatever text the
                        // popup had.
                        showLoading(); // 发送请求时显示loading
                        hintTv.setText("正在领取奖励");
                    }

                    @Override
                    public void onError(Response<VipResponse<TaskAuthReceiveAwardModel>> res) {
                        recyclerRv.postDelayed(() -> {
                            // Code 90 closes the loading state and shows a tip with code_str. Its
                            // OK button calls changeCv.performClick, which invokes the change_cv
                            // branch of onClick and requests a new task.
                            if (res.body() != null && res.body().code == 90) {
                                elapsedSeconds = 0; // 重置已使用时间
                                loadingShown = false;
                                loadingIv.setAnimation(null);
                                hidePopup();
                                taskInfoView.setVisibility(View.VISIBLE);
                                DialogBuilder tipDialog = DialogBuilder.create(getInstance()).build();
                                tipDialog.setTitle("温馨提示").setCancelable(false).setCanceledOnTouchOutside(false).setMessage(res.body().code_str, AppUtils.getColor(R.color.app_zt_black)).setPositiveButton("确定", v -> {
                                    changeCv.performClick(); // 模拟点击更换按钮
                                    tipDialog.dialog.dismiss();
                                }).show();
                            } else {
                                elapsedSeconds = 0; // 重置已使用时间
                                loadingShown = false;
                                loadingIv.setAnimation(null);
                                hidePopup();
                                taskInfoView.setVisibility(View.VISIBLE);
                                super.onError(res);
                            }
                        }, 2000);
                    }

                    @Override
                    public void onSuccess(Response<VipResponse<TaskAuthReceiveAwardModel>> res) {
                        // Success handling runs only for code 1. Any other code, or a missing
                        // body, goes through this callback's onError override.
                        if (res != null && res.body() != null) {
                            if (res.body().code == 1) {
                                // After 2 s the task panel is replaced by the result panel and the
                                // account figures are stored in UserPrefs before save is called.
                                recyclerRv.postDelayed(() ->
                                {
                                    elapsedSeconds = 0; // 重置已使用时间
                                    loadingShown = false;
                                    loadingIv.setAnimation(null);
                                    hidePopup();
                                    taskInfoView.setVisibility(View.GONE);
                                    taskSuccessView.setVisibility(View.VISIBLE);
                                    TaskAuthReceiveAwardModel data = res.body().data;
                                    UserPrefs.setVipRank(data.vip_rank);
                                    UserPrefs.setTixianRmb(data.tixian_rmb);
                                    UserPrefs.setTotalYjRmb(data.total_yj_rmb);
                                    UserPrefs.setTotalRmb(data.total_rmb);
                                    UserPrefs.save(getInstance());
                                    // For vip_rank "1" the page shows member counts, earnings and
                                    // the avatar. Otherwise it shows how many more invites are
                                    // needed: with need_tudi_num 10 and total_tudi_num 3 it shows
                                    // 7.
                                    if (ValueUtils.equalsNullSafe("1", data.vip_rank)) {
                                        feiLl.setVisibility(View.GONE);
                                        shiLl.setVisibility(View.VISIBLE);
                                        haveTv.setText("拥有佣兵 " + data.total_tudi_num + " 人");
                                        havePriceTv.setText("赚得佣金 " + data.total_yj_rmb + " 元");
                                        String headUrl = UserPrefs.getAvatar();
                                        PicassoUtils.loadImage(getInstance(), headUrl).into(headerIv, null);
                                        successPriceTv.setText(StringUtils.nullToEmpty(data.receive_rmb));
                                    } else {
                                        feiLl.setVisibility(View.VISIBLE);
                                        shiLl.setVisibility(View.GONE);
                                        successPriceTv.setText(StringUtils.nullToEmpty(data.receive_rmb));
                                        successTitleTv.setText("您还不是团长");
                                        successContent1Tv.setText("升级团长还需邀请");
                                        successContent2Tv.setText(String.valueOf(data.need_tudi_num - data.total_tudi_num));
                                        successContent3Tv.setText("人");
                                        double ratio = data.total_tudi_num / data.need_tudi_num;
                                        // A zero ratio is shown as 0.1, so the progress bar is
                                        // never drawn empty; for example, total_tudi_num 0 gives
                                        // 0.1.
                                        if (ratio == 0) ratio = 0.1;
                                        progressView.setProgress(ratio);
                                    }
                                    // Reads back the rank that was just saved, so the badge and
                                    // border follow data.vip_rank.
                                    if (ValueUtils.equalsNullSafe("1", UserPrefs.getVipRank())) {
                                        isVipIv.setVisibility(View.VISIBLE);
                                        headerIv.setBorderColor(AppUtils.getColor(R.color.app_bg_black));
                                    } else {
                                        isVipIv.setVisibility(View.GONE);
                                        headerIv.setBorderColor(AppUtils.getColor(R.color.app_bg_white));
                                    }
                                    showToast(res.body().code_str);
                                    PicassoUtils.loadImage(getInstance(), data.haibao_url).into(shareImgIv, null);
                                    // The share list is replaced only when share_center is
                                    // present; otherwise the previous items stay.
                                    if (!ValueUtils.isNull(data.share_center)) {
                                        shareAdapter.setNewData(data.share_center);
                                    }
                                }, 2000);
                            } else {
                                onError(res);
                                return;
                            }
                        } else
                            onError(res);
                    }

                    @Override
                    public void onFailure(Response res, Throwable e) {
                        showToast("网络出错了！");
                    }
                });
                break;
            case R.id.ljyq_btn:
                // The isShowing check stops a second show call while the share sheet is already
                // open.
                if (shareDialog != null && !shareDialog.isShowing())
                    shareDialog.show();
                break;
        }
    }

    /**
     * Target of the method reference posted by onClick; it starts a new start-task request.
     */
    private void reloadTask() {
        requestTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 绑定成功后刷新
        if (requestCode == 10005) if (!ValueUtils.isEmptyString(TaskAdapter.headerImage) && !ValueUtils.isEmptyString(TaskAdapter.userName))
            adapter.notifyDataSetChanged();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_task;
    }

    /**
     * The same string is passed as the first argument to every ApiRequests call in this class.
     */
    @Override
    public final String getPageName() {
        return "做任务";
    }

    /**
     * Left empty; this screen reloads only through requestTask.
     */
    @Override
    public void refresh() {
    }
}
