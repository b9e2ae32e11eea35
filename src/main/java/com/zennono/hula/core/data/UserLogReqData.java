package com.zennono.hula.core.data;

/**
 * User log entry: params {event, account, params, extend}.
 */
public class UserLogReqData extends AuthReqData {

    public void setEvent(String event) {
        put("event", event);
    }

    public void setAccount(String account) {
        put("account", account);
    }

    public void setParams(String params) {
        put("params", params);
    }

    public void setExtend(String extend) {
        put("extend", extend);
    }

}
