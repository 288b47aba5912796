/*
 * Callback for a two-level picker, given both chosen positions.
 */
package com.elnevan.kupi.widget.wheel;

/**
 * 两级选择结果回调：s 为 "一级-二级"
 */
public interface SelectSecondLevelDataListener {

    void onSecondLevelDataSelected(String s, int firstPosition, int secondPosition);
}
