/*
 * Supplies one item_signin_dot row per string; bindDot sets no views, so each row shows the layout
 * exactly as inflated.
 */
package com.elnevan.kupi.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;

public class SigninDotAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public SigninDotAdapter() {
        super(R.layout.item_signin_dot);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindDot(helper, item);
    }

    protected void bindDot(BaseViewHolder helper, String item) {

    }
}
