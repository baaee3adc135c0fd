/*
 * Overwrites an element of a 2D area chart's series list (selector 0) or axis-id list (any other
 * selector) through BiConsumer.accept, where the first argument is the Integer index and the
 * second the replacement.
 */
package app.chart.adapters;

import java.util.function.BiConsumer;

import org.openxmlformats.schemas.drawingml.x2006.chart.CTAreaSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTUnsignedInt;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTAreaChartImpl;

public final class AreaChartArraySetter implements BiConsumer {
    public final CTAreaChartImpl target;
    public final int selector;

    public AreaChartArraySetter(final CTAreaChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void accept(final Object ptIndex, final Object pt) {
        switch (selector) {
            case 0: {
                target.setSerArray((Integer) ptIndex, (CTAreaSer) pt);
                break;
            }
            default: {
                // The value must be a CTUnsignedInt; a value of another type fails at the cast.
                target.setAxIdArray((Integer) ptIndex, (CTUnsignedInt) pt);
                break;
            }
        }
    }
}
