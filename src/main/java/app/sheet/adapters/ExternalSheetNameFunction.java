/*
 * Presents a CTExternalSheetNamesImpl as a raw Function over name positions: selector 0 reads the
 * sheet name at the Integer index, and any other selector inserts a new sheet name at that index
 * and returns it.
 */
package app.sheet.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetNamesImpl;

public final class ExternalSheetNameFunction implements Function {

	public final CTExternalSheetNamesImpl target;
	public final int selector;

	public ExternalSheetNameFunction(CTExternalSheetNamesImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object apply(Object i) {
		switch(selector) {
			case 0: return target.getSheetNameArray((Integer) i);
			default: return target.insertNewSheetName((Integer) i);
		}
	}
}
