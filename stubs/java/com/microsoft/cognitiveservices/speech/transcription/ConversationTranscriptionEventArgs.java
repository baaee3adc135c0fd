// Stand-in for the Microsoft Speech SDK (its native code runs on Android devices only, its cloud is not reachable here): only what the app calls.
package com.microsoft.cognitiveservices.speech.transcription;

public class ConversationTranscriptionEventArgs {
    private final ConversationTranscriptionResult result;
    public ConversationTranscriptionEventArgs(ConversationTranscriptionResult result) { this.result = result; }
    public ConversationTranscriptionResult getResult() { return result; }
}
