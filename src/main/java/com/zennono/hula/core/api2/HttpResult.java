/*
 * Receives OkHttp's callback for one posted Packet, validates and parses the framed response, and
 * posts at most one result to the receiver on the handler's thread. Cancelled calls produce
 * nothing. Transport and HTTP errors become SERVER_ERROR, and malformed frames become
 * DATA_PARSE_ERROR.
 */
package com.zennono.hula.core.api2;

import android.os.Handler;

import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.protobuf.Packet;

import java.io.IOException;
import java.lang.ref.SoftReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class HttpResult implements Callback {

    /**
     * The receiver is held softly, so if it has been garbage-collected the result is silently
     * dropped.
     */
    private SoftReference<HttpReceiver> mReceiver;
    private Handler mHandler;
    private byte mHeader;

    HttpResult(Handler handler, byte header, HttpReceiver receiver) {
        mReceiver = new SoftReference<>(receiver);
        mHandler = handler;
        mHeader = header;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (null == call) {
            return;
        }

        if (!call.isCanceled()) {
            // Every IOException, timeouts included, is reported as SERVER_ERROR rather than
            // NETWORK_ERROR or TIME_OUT.
            onResult(API.createResult(mHeader, HttpConst.Code.SERVER_ERROR, null));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (null == call) {
            return;
        }

        if (call.isCanceled()) {
            return;
        }

        if (response == null || !response.isSuccessful()) {
            if (response != null && response.body() != null) {
                response.body().close();
            }
            onResult(API.createResult(mHeader, HttpConst.Code.SERVER_ERROR, null));
            return;
        }

        ResponseBody body = response.body();
        if (null == body) {
            onResult(API.createResult(mHeader, HttpConst.Code.DATA_PARSE_ERROR, null));
            return;
        }

        // 11 bytes of frame header: body length (4), header (1), flags (1), id (4), lrc (1)
        long len = body.contentLength();
        // contentLength() is -1 when the length is unknown, so such responses are rejected too. A
        // length of exactly 11 bytes would be a frame with no body.
        if (len <= 11) {
            body.close();
            onResult(API.createResult(mHeader, HttpConst.Code.DATA_PARSE_ERROR, null));
            return;
        }

        BufferedSource bufferedSource = body.source();
        int bodyLen = bufferedSource.readInt();
        // For example, a len of 20 accepts a bodyLen up to 9, while a bodyLen of 10 needs 21 bytes
        // and fails. Bytes past the body are ignored.
        if (len < bodyLen + 11) {
            body.close();
            onResult(API.createResult(mHeader, HttpConst.Code.DATA_PARSE_ERROR, null));
            return;
        }

        Packet packet = new Packet();
        packet.setHeader(bufferedSource.readByte());
        packet.setFlags(bufferedSource.readByte());
        packet.setId(bufferedSource.readInt());
        packet.setLrc(bufferedSource.readByte());
        packet.setBody(bufferedSource.readByteArray(bodyLen));
        body.close();

        // The result code is the HTTP status code, not a code taken from the frame.
        onResult(API.createResult(mHeader, response.code(), packet.decode()));
    }

    private void onResult(BaseRespData respData) {
        if (null != mHandler) {
            mHandler.post(() -> {
                // Clearing the handler and receiver after the first delivery means any later
                // onResult posts nothing, and the receiver is no longer retained.
                mHandler = null;

                if (null != mReceiver) {
                    HttpReceiver receiver = mReceiver.get();
                    if (receiver != null) {
                        receiver.onReceiveResult(mHeader, respData);
                    }

                    mReceiver = null;
                }
            });
        }
    }
}
