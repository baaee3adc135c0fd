/*
 * Reads or inserts one kind of child of a group shape by index, as a Function. Selectors come in
 * pairs per kind, even for reading and odd for inserting, in the order CxnSp, Pic, ContentPart,
 * Sp, GrpSp, GraphicFrame.
 */
package app.timenode;

import java.util.function.Function;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTGroupShapeImpl;

public final class GroupShapeChildAccessor implements Function {
  public final CTGroupShapeImpl target;
  public final int selector;
  public GroupShapeChildAccessor(CTGroupShapeImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override public Object apply(Object i) {
    // Each kind's reading selector is twice the selector the counter, remover and setter use for
    // that kind, so Pic reads with 2 here and is counted with 1 there; 11 and anything outside 0
    // to 10 insert a GraphicFrame.
    switch(selector) {
    case 0: return target.getCxnSpArray((int)i);
    case 1: return target.insertNewCxnSp((int)i);
    case 2: return target.getPicArray((int)i);
    case 3: return target.insertNewPic((int)i);
    case 4: return target.getContentPartArray((int)i);
    case 5: return target.insertNewContentPart((int)i);
    case 6: return target.getSpArray((int)i);
    case 7: return target.insertNewSp((int)i);
    case 8: return target.getGrpSpArray((int)i);
    case 9: return target.insertNewGrpSp((int)i);
    case 10: return target.getGraphicFrameArray((int)i);
    default: return target.insertNewGraphicFrame((int)i);
    }
  }
}
