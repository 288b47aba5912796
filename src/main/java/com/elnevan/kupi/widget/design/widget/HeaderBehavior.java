package com.elnevan.kupi.widget.design.widget;

/**
 * 头部 Behavior 的可见高度：视频详情页在 AppBarLayout 折叠时告诉它当前可见的头部高度
 */
public interface HeaderBehavior {

    void setHeaderHeight(int headerHeight);
}
