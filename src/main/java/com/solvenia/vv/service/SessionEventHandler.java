/*
 * Handles speech SDK session events by casting the argument to SessionEventArgs, which throws
 * ClassCastException for any other type, and then reading its session id, which it discards.
 */
package com.solvenia.vv.service;

import com.microsoft.cognitiveservices.speech.SessionEventArgs;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

public final class SessionEventHandler implements EventHandler {

    @Override
    public void onEvent(Object sender, Object e) {
        SessionEventArgs args = (SessionEventArgs) e;
        args.getSessionId();
    }
}
