/*
 * Overwrites, through BiConsumer.accept, the element at an Integer index in a CTOfPieChart's
 * series list (selector 0, value a CTPieSer) or series-lines list (other selectors, value a
 * CTChartLines).
 */
package app.chart.adapters;

import java.util.function.BiConsumer;

import org.openxmlformats.schemas.drawingml.x2006.chart.CTChartLines;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTPieSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTOfPieChartImpl;

public final class OfPieChartArraySetter implements BiConsumer {
    public final CTOfPieChartImpl target;
    public final int selector;

    public OfPieChartArraySetter(final CTOfPieChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void accept(final Object idx, final Object value) {
        // Setting replaces in place, so the list length stays the same, unlike the inserting
        // accessor.
        switch (selector) {
            case 0: {
                target.setSerArray((Integer) idx, (CTPieSer) value);
                break;
            }
            default: {
                target.setSerLinesArray((Integer) idx, (CTChartLines) value);
                break;
            }
        }

    }
}
