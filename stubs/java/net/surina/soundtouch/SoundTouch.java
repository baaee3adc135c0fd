// Stand-in for the SoundTouch Android wrapper (net.surina.soundtouch, not on Maven Central; no native library here).
// The app calls it by its shrunk names: d tempo, c pitch, b rate, a processFile. processFile writes the WAV played at
// tempo x pitch x rate (a plain resampling, so the voice is higher or lower); a pitch or rate of zero or less counts as 1.
package net.surina.soundtouch;

import com.demon.fmodsound.FmodSound;

public class SoundTouch {
    private float tempo = 1f, pitch = 1f, rate = 1f;

    public void d(float tempo) { this.tempo = tempo; }

    public void c(float pitch) { this.pitch = pitch > 0 ? pitch : 1f; }

    public void b(float rate) { this.rate = rate > 0 ? rate : 1f; }

    public int a(String inPath, String outPath) {
        try {
            FmodSound.resample(inPath, outPath, tempo * pitch * rate);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
