package com.lanronia.cinta.common;

public interface OnDrawerItemClickListener {
    /**
     * @param position ordinal of FcsKeys.DRAWER_ITEMS
     */
    void onDrawerItemClick(int position);
}
