/*
 * Replaces the element at an Integer index in a bubble chart's axis-id list (selector 0) or series
 * list (other selectors), taking the index and the new CTUnsignedInt or CTBubbleSer as the two
 * accept arguments.
 */
package app.chart.adapters;

import java.util.function.BiConsumer;

import org.openxmlformats.schemas.drawingml.x2006.chart.CTBubbleSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTUnsignedInt;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTBubbleChartImpl;

public final class BubbleChartArraySetter implements BiConsumer {
    public final CTBubbleChartImpl target;
    public final int selector;

    public BubbleChartArraySetter(final CTBubbleChartImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void accept(final Object index, final Object value) {
        // As in the bubble chart remover and sizer, selector 0 is the axis-id list.
        switch (selector) {
            case 0: {
                target.setAxIdArray((Integer) index, (CTUnsignedInt) value);
                break;
            }
            default: {
                target.setSerArray((Integer) index, (CTBubbleSer) value);
                break;
            }
        }

    }
}
