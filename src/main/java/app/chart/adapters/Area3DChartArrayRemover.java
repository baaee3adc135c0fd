/*
 * Removes one element at the index given to Consumer.accept, from a 3D area chart's series list
 * for selector 0 or from its axis-id list for any other selector.
 */
package app.chart.adapters;

import java.util.function.Consumer;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTArea3DChartImpl;

public final class Area3DChartArrayRemover implements Consumer {
    public final CTArea3DChartImpl target;
    public final int selector;

    public Area3DChartArrayRemover(final CTArea3DChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void accept(final Object idx) {
        switch (selector) {
            case 0: {
                // A null index fails on unboxing before anything is removed.
                target.removeSer((Integer) idx);
                break;
            }
            default: {
                target.removeAxId((Integer) idx);
                break;
            }
        }

    }

}
