package com.elnevan.kupi.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.BRecordBean;

/**
 * Rows of the beans ledger: what the beans came from or went to, when, and how many.
 */
public class BeansRecordAdapter extends BaseQuickAdapter<BRecordBean.BeanLogsBean, BaseViewHolder> {

    public BeansRecordAdapter() {
        super(R.layout.item_beans_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, BRecordBean.BeanLogsBean item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_time, item.getCreatetime());
        helper.setText(R.id.tv_beans, item.getBeannum());
    }
}
