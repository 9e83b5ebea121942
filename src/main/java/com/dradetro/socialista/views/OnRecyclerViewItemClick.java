package com.dradetro.socialista.views;

/**
 * Click on a RecyclerView row, given the row's position.
 */
public interface OnRecyclerViewItemClick {
    void onViewClick(int position);
}
