/*
 * Presents a CTPivotCacheRecordsImpl as a raw Function over record positions: selector 0 returns
 * the record at the Integer index, while every other selector inserts a new record there and
 * returns the new element.
 */
package app.sheet.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotCacheRecordsImpl;

public final class PivotCacheRecordFunction implements Function {

	public final CTPivotCacheRecordsImpl target;
	public final int selector;

	public PivotCacheRecordFunction(CTPivotCacheRecordsImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object apply(Object i) {
		switch(selector) {
			case 0: return target.getRArray((Integer) i);
			default: return target.insertNewR((Integer) i);
		}
	}
}
