/*
 * Connects the settings view to SettingModel and the file cache helpers. The constructor registers
 * itself with the view. checkVersion shows loading, hides it on either outcome and forwards the
 * VersionBean only when the response code is 1.
 */
package com.elnevan.kupi.ui.personal;

import android.content.Context;
import android.text.TextUtils;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.VersionBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.utils.FileCacheUtils;

public class SettingPresenter implements SettingContract.ISettingPresenter {
    private SettingContract.ISettingView view;
    private SettingModel model;

    public SettingPresenter(SettingContract.ISettingView view) {
        this.view = view;
        model = new SettingModel();
        this.view.setPresenter(this);
    }

    @Override
    public void checkVersion() {
        view.showLoading();
        model.updateVersion(new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                view.hideLoading();
                if (null != bean && bean.getCode() == 1) {
                    view.onVersionChecked((VersionBean) bean.getData());
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.hideLoading();
            }
        });
    }

    @Override
    public void calculateCacheSize(Context context) {
        String size = getCacheSize(context);
        // Shortens the cache helper's megabyte suffix, for example "12.5兆字节" becomes "12.5M", and
        // turns "0K" into "0M"; a null size from a failed read is passed on unchanged.
        if (!TextUtils.isEmpty(size) && size.endsWith("兆字节")) {
            size = size.replace("兆字节", "M");
        }
        if ("0K".equals(size)) {
            size = "0M";
        }
        view.setCacheSize(size);
    }

    @Override
    public void clearCache(Context context) {
        FileCacheUtils.clearAllCache(context);
        view.setCacheSize("0M");
    }

    public String getCacheSize(Context context) {
        try {
            // Any exception while measuring is printed and turned into a null return.
            return FileCacheUtils.getTotalCacheSize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
