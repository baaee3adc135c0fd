// Stand-in for the Microsoft Speech SDK (its native code runs on Android devices only, its cloud is not reachable here): only what the app calls.
// The default microphone is read through android.media.AudioRecord (16 kHz, mono, 16-bit PCM).
package com.microsoft.cognitiveservices.speech.audio;

public class AudioConfig {
    public static AudioConfig fromDefaultMicrophoneInput() { return new AudioConfig(); }
}
