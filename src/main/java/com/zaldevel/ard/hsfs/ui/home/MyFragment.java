/*
 * Shows only stored values and sends no request. refreshView reads the profile from UserPrefs and
 * the withdrawal and bind lists from BindCache, so the screen shows whatever those held last.
 * loadData, onTabSelected and every activity result all call refreshView. The settings screen is
 * started from the activity, so its result goes to HomeActivity, not here.
 */
package com.zaldevel.ard.hsfs.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseFragment;
import com.zaldevel.ard.hsfs.ui.tixian.TixianActivity;
import com.zaldevel.ard.hsfs.ui.wode.BindListActivity;
import com.zaldevel.ard.hsfs.ui.wode.MessageActivity;
import com.zaldevel.ard.hsfs.ui.wode.SetActivity;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.cache.BindCache;

/**
 * 我的: the profile and balance HomeActivity last stored, the withdrawal accounts (TixianActivity), the
 * kinds of works to bind (BindListActivity), notifications (redDot marks unread ones) and settings.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public and set in createContentView; nothing in this class changes its visibility.
     */
    public View redDot;
    private ImageView headerImage;
    private TextView nameText, uidText, balanceText, yjText;
    private WodeAdapter bindAdapter;
    private WodeTixianAdapter tixianAdapter;

    @Override
    protected String getPageName() {
        return "我的";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wode, container, false);
        redDot = view.findViewById(R.id.wode_red_v);
        headerImage = view.findViewById(R.id.header_iv);
        nameText = view.findViewById(R.id.name_tv);
        uidText = view.findViewById(R.id.uid_tv);
        balanceText = view.findViewById(R.id.balance_tv);
        yjText = view.findViewById(R.id.yj_tv);
        view.findViewById(R.id.message_rl).setOnClickListener(this);
        view.findViewById(R.id.set_iv).setOnClickListener(this);
        bindAdapter = new WodeAdapter();
        bindAdapter.bindToRecyclerView(view.findViewById(R.id.bind_rv));
        bindAdapter.setOnItemChildClickListener(this::onBindClick);
        tixianAdapter = new WodeTixianAdapter();
        tixianAdapter.bindToRecyclerView(view.findViewById(R.id.tixian_rv));
        tixianAdapter.setOnItemChildClickListener(this::onTixianClick);
        return view;
    }

    private void onBindClick(BaseQuickAdapter quickAdapter, View v, int position) {
        startActivity(new Intent(getContext(), BindListActivity.class)
                .putExtra("item", bindAdapter.getItem(position)));
    }

    /**
     * The balance shown is read again when the withdrawal screen returns.
     */
    private void onTixianClick(BaseQuickAdapter quickAdapter, View v, int position) {
        // 10003 is only the request code. onActivityResult ignores it and refreshes on any result.
        startActivityForResult(new Intent(getContext(), TixianActivity.class)
                .putExtra("item", tixianAdapter.getItem(position)), 10003);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code and any result, including a cancel, reruns refreshView. Returning from
        // TixianActivity with nothing changed still rereads the balance.
        refreshView();
    }

    @Override
    public void onClick(View v) {
        // The message screen gets HomeActivity's hasUnreadNotice as user_unread. Settings is
        // started from the activity, not the fragment, so its 10001 result reaches HomeActivity's
        // onActivityResult instead of this one.
        if (v.getId() == R.id.message_rl)
            startActivity(new Intent(getContext(), MessageActivity.class)
                    .putExtra("user_unread", HomeActivity.instance.hasUnreadNotice));
        else
            getActivity().startActivityForResult(new Intent(getContext(), SetActivity.class), 10001); // HomeActivity handles log out
    }

    /**
     * The tab was tapped: it shows no title bar.
     */
    public void onTabSelected() {
        HomeActivity.instance.toolbar.setVisibility(View.GONE);
        refreshView();
    }

    public void refreshView() {
        // The avatar URL comes from UserPrefs; Picasso loads it into the header image.
        PicassoUtils.loadImage(getContext(), UserPrefs.getAvatar()).into(headerImage, null);
        nameText.setText(UserPrefs.getString(getContext(), UserPrefs.nickname));
        uidText.setText("ID: " + UserPrefs.getUserId());
        balanceText.setText("余额 " + UserPrefs.getBalance() + " 元");
        // The commission is read by its UserPrefs key as text, while the balance and user id come
        // from their own getters.
        yjText.setText("佣金 " + UserPrefs.getString(getContext(), UserPrefs.totalYjRmb) + " 元");
        // Both adapters take BindCache's lists as they are; a null list shows as an empty list.
        tixianAdapter.setNewData(BindCache.getTixianInfos());
        bindAdapter.setNewData(BindCache.getBinds());
    }

    @Override
    protected void loadData() {
        refreshView();
    }
}
