// Stand-in for the Microsoft Speech SDK (its native code runs on Android devices only, its cloud is not reachable here): only what the app calls.
// Recognition here is plain: the microphone's PCM bytes that are not zero are taken as UTF-8 text of
// what is said; while they come, a transcribing event carries the text so far; the first silence (a
// read of zeros) after them makes it a transcribed sentence of speaker "Guest-1". A failed read
// (negative count) cancels the session with a connection failure, as a dropped network would.
package com.microsoft.cognitiveservices.speech.transcription;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import com.microsoft.cognitiveservices.speech.CancellationErrorCode;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SessionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class ConversationTranscriber implements AutoCloseable {
    public final EventHandlerImpl<ConversationTranscriptionEventArgs> transcribing = new EventHandlerImpl<>();
    public final EventHandlerImpl<ConversationTranscriptionEventArgs> transcribed = new EventHandlerImpl<>();
    public final EventHandlerImpl<ConversationTranscriptionCanceledEventArgs> canceled = new EventHandlerImpl<>();
    public final EventHandlerImpl<SessionEventArgs> sessionStarted = new EventHandlerImpl<>();
    public final EventHandlerImpl<SessionEventArgs> sessionStopped = new EventHandlerImpl<>();
    private volatile boolean running;
    private Thread thread;

    public ConversationTranscriber(SpeechConfig speechConfig, AudioConfig audioConfig) {}

    public Future<Void> startTranscribingAsync() {
        running = true;
        thread = new Thread(this::listen, "transcriber");
        thread.start();
        return CompletableFuture.completedFuture(null);
    }

    public Future<Void> stopTranscribingAsync() {
        running = false;
        try { if (thread != null && thread != Thread.currentThread()) thread.join(2000); } catch (InterruptedException ignored) {}
        return CompletableFuture.completedFuture(null);
    }

    private void listen() {
        String session = "session-" + System.nanoTime();
        sessionStarted.fireEvent(this, new SessionEventArgs(session));
        int size = Math.max(AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 640);
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        mic.startRecording();
        ByteArrayOutputStream speech = new ByteArrayOutputStream();
        byte[] buf = new byte[640];
        try {
            while (running) {
                int n = mic.read(buf, 0, buf.length);
                if (n < 0) {
                    canceled.fireEvent(this, new ConversationTranscriptionCanceledEventArgs(CancellationReason.Error, CancellationErrorCode.ConnectionFailure, "Connection failed (read " + n + ")"));
                    return;
                }
                boolean silent = true;
                for (int i = 0; i < n; i++) if (buf[i] != 0) { speech.write(buf[i]); silent = false; }
                if (!silent) fire(transcribing, ResultReason.RecognizingSpeech, speech);
                else if (speech.size() > 0) { fire(transcribed, ResultReason.RecognizedSpeech, speech); speech.reset(); }
                if (silent) Thread.sleep(20);
            }
            if (speech.size() > 0) fire(transcribed, ResultReason.RecognizedSpeech, speech);
        } catch (InterruptedException ignored) {
        } finally {
            mic.stop();
            mic.release();
            sessionStopped.fireEvent(this, new SessionEventArgs(session));
        }
    }

    private void fire(EventHandlerImpl<ConversationTranscriptionEventArgs> to, ResultReason reason, ByteArrayOutputStream speech) {
        String text = new String(speech.toByteArray(), StandardCharsets.UTF_8);
        to.fireEvent(this, new ConversationTranscriptionEventArgs(new ConversationTranscriptionResult(reason, text, "Guest-1")));
    }

    @Override
    public void close() { running = false; }
}
