/*
 * Wraps a CTPageFieldsImpl as a raw Function: selector 0 returns the page field at the Integer
 * index, while any other selector inserts a new page field at that index and returns it.
 */
package app.sheet.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPageFieldsImpl;

public final class PageFieldFunction implements Function {

	public final CTPageFieldsImpl target;
	public final int selector;

	public PageFieldFunction(CTPageFieldsImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object apply(Object i) {
		switch(selector) {
			case 0: return target.getPageFieldArray((Integer) i);
			default: return target.insertNewPageField((Integer) i);
		}
	}
}
