/*
 * Runs the app's main screen: five tabs in a pager, a notice and placard loading chain that drives
 * an unread red dot, and three non-cancelable dialogs for a reward, its completion and a system
 * placard. isInitRequired wires the views, builds the pager and dialogs and publishes static
 * references. init then starts loadNotices, whose callbacks chain into the placard request,
 * refreshNoticeState, and then either the placard dialog or loadUserInfo plus loadBindInfo.
 * loadUserInfo may open the gift dialog; a tap there starts RegistActivity under request 10002,
 * and onActivityResult swaps in the completion dialog, whose tap reruns the chain. The notice
 * lists, unread flags and placardNotice are shared by all these callbacks.
 */
package com.zaldevel.ard.hsfs.ui.home;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.ActivityStack;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.base.BaseFragment;
import com.zaldevel.ard.hsfs.jni.JNI;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.notice_sys_list.NoticeSysListModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_bindinfo.UserAuthBindinfoModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;
import com.zaldevel.ard.hsfs.ui.login.RegistActivity;
import com.zaldevel.ard.hsfs.utils.ScreenUtils;
import com.zaldevel.ard.hsfs.utils.StatUtils;
import com.zaldevel.ard.hsfs.utils.StringUtils;
import com.zaldevel.ard.hsfs.utils.config.flags.AppSettings;
import com.zaldevel.ard.hsfs.utils.prefs.AccountStore;
import com.zaldevel.ard.hsfs.utils.cache.BindCache;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.widget.CannotScrollViewPager;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;
import com.zaldevel.ard.hsfs.widget.dialog.Effectstype;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen hosting five tabs in a pager, plus the gift, completion and placard dialogs. The
 * static fields expose this instance, the pager and the fragments to the static dialog helpers, so
 * those helpers work only after isInitRequired has run.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Overwritten with the newest instance each time isInitRequired runs; onBindDialogConfirm
     * reaches myLayout through it, so it acts on whichever instance initialised last.
     */
    public static HomeActivity instance;
    /**
     * Static like the fragments below, so it points at the pager of the most recently initialised
     * instance; loadUserInfo and onActivityResult read its current item to pick the tab to
     * refresh.
     */
    public static CannotScrollViewPager viewPager;
    /**
     * Index order is home, task, hot, get, my (0 to 4); the pager adapter, the page listener and
     * every refreshData lookup index this list by pager position, so that order must stay in step
     * with the switch cases in onPageSelected and onClick.
     */
    List<Pair<TabHolder, BaseFragment>> tabs;
    public static HomeFragment homeFragment;
    public static TaskFragment taskFragment;
    public static HotFragment hotFragment;
    public static GetFragment getFragment;
    public static MyFragment myFragment;
    public View toolbar;
    public TextView toolbarCenterText;
    public ImageView toolbarLeftIcon;
    public ImageView toolbarRightIcon;
    public View homeLayout;
    public View taskLayout;
    public View getLayout;
    public View hotLayout;
    public View myLayout;
    /**
     * The commission tab's button (get_ll); OrderActivity clicks it to switch to that tab.
     */
    public View plusTab;
    /**
     * The tab bar's unread marker; refreshNoticeState makes it visible when either unread flag is
     * true and copies its visibility to myFragment.redDot.
     */
    public View redDot;
    /**
     * Starting at 0 means the first back press always shows the toast, since the current time
     * minus 0 is far above 2000 ms.
     */
    private long lastBackTime = 0;

    /**
     * onGiftDismiss sets this to null, so after the first dismissal the null checks in
     * loadUserInfo and onActivityResult keep the gift dialog from showing again in this instance.
     */
    private android.support.v7.app.AlertDialog giftDialog;
    private android.support.v7.app.AlertDialog compDialog;
    android.support.v7.app.AlertDialog placardDialog;
    private ImageView giftIcon;
    /**
     * Both flags are cleared by their request's onError and recomputed by refreshNoticeState;
     * either one being true shows redDot.
     */
    public boolean hasUnreadNotice;
    public boolean hasUnreadPlacard;
    /**
     * Replaced only by a successful response with a non-empty items list; an empty or failed
     * response leaves the previous list in place, so refreshNoticeState keeps using old entries.
     */
    public List<NoticeSysListModel.NoticeSysList> noticeList;
    public List<NoticeSysListModel.NoticeSysList> placardList;
    /**
     * The first placard of the last list seen by refreshNoticeState; it persists across reloads so
     * that a newer list whose first msg_id differs is detected as a new placard.
     */
    public NoticeSysListModel.NoticeSysList placardNotice;
    TextView placardContent;

    @Override
    public final boolean isInitRequired() {
        // Published before anything else so the static helpers and the static fragment fields
        // refer to this instance.
        instance = this;

        new StringBuilder("stringFromJNI-->").append(JNI.stringFromJNI());
        StatUtils.trackEvent(14);

        toolbar = findViewById(R.id.widget_toolbar);
        toolbarCenterText = findViewById(R.id.toolbar_cent_tv);
        toolbarLeftIcon = findViewById(R.id.toolbar_left_iv);
        toolbarRightIcon = findViewById(R.id.toolbar_right_iv);
        viewPager = findViewById(R.id.viewPager);
        TextView shouyeTextView = findViewById(R.id.shouye_tv);
        ImageView shouyeImageView = findViewById(R.id.shouye_iv);
        TextView taskTextView = findViewById(R.id.task_tv);
        ImageView taskImageView = findViewById(R.id.task_iv);

        TextView hotTextView = findViewById(R.id.hot_tv);
        ImageView hotImageView = findViewById(R.id.hot_iv);
        TextView getTextView = findViewById(R.id.get_tv);
        ImageView getImageView = findViewById(R.id.get_iv);
        TextView myTextView = findViewById(R.id.wode_tv);
        ImageView myImageView = findViewById(R.id.wode_iv);

        redDot = findViewById(R.id.red_v);
        homeLayout = findViewById(R.id.shouye_ll);
        homeLayout.setOnClickListener(this);
        taskLayout = findViewById(R.id.task_ll);
        taskLayout.setOnClickListener(this);
        getLayout = findViewById(R.id.get_ll);
        getLayout.setOnClickListener(this);
        plusTab = getLayout;
        hotLayout = findViewById(R.id.hot_ll);
        hotLayout.setOnClickListener(this);
        myLayout = findViewById(R.id.wode_ll);
        myLayout.setOnClickListener(this);

        TabHolder shouyeTab = new TabHolder();
        shouyeTab.icon = shouyeImageView;
        shouyeTab.label = shouyeTextView;

        TabHolder taskTab = new TabHolder();
        taskTab.icon = taskImageView;
        taskTab.label = taskTextView;

        TabHolder hotTab = new TabHolder();
        hotTab.icon = hotImageView;
        hotTab.label = hotTextView;

        TabHolder getTab = new TabHolder();
        getTab.icon = getImageView;
        getTab.label = getTextView;

        TabHolder myTab = new TabHolder();
        myTab.icon = myImageView;
        myTab.label = myTextView;

        tabs = new ArrayList<>();
        // When the fragment manager already holds fragments, they are reused instead of creating
        // second copies; the casts rely on positions 0 to 4 holding the fragment types in tab
        // order.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (ValueUtils.isEmptyList(fragmentList)) {
            homeFragment = new HomeFragment();
            taskFragment = new TaskFragment();
            hotFragment = new HotFragment();
            getFragment = new GetFragment();
            myFragment = new MyFragment();
        } else {
            homeFragment = (HomeFragment) fragmentList.get(0);
            taskFragment = (TaskFragment) fragmentList.get(1);
            hotFragment = (HotFragment) fragmentList.get(2);
            getFragment = (GetFragment) fragmentList.get(3);
            myFragment = (MyFragment) fragmentList.get(4);
        }
        tabs.add(new Pair<TabHolder, BaseFragment>(shouyeTab, homeFragment));
        tabs.add(new Pair<TabHolder, BaseFragment>(taskTab, taskFragment));
        tabs.add(new Pair<TabHolder, BaseFragment>(hotTab, hotFragment));
        tabs.add(new Pair<TabHolder, BaseFragment>(getTab, getFragment));
        tabs.add(new Pair<TabHolder, BaseFragment>(myTab, myFragment));

        // FragmentPagerAdapter asks getItem only for a position it has no fragment for yet, so
        // each page is taken from tabs at most once per manager.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int i) {
                return tabs.get(i).second;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Recolours every tab on each selection: the selected one gets #E6645A and its
                // pressed icon, all others #A1A1A1 and the plain icon. For position 2, i=2 gets
                // main_hot_press in red while i=0 gets main_shouye in grey.
                for (int i = 0; i < tabs.size(); i++) {
                    // Defaults to the pressed home icon; case 0 switches to the plain icon only
                    // when not selected, while cases 1 to 4 assign both variants explicitly.
                    int resId = R.mipmap.main_shouye_press;
                    String resColor = "";
                    boolean on = position == i;
                    switch (i) {
                        case 0: {
                            resColor = on ? "#E6645A" : "#A1A1A1";
                            if (!on) resId = R.mipmap.main_shouye;
                            break;
                        }

                        case 1: {
                            resColor = on ? "#E6645A" : "#A1A1A1";
                            resId = on ? R.mipmap.main_task_press : R.mipmap.main_task;
                            break;
                        }

                        case 2: {
                            resColor = on ? "#E6645A" : "#A1A1A1";
                            resId = on ? R.mipmap.main_hot_press : R.mipmap.main_hot;
                            break;
                        }
                        case 3: {
                            resColor = on ? "#E6645A" : "#A1A1A1";
                            resId = on ? R.mipmap.main_get_press : R.mipmap.main_get;
                            break;
                        }
                        case 4: {
                            resColor = on ? "#E6645A" : "#A1A1A1";
                            resId = on ? R.mipmap.main_wode_press : R.mipmap.main_wode;
                            break;
                        }
                    }

                    if (tabs.get(i).first.label != null)
                        tabs.get(i).first.label.setTextColor(Color.parseColor(resColor));
                    if (tabs.get(i).first.icon != null)
                        tabs.get(i).first.icon.setImageResource(resId);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int px) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The limit equals the page count, so with five pages every fragment stays attached while
        // switching tabs and none is recreated.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setCurrentItem(0);

        // 领取提示
        View giftView = LayoutInflater.from(this).inflate(R.layout.content_gift, null, false);
        // giftIcon both opens RegistActivity on tap and carries the scale pulse driven by
        // animRunnable.
        giftIcon = giftView.findViewById(R.id.linqu_iv);
        giftIcon.setOnClickListener(this::onGiftClick);
        giftView.findViewById(R.id.close_iv).setOnClickListener(this::onGiftCloseClick);
        // Not cancelable by back or an outside tap; it closes only through the close icon or
        // onActivityResult, and its key listener shakes it instead.
        giftDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.commondialog).create();
        giftDialog.setCancelable(false);
        giftDialog.setCanceledOnTouchOutside(false);
        giftDialog.setView(giftView);
        giftDialog.setOnDismissListener(this::onGiftDismiss);
        // The window is captured once so the key listener can shake its decor view.
        Window giftDialogWin = giftDialog.getWindow();
        giftDialog.setOnKeyListener((dialog, keyCode, event) ->
                handleGiftBackKey(giftDialogWin, dialog, keyCode, event)
        );

        // 完成提示对话框
        View compView = LayoutInflater.from(this).inflate(R.layout.content_gift_comp, null, false);
        // ztLayout is slid up by 100 dp when the completion dialog opens and moved again in
        // onCompClick.
        ztLayout = compView.findViewById(R.id.zt_rl);
        compView.findViewById(R.id.comp_rl).setOnClickListener(this::onCompClick);

        compDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.commondialog).create();
        compDialog.setCancelable(false);
        compDialog.setCanceledOnTouchOutside(false);
        compDialog.setView(compView);
        Window compDialogWin = compDialog.getWindow();
        compDialog.setOnKeyListener((dialog, keyCode, event) ->
                handleCompBackKey(compDialogWin, dialog, keyCode, event)
        );

        // 公告提示
        View placardView = LayoutInflater.from(this).inflate(R.layout.content_placard, null, false);
        // Filled with the placard's HTML in the placard callback's onFinish before the dialog is
        // shown.
        placardContent = placardView.findViewById(R.id.content_tv);
        // The OK button and close icon share one listener that only dismisses; onPlacardDismiss
        // does the follow-up work either way.
        View.OnClickListener cl = this::onPlacardClick;
        placardView.findViewById(R.id.ok_cv).setOnClickListener(cl);
        placardView.findViewById(R.id.xx_iv).setOnClickListener(cl);

        placardDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.commondialog).create();
        placardDialog.setCancelable(false);
        placardDialog.setCanceledOnTouchOutside(false);
        placardDialog.setView(placardView);
        placardDialog.setOnDismissListener(this::onPlacardDismiss);
        Window dialogWin = placardDialog.getWindow();
        // 150 px of padding on each side inside a window as wide as the screen, so the content is
        // the screen width minus 300 px, e.g. 1080 px gives 780 px.
        dialogWin.getDecorView().setPadding(150, 0, 150, 0);
        dialogWin.setLayout(ScreenUtils.getScreenWidth(this), WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWin.setGravity(Gravity.CENTER);
        placardDialog.setOnKeyListener((dialog, keyCode, event) ->
                handlePlacardBackKey(dialogWin, dialog, keyCode, event)
        );

        // Statistics setup runs on a background thread so isInitRequired does not wait for it.
        new Thread(this::initStatistics).start();

        return true;
    }

    @Override
    public final void init() {
        // With IF_NONE_CACHE_REQUEST a cached response, when present, is handled through
        // onCacheSuccess; otherwise the network result arrives in onSuccess.
        loadNotices(CacheMode.IF_NONE_CACHE_REQUEST);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A dialog still showing when its activity is destroyed leaks its window; giftDialog can
        // already be null after its first dismissal, hence the null checks.
        if (giftDialog != null && giftDialog.isShowing()) giftDialog.dismiss();
        if (compDialog != null && compDialog.isShowing()) compDialog.dismiss();
        if (placardDialog != null && placardDialog.isShowing()) placardDialog.dismiss();
    }

    @Override
    public final void refreshOnResume() {
        StatUtils.trackEvent(26);
    }

    /**
     * The completion dialog's content view that slides up when it opens and is repositioned by
     * onCompClick.
     */
    private View ztLayout;

    /**
     * 去绑定
     */
    public static void showBindWorkDialog() {
        // Its only button leads to onBindDialogConfirm, which moves the user to the my tab.
        final DialogBuilder dialog = DialogBuilder.create(getInstance()).build();
        dialog.setTitle("温馨提示")
                .setMessage("必须绑定了作品，才能做任务赚钱哦^_^", AppUtils.getColor(R.color.app_zt_black))
                .setNegativeButton("确定", view -> onBindDialogConfirm(view, dialog))
                .show();
    }

    private static void onBindDialogConfirm(View view, DialogBuilder dialog) {
        // performClick runs onClick for wode_ll, selecting page 4 and calling onTabSelected;
        // refreshView is then posted to run 200 ms later on myLayout's handler.
        dialog.dialog.dismiss();

        instance.myLayout.performClick();
        instance.myLayout.postDelayed(HomeActivity::refreshMyFragment, 200L);
    }

    private static void refreshMyFragment() {
        myFragment.refreshView();
    }

    /**
     * 显示登录对话框
     */
    public static void showLoginTipDialog(Activity context, String message) {
        // A null message is shown as empty text via nullToEmpty.
        final DialogBuilder dialog = DialogBuilder.create(context).build();
        dialog.setTitle("温馨提示")
                .setMessage(StringUtils.nullToEmpty(message), AppUtils.getColor(R.color.app_zt_black))
                .setPositiveButton("登录", view -> gotoRegister(context, dialog, view))
                .setNegativeButton("关闭", view -> dismissDialog(view, dialog))
                .show();
    }

    private static void dismissDialog(View view, DialogBuilder d) {
        d.dialog.dismiss();
    }

    private static void gotoRegister(Activity context, DialogBuilder d, View view) {
        // Request 10002 returns to the given activity's onActivityResult; only when that activity
        // is HomeActivity does it swap the gift dialog for the completion dialog.
        Intent intent = new Intent(BaseActivity.getAppContext(), RegistActivity.class);
        context.startActivityForResult(intent, 10002);
        d.dialog.dismiss();
    }

    private int animCounter = 0;
    /**
     * Each run picks the scale from the counter's parity, odd giving 0.8 and even giving 1,
     * animates over 1000 ms and schedules itself again as the end action. From counter 0 the icon
     * goes 0.8, 1, 0.8 and so on, one full cycle every 2 s, until cancelGiftAnim stops it.
     */
    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            float s = ++animCounter % 2 == 1 ? 0.8f : 1f;
            giftIcon.animate().scaleX(s).scaleY(s).setDuration(1000)
                    .withEndAction(animRunnable)
                    .start();
        }
    };

    /**
     * Used as the end action of the reset in onGiftDismiss, so the chained pulse stops only after
     * the scale is back to 1.
     */
    private void cancelGiftAnim() {
        giftIcon.animate().cancel();
    }

    private void onGiftClick(View view) {
        // Uses the same request code as gotoRegister, so the result lands in the 10002 branch of
        // onActivityResult.
        startActivityForResult(new Intent(BaseActivity.getAppContext(), RegistActivity.class), 10002);
    }

    private void onGiftCloseClick(View view) {
        giftDialog.dismiss();
    }

    /**
     * Resetting the counter makes a later pulse start at 0.8 again; the 1 ms animation snaps the
     * scale to 1 and then cancels the animator, and the null field marks the gift dialog as used.
     */
    private void onGiftDismiss(DialogInterface dialog) {
        animCounter = 0;
        giftIcon.animate().scaleX(1f).scaleY(1f).setDuration(1)
                .withEndAction(this::cancelGiftAnim)
                .start();
        giftDialog = null;
    }

    /**
     * While the dialog is showing, every key event is consumed, not only back, since keyCode is
     * not checked; the window shakes instead of the dialog closing. The completion and placard
     * handlers below follow the same rule.
     */
    private boolean handleGiftBackKey(Window window, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (giftDialog.isShowing()) {
            Effectstype.Shake.getAnimator().start(window.getDecorView());
            return true;
        }
        return false;
    }

    private void onCompClick(View view) {
        // translationY is absolute, so this sets +100 dp, the opposite of the -100 dp set when the
        // dialog opened. Reloading with FIRST_CACHE_THEN_REQUEST makes the callbacks ignore cached
        // data, so fresh network results drive the refreshed red dot and user info.
        compDialog.dismiss();
        // 回位
        ztLayout.animate().translationY(ScreenUtils.dp2px(this, 100)).setDuration(1).start();
        // 重新加载通知列表
        loadNotices(CacheMode.FIRST_CACHE_THEN_REQUEST);
    }

    private boolean handleCompBackKey(Window window, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (compDialog.isShowing()) {
            Effectstype.Shake.getAnimator().start(window.getDecorView());
            return true;
        }
        return false;
    }

    private void onPlacardClick(View view) {
        placardDialog.dismiss();
    }

    private void onPlacardDismiss(DialogInterface dialog) {
        // Only the in-memory flag is set here; refreshNoticeState decides unread state again from
        // the stored ID lists on the next run. Loading user and bind info here continues the chain
        // that onFinish deferred while the placard was unread, always with
        // FIRST_CACHE_THEN_REQUEST whatever mode started it.
        placardNotice.isRead = true;
        loadUserInfo(CacheMode.FIRST_CACHE_THEN_REQUEST);
        loadBindInfo(CacheMode.FIRST_CACHE_THEN_REQUEST);
    }

    private boolean handlePlacardBackKey(Window window, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (placardDialog.isShowing()) {
            Effectstype.Shake.getAnimator().start(window.getDecorView());
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Two presses within 2000 ms exit. A press at time t shows the toast and records t; a
        // press at t+1500 calls exitApp, while a press at t+2500 shows the toast again and
        // restarts the window. After exitApp the event still goes to super.onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long currentBackTime = System.currentTimeMillis();
            if (currentBackTime - lastBackTime > 2 * 1000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackTime = currentBackTime;
                return true;
            } else {
                ActivityStack.exitApp();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Chain: notice list, then placard list, then refreshNoticeState, then either the placard
     * dialog or the user and bind info. The placard request starts only from the outer callback's
     * onFinish() override.
     */
    final void loadNotices(CacheMode mode) {
        PostRequest<VipResponse<NoticeSysListModel>> request = ApiRequests.getUserNotices("HOME", mode);

        // Each callback uses the mode captured from the call, so onCacheSuccess acts only on an
        // IF_NONE_CACHE_REQUEST run, and the same mode is passed on to every later request in the
        // chain.
        JsonCallback<VipResponse<NoticeSysListModel>> callback = new JsonCallback<VipResponse<NoticeSysListModel>>() {

            @Override
            public void onCacheSuccess(Response<VipResponse<NoticeSysListModel>> response) {
                // Only with IF_NONE_CACHE_REQUEST is the response received here run through the
                // same handling as onSuccess(). Other modes ignore it here.
                if (CacheMode.IF_NONE_CACHE_REQUEST == mode) onSuccess(response);
            }

            @Override
            public void onFailure(Response response, Throwable t) {
                // A failure ends here; onFinish still goes on to the placards.
            }

            @Override
            public void onSuccess(Response<VipResponse<NoticeSysListModel>> response) {
                // A null response or a code other than 1 goes to onError(), which clears
                // hasUnreadNotice. An empty items list leaves noticeList unchanged.
                if (response == null || response.body() == null || response.body().code != 1)
                    onError(response);
                else if (response.body().data != null && !ValueUtils.isEmptyList(response.body().data.items))
                    noticeList = response.body().data.items;
            }

            @Override
            public void onError(Response<VipResponse<NoticeSysListModel>> response) {
                super.onError(response);

                hasUnreadNotice = false;
            }

            @Override
            public void onFinish() {
                // onFinish runs after either onSuccess or onError, so the placard request starts
                // however the notice request ended.
                super.onFinish();

                PostRequest<VipResponse<NoticeSysListModel>> placardRequest = ApiRequests.getSysNotices("HOME", mode);

                JsonCallback<VipResponse<NoticeSysListModel>> placardCallback = new JsonCallback<VipResponse<NoticeSysListModel>>() {
                    @Override
                    public void onCacheSuccess(Response<VipResponse<NoticeSysListModel>> response) {
                        // Same rule as the notice request: cached placards count only when the
                        // chain started with IF_NONE_CACHE_REQUEST.
                        if (CacheMode.IF_NONE_CACHE_REQUEST == mode) onSuccess(response);
                    }

                    @Override
                    public void onFailure(Response response, Throwable t) {
                    }

                    @Override
                    public void onSuccess(Response<VipResponse<NoticeSysListModel>> response) {
                        // Mirrors the notice handling: a failed or non-1 response clears
                        // hasUnreadPlacard through onError, and an empty items list keeps the old
                        // placardList.
                        if (response == null || response.body() == null || response.body().code != 1)
                            onError(response);
                        else if (response.body().data != null && !ValueUtils.isEmptyList(response.body().data.items))
                            placardList = response.body().data.items;
                    }

                    @Override
                    public void onError(Response<VipResponse<NoticeSysListModel>> response) {
                        super.onError(response);

                        hasUnreadPlacard = false;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // Runs only once both requests have finished, so refreshNoticeState sees
                        // the notice and placard lists from this round.
                        refreshNoticeState();

                        // The dialog decision reads placardNotice.isRead, not hasUnreadPlacard. An
                        // unread placard is shown and user and bind loading waits for
                        // onPlacardDismiss; otherwise both load right away.
                        if (placardNotice != null && !placardNotice.isRead) {
                            // Each <point> marker becomes a red bullet and each CRLF a <br>, so
                            // "<point>A\r\nB" renders as a red dot, A, a line break, then B.
                            String html = placardNotice.content
                                    .replaceAll("<point>", "<font color='red'>●</font>")
                                    .replaceAll("\r\n", "<br>")
                                    ;

                            placardContent.setText(Html.fromHtml(html));
                            // The showing check keeps a rerun of the chain from showing the dialog
                            // a second time while it is still up.
                            if (placardDialog != null && !placardDialog.isShowing())
                                placardDialog.show();
                        } else {
                            loadUserInfo(mode);
                            loadBindInfo(mode);
                        }
                    }
                };

                placardRequest.execute(placardCallback);
            }
        };

        request.execute(callback);
    }

    /**
     * Recomputes both unread flags from the in-memory lists and the stored read IDs, then sets
     * redDot and mirrors it on myFragment's dot. It changes only isRead flags and fields in
     * memory, never the stored ID lists.
     */
    public final void refreshNoticeState() {
        // 刷新通知状态
        if (!ValueUtils.isEmptyList(noticeList)) {
            // With no stored IDs at all, any non-empty notice list counts as unread.
            if (ValueUtils.isEmptyString(UserPrefs.getUserNoticeIds())) hasUnreadNotice = true;
            else {
                // Stored IDs are comma-separated msg_ids and blank pieces are skipped. Each notice
                // found among them is marked read; the flag takes the current notice's state and
                // the loop stops at the first unread one. With IDs "7,9" and notices 7 and 8: 7 is
                // marked read, the flag is false, then 8 has no match, the flag becomes true and
                // the loop stops.
                String[] readNotices = UserPrefs.getUserNoticeIds()
                        .split(",")
                        ;
                for (NoticeSysListModel.NoticeSysList n : noticeList) {
                    for (String s : readNotices) {
                        if (!ValueUtils.isEmptyString(s)
                                && ValueUtils.equalsNullSafe(n.msg_id, s)
                                ) {
                            n.isRead = true;
                            break;
                        }
                    }

                    // isRead is never reset here, so a notice marked read on an earlier run stays
                    // read even without a matching stored ID.
                    hasUnreadNotice = !n.isRead;
                    if (hasUnreadNotice) break;
                }
            }
        } else hasUnreadNotice = false;
        // 刷新公告状态
        if (!ValueUtils.isEmptyList(placardList)) {
            // Only the first entry is tracked. A first sighting or a changed msg_id makes it the
            // new placardNotice and counts as unread; the same msg_id as before counts as seen.
            NoticeSysListModel.NoticeSysList latest = placardList.get(0);
            if (placardNotice == null) {
                placardNotice = latest;
                // 首次获取，标记为未读
                hasUnreadPlacard = true;
            } else if (!ValueUtils.equalsNullSafe(placardNotice.msg_id, latest.msg_id)) {
                // 最新一条与当前公告不同时，将最新一条设为未读
                placardNotice = latest;
                hasUnreadPlacard = true;
            } else {
                placardNotice.isRead = true;
                hasUnreadPlacard = false;
            }

            // 是否已读提醒
            if (AccountStore.getSysNoticeIds() != null) {
                String[] readPlacards = AccountStore.getSysNoticeIds().split(",");
                for (NoticeSysListModel.NoticeSysList p : placardList) {
                    for (String s : readPlacards) {
                        if (!ValueUtils.isEmptyString(s) && ValueUtils.equalsNullSafe(p.msg_id, s)) {
                            p.isRead = true;
                            break;
                        }
                    }

                    hasUnreadPlacard = !p.isRead;
                    if (hasUnreadPlacard) break;
                }
            } else {
                // 没有已读记录时设为未读
                hasUnreadPlacard = true;
            }
        } else hasUnreadPlacard = false;
        // 显示未读消息状态
        if (hasUnreadNotice || hasUnreadPlacard)
            redDot.setVisibility(View.VISIBLE);
        else redDot.setVisibility(View.GONE);
        // 同步到我的页面
        if (myFragment != null && myFragment.redDot != null)
            myFragment.redDot.setVisibility(redDot.getVisibility());
    }

    /**
     * Loads the withdrawal info and stores the visible part through BindCache; only success has an
     * effect here.
     */
    private void loadBindInfo(CacheMode mode) {
        GetRequest<VipResponse<UserAuthBindinfoModel>> request = ApiRequests.getBindInfo("HOME", mode);

        JsonCallback<VipResponse<UserAuthBindinfoModel>> callback = new JsonCallback<VipResponse<UserAuthBindinfoModel>>() {
            @Override
            public void onCacheSuccess(Response<VipResponse<UserAuthBindinfoModel>> response) {
                if (CacheMode.IF_NONE_CACHE_REQUEST == mode) onSuccess(response);
            }

            @Override
            public void onFailure(Response response, Throwable t) {
            }

            @Override
            public void onSuccess(Response<VipResponse<UserAuthBindinfoModel>> response) {
                if (response == null || response.body() == null || response.body().code != 1)
                    onError(response);
                else {
                    UserAuthBindinfoModel data = response.body().data;
                    ArrayList<UserAuthBindinfoModel.TixianInfo> list = data.tixian_info;
                    // 过滤显示字段
                    ArrayList<UserAuthBindinfoModel.TixianInfo> copy = null;
                    // Keeps only entries with is_show == 1. copy stays null when the list is null
                    // or no entry qualifies, so saveTixianInfos then receives null rather than an
                    // empty list.
                    if (list != null)
                        for (UserAuthBindinfoModel.TixianInfo info : list)
                            if (info != null && info.is_show == 1) {
                                if (copy == null) copy = new ArrayList<>();
                                copy.add(info);
                            }
                    // 保存筛选后的提现信息
                    BindCache.saveTixianInfos(copy);
                }
            }
        };

        request.execute(callback);
    }

    /**
     * On success: updates the user info, refreshes the current tab 500 ms later, and shows the
     * gift dialog with its pulse if the reward was not yet received. The IF_NONE_CACHE_REQUEST
     * path in onCacheSuccess() does the same without saveUserInfo.
     */
    public final void loadUserInfo(CacheMode mode) {
        // Uses the same pattern as the other requests: the mode decides whether onCacheSuccess
        // does anything.
        PostRequest<VipResponse<UserAuthUserinfoModel>> request = ApiRequests.userInfo("HOME", mode);

        JsonCallback<VipResponse<UserAuthUserinfoModel>> callback = new JsonCallback<VipResponse<UserAuthUserinfoModel>>() {

            @Override
            public void onSuccess(Response<VipResponse<UserAuthUserinfoModel>> response) {
                if (response == null || response.body() == null || response.body().code != 1) {
                    onError(response);
                    return;
                }

                // saveUserInfo is inherited; it gets the data only on this network path, while the
                // cache path below skips it.
                HomeActivity.this.saveUserInfo(response.body().data);

                // Refreshes whichever tab is current when the 500 ms delay ends, not the one
                // current when the response arrived.
                viewPager.postDelayed(() -> {
                    refreshCurrentFragment();
                }, 500L);

                // Shown only while no reward has been received and the dialog has not been
                // dismissed before (giftDialog is null after that). The first pulse step runs
                // inline: the counter goes from 0 to 1, giving scale 0.8 over 1000 ms, and
                // animRunnable carries on from there.
                if (!UserPrefs.hasReceivedReward() && giftDialog != null && !giftDialog.isShowing()) {
                    giftDialog.show();
                    float s = ++animCounter % 2 == 1 ? 0.8f : 1f;
                    giftIcon.animate().scaleX(s).scaleY(s).setDuration(1000)
                            .withEndAction(animRunnable)
                            .start();
                }
            }

            private void refreshCurrentFragment() {
                tabs.get(viewPager.getCurrentItem()).second.refreshData();
            }

            @Override
            public void onCacheSuccess(Response<VipResponse<UserAuthUserinfoModel>> response) {
                // Only for IF_NONE_CACHE_REQUEST; this does the same refresh and gift check as
                // onSuccess but without saving the cached data.
                if (CacheMode.IF_NONE_CACHE_REQUEST == mode) {
                    viewPager.postDelayed(() -> {
                        refreshCurrentFragmentAfterCache();
                    }, 500L);

                    if (!UserPrefs.hasReceivedReward() && giftDialog != null && !giftDialog.isShowing()) {
                        giftDialog.show();
                        float s = ++animCounter % 2 == 1 ? 0.8f : 1f;
                        giftIcon.animate().scaleX(s).scaleY(s).setDuration(1000)
                                .withEndAction(animRunnable)
                                .start();
                    }
                }
            }

            private void refreshCurrentFragmentAfterCache() {
                tabs.get(viewPager.getCurrentItem()).second.refreshData();
            }

            @Override
            public void onFailure(Response response, Throwable t) {
            }
        };

        request.execute(callback);
    }

    @Override
    public void onClick(View v) {
        // Switches the pager by the tapped layout's id, then does that tab's extra work.
        switch (v.getId()) {
            case R.id.shouye_ll: {
                viewPager.setCurrentItem(0);
                homeFragment.refreshView();
                break;
            }

            case R.id.task_ll: {
                viewPager.setCurrentItem(1);
                // Of the tab branches, only task hides the toolbar and only hot and get show it
                // again, each with its own centred title and no side icons; home and my leave the
                // toolbar as it is.
                toolbar.setVisibility(View.GONE);
                taskFragment.refreshTili();
                break;
            }

            case R.id.hot_ll: {
                viewPager.setCurrentItem(2);
                // Reaches the toolbar through the fragment's homeActivity field and shows only the
                // centred title.
                hotFragment.homeActivity.toolbar.setVisibility(View.VISIBLE);
                hotFragment.homeActivity.toolbarLeftIcon.setVisibility(View.GONE);
                hotFragment.homeActivity.toolbarRightIcon.setVisibility(View.GONE);
                hotFragment.homeActivity.toolbarCenterText.setVisibility(View.VISIBLE);
                hotFragment.homeActivity.toolbarCenterText.setText("上热门");
                break;
            }

            case R.id.get_ll: {
                viewPager.setCurrentItem(3);
                // Same toolbar setup as the hot tab, with the commission title instead.
                getFragment.homeActivity.toolbar.setVisibility(View.VISIBLE);
                getFragment.homeActivity.toolbarLeftIcon.setVisibility(View.GONE);
                getFragment.homeActivity.toolbarRightIcon.setVisibility(View.GONE);
                getFragment.homeActivity.toolbarCenterText.setVisibility(View.VISIBLE);
                getFragment.homeActivity.toolbarCenterText.setText("赚佣金");
                break;
            }

            case R.id.wode_ll: {
                viewPager.setCurrentItem(4);
                myFragment.onTabSelected();
                break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10001 records event 10 either way; only RESULT_OK goes on to open RegistActivity
        // with isLock true under request 10002.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                StatUtils.trackEvent(10);
                startActivityForResult(new Intent(getAppContext(), RegistActivity.class)
                                .putExtra("isLock", true)
                        , 10002
                );
            } else StatUtils.trackEvent(10);
        } else if (requestCode == 10002) {
            // For 10002, a cancel only records the event. RESULT_OK closes the gift dialog and
            // opens the completion dialog with ztLayout sliding up 100 dp over 1000 ms; any other
            // code just closes the gift dialog. Every non-cancel result then records the event and
            // refreshes the current tab's data. Dismissing the gift dialog runs onGiftDismiss,
            // which nulls it, so it will not reappear.
            if (resultCode == RESULT_CANCELED) StatUtils.trackEvent(10);
            else {
                if (resultCode == RESULT_OK) {
                    if (giftDialog != null && giftDialog.isShowing()) {
                        giftDialog.dismiss();
                    }

                    if (compDialog != null && !compDialog.isShowing()) {
                        compDialog.show();
                        // 将提示上移显示
                        ztLayout.animate().translationY(-ScreenUtils.dp2px(this, 100))
                                .setDuration(1000)
                                .start();
                    }
                } else if (giftDialog != null && giftDialog.isShowing()) {
                    giftDialog.dismiss();
                }

                StatUtils.trackEvent(10);

                tabs.get(viewPager.getCurrentItem()).second
                        .refreshData();
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化统计配置
     */
    private void initStatistics() {
        // Configures the Baidu Mobstat StatService and runs on the background thread started at
        // the end of isInitRequired. Logs are sent on a time-interval strategy, and debug output
        // follows AppSettings.enabled.
        StatService.setAppChannel(this, "76115315a2", false);
        StatService.setSessionTimeOut(30);
        StatService.setLogSenderDelayed(0);//0延迟发送
        // 按时间间隔发送日志
        StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);
        StatService.setDebugOn(AppSettings.enabled);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public final String getPageName() {
        // The same "HOME" string is passed as the first argument to every ApiRequests call in this
        // class.
        return "HOME";
    }

    @Override
    public final void refresh() {
    }

    @Override
    protected void release() {
    }

    /**
     * Holds one tab's icon and label; onPageSelected recolours them and checks each for null
     * before use.
     */
    public final class TabHolder {
        public ImageView icon;
        public TextView label;
    }
}
