package com.elnevan.kupi.testing;

import android.os.Looper;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.network.ApiService;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.utils.Preferences;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in API server for a Robolectric test, waiting for the app's
 * asynchronous calls (Retrofit answers on the main looper), and signing a test user in.
 */
public final class TestServer {

    private static final long TIMEOUT_MS = 10_000;

    private TestServer() {
    }

    /**
     * Starts the stand-in server on the port of the app's BASE_URL (once per run) with the seed
     * data again, and nobody signed in.
     */
    public static void start() throws IOException {
        StubServer.start(baseUrl());
        StubServer.reset();
        Preferences.clearLoginInfo();
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app's call");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the server while the screens' delayed updates and layout run, then lets them
     * settle.
     */
    public static void waitUntil(BooleanSupplier condition) {
        await(() -> {
            settle();
            return condition.getAsBoolean();
        });
        settle();
    }

    /** Runs what the main looper has due in the next 300 ms (delayed updates, layout). */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Sends the call the way the app does (enqueue) and answers its body once it is delivered. */
    public static <T> T call(Call<T> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                result.set(response);
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                result.set(t);
            }
        });
        await(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError("call failed", (Throwable) result.get());
        }
        @SuppressWarnings("unchecked")
        Response<T> response = (Response<T>) result.get();
        return response.body();
    }

    /**
     * Signs the phone in with the SMS code the server wrote to its log, and stores the user (with
     * its token) the way the app does.
     */
    public static UserInfo signIn(String phone) {
        ApiService api = ServiceGenerator.getApiService();
        call(api.sendVerifyCode(phone));
        Bean<UserInfo> answer = call(api.login(phone, smsCode(phone)));
        Preferences.saveUserInfo(answer.getData());
        return answer.getData();
    }

    /** The code the server last sent to the phone, from its log. */
    public static String smsCode(String phone) {
        List<String> log = StubServer.log();
        String prefix = "SMS code for " + phone + ": ";
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith(prefix)) {
                return log.get(i).substring(prefix.length());
            }
        }
        throw new AssertionError("no SMS code sent to " + phone);
    }

    private static String baseUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.BASE_URL);
    }
}
