/*
 * Builds, once at class load, an array indexed by TTS event ordinal: start, end and error map to
 * 1, 2 and 3, and any other event keeps 0.
 */
package app.voice;

import com.alibaba.idst.nui.INativeTtsCallback;

/* Maps TTS event ordinals to the branch indices of a switch over the event. */
public abstract class TtsEventSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[INativeTtsCallback.TtsEvent.values().length];
        // Each entry is guarded by a NoSuchFieldError catch, so loading still finishes if the
        // runtime enum lacks that constant and its slot stays 0.
        try {
            mapping[INativeTtsCallback.TtsEvent.TTS_EVENT_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[INativeTtsCallback.TtsEvent.TTS_EVENT_END.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[INativeTtsCallback.TtsEvent.TTS_EVENT_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
