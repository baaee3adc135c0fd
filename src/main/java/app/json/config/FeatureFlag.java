package app.json.config;

/**
 * Interface used with on/off features whose masks may be aggregated.
 */
public interface FeatureFlag {
    /**
     * Check if this feature should or should not be enabled by default.
     */
    boolean isEnabledByDefault();

    /**
     * Get bit mask for this feature.
     */
    int getMask();
}
