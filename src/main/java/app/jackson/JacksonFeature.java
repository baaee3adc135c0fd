/*
 * Three flags, each carrying a fixed default state that getEnabled returns.
 */
package app.jackson;

public enum JacksonFeature {
    NORMALIZE_DESERIALIZED_ZONE_ID(true),
    ALWAYS_ALLOW_STRINGIFIED_DATE_TIMESTAMPS(false),
    ONE_BASED_MONTHS(false);

    public final boolean _defaultState;

    JacksonFeature(boolean enabledByDefault) {
        _defaultState = enabledByDefault;
        ordinal();
    }

    public final boolean getEnabled() {
        return _defaultState;
    }
}
