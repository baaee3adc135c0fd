package com.lorradex.cache;

import android.content.Context;

import com.lorradex.annotation.TypeId;

@TypeId({0, 1, 1948, 3})
public class LoaderTask extends BaseInfo {
    public Context context;
   public String key;
   public RequestWrapper config;
   public com.lorradex.source.Source result;
   public LoadState state;
   // position is not set by the constructor and stays 0 until assigned.
   public boolean enabled;public int position;
    public boolean cached;
   public int count =1; 

    public LoadState getState() {
        return state;
    }

    public int getPosition() {
        return position;
    }

    public com.lorradex.source.Source getResult() {
        return result;
    }

    public Context getContext() {
        return context;
    }

    public RequestWrapper getConfig() {
        return config;
    }

    public boolean isCached() {
        return cached;
    }

    public String getKey() {
        return key;
    }

    // config must not be null. The cached flag and response are read from config only here, so
    // later setResponse calls on config do not reach this task.
    public LoaderTask( Context context,
                      String key,
                      RequestWrapper config,
                      LoadState state,
                      com.lorradex.source.Source result,
                      boolean enabled) {
        this.context = context;
        this.key = key;
        this.config = config;
        this.cached = config.isLoaded();
        this.response = config.getResponse();
        this.state = state;
        this.result = result;
        this.enabled = enabled;
    }
}
