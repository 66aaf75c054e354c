/*
 * Checks that an OkHttp client with HttpLoggingInterceptor added still hands a failed connection
 * to the caller as an IOException.
 */
package io.syteno.storysaverforinsta.data.remote;

import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class HttpLoggingInterceptorTest {

    @Test
    public void aRequestThatCannotConnectFailsWithItsIOException() throws Exception {
        // Port 0 lets the system pick a free port, and closing the socket at once leaves that port
        // with no listener, so the connect is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpLoggingInterceptor()).build();
        try {
            client.newCall(new Request.Builder().url("http://127.0.0.1:" + closed.getLocalPort() + "/").build()).execute();
            fail("no answer without a server");
        } catch (IOException expected) {
            // The cause reaches the caller, as the app's presenters get it in onError.
        }
    }
}
