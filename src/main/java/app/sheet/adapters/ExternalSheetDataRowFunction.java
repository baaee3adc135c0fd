/*
 * Wraps a CTExternalSheetDataImpl as a raw Function on row positions: selector 0 returns the row
 * at the Integer index, and every other selector inserts a new row at that index and returns it.
 */
package app.sheet.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetDataImpl;

public final class ExternalSheetDataRowFunction implements Function {

	public final CTExternalSheetDataImpl target;
	public final int selector;

	public ExternalSheetDataRowFunction(CTExternalSheetDataImpl target, int selector) {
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
