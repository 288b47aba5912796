package com.elnevan.kupi.network;

import com.elnevan.kupi.KuPiApplication;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.utils.Preferences;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one ApiService of the process on first use, on the base url of the BASE_URL string
 * resource. Every request carries the signed-in user's token in the "token" header; without a
 * stored user the header is left out.
 */
public class ServiceGenerator {

    private static ApiService apiService;

    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            UserInfo user = Preferences.getUserInfo();
                            if (user != null && user.getToken() != null) {
                                request = request.newBuilder().header("token", user.getToken()).build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(KuPiApplication.getInstance().getString(R.string.BASE_URL))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }
}
