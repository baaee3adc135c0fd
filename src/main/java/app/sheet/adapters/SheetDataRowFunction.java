/*
 * Turns a CTSheetDataImpl into a raw Function on row positions: selector 0 returns the row at the
 * Integer index, and any other selector inserts a new row there and returns it.
 */
package app.sheet.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSheetDataImpl;

public final class SheetDataRowFunction implements Function {

	public final CTSheetDataImpl target;
	public final int selector;

	public SheetDataRowFunction(CTSheetDataImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object apply(Object i) {
		switch(selector) {
			case 0: return target.getRowArray((Integer) i);
			default: return target.insertNewRow((Integer) i);
		}
	}
}
