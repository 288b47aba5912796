// Stand-in for PlayerBase 3.3.x receiver.BaseReceiver: a member of a receiver group. It gets the
// player's events, reads and writes the group's shared values and sends its own events to the
// page through the player it is attached to.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseReceiver {

    private final Context mContext;
    private IReceiverGroup mGroup;
    private Object mTag;
    private OnReceiverEventListener mOnReceiverEventListener;
    private PlayerStateGetter mPlayerStateGetter;

    public BaseReceiver(Context context) {
        mContext = context;
    }

    /** Called by the group when the receiver joins it under the key tag. */
    void bindGroup(IReceiverGroup group, Object tag) {
        mGroup = group;
        mTag = tag;
    }

    /** Called by the player the group is attached to (null when detached). */
    public final void bindPlayer(OnReceiverEventListener onReceiverEventListener, PlayerStateGetter playerStateGetter) {
        mOnReceiverEventListener = onReceiverEventListener;
        mPlayerStateGetter = playerStateGetter;
    }

    /** After the receiver joined its group; the group's values are readable here. */
    public void onReceiverBind() {
    }

    /** After the receiver left its group. */
    public void onReceiverUnBind() {
    }

    public Bundle onPrivateEvent(int eventCode, Bundle bundle) {
        return null;
    }

    public void onProducerData(String key, Object data) {
    }

    public abstract void onPlayerEvent(int eventCode, Bundle bundle);

    public abstract void onErrorEvent(int eventCode, Bundle bundle);

    public abstract void onReceiverEvent(int eventCode, Bundle bundle);

    protected final GroupValue getGroupValue() {
        return mGroup.getGroupValue();
    }

    protected final Context getContext() {
        return mContext;
    }

    /** The key the receiver was added under. */
    public Object getTag() {
        return mTag;
    }

    protected final PlayerStateGetter getPlayerStateGetter() {
        return mPlayerStateGetter;
    }

    protected final void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (mOnReceiverEventListener != null) {
            mOnReceiverEventListener.onReceiverEvent(eventCode, bundle);
        }
    }
}
