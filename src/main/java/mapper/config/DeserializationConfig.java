/*
 * Immutable DetectionConfig subclass that adds a type mask and four int flag words to the
 * superclass's long feature set. The static block computes typeId once from BaseFeature, and the
 * primary constructor copies it into typeMask and zeroes all flags. withFeatures goes through the
 * copy constructor, so a changed feature set yields a new instance with the same mask and flags
 * and leaves the original untouched.
 */
package mapper.config;

import app.json.config.AbstractSettings;
import app.json.config.DetectionConfig;
import app.json.config.EmptyMarker;
import app.json.config.MapperConfig;
import app.json.config.ReadConstraints;
import support.SharedDefaults;
import types.TypeRegistry;
import util.NameLookup;

/**
 * Configuration object whose feature mask comes from {@link BaseFeature}.
 */
public final class DeserializationConfig
    extends DetectionConfig
{
    /** Shared static stuff: */

    public static final int typeId;

    public final int typeMask;
    public final int flagsA;
    public final int flagsB;
    public final int flagsC;
    public final int flagsD;

    static {
        new SharedDefaults();
        typeId = AbstractSettings.featureMaskOf(BaseFeature.class);
    }

    /*
    /**********************************************************************
    /* Life-cycle, construction
    /**********************************************************************
     */

    /**
     * Constructor used by ObjectMapper to create default configuration object instance.
     */
    public DeserializationConfig(MapperConfig base, TypeRegistry typeFactory,
            EmptyMarker state, NameLookup cls,
            ReadConstraints readConstraints,
            EmptyMarker reference)
    {
        super(base, typeFactory, state, cls, readConstraints, reference);
        // Every instance built by this constructor gets the same mask; only the copy constructor
        // can set a different one.
        typeMask = typeId;

        int sb = 0;
        flagsD = sb;
        sb = 0;
        flagsC = sb;
        sb = 0;
        flagsB = sb;
        sb = 0;
        flagsA = sb;
    }

    /**
     * Copy constructor.
     */
    public DeserializationConfig(DeserializationConfig src, long features,
            int typeMask, int flagsA, int flagsB, int flagsC, int flagsD)
    {
        // The features go to the superclass copy constructor, while the five ints come from the
        // arguments rather than from src.
        super(src, features);
        this.typeMask = typeMask;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
        this.flagsC = flagsC;
        this.flagsD = flagsD;
    }

    /*
    /**********************************************************************
    /* Life-cycle, re-construction
    /**********************************************************************
     */
    
    @Override
    public final DetectionConfig withFeatures(long features) {
        // A new instance is returned even when the features equal the current ones, so callers
        // such as ObjectMapper compare before calling.
        return new DeserializationConfig(this, features,
                typeMask, flagsA, flagsB, flagsC, flagsD);
    }
}
