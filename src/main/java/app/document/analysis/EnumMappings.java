/*
 * Static lookup tables that turn enum ordinals into switch case numbers, built once when the class
 * loads.
 */
package app.document.analysis;

import sections.DisplayMode;
import sections.SectionKind;

/**
 * Switch tables mapping enum constants to case numbers.
 */
public abstract class EnumMappings {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Each array is sized by values().length, and slots never assigned stay 0, which matches
        // no case. Each write sits in its own try, so a NoSuchFieldError for a missing constant
        // skips only that entry.
        int[] kindMapping = new int[SectionKind.values().length];
        try {
            SectionKind kind = SectionKind.SUMMARY;
            kindMapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = kindMapping;
        // The writes to indices 0 through 3 need DisplayMode to have at least four constants. With
        // fewer, ArrayIndexOutOfBoundsException is thrown, the catch blocks do not handle it, and
        // class initialization fails.
        int[] modeMapping = new int[DisplayMode.values().length];
        try {
            DisplayMode mode = DisplayMode.NORMAL;
            modeMapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            DisplayMode mode = DisplayMode.NORMAL;
            modeMapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            DisplayMode mode = DisplayMode.NORMAL;
            modeMapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            DisplayMode mode = DisplayMode.NORMAL;
            modeMapping[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$1 = modeMapping;
    }

}
