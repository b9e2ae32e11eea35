package com.sdk.commplatform.impl.odin;

import com.elrotec.framework.foundation.Framework;

/**
 * A bridge to one service of the plugin host, looked up by interface and service name once the
 * Framework is initialised.
 */
public abstract class BaseServiceBridge {

    protected abstract String getInterfaceName();

    protected abstract String getServiceName();

    /**
     * The host's service, or null when the Framework has none by these names (not initialised).
     */
    protected Object getService() {
        return Framework.getInstance().getService(getInterfaceName(), getServiceName());
    }
}
