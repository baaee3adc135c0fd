/*
 * Wraps a CTFillsImpl as a raw Function: selector 0 fetches the fill at the Integer index, and any
 * other selector inserts a fresh fill there and returns it.
 */
package app.sheet.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTFillsImpl;

public final class FillFunction implements Function {

	public final CTFillsImpl target;
	public final int selector;

	public FillFunction(CTFillsImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object apply(Object i) {
		switch(selector) {
			case 0: return target.getFillArray((Integer) i);
			default: return target.insertNewFill((Integer) i);
		}
	}
}
