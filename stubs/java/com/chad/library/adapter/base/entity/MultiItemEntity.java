// Stand-in for BaseRecyclerViewAdapterHelper (BRVAH) 2.x entity.MultiItemEntity: an item that
// names the layout type it is shown with.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
