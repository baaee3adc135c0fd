// Stand-in for the FMOD voice-effect library (com.demon.fmodsound, not on Maven Central; its native FMOD engine is not
// here): saveSoundAsync writes the 16-bit PCM WAV at inPath to outPath played faster or slower by the effect type
// (a plain resampling, so the voice is higher or lower), on a worker thread.
package com.demon.fmodsound;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class FmodSound {
    public interface SaveSoundListener {
        void onSuccess();

        void onError(int errorCode, String errorMessage);
    }

    public interface ISaveSoundListener {
        void onFinish(String path, String savePath, int totalTime);

        void onError(String error);
    }

    static final float[] SPEED = {1f, 1.5f, 0.7f, 0.85f, 1.3f, 1.15f, 1f, 1.2f};

    public static void saveSoundAsync(String inPath, int type, String outPath, SaveSoundListener listener) {
        new Thread(() -> {
            try {
                resample(inPath, outPath, SPEED[Math.max(0, Math.min(type, SPEED.length - 1))]);
                listener.onSuccess();
            } catch (Exception e) {
                listener.onError(-1, String.valueOf(e.getMessage()));
            }
        }).start();
    }

    public static void saveSoundAsync(String inPath, int type, String outPath, ISaveSoundListener listener) {
        saveSoundAsync(inPath, type, outPath, new SaveSoundListener() {
            public void onSuccess() { listener.onFinish(inPath, outPath, 0); }

            public void onError(int code, String message) { listener.onError(message); }
        });
    }

    /** Copies a 44-byte-header 16-bit mono WAV, taking every speed-th sample. */
    public static void resample(String inPath, String outPath, float speed) throws java.io.IOException {
        byte[] in = Files.readAllBytes(new File(inPath).toPath());
        if (in.length < 44 || speed <= 0) throw new java.io.IOException("not a WAV file: " + inPath);
        int samples = (in.length - 44) / 2, outSamples = (int) (samples / speed);
        ByteBuffer out = ByteBuffer.allocate(44 + outSamples * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put(in, 0, 44);
        for (int i = 0; i < outSamples; i++) {
            int s = Math.min(samples - 1, (int) (i * speed));
            out.put(in[44 + 2 * s]).put(in[45 + 2 * s]);
        }
        out.putInt(4, 36 + outSamples * 2).putInt(40, outSamples * 2);
        Files.write(new File(outPath).toPath(), out.array());
    }
}
