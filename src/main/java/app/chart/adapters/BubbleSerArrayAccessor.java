/*
 * Gives one bubble series element a Function over its trendline, error-bar and data-point lists;
 * the selector fixed at construction decides which list apply touches and whether it reads or
 * inserts at the boxed Integer index.
 */
package app.chart.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTBubbleSerImpl;

public final class BubbleSerArrayAccessor implements Function {
    public final CTBubbleSerImpl target;
    public final int selector;

    public BubbleSerArrayAccessor(CTBubbleSerImpl series, int selector) {
        this.target = series;
        this.selector = selector;
    }

    @Override
    public final Object apply(final Object idx) {
        // Selectors 0, 2 and 4 read, and the odd one after each inserts into that same list; any
        // value outside 0 to 4 inserts a data point.
        switch (selector) {
            case 0: {
                return target.getTrendlineArray((Integer) idx);
            }
            case 1: {
                return target.insertNewTrendline((Integer) idx);
            }
            case 2: {
                return target.getErrBarsArray((Integer) idx);
            }
            case 3: {
                return target.insertNewErrBars((Integer) idx);
            }
            case 4: {
                return target.getDPtArray((Integer) idx);
            }
            default: {
                return target.insertNewDPt((Integer) idx);
            }
        }
    }
}
