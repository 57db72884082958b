package com.zaldevel.ard.hsfs.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevel.ard.hsfs.base.BaseFragment;

/**
 * Placeholder on this branch only, until issue 4's TaskFragment (the earn-stamina tab) lands on main.
 */
public class TaskFragment extends BaseFragment {

    @Override
    protected String getPageName() {
        return "赚体力";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getContext());
    }

    @Override
    protected void loadData() {
    }

    public void refreshTili() {
    }
}
