/*
 * Wraps a CTOfPieChart element as a Function that reads (0) or inserts (1) a series, or reads (2)
 * or inserts (3) a series-lines element, at the index passed to apply.
 */
package app.chart.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTOfPieChartImpl;

public final class OfPieChartArrayAccessor implements Function {
    public final CTOfPieChartImpl target;
    public final int selector;

    public OfPieChartArrayAccessor(final CTOfPieChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object apply(final Object seriesIdx) {
        switch (selector) {
            case 0: {
                // The (int) cast on an Object unboxes an Integer, so a null index throws
                // NullPointerException and an index of another type throws ClassCastException.
                return target.getSerArray((int) seriesIdx);
            }
            case 1: {
                return target.insertNewSer((int) seriesIdx);
            }
            case 2: {
                return target.getSerLinesArray((int) seriesIdx);
            }
            default: {
                return target.insertNewSerLines((int) seriesIdx);
            }

        }
    }

}
