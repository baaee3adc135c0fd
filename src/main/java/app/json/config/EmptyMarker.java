/*
 * Stateless serializable marker; ConfigDefaults holds one shared instance.
 */
package app.json.config;

import java.io.Serializable;

public final class EmptyMarker
        implements Serializable
{
    public EmptyMarker() { }
}
