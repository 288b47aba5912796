/*
 * Lists the user's bean spending history, fetched page by page. loadConsumeLogs requests one page
 * number: page 0 replaces the adapter's data or shows the empty view, while later pages come from
 * the adapter's load-more callback, which bumps the page field first, and are appended. The
 * hosting BeansRecordActivity's loading dialog is used only for page 0, and a page shorter than 20
 * entries ends load-more.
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
import com.elnevan.kupi.adapter.BeansConsumeAdapter;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.ConsumeLogBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.ui.base.BaseLazyFragment;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BeansConsumeFragment extends BaseLazyFragment {

    private RecyclerView recyclerView;
    private BeansConsumeAdapter adapter;

    private View emptyView;

    /**
     * Number of the last page requested; starts at 0 and is stepped back when a load fails.
     */
    private int page;

    private void setupLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Incremented before the call, so the request asks for the following page.
                page++;
                loadConsumeLogs(String.valueOf(page));
            }
        }, recyclerView);
    }

    /**
     * The argument decides replacing versus appending, while the loading helpers read the field;
     * every caller here passes the field's current value, so both agree.
     */
    private void loadConsumeLogs(final String page) {
        showLoadingIfFirstPage();
        ServiceGenerator.getApiService().getConsumeBeanList(page).enqueue(new Callback<Bean<List<ConsumeLogBean>>>() {
            @Override
            public void onResponse(Call<Bean<List<ConsumeLogBean>>> call, Response<Bean<List<ConsumeLogBean>>> response) {
                hideLoadingIfFirstPage();
                // Success needs a body, a 2xx status and a body code of 1; anything else is
                // treated as a load error.
                if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    if ("0".equals(page)) {
                        setFirstPageData(response.body().getData());
                    } else {
                        appendPage(response.body().getData());
                    }
                } else {
                    showLoadError();
                }
            }

            @Override
            public void onFailure(Call<Bean<List<ConsumeLogBean>>> call, Throwable t) {
                hideLoadingIfFirstPage();
                showLoadError();
            }
        });
    }

    private void setFirstPageData(List<ConsumeLogBean> data) {
        if (data != null && data.size() > 0) {
            adapter.setNewData(data);
            // Fewer than 20 entries means there is no further page: 12 entries end load-more at
            // once, while exactly 20 keep it enabled.
            if (data.size() < 20) {
                adapter.loadMoreEnd();
            }
        } else {
            adapter.setEmptyView(emptyView);
        }
    }

    /**
     * Stepping back lets the next load-more request, which increments again, retry the same page;
     * page 0 stays 0.
     */
    private void showLoadError() {
        if (page > 0) {
            page--;
        }
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
        adapter.loadMoreFail();
    }

    private void appendPage(List<ConsumeLogBean> data) {
        // Clears the pending load-more state before new rows are added or the end is marked.
        adapter.loadMoreComplete();
        if (data != null && data.size() > 0) {
            adapter.addData(data);
            if (data.size() < 20) {
                adapter.loadMoreEnd();
            }
        } else {
            // An empty or null later page ends load-more without adding rows.
            adapter.loadMoreEnd();
        }
    }

    private void showLoadingIfFirstPage() {
        // Only the first page uses the activity's dialog; later pages rely on the adapter's
        // load-more footer.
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
    public void onLazyLoad() {
        super.onLazyLoad();
        // page is still 0 on the first load, so this fills the list from scratch.
        loadConsumeLogs(String.valueOf(page));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beans_consume, container, false);
        recyclerView = view.findViewById(R.id.rv_beans_consume);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new BeansConsumeAdapter();
        recyclerView.setAdapter(adapter);
        // Inflated once and kept so that setFirstPageData can attach it when the first page is
        // empty.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
        setupLoadMore();
        return view;
    }
}
