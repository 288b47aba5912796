/*
 * Holds process-wide state for the app. onCreate stores the singleton and registers lifecycle
 * callbacks that keep the list of live activities and the count of started ones. It then fixes a
 * persistent device id and the version name into GlobalParams, and starts analytics and push
 * registration. getInstance and getAppContext return the field set in onCreate, so they yield null
 * before it runs. exitApp, isForeground and getActivities read only what the callbacks maintain,
 * and getProxy lazily creates a single video cache proxy kept on the application object.
 */
package com.elnevan.kupi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.danikula.videocache.HttpProxyCacheServer;
import com.elnevan.kupi.utils.LogUtil;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.SystemUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 应用入口：初始化全局参数、友盟统计与推送，并记录打开的页面
 */
public class KuPiApplication extends Application {

    /**
     * Assigned at the start of onCreate and read by the static accessors.
     */
    private static KuPiApplication instance;

    /**
     * 用户已同意用移动网络播放（播放出错页点击重试后为 true），本次运行不再提示
     */
    public static boolean mobilePlayAllowed;

    private final List<Activity> activities = new ArrayList<>();
    /**
     * Number of activities between onStart and onStop; above zero means a page is visible.
     */
    private int startedCount;
    /**
     * Null until the first getProxy call, then reused for the rest of the process.
     */
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered in Application.onCreate, before any activity is created, so the list and the
        // counter cover every activity of the process.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // When one page opens another, the new page starts before the old one stops, so
                // the count goes 1 -> 2 -> 1 and never touches 0 during the switch.
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });

        // 设备id：首次启动时生成，之后一直使用
        String deviceId = Preferences.getString("device_id", null);
        // Null means nothing is stored yet. A random UUID without its four hyphens (32 hex
        // characters) is saved and then read back on every later launch.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            Preferences.putString("device_id", deviceId);
        }
        GlobalParams.deviceId = deviceId;
        GlobalParams.appVersion = SystemUtils.getVersionName(this);

        // 友盟统计
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        // 友盟推送：注册成功后首页上传 registrationId
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The token is only logged here, not stored.
                LogUtil.log("KuPiApplication", "push registered: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil.log("KuPiApplication", "push register failed: " + s + " " + s1);
            }
        });
    }

    public static KuPiApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * 视频缓存代理，整个应用共用一个
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        // Casting the application context assumes the manifest declares this class as the
        // application.
        KuPiApplication app = (KuPiApplication) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }

    /**
     * 已创建且未销毁的页面，按打开顺序
     */
    public List<Activity> getActivities() {
        // Returns the live list itself, which the lifecycle callbacks keep changing.
        return activities;
    }

    /**
     * 是否有页面在前台
     */
    public boolean isForeground() {
        return startedCount > 0;
    }

    /**
     * 退出应用：关闭所有页面
     */
    public void exitApp() {
        // Loops over a copy because each finished activity is later removed from activities by
        // onActivityDestroyed.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
