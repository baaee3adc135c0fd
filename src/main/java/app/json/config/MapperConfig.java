/*
 * Immutable bundle of settings shared by the mapper configuration classes: visibility checker,
 * introspector, two type resolvers, time zone, locale, attributes, date format and a defaults
 * marker. The constructor stores each argument reference as given, with no null checks.
 */
package app.json.config;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

import attrs.Attributes;
import introspect.DefaultIntrospector;
import introspect.Introspector;
import types.TypeResolver;
import visibility.VisibilityChecker;

/**
 * Settings shared by the mapper configuration classes.
 */
public final class MapperConfig implements Serializable
{
    public final VisibilityChecker visibilityChecker;

    public final Introspector introspector;

    public final TypeResolver subtypeResolver;

    public final TypeResolver typeFactory;

    /**
     * Timezone information.
     */
    public final TimeZone timeZone;

    /**
     * Locale setting.
     */
    public final Locale locale;

    public final Attributes attributes;

    /**
     * Date format to use.
     */
    public final DateFormat dateFormat;

    public final EmptyMarker defaults;

    static {
        // Looks up the UTC zone once at class load and discards the result.
        TimeZone.getTimeZone("UTC");
    }

    /**
     * Parameter order differs from field order. typeFactory is second and subtypeResolver eighth,
     * and both are TypeResolver, so swapping them at a call site still compiles.
     */
    public MapperConfig(DefaultIntrospector introspector,
                        TypeResolver typeFactory, VisibilityChecker visibilityChecker,
                        DateFormat dateFormat, Locale loc,
                        TimeZone tz, Attributes attributes,
                        TypeResolver subtypeResolver,
                        EmptyMarker defaults)
    {
        this.introspector = introspector;
        this.typeFactory = typeFactory;
        this.visibilityChecker = visibilityChecker;
        // The DateFormat reference is shared. DateFormat instances are not synchronized, so
        // concurrent use of one instance needs outside locking.
        this.dateFormat = dateFormat;
        locale = loc;
        timeZone = tz;
        this.attributes = attributes;
        this.subtypeResolver = subtypeResolver;
        this.defaults = defaults;
    }
}
