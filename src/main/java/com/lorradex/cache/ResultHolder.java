package com.lorradex.cache;

import com.lorradex.annotation.TypeId;

@TypeId({0, 1, 1948, 145})
public class ResultHolder {

    public boolean ready;
    public com.lorradex.endpoint.Endpoint result;

    public com.lorradex.endpoint.Endpoint getResult() {
        return result;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    // flag is not set by the constructor and stays false until setFlag is called.
    public boolean flag;

    public ResultHolder(boolean ready, com.lorradex.endpoint.Endpoint result) {
        this.ready = ready;
        this.result = result;
    }
    public boolean isReady() {
        return ready;
    }
    public boolean getFlag() {
        return flag;
    }
}
