/*
 * Gives a 3D pie chart element a Function over its series list: selector 0 returns the series at
 * the index passed to apply, and any other selector inserts a new series at that index and returns
 * it.
 */
package app.chart.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTPie3DChartImpl;

public final class Pie3DChartArrayAccessor implements Function {
    public final CTPie3DChartImpl target;
    public final int selector;

    public Pie3DChartArrayAccessor(final CTPie3DChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object apply(final Object seriesIdx) {
        switch (selector) {
            case 0: {
                return target.getSerArray((int) seriesIdx);
            }
            default:
                return target.insertNewSer((int) seriesIdx);

        }
    }

}
