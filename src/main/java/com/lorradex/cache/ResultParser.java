package com.lorradex.cache;

import android.text.TextUtils;

import com.lorradex.annotation.TypeId;
import com.lorradex.ui.PageEntry;
import com.lorradex.ui.PlaybackState;
import com.lorradex.ui.PollingRunnable;
import com.lorradex.ui.RecordingState;
import com.lorradex.ui.Response;
import com.lorradex.ui.ResponseGroup;
import com.lorradex.ui.ResponseUtils;
import com.lorradex.util.ResponseCounter;

@TypeId({0, 1, 1948, 26})
public class ResultParser extends BaseInfo {

    public int code;
    public boolean visible;
    public boolean cacheable;
    public com.lorradex.info.PageInfo pageInfo;
    public int pageNumber;
    public boolean redirect;
    public int count;
    public com.lorradex.header.Header header;
    public int status;
    public ResponseGroup listener;

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }
    public boolean isCacheable() {
        return cacheable;
    }

    public com.lorradex.info.PageInfo getPageInfo() {
        return pageInfo;
    }
    public int getPageNumber() {
        return pageNumber;
    }
    public int getCount() {
        return count;
    }

    public com.lorradex.header.Header getHeader() {
        return header;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public ResponseGroup getListener() {
        return listener;
    }

    // A null response returns early, leaving every field at its default. Status 0 therefore
    // appears only here; otherwise status is always 1 or 2.
    public ResultParser(Response response,
                        boolean visible
                        ) {
        if(response == null )
            return;
        this.response = response;
        this.visible = visible;
        // cacheable is fixed before resolveStatus runs. If resolveStatus resets the callback state
        // to 1, this field still stays true.
        this.cacheable = PollingRunnable.getCallbackState(response) == 2;


        resolveStatus(response);

    }

    public boolean isVisible() {
        return visible;
    }

    public void setListener(ResponseGroup listener) {
        this.listener = listener;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private void resolveStatus(Response response) { //根据返回结果确定状态，然后解析
        int mode = response.getMode();
        RecordingState state = PollingRunnable.getRecordingState(response);
        PlaybackState pps = PollingRunnable.getPlaybackState(response);

        // An empty request URL gives status 1 before mode or callback state are checked.
        if(TextUtils.isEmpty(ResponseUtils.getRequestUrl(response))){
            this.status = 1;
        }else if(this.isCacheMode(response)){
            // In cache mode, recording or playing gives status 2; every other state gives 1.
            if(isRecording(state) || this.isPlaying(pps)){
                this.status =2;

            }else if(isIdle(state)|| this.isPlaybackIdle(pps)){
                // This writes back to the response. Only the idle case resets the callback state;
                // unknown states keep it at 2.
                PollingRunnable.setCallbackState(response, 1);
                this.status =1;
            } else{
                this.status =1;
            }
        }else{
            // Outside cache mode, only mode 1 gives status 1. Any other mode, including 0, gives
            // status 2.
            if(mode == 1){
                this.status = 1;
            }else{
                this.status = 2;
            }

        }
        this.parse(response);
    }

    private boolean isCacheMode(Response response){
        return PollingRunnable.getCallbackState(response) == 2;
    }

    private boolean isRecording(RecordingState state){
        // Recording status is a string and goes through parseInt, while playback status is
        // compared as an int.
        return state != null && this.parseInt(state.getStatus()) ==2;
    }

    private boolean isIdle(RecordingState state){
        return state != null && this.parseInt(state.getStatus()) ==0;
    }
    private boolean isPlaying(PlaybackState pps){
        return pps != null  && pps.getStatus() == 2;
    }

    private boolean isPlaybackIdle(PlaybackState pps){
        return pps != null  && pps.getStatus() ==0;
    }

    // An empty or unparseable string gives 0, so a malformed recording status counts as idle.
    private int parseInt(String s) {
        if (TextUtils.isEmpty(s)) return 0;
        try {

            return Integer.parseInt(s);
        } catch (Throwable ignored) {
        }
        return 0;
    }
    private void parse(Response response){
        this.parsePageInfo(response);
        this.parseHeader(response);

    }




    private void parseHeader(Response response){
        this.header = ResponseUtils.getHeader(response);
        this.count = ResponseCounter.getCount(response);

        this.redirect = response.isRedirect();
    }

    // Only the first page entry is used. If the list is null, the entry is null, or its name is
    // empty, code, pageNumber and pageInfo keep their defaults.
    private void parsePageInfo(Response response){
        if(response.getPageEntries() == null)
            return;
        PageEntry entry = (PageEntry)response.getPageEntries().get(0);
        if(entry == null) return;
        String name = entry.getName();
        if(TextUtils.isEmpty(name))
            return;
        this.code = entry.getCode();
        this.pageNumber = entry.getPageNumber();
        com.lorradex.info.PageInfo pi =  new com.lorradex.info.PageInfo(name,entry.getData());
        this.pageInfo = pi;
    }



}
