/*
 * Reports, as a Supplier, how many children of one kind a group shape holds, using the same
 * selector numbering as GroupShapeChildRemover and GroupShapeChildSetter.
 */
package app.timenode;

import java.util.function.Supplier;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTGroupShapeImpl;

public final class GroupShapeChildCounter implements Supplier {
  public final CTGroupShapeImpl target;
  public final int selector;
  public GroupShapeChildCounter(CTGroupShapeImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override public Object get() {
    // Selectors 0 to 5 follow the order CxnSp, Pic, ContentPart, Sp, GrpSp, GraphicFrame; the int
    // count comes back boxed as an Integer, and any selector above 4 or below 0 counts
    // GraphicFrame.
    switch(selector) {
    case 0: return target.sizeOfCxnSpArray();
    case 1: return target.sizeOfPicArray();
    case 2: return target.sizeOfContentPartArray();
    case 3: return target.sizeOfSpArray();
    case 4: return target.sizeOfGrpSpArray();
    default: return target.sizeOfGraphicFrameArray();
    }
  }
}
