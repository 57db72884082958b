/*
 * Points the adapter library's load-more footer at the app's own layout and at the three child
 * views it switches between: one while loading, one after a failed load, one when no items remain.
 */
package com.zaldevel.ard.hsfs.widget.loadmore;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.zaldevel.ard.hsfs.R;

/**
 * 列表底部的加载更多
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
