package com.elnevan.kupi.ui.home.fragment.personal;

import android.app.Activity;

import com.elnevan.kupi.KuPiApplication;
import com.elnevan.kupi.bean.CommentMsgBean;
import com.elnevan.kupi.bean.PersonCacheBean;
import com.elnevan.kupi.bean.PublishBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.ui.personal.center.PersonalCenterActivity;
import com.elnevan.kupi.utils.ACache;
import com.elnevan.kupi.utils.Preferences;

/**
 * 个人页离线缓存：登录用户自己的发布、评论、喜欢三个tab的第一页，存在ACache里。
 * The tab fragments are shown both in the "me" tab and on PersonalCenterActivity; only the
 * signed-in user's own tabs are cached, never another user's profile.
 */
public class PersonCacheUtil {

    private static final String KEY = "person_cache";

    /**
     * The cached first pages, or null when nothing is cached.
     */
    public static synchronized PersonCacheBean getPersonCache() {
        return (PersonCacheBean) ACache.get(KuPiApplication.getAppContext()).getAsObject(KEY);
    }

    public static synchronized void savePublishCache(PublishBean publishBean) {
        PersonCacheBean cache = cacheForWrite();
        cache.setPublishBean(publishBean);
        ACache.get(KuPiApplication.getAppContext()).put(KEY, cache);
    }

    public static synchronized void savePraiseCache(PublishBean praiseBean) {
        PersonCacheBean cache = cacheForWrite();
        cache.setPraiseBean(praiseBean);
        ACache.get(KuPiApplication.getAppContext()).put(KEY, cache);
    }

    public static synchronized void saveCommentMsg(CommentMsgBean commentMsgBean) {
        PersonCacheBean cache = cacheForWrite();
        cache.setCommentMsgBean(commentMsgBean);
        ACache.get(KuPiApplication.getAppContext()).put(KEY, cache);
    }

    /**
     * 登录、退出时清空
     */
    public static synchronized void clear() {
        ACache.get(KuPiApplication.getAppContext()).put(KEY, new PersonCacheBean());
    }

    private static PersonCacheBean cacheForWrite() {
        PersonCacheBean cache = getPersonCache();
        return cache == null ? new PersonCacheBean() : cache;
    }

    /**
     * True when host is PersonalCenterActivity showing another user's profile; those tabs are
     * neither cached nor editable.
     */
    public static boolean isOtherUser(Activity host) {
        return host instanceof PersonalCenterActivity && ((PersonalCenterActivity) host).isOtherUser();
    }

    /**
     * Whose tabs the host shows: the other user of PersonalCenterActivity, else the signed-in
     * user (null when signed out).
     */
    public static UserInfo getTabsUser(Activity host) {
        return isOtherUser(host) ? ((PersonalCenterActivity) host).getUserInfo() : Preferences.getUserInfo();
    }

    /**
     * The id the tab requests are sent for, "" when signed out.
     */
    public static String getTabsUserId(Activity host) {
        UserInfo user = getTabsUser(host);
        return user == null ? "" : user.getId();
    }
}
