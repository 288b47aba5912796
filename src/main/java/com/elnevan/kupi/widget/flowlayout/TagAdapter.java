/*
 * Wraps a list for TagFlowLayout, which calls getCount and then getItem and getView for each
 * position; a null list counts as zero items.
 */
package com.elnevan.kupi.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据源：每个数据项生成一个标签 View
 */
public abstract class TagAdapter<T> {

    private List<T> datas;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
