/*
 * Removes, as a Consumer, the child at a given index from one kind of group-shape child list
 * chosen by the selector.
 */
package app.timenode;

import java.util.function.Consumer;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTGroupShapeImpl;

public final class GroupShapeChildRemover implements Consumer {
  public final CTGroupShapeImpl target;
  public final int selector;
  public GroupShapeChildRemover(CTGroupShapeImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override public void accept(Object i) {
    // Selector order matches the counter and setter, from 0 for CxnSp to 5 for GraphicFrame; the
    // index must be an Integer, and values above 4 or below 0 all remove a GraphicFrame.
    switch(selector) {
    case 0: target.removeCxnSp((int)i); return;
    case 1: target.removePic((int)i); return;
    case 2: target.removeContentPart((int)i); return;
    case 3: target.removeSp((int)i); return;
    case 4: target.removeGrpSp((int)i); return;
    default: target.removeGraphicFrame((int)i); return;
    }
  }
}
