/*
 * Counts the trendlines (selector 0), error bars (1) or data points (any other selector) of one
 * bubble series, returning the number boxed from Supplier.get.
 */
package app.chart.adapters;

import java.util.function.Supplier;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTBubbleSerImpl;

public final class BubbleSerArraySizer implements Supplier {
    public final CTBubbleSerImpl target;
    public final int selector;

    public BubbleSerArraySizer(CTBubbleSerImpl series, int selector) {
        this.target = series;
        this.selector = selector;
    }

    @Override
    public final Object get() {
        // A count n allows reads at indexes 0 to n-1 and inserts at 0 to n.
        switch (selector) {
            case 0: {
                return target.sizeOfTrendlineArray();
            }
            case 1: {
                return target.sizeOfErrBarsArray();
            }
            default: {
                return target.sizeOfDPtArray();
            }
        }
    }
}
