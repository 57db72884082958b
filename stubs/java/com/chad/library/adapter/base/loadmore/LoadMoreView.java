// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.loadmore): names the load-more row layout and its loading / failed / end views.
package com.chad.library.adapter.base.loadmore;

/**
 * Only the four view ids are kept here; the real LoadMoreView also tracks the load status and
 * switches between these views itself when the row is bound.
 */
public abstract class LoadMoreView {
    public abstract int getLayoutId();

    public abstract int getLoadingViewId();

    public abstract int getLoadFailViewId();

    public abstract int getLoadEndViewId();
}
