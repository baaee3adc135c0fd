/*
 * Turns a CTPageBreakImpl into a raw Function over break positions: selector 0 gets the break at
 * the Integer index, and any other value inserts a new break there and returns it.
 */
package app.sheet.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPageBreakImpl;

public final class PageBreakBrkFunction implements Function {

	public final CTPageBreakImpl target;
	public final int selector;

	public PageBreakBrkFunction(CTPageBreakImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object apply(Object i) {
		switch(selector) {
			case 0: return target.getBrkArray((Integer) i);
			default: return target.insertNewBrk((Integer) i);
		}
	}
}
