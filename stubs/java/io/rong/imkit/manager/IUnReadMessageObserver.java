// Stand-in for the RongCloud IM kit's IUnReadMessageObserver (io.rong.imkit.manager): told the number of
// unread messages.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
