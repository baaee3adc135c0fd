/*
 * Returns through Supplier.get the length of a bubble chart's axis-id list for selector 0 or of
 * its series list otherwise, boxed as an Integer.
 */
package app.chart.adapters;

import java.util.function.Supplier;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTBubbleChartImpl;

public final class BubbleChartArraySizer implements Supplier {
    public final CTBubbleChartImpl target;
    public final int selector;

    public BubbleChartArraySizer(final CTBubbleChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object get() {
        // An empty list gives 0, not null.
        switch (selector) {
            case 0: {
                return target.sizeOfAxIdArray();
            }
            default: {
                return target.sizeOfSerArray();
            }
        }
    }

}
