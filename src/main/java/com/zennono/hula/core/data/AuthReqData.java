package com.zennono.hula.core.data;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Body of an auth request. Auth type, principal, credential and sid travel as fields of the
 * AuthRequest; the values a subclass puts are sent as the params JSON. Strings are never null,
 * since the protobuf builder rejects null.
 */
public class AuthReqData implements Serializable {

    private static final long serialVersionUID = 1L;

    // Params by JSON key; a HashMap keeps the request serializable.
    private final HashMap<String, Object> mParams = new HashMap<String, Object>();
    private int    mAuthType;
    private String mSid;
    private String mCredential;
    private String mPrincipal;

    /**
     * No request carries a uid: the server finds the account by principal or sid.
     */
    public int getUid() {
        return 0;
    }

    public String getSid() {
        return mSid == null ? "" : mSid;
    }

    public void setSid(String sid) {
        this.mSid = sid;
    }

    public int getAuthType() {
        return mAuthType;
    }

    public void setAuthType(int authType) {
        this.mAuthType = authType;
    }

    public String getCredential() {
        return mCredential == null ? "" : mCredential;
    }

    public void setCredential(String credential) {
        this.mCredential = credential;
    }

    public String getPrincipal() {
        return mPrincipal == null ? "" : mPrincipal;
    }

    public void setPrincipal(String principal) {
        this.mPrincipal = principal;
    }

    public String getParams() {
        return new JSONObject(mParams).toString();
    }

    /**
     * A null value removes the key, so it is not sent.
     */
    protected void put(String key, Object value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
    }

    protected String getString(String key) {
        Object value = mParams.get(key);
        return value == null ? null : value.toString();
    }

    protected int getInt(String key) {
        Object value = mParams.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

}
