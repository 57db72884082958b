/*
 * Runs the app's main screen: five bottom tabs, each a TabHolder (icon and title) paired with a
 * fragment, shown in a CannotScrollViewPager whose page changes restyle every tab. init registers
 * for push, configures StatService on a worker thread, fetches login settings (which set
 * WeChatManager.appId) and fetches user info that may open an update prompt. The update path runs
 * showUpdateDialog, then permissions_external_storage, then downloadApk, then isSignedLikeThisApp,
 * and installs only after that check passes. Tourist users get a login popup on resume and before
 * the guarded tabs open. Static fields expose the pager, the fragments and the latest instance to
 * other classes.
 */
package com.zaldevel.ard.hsfs.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.base.BaseFragment;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.public_loginc.PublicLoginC;
import com.zaldevel.ard.hsfs.network.model.user_userInfoDDD.UserUserInfoDDDModel;
import com.zaldevel.ard.hsfs.ui.home.TaskFragment;
import com.zaldevel.ard.hsfs.ui.market.MarketFragment;
import com.zaldevel.ard.hsfs.ui.mine.MineFragment;
import com.zaldevel.ard.hsfs.ui.setting.VideoActivity;
import com.zaldevel.ard.hsfs.ui.task.TaskListFragment;
import com.zaldevel.ard.hsfs.ui.task.FabuTypeFragment;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.Base64Utils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.LogUtils;
import com.zaldevel.ard.hsfs.utils.Md5Utils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.config.flags.AppSettings;
import com.zaldevel.ard.hsfs.utils.permission.PermissionUtils;
import com.zaldevel.ard.hsfs.utils.tencent.push.QQPushMessageReceiver;
import com.zaldevel.ard.hsfs.utils.tencent.wechat.WeChatManager;
import com.zaldevel.ard.hsfs.widget.CannotScrollViewPager;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Public and static so code outside this activity can switch tabs; it is reassigned every time
     * setupViewPager runs.
     */
    public static CannotScrollViewPager viewPager;
    /**
     * Set in setupViewPager: either new instances or the fragments the fragment manager restored,
     * taken by index 0 to 4.
     */
    public static TaskFragment homeFragment;
    public static FabuTypeFragment fabuFragment;
    public static MarketFragment marketFragment;
    public static TaskListFragment recordFragment;
    public static MineFragment mineFragment;
    /**
     * List index equals pager position and the index branches in onPageSelected: 0 task, 1 fabu, 2
     * fuli, 3 jilu, 4 wode.
     */
    private List<Pair<TabHolder, BaseFragment>> tabs;
    /**
     * Visible until UserPrefs.fuli holds a value; the fuli_ll click stores "1" and hides it.
     */
    private View welfareRedDot;
    public View mineRedDot;//我的红点
    /**
     * Prompt built in showUpdateDialog; the download's onStart dismisses it and clears it to null.
     */
    private DialogBuilder updateDialog;
    /**
     * Also carries the install button whose visibility downloadProgress switches at 100 percent.
     */
    private DialogBuilder downloadDialog = null;
    /**
     * Set in isInitRequired, so it points at the most recently built MainActivity.
     */
    public static MainActivity instance = null;
    /**
     * bgView and popLayout form the first-visit guide; startLogin also posts onto bgView.
     */
    public View bgView;
    public LinearLayout popLayout;

    @Override
    protected String getPageName() {
        // Also the tag for the user-info, login and APK download requests.
        return "首页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Session timeout is 30, logs are sent with no delay on a time-interval strategy of 1, and
     * debug output follows AppSettings.enabled.
     */
    private void setupStatistics() {

        // Runs on a worker thread started from init, not on the UI thread.
        StatService.setAppChannel(this, "YOUR_STAT_CHANNEL", false);
        //设置session间隔时间
        StatService.setSessionTimeOut(30);
        StatService.setLogSenderDelayed(0);
        StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);
        StatService.setDebugOn(AppSettings.enabled);

    }

    /**
     * On success the device token becomes RequestFactory.channelId, so requests built later by
     * RequestFactory can use it; a failure only logs and leaves channelId as it was.
     */
    private void registerPush() {
        //表示开启日志
        XGPushConfig.enableDebug(this, QQPushMessageReceiver.enabled);

        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                LogUtils.error(QQPushMessageReceiver.TAG, "注册成功，设备token为：" + data);
                // String.valueOf turns a null token into the text "null" rather than null.
                RequestFactory.channelId = String.valueOf(data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                LogUtils.error(QQPushMessageReceiver.TAG, "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    @Override
    protected boolean isInitRequired() {
        // Each new activity overwrites instance, so it always points at the newest one even after
        // an older one is gone.
        instance = this;
        findView(R.id.task_ll).setOnClickListener(this);
        findView(R.id.fabu_ll).setOnClickListener(this);
        findView(R.id.fuli_ll).setOnClickListener(this);
        findView(R.id.jilu_ll).setOnClickListener(this);
        findView(R.id.wode_ll).setOnClickListener(this);

        this.welfareRedDot = findView(R.id.fuli_v);
        this.mineRedDot = findView(R.id.wode_v);

        // On a first launch nothing is stored, so the dot shows; once fuli_ll stores "1" later
        // launches hide it.
        if (ValueUtils.isEmptyString(UserPrefs.getString(this, UserPrefs.fuli))) {
            this.welfareRedDot.setVisibility(View.VISIBLE);
        } else {
            this.welfareRedDot.setVisibility(View.GONE);
        }

        // bindViews runs before setupViewPager so bgView and popLayout exist before any tab or
        // login code uses them; the method always returns true.
        bindViews();
        setupViewPager();
        return true;
    }

    private void bindViews() {
        bgView = findViewById(R.id.bg_v);
        popLayout = findViewById(R.id.pop_ll);
        findViewById(R.id.wzdl_iv).setOnClickListener(this);
    }

    @SuppressLint("RestrictedApi")
    private void setupViewPager() {
        viewPager = findView(R.id.viewPager);
        TextView task_tv = findView(R.id.task_tv);
        ImageView task_iv = findView(R.id.task_iv);
        ImageView fabu_iv = findView(R.id.fabu_iv);
        TextView fabu_tv = findView(R.id.fabu_tv);
        ImageView fuli_iv = findView(R.id.fuli_iv);
        TextView fuli_tv = findView(R.id.fuli_tv);
        TextView wode_tv = findView(R.id.wode_tv);
        ImageView wode_iv = findView(R.id.wode_iv);
        ImageView jilu_iv = findView(R.id.jilu_iv);
        TextView jilu_tv = findView(R.id.jilu_tv);


        // Each holder keeps one tab's icon and title so onPageSelected can restyle them by index.
        TabHolder taskTab = new TabHolder();
        taskTab.icon = task_iv;
        taskTab.title = task_tv;
        TabHolder fabuTab = new TabHolder();
        fabuTab.icon = fabu_iv;
        fabuTab.title = fabu_tv;
        TabHolder fuliTab = new TabHolder();
        fuliTab.icon = fuli_iv;
        fuliTab.title = fuli_tv;
        TabHolder jiluTab = new TabHolder();
        jiluTab.icon = jilu_iv;
        jiluTab.title = jilu_tv;
        TabHolder wodeTab = new TabHolder();
        wodeTab.icon = wode_iv;
        wodeTab.title = wode_tv;

        this.tabs = new ArrayList<>();

        // A non-empty list means the fragment manager restored the pager's fragments after
        // recreation; the casts require them in tab order 0 to 4.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (ValueUtils.isEmptyList(fragments)) {
            homeFragment = new TaskFragment();
            fabuFragment = new FabuTypeFragment();
            marketFragment = new MarketFragment();
            recordFragment = new TaskListFragment();
            mineFragment = new MineFragment();
        } else {
            homeFragment = (TaskFragment) fragments.get(0);
            fabuFragment = (FabuTypeFragment) fragments.get(1);
            marketFragment = (MarketFragment) fragments.get(2);
            recordFragment = (TaskListFragment) fragments.get(3);
            mineFragment = (MineFragment) fragments.get(4);
        }
        this.tabs.add(new Pair<>(taskTab, homeFragment));
        this.tabs.add(new Pair<>(fabuTab, fabuFragment));
        this.tabs.add(new Pair<>(fuliTab, marketFragment));
        this.tabs.add(new Pair<>(jiluTab, recordFragment));
        this.tabs.add(new Pair<>(wodeTab, mineFragment));

        // The adapter serves pages straight from tabs, so page count and order follow that list
        // (five pages).
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).second;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each tab gets its pressed icon and orange #E85C2B if its index is the selected
                // position, otherwise its plain icon and grey #A1A1A1. Example: position 2 gives
                // main_market_press in orange and leaves tabs 0, 1, 3 and 4 grey.
                for (int i = 0; i < tabs.size(); i++) {
                    int iconResId;
                    String color;
                    if (i == 0) {
                        if (i == position) {
                            color = "#E85C2B";
                            iconResId = R.mipmap.main_task_press;
                        } else {
                            color = "#A1A1A1";
                            iconResId = R.mipmap.main_task;
                        }
                    } else if (i == 1) {
                        if (i == position) {
                            color = "#E85C2B";
                            iconResId = R.mipmap.main_fabu_press;
                        } else {
                            color = "#A1A1A1";
                            iconResId = R.mipmap.main_fabu;
                        }
                    } else if (i == 2) {
                        if (i == position) {
                            color = "#E85C2B";
                            iconResId = R.mipmap.main_market_press;
                        } else {
                            color = "#A1A1A1";
                            iconResId = R.mipmap.main_market;
                        }
                    } else if (i == 3) {
                        if (i == position) {
                            color = "#E85C2B";
                            iconResId = R.mipmap.main_jilu_press;
                        } else {
                            color = "#A1A1A1";
                            iconResId = R.mipmap.main_jilu;
                        }
                    } else if (i == 4) {
                        if (i == position) {
                            color = "#E85C2B";
                            iconResId = R.mipmap.main_wode_press;
                        } else {
                            color = "#A1A1A1";
                            iconResId = R.mipmap.main_wode;
                        }
                    } else {
                        iconResId = R.mipmap.main_task_press;
                        color = "#E85C2B";
                    }
                    TextView title = tabs.get(i).first.title;
                    // Null checks skip a tab whose view was missing from the layout instead of
                    // throwing.
                    if (title != null) {
                        title.setTextColor(Color.parseColor(color));
                    }
                    ImageView icon = tabs.get(i).first.icon;
                    if (icon != null) {
                        icon.setImageResource(iconResId);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 默认对导航项进行缓存操作
        viewPager.setOffscreenPageLimit(tabs.size());

        // Tourists open on tab 1 and, the first time only, see a tutorial video; tutorial2 is
        // stored right after starting it, so the video shows once. Other users open on tab 3 until
        // wzdl_iv has stored tutorial1, then on tab 1.
        if (UserPrefs.isTourist()) {
            viewPager.setCurrentItem(1);
            if (ValueUtils.isEmptyString(UserPrefs.getString(getInstance(), UserPrefs.tutorial2))) {
                Intent intent = new Intent(BaseActivity.getInstance(), VideoActivity.class);
                intent.putExtra("msg", "您已确保已经学会如何互粉了？教程还可以在'我的'界面找到");
                intent.putExtra("btn", "学习如何互粉");
                intent.putExtra("filepath", "android.resource://com.zaldevel.ard.hsfs/2131492864");
                startActivity(intent);
                UserPrefs.saveAll(getInstance(), new UserPrefs.KeyValue(UserPrefs.tutorial2, "1"));
            }
        } else {
            if (ValueUtils.isEmptyString(UserPrefs.getString(getInstance(), UserPrefs.tutorial1))) {
                viewPager.setCurrentItem(3);
            } else {
                viewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * WXEntryActivity got the WeChat app's answer: the WeChat login's loading dialog goes.
     */
    public void onWeChatResult() {
        dismissLoadingDialog();
    }

    /**
     * Hides the first-visit guide (bg_v, pop_ll) that wzdl_iv closes.
     */
    public void hideOverlay() {
        popLayout.setVisibility(View.GONE);
        bgView.setVisibility(View.GONE);
    }

    /**
     * Holds the icon and title views of one bottom tab; setupViewPager fills it and onPageSelected
     * reads it.
     */
    public class TabHolder {
        public ImageView icon;
        public TextView title;
    }

    @Override
    protected void release() {

    }

    @Override
    protected void init() {
        registerPush();
        //在子线程中初始化统计设置
        new Thread(this::setupStatistics).start();
        loadLoginInfo();
        loadUserInfo();
    }

    /**
     * May open the update dialog. It is called from init and again on every tab click.
     */
    private void loadUserInfo() {
        // Only a response with a body and data reaches showUpdateDialog; failures are ignored.
        GetRequest request = RequestFactory.userInfoRequest(getPageName());
        request.execute(new JsonCallback<VipResponse<UserUserInfoDDDModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<UserUserInfoDDDModel>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    UserUserInfoDDDModel m = response.body().data;
                    showUpdateDialog(m.stit, m.ddd, m.desc, m.tit);
                }
            }

            @Override
            public void onFailure(Response response, Throwable t) {
            }
        });
    }

    /**
     * ddd is Base64 for the download URL, and stit must match an MD5 of that URL with
     * MainApplication.signSalt and a fixed suffix, or nothing is shown. desc and tit are decoded
     * for the message and title, with fixed fallbacks when they come out empty. The dialog cannot
     * be cancelled, so the update button is its only action.
     */
    public void showUpdateDialog(String stit, String ddd, String desc, String tit) {
        if (ValueUtils.isEmptyString(ddd)) return;
        String url = new String(Base64.decode(ddd, Base64.DEFAULT));
        String name = Md5Utils.md5(url + MainApplication.signSalt + "123456789...", true);
        // Any stit that differs from the computed name, including a missing one, ends here with no
        // dialog.
        if (!ValueUtils.equalsNullSafe(stit, name)) return;
        if (ValueUtils.isEmptyString(url)) return;
        // downloadDialog is non-null from download start until the download or verification
        // fails. This stops repeated loadUserInfo calls from prompting again mid-download.
        if (downloadDialog != null) return;
        String content = Base64Utils.decode(desc);
        String title = Base64Utils.decode(tit);
        if (ValueUtils.isEmptyString(content)) {
            content = "发现新版本，请务必升级！";
        }
        updateDialog = DialogBuilder.create(getInstance()).build();
        if (ValueUtils.isEmptyString(title)) {
            title = "温馨提示";
        }
        updateDialog.setTitle(title)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(content, AppUtils.getColor(R.color.app_zt_black))
                .setPositiveButton("更新", v -> {
                    // The download goes through the storage-permission check first rather than
                    // starting straight away.
                    if (!TextUtils.isEmpty(url)) {
                        permissions_external_storage(url);
                    }
                }).show();
    }

    /**
     * Starting at 0 means the first back press is always more than 2000 ms later, so it shows the
     * toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Double press to exit. Example: a press at 10000 ms shows the toast and stores 10000; a press
     * at 11500 ms is 1500 ms later and exits; a press at 12500 ms instead is 2500 ms later, so the
     * toast shows again and 12500 is stored. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastBackPressTime > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = nowTime;
                return true;
            } else {
                System.exit(0);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * WeChatManager.appId ends up empty unless the response carries a non-empty P3LK. Only a
     * non-empty value makes popupDialog's WeChat login visible.
     */
    private void loadLoginInfo() {
        PostRequest request = RequestFactory.publicLoginRequest(getPageName());
        request.execute(new JsonCallback<VipResponse<PublicLoginC>>() {
            @Override
            public void onSuccess(Response<VipResponse<PublicLoginC>> response) {
                // Every missing level clears appId, so a value from an earlier response does not
                // outlive a bad one; a failure leaves appId unchanged.
                if (ValueUtils.isNull(response)) {
                    WeChatManager.appId = "";
                } else {
                    if (ValueUtils.isNull(response.body())) {
                        WeChatManager.appId = "";
                    } else {
                        if (ValueUtils.isNull(response.body().data)) {
                            WeChatManager.appId = "";
                        } else {
                            if (ValueUtils.isEmptyString(response.body().data.P3LK)) {
                                WeChatManager.appId = "";
                            } else {
                                WeChatManager.appId = response.body().data.P3LK;
                                // A popup opened before this response arrived has its WeChat login
                                // shown now.
                                if (popupDialog != null) {
                                    popupDialog.setWxVisible(true);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Response response, Throwable t) {
            }
        });
    }

    @Override
    protected void refreshOnResume() {
        if (UserPrefs.isTourist()) {
            startLogin();
        } else {
            if (popupDialog != null) {
                popupDialog.dismiss();
            }
        }
    }

    @Override
    public void refresh() {
        if (mineFragment != null)
            mineFragment.refreshData();
        if (homeFragment != null)
            homeFragment.refreshTili();//刷新体力
        if (recordFragment != null)
            recordFragment.onVisibleRefresh();
        if (fabuFragment != null)
            fabuFragment.refreshData();
    }

    @Override
    public void onClick(View v) {

        // Every click, wzdl_iv included, requests user info again, so an update prompt can open on
        // any tab tap.
        loadUserInfo();

        switch (v.getId()) {
            case R.id.task_ll:
                // A tourist's first tap on the task tab plays its tutorial and returns without
                // switching; tutorial3 is stored, so the next tap goes on to the login check.
                if (UserPrefs.isTourist() && ValueUtils.isEmptyString(UserPrefs.getString(getInstance(), UserPrefs.tutorial3))) {
                    Intent intent = new Intent(getInstance(), VideoActivity.class);
                    intent.putExtra("filepath", "android.resource://com.zaldevel.ard.hsfs/2131492865");
                    intent.putExtra("msg", "您已确保已经学会如何赚体力了？教程还可以在'我的'界面找到");
                    intent.putExtra("btn", "学习如何赚体力");
                    getInstance().startActivity(intent);
                    UserPrefs.saveAll(getInstance(), new UserPrefs.KeyValue(UserPrefs.tutorial3, "1"));

                    return;
                }

                // interceptIfNotLoggedIn returns true after opening the login popup, so a tourist
                // stays on the current tab.
                if (interceptIfNotLoggedIn()) {
                    return;
                }
                viewPager.setCurrentItem(0);
                break;
            // Hides the guide as hideOverlay does and also stores tutorial1, which makes
            // setupViewPager open tab 1 instead of tab 3 on later launches.
            case R.id.wzdl_iv:
                popLayout.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                UserPrefs.saveAll(getInstance(), new UserPrefs.KeyValue(UserPrefs.tutorial1, "1"));
                break;
            // The fabu tab has no login check, so tourists can always open it.
            case R.id.fabu_ll:
                viewPager.setCurrentItem(1);
                break;
            case R.id.fuli_ll:
                if (interceptIfNotLoggedIn()) {
                    return;
                }
                // The red dot is cleared only after the login check passes.
                welfareRedDot.setVisibility(View.GONE);
                UserPrefs.saveAll(this, new UserPrefs.KeyValue(UserPrefs.fuli, "1"));
                viewPager.setCurrentItem(2);
                break;
            case R.id.jilu_ll:
                if (interceptIfNotLoggedIn()) {
                    return;
                }
                viewPager.setCurrentItem(3);
                break;
            case R.id.wode_ll:
                if (interceptIfNotLoggedIn()) {
                    return;
                }
                viewPager.setCurrentItem(4);
                break;
        }
    }

    /**
     * Opens the login prompt once the window is attached; a popup needs the window's token.
     */
    private void startLogin() {
        bgView.post(this::interceptIfNotLoggedIn);
    }

    /**
     * For a tourist it opens the popup on R.id.layout with two actions, QQ then WeChat; each
     * starts its login and then closes the popup. Both actions cast getInstance to MainActivity,
     * so the current activity must be this one when they run.
     */
    public boolean interceptIfNotLoggedIn() {
        if (UserPrefs.isTourist()) {
            getInstance().showPopupDialog(findViewById(R.id.layout), () -> {
                        ((MainActivity) getInstance()).startQqLogin();
                        getInstance().dismissPopupDialog();
                    }
                    , () -> {
                        ((MainActivity) getInstance()).startWechatLogin();
                        getInstance().dismissPopupDialog();
                    }
            );
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10007 with RESULT_OK goes to the task tab; a return from the settings dialog
        // only logs; otherwise result 10005 closes the guide and goes to tab 1, and other results
        // reach the superclass.
        LogUtils.error("MainActivity------->");

        if (requestCode == 10007) {
            if (resultCode == Activity.RESULT_OK) {
                viewPager.setCurrentItem(0);
            }
        } else if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            LogUtils.error("设置页面返回-->处理权限请求。");
        } else {
            if (resultCode == 10005) {
                hideOverlay();
                viewPager.setCurrentItem(1);
            } else {
                if (resultCode == 1004)
                    super.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void downloadApk(String url) {
        // The callback's onStart replaces the update prompt with a progress dialog; onSuccess
        // installs the file only if isSignedLikeThisApp accepts it.
        OkGo.<File>get(url).tag(getPageName()).execute(new FileCallback("kgkssfs.apk") {

            // Set only after the signature check passes, so the install button ignores taps until
            // then.
            File apk_;

            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);

                if (updateDialog != null) {
                    updateDialog.dismiss();
                    updateDialog = null;
                }

                downloadDialog = DialogBuilder.create(getInstance()).build();
                downloadDialog.setTitle("温馨提示").setCancelable(false).setCanceledOnTouchOutside(false)
                        .setMessage("下载中，请耐心等待...", AppUtils.getColor(R.color.app_zt_black))
                        .showProgress()
                        .setPositiveButton("安装", v -> {
                            if (apk_ != null) {
                                AppUtils.installApk(BaseActivity.getInstance(), apk_);
                            }
                        }).show();

            }

            @Override
            public void onSuccess(Response<File> response) {
                File downloaded = response.body();
                // A rejected file is deleted and its dialog closed and nulled, so a later
                // loadUserInfo can prompt again.
                if (!isSignedLikeThisApp(downloaded)) {
                    apk_ = null;
                    if (downloaded != null) {
                        downloaded.delete();
                    }
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                        downloadDialog = null;
                    }
                    Toast.makeText(MainActivity.this, "安装包校验失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                apk_ = downloaded;
                // Installation starts on its own; the install button in the dialog starts it again
                // from apk_.
                AppUtils.installApk(BaseActivity.getInstance(), apk_);
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                // A failed download closes its dialog, so a later loadUserInfo prompts again.
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
                showToast("网络出错了！");
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);

                // fraction runs 0 to 1, so 0.537 gives 53; the neutral button stays hidden until
                // the value reaches 100.
                int percent = (int) (progress.fraction * 100);
                if (percent < 100) {
                    downloadDialog.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.INVISIBLE);

                } else {
                    downloadDialog.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
                }
                downloadDialog.setProgress(percent);

            }
        });
    }

    @SuppressWarnings("deprecation")
    private boolean isSignedLikeThisApp(File apk) {
        if (apk == null || !apk.isFile()) return false;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @AfterPermissionGranted(2003)
    public void permissions_external_storage(final String url) {
        String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        boolean readPermission = PermissionUtils.hasWriteStoragePermission(this);

        if (readPermission) {
            LogUtils.error("有权限，直接安装");
            downloadApk(url);
        } else {
            LogUtils.error("无权限，重新拉取权限");
            EasyPermissions
                    .requestPermissions(this, getString(R.string.rationale_ask), 2003, perms);
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtils.error("onPermissionsGranted-->获得了权限");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.error("onPermissionsDenied-->权限缺失");

        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        LogUtils.error("onRationaleAccepted-->requestCode=" + requestCode);

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        LogUtils.error("onRationaleDenied-->requestCode=" + requestCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked because just one permission is requested under 2003. A
        // grant returns before EasyPermissions is told; a denial shows a toast and then falls
        // through to EasyPermissions, which can call onPermissionsDenied.
        if (requestCode == 2003) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtils.error("授权成功");
                return;
            }
            Toast.makeText(this, "没有授权继续操作", Toast.LENGTH_SHORT).show();
            LogUtils.error("没有授权继续操作");
        }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
