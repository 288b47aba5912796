/*
 * Shows the items beans can be spent on and runs lottery draws and exchanges from them. onLazyLoad
 * creates the presenter, which registers itself through setPresenter, and then starts the first
 * load with the loading dialog shown. A child tap asks for confirmation, calls the presenter and
 * opens an animated waiting dialog. Results come back through onLotteryResult or onExchangeResult
 * and are held until the dialog has been open for at least 2 s. A draw also has a 5 s timeout that
 * settles it as not winning. Every outcome closes the dialog, silently reloads the list and posts
 * TYPE_CONSUME_BEANS.
 */
package com.elnevan.kupi.ui.market.fragment.consume;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ConsumeBeanAdapter;
import com.elnevan.kupi.bean.ConsumeBean;
import com.elnevan.kupi.bean.LotteryBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseLazyFragment;
import com.elnevan.kupi.ui.market.BeansMarketActivity;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.DialogView;

import java.util.List;

/**
 * 消耗包豆的Fragment
 */

public class ConsumeBeanFragment extends BaseLazyFragment implements ConsumeBeanContract.IConsumeBeanView {

    /**
     * Set through setPresenter from the presenter's constructor in onLazyLoad, and null before
     * that.
     */
    private ConsumeBeanContract.IConsumeBeanPresenter presenter;
    private ConsumeBeanAdapter consumeAdapter;
    private View emptyView;
    /**
     * Each showLotteryDialog replaces both the dialog and its animation, and stopLotteryAnimation
     * closes whichever pair is current.
     */
    private DialogView lotteryDialog;
    private AnimationDrawable lotteryAnimation;
    /**
     * Tells the 5 s lottery timeout whether a result arrived for the current draw, and tells a
     * late result whether the timeout already closed the draw.
     */
    private boolean resultReceived;
    /**
     * lotteryStartTime is recorded when the waiting dialog opens; its gap to resultTime decides
     * how long a result is held back.
     */
    private long lotteryStartTime, resultTime;

