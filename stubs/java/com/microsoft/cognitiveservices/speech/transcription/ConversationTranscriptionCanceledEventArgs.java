// Stand-in for the Microsoft Speech SDK (its native code runs on Android devices only, its cloud is not reachable here): only what the app calls.
package com.microsoft.cognitiveservices.speech.transcription;

import com.microsoft.cognitiveservices.speech.CancellationErrorCode;
import com.microsoft.cognitiveservices.speech.CancellationReason;

public class ConversationTranscriptionCanceledEventArgs {
    private final CancellationReason reason;
    private final CancellationErrorCode errorCode;
    private final String errorDetails;
    public ConversationTranscriptionCanceledEventArgs(CancellationReason reason, CancellationErrorCode errorCode, String errorDetails) { this.reason = reason; this.errorCode = errorCode; this.errorDetails = errorDetails; }
    public CancellationReason getReason() { return reason; }
    public CancellationErrorCode getErrorCode() { return errorCode; }
    public String getErrorDetails() { return errorDetails; }
}
