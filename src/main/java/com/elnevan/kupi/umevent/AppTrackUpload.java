package com.elnevan.kupi.umevent;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.network.RequestHashMap;
import com.elnevan.kupi.network.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 埋点上报到自己的服务器，结果不处理
 */
public class AppTrackUpload {

    /**
     * 上报一条埋点
     *
     * @param uuid      动态的 uuid
     * @param userId    用户id
     * @param moduuid   对象id（动态、评论、用户、话题）
     * @param event     事件，如 "video_play"
     * @param key       事件类别，如 "page"、"enter"、"action"
     * @param timestamp 毫秒时间戳
     * @param value     所在页面或取值，如 "feed"、"detail"
     * @param action    "exp" 曝光 / "clk" 点击
     * @param abtype    推荐实验分组
     */
    public static void uploadEvent(String uuid, String userId, String moduuid, String event, String key,
                                   String timestamp, String value, String action, String abtype) {
        upload(buildParams(uuid, userId, moduuid, event, key, timestamp, value, action, abtype));
    }

    /**
     * 组装埋点参数，调用方可再添加参数后用 upload 上报
     */
    public static RequestHashMap buildParams(String uuid, String userId, String moduuid, String event, String key,
                                             String timestamp, String value, String action, String abtype) {
        RequestHashMap params = new RequestHashMap();
        params.addParam("uuid", uuid);
        params.addParam("userId", userId);
        params.addParam("moduuid", moduuid);
        params.addParam("event", event);
        params.addParam("key", key);
        params.addParam("timestamp", timestamp);
        params.addParam("value", value);
        params.addParam("action", action);
        params.addParam("abtype", abtype);
        return params;
    }

    public static void upload(RequestHashMap params) {
        ServiceGenerator.getApiService().uploadTrack(params).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }
}
