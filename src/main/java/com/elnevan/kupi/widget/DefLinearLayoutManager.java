/*
 * Adds nothing to LinearLayoutManager. It only passes the context, orientation and reverse-layout
 * flag through.
 */
package com.elnevan.kupi.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 首页列表使用的 LinearLayoutManager
 */
public class DefLinearLayoutManager extends LinearLayoutManager {

    public DefLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
