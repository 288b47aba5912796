// Stand-in for FlycoTabLayout 2.x listener.OnTabSelectListener: a tapped tab that was not
// selected (onTabSelect) or already was (onTabReselect).
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
