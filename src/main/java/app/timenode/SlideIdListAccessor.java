/*
 * Wraps a SldId list in a Function: with selector 0, apply returns the SldId entry at the given
 * index, and with any other selector it inserts a new SldId there instead.
 */
package app.timenode;

import java.util.function.Function;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTSlideIdListImpl;

public final class SlideIdListAccessor implements Function {
  public final CTSlideIdListImpl target;
  public final int selector;
  public SlideIdListAccessor(CTSlideIdListImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override public Object apply(Object i) {
    switch(selector) {
    case 0: return target.getSldIdArray((int)i);
    default: return target.insertNewSldId((int)i);
    }
  }
}
