/*
 * Reads or inserts Cond entries of a time-condition list by index behind a Function; removing them
 * is SheetListRemover's selector 1, which casts its target to the same list type.
 */
package app.timenode;

import java.util.function.Function;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTTLTimeConditionListImpl;

public final class TimeConditionListAccessor implements Function {
  public final CTTLTimeConditionListImpl target;
  public final int selector;
  public TimeConditionListAccessor(CTTLTimeConditionListImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override public Object apply(Object i) {
    switch(selector) {
    case 0: return target.getCondArray((int)i);
    default: return target.insertNewCond((int)i);
    }
  }
}
