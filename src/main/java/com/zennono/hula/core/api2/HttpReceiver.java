package com.zennono.hula.core.api2;

import com.zennono.hula.core.data.BaseRespData;

/**
 * Gets the result of an API call on the main thread; header is the request's header.
 */
public interface HttpReceiver {

    void onReceiveResult(int header, BaseRespData resp);
}
