/*
 * Contract through which a drag helper reports item moves and swipes by position.
 */
package com.zaldevel.ard.hsfs.widget.popup.tag;

public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);

    void onItemSwiped(int position);
}
