package com.lorradex.cache;

import com.lorradex.annotation.TypeId;
import com.lorradex.ui.Response;

@TypeId({0, 1, 1948, 15})
public class RequestWrapper  extends  BaseInfo{

    public boolean loaded; //标识是否缓存
    public com.lorradex.ui.ResponseGroup item;


    public long lastModified;
    public  long  expires;
    public  long  start;
    public  long  end;

    public boolean isLoaded() {
        return loaded;
    }

    public com.lorradex.ui.ResponseGroup getItem() {
        return item;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getExpires() {
        return expires;
    }

    // Only the first response in the group is taken. A null item or a null or empty response list
    // leaves response null. The time fields are not set here and stay 0.
    public RequestWrapper(com.lorradex.ui.ResponseGroup item, boolean loaded) {
        this.item = item;
        if(this.item !=null && this.item.getResponses()!=null && !this.item.getResponses().isEmpty()){
            this.response = (Response) this.item.getResponses().get(0);
        }
        this.loaded = loaded;
    }
}
