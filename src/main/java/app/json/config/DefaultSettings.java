/*
 * Each construction creates an EnumCounts, which allocates a counter array sized by enumCount.
 */
package app.json.config;

import java.io.Serializable;

public final class DefaultSettings implements Serializable
{
    static {
        kotlin.collections.a_2._values();
    }

    public DefaultSettings() {
        new EnumCounts();
    }
}
