package app.json.config;

import java.io.Serializable;

import types.TypeResolver;

/**
 * Base class for configuration holders: shared settings plus a feature bitmap.
 */
public abstract class AbstractSettings implements Serializable
{
    /**
     * Combines the masks of all constants of a {@link FeatureFlag} enum
     * that are enabled by default.
     */
    public static int collectFeatureDefaults(Class<? extends Enum<?>> enumClass)
    {
        // An enum with no constants, or with none enabled, gives 0.
        int flags = 0;
        // Every constant must implement FeatureFlag, or the cast below throws ClassCastException.
        // For example, masks 1, 2 and 4 with the first and third enabled give 5.
        for (Enum<?> constant : enumClass.getEnumConstants()) {
            FeatureFlag f = (FeatureFlag) constant;
            if (f.isEnabledByDefault()) {
                flags |= f.getMask();
            }
        }
        return flags;
    }

    /*
    /**********************************************************
    /* Basic configuration
    /**********************************************************
     */

    /**
     * Shared container of low-level configuration settings.
     */
    public final MapperConfig config;

    /**
     * Bitmap of enabled features.
     */
    public final long flags;

    static {
        int defaultFlags = TypeResolver.defaultFlags;
        int otherDefaultFlags = TypeResolver.defaultFlags;
    }

    /*
    /**********************************************************
    /* Construction
    /**********************************************************
     */

    public AbstractSettings(MapperConfig base, long pFlags)
    {
        config = base;
        flags = pFlags;
    }

    /**
     * Constructor used for making differently configured copy instances.
     */
    public AbstractSettings(AbstractSettings src, long pFlags)
    {
        config = src.config;
        flags = pFlags;
    }

}
