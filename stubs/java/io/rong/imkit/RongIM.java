// Stand-in for the RongCloud IM kit's RongIM (io.rong.imkit): connects to nothing. connect answers through
// onError, later on the main thread; there are no conversations, so observers are told 0 unread and a
// private chat opens nothing.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongIM {
    private static final RongIM instance = new RongIM();

    private final List<IUnReadMessageObserver> observers = new ArrayList<>();

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
            }
        });
    }

    /** The count comes on the main thread, and only while the observer is still added. */
    public void addUnReadMessageCountChangedObserver(final IUnReadMessageObserver observer,
                                                     Conversation.ConversationType... types) {
        observers.add(observer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (observers.contains(observer)) {
                    observer.onCountChanged(0);
                }
            }
        });
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        observers.remove(observer);
    }

    /** Never connected, so there is nothing to leave. */
    public void logout() {
    }

    /** There is no chat to open. */
    public void startPrivateChat(Context context, String targetUserId, String title) {
    }
}
