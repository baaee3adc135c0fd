/*
 * Wraps a 3D area chart element as a Function whose fixed selector picks one list operation at the
 * boxed Integer index passed to apply: read (0) or insert (1) a series, or read (2) or insert (3)
 * an axis id.
 */
package app.chart.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTArea3DChartImpl;

public final class Area3DChartArrayAccessor implements Function {
    public final CTArea3DChartImpl target;
    public final int selector;

    public Area3DChartArrayAccessor(final CTArea3DChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object apply(final Object param) {
        switch (selector) {
            case 0: {
                return target.getSerArray((Integer) param);

            }
            case 1: {
                return target.insertNewSer((Integer) param);

            }
            case 2: {
                return target.getAxIdArray((Integer) param);

            }
            // Any selector besides 0 to 2, negatives included, lands here and inserts an axis id.
            default: {
                return target.insertNewAxId((Integer) param);

            }
        }

    }
}
