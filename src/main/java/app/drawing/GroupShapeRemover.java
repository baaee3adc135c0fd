/*
 * Removes the child at the given Integer index from one group shape. The child is a group shape
 * when elemType is 0 and a plain shape for any other value.
 */
package app.drawing;

import com.microsoft.schemas.office.drawing.x2008.diagram.impl.CTGroupShapeImpl;

import java.util.function.Consumer;

public final class GroupShapeRemover implements Consumer {
    public final int elemType;
    public final CTGroupShapeImpl shape;

    public GroupShapeRemover(CTGroupShapeImpl cTGroupShapeImpl, int i) {
        this.elemType = i;
        this.shape = cTGroupShapeImpl;
    }

    @Override
    public void accept(Object obj) {
        if(elemType == 0) {
            shape.removeGrpSp(((Integer) obj).intValue());
        } else {
            shape.removeSp(((Integer) obj).intValue());
        }
    }
}
