/*
 * Adapts a CTExternalSheetDataSetImpl to a raw Function: selector 0 returns the sheet-data entry
 * at the Integer index, while any other selector inserts a new entry there and returns the
 * inserted element.
 */
package app.sheet.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetDataSetImpl;

public final class ExternalSheetDataSetFunction implements Function {

	public final CTExternalSheetDataSetImpl target;
	public final int selector;

	public ExternalSheetDataSetFunction(CTExternalSheetDataSetImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object apply(Object i) {
		switch(selector) {
			case 0: return target.getSheetDataArray((Integer) i);
			default: return target.insertNewSheetData((Integer) i);
		}
	}
}
