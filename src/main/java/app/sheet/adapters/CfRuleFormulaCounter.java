/*
 * Exposes a CTCfRuleImpl's formula count as a Supplier; every selector value takes the single
 * default branch, so get returns sizeOfFormulaArray boxed as an Integer.
 */
package app.sheet.adapters;

import java.util.function.Supplier;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCfRuleImpl;

public final class CfRuleFormulaCounter implements Supplier {

	public final CTCfRuleImpl target;
	public final int selector;

	public CfRuleFormulaCounter(CTCfRuleImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object get() {
		switch(selector) {
			default: return target.sizeOfFormulaArray();
		}
	}
}
