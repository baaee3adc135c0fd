/*
 * Deletes the element at a given index from a bubble series' trendline list (selector 0),
 * error-bar list (1) or data-point list (any other selector), with the index passed to
 * Consumer.accept as an Integer.
 */
package app.chart.adapters;

import java.util.function.Consumer;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTBubbleSerImpl;

public final class BubbleSerArrayRemover implements Consumer {
    public final CTBubbleSerImpl target;
    public final int selector;

    public BubbleSerArrayRemover(CTBubbleSerImpl target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void accept(final Object idx) {
        // The selector order matches the bubble series sizer.
        switch (selector) {
            case 0: {
                target.removeTrendline((Integer) idx);
                break;
            }
            case 1: {
                target.removeErrBars((Integer) idx);
                break;
            }
            default: {
                target.removeDPt((Integer) idx);
                break;
            }
        }
    }
}
