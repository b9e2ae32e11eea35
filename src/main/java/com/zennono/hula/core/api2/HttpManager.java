/*
 * Holds one OkHttp client with 30-second connect, write and read timeouts, and a Handler bound to
 * the main looper. post() sends an encoded Packet asynchronously and gives HttpResult that handler
 * and the packet's header. Results therefore reach the receiver on the main thread, tagged with
 * the request they answer. cancel() aborts every queued and running call on the client.
 */
package com.zennono.hula.core.api2;

import android.os.Handler;
import android.os.Looper;

import com.zennono.hula.core.protobuf.Packet;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpManager {
    private static final int CONNECT_TIMEOUT = 30;
    private static final int WHITE_TIMEOUT = 30;
    private static final int READ_TIMEOUT = 30;

    private final OkHttpClient mHttpClient;
    private final Handler mHandler;

    HttpManager() {

        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WHITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();

        mHandler = new Handler(Looper.getMainLooper());
    }

    public void post(HttpReceiver receiver, String url, Packet packet) {

        if (mHttpClient != null) {

            Request req = new Request.Builder()
                    .url(url)
                    .post(new HttpBody(packet.encode()))
                    .tag("hula")
                    .build();

            // enqueue returns at once, and the callback runs on an OkHttp worker thread.
            mHttpClient.newCall(req).enqueue(new HttpResult(mHandler, packet.getHeader(), receiver));
        }
    }

    public void cancel() {
        if (mHttpClient != null) {
            // The "hula" tag is not checked here, so calls from every caller are cancelled.
            // Locking on the client keeps concurrent cancel() calls from interleaving.
            synchronized (mHttpClient) {
                try {
                    for (Call call : mHttpClient.dispatcher().queuedCalls()) {
                        call.cancel();
                    }

                    for (Call call : mHttpClient.dispatcher().runningCalls()) {
                        call.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
