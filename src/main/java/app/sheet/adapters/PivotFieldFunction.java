/*
 * Wraps a CTPivotFieldsImpl as a raw Function: selector 0 returns the pivot field at the Integer
 * index, and any other selector inserts a new pivot field at that position and returns it.
 */
package app.sheet.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotFieldsImpl;

public final class PivotFieldFunction implements Function {

	public final CTPivotFieldsImpl target;
	public final int selector;

	public PivotFieldFunction(CTPivotFieldsImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object apply(Object i) {
		switch(selector) {
			case 0: return target.getPivotFieldArray((Integer) i);
			default: return target.insertNewPivotField((Integer) i);
		}
	}
}
