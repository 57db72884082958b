/*
 * Shows a bottom sheet with a four-column grid of ProductPlatform tags that the user can reorder
 * by dragging. A TagAdapter, an ItemDragCallback wrapping that adapter and an ItemTouchHelper form
 * one loop. The adapter asks this popup to start a drag, the popup passes it to the helper, and
 * the helper reports moves back to the adapter, which reorders the list given to the constructor.
 * On dismiss the window alpha is restored and then the DismissListener is called, so
 * setDismissListener is expected to be called before the popup can close.
 */
package com.zaldevel.ard.hsfs.widget.popup.tag;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.product_platform.ProductPlatformModel.ProductPlatform;

import java.util.List;

public class TagPopup implements View.OnClickListener,
        TagAdapter.OnStartDragListener {

    private BaseActivity activity;
    private ItemTouchHelper itemTouchHelper;
    private TagAdapter adapter;
    private PopupWindow popupWindow;
    private View contentView;
    private View anchor;
    private RecyclerView tagRecyclerView;
    private DismissListener dismissListener;

    private List<ProductPlatform> platforms;

    public TagPopup(BaseActivity activity, View anchor, List<ProductPlatform> platforms) {
        this.activity = activity;
        this.anchor = anchor;
        this.platforms = platforms;
        initViews();
    }

    private boolean initViews() {

        contentView = LayoutInflater.from(activity).inflate(R.layout.widget_edittag, null, false);

        tagRecyclerView = (RecyclerView) contentView.findViewById(R.id.taglist_rv);
        adapter = new TagAdapter(activity, platforms);

        // A GridLayoutManager also makes ItemDragCallback allow drags in all four directions.
        GridLayoutManager manager = new GridLayoutManager(activity, 4);

        tagRecyclerView.setLayoutManager(manager);
        tagRecyclerView.setAdapter(adapter);

        // The adapter is both the data source and the ItemMoveListener, so moves reported by the
        // helper edit the list bound to this grid.
        itemTouchHelper = new ItemTouchHelper(new ItemDragCallback(adapter));
        itemTouchHelper.attachToRecyclerView(tagRecyclerView);
        // This popup handles the adapter's start-drag requests because it holds the
        // ItemTouchHelper.
        adapter.setOnStartDragListener(this);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.anim_marquee_in_out);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        // Alpha is restored first and the owner is told after. At that point the platforms list
        // already holds the order left by dragging.
        popupWindow.setOnDismissListener(() -> {
            setBackgroundAlpha(1.0f);
            dismissListener.onDismiss();
        });

        return true;

    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public void show() {

        // The guard keeps a repeat call from dimming the window again while the sheet is visible.
        if (!popupWindow.isShowing()) {
            setBackgroundAlpha(0.8f);
            popupWindow.showAtLocation(this.anchor, Gravity.BOTTOM, 0, 0);
        }

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        // Hands the holder to ItemTouchHelper. This explicit call is the only way a drag begins,
        // since ItemDragCallback turns long-press drag off.
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public interface DismissListener {
        void onDismiss();
    }

}
