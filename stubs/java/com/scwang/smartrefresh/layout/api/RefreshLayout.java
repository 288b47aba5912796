// Stand-in for SmartRefreshLayout 1.x api.RefreshLayout: the refresh layout as the refresh
// listener receives it (the app only passes it through).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
