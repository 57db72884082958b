// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): a RecyclerView adapter with header, footer, empty and load-more rows and item / item-child clicks.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int HEADER_VIEW = 0x111, LOADING_VIEW = 0x222, FOOTER_VIEW = 0x333, EMPTY_VIEW = 0x555;
    private static final int LOAD_IDLE = 0, LOAD_LOADING = 1, LOAD_FAIL = 2, LOAD_END = 3;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutResId;
    private RecyclerView mRecyclerView;
    private LinearLayout mHeaderLayout, mFooterLayout;
    private FrameLayout mEmptyLayout;
    private LoadMoreView mLoadMoreView;
    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable;
    private int mLoadStatus = LOAD_IDLE;
    private OnItemClickListener mOnItemClickListener;
    OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    // Hooks for BaseSectionQuickAdapter: view type, layout and binding of data rows.
    int defViewType(int dataPosition) { return 0; }

    int defLayout(int viewType) { return mLayoutResId; }

    void bindDef(K helper, T item) { convert(helper, item); }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        // Only the load status is reset here. The library's setNewData also turns load more back
        // on when a listener is set, so after setEnableLoadMore(false) this stub keeps it off and
        // the library would not.
        mLoadStatus = LOAD_IDLE;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        int old = mData.size();
        mData.addAll(newData);
        if (old == 0) notifyDataSetChanged();
        else notifyItemRangeInserted(getHeaderLayoutCount() + old, newData.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener) { mOnItemClickListener = listener; }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) { mOnItemChildClickListener = listener; }

    // ---- header / footer / empty ----
    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int footerCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    private boolean showEmpty() {
        return mEmptyLayout != null && mData.isEmpty();
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) mHeaderLayout = column(header.getContext());
        mHeaderLayout.addView(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (mFooterLayout == null) mFooterLayout = column(footer.getContext());
        mFooterLayout.addView(footer);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        if (footerCount() == 0) return;
        mFooterLayout.removeAllViews();
        notifyDataSetChanged();
    }

    public void setEmptyView(int layoutResId) {
        View view = LayoutInflater.from(mRecyclerView.getContext()).inflate(layoutResId, mRecyclerView, false);
        if (mEmptyLayout == null) mEmptyLayout = new FrameLayout(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(lp.width, lp.height));
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(view);
        notifyDataSetChanged();
    }

    // ---- load more ----
    private int loadMoreCount() {
        return mLoadMoreListener != null && mLoadMoreEnable && mLoadMoreView != null && !mData.isEmpty() ? 1 : 0;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) { mLoadMoreView = loadMoreView; }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
        if (mRecyclerView == null) mRecyclerView = recyclerView;
    }

    public void setEnableLoadMore(boolean enable) {
        int old = loadMoreCount();
        mLoadMoreEnable = enable;
        if (old == loadMoreCount()) return;
        if (old == 0) mLoadStatus = LOAD_IDLE;
        notifyDataSetChanged();
    }

    private void setLoadStatus(int status) {
        if (loadMoreCount() == 0) return;
        mLoadStatus = status;
        notifyItemChanged(getItemCount() - 1);
    }

    public void loadMoreComplete() { setLoadStatus(LOAD_IDLE); }

    public void loadMoreFail() { setLoadStatus(LOAD_FAIL); }

    public void loadMoreEnd() { setLoadStatus(LOAD_END); }

    // ---- RecyclerView.Adapter ----
    @Override
    public int getItemCount() {
        return showEmpty() ? 1 : getHeaderLayoutCount() + mData.size() + footerCount() + loadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showEmpty()) return EMPTY_VIEW;
        int p = position - getHeaderLayoutCount();
        if (p < 0) return HEADER_VIEW;
        if (p < mData.size()) return defViewType(p);
        return p - mData.size() < footerCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == 0 ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        switch (viewType) {
            case HEADER_VIEW: view = mHeaderLayout; break;
            case FOOTER_VIEW: view = mFooterLayout; break;
            case EMPTY_VIEW: view = mEmptyLayout; break;
            case LOADING_VIEW: view = LayoutInflater.from(mContext).inflate(mLoadMoreView.getLayoutId(), parent, false); break;
            default: view = LayoutInflater.from(mContext).inflate(defLayout(viewType), parent, false);
        }
        final K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType == LOADING_VIEW) {
            // Tapping the failed state retries: the row goes idle and its next bind asks again.
            view.setOnClickListener(v -> { if (mLoadStatus == LOAD_FAIL) setLoadStatus(LOAD_IDLE); });
        } else if (viewType == 0) {
            view.setOnClickListener(v -> {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(this, v, holder.getLayoutPosition() - getHeaderLayoutCount());
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW: case FOOTER_VIEW: case EMPTY_VIEW: break;
            case LOADING_VIEW:
                if (mLoadStatus == LOAD_IDLE) {
                    mLoadStatus = LOAD_LOADING;
                    mRecyclerView.post(() -> mLoadMoreListener.onLoadMoreRequested());
                }
                holder.setGone(mLoadMoreView.getLoadingViewId(), mLoadStatus == LOAD_LOADING)
                        .setGone(mLoadMoreView.getLoadFailViewId(), mLoadStatus == LOAD_FAIL)
                        .setGone(mLoadMoreView.getLoadEndViewId(), mLoadStatus == LOAD_END);
                break;
            default:
                bindDef(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }
}
