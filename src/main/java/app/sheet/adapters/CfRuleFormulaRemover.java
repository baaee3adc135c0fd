/*
 * Adapts a CTCfRuleImpl to a Consumer that removes the formula at the Integer index it receives;
 * the selector is stored, but every value takes the same branch.
 */
package app.sheet.adapters;

import java.util.function.Consumer;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCfRuleImpl;

public final class CfRuleFormulaRemover implements Consumer {

	public final CTCfRuleImpl target;
	public final int selector;

	public CfRuleFormulaRemover(CTCfRuleImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}
	
	@Override
	public final void accept(Object i) {
		switch(selector) {
			default: target.removeFormula((Integer) i); break;
		}
	}
}
