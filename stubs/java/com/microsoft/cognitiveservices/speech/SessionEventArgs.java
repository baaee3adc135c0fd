// Stand-in for the Microsoft Speech SDK (its native code runs on Android devices only, its cloud is not reachable here): only what the app calls.
package com.microsoft.cognitiveservices.speech;

public class SessionEventArgs {
    private final String sessionId;
    public SessionEventArgs(String sessionId) { this.sessionId = sessionId; }
    public String getSessionId() { return sessionId; }
}
