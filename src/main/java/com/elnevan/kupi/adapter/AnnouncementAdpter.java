package com.elnevan.kupi.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.Announce;

/**
 * Rows of the announcement or assistant-message list: the title; a tap opens the item's page or
 * post (AnnouncementActivity).
 */
public class AnnouncementAdpter extends BaseQuickAdapter<Announce, BaseViewHolder> {

    /**
     * @param pageType "announcement" or "helper"; both lists show the same rows
     */
    public AnnouncementAdpter(String pageType) {
        super(R.layout.item_announcement);
    }

    @Override
    protected void convert(BaseViewHolder helper, Announce item) {
        helper.setText(R.id.tv_title, item.getTitle());
    }
}
