package com.elnevan.kupi.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.ChainsBean;
import com.elnevan.kupi.utils.ImageLoaderUtils;
import com.elnevan.kupi.utils.NumberUtils;

import java.util.List;

/**
 * Entries of a chain: author, text and a like button. An item of type 1 is the closing row that
 * invites the reader to add an entry (rlLast). Taps on the author, the like button and the closing
 * row go to the child-click listener.
 */
public class ChainsAdpter extends BaseQuickAdapter<ChainsBean.ChainsInfo, BaseViewHolder> {

    public ChainsAdpter(List<ChainsBean.ChainsInfo> data) {
        super(R.layout.item_chains);
        setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChainsBean.ChainsInfo item) {
        boolean closingRow = item.getType() == 1;
        helper.setGone(R.id.rlLast, closingRow);
        helper.setGone(R.id.ll_entry, !closingRow);
        if (closingRow) {
            helper.addOnClickListener(R.id.rlLast);
            return;
        }
        if (item.getUserInfo() != null) {
            helper.setText(R.id.tv_name, item.getUserInfo().getNickname());
            ImageLoaderUtils.load(mContext, (ImageView) helper.getView(R.id.img_head), item.getUserInfo().getAvatar());
        }
        helper.setText(R.id.tv_content, item.getContent());
        // The same look the activity gives a like it toggles.
        boolean liked = "1".equals(item.getIsLiked());
        helper.setImageResource(R.id.img_praise, liked ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
        helper.setTextColor(R.id.tv_num, mContext.getResources().getColor(liked ? R.color.color_F25168 : R.color.color_333333));
        helper.setText(R.id.tv_num, NumberUtils.formatCount("" + item.getLikecount()));
        helper.addOnClickListener(R.id.tv_name);
        helper.addOnClickListener(R.id.img_head);
        helper.addOnClickListener(R.id.ly_praise);
    }
}
