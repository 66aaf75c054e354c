/*
 * Builds one Retrofit client on top of OkHttp and exposes the four API reads as Observables of raw
 * Retrofit Responses. Callers install the shared headers with setHeaders. An interceptor copies
 * whatever map is current onto each outgoing request before the logging interceptor runs, so
 * headers set after construction still apply to every later request.
 */
package io.syteno.storysaverforinsta.data;

import io.syteno.storysaverforinsta.data.model.ReelMediaResponse;
import io.syteno.storysaverforinsta.data.model.ReelsTrayResponse;
import io.syteno.storysaverforinsta.data.model.UserInfoResponse;
import io.syteno.storysaverforinsta.data.remote.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Single entry point to the web API. Each call returns a cold Observable that runs the request
 * when subscribed.
 */
public class DataManager {

    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot each build a
     * client.
     */
    private static DataManager instance;

    private final ApiService apiService;
    /**
     * Replaced as a whole by setHeaders and never changed in place; volatile so the OkHttp thread
     * running the interceptor sees the latest map. It starts empty, so requests made before the
     * first setHeaders carry no extra headers.
     */
    private volatile Map<String, String> headers = Collections.emptyMap();

    public static synchronized DataManager getInstance() {
        if (instance == null) instance = new DataManager();
        return instance;
    }

    private DataManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        // builder.header replaces any header of the same name already on the
                        // request rather than adding a second line, so each map entry ends up sent
                        // exactly once.
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            builder.header(header.getKey(), header.getValue());
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .addInterceptor(new HttpLoggingInterceptor())
                .build();
        // Base URL: system property "storysaver.api.url" (runs and tests point it at the stub server).
        apiService = new Retrofit.Builder()
                .baseUrl(System.getProperty("storysaver.api.url", "https://i.instagram.com/api/v1/"))
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * These headers go with every request made from now on.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * With the Response wrapper, an HTTP error status such as 401 arrives through onNext with
     * isSuccessful() false; only network or body-parsing failures reach onError.
     */
    public Observable<Response<ReelsTrayResponse>> getReelsTray() {
        return apiService.getReelsTray();
    }

    public Observable<Response<ReelMediaResponse>> getReelMedia(String pk) {
        return apiService.getReelMedia(pk);
    }

    public Observable<Response<UserInfoResponse>> getUserInfo(String userId) {
        return apiService.getUserInfo(userId);
    }

    public Observable<Response<UserInfoResponse>> searchUsername(String username) {
        return apiService.searchUsername(username);
    }

    interface ApiService {

        @GET("feed/reels_tray/")
        Observable<Response<ReelsTrayResponse>> getReelsTray();

        /**
         * Paths resolve against the base URL, which ends in a slash; e.g. pk "123" gives base URL
         * + feed/user/123/reel_media/.
         */
        @GET("feed/user/{pk}/reel_media/")
        Observable<Response<ReelMediaResponse>> getReelMedia(@Path("pk") String pk);

        @GET("users/{id}/info/")
        Observable<Response<UserInfoResponse>> getUserInfo(@Path("id") String userId);

        @GET("users/{username}/usernameinfo/")
        Observable<Response<UserInfoResponse>> searchUsername(@Path("username") String username);
    }
}
