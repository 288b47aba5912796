/*
 * Lists the user's bean records and, from the first page's response, refreshes the balance shown
 * by BeansRecordActivity. loadRecords fetches one page: page 0 goes to showRecords, which replaces
 * the list or shows the empty view, while later pages requested by the adapter's load-more
 * callback go to appendRecords. A page shorter than 20 entries ends load-more, a failed later page
 * rolls the page counter back, and a publish-success bus event reloads from page 0.
 */
package com.elnevan.kupi.ui.market.record;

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
import com.elnevan.kupi.adapter.BeansRecordAdapter;
import com.elnevan.kupi.bean.BRecordBean;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.ui.base.BaseLazyFragment;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BeansRecordFragment extends BaseLazyFragment {

    private RecyclerView recyclerView;
    private BeansRecordAdapter adapter;

    private View emptyView;

    /**
     * Last page requested; 0 means the list holds only its first page.
     */
    private int page;

    @NonNull
    private View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_beans_record, container, false);
        recyclerView = view.findViewById(R.id.rv_beans_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new BeansRecordAdapter();
        recyclerView.setAdapter(adapter);
        // Inflated with no parent and kept for reuse whenever the first page is empty.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
        return view;
    }

    /**
     * Registers on the recyclerView so the adapter calls back when the list reaches its end.
     */
    private void setupLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                loadRecords(String.valueOf(page));
            }
        }, recyclerView);
    }

    private void showRecords(BRecordBean bean) {
        if (bean != null) {
            if (!ActivityUtils.isActivityDestroyed(getActivity())) {
                BeansRecordActivity activity = (BeansRecordActivity) getActivity();
                // The balance is updated even when the log list turns out to be empty.
                activity.showBeanInfo(bean.getBeanInfo());
            }
            if (bean.getBeanLogs() != null && bean.getBeanLogs().size() > 0) {
                adapter.setNewData(bean.getBeanLogs());
                // Fewer than 20 entries means nothing more to load: 7 entries end load-more at
                // once.
                if (bean.getBeanLogs().size() < 20) {
                    adapter.loadMoreEnd();
                }
            } else {
                adapter.setEmptyView(emptyView);
            }
        } else {
            // A null payload shows the empty view and leaves the activity's balance unchanged.
            adapter.setEmptyView(emptyView);
        }
    }

    private void loadRecords(final String page) {
        showLoadingIfFirstPage();
        ServiceGenerator.getApiService().getBeanRecords(page).enqueue(new Callback<Bean<BRecordBean>>() {
            @Override
            public void onResponse(Call<Bean<BRecordBean>> call, Response<Bean<BRecordBean>> response) {
                hideLoadingIfFirstPage();
                if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    // Compares the argument, not the field, to choose replacing over appending.
                    if ("0".equals(page)) {
                        showRecords(response.body().getData());
                    } else {
                        appendRecords(response.body().getData());
                    }
                } else {
                    showLoadError();
                }
            }

            @Override
            public void onFailure(Call<Bean<BRecordBean>> call, Throwable t) {
                hideLoadingIfFirstPage();
                showLoadError();
            }
        });
    }

    private void showLoadError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
        // On page 0 only the toast is shown; a failed page 3 drops to 2, and the next load-more
        // request asks for page 3 again.
        if (page != 0) {
            // Step back so that the retry requests the same page again.
            page--;
            adapter.loadMoreFail();
        }
    }

    private void appendRecords(BRecordBean bean) {
        // Ends the pending load-more state before rows are added or the end is marked.
        adapter.loadMoreComplete();
        if (bean != null && bean.getBeanLogs() != null && bean.getBeanLogs().size() > 0) {
            adapter.addData(bean.getBeanLogs());
            if (bean.getBeanLogs().size() < 20) {
                adapter.loadMoreEnd();
            }
        } else {
            // A null or empty later page marks the end without adding rows.
            adapter.loadMoreEnd();
        }
    }

    private void showLoadingIfFirstPage() {
        // Later pages use the adapter's load-more footer instead of the activity's dialog.
        if (page == 0 && !ActivityUtils.isActivityDestroyed(getActivity())) {
            BeansRecordActivity activity = (BeansRecordActivity) getActivity();
            activity.showLoadingDialog();
        }
    }

    private void hideLoadingIfFirstPage() {
        if (page == 0 && !ActivityUtils.isActivityDestroyed(getActivity())) {
            BeansRecordActivity activity = (BeansRecordActivity) getActivity();
            activity.dismissLoadingDialog();
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        // Opts in so that handleEvent below receives publish-success events.
        return true;
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Requests page 0 as a literal, so the result always replaces the list.
        loadRecords(String.valueOf(0));
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event.type.equals("TYPE_PUBLISH_SUCCESS")) {
            // Resetting the field first lets the loading dialog show and makes later load-more
            // requests count from 1 again.
            page = 0;
            loadRecords(String.valueOf(page));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createContentView must come first, because setupLoadMore uses the adapter and
        // recyclerView it creates.
        View view = createContentView(inflater, container);
        setupLoadMore();
        return view;
    }
}
