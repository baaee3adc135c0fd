/*
 * Replaces the element at an index in a 3D area chart's series list (selector 0) or axis-id list
 * (any other selector), through BiConsumer.accept with the index first and the new element second.
 */
package app.chart.adapters;

import java.util.function.BiConsumer;

import org.openxmlformats.schemas.drawingml.x2006.chart.CTAreaSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTUnsignedInt;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTArea3DChartImpl;

public final class Area3DChartArraySetter implements BiConsumer {
    public final CTArea3DChartImpl target;
    public final int selector;

    public Area3DChartArraySetter(final CTArea3DChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void accept(final Object index, final Object value) {
        switch (selector) {
            case 0: {
                // The value must be a CTAreaSer here, otherwise the cast throws
                // ClassCastException.
                target.setSerArray((Integer) index, (CTAreaSer) value);
                break;
            }
            default: {
                target.setAxIdArray((Integer) index, (CTUnsignedInt) value);
                break;
            }
        }

    }
}
