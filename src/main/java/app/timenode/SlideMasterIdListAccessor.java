/*
 * Indexes into a SldMasterId list through a Function, reading with selector 0 and inserting with
 * any other; removal from the same list goes through SheetListRemover with selector 0.
 */
package app.timenode;

import java.util.function.Function;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTSlideMasterIdListImpl;

public final class SlideMasterIdListAccessor implements Function {
  public final CTSlideMasterIdListImpl target;
  public final int selector;
  public SlideMasterIdListAccessor(CTSlideMasterIdListImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override public Object apply(Object i) {
    switch(selector) {
    case 0: return target.getSldMasterIdArray((int)i);
    default: return target.insertNewSldMasterId((int)i);
    }
  }
}
