/*
 * Shows a three-column grid of recommended users, all preselected, and lets the user follow the
 * chosen ones in one request or skip. onCreate builds the views first, then the presenter, then
 * the listeners. The presenter's constructor hands itself back through setPresenter before loading
 * starts. The presenter calls back showLoading, hideLoading, showRecommendUsers and
 * onFollowSuccess. Selection lives in each list item's select flag, which item clicks toggle and
 * getSelectedUserIds reads.
 */
package com.elnevan.kupi.ui.login.guidefollow;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.GuideFollowAdapter;
import com.elnevan.kupi.bean.GuideBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.ui.base.BaseCommonTitleActivity;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * @Description 引导用户页
 */
public class GuideFollowUserActivity extends BaseCommonTitleActivity implements View.OnClickListener,
        GuideFollowUserContract.IGuideFollowUserView{
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GuideFollowAdapter adapter;
    private TextView tvOk,tvSkip;
    private GuideFollowUserContract.IGuideFollowUserPresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_follow_user);
        initViews();
        initPresenter();
        bindListeners();
    }

    private void bindListeners() {
        tvOk.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The old flag is read first: the icon is set to the opposite state, then the flag
                // is flipped. So tapping a preselected item shows the unselected icon and leaves
                // that user out of the follow request.
                boolean select = GuideFollowUserActivity.this.adapter.getData().get(position).isSelect();
                BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                holder.setImageResource(R.id.iv_select, select ? R.mipmap.no_selected_icon : R.mipmap.selected_icon);
                GuideFollowUserActivity.this.adapter.getData().get(position).setSelect(!select);
            }
        });
    }

    private void initPresenter() {
         // The instance is not kept here; its constructor calls setPresenter, which fills the
         // presenter field that the next line relies on.
         new GuideFollowUserPresenter(this);
         presenter.loadRecommendUsers(Preferences.getUserId());
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.guide_recyclerView);
        tvOk = findViewById(R.id.tv_ok);
        tvSkip = findViewById(R.id.tv_skip);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new GuideFollowAdapter();
        recyclerView.setAdapter(adapter);
        setTitleText(StringUtils.getString(R.string.follow_interested_user));
    }
    
    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void showRecommendUsers(GuideBean guideBean) {
        if(guideBean != null){
            if(guideBean.getUserList() != null){
                if(guideBean.getUserList().size() > 0){
                    for(int i = 0,count = guideBean.getUserList().size(); i < count; i++){
                        // Every recommended user starts selected, so tapping OK without changes
                        // follows them all. A null bean, a null list or an empty list leaves the
                        // adapter untouched.
                        guideBean.getUserList().get(i).setSelect(true);
                    }
                    adapter.setNewData(guideBean.getUserList());
                    refreshLayout.setEnableOverScrollDrag(true);
                }
            }
        }
    }

    @Override
    public void setPresenter(GuideFollowUserContract.IGuideFollowUserPresenter presenter) {
        this.presenter =presenter;
    }

    @Override
    public boolean isTranslucentStatusBar() {
        return false;
    }

    @Override
    public boolean isTitleBarShown() {
        return true;
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onFollowSuccess() {
        BaseEvent baseEvent = EventFactory.createEvent();
        // The event is posted on the event bus with this type string before the page closes, so
        // its subscribers learn that the follow succeeded.
        baseEvent.type = "TYPE_GUIDE_FOLLOW_SUCCESS";
        EventBusUtils.post(baseEvent);
        finishPage();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tv_ok){
            if(presenter != null){
                String ids = getSelectedUserIds();
                // An empty string means nothing is selected, so no request is sent and a toast is
                // shown instead. Skip closes the page without following anyone.
                if(!TextUtils.isEmpty(ids)){
                    presenter.followUsers(ids);
                }else {
                    ToastUtils.showToast("no select interested user");
                }
            }
        }else if(view.getId() == R.id.tv_skip){
            finishPage();
        }
    }

    // comma-separated ids of the selected users, without the trailing comma
    private String getSelectedUserIds(){
        StringBuilder ids = new StringBuilder();
        if(adapter.getData().size() > 0){
            for(int i = 0, count = adapter.getData().size(); i < count; i++){
                if(adapter.getData().get(i).isSelect()){
                    ids.append(adapter.getData().get(i).getId());
                    ids.append(",");
                }
            }
        }
        // Example: selected ids 3 and 7 build "3,7,", and dropping the last character gives "3,7".
        // With nothing selected the builder is empty and "" is returned unchanged.
        return TextUtils.isEmpty(ids.toString().trim()) || ids.toString().trim().length() <= 1 ?
                ids.toString().trim() : ids.toString().trim().substring(0, ids.toString().trim().length() - 1);
    }
}
