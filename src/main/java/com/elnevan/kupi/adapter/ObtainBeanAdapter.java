package com.elnevan.kupi.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.TaskStatusBean;
import com.elnevan.kupi.utils.StringUtils;

/**
 * The tasks that earn beans, each with its reward, how often it was done of its daily limit, and
 * a button (child click) that leads to where the task is done. The row is chosen by the task's
 * category: 0 publish, 1 comment, 2 share, 3 invite, 4 phone.
 */
public class ObtainBeanAdapter extends BaseQuickAdapter<TaskStatusBean.Status, BaseViewHolder> {

    private static final int[] TITLES = {R.string.first_publish_task, R.string.first_comment_task,
            R.string.share_task, R.string.invite_friend, R.string.bind_phone_task};
    private static final int[] ACTIONS = {R.string.waiting_publish, R.string.waiting_comment,
            R.string.waiting_share, R.string.waiting_invitation, R.string.waiting_register};

    public ObtainBeanAdapter() {
        super(R.layout.item_obtain_bean);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskStatusBean.Status item) {
        int category = Integer.parseInt(item.getCategory());
        helper.setText(R.id.tv_title, StringUtils.getString(TITLES[category]));
        helper.setText(R.id.tv_beans, StringUtils.getFormattedString(R.string.add_bean, item.getNum()));
        helper.setText(R.id.tv_content, item.getFinishTimes() + "/" + item.getLimit());
        TextView status = helper.getView(R.id.tv_status);
        if (item.getFinishTimes() < item.getLimit()) {
            status.setText(StringUtils.getString(ACTIONS[category]));
            status.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF5B46));
            status.setBackgroundResource(R.drawable.integral_tag_bg);
        } else {
            status.setText(StringUtils.getString(R.string.completed));
            status.setTextColor(ContextCompat.getColor(mContext, R.color.color_A8A8A8));
            status.setBackgroundResource(R.color.transparent);
        }
        helper.addOnClickListener(R.id.tv_status);
    }
}
