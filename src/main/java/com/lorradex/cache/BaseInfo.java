package com.lorradex.cache;

import com.lorradex.annotation.TypeId;
import com.lorradex.ui.Response;

/**
 * Fields shared by the cache types. Subclasses may redirect the accessors, so read values through
 * the getters rather than the fields.
 */
@TypeId({0, 1, 1948, 23})
public class BaseInfo {


    public int kind;
    public long timestamp;
    public Response response;

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getKind() {
        return kind;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Response getResponse() {
        return response;
    }

}
