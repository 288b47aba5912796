package com.elnevan.kupi.websocket;

import android.content.Context;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.Preferences;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The app's websocket to the server (string resource WEBSOCKET_URL), carrying the signed-in
 * user's token like the API calls. Each text message (a WsBean as JSON) is posted as a
 * "TYPE_WEBSOCKET" event with the text in data. connect opens it anew (after sign-in it then
 * carries the new user); disconnect closes it.
 */
public class WsManager {

    private static WsManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final String url;
    private WebSocket webSocket;

    private WsManager(Context context) {
        url = context.getString(R.string.WEBSOCKET_URL);
    }

    public static synchronized WsManager getInstance(Context context) {
        if (instance == null) {
            instance = new WsManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void connect(Context context) {
        disconnect(context);
        Request.Builder request = new Request.Builder().url(url);
        UserInfo user = Preferences.getUserInfo();
        if (user != null && user.getToken() != null) {
            request.header("token", user.getToken());
        }
        webSocket = client.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                BaseEvent event = EventFactory.createEvent();
                event.type = "TYPE_WEBSOCKET";
                event.data = text;
                EventBusUtils.post(event);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                // no server to talk to: the app goes on without live messages
            }
        });
    }

    public synchronized void disconnect(Context context) {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
    }
}
