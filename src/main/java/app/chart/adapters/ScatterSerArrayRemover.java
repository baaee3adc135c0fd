/*
 * Deletes one element at the given index from a scatter series' data-point list (selector 0),
 * error-bar list (1) or trendline list (any other selector), called through Consumer.accept.
 */
package app.chart.adapters;

import java.util.function.Consumer;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTScatterSerImpl;

public final class ScatterSerArrayRemover implements Consumer {
    public final CTScatterSerImpl target;
    public final int selector;

    public ScatterSerArrayRemover(final CTScatterSerImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void accept(final Object idx) {

        switch (selector) {
            case 0: {
                // The order differs from the bubble series remover, where 0 means trendlines.
                target.removeDPt((Integer) idx);
                break;
            }
            case 1: {
                target.removeErrBars((int) idx);
                break;
            }
            default: {
                target.removeTrendline((int) idx);
                break;
            }
        }

    }
}
