package com.lorradex.cache;

import com.lorradex.annotation.TypeId;
import com.lorradex.ui.ActionRunnable;

@TypeId({0, 1, 1948, 13})
public class CacheItem extends BaseInfo {

   public com.lorradex.source.Source source;
    public ActionRunnable view;
    public com.lorradex.meta.Metadata meta;
    public String sourceName;

    public static int  version = 2;
    public static int defaultFlag = 1;

    // sourceName is read from source only here; it stays null when source is null and does not
    // follow later changes to the source field.
    public CacheItem(com.lorradex.source.Source source, ActionRunnable view, com.lorradex.meta.Metadata  meta){
        this.source = source;
        this.view = view;
        if (source != null)
            this.sourceName = source.getName();
        this.meta = meta;
    }
    public ActionRunnable getView() {
        return view;
    }

    public com.lorradex.meta.Metadata getMeta() {
        return meta;
    }

    public com.lorradex.source.Source getSource() {
        return source;
    }

    public String getSourceName() {
        return sourceName;
    }
}
