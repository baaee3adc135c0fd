// Stand-in for Alibaba NUI speech synthesis (not on Maven Central; its native engine and the Aliyun cloud can't be
// reached): startTts hands the callback 16 kHz 16-bit mono PCM made from the text, one 150 ms tone per character
// (pitch from the character's code), then TTS_EVENT_END; all on a worker thread, as the SDK does.
package com.alibaba.idst.nui;

public class NativeNui {
    private INativeTtsCallback callback;
    private int sampleRate = 16000;

    public NativeNui(Constants.ModeType mode) {
    }

    public int tts_initialize(INativeTtsCallback callback, String params, Constants.LogLevel level, boolean saveLog) {
        if (callback == null || params == null || params.isEmpty()) return 240001;
        this.callback = callback;
        return 0;
    }

    public int setparamTts(String key, String value) {
        if ("sample_rate".equals(key)) sampleRate = Integer.parseInt(value);
        return 0;
    }

    public int startTts(String priority, String taskId, String text) {
        INativeTtsCallback cb = callback;
        if (cb == null) return 240002;
        new Thread(() -> {
            cb.onTtsEventCallback(INativeTtsCallback.TtsEvent.TTS_EVENT_START, taskId, 0);
            int n = sampleRate * 150 / 1000;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                double hz = Character.isWhitespace(c) ? 0 : 200 + c % 600;
                byte[] pcm = new byte[n * 2];
                for (int s = 0; s < n; s++) {
                    short v = (short) (Math.sin(2 * Math.PI * hz * s / sampleRate) * 8000);
                    pcm[2 * s] = (byte) v;
                    pcm[2 * s + 1] = (byte) (v >> 8);
                }
                cb.onTtsDataCallback(String.valueOf(c), 1, pcm);
            }
            cb.onTtsEventCallback(INativeTtsCallback.TtsEvent.TTS_EVENT_END, taskId, 0);
        }).start();
        return 0;
    }

    public int tts_release() {
        callback = null;
        return 0;
    }
}
