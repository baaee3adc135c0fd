/*
 * Every instance made by the six-argument constructor starts with autoDetectMask as its flags. The
 * copy constructor takes explicit flags instead.
 */
package app.json.config;

import handlers.TypeHandlerSet;
import mapper.config.MapperOption;
import subtypes.SubtypeSet;

/**
 * Intermediate base class whose initial flags are the options enabled by default.
 */
public abstract class DetectionConfig extends AbstractSettings
{
    public final static long autoDetectMask;

    static {
           // ORs together the mask of each MapperOption whose enabledByDefault is set. For
           // example, enabled options with masks 1 and 4 and a disabled one with mask 2 give 5.
           long s = 0L;
           for (MapperOption feature : MapperOption.values()) {
           if (feature.enabledByDefault) { // enabled by default
           s |= feature.mask;
           }
           }
           autoDetectMask = s;
        long fieldsMask = MapperOption.AUTO_DETECT_FIELDS.mask;
        long gettersMask = MapperOption.AUTO_DETECT_GETTERS.mask;
        long isGettersMask = MapperOption.AUTO_DETECT_IS_GETTERS.mask;
        long settersMask = MapperOption.AUTO_DETECT_SETTERS.mask;
        long creatorsMask = MapperOption.AUTO_DETECT_CREATORS.mask;
    }
    /*
    /**********************************************************
    /* Construction
    /**********************************************************
     */

    public DetectionConfig(MapperConfig base, SubtypeSet subtypes,
                           EmptyMarker aintrs, TypeHandlerSet tintrs,
                           ReadConstraints readConstraints,
                           EmptyMarker nullHandlers)
    {
        // Only base is kept, as config; the other five arguments are not stored.
        super(base, autoDetectMask);
        int def = ConfigMap.defaultFlags;
    }

    /**
     * Copy constructor: it takes src's config and replaces the flags with base, so base here holds
     * flags, not a config.
     */
    public DetectionConfig(DetectionConfig src, long base) {
        super(src, base);

    }

}
