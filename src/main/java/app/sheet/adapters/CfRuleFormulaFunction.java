/*
 * Turns a CTCfRuleImpl into a raw Function over formula positions: selector 0 returns the
 * XML-typed formula, 1 inserts a new formula at the index, and any other value returns the formula
 * string.
 */
package app.sheet.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCfRuleImpl;

public final class CfRuleFormulaFunction implements Function {

	public final CTCfRuleImpl target;
	public final int selector;

	public CfRuleFormulaFunction(CTCfRuleImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object apply(Object i) {
		switch(selector) {
			case 0: return target.xgetFormulaArray((Integer) i);
			case 1: return target.insertNewFormula((Integer) i);
			default: return target.getFormulaArray((Integer) i);
		}
	}
}
