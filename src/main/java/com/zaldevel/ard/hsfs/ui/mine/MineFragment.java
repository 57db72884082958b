/*
 * Builds the profile page in createContentView (toolbar, pull-to-refresh, header views, menu rows)
 * and keeps it in step with the member data saved in UserPrefs. Network fetches go through the
 * inherited fetchUserCash; the page itself is only ever drawn by refreshData, which reads
 * UserPrefs and is called from showBalance, onResume and onFragmentShow. refreshData writes to
 * views that createContentView assigns, so it must not run before that. onClick routes each tap to
 * its screen and, for two items, also updates the main activity's badge.
 */
package com.zaldevel.ard.hsfs.ui.mine;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseFragment;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.ui.mentoring.MentoringActivity;
import com.zaldevel.ard.hsfs.ui.setting.FankuiActivity;
import com.zaldevel.ard.hsfs.ui.setting.SetActivity;
import com.zaldevel.ard.hsfs.ui.setting.VideoActivity;
import com.zaldevel.ard.hsfs.ui.setting.WebViewActivity;
import com.zaldevel.ard.hsfs.ui.tili.TiliActivity;
import com.zaldevel.ard.hsfs.ui.tili.TiliListActivity;
import com.zaldevel.ard.hsfs.ui.tili.VIPActivity;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Profile tab that shows user info cached in UserPrefs and opens the related screens.
 * Pull-to-refresh and the toolbar refresh icon both call fetchUserCash().
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView uidText;
    private TextView nameText;
    private TextView vipNumText;//vip等级
    private ProgressBar tiliProgressBar;
    private TextView vipBiliText;
    public ImageView headerBgImage;//头像背景图片
    public ImageView avatarImage;//头像图片
    /**
     * Red dots on the gettili and shitu rows; onClick hides the tapped one, then shows
     * MainActivity's mineRedDot only if either is still visible.
     */
    private View getTiliRedPoint;
    private View shituRedPoint;
    /**
     * Static and public, so it holds one value for every instance; the kefu tap appends
     * "&ditch_id=" and MainApplication.ditchId to it.
     */
    public static String customerServiceUrl = "http://service.example/msg/kf";

    /**
     * Set to the inflated layout each time createContentView runs.
     */
    public View rootView;

    @Override
    protected String getPageName() {
        // Same text that initToolbar puts in the toolbar center.
        return "我的";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, leaving attachment to whoever receives the returned view.
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        rootView = view;
        layoutInflater = inflater;
        // Order matters: initToolbar and initViews assign the views refreshData writes to, and
        // bindClickListeners assigns the red-dot views onClick reads, so all four must finish
        // before either of those runs.
        initToolbar(view);
        initRefreshLayout(view);
        initViews(view);
        bindClickListeners(view);

        return view;
    }

    /**
     * Finds the two red dots and sends each menu row's clicks to onClick, which tells them apart
     * by view id.
     */
    private void bindClickListeners(View view) {
        getTiliRedPoint = view.findViewById(R.id.gettili_redpoint_v);
        shituRedPoint = view.findViewById(R.id.shitu_redpoint_v);
        view.findViewById(R.id.tililist).setOnClickListener(this::onClick);
        view.findViewById(R.id.gettili).setOnClickListener(this::onClick);
        view.findViewById(R.id.shitu).setOnClickListener(this::onClick);
        view.findViewById(R.id.hufentech).setOnClickListener(this::onClick);//如何互粉
        view.findViewById(R.id.kefu).setOnClickListener(this::onClick);//在线客服
        view.findViewById(R.id.set).setOnClickListener(this::onClick);//设置
        view.findViewById(R.id.liuyan).setOnClickListener(this::onClick);//留言反馈
        view.findViewById(R.id.tasktech).setOnClickListener(this::onClick);//如何赚体力
    }

    /**
     * Hides the left toolbar icon, sets the title, and wires the balance area: the refresh and
     * plus icons get click handling, and their touches are mirrored to the surrounding areas.
     */
    private void initToolbar(View view) {
        view.findViewById(R.id.toolbar_left_iv).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.toolbar_cent_tv)).setText("我的");
        View shuaxinView = view.findViewById(R.id.toolbar_right_shuaxin);
        View jiaView = view.findViewById(R.id.toolbar_right_jia);
        // balanceText, balanceProgress and balanceIcon are not declared in this class, so they
        // come from the base class; refreshData later writes the balance into balanceText.
        balanceText = view.findViewById(R.id.toolbar_tili_tv);
        balanceProgress = view.findViewById(R.id.toolbar_tili_pb);
        balanceIcon = view.findViewById(R.id.toolbar_right_shuaxin_iv);
        View jiaIconView = view.findViewById(R.id.toolbar_right_jia_iv);
        balanceIcon.setOnClickListener(this::onClick);
        jiaIconView.setOnClickListener(this::onClick);
        // 图标的触摸事件同时交给外层区域，使其一起显示按下效果
        balanceIcon.setOnTouchListener((v, event) -> {
            shuaxinView.onTouchEvent(event);
            // Returning false leaves the event unconsumed, so the icon still runs its own touch
            // handling and its click listener fires.
            return false;
        });
        jiaIconView.setOnTouchListener((v, event) -> {
            jiaView.onTouchEvent(event);
            return false;
        });
        bindBalanceViews(balanceText, balanceProgress, balanceIcon);
    }

    /**
     * Sets the spinner colors and makes this fragment the pull listener, so a pull lands in
     * onRefresh.
     */
    private void initRefreshLayout(View view) {
        swipeRefresh = view.findViewById(R.id.refreshLayout);
        //设置下拉刷新的颜色
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefresh.setOnRefreshListener(this);// 监听下拉刷新
    }

    /**
     * Caches the header image, avatar, name, UID, VIP level and progress views that refreshData
     * fills; the VIP upgrade image is the one click target registered here rather than in
     * bindClickListeners.
     */
    private void initViews(View view) {
        headerBgImage = view.findViewById(R.id.headr_bg_iv);
        avatarImage = view.findViewById(R.id.header_iv);
        tiliProgressBar = view.findViewById(R.id.progress);
        nameText = view.findViewById(R.id.name_tv);
        uidText = view.findViewById(R.id.uid_tv);
        vipNumText = view.findViewById(R.id.vip_nub_tv);
        vipBiliText = view.findViewById(R.id.vip_bili_tv);
        view.findViewById(R.id.gztq_iv).setOnClickListener(this::onClick);//vip升级
    }

    @Override
    protected void loadData() {
        // Starts a fetch instead of drawing; the page is drawn by showBalance once the request
        // ends.
        fetchUserCash();
    }

    //刷新
    @Override
    public void onRefresh() {
        // The pull gesture starts the spinner itself, unlike the toolbar icon path in onClick,
        // which calls setRefreshing(true) first.
        fetchUserCash();
    }

    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        // Only refresh once isLoaded is set, since refreshData writes to the views.
        if (isLoaded) {
            //用本地保存的用户信息更新界面
            refreshData();
        }
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        if (isLoaded) {

        }
    }

    //用户信息数据更新
    public void refreshData() {
        // Every value comes from UserPrefs, none from the network, so the page shows whatever was
        // last saved there.
        String headerImg = UserPrefs.getString(getContext(),UserPrefs.headerImg);
        String nickname = UserPrefs.getString(getContext(),UserPrefs.nickname);
        String uid = UserPrefs.getString(getContext(),UserPrefs.uid);
        String sumCash = UserPrefs.getString(getContext(),UserPrefs.sumCash);

        String nextLvCash = UserPrefs.getString(getContext(),UserPrefs.nextLvCash);
        String vipLv = UserPrefs.getString(getContext(),UserPrefs.vipLv);
        UserPrefs.getString(getContext(),UserPrefs.subCash);
        String subCashFormat = UserPrefs.getString(getContext(),UserPrefs.subCashFormat);

        // When ValueUtils.isEmptyString reports the formatted balance empty, "0" is shown instead
        // of a blank.
        balanceText.setText(ValueUtils.isEmptyString(subCashFormat)?"0":subCashFormat);
        // Text is built from the raw strings before parsing, e.g. sumCash "30" and nextLvCash
        // "100" give "30/100".
        String vipProgress = sumCash + "/" + nextLvCash;
        double sumCashDouble = ValueUtils.toDouble(sumCash);
        double nextLvCashDouble = ValueUtils.toDouble(nextLvCash);
        // The filled fraction is sum/next: with 30 and 100 the max is 100 and the progress is 30.
        tiliProgressBar.setMax((int) nextLvCashDouble);
        // The casts truncate, so "99.9" becomes 99; ProgressBar clamps progress to its max, so 150
        // against 100 shows a full bar.
        tiliProgressBar.setProgress((int) sumCashDouble);
        vipBiliText.setText(ValueUtils.isEmptyString(vipProgress)?"":vipProgress);
        vipNumText.setText(ValueUtils.isEmptyString(vipLv)?"":vipLv);
        nameText.setText(ValueUtils.isEmptyString(nickname)?"":nickname);
        // The prefix is added only when a UID is present, e.g. "123" shows as "UID:123".
        uidText.setText(ValueUtils.isEmptyString(uid)?"":"UID:" + uid);

        //背景图 单独设置一个带变换效果的实例
        PicassoUtils.loadImage(BaseActivity.getAppContext(), headerImg, R.mipmap.head)
                .placeholder(R.mipmap.head)
                .centerCrop()
                .transform(new BlurTransformation(getContext()))
                .into(headerBgImage);

        //头像
        PicassoUtils.loadImage(BaseActivity.getAppContext(), headerImg, R.mipmap.head)
                .placeholder(R.mipmap.head)
                .centerCrop()
                .into(avatarImage);
    }

    /**
     * Runs when a user/auth_cash request ends, so the page redraws from the profile it saved.
     */
    @Override
    public void showBalance() {
        super.showBalance();
        // refreshData runs after the base handling, so its text on balanceText is the last
        // written.
        refreshData();
    }

    @Override
    public void onResume() {
        // Redraws from UserPrefs on every resume, so returning from a screen opened in onClick
        // shows any values saved meanwhile.
        refreshData();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.toolbar_right_shuaxin_iv://刷新数据
                // Shows the spinner by hand because this path does not come from a pull gesture.
                setRefreshing(true);
                fetchUserCash();
                break;
            case R.id.toolbar_right_jia_iv:
                // The intent is built on the application context but started from the fragment's
                // context, the hosting activity, so no new-task flag is needed.
                getContext().startActivity(new Intent(BaseActivity.getAppContext(), TiliActivity.class));
                break;
            case R.id.gztq_iv://VIP
                getContext().startActivity(new Intent(getContext(), VIPActivity.class));
                break;
            case R.id.gettili:
                // Hides this dot first so the check below sees it gone; the badge then stays only
                // if the shitu dot is still visible, e.g. both showing, tap gettili, badge stays.
                getTiliRedPoint.setVisibility(View.GONE);
                if (getTiliRedPoint.getVisibility() == View.VISIBLE || shituRedPoint.getVisibility() == View.VISIBLE){
                    if (MainActivity.instance.mineRedDot != null){
                        MainActivity.instance.mineRedDot.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (MainActivity.instance.mineRedDot != null){
                        MainActivity.instance.mineRedDot.setVisibility(View.GONE);
                    }
                }
                getContext().startActivity(new Intent(getContext(), TiliActivity.class));
                break;
            case R.id.tililist:
                //消耗列表
                getContext().startActivity(new Intent(getContext(), TiliListActivity.class));
                break;
            case R.id.shitu:
                // Mirror of the gettili case: this dot is hidden first, then the badge follows the
                // gettili dot.
                shituRedPoint.setVisibility(View.GONE);
                if (getTiliRedPoint.getVisibility() == View.VISIBLE || shituRedPoint.getVisibility() == View.VISIBLE){
                    if (MainActivity.instance.mineRedDot != null){
                        MainActivity.instance.mineRedDot.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (MainActivity.instance.mineRedDot != null){
                        MainActivity.instance.mineRedDot.setVisibility(View.GONE);
                    }
                }
                getContext().startActivity(new Intent(getContext(), MentoringActivity.class));
                break;
            case R.id.hufentech:
                // VideoActivity receives the confirm text (msg), button label (btn) and an
                // android.resource URI into this package (filepath) as extras.
                Intent intent_hufen = new Intent(getContext(), VideoActivity.class);
                intent_hufen.putExtra("msg", "您已确保已经学会如何互粉了？教程还可以在'我的'界面找到");
                intent_hufen.putExtra("btn", "学习如何互粉");
                intent_hufen.putExtra("filepath", "android.resource://com.zaldevel.ard.hsfs/2131492864");
                getContext().startActivity(intent_hufen);
                break;
            case R.id.kefu:
                //在线客服
                Intent intent = new Intent(BaseActivity.getAppContext(), WebViewActivity.class);
                // The link is rebuilt on each tap from customerServiceUrl and
                // MainApplication.ditchId, so a change to either shows on the next tap.
                intent.putExtra("url", customerServiceUrl + "&ditch_id=" + MainApplication.ditchId);
                intent.putExtra("title", "在线客服");
                getContext().startActivity(intent);
                break;
            case R.id.tasktech:
                // Same extras as the hufentech case, with the other video and texts.
                Intent intent_task = new Intent(getContext(), VideoActivity.class);
                intent_task.putExtra("filepath", "android.resource://com.zaldevel.ard.hsfs/2131492865");
                intent_task.putExtra("msg", "您已确保已经学会如何赚体力了？教程还可以在'我的'界面找到");
                intent_task.putExtra("btn", "学习如何赚体力");
                getContext().startActivity(intent_task);
                break;
            case R.id.set://设置
                // Started through getActivity() with request code 10005, so the result goes to that object's
                // onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(new Intent(getContext(), SetActivity.class),
                        10005);
                break;
            case R.id.liuyan://留言反馈
                getContext().startActivity(new Intent(getContext(), FankuiActivity.class));
                break;
        }
    }
}
