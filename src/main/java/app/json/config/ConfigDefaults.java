package app.json.config;

/**
 * Holds the shared default marker; loading it also initializes the feature enums.
 */
public abstract class ConfigDefaults
{
    /**
     * Both feature enums are initialized before the marker is assigned.
     */
    public final static EmptyMarker marker;
    static {
        // Calling values() forces each enum class to initialize.
        for (BogusFeature feature : BogusFeature.values()) {
            feature.getClass();
        }
        for (NullPropertyFeature feature : NullPropertyFeature.values()) {
            feature.getClass();
        }
        marker = new EmptyMarker();
    }
}