    // 初始化RecyclerView
    private void initRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_consume_bean);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        consumeAdapter = new ConsumeBeanAdapter();
        recyclerView.setAdapter(consumeAdapter);
        // Kept until showConsumeList gets a null or empty list and installs it as the adapter's
        // empty view.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
    }

    // 处理抽奖结果
    private void handleLotteryResult(LotteryBean lotteryBean) {
        // Closes the waiting dialog, refreshes the list and broadcasts before showing the outcome;
        // code 0 shows the not-winning dialog, code 1 shows the prize title and subtitle, and a
        // null bean or any other code shows nothing further.
        stopLotteryAnimation();
        reloadTasks();
        sendConsumeEvent();
        if (lotteryBean != null) {
            if (lotteryBean.getCode() == 0) {
                DialogManager.showNotWinningDialog(getActivity());
            } else if (lotteryBean.getCode() == 1) {
                DialogManager.showLotterySuccessDialog(getActivity(), lotteryBean.getTitle(), lotteryBean.getSubtitle());
            }
        }
    }

    // 处理兑换结果
    private void handleExchangeResult(LotteryBean lotteryBean) {
        // Same sequence as a draw, but code 0 gives a failure toast and code 1 a dialog with the
        // server message.
        stopLotteryAnimation();
        reloadTasks();
        sendConsumeEvent();
        if (lotteryBean != null) {
            if (lotteryBean.getCode() == 0) {
                ToastUtils.showToast("兑换失败");
            } else if (lotteryBean.getCode() == 1) {
                DialogManager.showExchangeSuccessDialog(getActivity(), lotteryBean.getMessage());
            }
        }
    }

    // 设置列表项的点击事件监听器
    private void setItemListeners() {
        consumeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                    return;
                }
                // An objid of 0 opens nothing; otherwise the detail URL is the shop_detail_url
                // string plus "?objid=", so id 42 ends in "?objid=42".
                if (consumeAdapter.getData().get(position).getObjid() != 0) {
                    String url = StringUtils.getString(R.string.shop_detail_url) + "?objid=" + consumeAdapter.getData().get(position).getObjid();
                    PageJumpIn.jumpToWebView(getActivity(), url, " ");
                }
            }
        });
        consumeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                    return;
                }
                final ConsumeBean bean = consumeAdapter.getData().get(position);
                // An item with a URL always opens that page, whatever its type, before any draw or
                // exchange is considered.
                if (bean != null && !TextUtils.isEmpty(bean.getUrl())) {      // 跳转到任务对应的页面
                    PageJumpIn.jumpToWebView(getActivity(), bean.getUrl(), "");
                } else if (bean != null && bean.getLimited() != 1 && bean.getBeanenough() != 0) { // 满足抽奖的条件才可以抽奖兑换
                    if (bean.getType() == 1) {    // 抽奖
                        DialogManager.showLotteryTipDialog(getActivity(), String.valueOf(bean.getBeannum()), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cleared before each new draw so the timeout and the response
                                // race on a fresh flag.
                                resultReceived = false;
                                presenter.drawLottery(String.valueOf(bean.getObjid()));
                                // Opening the dialog after issuing the request is fine, because
                                // the response callback cannot run on the main thread before this
                                // click handler returns.
                                showLotteryDialog();
                                // 延迟提示加载框5s后关闭
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!resultReceived && !ActivityUtils.isActivityDestroyed(getActivity())) {  // 没有返回结果
                                            resultReceived = true;
                                            stopLotteryAnimation();
                                            reloadTasks();
                                            sendConsumeEvent();
                                            DialogManager.showNotWinningDialog(getActivity());
                                        }
                                    }
                                }, 5000);
                            }
                        });
                    } else if (bean.getType() == 2) {     // 兑换
                        // Exchanges have no timeout; the waiting dialog stays until
                        // onExchangeResult or showNetworkError closes it.
                        DialogManager.showExchangeDialog(getActivity(), bean.getPrizeimg(), String.valueOf(bean.getBeannum()), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presenter.exchangeBean(String.valueOf(bean.getObjid()));
                                showLotteryDialog();
                            }
                        });
                    }
                }
            }
        });
    }

    // 停止抽奖动画
    private void stopLotteryAnimation() {
        // Does nothing when no dialog is open, so every outcome path can call it.
        if (lotteryAnimation != null && lotteryAnimation.isRunning()) {
            lotteryAnimation.stop();
        }
        if (lotteryDialog != null && lotteryDialog.isShowing()) {
            lotteryDialog.dismiss();
        }
    }

    // 重新请求消耗包豆列表任务，在操作成功或者失败后应当刷新页面，这个方法是默默刷新（不显示刷新框）
    private void reloadTasks() {
        if (presenter != null) {
            presenter.loadConsumeTasks(true);
        }
    }

    // 发送事件
    private void sendConsumeEvent() {
        BaseEvent consumeEvent = EventFactory.createEvent();
        consumeEvent.type = "TYPE_CONSUME_BEANS";
        EventBusUtils.post(consumeEvent);
    }

    // 显示抽奖等待框
    private void showLotteryDialog() {
        lotteryStartTime = System.currentTimeMillis();
        lotteryDialog = DialogManager.showLotteryAnimationDialog(getActivity());
        // The image in the dialog must hold an AnimationDrawable, or this cast throws; one-shot is
        // turned off so it loops until stopLotteryAnimation.
        lotteryAnimation = (AnimationDrawable) ((ImageView) lotteryDialog.getContentView().findViewById(R.id.iv_lottery_anim)).getDrawable();
        lotteryAnimation.setOneShot(false);
        lotteryAnimation.start();
    }

    @Override
    public void showLoading() {
        // The cast assumes the host is BeansMarketActivity; nothing is shown once the activity is
        // destroyed.
        if (!ActivityUtils.isActivityDestroyed(getActivity())) {
            ((BeansMarketActivity) getActivity()).showLoadingDialog();
        }
    }

    @Override
    public void onLotteryResult(final LotteryBean lotteryBean) {
        // A result arriving after the 5 s timeout, or a second result for the same draw, is
        // dropped.
        if (resultReceived) {
            return;
        }
        resultReceived = true;
        resultTime = System.currentTimeMillis();
        // A response at 700 ms is handled after another 1300 ms, so the dialog closes at the 2 s
        // mark; one at 2500 ms is handled at once.
        if (resultTime - lotteryStartTime >= 2000) {
            handleLotteryResult(lotteryBean);
        } else {    // 请求时间未达到2s，延迟到2s时关闭
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed run re-checks the activity, because it may have been destroyed
                    // during the wait.
                    if (!ActivityUtils.isActivityDestroyed(getActivity())) {
                        handleLotteryResult(lotteryBean);
                    }
                }
            }, 2000 - (resultTime - lotteryStartTime));
        }
    }

    @Override
    public void setPresenter(ConsumeBeanContract.IConsumeBeanPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showConsumeList(List<ConsumeBean> beanList) {
        // A null or empty list clears the adapter and shows the empty view in its place.
        if (beanList != null && beanList.size() > 0) {
            consumeAdapter.setNewData(beanList);
        } else {
            consumeAdapter.setNewData(null);
            consumeAdapter.setEmptyView(emptyView);
        }
    }

    @Override
    public void hideLoading() {
        if (!ActivityUtils.isActivityDestroyed(getActivity())) {
            ((BeansMarketActivity) getActivity()).dismissLoadingDialog();
        }
    }

    @Override
    public void onExchangeResult(final LotteryBean lotteryBean) {
        // Uses the same 2 s hold as a draw; no received flag is checked here, so every exchange
        // response is handled.
        resultTime = System.currentTimeMillis();
        if (resultTime - lotteryStartTime >= 2000) {
            handleExchangeResult(lotteryBean);
        } else {    // 请求时间未达到2s，延迟到2s时关闭
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ActivityUtils.isActivityDestroyed(getActivity())) {
                        handleExchangeResult(lotteryBean);
                    }
                }
            }, 2000 - (resultTime - lotteryStartTime));
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // The presenter's constructor calls setPresenter, so presenter is normally set by the next
        // line; the first load passes false so the loading dialog shows.
        new ConsumeBeanPresenter(this);
        if (presenter != null) {
            presenter.loadConsumeTasks(false);      // 第一次加载时，显示刷新框
        }
    }

    @Override
    public void showNetworkError() {
        // Reached from failed draws, exchanges and list loads alike, so it always closes any
        // waiting dialog before the toast.
        stopLotteryAnimation();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consume_bean, container, false);
        initRecyclerView(view);
        // Must follow initRecyclerView, because the listeners attach to the adapter it creates.
        setItemListeners();
        return view;
    }

}
