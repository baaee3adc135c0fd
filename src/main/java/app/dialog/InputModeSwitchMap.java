/*
 * At class load, builds a table sized to InputMode's constant count with 1 and 2 in slots 0 and 1.
 * A NoSuchFieldError is caught, which leaves that slot at 0.
 */
package app.dialog;

/**
 * Maps {@link InputMode} ordinals to switch branch numbers.
 */
public abstract class InputModeSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[InputMode.values().length];
        try {
            InputMode mode = InputMode.VOICE;
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            InputMode mode = InputMode.VOICE;
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
