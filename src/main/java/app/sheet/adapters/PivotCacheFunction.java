/*
 * Adapts a CTPivotCachesImpl to a raw Function on cache positions: selector 0 returns the pivot
 * cache at the Integer index, and any other selector inserts a new one there and returns it.
 */
package app.sheet.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotCachesImpl;

public final class PivotCacheFunction implements Function {

	public final CTPivotCachesImpl target;
	public final int selector;

	public PivotCacheFunction(CTPivotCachesImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object apply(Object i) {
		switch(selector) {
			case 0: return target.getPivotCacheArray((Integer) i);
			default: return target.insertNewPivotCache((Integer) i);
		}
	}
}
