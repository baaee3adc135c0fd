package com.lorradex.cache;

import android.text.TextUtils;

import com.lorradex.annotation.TypeId;

@TypeId({0, 1, 1948, 39})
public class SourceInfo extends BaseInfo {

    // The code and retryCount fields start at -1. The no-arg constructor leaves them at -1.
    public int code = -1;
    public String name = "unknown";
    public boolean enabled = false;
    public boolean secure = false;
    public int  retryCount=-1;

    public com.lorradex.endpoint.Endpoint endpoint;

    public int kind2;
    public long timestamp2;


    // Null or empty names come back as "unknown", so callers never get null, even after
    // setName(null) or a null constructor argument.
    public String getName() {
       if(TextUtils.isEmpty(name))
           return "unknown";
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public long getTimestamp() {
        return timestamp2;
    }

    public void setKind2(int kind2) {
        this.kind2 = kind2;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setEndpoint(com.lorradex.endpoint.Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    // The timestamp is stored in timestamp2, not the inherited timestamp field; reading the field
    // directly gives 0 or a stale value.
    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp2 = timestamp;
    }


    public SourceInfo(int code,
                      String name,
                      boolean secure) {
        this.code = code;
        this.name = name;
        this.secure = secure;
    }

    public SourceInfo() {
    }
    public boolean isSecure() {
        return secure;
    }

    public int getKind2() {
        return kind2;
    }

    public com.lorradex.endpoint.Endpoint getEndpoint() {
        return endpoint;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
