package com.elnevan.kupi.bean;

import java.util.List;

/**
 * A page of users; totalCount counts all of them.
 */
public class FollowUserList {
    private List<UserInfo> list;
    private int totalCount;

    public List<UserInfo> getList() {
        return list;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
