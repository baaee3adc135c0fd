/*
 * Supplies the current number of series (selector 0) or series-lines elements (any other selector)
 * in a CTOfPieChart, boxed as an Integer.
 */
package app.chart.adapters;

import java.util.function.Supplier;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTOfPieChartImpl;

public final class OfPieChartArraySizer implements Supplier {
    public final CTOfPieChartImpl target;
    public final int selector;

    public OfPieChartArraySizer(final CTOfPieChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object get() {
        // Selector numbering matches the remover and setter for this chart type.
        switch (selector) {
            case 0: {
                return target.sizeOfSerArray();
            }
            default: {
                return target.sizeOfSerLinesArray();
            }
        }
    }

}
