/*
 * Shows the user's bean-earning tasks as a list and routes each tap to the page that completes
 * that task. onLazyLoad creates an ObtainBeanPresenter, whose constructor hands itself back
 * through setPresenter, and then asks it for data. The presenter answers through showTaskStatus,
 * which flattens the five optional tasks into statusList for the adapter and forwards the whole
 * bean to the hosting BeansMarketActivity. Loading indicators are that activity's dialog, and bus
 * events for a publish or a bean spend trigger a silent refresh.
 */
package com.elnevan.kupi.ui.market.fragment.obtain;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ObtainBeanAdapter;
import com.elnevan.kupi.bean.TaskStatusBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseLazyFragment;
import com.elnevan.kupi.ui.market.BeansMarketActivity;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ObtainBeanFragment extends BaseLazyFragment implements ObtainBeanContract.IObtainBeanView {

    private ObtainBeanAdapter adapter;
    /**
     * Reused between refreshes; holds only the tasks present in the last response, in category
     * order.
     */
    private List<TaskStatusBean.Status> statusList;
    /**
     * Null until onLazyLoad builds the presenter, which sets this field through setPresenter.
     */
    private ObtainBeanContract.IObtainBeanPresenter presenter;

    /**
     * Must run before setupItemClickListener, which registers on the adapter created here.
     */
    private void initRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_obtain_bean);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new ObtainBeanAdapter();
        recyclerView.setAdapter(adapter);
    }

    // Each task is tagged with its category: 0 publish, 1 comment, 2 share, 3 invite, 4 phone
    private void bindTaskStatus(TaskStatusBean.TaskStatus taskStatus) {
        if (statusList == null) {
            statusList = new ArrayList<>();
        } else {
            statusList.clear();
        }
        // Tasks are added in a fixed order, so list positions follow the categories but skip
        // absent ones: with share missing, invite lands at index 2.
        if (taskStatus.getPublish() != null) {
            taskStatus.getPublish().setCategory("0");
            statusList.add(taskStatus.getPublish());
        }
        if (taskStatus.getComment() != null) {
            taskStatus.getComment().setCategory("1");
            statusList.add(taskStatus.getComment());
        }
        if (taskStatus.getShare() != null) {
            taskStatus.getShare().setCategory("2");
            statusList.add(taskStatus.getShare());
        }
        if (taskStatus.getInvite() != null) {
            taskStatus.getInvite().setCategory("3");
            statusList.add(taskStatus.getInvite());
        }
        if (taskStatus.getPhone() != null) {
            taskStatus.getPhone().setCategory("4");
            statusList.add(taskStatus.getPhone());
        }
        // If every task is null, the adapter keeps whatever it showed before instead of being
        // cleared.
        if (statusList.size() > 0) {
            adapter.setNewData(statusList);
        }
    }

    private void setupItemClickListener() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Checked before any jump, so taps while offline only show a toast.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                    return;
                }
                // Reads from the adapter's own data, which bindTaskStatus filled, so the position
                // matches the tapped row.
                TaskStatusBean.Status model = (TaskStatusBean.Status) ObtainBeanFragment.this.adapter.getData().get(position);
                // Each branch also requires finishTimes below limit; a task with limit 3 and
                // finishTimes 3 is complete, and a tap on it does nothing.
                if ("0".equals(model.getCategory()) && model.getFinishTimes() < model.getLimit()) {
                    PageJumpIn.jumpToPublish(getActivity());
                } else if (("1".equals(model.getCategory()) || "2".equals(model.getCategory())) && model.getFinishTimes() < model.getLimit()) {
                    PageJumpIn.jumpToHome(getActivity());
                } else if ("3".equals(model.getCategory()) && model.getFinishTimes() < model.getLimit()) {
                    String userInvitationURL = StringUtils.getString(R.string.user_invitation);
                    String token = "";
                    // Without stored user info the invitation URL is opened with no token query.
                    if (Preferences.getUserInfo() != null)
                        token = "?token=" + Preferences.getUserInfo().getToken();
                    PageJumpIn.jumpToWebView(getActivity(), userInvitationURL + token, StringUtils.getString(R.string.invite_friend));
                } else if ("4".equals(model.getCategory()) && model.getFinishTimes() < model.getLimit()) {
                    PageJumpIn.jumpToLogin(getActivity(), "bindphone");
                }
            }
        });
    }

    @Override
    public void showNetworkError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void showTaskStatus(TaskStatusBean taskStatusBean) {
        // A null bean or task status leaves both the list and the activity untouched.
        if (taskStatusBean != null && taskStatusBean.getTaskStatus() != null) {
            bindTaskStatus(taskStatusBean.getTaskStatus());
            if (!ActivityUtils.isActivityDestroyed(getActivity())) {
                // The cast assumes the host is BeansMarketActivity; the loading methods below make
                // the same assumption.
                BeansMarketActivity activity = (BeansMarketActivity) getActivity();
                activity.updateTaskStatus(taskStatusBean);
            }
        }
    }

    @Override
    public void setPresenter(ObtainBeanContract.IObtainBeanPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        if (!ActivityUtils.isActivityDestroyed(getActivity())) {
            BeansMarketActivity activity = (BeansMarketActivity) getActivity();
            activity.showLoadingDialog();
        }
    }

    @Override
    public void hideLoading() {
        if (!ActivityUtils.isActivityDestroyed(getActivity())) {
            BeansMarketActivity activity = (BeansMarketActivity) getActivity();
            activity.dismissLoadingDialog();
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        // Opts in so that handleEvent below receives bus events.
        return true;
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // The constructor calls setPresenter, so presenter is non-null on the next line.
        new ObtainBeanPresenter(this);
        presenter.refreshBeans(false);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event.type.equals("TYPE_PUBLISH_SUCCESS") || event.type.equals("TYPE_CONSUME_BEANS")) {
            // Events arriving before onLazyLoad has created the presenter are ignored.
            if (presenter != null) {
                // Passing true refreshes without showing the loading dialog.
                presenter.refreshBeans(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_obtain_bean, container, false);
        initRecyclerView(view);
        setupItemClickListener();
        return view;
    }
}
