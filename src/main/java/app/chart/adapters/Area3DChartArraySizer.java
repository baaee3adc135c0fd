/*
 * Reports, as a boxed Integer from Supplier.get, the current length of a 3D area chart's series
 * list for selector 0 or of its axis-id list otherwise.
 */
package app.chart.adapters;

import java.util.function.Supplier;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTArea3DChartImpl;

public final class Area3DChartArraySizer implements Supplier {
    public final CTArea3DChartImpl target;
    public final int selector;

    public Area3DChartArraySizer(final CTArea3DChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object get() {

        switch (selector) {
            case 0: {
                // Counted again on each call, so the result tracks later inserts and removals.
                return target.sizeOfSerArray();
            }
            default: {
                return target.sizeOfAxIdArray();
            }
        }
    }
}
