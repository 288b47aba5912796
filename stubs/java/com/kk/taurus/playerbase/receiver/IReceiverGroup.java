// Stand-in for PlayerBase 3.3.x receiver.IReceiverGroup: the covers a player shows, by key, and
// their shared values.
package com.kk.taurus.playerbase.receiver;

import java.util.List;

public interface IReceiverGroup {

    GroupValue getGroupValue();

    void addReceiver(String key, BaseReceiver receiver);

    void removeReceiver(String key);

    /** The receivers in the order they were added. */
    List<BaseReceiver> getReceivers();

    /** The player the group is attached to hears about receivers added or removed later. */
    void setOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener);

    interface OnGroupValueUpdateListener {

        String[] filterKeys();

        void onValueUpdate(String key, Object value);
    }

    interface OnReceiverGroupChangeListener {

        void onReceiverAdd(BaseReceiver receiver);

        void onReceiverRemove(BaseReceiver receiver);
    }
}
