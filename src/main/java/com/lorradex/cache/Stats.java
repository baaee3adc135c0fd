package com.lorradex.cache;

import com.lorradex.annotation.TypeTag;

/**
 * Unlike the other cache types, this does not extend BaseInfo, so it keeps its own kind and has no
 * timestamp or response. The counters are plain fields with bare setters; nothing here increments
 * or synchronizes them, so concurrent updates must be coordinated by the caller.
 */
@TypeTag(values = {0, 1, 1948, 24})
public class Stats {

    public int kind;
    public boolean hit;
    public long bytesRead;
    public long bytesWritten;
    public long elapsed;
    public long duration;
    public int pages;
    public int requests;
    public int retries;
    public int errors;


    public long getBytesRead() {
        return bytesRead;
    }

    public int getKind() {
        return kind;
    }

    public int getRetries() {
        return retries;
    }

    public long getDuration() {
        return duration;
    }

    public int getErrors() {
        return errors;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setBytesWritten(long bytesWritten) {
        this.bytesWritten = bytesWritten;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public void setRequests(int requests) {
        this.requests = requests;
    }

    public void setBytesRead(long bytesRead) {
        this.bytesRead = bytesRead;
    }

    public void setHit(boolean hit) {
        this.hit = hit;
    }

    public boolean isHit() {
        return hit;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public int getPages() {
        return pages;
    }

    public int getRequests() {
        return requests;
    }

    public long getElapsed() {
        return elapsed;
    }
}
