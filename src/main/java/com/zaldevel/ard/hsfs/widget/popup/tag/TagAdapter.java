/*
 * Binds ProductPlatform entries to grid cells showing a name and an icon, and applies drag moves
 * to the same list. The list is stored by reference, so moves reorder the caller's list. Moving a
 * finger on a cell asks the OnStartDragListener to start a drag. The drag helper then reports
 * positions back through onItemMove, which edits the list and notifies the view. The item at
 * position 0 is fixed, so no move from or to it is accepted.
 */
package com.zaldevel.ard.hsfs.widget.popup.tag;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.product_platform.ProductPlatformModel.ProductPlatform;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.LogUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder>
        implements ItemMoveListener {

    private Context context;
    private List<ProductPlatform> platforms;
    private OnStartDragListener dragListener;

    public TagAdapter(Context context, List<ProductPlatform> platforms) {
        this.platforms = platforms;
        this.context = context;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.widget_edittag_item, parent, false);
        TagViewHolder holder = new TagViewHolder(v);
        return holder;
    }

    /**
     * Returns null for an index at or past the end instead of throwing.
     */
    public ProductPlatform getItem(int index) {
        return index < platforms.size() ? platforms.get(index) : null;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {

        TextView nameTv = holder.findView(R.id.name_tv);
        nameTv.setText(getItem(position).platform_name);

        ImageView imageIv = holder.findView(R.id.image_iv);
        // The icon loads through PicassoUtils with R.mipmap.head shown as the placeholder until
        // the image arrives.
        PicassoUtils.loadImage(BaseActivity.getAppContext(), getItem(position).platform_icon, R.mipmap.head)
                .placeholder(R.mipmap.head).into(imageIv);

        holder.itemView.setOnClickListener(v -> {
        });

        // dragging starts as soon as the finger moves on an item
        holder.itemView.setOnTouchListener((View v, MotionEvent event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:

                    if (dragListener != null) {
                        dragListener.onStartDrag(holder);
                    }

                    break;
            }
            // Returning false leaves the touch unconsumed, so the item's own touch and click
            // handling still runs.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return ValueUtils.isEmptyList(platforms) ? 0 : platforms.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // Position 0 is pinned, so a move out of it or into it only logs an error and leaves the
        // list unchanged. Example: with A B C D, moving 3 to 1 takes D out and inserts it at index
        // 1, giving A D B C, then tells the view that item 3 moved to 1.
        if (fromPosition != 0 && toPosition != 0) {

            ProductPlatform platform = platforms.get(fromPosition);
            // The item is read before the index-based remove so it can be reinserted at
            // toPosition.
            platforms.remove(fromPosition);
            platforms.add(toPosition, platform);
            notifyItemMoved(fromPosition, toPosition);

        } else {
            LogUtils.error("\u63a8\u8350\u4e0d\u80fd\u79fb\u52a8\uff01");
        }

    }

    @Override
    public void onItemSwiped(int position) {

    }

    public void setOnStartDragListener(OnStartDragListener dragListener) {
        this.dragListener = dragListener;
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        public TagViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The view type returned is decided by the target type at the call site.
         */
        public <T extends View> T findView(int viewId) {
            return itemView.findViewById(viewId);
        }

    }

    /**
     * Implemented by whoever owns the ItemTouchHelper, to turn a touched holder into a started
     * drag.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }
}
