/*
 * Wraps a map of config entries. Loading the class sets defaultFlags to 0 and builds one instance
 * over an empty map that is not kept.
 */
package app.json.config;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public final class ConfigMap extends ConfigBase implements Serializable {

    public static final int defaultFlags;

    public final Map<Object,Object> entries;

    static {
        defaultFlags = 0;
        new ConfigMap(Collections.<Object,Object>emptyMap());
    }

    public ConfigMap(Map<Object,Object> entries) {
        // Stores the caller's map reference itself.
        this.entries = entries;
    }
}
