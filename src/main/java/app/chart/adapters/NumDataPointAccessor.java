/*
 * Gives a numeric data cache a Function over its point list: selector 0 reads the point at the
 * index passed to apply, and every other selector inserts a new point there and returns it.
 */
package app.chart.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTNumDataImpl;

public final class NumDataPointAccessor implements Function {
    public final CTNumDataImpl target;
    public final int selector;

    public NumDataPointAccessor(final CTNumDataImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object apply(final Object ptIdx) {
        switch (selector) {
            case 0: {
                return target.getPtArray((int) ptIdx);
            }
            default:
                return target.insertNewPt((int) ptIdx);

        }
    }

}
