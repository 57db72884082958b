/*
 * Sets up the activity_tixianedit_wx page, titling the toolbar 添加提现信息, and its back icon finishes
 * with RESULT_CANCELED. Touching the scroll view calls setEditFocus(true, null). Clicks, init,
 * refresh and release do nothing, so the screen sends no request and returns no data.
 */
package com.zaldevel.ard.hsfs.ui.tixian;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.utils.StatUtils;

public class TixianEditWXActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    @Override
    public final int getLayoutId() {
        return R.layout.activity_tixianedit_wx;
    }

    @Override
    public final boolean isInitRequired() {
        TextView toolbar_cent_tv = findViewById(R.id.toolbar_cent_tv);
        toolbar_cent_tv.setVisibility(View.VISIBLE);
        toolbar_cent_tv.setText("添加提现信息");
        findViewById(R.id.toolbar_right_iv).setVisibility(View.GONE);
        findViewById(R.id.toolbar_left_iv).setOnClickListener(v -> {
            finishWithResult(Activity.RESULT_CANCELED, getIntent());
        });
        NestedScrollView nsv = findViewById(R.id.nsv);
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls after the
        // focus call.
        nsv.setOnTouchListener((v, event) -> {
            setEditFocus(true,null);
            return false;
        });
        // Always returns true, since this screen reads no intent extra.
        return true;
    }

    @Override
    public final void refreshOnResume() {
        StatUtils.trackEvent(26);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final String getPageName() {
        return "提现信息录入";
    }

    @Override
    public final void refresh() {
    }

    @Override
    protected void release() {
    }

    @Override
    public final void onRefresh() {

    }

    @Override
    public final void init() {
    }

}
