// Stand-in for PlayerBase 3.3.x receiver.ReceiverGroup: see IReceiverGroup. A receiver added
// under a key already in use replaces the one there.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceiverGroup implements IReceiverGroup {

    private final Map<String, BaseReceiver> mReceivers = new LinkedHashMap<>();
    private final GroupValue mGroupValue = new GroupValue();
    private OnReceiverGroupChangeListener mChangeListener;

    @Override
    public GroupValue getGroupValue() {
        return mGroupValue;
    }

    @Override
    public void addReceiver(String key, BaseReceiver receiver) {
        removeReceiver(key);
        receiver.bindGroup(this, key);
        mReceivers.put(key, receiver);
        receiver.onReceiverBind();
        if (mChangeListener != null) {
            mChangeListener.onReceiverAdd(receiver);
        }
    }

    @Override
    public void removeReceiver(String key) {
        BaseReceiver receiver = mReceivers.remove(key);
        if (receiver == null) {
            return;
        }
        // The cover leaves the screen before it unbinds, so its detach callback still has its views.
        if (mChangeListener != null) {
            mChangeListener.onReceiverRemove(receiver);
        }
        receiver.onReceiverUnBind();
    }

    @Override
    public List<BaseReceiver> getReceivers() {
        return new ArrayList<>(mReceivers.values());
    }

    @Override
    public void setOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener) {
        mChangeListener = listener;
    }
}
