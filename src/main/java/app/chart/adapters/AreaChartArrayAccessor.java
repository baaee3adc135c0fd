/*
 * Turns a 2D area chart element into a Function whose fixed selector picks reading (0) or
 * inserting (1) a series, or reading (2) or inserting (3) an axis id, at the boxed Integer index
 * given to apply.
 */
package app.chart.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTAreaChartImpl;

public final class AreaChartArrayAccessor implements Function {
    public final CTAreaChartImpl target;
    public final int selector;

    public AreaChartArrayAccessor(final CTAreaChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object apply(final Object param) {
        switch (selector) {
            case 0: {
                return target.getSerArray((Integer) param);

            }
            // Inserting at index i pushes the former element i and those after it one place back.
            case 1: {
                return target.insertNewSer((Integer) param);

            }
            case 2: {
                return target.getAxIdArray((Integer) param);

            }
            default: {
                return target.insertNewAxId((Integer) param);

            }
        }

    }
}
