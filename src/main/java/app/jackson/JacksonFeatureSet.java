/*
 * Constructing the set reads VersionHolder.VERSION, which forces that class's static version
 * parsing to run. It then checks that JacksonFeature has at most 31 constants, throwing
 * IllegalArgumentException with the enum's class name and count otherwise; the current three pass.
 */
package app.jackson;

import mapper.config.FeatureSetBase;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public final class JacksonFeatureSet extends FeatureSetBase implements Serializable
{
    static {
        new AtomicInteger(1);
    }

    public JacksonFeatureSet()
    {
        super();
        String packageVersion = VersionHolder.VERSION.artifactId;
        JacksonFeature[] fvs = JacksonFeature.values();
        if (fvs.length > 31) {
            String cls = fvs[0].getClass().getName();
            throw new IllegalArgumentException(String.format(
                    "Can not use type `%s` with JacksonFeatureSet: too many entries (%d > 31)",
                    cls, fvs.length));
        }
        for (JacksonFeature f : fvs) {
            f.getEnabled();
        }

    }
}
