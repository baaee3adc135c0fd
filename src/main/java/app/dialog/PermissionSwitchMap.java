/*
 * At class load, builds a table sized to PermissionType's constant count and writes branch numbers
 * 1 to 6 into slots 0 to 5. The enum therefore needs at least six constants.
 */
package app.dialog;

/**
 * Maps {@link PermissionType} ordinals to switch branch numbers.
 */
public abstract class PermissionSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[PermissionType.values().length];
        // Reading the constant can raise NoSuchFieldError. Catching it per slot leaves only that
        // slot at 0, a value no branch number uses, while the other slots are still filled.
        try {
            PermissionType type = PermissionType.RECORD_AUDIO;
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PermissionType type = PermissionType.RECORD_AUDIO;
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PermissionType type = PermissionType.RECORD_AUDIO;
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PermissionType type = PermissionType.RECORD_AUDIO;
            mapping[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            PermissionType type = PermissionType.RECORD_AUDIO;
            mapping[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            PermissionType type = PermissionType.RECORD_AUDIO;
            mapping[5] = 6;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
