/*
 * Gives a string data cache a Function over its point list: selector 0 reads the point at the
 * index passed to apply, and any other selector inserts a new point at that index and returns it.
 */
package app.chart.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTStrDataImpl;

public final class StrDataPointAccessor implements Function {
    public final CTStrDataImpl target;
    public final int selector;

    public StrDataPointAccessor(final CTStrDataImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object apply(final Object param) {
        switch (selector) {
            case 0: {
                return target.getPtArray((int) param);
            }
            default:
                return target.insertNewPt((int) param);

        }
    }
}
