/*
 * Adapts ItemTouchHelper to an ItemMoveListener so a RecyclerView's items can be reordered by
 * dragging only. Long press never starts a drag, so the host must call ItemTouchHelper.startDrag
 * itself. Swiping is off, so only onMove reaches the listener from user gestures. A dragged item
 * turns light gray and gets the app background color back when the gesture ends.
 */
package com.zaldevel.ard.hsfs.widget.popup.tag;

import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.utils.AppUtils;

public class ItemDragCallback extends ItemTouchHelper.Callback {

    private ItemMoveListener moveListener;

    public ItemDragCallback(ItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Grid layouts can move an item sideways as well as up and down, so they get all four drag
        // directions, while any other layout gets only up and down. Swipe flags are 0 in both
        // cases.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int dragFlag;

        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }

        return makeMovementFlags(dragFlag, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {

        // Only items of the same view type may trade places, and a drag over an item of a
        // different type changes nothing.
        if (viewHolder.getItemViewType() == target.getItemViewType()) {
            moveListener.onItemMove(viewHolder.getLayoutPosition(), target.getLayoutPosition());
        }

        // Returning false means ItemTouchHelper does not call onMoved. The on-screen move comes
        // from the listener, which updates its data and notifies the adapter itself.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        moveListener.onItemSwiped(viewHolder.getLayoutPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // For ACTION_STATE_IDLE the view holder passed in is null, so this check also avoids
        // touching a missing view. Resetting the color is left to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs once the interaction with the item ends, so this undoes the gray set in
        // onSelectedChanged.
        viewHolder.itemView.setBackgroundColor(AppUtils.getColor(R.color.app_bg_glay));
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
