package com.jaldeza.genericapp.interfaces;

/**
 * A tap on a drawer row that has no second-level items.
 */
public interface OnMenuItemClickListener {
    /**
     * position is the index of the tapped drawer row.
     */
    void onMenuItemClick(int position);
}
