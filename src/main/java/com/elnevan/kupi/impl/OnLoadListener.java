/*
 * Two-way result callback typed to a Bean subclass; a failure carries a code beside the Throwable.
 */
package com.elnevan.kupi.impl;

import com.elnevan.kupi.bean.Bean;

/**
 * Model 请求结果回调：成功时传回接口返回的 Bean，失败时传回异常（可能为 null）与错误码
 */
public interface OnLoadListener<T extends Bean> {

    void onLoadSuccess(T t);

    void onLoadFailed(Throwable e, int code);
}
