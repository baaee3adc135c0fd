/*
 * Immutable DetectionConfig subclass with the same shape as DeserializationConfig, but its typeId
 * is computed from ViewFeature in a field initializer. The primary constructor sets typeMask to
 * typeId and all four flags to zero. withFeatures routes through the copy constructor, which keeps
 * the mask and flags and hands the new long feature set to the superclass.
 */
package mapper.config;

import app.json.config.AbstractSettings;
import app.json.config.DefaultSettings;
import app.json.config.DetectionConfig;
import app.json.config.EmptyMarker;
import app.json.config.MapperConfig;
import app.json.config.ReadConstraints;
import types.TypeRegistry;
import util.NameLookup;

/**
 * Configuration object whose feature mask comes from {@link ViewFeature}.
 */
public final class MapperConfigView extends DetectionConfig {
    /** Shared static stuff: */

    public static final int typeId = AbstractSettings.featureMaskOf(ViewFeature.class);

    public final int typeMask;
    public final int flagsA;
    public final int flagsB;
    public final int flagsC;
    public final int flagsD;

    /*
    /**********************************************************************
    /* Life-cycle, construction
    /**********************************************************************
     */

    /**
     * Constructor used by ObjectMapper to create default configuration object instance.
     */
    public MapperConfigView(MapperConfig base, TypeRegistry typeFactory,
            EmptyMarker state, NameLookup cls,
            ReadConstraints readConstraints, DefaultSettings defaultSettings,
            EmptyMarker reference)
    {
        super(base, typeFactory, state, cls, readConstraints, reference);
        typeMask = typeId;

		// A byte zero is widened to int, so every flag starts at 0.
		byte flags = 0;
		flagsD = flags;
		flagsC = flags;
		flagsB = flags;
		flagsA = flags;
    }

    /**
     * Copy constructor.
     */
    public MapperConfigView(MapperConfigView src, long features,
            int typeMask, int flagsA, int flagsB, int flagsC, int flagsD)
    {
        // The mask and flags come from the arguments rather than from src, so a caller may pass
        // values that differ from src's.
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
        // Always allocates, even when the features match the current set; ObjectMapper checks for
        // a change before calling.
        return new MapperConfigView(this, features,
                typeMask, flagsA, flagsB, flagsC, flagsD);
    }
}
