/*
 * Single-method callback; DialogAlert passes 1 for OK or Yes and 0 for No.
 */
package com.dradetro.socialista.helper;

public interface OnItemClick {
    void OnItemClickListener(int position);
}
