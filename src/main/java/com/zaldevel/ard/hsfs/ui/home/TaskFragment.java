package com.zaldevel.ard.hsfs.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseFragment;

/**
 * 赚体力: tab 0 of MainActivity. The toolbar shows the stamina balance, which refreshTili reloads.
 */
public class TaskFragment extends BaseFragment {

    public View rootView;

    @Override
    protected String getPageName() {
        return "赚体力";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task, container, false);
        rootView.findViewById(R.id.toolbar_left_iv).setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.toolbar_cent_tv)).setText(getPageName());
        bindBalanceViews(rootView.findViewById(R.id.toolbar_tili_tv), rootView.findViewById(R.id.toolbar_tili_pb),
                rootView.findViewById(R.id.toolbar_right_shuaxin_iv));
        return rootView;
    }

    @Override
    protected void loadData() {
        refreshTili();
    }

    /**
     * 刷新体力: the bar spins until user/auth_cash answers, then shows the stored balance.
     */
    public void refreshTili() {
        hideBalance();
        fetchUserCash();
    }
}
