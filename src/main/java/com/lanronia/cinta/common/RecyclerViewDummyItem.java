package com.lanronia.cinta.common;

/**
 * A placeholder row (loader, header) in a RecyclerView list; the item type is the adapter's view type.
 */
public class RecyclerViewDummyItem {
    private int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
