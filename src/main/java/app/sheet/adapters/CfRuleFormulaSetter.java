/*
 * Writes a CTCfRuleImpl's formulas through a BiConsumer of Integer index and value: selector 0
 * sets an STFormula, 1 replaces the string at that index, and any other value inserts a new string
 * there. The value's class must suit the chosen branch, or the cast throws ClassCastException.
 */
package app.sheet.adapters;

import java.util.function.BiConsumer;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.STFormula;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCfRuleImpl;

public final class CfRuleFormulaSetter implements BiConsumer {

	public final CTCfRuleImpl target;
	public final int selector;

	public CfRuleFormulaSetter(CTCfRuleImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final void accept(Object i, Object value) {
		switch(selector) {
			case 0: target.xsetFormulaArray((Integer) i, (STFormula) value); break;
			case 1: target.setFormulaArray((Integer) i, (String) value); break;
			default: target.insertFormula((Integer) i, (String) value); break;
		}
	}
}
