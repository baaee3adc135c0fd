// Stand-in for the Microsoft Speech SDK (its native code runs on Android devices only, its cloud is not reachable here): only what the app calls.
package com.microsoft.cognitiveservices.speech.transcription;

import com.microsoft.cognitiveservices.speech.ResultReason;

public class ConversationTranscriptionResult {
    private final ResultReason reason;
    private final String text, speakerId;
    public ConversationTranscriptionResult(ResultReason reason, String text, String speakerId) { this.reason = reason; this.text = text; this.speakerId = speakerId; }
    public ResultReason getReason() { return reason; }
    public String getText() { return text; }
    public String getSpeakerId() { return speakerId; }
}
