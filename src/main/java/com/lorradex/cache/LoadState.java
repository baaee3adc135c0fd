package com.lorradex.cache;

import com.lorradex.annotation.TypeId;
import com.lorradex.ui.Response;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@TypeId({0, 1, 1948, 71})
public class LoadState extends BaseInfo {


   public Map<String,String> headers;
    public String url;
    public boolean cacheable;
    public boolean paused = false;
    public boolean failed = false;
    public boolean finished = false;
    // Only this flag is atomic; the other booleans are plain non-volatile fields, so another
    // thread may not see their updates without outside synchronization.
    public AtomicBoolean running = new AtomicBoolean(false);
    public com.lorradex.parser.Parser parser;
    public long lastAccess;
    public com.lorradex.page.PageRef pageRef;
    public long size;
    public boolean closed;
    public long loadedAt;
    public long startTime;
    public com.lorradex.endpoint.Endpoint endpoint;
    public String message;


    public boolean isPaused() {
        return paused;
    }
    // Headers, url, endpoint, pageRef and all times stay at their defaults (null, 0, false) until
    // their setters are called.
    public LoadState(com.lorradex.parser.Parser parser, Response response,boolean
                     cacheable) {
        this.parser = parser;
        this.response = response;
        this.cacheable = cacheable;
    }
    // The parser stays null for states built here, so getParser() returns null.
    public LoadState(Response response,boolean cacheable) {

        this.response = response;
        this.cacheable = cacheable;
    }

    @Override
    public int getKind() {
        return kind;
    }

    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    public com.lorradex.parser.Parser getParser() {
        return parser;
    }

    @Override
    public Response getResponse() {
        return response;
    }

    public void setLoadedAt(long loadedAt) {
        this.loadedAt = loadedAt;
    }

    @Override
    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    // This is a plain set, not a compare-and-set, so two callers can both set it to true without
    // either noticing.
    public void setRunning(boolean running) {
        this.running.set(running);
    }

    @Override
    public void setResponse(Response response) {
        this.response = response;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPageRef(com.lorradex.page.PageRef pageRef) {
        this.pageRef = pageRef;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setEndpoint(com.lorradex.endpoint.Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public long getStartTime() {
        return startTime;
    }

    public com.lorradex.endpoint.Endpoint getEndpoint() {
        return endpoint;
    }

    public long getSize() {
        return size;
    }

    public boolean isRunning() {
        return running.get();
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFinished() {
        return finished;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isFailed() {
        return failed;
    }

    public long getLoadedAt() {
        return loadedAt;
    }
}
