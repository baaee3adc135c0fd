/*
 * Removes the element at the given Integer index from a CTOfPieChart's series list for selector 0
 * or from its series-lines list for any other selector, through Consumer.accept.
 */
package app.chart.adapters;

import java.util.function.Consumer;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTOfPieChartImpl;

public final class OfPieChartArrayRemover implements Consumer {
    public final CTOfPieChartImpl target;
    public final int selector;

    public OfPieChartArrayRemover(final CTOfPieChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void accept(final Object idx) {
        switch (selector) {
            case 0: {
                // Each series after the removed one moves down one index.
                target.removeSer((Integer) idx);
                break;
            }
            default: {
                target.removeSerLines((Integer) idx);
                break;
            }
        }
    }
}
