// Stand-in for the RongCloud IM library's RongIMClient (io.rong.imlib): the connect callback and its error
// type.
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
        /** The stand-in has no IM server to reach. */
        RC_NET_UNAVAILABLE
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
