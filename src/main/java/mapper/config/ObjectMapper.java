/*
 * Couples a CodecFactory with two configuration objects built from one shared MapperConfig. Class
 * initialization creates DEFAULT_MAPPER_CONFIG from a new ClassIntrospector, default visibility,
 * date format, encoding and type settings, and the JVM default locale. The constructor first links
 * mapper and factory. It then builds a base config holding a fresh Introspector and derives a
 * DeserializationConfig and a MapperConfigView from it with shared helpers. Finally it makes the
 * alphabetical-sorting bit of both configs agree with the factory's requiresOrdering.
 */
package mapper.config;

import app.json.config.AbstractSettings;
import config.ConfigFeatures;
import app.json.config.DefaultSettings;
import app.json.config.DetectionConfig;
import app.json.config.EmptyMarker;
import app.json.config.MapperConfig;
import app.json.config.ReadConstraints;
import core.Codec;
import core.CodecFactory;
import core.Encodings;
import introspect.ClassIntrospector;
import introspect.Introspector;
import nodes.NodeDefaults;
import nodes.NodeFactory;
import provider.DefaultProvider;
import provider.ProviderContext;
import types.TypeRegistry;
import types.TypeSettings;
import util.DateFormats;
import util.NameLookup;
import visibility.VisibilityChecker;

import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the codec factory and the two configuration objects used for mapping.
 */
public final class ObjectMapper extends Codec implements Serializable {
    /**
     * Default mapper configuration that new instances start from.
     */
    public static final MapperConfig DEFAULT_MAPPER_CONFIG;
    
    static {
        ClassIntrospector classIntrospector = new ClassIntrospector();

        // Built once per class load; every mapper reads this instance's fields when it builds its
        // own base config.
        DEFAULT_MAPPER_CONFIG = new MapperConfig(null, classIntrospector,
                VisibilityChecker.DEFAULT, DateFormats.DEFAULT,
                Locale.getDefault(),
                null,
                Encodings.DEFAULT,
                TypeSettings.DEFAULT,
                new EmptyMarker());
    }

    /**
     * Set exactly once in the constructor, either to the caller's factory or to a MapperFactory
     * bound to this mapper.
     */
    public final CodecFactory _jsonFactory;

    /**
     * Holds the DeserializationConfig; it is replaced by a copy if the sort bit is adjusted below.
     */
    public DeserializationConfig serializationConfig;
    
    /**
     * Holds the MapperConfigView; it is replaced by a copy under the same rule as
     * serializationConfig.
     */
    public MapperConfigView deserializationConfig;

    public ObjectMapper() {
        this(null);
    }

    public ObjectMapper(CodecFactory vf)
    {
        new ConcurrentHashMap<>(64, 0.6F, 2);
        // Without a factory, create one bound to this mapper
        if (vf == null) {
            // Passing this, which is non-null, keeps MapperFactory from creating a mapper of its
            // own.
            _jsonFactory = new MapperFactory(this);
        } else {
            _jsonFactory = vf;
            // A supplied factory that already has a mapper keeps that binding; only an unbound
            // factory is tied to this instance.
            if (vf.getMapper() == null) {
                vf.setMapper(this);
            }
        }
        TypeRegistry tf = new TypeRegistry();
        NameLookup ad = new NameLookup();
        VisibilityChecker df = VisibilityChecker.DEFAULT;
        EmptyMarker coercionConfigs = new EmptyMarker();
        Introspector atrs = new Introspector();
	    MapperConfig defaultConfig = DEFAULT_MAPPER_CONFIG;
	    MapperConfig baseSettings1;
        if (defaultConfig.introspector == atrs) {
            baseSettings1 = defaultConfig;
        } else {
            // Copies every field of the default config, with atrs taking the introspector slot.
            baseSettings1 = new MapperConfig(atrs, defaultConfig.classIntrospector, defaultConfig.visibilityChecker, defaultConfig.dateFormat, defaultConfig.locale, defaultConfig.timeZone, defaultConfig.attributes, defaultConfig.subtypeResolver, defaultConfig.defaults);
        }

        ReadConstraints rc = new ReadConstraints();
        DefaultSettings defaultCoercions = new DefaultSettings();
		// Both configs share tf, coercionConfigs, ad and rc, so they see the same registry and
		// constraints; defaultCoercions goes only to the view.
		this.serializationConfig = new DeserializationConfig(baseSettings1, tf, coercionConfigs, ad, rc, ConfigFeatures.marker);
        this.deserializationConfig = new MapperConfigView(baseSettings1, tf, coercionConfigs, ad, rc, defaultCoercions, ConfigFeatures.marker);
        boolean sortProperties = this._jsonFactory.requiresOrdering();
        AbstractSettings currentConfig = this.serializationConfig;
        MapperFeature sortFeature = MapperFeature.SORT_PROPERTIES_ALPHABETICALLY;
        // Align alphabetic property sorting with what the factory requires
        if (((sortFeature.mask & currentConfig.features) != 0L) ^ sortProperties) {
            DeserializationConfig serConfig = this.serializationConfig;
            DetectionConfig updated = serConfig;
            if (sortProperties) {
                long flagsx = sortFeature.mask | updated.features;
                // The copy is skipped when the bit is already set, because withFeatures always
                // builds a new object.
                if (flagsx != updated.features) {
                    updated = serConfig.withFeatures(flagsx);
                }
            } else {
                // Clears only the sort bit; for example, with a mask of 4 and features of 5, ~4 &
                // 5 gives 1.
                long flagsx = ~sortFeature.mask & updated.features;
                if (flagsx != updated.features) {
                    updated = serConfig.withFeatures(flagsx);
                }
            }
            this.serializationConfig = (DeserializationConfig) updated;

            // The view is adjusted from its own features, inside the branch chosen by
            // serializationConfig's bit. If the view's bit already matches, it stays the same
            // object.
            MapperConfigView viewConfig = this.deserializationConfig;
            DetectionConfig updatedView = viewConfig;
            if (sortProperties) {
                long flagsx = sortFeature.mask | updatedView.features;
                if (flagsx != updatedView.features) {
                    updatedView = viewConfig.withFeatures(flagsx);
                }
            } else {
                long flagsx = ~sortFeature.mask & updatedView.features;
                if (flagsx != updatedView.features) {
                    updatedView = viewConfig.withFeatures(flagsx);
                }
            }
            this.deserializationConfig = (MapperConfigView) updatedView;
        }
        new NodeFactory();
        new ProviderContext(DefaultProvider.INSTANCE);
        int nodeDefault = NodeDefaults.VALUE;
    }
}
