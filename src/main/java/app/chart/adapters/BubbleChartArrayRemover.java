/*
 * Deletes, through Consumer.accept, the element at the given index from a bubble chart's axis-id
 * list for selector 0 or from its series list for any other selector.
 */
package app.chart.adapters;

import java.util.function.Consumer;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTBubbleChartImpl;

public final class BubbleChartArrayRemover implements Consumer {
    public final CTBubbleChartImpl target;
    public final int selector;

    public BubbleChartArrayRemover(final CTBubbleChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void accept(final Object idx) {
        // Here 0 means axis ids, the reverse of the area chart removers.
        switch (selector) {
            case 0: {
                target.removeAxId((int) idx);
                break;
            }
            default: {
                target.removeSer((int) idx);
                break;
            }
        }
    }
}
