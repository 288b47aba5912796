/*
 * Pairs the consume-beans view with its presenter. The view shows loading state, errors, the item
 * list and lottery or exchange outcomes. The presenter starts draws, exchanges and list loads. The
 * presenter hands itself to the view through setPresenter.
 */
package com.elnevan.kupi.ui.market.fragment.consume;

import com.elnevan.kupi.bean.ConsumeBean;
import com.elnevan.kupi.bean.LotteryBean;

import java.util.List;

/**
 * 消耗包豆的契约接口
 */

public interface ConsumeBeanContract {

    interface IConsumeBeanView {
        void showLoading();// 显示加载框

        void hideLoading();// 隐藏加载框

        void showNetworkError();// 显示网络错误

        void setPresenter(IConsumeBeanPresenter presenter);// 设置presenter

        void showConsumeList(List<ConsumeBean> beanList);// 显示消耗包豆列表

        void onLotteryResult(LotteryBean lotteryBean);// 抽奖结果

        void onExchangeResult(LotteryBean lotteryBean);// 兑换结果
    }

    interface IConsumeBeanPresenter {
        void drawLottery(String objId);// 抽奖

        void loadConsumeTasks(boolean isSilentLoad);// 请求消耗包豆任务列表，如果是静默加载，则不刷新view加载框

        void exchangeBean(String objId);// 兑换包豆
    }
}
