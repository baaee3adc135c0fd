/*
 * Replaces the element at an Integer index in a scatter series' data-point list (selector 0, value
 * a CTDPt) or error-bar list (any other selector, value a CTErrBars), through BiConsumer.accept.
 */
package app.chart.adapters;

import java.util.function.BiConsumer;

import org.openxmlformats.schemas.drawingml.x2006.chart.CTDPt;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTErrBars;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTScatterSerImpl;

public final class ScatterSerArraySetter implements BiConsumer {
    public final CTScatterSerImpl target;
    public final int selector;

    public ScatterSerArraySetter(final CTScatterSerImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void accept(final Object index, final Object value) {
        // The value is cast before the call, so a value of the wrong type fails with
        // ClassCastException and the list is left unchanged.
        switch (selector) {
            case 0: {
                target.setDPtArray((Integer) index, (CTDPt) value);
                break;
            }
            default: {
                target.setErrBarsArray((Integer) index, (CTErrBars) value);
                break;
            }
        }

    }
}
