/*
 * Replaces the child at an index within one kind of group-shape child list, as a BiConsumer taking
 * the index and then the new value. The selector picks the kind using the same numbering as the
 * counter and remover, so one selector value can drive counting, removal and replacement on the
 * same list.
 */
package app.timenode;

import java.util.function.BiConsumer;

import org.openxmlformats.schemas.presentationml.x2006.main.CTConnector;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGraphicalObjectFrame;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGroupShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTRel;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTGroupShapeImpl;

public final class GroupShapeChildSetter implements BiConsumer {
  public final CTGroupShapeImpl target;
  public final int selector;
  public GroupShapeChildSetter(CTGroupShapeImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override public void accept(Object i, Object v) {
    // The value is cast to the schema interface of the chosen kind, so passing a CTPicture with
    // selector 3 throws ClassCastException before anything is set; a null value passes the cast
    // unchanged.
    switch(selector) {
    case 0: target.setCxnSpArray((int)i, (CTConnector)v); return;
    case 1: target.setPicArray((int)i, (CTPicture)v); return;
    case 2: target.setContentPartArray((int)i, (CTRel)v); return;
    case 3: target.setSpArray((int)i, (CTShape)v); return;
    case 4: target.setGrpSpArray((int)i, (CTGroupShape)v); return;
    default: target.setGraphicFrameArray((int)i, (CTGraphicalObjectFrame)v); return;
    }
  }
}
