package io.syteno.storysaverforinsta.data.remote;

import io.syteno.storysaverforinsta.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Implements logging in http requests made with OkHttp
 */

public class HttpLoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Log.d("**********************       REQUEST START     **********************");
        Log.d("REQUEST URL -> " + request.url().toString());
        Log.d("REQUEST HEADERS -> " + request.headers());
        Log.d("**********************       REQUEST END     **********************");

        // Set once the body is read; an IOException from proceed() or the read is thrown on.
        Response responseWithBody = null;
        try {
            Response response = chain.proceed(chain.request());
            Log.d("**********************       RESPONSE START     **********************");
            Log.d("RESPONSE CODE -> " + response.code());
            Log.d("RESPONSE HEADERS -> " + response.headers());
            // string() reads the whole body into memory and can be read only once, so the text is
            // kept and reused below.
            String bodyText = response.body().string();
            Log.d("RESPONSE BODY -> " + bodyText);
            Log.d("**********************       RESPONSE END     **********************");
            // The body was consumed for logging, so it is rebuilt from the read text
            responseWithBody = response.newBuilder()
                    .body(ResponseBody.create(response.body().contentType(), bodyText))
                    .build();

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return responseWithBody;
    }
}
