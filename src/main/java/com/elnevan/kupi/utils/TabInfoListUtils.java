package com.elnevan.kupi.utils;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.TabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tabs: the ones built in, for when the server's configuration has none, and the check
 * whether a new configuration changes them.
 */
public class TabInfoListUtils {

    /**
     * Follow ("10"), recommend ("0"), video ("1"), pictures and text ("2").
     */
    public static List<TabInfo> getDefaultTabInfoList() {
        List<TabInfo> tabs = new ArrayList<>();
        tabs.add(new TabInfo("10", StringUtils.getString(R.string.follow), "follow"));
        tabs.add(new TabInfo("0", StringUtils.getString(R.string.home_recommend), "recommend"));
        tabs.add(new TabInfo("1", StringUtils.getString(R.string.home_video), "video"));
        tabs.add(new TabInfo("2", StringUtils.getString(R.string.home_image_text), "image_text"));
        return tabs;
    }

    /**
     * True when the latest list is not empty and differs from the current one in size, order,
     * category, name or title.
     */
    public static boolean isTabInfoChanged(List<TabInfo> current, List<TabInfo> latest) {
        if (latest == null || latest.isEmpty()) {
            return false;
        }
        if (current == null || current.size() != latest.size()) {
            return true;
        }
        for (int i = 0; i < latest.size(); i++) {
            TabInfo a = current.get(i);
            TabInfo b = latest.get(i);
            if (!same(a.getCategory(), b.getCategory()) || !same(a.getTabName(), b.getTabName())
                    || !same(a.getTabTitle(), b.getTabTitle())) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
