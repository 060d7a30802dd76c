/*
 * Callback that hands the chosen GiftItem to the listener.
 */
package com.lanronia.cinta.common;

public interface OnGiftSelectListener {
    void onGiftSelect(GiftItem giftItem);
}
