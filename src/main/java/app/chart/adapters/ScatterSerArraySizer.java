/*
 * Counts the data points (selector 0), error bars (1) or trendlines (any other selector) of one
 * scatter series, boxed as an Integer by Supplier.get.
 */
package app.chart.adapters;

import java.util.function.Supplier;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTScatterSerImpl;

public final class ScatterSerArraySizer implements Supplier {
    public final CTScatterSerImpl target;
    public final int selector;

    public ScatterSerArraySizer(final CTScatterSerImpl target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object get() {
        // Numbering matches the scatter remover, so the count from selector s bounds the indexes
        // that remover accepts for the same s.
        switch (selector) {
            case 0: {
                return target.sizeOfDPtArray();
            }
            case 1: {
                return target.sizeOfErrBarsArray();
            }
            default: {
                return target.sizeOfTrendlineArray();
            }
        }
    }

}
