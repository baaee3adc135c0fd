/*
 * Wraps a CTCellXfsImpl as a raw Function over xf positions: selector 0 returns the xf at the
 * Integer index, and any other selector inserts a new xf there and returns it.
 */
package app.sheet.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCellXfsImpl;

public final class CellXfsFunction implements Function {

	public final CTCellXfsImpl target;
	public final int selector;

	public CellXfsFunction(CTCellXfsImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object apply(Object i) {
		switch(selector) {
			case 0: return target.getXfArray((Integer) i);
			default: return target.insertNewXf((Integer) i);
		}
	}
}
