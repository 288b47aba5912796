package com.elnevan.kupi;

/**
 * 全局请求参数，启动时由 KuPiApplication 填入
 */
public class GlobalParams {

    /**
     * 设备id：接口的设备参数，未登录时也作为用户id上报
     */
    public static String deviceId;

    /**
     * 渠道（首页列表、收藏接口）
     */
    public static String channel = "official";

    /**
     * 消息列表接口的客户端参数
     */
    public static String clientParam = "android";

    /**
     * 当前版本名，举报时上报
     */
    public static String appVersion;
}
