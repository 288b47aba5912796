/*
 * Callback through which a one-wheel picker reports the chosen text and its position.
 */
package com.elnevan.kupi.widget.wheel;

/**
 * 单级选择结果回调
 */
public interface SelectDataListener {

    void onDataSelected(String s, int position);
}
